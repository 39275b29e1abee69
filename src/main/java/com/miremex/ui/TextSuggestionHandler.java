/*
 * Shows text proposals in a popup attached to a Text control; subclasses supply the proposals
 * through getSuggestions. performAction computes them on the calling thread, then updates the
 * popup synchronously on the UI thread. It opens the popup with the sorted proposals, or hides it
 * when nothing beyond the typed text would be offered.
 */
package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttortm.util.DelayedActionHandler;

import java.util.Arrays;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public abstract class TextSuggestionHandler extends DelayedActionHandler<String> {

	private static final int DEFAULT_DELAY = 300; // ms
	private ProposalPopup helper;

	public TextSuggestionHandler(Text control) {
		this(control, DEFAULT_DELAY);
	}

	public TextSuggestionHandler(Text control, boolean replaceWord) {
		super(DEFAULT_DELAY);
		helper = new ProposalPopup(control, control.getShell(), replaceWord);
	}

	/**
	 * Replaces the popup created by the delegated constructor with one that uses separator.
	 */
	public TextSuggestionHandler(Text control, String separator) {
		this(control,DEFAULT_DELAY);
		helper = new ProposalPopup(control, control.getShell(), separator);
	}
	
	public TextSuggestionHandler(Text control, int minDelay) {
		super(minDelay);
		helper = new ProposalPopup(control,control.getShell());
	}
	
	public TextSuggestionHandler(Text control, int minDelay, String separator) {
		this(control, minDelay);
		// As in the separator-only constructor, the popup built by the delegated constructor is
		// replaced by one that uses separator.
		helper = new ProposalPopup(control, control.getShell(), separator);
	}
	
	@Override
	public void performAction(final String text) {
		final String[] suggestions = getSuggestions(text);
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (hasOtherSuggestions(suggestions, text)) {
					if (!helper.isPopupVisible()) {
						helper.open();
					}
					helper.setPrefix(text);
					// Sorts the array returned by getSuggestions in place.
					Arrays.sort(suggestions);
					helper.setProposals(suggestions);
				} else {
					if (helper.isPopupVisible()) {
						helper.setPopupVisible(false);
					}
				}
			}
		});
	}

	private static boolean hasOtherSuggestions(String[] suggestions, String text) {
		return
			(suggestions != null && suggestions.length != 0) && !
			(suggestions.length == 1 && suggestions[0].equals(text));
	}

	public boolean isActive() {
		return  helper != null ? helper.isInserting() : false;
	}

	public abstract String[] getSuggestions(String prefix);
}
