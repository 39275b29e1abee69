package com.xj.miremex.actions.edit;

import com.xj.miremex.objectmodel.commands.CommandStack;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.miremex.ui.ActionLabels;

import org.eclipse.ui.actions.ActionFactory;

/**
 * Edit | Redo: redoes the last command undone on the workspace's command stack. It is enabled
 * while the stack can redo, and its text names the command that it would redo; both follow the
 * stack's changes.
 */
public class RedoAction extends CommandStackAction {

    public RedoAction() {
        super(ActionFactory.REDO.getId(), "org.eclipse.ui.edit.redo", "icons/etool16/Redo_edit.gif", //$NON-NLS-1$ //$NON-NLS-2$
                ActionLabels.redoText, ActionLabels.redoFormat);
    }

    @Override
    protected ICommand getCommand(CommandStack stack) {
        return stack.getRedoCommand();
    }

    @Override
    protected void perform(CommandStack stack) {
        stack.redo();
    }
}
