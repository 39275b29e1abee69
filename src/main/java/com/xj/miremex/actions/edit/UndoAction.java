package com.xj.miremex.actions.edit;

import com.xj.miremex.objectmodel.commands.CommandStack;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.miremex.ui.ActionLabels;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Edit | Undo: undoes the last command of the workspace's command stack. It is enabled while the
 * stack can undo, and its text names the command that it would undo; both follow the stack's
 * changes.
 */
public class UndoAction extends CommandStackAction {

    public UndoAction() {
        super(ActionFactory.UNDO.getId(), "org.eclipse.ui.edit.undo", "icons/etool16/Undo_edit.gif", //$NON-NLS-1$ //$NON-NLS-2$
                ActionLabels.undoText, ActionLabels.undoFormat);
    }

    @Override
    protected ICommand getCommand(CommandStack stack) {
        return stack.getUndoCommand();
    }

    @Override
    protected void perform(CommandStack stack) {
        stack.undo();
    }
}
