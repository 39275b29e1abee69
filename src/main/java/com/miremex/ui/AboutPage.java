package com.miremex.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

final class AboutPage extends BasePage {

	protected AboutPage(String pageName, String title,
			ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setDescription(UiMessages.ABOUT_DESCRIPTION);
	}

	@Override
	public void createControl(Composite parent) {
		Composite editor = SwtUiHelper.createGridComposite(parent, 2, false);
		final Image img = getShell().getDisplay().getSystemImage(SWT.ICON_INFORMATION);
		final Composite logo = new Composite(editor, SWT.NONE);
		logo.setBackground(editor.getBackground());
		// Sizes the icon cell to the exact bounds of the system image, so drawing at the origin
		// fills it.
		GridData gd = new GridData(img.getBounds().width, img.getBounds().height);
		gd.verticalAlignment = SWT.BEGINNING;
		// Spanning three rows keeps the icon beside all three right-hand widgets: the first label,
		// the link and the last label.
		gd.verticalSpan = 3;
		logo.setLayoutData(gd);
		logo.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(img, 0, 0);
			}
		});
		
		SwtUiHelper.createLabelWithIndent(editor, UiMessages.PRODUCT_INFO + "\n\n" + UiMessages.COPYRIGHT_NOTICE,  //$NON-NLS-1$
				0);

		Link website = new Link(editor, SWT.NONE);
		website.setText("<a>" + UiMessages.WEBSITE_URL + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
		website.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				SwtUiHelper.openInBrowser(UiMessages.WEBSITE_URL);
			}
		});
		
		SwtUiHelper.createLabelWithIndent(editor, "\n" + UiMessages.SUPPORT_TEXT + "\n\n" + UiMessages.LICENSE_TEXT, 0);  //$NON-NLS-1$ //$NON-NLS-2$
		setControl(editor);
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		// With null there is no page to go back to, so Back stays disabled here.
		return null;
	}
	
}
