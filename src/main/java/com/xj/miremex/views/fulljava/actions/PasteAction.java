/*
 * Paste action bound to the paste command that sends the PASTE code to the current JavaEditor. Its
 * enablement is re-queried on selection change (inherited), on focus gain and when afterRun is
 * called.
 */
package com.xj.miremex.views.fulljava.actions;

import com.miremex.ui.ActionLabels;
import com.xj.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.ui.IEditorPart;

public class PasteAction extends SelectionListeningAction implements FocusListener {

    /*
	 * (non-Javadoc)
	 * @see com.xj.miremex.views.fulljava.actions.SelectionListeningAction(java.lang.String,
	 * java.lang.String, java.lang.String, int)
	 */
    public PasteAction(final JavaEditorAction copyAction, final JavaEditorAction cutAction) {
        // Command id, label, icon and the PASTE code are fixed here, so the two constructor
        // arguments do not affect this call.
        super("com.xj.miremex.commands.PasteCommand", ActionLabels.pasteLabel, "icons/etool16/Paste_edit.gif", ITextOperationTarget.PASTE);

        calculateEnabledState();
    }

    @Override
    public void setEditor(final IEditorPart editor) {
        super.setEditor(editor);
        if (editor instanceof JavaEditor) {
            JavaEditor javaEditor = (JavaEditor) editor;
        }
    }

    public void dispose() {
        if (getEditor() instanceof JavaEditor) {
            JavaEditor javaEditor = (JavaEditor) getEditor();
        }
        super.dispose();
    }

    /**
     * Re-asks canDoOperation(PASTE) whenever the listened-to control regains focus.
     */
    public void focusGained(final FocusEvent event) {
        updateEnabledState();
    }

    public void focusLost(final FocusEvent event) {
    }

    /**
     * run does not call this itself, so enablement after a paste is refreshed only when a caller
     * invokes afterRun.
     */
    public void afterRun() {
        updateEnabledState();
    }


}
