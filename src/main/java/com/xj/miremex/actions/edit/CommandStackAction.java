package com.xj.miremex.actions.edit;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.commands.CommandStack;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.commands.ICommandStackListener;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

/**
 * An action on the workspace's command stack, such as undo or redo: enabled while the stack holds
 * a command for it, with a text that names that command; both follow the stack's changes.
 */
abstract class CommandStackAction extends Action implements ICommandStackListener {

    private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

    private final String text;
    private final String format;

    /**
     * @param text the text while the stack holds no command for the action
     * @param format the text with the command's name
     */
    protected CommandStackAction(String id, String definitionId, String image, String text, String format) {
        this.text = text;
        this.format = format;
        setId(id);
        setActionDefinitionId(definitionId);
        setImageDescriptor(im.findImage(image));
        MiremexWorkspace.getCommandStack().addCommandStackListener(this);
        update();
    }

    /**
     * The command the action would act on, or null.
     */
    protected abstract ICommand getCommand(CommandStack stack);

    protected abstract void perform(CommandStack stack);

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        CommandStack stack = MiremexWorkspace.getCommandStack();
        if (getCommand(stack) != null) {
            perform(stack);
        }
    }

    private void update() {
        ICommand command = getCommand(MiremexWorkspace.getCommandStack());
        setEnabled(command != null);
        setText(command == null ? text : String.format(format, command.getCommandName()));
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
