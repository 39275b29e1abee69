/*
 * Builds one element property change for each model element of the selection when constructed, and
 * keeps them in an inner compound. Execute, undo and redo are passed on to it, while the base
 * class keeps the selection for the views.
 */
package com.xj.miremex.objectmodel.commands;

import com.miremex.ui.CommandLabels;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;

/**
 * Sets one named property of each model element of a selection to the same value; undo gives
 * each element back the value it had.
 */
public class PropertyChangeCommand extends AbstractChangeCommand {

    private final String propertyName;
    private final CompoundCommand changes;

    public PropertyChangeCommand(ISelection selection, String propertyName, Object newValue) {
        super(selection);
        this.propertyName = propertyName;
        // Unnamed, because getCommandName below supplies the name shown to the user.
        changes = new CompoundCommand(null);
        // A selection that is not structured, or that holds no model elements, leaves the compound
        // empty, so execute changes nothing.
        if (selection instanceof IStructuredSelection) {
            for (Object element : ((IStructuredSelection) selection).toList()) {
                if (element instanceof AbstractModelElement) {
                    changes.addCommand(new ElementPropertyChangeCommand((AbstractModelElement) element, propertyName, newValue));
                }
            }
        }
    }

    @Override
    public void execute() {
        changes.execute();
    }

    @Override
    public void undo() {
        changes.undo();
    }

    @Override
    public void redo() {
        changes.redo();
    }

    @Override
    public String getCommandName() {
        return NLS.bind(CommandLabels.propertyChangeCommand, propertyName);
    }
}
