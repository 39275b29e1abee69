package com.xj.miremex.actions.edit;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.IContainer;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.views.modeltree.commands.PasteCommand;
import com.miremex.ui.ActionLabels;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Paste of the model tree: pastes copies of the elements on the clipboard into the selected
 * container, or into the container of the selected element, as one {@link PasteCommand}. Enabled
 * while one element of a model is selected.
 */
public class PasteAction extends Action implements ISelectionChangedListener {

    private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /** The container to paste into, or null. */
    private IContainer target;

    public PasteAction() {
        setText(ActionLabels.pasteLabel);
        setImageDescriptor(imageManager.findImage("icons/etool16/Paste_edit.gif")); //$NON-NLS-1$
        setActionDefinitionId("com.xj.miremex.commands.PasteCommand"); //$NON-NLS-1$
        setEnabled(false);
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        target = findTarget(event.getSelection());
        setEnabled(target != null);
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        if (target == null) {
            return;
        }
        PasteCommand command = new PasteCommand(target);
        if (!command.getElementsToPaste().isEmpty()) {
            MiremexWorkspace.getCommandStack().execute(command);
        }
    }

    /**
     * The selected element when it is a container of a model, else the container that holds it;
     * null unless one element of a model is selected.
     */
    private static IContainer findTarget(ISelection selection) {
        if (!(selection instanceof IStructuredSelection) || ((IStructuredSelection) selection).size() != 1) {
            return null;
        }
        Object element = ((IStructuredSelection) selection).getFirstElement();
        if (!(element instanceof AbstractModelElement) || ((AbstractModelElement) element).getModel() == null) {
            return null;
        }
        if (element instanceof IContainer) {
            return (IContainer) element;
        }
        AbstractModelElement parent = ((AbstractModelElement) element).getParent();
        return parent instanceof IContainer ? (IContainer) parent : null;
    }
}
