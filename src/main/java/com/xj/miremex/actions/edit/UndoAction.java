package com.xj.miremex.actions.edit;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.commands.CommandStack;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.commands.ICommandStackListener;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.ui.ActionLabels;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Edit | Undo: undoes the last command of the workspace's command stack. It is enabled while the
 * stack can undo, and its text names the command that it would undo; both follow the stack's
 * changes.
 */
public class UndoAction extends Action implements ICommandStackListener {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public UndoAction() {
        setId(ActionFactory.UNDO.getId());
        setActionDefinitionId("org.eclipse.ui.edit.undo"); //$NON-NLS-1$
        setImageDescriptor(im.findImage("icons/etool16/Undo_edit.gif")); //$NON-NLS-1$
        MiremexWorkspace.getCommandStack().addCommandStackListener(this);
        update();
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        CommandStack stack = MiremexWorkspace.getCommandStack();
        if (stack.canUndo()) {
            stack.undo();
        }
    }

    /**
     * Enabled while the stack can undo; the text names the command to undo.
     */
    private void update() {
        ICommand command = MiremexWorkspace.getCommandStack().getUndoCommand();
        setEnabled(command != null);
        setText(command == null ? ActionLabels.undoText : String.format(ActionLabels.undoFormat, command.getCommandName()));
    }

    @Override
    public void startExecution() {
    }

    @Override
    public void endExecution() {
    }

    @Override
    public void stackChanged() {
        Display display = Display.getCurrent();
        if (display != null) {
            update();
        } else {
            Display.getDefault().asyncExec(this::update);
        }
    }
}
