/*
 * Composite that stacks two wrapping message labels, a hidden link and a hidden copy button in one
 * grid column. The constructor formats each non-null format string with the subject and keeps the
 * result so setCleared(false) can restore it. showLink stores the URL, reveals the link and the
 * button, and relays out the panel. Clicking the link opens the URL in a browser; the button
 * copies it to the clipboard as text.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class MessagePanel extends Composite {

	private String subject;

	private Label labelPrimary;
	private Label labelSecondary;

	private String primaryFmt;
	private String primaryText;
	private String secondaryFmt;
	private String secondaryText;
	private Link link;
	private String linkUrl;
	private Button btCopy;

	public MessagePanel(Composite parent, String subject, String primaryFmt, String secondaryFmt) {
		super(parent, SWT.NONE);

		this.subject = subject;
		this.primaryFmt = primaryFmt;
		this.secondaryFmt = secondaryFmt;

		configureLayout();
		createWidgets();
	}

	private void configureLayout() {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.horizontalSpacing = 10;

		setLayout(layout);
	}

	private void createWidgets() {
		GridData gd3;
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		labelPrimary = new Label(this, SWT.WRAP);
		if(primaryFmt != null){
			// The subject is the only format argument, so "Exported %s" with subject M1 gives
			// "Exported M1". A format with two specifiers throws MissingFormatArgumentException.
			primaryText = String.format(primaryFmt, subject);
			labelPrimary.setText(primaryText);
		}
		labelPrimary.setLayoutData(gd);

		gd3 = new GridData(SWT.FILL, SWT.TOP, true, false);
		labelSecondary = new Label(this, SWT.WRAP);
		if(secondaryFmt != null){
			secondaryText = String.format(secondaryFmt, subject);
			labelSecondary.setText(secondaryText);
		}
		gd3.verticalIndent = 10;
		labelSecondary.setLayoutData(gd3);

		GridData gd2 = new GridData(SWT.FILL, SWT.TOP, true, false);
		link = new Link(this, 0);
		link.setLayoutData(gd2);
		link.setVisible(false);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Before showLink is called, linkUrl is null and clicks do nothing.
				if (linkUrl != null) {
					SwtUiHelper.openInBrowser(linkUrl);
				}
			}
		});

		GridData gdButton = new GridData();
		gdButton.verticalIndent = 10;
		btCopy = new Button(this, 0);
		btCopy.setText(UiMessages.copyLinkButton);
		btCopy.setLayoutData(gdButton);
		btCopy.setVisible(false);
		btCopy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {

				if (linkUrl != null) {
					// Copy the link into the clipboard
					Clipboard clipboard = new Clipboard(event.display);
					TextTransfer textTransfer = TextTransfer.getInstance();
					Transfer[] transfers = new Transfer[] { textTransfer };
					Object[] data = new Object[] { linkUrl };
					clipboard.setContents(data, transfers);
					clipboard.dispose();
				}
			}
		});
	}

	/**
	 * The saved primaryText is not updated here, so setCleared(false) later restores the
	 * constructor's text, not this one.
	 */
	public void setPrimaryText(String primaryText) {
		labelPrimary.setText(primaryText);
		// Full relayout is needed because wrapped text can change the label's height.
		layout(true, true);
	}

	public void setSecondaryText(String secondaryText) {
		labelSecondary.setText(secondaryText);
		layout(true, true);
	}

	public void showLink(String url) {
		linkUrl = url;

		// Wrapping the URL in an anchor tag makes the Link widget render it as clickable.
		link.setText("<a>" + url + "</a>");
		link.setVisible(true);
		btCopy.setVisible(true);
		layout(true, true);
	}
	
	
	/**
	 * Clearing only blanks the labels; the saved texts survive. When uncleared, a label whose
	 * format was null keeps whatever it shows.
	 */
	public void setCleared(boolean cleared) {
		if (cleared) {
			labelPrimary.setText("");
			labelSecondary.setText("");
		} else {
			if (primaryText != null) {
				labelPrimary.setText(primaryText);
			}
			if (secondaryText != null) {
				labelSecondary.setText(secondaryText);
			}	
		}
	}
}
