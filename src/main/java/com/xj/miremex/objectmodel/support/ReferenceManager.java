package com.xj.miremex.objectmodel.support;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.dimension.Dimension;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.variables.Variable;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.references.ClassReference;
import com.xj.miremex.objectmodel.elements.references.DimensionReference;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * Keeps the references between the elements of the open models pointing at the elements they
 * name. A reference whose class is no longer open (deleted, or in a model that was closed, maybe
 * to be opened again) is pointed at the class of that kind open under the same Java package and
 * name, when there is one; otherwise it keeps the names it has.
 * <p>
 * It follows the workspace: when a model or a library is opened or closed, or a class is added,
 * removed or renamed, it updates the references in a job, once for a burst of changes. While
 * event listening is disabled, such as while the workspace is restored, it does not.
 */
public final class ReferenceManager {

    private static final String CHILD_ADDED = "Child added"; //$NON-NLS-1$
    private static final String CHILD_REMOVED = "Child removed"; //$NON-NLS-1$
    private static final String NAME = "Name"; //$NON-NLS-1$
    private static final String SUPER_DIMENSION = "Super Dimension"; //$NON-NLS-1$

    /** Waits this long after a change, so that a burst of changes makes one update. */
    private static final long UPDATE_DELAY = 500;

    private static volatile boolean disableEventListening;

    private static final UIJob updateJob = new UIJob("Update references") { //$NON-NLS-1$
        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            updateAllWithoutJob();
            return Status.OK_STATUS;
        }
    };

    private static final PropertyChangeListener workspaceListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (!disableEventListening && affectsReferences(event)) {
                updateJob.schedule(UPDATE_DELAY);
            }
        }
    };

    static {
        updateJob.setSystem(true);
        MiremexWorkspace.getWorkspace().addPropertyChangeListener(workspaceListener);
    }

    private ReferenceManager() {
    }

    /**
     * While disabled, changes of the workspace do not update the references; update them with
     * {@link #updateAllWithoutJob()} afterwards.
     */
    public static void setDisableEventListening(boolean disable) {
        disableEventListening = disable;
    }

    /**
     * Updates the references of all open models at once, in the calling thread.
     */
    public static synchronized void updateAllWithoutJob() {
        for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
            updateReferences(model);
        }
    }

    /**
     * Whether the change may make a reference stale or let it name an open class again: a model, a
     * library or a class opened, added, closed, removed or renamed.
     */
    private static boolean affectsReferences(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        if (CHILD_ADDED.equals(name)) {
            return isReferable(event.getNewValue());
        }
        if (CHILD_REMOVED.equals(name)) {
            return isReferable(event.getOldValue());
        }
        if (NAME.equals(name)) {
            return isReferable(event.getSource());
        }
        return false;
    }

    private static boolean isReferable(Object element) {
        return element instanceof Model || element instanceof Library || element instanceof ActiveObjectClass
                || element instanceof Dimension;
    }

    private static void updateReferences(ITreeNode node) {
        if (node instanceof EmbeddedObject) {
            updateReference((EmbeddedObject) node);
        } else if (node instanceof Dimension) {
            updateReference((Dimension) node);
        } else if (node instanceof Variable) {
            updateReferences((Variable) node);
        }
        for (ITreeNode child : node.getTreeChildren()) {
            updateReferences(child);
        }
    }

    /**
     * The agent type of an embedded object.
     */
    private static void updateReference(EmbeddedObject embeddedObject) {
        ClassReference reference = embeddedObject.getAocReference();
        if (reference != null && !reference.isResolved()) {
            ActiveObjectClass found = findClass(ActiveObjectClass.class, reference);
            if (found != null) {
                embeddedObject.setAocReference(new ClassReference(found));
            }
        }
    }

    /**
     * The super dimension of a dimension.
     */
    private static void updateReference(Dimension dimension) {
        DimensionReference reference = dimension.getSuperDimensionReference();
        if (reference != null && !reference.isResolved()) {
            Dimension found = findClass(Dimension.class, reference);
            if (found != null) {
                dimension.setPropertyValue(SUPER_DIMENSION, new DimensionReference(found));
            }
        }
    }

    /**
     * The dimensions of an array variable.
     */
    private static void updateReferences(Variable variable) {
        List<DimensionReference> dimensions = new ArrayList<DimensionReference>(variable.getDimensions());
        boolean changed = false;
        for (int i = 0; i < dimensions.size(); i++) {
            DimensionReference reference = dimensions.get(i);
            if (reference != null && !reference.isResolved()) {
                Dimension found = findClass(Dimension.class, reference);
                if (found != null) {
                    dimensions.set(i, new DimensionReference(found));
                    changed = true;
                }
            }
        }
        if (changed) {
            variable.setDimensionReferences(dimensions);
        }
    }

    /**
     * The class of the kind that an open model of the reference's package holds under the
     * reference's class name, or null.
     */
    private static <T extends AbstractModelElement> T findClass(Class<T> kind, ClassReference reference) {
        String packageName = reference.getPackageName();
        String className = reference.getClassName();
        if (className == null) {
            return null;
        }
        for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
            if (packageName != null && !packageName.equals(model.getJavaPackageName())) {
                continue;
            }
            for (AbstractModelElement child : model.getChildren()) {
                if (kind.isInstance(child) && className.equals(child.getName())) {
                    return kind.cast(child);
                }
            }
        }
        return null;
    }
}
