/*
 * Base for editor actions whose enablement follows the selection. Setting an editor registers the
 * action with the site's selection provider and, for a JavaEditor, with its viewer too. Each
 * selection event then recomputes enablement through canDoOperation. dispose removes both
 * registrations from the editor held at that time.
 */
package com.xj.miremex.views.fulljava.actions;

import com.xj.miremex.views.fulljava.JavaEditor;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;

public class SelectionListeningAction extends JavaEditorAction implements ISelectionChangedListener {

    public SelectionListeningAction(final String commandId, final String title, final String imageName, final int operation) {
        super(commandId, title, imageName, operation);
        // No editor is set yet, so this always leaves a new action disabled.
        updateEnabledState();
    }

    @Override
    public void setEditor(final IEditorPart editor) {
        // Calling super first stores the editor and updates enablement before listeners are
        // attached.
        super.setEditor(editor);
        if (editor != null) {

            // Requires the editor's site to have a selection provider; a null provider makes the
            // next call throw.
            ISelectionProvider selectionProvider = editor.getSite().getSelectionProvider();
            selectionProvider.addSelectionChangedListener(this);

            if (editor instanceof JavaEditor) {
                JavaEditor textEditor = (JavaEditor) editor;
                textEditor.addSelectionChangedListenerToViewer(this);
            }
        } else {
            // Only logs; the super call has already disabled the action for a null editor.
            System.err.println("JavaEditorAction.setEditor(): could not setup selection listener");
        }
    }

    @Override
    public void dispose() {
        // Unregisters from whichever editor is held now, so dispose must run before the editor
        // reference changes.
        IEditorPart editor = getEditor();
        if (editor != null) {
            ISelectionProvider selectionProvider = editor.getSite().getSelectionProvider();
            selectionProvider.removeSelectionChangedListener(this);
            if (editor instanceof JavaEditor) {
                final JavaEditor javaEditor = (JavaEditor) editor;
                javaEditor.removeSelectionChangedListenerToViewer(this);
            }
        }
        super.dispose();
    }

    public void selectionChanged(final SelectionChangedEvent event) {
        updateEnabledState();
    }
}
