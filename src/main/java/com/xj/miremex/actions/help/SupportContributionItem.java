package com.xj.miremex.actions.help;

import org.eclipse.jface.action.ActionContributionItem;

/**
 * The support services on the main toolbar: the action's button with its text beside its image.
 */
public class SupportContributionItem extends ActionContributionItem {

	public SupportContributionItem(SupportServicesAction action) {
		super(action);
		setMode(MODE_FORCE_TEXT);
	}
}
