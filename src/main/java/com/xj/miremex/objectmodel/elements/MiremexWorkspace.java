package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.objectmodel.commands.CommandStack;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.xj.miremex.preferences.WorkspaceSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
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
        if (transactionDepth == 1) {
            fireTransaction(true);
        }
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
        if (transactionDepth == 0) {
            fireTransaction(false);
        }
    }

    public boolean isTransactionActive() {
        return transactionDepth > 0;
    }

    private final List<IModelChangeTransactionListener> transactionListeners = new ArrayList<IModelChangeTransactionListener>();

    /**
     * Tells the listener when the outermost transaction begins and when it ends.
     */
    public void addTransactionListener(IModelChangeTransactionListener listener) {
        transactionListeners.add(listener);
    }

    public void removeTransactionListener(IModelChangeTransactionListener listener) {
        transactionListeners.remove(listener);
    }

    private final WorkspaceSettings settings = new WorkspaceSettings();

    /**
     * The settings of the workspace that outlive a session.
     */
    public WorkspaceSettings getSettings() {
        return settings;
    }

    /**
     * Tells the listeners that the outermost transaction began, or ended.
     */
    private void fireTransaction(boolean begin) {
        for (IModelChangeTransactionListener listener : new ArrayList<IModelChangeTransactionListener>(transactionListeners)) {
            if (begin) {
                listener.begin();
            } else {
                listener.end();
            }
        }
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
     * The jars of the standard libraries, which come with the program: those in the "libraries"
     * folder of its installation, by name. Empty when there is no such folder, or no installation
     * (outside a running platform).
     */
    public Collection<String> getStandardLibrariesJars() {
        List<String> jars = new ArrayList<String>();
        Location install = Platform.isRunning()
                ? Platform.getInstallLocation() : null;
        if (install == null || install.getURL() == null) {
            return jars;
        }
        File[] files = new File(install.getURL().getFile(), "libraries").listFiles(); //$NON-NLS-1$
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".jar")) { //$NON-NLS-1$
                    jars.add(file.getAbsolutePath());
                }
            }
        }
        Collections.sort(jars);
        return jars;
    }

    /**
     * The base name followed by the smallest index from 1 that no open model or library has as its
     * name ("Model1").
     */
    public String getFreeElementName(String baseName) {
        for (int index = 1;; index++) {
            if (isFreeElementName(baseName + index)) {
                return baseName + index;
            }
        }
    }

    /**
     * Whether no open model or library has the name.
     */
    public boolean isFreeElementName(String name) {
        List<AbstractModelElement> open = new ArrayList<AbstractModelElement>(models);
        open.addAll(libraries);
        for (AbstractModelElement element : open) {
            if (name.equals(element.getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the open model whose generated code goes to the Java package, or null
     */
    public IPackage findPackageElement(String packageName) {
        for (Model model : models) {
            if (model.getJavaPackageName().equals(packageName)) {
                return model;
            }
        }
        return null;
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
