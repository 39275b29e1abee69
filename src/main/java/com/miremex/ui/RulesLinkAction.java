/*
 * Link action whose refresh opens the rules page in the browser.
 */
package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;

public class RulesLinkAction extends LinkListener {
	private static final String RULES_URL = "http://www.simhub.example/rules/";
	
	protected RulesLinkAction(String text,
			String id, ImageDescriptor descriptor) {
		super(text, id, UiMessages.rulesLinkText);
		setImageDescriptor(descriptor);		
	}

	@Override
	public void refresh() {
		// Here refresh carries out the link's action instead of updating state.
		SwtUiHelper.openInBrowser(RULES_URL);
	}
}
