package com.xj.miremex.actions.help;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Shows the history of the changes of all the versions, a page of the help.
 */
public class ChangesHistoryAction extends Action implements ActionFactory.IWorkbenchAction {

	/** The page of the help that lists the changes of each version. */
	public static final String CHANGES_HISTORY_PAGE = "/com.xj.miremex.core/html/changes_history.html"; //$NON-NLS-1$

	private IWorkbenchWindow window;

	public ChangesHistoryAction(IWorkbenchWindow window) {
		this.window = window;
		setId("com.xj.miremex.actions.help.ChangesHistoryAction"); //$NON-NLS-1$
		setText(HelpMessages.changesHistoryText);
	}

	@Override
	public void run() {
		if (window != null) {
			window.getWorkbench().getHelpSystem().displayHelpResource(CHANGES_HISTORY_PAGE);
		}
	}

	@Override
	public void dispose() {
		window = null;
	}
}
