package com.xj.miremex.objectmodel.elements;

import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.treegroups.ITreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The models and libraries open in the running program; the root of the element tree.
 */
public final class MiremexWorkspace extends AbstractModelElement {

    private static final MiremexWorkspace workspace = new MiremexWorkspace();

    private final List<Model> models = new ArrayList<Model>();
    private final List<Library> libraries = new ArrayList<Library>();

    private MiremexWorkspace() {
    }

    public static MiremexWorkspace getWorkspace() {
        return workspace;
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
