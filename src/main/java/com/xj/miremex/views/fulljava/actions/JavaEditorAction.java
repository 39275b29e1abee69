/*
 * Wraps one text-operation code as a JFace action that forwards it to a JavaEditor. The action
 * holds its target editor and is enabled only when that editor reports it can perform the
 * operation. run has no effect until setEditor supplies a JavaEditor.
 */
package com.xj.miremex.views.fulljava.actions;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

public class JavaEditorAction extends Action {
    /**
     * Static final, so it is resolved once from the plugin bundle at class load and shared by
     * every action for icon lookup.
     */
    protected final static ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    protected final int textViewerOperation;
    private IEditorPart editor;

    /**
     * operation is a text-operation code such as ITextOperationTarget.PASTE; commandId becomes the
     * action definition id.
     */
    public JavaEditorAction(final String commandId, final String title, final String imageName, final int operation) {
        textViewerOperation = operation;
        super.setText(title);
        // A null imageName leaves the action without an icon.
        if (imageName != null) {
            super.setImageDescriptor(im.findImage(imageName));
        }
        setActionDefinitionId(commandId);
    }


    /**
     * Recomputes enablement at once, so a null or non-JavaEditor target disables the action.
     */
    public void setEditor(final IEditorPart editor) {
        this.editor = editor;
        updateEnabledState();
    }

    protected final IEditorPart getEditor() {
        return editor;
    }

    public void dispose() {
    }

    /**
     * Final, so subclasses differ only in enablement; other editor types are ignored silently.
     */
    public final void run() {
        if (editor != null && editor instanceof JavaEditor) {
            ((JavaEditor) editor).doOperation(textViewerOperation);
        }
    }


    protected void updateEnabledState() {
        setEnabled(calculateEnabledState());
    }

    /**
     * Returns false unless the editor is a JavaEditor whose canDoOperation accepts the stored
     * code.
     */
    protected boolean calculateEnabledState() {
        boolean enabled = false;
        if (editor != null && editor instanceof JavaEditor) {
            enabled = ((JavaEditor) editor).canDoOperation(textViewerOperation);
        }
        return enabled;
    }
}
