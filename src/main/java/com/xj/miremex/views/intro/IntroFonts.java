/*
 * Creates the intro pages' fonts once, when the class is first used, at sizes relative to the
 * JFace dialog font. It falls back to the dialog font when the JFace registry has no entry for a
 * preferred font name. Because the fonts are built on Display.getCurrent(), first use has to
 * happen on the UI thread.
 */
package com.xj.miremex.views.intro;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

class IntroFonts {

	static {
		Font d = JFaceResources.getDialogFont();
		FontData dfd = d.getFontData()[0];

		Font dfont = JFaceResources.getFont("Calibri"); //$NON-NLS-1$
		// JFaceResources.getFont returns the default font for a name it has no entry for; that
		// identity comparison is what detects the missing font.
		if (dfont == JFaceResources.getDefaultFont())
			dfont = d;
		
		FontData fd = dfont.getFontData()[0];
		// Title is three points larger than the dialog font, e.g. 9 becomes 12; subheading adds
		// one point and the others keep the dialog size.
		fd.setHeight(dfd.getHeight() + 3);
		titleFont = new Font(Display.getCurrent(), fd);

		Font sfont = JFaceResources.getFont("Segoe UI"); //$NON-NLS-1$
		if (sfont == JFaceResources.getDefaultFont())
			sfont = d;
		
		fd = sfont.getFontData()[0];
		fd.setHeight(dfd.getHeight());
		bodyFont = new Font(Display.getCurrent(), fd);

		fd = sfont.getFontData()[0];
		fd.setHeight(dfd.getHeight());
		fd.setStyle(SWT.BOLD);
		boldFont = new Font(Display.getCurrent(), fd);

		fd = sfont.getFontData()[0];
		fd.setHeight(dfd.getHeight());
		fd.setStyle(SWT.ITALIC);
		italicFont = new Font(Display.getCurrent(), fd);

		fd = sfont.getFontData()[0];
		fd.setHeight(dfd.getHeight() + 1);
		subheadingFont = new Font(Display.getCurrent(), fd);
	}

	static final Font titleFont;
	static final Font bodyFont;
	static final Font boldFont;
	static final Font italicFont;
	static final Font subheadingFont;
}
