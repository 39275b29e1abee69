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
 * Edit | Redo: redoes the last command undone on the workspace's command stack. It is enabled
 * while the stack can redo, and its text names the command that it would redo; both follow the
 * stack's changes.
 */
public class RedoAction extends Action implements ICommandStackListener {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    public RedoAction() {
        setId(ActionFactory.REDO.getId());
        setActionDefinitionId("org.eclipse.ui.edit.redo"); //$NON-NLS-1$
        setImageDescriptor(im.findImage("icons/etool16/Redo_edit.gif")); //$NON-NLS-1$
        MiremexWorkspace.getCommandStack().addCommandStackListener(this);
        update();
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        CommandStack stack = MiremexWorkspace.getCommandStack();
        if (stack.canRedo()) {
            stack.redo();
        }
    }

    /**
     * Enabled while the stack can redo; the text names the command to redo.
     */
    private void update() {
        ICommand command = MiremexWorkspace.getCommandStack().getRedoCommand();
        setEnabled(command != null);
        setText(command == null ? ActionLabels.redoText : String.format(ActionLabels.redoFormat, command.getCommandName()));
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
