package com.xj.miremex.actions.help;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens the survey page of the survey service (whose address is the preference SURVEY_URL) in
 * the browser.
 */
public class SurveyAction extends Action implements ActionFactory.IWorkbenchAction {

	public SurveyAction() {
		setId("com.xj.miremex.actions.help.SurveyAction"); //$NON-NLS-1$
		setText(HelpMessages.surveyText);
	}

	@Override
	public void run() {
		WebPages.open(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				WebPages.getAddress(WebPages.SURVEY_URL));
	}

	@Override
	public void dispose() {
	}
}
