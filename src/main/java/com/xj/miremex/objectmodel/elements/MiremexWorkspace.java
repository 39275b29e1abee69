package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.objectmodel.commands.CommandStack;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

/**
 * The models and libraries open in the running program; the root of the element tree.
 */
public final class MiremexWorkspace extends AbstractModelElement {

    private static final MiremexWorkspace workspace = new MiremexWorkspace();
    private static final CommandStack commandStack = new CommandStack();
    private static Clipboard clipboard;

    private int transactionDepth;

    private final List<Model> models = new ArrayList<Model>();
    private final List<Library> libraries = new ArrayList<Library>();

    private MiremexWorkspace() {
    }

    public static MiremexWorkspace getWorkspace() {
        return workspace;
    }

    /**
     * The commands executed on the open models, to undo and redo.
     */
    public static CommandStack getCommandStack() {
        return commandStack;
    }

    /**
     * The system clipboard, through which model elements are copied and pasted; made on the
     * display of the user interface when first asked for.
     */
    public static synchronized Clipboard getClipboard() {
        if (clipboard == null) {
            // The display comes first: the clipboard class reads the system's clipboards when it is
            // loaded, which needs the display.
            Display display = Display.getDefault();
            clipboard = new Clipboard(display);
        }
        return clipboard;
    }

    /**
     * Opens a transaction: the changes made until the matching {@link #endTransaction()} belong
     * together. Transactions nest.
     */
    public void beginTransaction() {
        transactionDepth++;
    }

    /**
     * Closes the transaction last opened.
     *
     * @throws IllegalStateException when no transaction is open
     */
    public void endTransaction() {
        if (transactionDepth == 0) {
            throw new IllegalStateException("No transaction is open"); //$NON-NLS-1$
        }
        transactionDepth--;
    }

    public boolean isTransactionActive() {
        return transactionDepth > 0;
    }

    public Collection<Model> getModels() {
        return Collections.unmodifiableList(models);
    }

    /**
     * The open models.
     */
    @Override
    public ITreeNode[] getTreeChildren() {
        return models.toArray(new ITreeNode[models.size()]);
    }

    public Collection<Library> getLibraries() {
        return Collections.unmodifiableList(libraries);
    }

    /**
     * Opens a model or a library in the workspace and fires "Child added" with it as new value.
     */
    public void addModelElement(AbstractModelElement element) {
        if (element instanceof Model) {
            models.add((Model) element);
        } else {
            libraries.add((Library) element);
        }
        element.setParent(this);
        firePropertyChange("Child added", null, element);
    }

    /**
     * Closes a model or a library and fires "Child removed" with it as old value.
     */
    public void removeModelElement(AbstractModelElement element) {
        if (models.remove(element) || libraries.remove(element)) {
            firePropertyChange("Child removed", element, null);
            element.setParent(null);
        }
    }
}
