package com.miremex.ui;

import com.xj.miremex.actions.help.HelpMessages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Last page of the support wizard: tells whether the question was delivered, or why not.
 */
public class ResultPage extends WizardPage {

    private Label messageLabel;
    private String resultMessage = ""; //$NON-NLS-1$
    private boolean success;

    public ResultPage() {
        super("resultPage"); //$NON-NLS-1$
        setTitle(HelpMessages.supportResultTitle);
        // Reached only through Finish on the question page.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        messageLabel = new Label(composite, SWT.WRAP);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 400;
        messageLabel.setLayoutData(data);
        setControl(composite);
        showMessage();
    }

    /**
     * Forgets the message of an earlier try.
     */
    public void clear() {
        resultMessage = ""; //$NON-NLS-1$
        showMessage();
    }

    /**
     * @param success whether the question was delivered; a delivered one shows that it was sent
     */
    public void setSuccess(boolean success) {
        this.success = success;
        setPageComplete(success);
        showMessage();
    }

    /**
     * @param message what is shown about the failed delivery
     */
    public void setResultMessage(String message) {
        resultMessage = message == null ? "" : message; //$NON-NLS-1$
        showMessage();
    }

    private void showMessage() {
        if (messageLabel != null && !messageLabel.isDisposed()) {
            messageLabel.setText(success && resultMessage.isEmpty() ? HelpMessages.supportSent : resultMessage);
            messageLabel.getParent().layout(true);
        }
    }
}
