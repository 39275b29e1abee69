package com.xj.miremex.actions.model;

import com.miremex.ui.ActionLabels;
import com.xj.miremex.actions.AbstractModelsAction;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.serialization.ObjectModelSerializerImpl;
import com.xj.miremex.serialization.SerializationException;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Reverts the models of the selected elements to their files: each changed model is read again
 * from its file in place of the open one. The model tree keeps the elements it had expanded: their
 * ids go to the preferences node "com.xj.miremex.ui.revertAction" ("arrayLength" and one id for
 * each index), which the tree reads on the workspace's "Model reverted" event.
 */
public class RevertAction extends AbstractModelsAction {

    private static final String MODEL_TREE_VIEW_ID = "com.xj.miremex.views.modeltree.ModelTreeView"; //$NON-NLS-1$
    private static final String PREFERENCES_NODE = "com.xj.miremex.ui.revertAction"; //$NON-NLS-1$

    public RevertAction(IWorkbenchWindow window) {
        super(window);
        setId("com.xj.miremex.actions.model.RevertAction"); //$NON-NLS-1$
        setText(ActionLabels.revertText);
    }

    @Override
    public void run() {
        for (Model model : new ArrayList<Model>(models)) {
            if (model.isDirty()) {
                rememberExpandedElements(model);
                revert(model);
            }
        }
    }

    /**
     * Reads the model again from its file and opens it in place of the given one; the workspace
     * then fires "Model reverted" with the model read as new value. A file that cannot be read
     * is reported, and the model stays as it is.
     *
     * @return the model read, or null when the file cannot be read
     */
    public static Model revert(Model model) {
        Model reverted;
        try {
            reverted = ObjectModelSerializerImpl.loadModel(new File(model.getFileName()));
        } catch (SerializationException e) {
            ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(),
                    String.format(ActionLabels.revertFailedMessage, model.getName(), model.getFileName()), e);
            return null;
        }
        reverted.setSvnFileRevision(model.getSvnFileRevision());
        reverted.setCvsFileRevision(model.getCvsFileRevision());
        MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
        workspace.beginTransaction();
        try {
            workspace.removeModelElement(model);
            workspace.addModelElement(reverted);
        } finally {
            workspace.endTransaction();
        }
        // the changes in the autosaved copy are discarded with the others
        SaveAction.deleteAutosave(reverted);
        workspace.firePropertyChange("Model reverted", model, reverted); //$NON-NLS-1$
        return reverted;
    }

    /**
     * Writes the ids of the model's elements that the model tree has expanded to the preferences
     * (none when the tree is not open).
     */
    private void rememberExpandedElements(Model model) {
        List<Long> ids = new ArrayList<Long>();
        IWorkbenchPage page = window == null ? null : window.getActivePage();
        IViewPart view = page == null ? null : page.findView(MODEL_TREE_VIEW_ID);
        ISelectionProvider provider = view == null ? null : view.getSite().getSelectionProvider();
        if (provider instanceof AbstractTreeViewer) {
            for (Object element : ((AbstractTreeViewer) provider).getExpandedElements()) {
                if (element instanceof AbstractModelElement && ((AbstractModelElement) element).getModel() == model) {
                    ids.add(((AbstractModelElement) element).getId());
                }
            }
        }
        Preferences preferences = Platform.getPreferencesService().getRootNode().node(InstanceScope.SCOPE).node(PREFERENCES_NODE);
        preferences.putInt("arrayLength", ids.size()); //$NON-NLS-1$
        for (int i = 0; i < ids.size(); i++) {
            preferences.putLong(Integer.toString(i), ids.get(i));
        }
        try {
            preferences.flush();
        } catch (BackingStoreException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
    }
}
