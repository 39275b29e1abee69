/*
 * Shows a confirmation dialog with an information icon, a message built from the title and label,
 * and a "don't ask again" checkbox that starts checked. Pressing Proceed opens the target through
 * SwtUiHelper. Pressing any button writes the checkbox state to the plugin preferences under
 * DONT_ASK_AGAIN, saves them and closes the dialog. A static flag is set in open and cleared in
 * close, so other code can call isOpen to check whether an instance is showing.
 */
package com.miremex.ui;

import com.xj.miremex.preferences.MireMexPreferencesPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ConfirmationDialog extends Dialog {

    private String label;
    private String title;
    private String target;
    private Button dontAskAgain;
    /**
     * Static, so it is shared by every instance and isOpen can answer without holding a dialog
     * reference.
     */
    private static boolean opened;


    public ConfirmationDialog(Shell parentShell, String label, String title, String target) {
        super(parentShell);
        this.label = label;
        this.title = title;
        this.target = target;
    }

    @Override
    public int open() {
        opened = true;
        return super.open();
    }

    @Override
    public boolean close() {
        opened = false;
        return super.close();
    }

    @Override
    protected void buttonPressed(int aButtonId) {
        // Only PROCEED_ID opens the browser; Close and any other id fall through, but the
        // preference below is still stored.
        switch (aButtonId) {
        case IDialogConstants.PROCEED_ID:
            SwtUiHelper.openInBrowser(target);
            break;
        default:
            break;
        }
        MireMexPreferencesPlugin p = MireMexPreferencesPlugin.getDefault();
        // dontAskAgain exists only after createDialogArea has run, which JFace does before any
        // button can be pressed.
        p.getPluginPreferences().setValue(PreferenceKeys.DONT_ASK_AGAIN, dontAskAgain.getSelection());
        p.savePluginPreferences();
        close();
    }


    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("MireMex");
    }

    /**
     * The empty filler label grabs the spare width and pushes the buttons to the right.
     * createButton adds a grid column for each button it makes, so the filler needs its own
     * numColumns++ here.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label = new Label(parent, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = ((GridLayout)parent.getLayout());
        layout.numColumns++;
        layout.makeColumnsEqualWidth = false;
        createButton(parent, IDialogConstants.PROCEED_ID, Messages2.CONFIRMATION_PROCEED_BUTTON, true);
        // Both buttons ask to be the default, so the one created last, Close, ends up as the
        // default button and also gets focus.
        Button closeButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
        closeButton.setFocus();

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        GridLayout layout = (GridLayout) container.getLayout();
        // Two columns: the icon fills the first and spans two rows, while the message and the
        // checkbox stack in the second.
        layout.numColumns = 2;
        GridData icon = new GridData(SWT.FILL, SWT.FILL, false, false);
        Label iconLabel = new Label(container, SWT.NONE);
        Image image = Display.getCurrent().getSystemImage(SWT.ICON_INFORMATION);
        // Double the icon width gives the centred image some room; for example, a 32 px icon gets
        // a 64 px column.
        int width = image.getBounds().width * 2;
        icon.widthHint = width;
        icon.verticalSpan = 2;
        iconLabel.setLayoutData(icon);
        iconLabel.setAlignment(SWT.CENTER);
        iconLabel.setImage(image);


        Label label = new Label(container, SWT.NONE);
        label.setText(String.format(Messages2.CONFIRMATION_MESSAGE_FORMAT, this.title, this.label));

        dontAskAgain = new Button(container, SWT.CHECK);
        dontAskAgain.setText(Messages2.DONT_ASK_AGAIN_CHECKBOX);
        // Pre-checked, so pressing either button without touching the box stores true.
        dontAskAgain.setSelection(true);

        return container;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public static synchronized boolean isOpen() {
        return opened;
    }

}
