package com.miremex.ui;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;

/**
 *
 * Implements UI to resolve conflicts using
 * conflict choices
 *
 */
public class ConflictChoiceDialog extends MessageDialog {
    /**
     * Conflicted file
     */
    private File file;
    /**
     * User selected conflict choice
     */
    private SVNConflictChoice choice = SVNConflictChoice.THEIRS_FULL;

    /**
     * Default ctor
     * @param parent Parent shell
     * @param file Conflicted file
     */
    public ConflictChoiceDialog(Shell parent, File file) {
        // No image and no dialog message are passed, because all text is drawn in the custom area;
        // OK is the only button, at index 0, so closing by other means does not return Window.OK.
        super(parent,
              UiMessages.conflictDialogTitle,
              null,
              null,
              MessageDialog.NONE,
              new String[] { IDialogConstants.OK_LABEL },
              0);
        this.file = file;
    }

    /**
     * Creates custom area containing radio buttons
     */
    protected Control createCustomArea(Composite parent) {
        // The parent's default layout is taken as a grid layout, because every control here sets
        // GridData.
        Label message = new Label(parent, SWT.NONE);
        message.setText(String.format(UiMessages.conflictDialogMessage, file.getPath()));

        GridData indentData = new GridData();
        indentData.verticalIndent = 10;
        indentData.horizontalIndent = 10;

        Label choiceMessage = new Label(parent, SWT.NONE);
        choiceMessage.setText(UiMessages.conflictDialogChoiceLabel);
        // A GridData instance must not be shared between controls, so each indented control gets
        // its own.
        choiceMessage.setLayoutData(indentData);

        GridData buttonIndentData = new GridData();
        buttonIndentData.verticalIndent = 5;
        buttonIndentData.horizontalIndent = 20;
        Button mineChoice = new Button(parent, SWT.RADIO);
        mineChoice.setText(UiMessages.conflictDialogUseMine);
        mineChoice.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionevent) {
                // The listener fires on the newly selected radio, so choice always follows the
                // visible selection.
                choice = SVNConflictChoice.MINE_FULL;
            }
        });
        mineChoice.setLayoutData(buttonIndentData);

        GridData buttonIndentData2 = new GridData();
        buttonIndentData2.horizontalIndent = 20;
        Button theirsChoice = new Button(parent, SWT.RADIO);
        theirsChoice.setText(UiMessages.conflictDialogUseTheirs);
        theirsChoice.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionevent) {
                choice = SVNConflictChoice.THEIRS_FULL;
            }
        });
        theirsChoice.setLayoutData(buttonIndentData2);

        // The radios start in step with the field default (THEIRS_FULL), so pressing OK without
        // clicking returns the choice shown.
        mineChoice.setSelection(choice == SVNConflictChoice.MINE_FULL);
        theirsChoice.setSelection(choice == SVNConflictChoice.THEIRS_FULL);

        // The parent is returned rather than a new composite, since the controls were added
        // directly to it.
        return parent;
    }

    /**
     * Returns conflict choice selected by user
     * @return Conflict choice
     */
    public SVNConflictChoice getChoice() {
        return choice;
    }

    /**
     * Shows dialog to let user choose version to resolve conflict
     * @param file Conflicted file
     * @return Conflict choice selected by user
     */
    public static SVNConflictChoice chooseConflictChoice(final File file) {
        // A one-element array carries the result out of the anonymous Runnable, which can only
        // capture final locals.
        final SVNConflictChoice[] result = new SVNConflictChoice[1];
        // syncExec runs the dialog on the UI thread and blocks the caller until it closes, so this
        // may be called from a worker thread.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                // This needs an active workbench window; with none, getShell is called on null.
                Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
                result[0] = openDialog(activeShell, SWT.NONE, file);
            }
        });
        return result[0];
    }

    /**
     * Opens the dialog with the close style bit removed and the sheet
     * style bit taken from the given style; returns the choice if confirmed, else null
     */
    public static SVNConflictChoice openDialog(Shell parentShell, int style, File file) {
        SVNConflictChoice result = null;
        ConflictChoiceDialog dialog = new ConflictChoiceDialog(parentShell, file);
        // Clears bit 0x40 (SWT.CLOSE) from the default style and keeps only bit 0x10000000
        // (SWT.SHEET) of the given style; every other bit of style is ignored.
        dialog.setShellStyle(dialog.getShellStyle() & ~SWT.CLOSE | style & SWT.SHEET);
        // A cancelled or otherwise closed dialog yields null, never the default choice.
        if (dialog.open() == Window.OK) {
            result = dialog.getChoice();
        }
        return result;
    }
}
