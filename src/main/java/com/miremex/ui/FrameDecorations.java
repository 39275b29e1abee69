package com.miremex.ui;

import java.awt.Dimension;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The room that the frame of a window (borders and title bar) takes around its content on this
 * system; an exported model's window is its experiment's frame plus this.
 */
public final class FrameDecorations {

	private FrameDecorations() {
	}

	/**
	 * Measured on a window that is made for it and never shown; must be called in the UI thread.
	 */
	public static Dimension getDecorationsSize() {
		Shell shell = new Shell(Display.getCurrent());
		try {
			Rectangle trim = shell.computeTrim(0, 0, 0, 0);
			return new Dimension(trim.width, trim.height);
		} finally {
			shell.dispose();
		}
	}
}
