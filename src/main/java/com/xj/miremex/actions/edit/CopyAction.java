/*
 * Copies the current selection to the workspace clipboard on request, and enables itself only when
 * the selection may be copied. Each selection event replaces the stored selection and re-runs the
 * permission check. run passes that stored selection, cast to IStructuredSelection, to
 * EditUtils.copyToClipboard.
 */
package com.xj.miremex.actions.edit;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionLabels;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

public class CopyAction extends Action implements ISelectionChangedListener {

    public CopyAction() {

        setText(ActionLabels.copyLabel);
        setImageDescriptor(imageManager.findImage("icons/etool16/Copy_edit.gif"));
        setActionDefinitionId("com.xj.miremex.commands.CopyCommand");
        // The action starts disabled because the selection field stays null until the first
        // selectionChanged call.
        setEnabled(false);
    }

    @Override
    public void run() {
        // The cast holds for UI invocations because the action is only enabled after isCopyAllowed
        // has accepted an IStructuredSelection.
        EditUtils.copyToClipboard((IStructuredSelection) selection);
    }

    /**
     * This field is static, so every instance shares one manager, resolved from the plugin bundle
     * when the class loads.
     */
    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
    private ISelection selection;

    public void selectionChanged(SelectionChangedEvent event) {

        selection = event.getSelection();
        setEnabled(isCopyAllowed());
    }

    private boolean isCopyAllowed() {
        boolean result = true;
        // An empty selection, or one that is not an IStructuredSelection, never enables copy.
        if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) return false;
        // Only a StructuredSelection gets the per-element rules; any other IStructuredSelection
        // implementation keeps result true.
        if (selection instanceof StructuredSelection) {
            StructuredSelection ss = (StructuredSelection) selection;
            List lst = ss.toList();
            result = EditUtils.isCopyToClipboardAllowed(lst);
        }
        return result;
    }

}
