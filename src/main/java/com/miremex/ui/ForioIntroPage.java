/*
 * A LinkListener page whose refresh calls ForioApi.openForioSite instead of redrawing content.
 */
package com.miremex.ui;

public class ForioIntroPage extends LinkListener {
	protected ForioIntroPage(String pageName, String title, String description) {
		super(pageName, title, description);
	}

	

	@Override
	public void refresh() {
		ForioApi.openForioSite();
	}


}
