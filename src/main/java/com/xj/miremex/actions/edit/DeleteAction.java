/*
 * Deletes the selected model elements through one compound command executed on the workspace
 * command stack. selectionChanged stores the selection and disables the action if any selected
 * element is of a protected kind. run asks for confirmation when classes, option lists,
 * dimensions, Java classes, experiments or libraries are selected, then builds the command. For
 * each element, the builder first queues commands that clear references to it, then its deletion.
 * Deletion is either a real delete or a build exclusion, and also covers an embedded object's
 * unselected presentation. CutAction reuses the selection field, image manager and command
 * builder.
 */
package com.xj.miremex.actions.edit;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.objectmodel.commands.DeleteCommand;
import com.xj.miremex.objectmodel.commands.ElementPropertyChangeCommand;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.objectmodel.elements.graphical.AgentLink;
import com.xj.miremex.objectmodel.elements.graphical.ContainerLink;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.xj.miremex.objectmodel.elements.graphical.action.ActionChartUtilities;
import com.xj.miremex.objectmodel.elements.graphical.action.Return;
import com.xj.miremex.objectmodel.elements.graphical.connections.PlainDependenceConnection;
import com.xj.miremex.objectmodel.elements.graphical.controls.Control;
import com.xj.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.xj.miremex.objectmodel.elements.graphical.markup.Slope;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.options.OptionsList;
import com.xj.miremex.objectmodel.elements.treegroups.AbstractGroup;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.objectmodel.relations.RelatedCommandsFactory;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ActionLabels;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.PlatformUI;

public class DeleteAction extends Action implements ISelectionChangedListener {

    /**
     * This field is protected so CutAction can store and read it. It is null until the first
     * selection event.
     */
    protected ISelection selection;

    public DeleteAction() {
        setText(ActionLabels.deleteLabel);
        setActionDefinitionId("com.xj.miremex.commands.DeleteCommand");
        setImageDescriptor(im.findImage("icons/etool16/Delete_edit.gif"));
        setEnabled(false);
    }

    @Override
    public void run() {
        // ask user if unsafe elements will be deleted
        boolean confirmationNeeded = false;
        // One matching element is enough to require confirmation, so the scan stops at the first
        // hit.
        for (Object selectedElement : (IStructuredSelection) selection) {
            if (selectedElement instanceof ActiveObjectClass
                    || selectedElement instanceof OptionsList
                    || selectedElement instanceof Dimension
                    || selectedElement instanceof JavaClass
                    || selectedElement instanceof IExperiment
                    || selectedElement instanceof Library) {
                confirmationNeeded = true;
                break;
            }
        }
        if (confirmationNeeded) {
            // If the user cancels, the method returns before any command is built or executed.
            if (!MessageDialog.openConfirm(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                    DialogMessages.deleteConfirmTitle,
                    DialogMessages.deleteConfirmMessage))
                return;
        }
        // All per-element commands go into one compound command, so the command stack receives a
        // single command for the whole deletion.
        ICommand command = createCompoundDeleteCommand(((IStructuredSelection) selection).toList());
        MiremexWorkspace.getCommandStack().execute(command);
    }

    /**
     * The builder accepts any collection and skips objects that are not AbstractModelElements. For
     * each element, its reference-clearing commands are added before its own delete command.
     */
    public ICommand createCompoundDeleteCommand(Collection elements) {
        CompoundCommand compoundCommand = createCompoundCommand(DialogMessages.deleteCommandName);
        for (Object obj : elements) {
            if (!(obj instanceof AbstractModelElement)) {
                continue;
            }
            AbstractModelElement element = (AbstractModelElement) obj;
            if (obj instanceof ActiveObjectClass) {
                ActiveObjectClass aoc = (ActiveObjectClass) obj;
                // Only experiments bound to this class are affected. For example, if experiments
                // E1 (class A) and E2 (class B) exist and A is deleted, only E1 gets its "Active
                // Object Class" set to null.
                for (Experiment exp : aoc.getModel().getExperiments()) {
                    if (aoc.equals(exp.getActiveObjectClass())) {
                        compoundCommand.addCommand(new ElementPropertyChangeCommand(exp, "Active Object Class", null));
                    }
                }
            } else
            if (obj instanceof Camera3D) {
                Camera3D cam = (Camera3D) obj;
                AbstractModelElement aoc = cam.getParent();
                // This loop walks the parent chain upward until it reaches the enclosing
                // ActiveObjectClass, whose controls are then scanned.
                while (!(aoc instanceof ActiveObjectClass)) {
                    aoc = aoc.getParent();
                }
                // Only Window3D controls showing this camera get their "Camera" property cleared.
                for (Control ctrl : ((ActiveObjectClass) aoc).getControls()) {
                    if (ctrl instanceof Window3D) {
                        Window3D win3d = (Window3D) ctrl;
                        if (cam.equals(win3d.getCamera())) {
                            compoundCommand.addCommand(new ElementPropertyChangeCommand(win3d, "Camera", null));
                        }
                    }
                }
            } else
            if (obj instanceof OptionsList) {
                // For an option list, the commands from the "Child removed" factory are queued
                // ahead of the list's own delete.
                compoundCommand.addCommands(createRelatedCommands(obj));
            }
            compoundCommand.addCommand(createDeleteCommand(element));
            if (obj instanceof EmbeddedObject) {
                EmbeddedObject embeddedObject = (EmbeddedObject) element;
                EmbeddedObjectPresentation presentation = embeddedObject.getPresentation();
                // A presentation that is also in the collection gets its own delete when the loop
                // reaches it, so it is skipped here to avoid two commands for one element.
                if (presentation != null && !elements.contains(presentation)) {
                    compoundCommand.addCommand(createDeleteCommand(presentation));
                }
            }
        }
        return compoundCommand;
    }

    /**
     * This method asks the factory registered under "Child removed" to add commands for the option
     * list into a new list. If no factory is registered, the list stays empty and nothing extra is
     * queued.
     */
    private Collection<ICommand> createRelatedCommands(Object obj) {
        Collection<ICommand> commands = new ArrayList<ICommand>();
        OptionsList optionsList = (OptionsList) obj;
        final RelatedCommandsFactory factory = RelatedCommandsFactory.get("Child removed");
        if (factory != null) {
            factory.createAdditionalCommands(optionsList.getModel(), optionsList, commands);
        }
        return commands;
    }

    /**
     * This image manager is shared statically and is also used by CutAction's constructor.
     */
    protected static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public void selectionChanged(SelectionChangedEvent event) {

        selection = event.getSelection();
        if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
            boolean result = true;
            if (selection instanceof IStructuredSelection)
                for (Object selectedObj : (IStructuredSelection) selection) {
                    // A single blocked element disables delete for the whole selection. A Return
                    // is blocked only when ActionChartUtilities.canBeDeleted rejects it.
                    if ((selectedObj instanceof Frame) ||
                            (selectedObj instanceof Model) ||
                            (selectedObj instanceof Slope) ||
                            (selectedObj instanceof MiremexWorkspace) ||
                            (selectedObj instanceof AbstractGroup) ||
                            (selectedObj instanceof PlainDependenceConnection) ||
                            ((selectedObj instanceof Return) && !ActionChartUtilities.canBeDeleted((Return) selectedObj))) {
                        result = false;
                        break;
                    }
                }
            if (result) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }
        } else {
            setEnabled(false);
        }
    }

    /**
     * This is a protected factory hook, so subclasses can supply a different CompoundCommand.
     */
    protected CompoundCommand createCompoundCommand(String name) {
        return new CompoundCommand(name);
    }

    /**
     * ContainerLinks, and AgentLinks that ModelUtilities reports as standard, are not removed.
     * Instead their "Exclude From Build" property is set to true. Every other element gets a
     * DeleteCommand.
     */
    protected ICommand createDeleteCommand(AbstractModelElement element) {
        if (!(element instanceof ContainerLink || (element instanceof AgentLink && ModelUtilities.isAgentLinkStandard((AgentLink) element)))) {
            return new DeleteCommand(element);
        } else {
            return new ElementPropertyChangeCommand(element, "Exclude From Build", true);
        }
    }
}
