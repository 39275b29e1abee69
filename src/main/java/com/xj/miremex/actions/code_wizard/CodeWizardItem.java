/*
 * Wraps an action as a menu or toolbar contribution item, adding no behaviour of its own.
 */
package com.xj.miremex.actions.code_wizard;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;

public class CodeWizardItem extends ActionContributionItem {

	public CodeWizardItem(IAction action) {
		super(action);
	}
	
}
