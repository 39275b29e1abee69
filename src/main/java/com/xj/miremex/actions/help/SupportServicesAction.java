package com.xj.miremex.actions.help;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ActionLabels2;
import com.miremex.ui.ExportWizardDialog;
import com.miremex.ui.SupportWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * The support services: without a page, opens the support wizard, through which a question (with
 * the model attached if wished) goes to the support team; with a page, opens that page of the
 * support site (whose address is the preference SUPPORT_URL) in the browser.
 */
public class SupportServicesAction extends Action implements ActionFactory.IWorkbenchAction {

	private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	private IWorkbenchWindow window;
	private final String pageName;

	public SupportServicesAction(IWorkbenchWindow window) {
		this(window, ActionLabels2.supportActionLabel, null);
	}

	/**
	 * @param pageName the page of the support site to open, or null for the support wizard
	 */
	public SupportServicesAction(IWorkbenchWindow window, String label, String pageName) {
		this.window = window;
		this.pageName = pageName;
		setId("com.xj.miremex.actions.help.SupportServicesAction"); //$NON-NLS-1$
		setText(label);
		setToolTipText(label);
		updateImage();
	}

	@Override
	public void run() {
		if (window == null) {
			return;
		}
		if (pageName != null) {
			WebPages.open(window.getShell(), WebPages.getAddress(WebPages.SUPPORT_URL) + "/" + pageName); //$NON-NLS-1$
			return;
		}
		SupportWizard wizard = new SupportWizard(this);
		new ExportWizardDialog(window.getShell(), wizard).open();
	}

	/**
	 * Shows the action's image again, as after the support registration changed.
	 */
	public void updateImage() {
		setImageDescriptor(im.findImage("Support", ImageManager.ImageType.TOOLBAR, true)); //$NON-NLS-1$
	}

	/**
	 * Called by the support wizard once a question is sent.
	 */
	public void changeIcon() {
		updateImage();
	}

	@Override
	public void dispose() {
		window = null;
	}
}
