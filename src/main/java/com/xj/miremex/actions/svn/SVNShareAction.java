package com.xj.miremex.actions.svn;

import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.AbstractSelectionListenerAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.actions.file.SaveAction;
import com.xj.miremex.objectmodel.elements.Model;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.NewLocationWizard;
import com.miremex.ui.SvnService;
import com.xj.miremex.views.modeltree.ModelTreeView;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Shares the selected model in SVN: the new location wizard imports the model folder into a
 * repository location and checks it out again in place. Enabled for one selected model whose
 * folder is not yet an SVN working copy.
 */
public class SVNShareAction extends AbstractSelectionListenerAction {

	private Model model;

	public SVNShareAction(IWorkbenchWindow window) {
		super(window);
		setId("com.xj.miremex.actions.svn.SVNShareAction"); //$NON-NLS-1$
		setText(ActionLabels.shareText);
		setToolTipText(ActionLabels.shareToolTip);
		setImageDescriptor(im.findImage("Share", //$NON-NLS-1$
				ImageManager.ImageType.TOOLBAR, false));
		setEnabled(false);
	}

	@Override
	public void run() {
		if (!TeamFeatureCheck.isAvailable(window.getShell())) {
			return;
		}
		Assert.isNotNull(model);
		if (!SaveAction.saveDirtyModel(model)) {
			return;
		}
		NewLocationWizard wizard = new NewLocationWizard(model);
		WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
		if (dialog.open() == Window.OK) {
			IViewPart view = window.getActivePage().findView("com.xj.miremex.views.modeltree.ModelTreeView"); //$NON-NLS-1$
			if (view != null) {
				((ModelTreeView) view).getViewer().refresh();
			}
			// The model is now a working copy: commit and update take over.
			setEnabled(false);
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		super.selectionChanged(part, selection);
		boolean enabled = false;
		List<Model> models = ActionUtilities.getSelectedModels(actualSelecton);
		if (models.size() == 1) {
			Model selModel = models.get(0);
			enabled = SvnService.getInstance().getInfo(new File(selModel.getModelFolder())) == null;
			if (enabled) {
				model = selModel;
			}
		}
		setEnabled(enabled);
	}
}
