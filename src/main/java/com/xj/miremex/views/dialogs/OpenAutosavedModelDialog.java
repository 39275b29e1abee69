/*
 * Asks the user what to do with a model that has an autosaved copy. The message shows the model
 * name and the time of day of the original and of the autosave. Two radio buttons choose between
 * REPLACE and DISCARD, and a keep-original checkbox is shown only under REPLACE. The widget
 * listeners copy each choice into the action and keepOriginal fields as the user clicks, so
 * getAction and isKeepOriginal can still be read after the dialog has closed and its widgets are
 * gone. With no clicks, the result is REPLACE with keepOriginal true.
 */
package com.xj.miremex.views.dialogs;

import com.xj.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;
import com.miremex.ui.Messages;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class OpenAutosavedModelDialog extends Dialog {

    /**
     * A time-only formatter, so the message shows hour, minute and second but no date.
     */
    public static final DateFormat DATE_FORMATTER = DateFormat.getTimeInstance(DateFormat.MEDIUM, ScheduleUtils.getSystemLocale());

    /**
     * Values returned by getAction; REPLACE is the default.
     */
    public static final int REPLACE = 0;
    public static final int DISCARD = 1;

    private long autosaveTime;
    private long originalTime;
    private String modelName;
    private int action;
    private boolean keepOriginal;

    private Button keepOriginalCheckbox;
    private Button replaceButton;
    private Button discardButton;

    public OpenAutosavedModelDialog(Shell parentShell, String modelName, long autosaveTime, long originalTime) {
        super(parentShell);
        this.modelName = modelName;
        this.autosaveTime = autosaveTime;
        this.originalTime = originalTime;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("ModelStudio");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);

        Date date1 = toDisplayDate(originalTime);
        Date date2 = toDisplayDate(autosaveTime);

        // The format receives the model name, then the original time, then the autosave time.
        String text = String.format(Messages.OpenModel_Overwrite_Dialog_Text, modelName, DATE_FORMATTER.format(date1), DATE_FORMATTER.format(date2));

        Label textLabel = new Label(composite, SWT.NONE);
        textLabel.setText(text);

        Label textLabel1 = new Label(composite, SWT.NONE);
        textLabel1.setText(Messages.OpenModel_Overwrite_Dialog_Explaination);

        GridData buttonLayout = new GridData(GridData.FILL_HORIZONTAL);
        buttonLayout.horizontalIndent = 20;

        replaceButton = new Button(composite, SWT.RADIO);
        replaceButton.setText(String.format(Messages.OpenModel_Overwrite_Dialog_Reopen_Action, modelName));
        replaceButton.setLayoutData(buttonLayout);
        replaceButton.setSelection(true);
        replaceButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // SWT also fires widgetSelected on the radio button that loses its selection, so
                // this guard ignores that event and acts only for the button being chosen.
                if (!replaceButton.getSelection()) {
                    return;
                }
                action = REPLACE;
                // The checkbox is created further down, but this listener only runs on user
                // clicks, by which time it exists.
                keepOriginalCheckbox.setVisible(true);
                keepOriginal = replaceButton.getSelection() && keepOriginalCheckbox.getSelection();
            }
        });
        // setSelection fires no selection event, so the default action has to be set here by hand.
        action = REPLACE;

        GridData buttonLayout1 = new GridData(GridData.FILL_HORIZONTAL);
        buttonLayout1.horizontalIndent = 20;
        discardButton = new Button(composite, SWT.RADIO);
        discardButton.setText(String.format(Messages.OpenModel_Overwrite_Dialog_Ignore_Action));
        discardButton.setLayoutData(buttonLayout1);
        discardButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                if (!discardButton.getSelection()) {
                    return;
                }
                // Choosing DISCARD also forces keepOriginal to false, even if the hidden
                // checkbox stays checked.
                action = DISCARD;
                keepOriginalCheckbox.setVisible(false);
                keepOriginal = replaceButton.getSelection() && keepOriginalCheckbox.getSelection();
            }
        });

        //checkbox
        GridData checkboxLayout = new GridData(GridData.FILL_HORIZONTAL);
        checkboxLayout.verticalIndent = 5;
        checkboxLayout.horizontalIndent = 20;
        keepOriginalCheckbox = new Button(composite, SWT.CHECK);
        keepOriginalCheckbox.setText(String.format(Messages.OpenModel_Overwrite_Dialog_Keep_Original_Checkbox, modelName));
        keepOriginalCheckbox.setSelection(true);
        keepOriginalCheckbox.setLayoutData(checkboxLayout);
        // Starts visible because the replace button was selected above.
        keepOriginalCheckbox.setVisible(replaceButton.getSelection());
        keepOriginalCheckbox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                keepOriginal = replaceButton.getSelection() && keepOriginalCheckbox.getSelection();
            }
        });
        // No event fires for the initial states either, so keepOriginal is computed once here;
        // with both defaults checked it starts as true.
        keepOriginal = replaceButton.getSelection() && keepOriginalCheckbox.getSelection();

        return composite;
    }

    public int getAction() {
        return action;
    }

    public boolean isKeepOriginal() {
        return keepOriginal;
    }

    /**
     * Builds a Date for display. The hour, minute and second come from the zone named by the
     * user.timezone property, while the date and milliseconds come from the default zone. For
     * example, if that zone is two hours ahead of the default zone, an instant the default zone
     * shows as 10:15:30 gives a Date that the formatter above prints as 12:15:30.
     */
    private static Date toDisplayDate(long time) {
        Calendar unmodifiedCalendar =  new GregorianCalendar(getUserTimeZone());
        unmodifiedCalendar.setTimeInMillis(time);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        //restore time of day in user timezone & date in current timezone
        cal.set(Calendar.HOUR_OF_DAY, unmodifiedCalendar.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, unmodifiedCalendar.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, unmodifiedCalendar.get(Calendar.SECOND));
        return cal.getTime();
    }

    /**
     * TimeZone.getTimeZone falls back to GMT when the property names no known zone.
     */
    private static TimeZone getUserTimeZone() {
        return TimeZone.getTimeZone(System.getProperty("user.timezone"));
    }
}
