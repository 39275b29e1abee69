package com.miremex.ui;

import com.xj.miremex.actions.model.RevertAction;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the changes made to the open models, from the time it is first asked for: a change of an
 * element of an open model marks the model dirty (changed since its file was written). The models
 * changed since the last {@link #reset()} that are still dirty are its unsaved changes; the dirty
 * models that have a file are pending changes, which can be discarded by reading their files
 * again.
 */
public final class ModelChangeTracker implements PropertyChangeListener {

    private static ModelChangeTracker instance;

    private final Set<Model> changedModels = new LinkedHashSet<Model>();

    private ModelChangeTracker() {
    }

    /**
     * The tracker, listening to the workspace from its first call on.
     */
    public static synchronized ModelChangeTracker getInstance() {
        if (instance == null) {
            instance = new ModelChangeTracker();
            MiremexWorkspace.getWorkspace().addPropertyChangeListener(instance);
        }
        return instance;
    }

    /**
     * Marks the model of the changed element dirty. Events of the workspace itself (models opened,
     * closed or reverted) and the problem markers of elements change no model.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (!(event.getSource() instanceof AbstractModelElement) || event.getPropertyName() == null
                || event.getPropertyName().startsWith("Indicator")) { //$NON-NLS-1$
            return;
        }
        Model model = ((AbstractModelElement) event.getSource()).getModel();
        if (model != null && MiremexWorkspace.getWorkspace().getModels().contains(model)) {
            model.setDirty(true);
            synchronized (this) {
                changedModels.add(model);
            }
        }
    }

    /**
     * Whether changes are followed: a model is open.
     */
    public boolean isTracking() {
        return !MiremexWorkspace.getWorkspace().getModels().isEmpty();
    }

    /**
     * Whether a model changed since the last reset is open and not saved.
     */
    public synchronized boolean hasUnsavedChanges() {
        for (Model model : changedModels) {
            if (model.isDirty() && MiremexWorkspace.getWorkspace().getModels().contains(model)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forgets the changes seen so far: they no longer count as unsaved. The models stay dirty.
     */
    public synchronized void reset() {
        changedModels.clear();
    }

    /**
     * Whether an open model that has a file is changed since the file was written.
     */
    public boolean hasPendingChanges() {
        return !getPendingModels().isEmpty();
    }

    /**
     * Discards the pending changes: each changed model that has a file is read again from it.
     */
    public void discardChanges() {
        for (Model model : getPendingModels()) {
            RevertAction.revert(model);
        }
        reset();
    }

    private static List<Model> getPendingModels() {
        List<Model> models = new ArrayList<Model>();
        for (Model model : MiremexWorkspace.getWorkspace().getModels()) {
            if (model.isDirty() && model.getFileName() != null && new File(model.getFileName()).isFile()) {
                models.add(model);
            }
        }
        return models;
    }
}
