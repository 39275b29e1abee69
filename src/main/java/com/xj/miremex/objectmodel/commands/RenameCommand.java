package com.xj.miremex.objectmodel.commands;

import com.miremex.ui.CommandLabels;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.support.refactoring.RenameAbility;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * A rename: the new name of an element, with the changes it makes to the code of the model that
 * names the element. One undo reverts them all.
 */
public class RenameCommand extends CompoundCommand {

    public RenameCommand(List<? extends ICommand> operations, String name) {
        super(name, operations);
    }

    /**
     * The name of the rename of the element, as the dialog title and the Undo menu show it.
     */
    public static String formatCommandName(AbstractModelElement element) {
        return NLS.bind(CommandLabels.renameCommand, element.getObjectTypeName(), element.getName());
    }

    /**
     * The operations of renaming the element: first its name, then, unless the rename is a simple
     * one, each text property of an element of its model that names it as a Java identifier. The
     * model is searched with a progress dialog on the shell.
     *
     * @return a list the caller may add further operations to
     * @throws InterruptedException when the user cancels the search
     */
    public static List<SimplePropertyChangeOperation> createRenameOperations(final AbstractModelElement element, final String newName,
            Shell shell) throws InvocationTargetException, InterruptedException {
        final List<SimplePropertyChangeOperation> operations = new ArrayList<SimplePropertyChangeOperation>();
        operations.add(new SimplePropertyChangeOperation(element, "Name", newName)); //$NON-NLS-1$
        final Model model = element.getModel();
        if (model == null || RenameAbility.get(element) == RenameAbility.SIMPLE_RENAME) {
            return operations;
        }
        final Pattern oldName = Pattern.compile("(?<![\\p{javaJavaIdentifierPart}])" + Pattern.quote(element.getName()) //$NON-NLS-1$
                + "(?![\\p{javaJavaIdentifierPart}])"); //$NON-NLS-1$
        new ProgressMonitorDialog(shell).run(false, true, monitor -> {
            monitor.beginTask(formatCommandName(element), IProgressMonitor.UNKNOWN);
            model.accept(node -> {
                if (monitor.isCanceled()) {
                    return;
                }
                if (node instanceof AbstractModelElement) {
                    addCodeOperations((AbstractModelElement) node, oldName, newName, operations);
                }
            });
            monitor.done();
            if (monitor.isCanceled()) {
                throw new InterruptedException();
            }
        });
        return operations;
    }

    private static void addCodeOperations(AbstractModelElement element, Pattern oldName, String newName,
            List<SimplePropertyChangeOperation> operations) {
        for (String propertyName : element.getPropertyNames()) {
            if ("Name".equals(propertyName)) { //$NON-NLS-1$
                continue;
            }
            Object value = element.getPropertyValue(propertyName);
            if (value instanceof String) {
                Matcher matcher = oldName.matcher((String) value);
                if (matcher.find()) {
                    operations.add(new SimplePropertyChangeOperation(element, propertyName,
                            matcher.replaceAll(Matcher.quoteReplacement(newName))));
                }
            }
        }
    }
}
