/*
 * Dialog that edits plugin preferences: a checkbox turning an option on or off, and four text
 * fields, the last one masked, that are enabled only while the checkbox is ticked. Controls are
 * filled from the preferences plugin's store when the dialog area is created. OK writes every
 * control back and saves the store before closing, while Cancel leaves the store as it was.
 */
package com.miremex.ui;

import com.xj.miremex.preferences.MireMexPreferencesPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PluginPreferencesDialog extends Dialog {

    private Button checkbox;

    private Label firstLabel;

    private Text firstText;

    private Label secondLabel;

    private Text secondText;

    private Label thirdLabel;

    private Text thirdText;

    private Label fourthLabel;

    private Text fourthText;

    public PluginPreferencesDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(UiMessages.preferencesDialogTitle);
        // Centers the dialog over the parent shell before it opens.
        SwtUiHelper.centerShell(getParentShell(), newShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite content = new Composite(parent, SWT.NONE);
        // Four columns hold two label/text pairs per row; the checkbox spans all four on a row of
        // its own.
        GridLayout layout = new GridLayout(4, false);
        layout.marginHeight = 10;
        layout.marginWidth = 10;
        content.setLayout(layout);
        content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createFields(content);
        // Applied after all fields exist so the dialog font reaches every child control.
        applyDialogFont(content);
        return content;
    }

    private void createFields(Composite content) {
        checkbox = new Button(content, SWT.CHECK);
        checkbox.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 4, 1));
        checkbox.setText(UiMessages.enableOptionLabel);
        checkbox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Toggling the checkbox enables or disables all four labels and texts at once.
                setFieldsEnabled(checkbox.getSelection());
            }
        });
        GridData firstLabelData = new GridData();
        firstLabelData.horizontalAlignment = SWT.RIGHT;
        firstLabel = new Label(content, SWT.NONE);
        firstLabel.setText(UiMessages.firstFieldLabel);
        firstLabel.setLayoutData(firstLabelData);
        GridData firstTextData = new GridData();
        firstTextData.widthHint = 100;
        firstText = new Text(content, SWT.BORDER);
        firstText.setLayoutData(firstTextData);
        GridData secondLabelData = new GridData();
        // Indents the second label of each row so the two pairs sharing a row stay visually apart.
        secondLabelData.horizontalIndent = 15;
        secondLabelData.horizontalAlignment = SWT.RIGHT;
        secondLabel = new Label(content, SWT.NONE);
        secondLabel.setText(UiMessages.secondFieldLabel);
        secondLabel.setLayoutData(secondLabelData);
        GridData secondTextData = new GridData();
        secondTextData.widthHint = 100;
        secondText = new Text(content, SWT.BORDER);
        secondText.setLayoutData(secondTextData);
        GridData thirdLabelData = new GridData();
        thirdLabelData.horizontalAlignment = SWT.RIGHT;
        thirdLabel = new Label(content, SWT.NONE);
        thirdLabel.setText(UiMessages.thirdFieldLabel);
        thirdLabel.setLayoutData(thirdLabelData);
        GridData thirdTextData = new GridData();
        thirdTextData.widthHint = 100;
        thirdText = new Text(content, SWT.BORDER);
        thirdText.setLayoutData(thirdTextData);
        GridData fourthLabelData = new GridData();
        fourthLabelData.horizontalIndent = 15;
        fourthLabelData.horizontalAlignment = SWT.RIGHT;
        fourthLabel = new Label(content, SWT.NONE);
        fourthLabel.setText(UiMessages.passwordFieldLabel);
        fourthLabel.setLayoutData(fourthLabelData);
        GridData fourthTextData = new GridData();
        fourthTextData.widthHint = 100;
        // SWT.PASSWORD masks what is typed in this field.
        fourthText = new Text(content, SWT.BORDER | SWT.PASSWORD);
        fourthText.setLayoutData(fourthTextData);
        // Fills each control from the plugin preference store, then applies the enabled state so
        // the fields match the stored checkbox value on first display.
        checkbox.setSelection(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getBoolean(PreferenceKeys.optionEnabled));
        firstText.setText(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getString(PreferenceKeys.firstValue));
        secondText.setText(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getString(PreferenceKeys.secondValue));
        thirdText.setText(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getString(PreferenceKeys.thirdValue));
        fourthText.setText(MireMexPreferencesPlugin.getDefault().getPluginPreferences().getString(PreferenceKeys.passwordValue));
        setFieldsEnabled(checkbox.getSelection());
    }

    private void setFieldsEnabled(boolean enabled) {
        // Labels are disabled along with their texts so each whole pair greys out together.
        firstLabel.setEnabled(enabled);
        firstText.setEnabled(enabled);
        secondLabel.setEnabled(enabled);
        secondText.setEnabled(enabled);
        thirdLabel.setEnabled(enabled);
        thirdText.setEnabled(enabled);
        fourthLabel.setEnabled(enabled);
        fourthText.setEnabled(enabled);
    }

    @Override
    protected void okPressed() {
        MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
        // Every field is written even while disabled, so text entered before unticking the
        // checkbox is kept.
        plugin.getPluginPreferences().setValue(PreferenceKeys.optionEnabled, checkbox.getSelection());
        plugin.getPluginPreferences().setValue(PreferenceKeys.firstValue, firstText.getText());
        plugin.getPluginPreferences().setValue(PreferenceKeys.secondValue, secondText.getText());
        plugin.getPluginPreferences().setValue(PreferenceKeys.thirdValue, thirdText.getText());
        plugin.getPluginPreferences().setValue(PreferenceKeys.passwordValue, fourthText.getText());
        // Saves the store before super.okPressed closes the dialog, so the values persist only
        // when OK is pressed.
        plugin.savePluginPreferences();
        super.okPressed();
    }

}
