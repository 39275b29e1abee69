package com.xj.miremex.actions.help;

import com.miremex.ui.PurchaseDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Purchases the renewal of the support: after the purchase dialog, the billing service (whose
 * address is the preference BILLING_URL) gets the order page opened in the browser and is asked
 * whether the renewal is paid. Nothing is extended here: a paid renewal comes with a new licence,
 * which the user registers; an unpaid one leaves everything as it was.
 */
public class PurchaseSupportAction extends Action implements ActionFactory.IWorkbenchAction {

	/** The answer of the billing service for a paid renewal. */
	public static final String PAID = "paid"; //$NON-NLS-1$

	private IWorkbenchWindow window;

	public PurchaseSupportAction(IWorkbenchWindow window) {
		this.window = window;
		setId("com.xj.miremex.actions.help.PurchaseSupportAction"); //$NON-NLS-1$
		setText(HelpMessages.purchaseSupportText);
	}

	@Override
	public void run() {
		if (window == null) {
			return;
		}
		PurchaseDialog dialog = new PurchaseDialog(window.getShell());
		dialog.open();
		if (dialog.getResult() != PurchaseDialog.Result.PURCHASE) {
			return;
		}
		String billing = WebPages.getAddress(WebPages.BILLING_URL);
		WebPages.open(window.getShell(), billing + "/support"); //$NON-NLS-1$
		String status = queryStatus(billing);
		if (status == null) {
			MessageDialog.openError(window.getShell(), getText(), HelpMessages.purchaseUnavailable);
		} else if (PAID.equals(status)) {
			MessageDialog.openInformation(window.getShell(), getText(), HelpMessages.purchasePaid);
		} else {
			MessageDialog.openInformation(window.getShell(), getText(), HelpMessages.purchaseNotPaid);
		}
	}

	/**
	 * @return the billing service's answer about the renewal ("paid" or "unpaid"), or null when
	 *         it gave none
	 */
	static String queryStatus(String billing) {
		String response = WebPages.read(billing + "/support/status"); //$NON-NLS-1$
		return response == null || response.trim().isEmpty() ? null : response.trim();
	}

	@Override
	public void dispose() {
		window = null;
	}
}
