package com.xj.miremex.actions.lock;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.objectmodel.commands.ElementPropertyChangeCommand;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.ui.ActionLabels;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Locking | Lock: sets the "Lock Shape" property of the selected shapes that are not locked, as
 * one command. Enabled while the selection holds such a shape.
 */
public class LockAction extends Action implements ISelectionChangedListener {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    /** The value that this action gives to "Lock Shape". */
    private final boolean lock;
    private final String commandName;
    private ISelection selection;

    public LockAction() {
        this(true, ActionLabels.lockText, ActionLabels.lockCommandName, "lock"); //$NON-NLS-1$
    }

    /**
     * @param lock the value given to "Lock Shape"
     * @param imageName the name of the tool image
     */
    LockAction(boolean lock, String text, String commandName, String imageName) {
        this.lock = lock;
        this.commandName = commandName;
        setText(text);
        setImageDescriptor(im.findImage(imageName, ImageManager.ImageType.TOOLBAR, true));
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        selection = event.getSelection();
    }

    /**
     * Enabled while the last selection holds a shape to change; read each time, as the shapes
     * change under the same selection.
     */
    @Override
    public boolean isEnabled() {
        return !getShapesToChange().isEmpty();
    }

    @Override
    public void run() {
        List<AbstractShape> shapes = getShapesToChange();
        if (shapes.isEmpty()) {
            return;
        }
        CompoundCommand command = new CompoundCommand(commandName);
        for (AbstractShape shape : shapes) {
            command.addCommand(new ElementPropertyChangeCommand(shape, "Lock Shape", lock)); //$NON-NLS-1$
        }
        MiremexWorkspace.getCommandStack().execute(command);
    }

    /**
     * The selected shapes whose "Lock Shape" is not yet the value of this action.
     */
    private List<AbstractShape> getShapesToChange() {
        List<AbstractShape> shapes = new ArrayList<AbstractShape>();
        if (selection instanceof IStructuredSelection) {
            for (Object element : ((IStructuredSelection) selection).toList()) {
                if (element instanceof AbstractShape && ((AbstractShape) element).isLocked() != lock) {
                    shapes.add((AbstractShape) element);
                }
            }
        }
        return shapes;
    }
}
