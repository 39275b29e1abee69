/*
 * Implements go to line for JavaEditor, counting lines from the first line of the editor's visible
 * region. run computes the available line count, then opens a dialog whose validator checks input
 * against that count. It converts the one-based input to a zero-based index for gotoLine, which
 * adds the region's first line and places the caret there. The lineCount field is shared between
 * run and the inner validator, so run sets it before the dialog opens.
 */
package com.xj.miremex.actions.edit;

import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.UiMessages;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.IDocumentProvider;

public class GotoLineAction extends Action {

    private JavaEditor editor;
    /**
     * run writes this field and LineNumberValidator reads it. It is 0 before the first run.
     */
    private int lineCount;

    public GotoLineAction(JavaEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public String getText() {
        return UiMessages.gotoLineText;
    }

    private void gotoLine(int lineIndex) {
        final IDocumentProvider documentProvider = editor.getDocumentProvider();
        final IDocument document = documentProvider.getDocument(editor.getEditorInput());
        try {
            IRegion baseRegion = editor.getViewer().getVisibleRegion();
            int baseLine = document.getLineOfOffset(baseRegion.getOffset());
            int offset = document.getLineOffset(baseLine + lineIndex);
            editor.selectAndReveal(offset, 0);
            editor.getSite().getPage().activate(editor);
        } catch (BadLocationException e) {
            // For an out-of-range line, the error is logged and the caret stays where it was.
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }

    @Override
    public void run() {
        // Any missing editor, provider or document ends the action silently without a dialog.
        if (editor == null) return;
        final IDocumentProvider provider = editor.getDocumentProvider();
        if (provider == null) return;
        final IDocument document = provider.getDocument(editor.getEditorInput());
        if (document == null) return;
        try {
            IRegion baseRegion = editor.getViewer().getVisibleRegion();
            int baseLine = document.getLineOfOffset(baseRegion.getOffset());
            lineCount = document.getLineOfOffset(document.getLength()) - baseLine + 1;
        } catch (BadLocationException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
            return;
        }
        final String title = UiMessages.gotoLineDialogTitle;
        final String prompt = String.format(UiMessages.gotoLinePrompt, new Integer(lineCount));
        final InputDialog dialog = new LineNumberDialog(editor.getSite().getShell(), title,
                prompt, "", new LineNumberValidator());
        if (dialog.open() == InputDialog.OK) {
            try {
                // The validator already rejects non-numbers, and a parse failure here simply
                // leaves the caret alone.
                int lineNumber = Integer.parseInt(dialog.getValue());
                gotoLine(lineNumber - 1);
            } catch (NumberFormatException ex) {
                // do nothing
            }
        }
    }

    static class LineNumberDialog extends InputDialog {

        public LineNumberDialog(Shell parentShell, String title, String message,
                String initialValue, IInputValidator validator) {
            super(parentShell, title, message, initialValue, validator);
        }

        @Override
        protected int getDialogBoundsStrategy() {
            // The dialog's location is persisted between openings.
            return DIALOG_PERSISTLOCATION;
        }
    }

    /*
    * A class for validating input.
    */
    class LineNumberValidator implements IInputValidator {

        /**
         * Returning null marks the input valid. A single space for empty input keeps OK disabled
         * without visible message text. For example, with lineCount 60, "0" and "61" are out of
         * range, "abc" is not a number, and "60" is accepted.
         */
        public String isValid(String text) {
            if ((text == null) || (text.length() == 0)) {
                return " "; //$NON-NLS-1$
            } else {
                try {
                    int lineNumber = Integer.parseInt(text);
                    if ((lineNumber <= 0) || (lineCount < lineNumber)) {
                        return UiMessages.lineOutOfRangeText;
                    }
                } catch (NumberFormatException e) {
                    return UiMessages.lineNotNumberText;
                }
                return null;
            }
        }
    }
}
