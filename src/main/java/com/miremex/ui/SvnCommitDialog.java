/*
 * Shows a modal dialog asking for an SVN username and password for a repository URL, with a check
 * box for remembering the password. The typed values are copied into fields when a text box loses
 * focus and again when a button is pressed, so they can still be read after the dialog closes. The
 * getters return these values and also save them into SvnRepositoryStore as a side effect. The
 * static helpers run dialogs through Display.syncExec, so they can be called from a non-UI thread
 * and block until the user answers.
 */
package com.miremex.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

/**
 * Prompts for SVN login and password.
 */
public class SvnCommitDialog extends MessageDialog {

    /**
     * The URL in string form; it is shown read-only and used as the key when saving the username
     * and password.
     */
    private String url;
    private Text usernameText;
    private String username;
    private Text passwordText;
    private String password;
    private Button rememberButton;
    /**
     * Starts from the store's autosave setting and follows the check box; getDescription saves the
     * password only while it is true.
     */
    private boolean remembered;

    public SvnCommitDialog(Shell parent, SVNURL url, String username, String password) {
        // Button 0 is OK and is the default button; button 1 is Cancel.
        super(parent, UiMessages.SVN_AUTHENTICATION_TITLE, null, null, NONE, new String[]{IDialogConstants.OK_LABEL,IDialogConstants.CANCEL_LABEL}, 0);
        this.url = url.toString();
        this.username = username;
        this.password = password;
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        ((GridLayout) parent.getLayout()).numColumns = 2;
        new Label(parent, SWT.NONE).setText(UiMessages.SVN_URL_LABEL);
        Text urlText = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
        GridData textData = new GridData();
        textData.widthHint = 300;
        urlText.setLayoutData(textData);
        urlText.setText(url.toString());
        new Label(parent, SWT.NONE).setText(UiMessages.SVN_USERNAME_LABEL);
        usernameText = new Text(parent, SWT.BORDER | SWT.SINGLE);
        usernameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        usernameText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent focusEvent) {
                // The value is kept in a field because the widgets are disposed once the dialog
                // closes.
                username = usernameText.getText();
            }
        });
        usernameText.setFocus();

        new Label(parent, SWT.NONE).setText(UiMessages.SVN_PASSWORD_LABEL);
        passwordText = new Text(parent, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
        passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        passwordText.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                password = passwordText.getText();
            }
        });
        GridData buttonData = new GridData();
        buttonData.horizontalSpan = 2;
        rememberButton = new Button(parent, SWT.CHECK);
        rememberButton.setText(UiMessages.SVN_SAVE_PASSWORD_LABEL);
        rememberButton.setLayoutData(buttonData);
        rememberButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent selectionEvent) {
                remembered = rememberButton.getSelection();
                // The store's autosave setting changes as soon as the box is toggled, even if the
                // dialog is later cancelled.
                SvnRepositoryStore.getInstance().setAutosavePassword(remembered);
            }
        });

        // Initial values are filled in before the modify listener is attached, and a null value
        // shows as an empty box.
        usernameText.setText(username == null ? "" : username);
        passwordText.setText(password == null ? "" : password);
        remembered = SvnRepositoryStore.getInstance().isAutosavePassword();
        rememberButton.setSelection(remembered);

        usernameText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                Button okButton = getButton(0);
                // OK is enabled only for a username that is not blank, such as "  bob "; spaces
                // alone keep it disabled.
                okButton.setEnabled(usernameText.getText().trim().length() > 0);
            }
        });

        return parent;
    }

    public String getMessage() {
        // Each call also records the username for this URL in the store.
        SvnRepositoryStore.getInstance().updateUsername(url, username);
        return username;
    }

    public String getDescription() {
        if (remembered) {
            SvnRepositoryStore.getInstance().updatePassword(url, password);
        }
        return password;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Reads the boxes before super, which closes the dialog, so edits made without a focus
        // change are kept.
        username = usernameText.getText();
        password = passwordText.getText();
        super.buttonPressed(buttonId);
    }

    @Override
    protected void constrainShellSize() {
        super.constrainShellSize();

       // The OK button does not exist yet when the custom area is built, so its initial enabled
       // state is set here.
       Button okButton = getButton(0);
       okButton.setEnabled(usernameText.getText().trim().length() > 0);
    }

    @Override
    protected boolean customShouldTakeFocus() {
        return super.customShouldTakeFocus();
    }

    public static String[] showDialog(Shell parent, int shellStyle, SVNURL url, String username, String password) {
        String[] result = null;
        SvnCommitDialog dialog = new SvnCommitDialog(parent, url, username, password);
        // Only the bit of shellStyle selected by this mask is added to the dialog's own style.
        dialog.setShellStyle(dialog.getShellStyle() | (shellStyle & 0x10000000));
        final int code = dialog.open();
        // Null on cancel; on OK, index 0 holds the username and index 1 the password, and calling
        // the getters saves them to the store.
        if (code == OK) {
            result = new String[2];
            result[0] = dialog.getMessage();
            result[1] = dialog.getDescription();
        }

        return result;
    }

    public static String[] promptSvnUrl(final SVNURL url, final String username, final String password )
    {
        // One-element array so the Runnable can hand its result back; syncExec blocks until the
        // dialog is closed.
        final String[][] result = new String[1][];
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                result[0] = showDialog(parent, 0, url, username, password);
            }
        });
        return result[0];
    }

    public static void showError(Shell parent, SVNException e) {
        // The title falls back to the unknown error code when the exception carries no error code.
        String title = SVNErrorCode.UNKNOWN.toString();
        String msg = e.getMessage();
        SVNErrorMessage errMsg = e.getErrorMessage();
        if (errMsg != null) {
            SVNErrorCode errCode = errMsg.getErrorCode();
            if (errCode != null) {
                title = errCode.toString();
                String code = String.valueOf(errCode.getCode());
                int codeStart = msg.indexOf(code);
                if (codeStart != -1) {
                    // Drops the text up to the code and the character after it; for code 170001
                    // and the message "svn: E170001: Authorization failed", the message becomes
                    // "Authorization failed". If the code is not found, or nothing follows it, the
                    // message is left unchanged.
                    int startMsg = codeStart + code.length() + 1;
                    if (startMsg < msg.length()) {
                       msg = msg.substring(startMsg).trim();
                    }
                }
            }
        }
        MessageDialog.openError(parent, title, msg);
    }

    public static void showErrorOnUi(final SVNException e) {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                showError(parent, e);
            }
        });
    }

    public static boolean confirm(final String title, final String message) {
        final boolean[] result = new boolean[1];
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                Shell parent = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                // True only when the user confirms with OK.
                result[0] = MessageDialog.openConfirm(parent, title, message);
            }
        });
        return result[0];
    }

}
