package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Base dialog class 
 */
class BaseDialog extends Dialog 
{
	private static final String HTTP_PREFIX = "http://"; //$NON-NLS-1$
		
	/**
	 * Offsets and URLs kept for subclasses; attachListeners uses the map passed to it, not this
	 * field.
	 */
	private RangeNameMap links;
	/**
	 * Cursor shown while the pointer is over a link; setCursor(null) elsewhere restores the
	 * widget's default cursor.
	 */
	private Cursor linkCursor;
	private Cursor waitCursor;
	
	/**
	 * Set by a left-button press and cleared on any button release; a mouse move while it is set
	 * starts a drag.
	 */
	private boolean pressed = false;
	private boolean dragging = false;

	public BaseDialog(Shell shell) {
		super(shell);
	}
	
	/**
	 * Attach listeners
	 * @param styledText
	 * @param links
	 */
	protected void attachListeners (StyledText styledText, RangeNameMap links)
	{
		// A single listener serves all four event kinds, so they all read the same link map.
		LinkListener listener = new LinkListener(links);
		styledText.addMouseListener(listener);
		styledText.addMouseMoveListener(listener);
		styledText.addTraverseListener(listener);
		styledText.addKeyListener(listener);
	}
	
	
	protected Cursor getWaitCursor() {
		return waitCursor;
	}

	protected void setWaitCursor(Cursor waitCursor) {
		this.waitCursor = waitCursor;
	}

	protected Cursor getLinkCursor() {
		return linkCursor;
	}

	protected void setLinkCursor(Cursor cursor) {
		this.linkCursor = cursor;
	}
	
	protected RangeNameMap getLinks() {
		return links;
	}
	
	protected void setLinks(RangeNameMap links) {
		this.links = links;
	}
	
	/**
	 * Find style range at current caret position 
	 */
	protected StyleRange findStyleRangeAtCaret(StyledText styledText) {
		// Returns the first range in array order that wholly contains the selection [x, y]; a
		// caret with no selection counts as x == y.
		StyleRange[] ranges = styledText.getStyleRanges();
		int max = styledText.getSelection().y;
		int min = styledText.getSelection().x;
		for (int i = 0; i < ranges.length; i++) {
			if (min >= ranges[i].start && max <= ranges[i].start + ranges[i].length)
				return ranges[i];
		}
		return null;
	}
	
	/**
	 * Find next style range
	 */
	protected StyleRange findNextStyleRange(StyledText styledText) {
		StyleRange[] ranges = styledText.getStyleRanges();
		// Looks from the selection's end, so a selected link is skipped and the next range
		// starting at or after its end is returned.
		int current = styledText.getSelection().y;
		for (int i = 0; i < ranges.length; i++) {
			if (ranges[i].start >= current)
				return ranges[i];
		}
		return null;
	}
	
	/**
	 * Find previous style range
	 */
	protected StyleRange findPreviousStyleRange(StyledText styledText) {
		StyleRange[] ranges = styledText.getStyleRanges();
		int current = styledText.getSelection().x;
		for (int i = ranges.length - 1; i > -1; i--) {
			// start + length - 1 is the range's last character, so only ranges that end before the
			// selection start match; the backward scan returns the nearest one in array order.
			if (ranges[i].start + ranges[i].length - 1 < current)
				return ranges[i];
		}
		return null;
	}
	
	/**
	 * Bold passed ranges 
	 */
	protected void boldRanges(StyledText styledText, int[][] ranges) {
		
		// Each row is {start, length}.
		for (int i = 0; i < ranges.length; i++)
			styledText.setStyleRange(new StyleRange(ranges[i][0], ranges[i][1], null, null, 
					SWT.BOLD));
	}
	
	/**
	 * Color links
	 * @param styledText
	 * @param ranges
	 */
	protected void colorLinks(StyledText styledText, int[][] ranges) {
		Display display = styledText.getShell().getDisplay();
        Color c = JFaceColors.getHyperlinkText(display);
		for (int i = 0; i < ranges.length; i++)
			styledText.setStyleRange(new StyleRange(ranges[i][0], ranges[i][1], c, null));
	}
	
	/**
	 * Parse links
	 * @param text
	 * @return rangeNameMap
	 */
	protected RangeNameMap parseLinks(String text) {
		int len = text.length();
		int pos = text.indexOf(HTTP_PREFIX);
		List ranges = new ArrayList();
		List names = new ArrayList();
		
		while (pos != -1) {
			int start = pos;
			pos = pos + HTTP_PREFIX.length();
			
			// The body is empty: each step reads the character at pos and moves past it, stopping
			// after the first whitespace or at the end of the text.
			for (boolean space = false; !space && pos < len; space = Character.isWhitespace(text.charAt(pos++))) {
			}
			
			// Leaves the trailing whitespace out of the link. When the text ends inside the URL,
			// the last character read is not whitespace and nothing is stepped back.
			if (Character.isWhitespace(text.charAt(pos - 1)))
				pos--;
			
			ranges.add(new int[] {start, pos - start});
			names.add(text.substring(start, pos));
			// The next search starts where this link ended, so links never overlap.
			pos = text.indexOf(HTTP_PREFIX, pos);
		}
		return new RangeNameMap(text, 
				(int[][])ranges.toArray(new int[ranges.size()][2]), 
				(String[])names.toArray(new String[names.size()]));
	}
	
	/**
	 * StyledText Link listener
	 */
	protected class LinkListener implements KeyListener, MouseListener, MouseMoveListener, TraverseListener
	{
		private RangeNameMap links;
		
		public LinkListener(RangeNameMap links) {
			this.links = links;
		}
		
		public void mouseDoubleClick(MouseEvent e) {
		}
		
		public void mouseDown(MouseEvent e) {
			if (e.button != 1) return;
			pressed = true;
		}
		
		public void mouseUp(MouseEvent e) {
			pressed = false;
			StyledText styledText = (StyledText)e.widget;
			int offset = styledText.getCaretOffset();
			// Releasing after a drag opens nothing; it only restores the link cursor when the
			// caret ends inside a link.
			if (dragging) {
				// finish drag. Update the cursor
				dragging = false;
				if ((links != null) && links.containsIndex(offset)) {
					styledText.setCursor(linkCursor);
				}
				return;
			}
			// not in dragging mode
			if ((links != null) && links.containsIndex(offset)) {
				// The wait cursor is shown while the browser is opened, then the link is selected
				// and the default cursor restored.
				styledText.setCursor(waitCursor);
				SwtUiHelper.openInBrowser(links.getNameAt(offset));
				StyleRange styleRange = findStyleRangeAtCaret(styledText);
				if (styleRange != null)
					styledText.setSelectionRange(styleRange.start, styleRange.length);
				styledText.setCursor(null);
			}
		}
		
		public void mouseMove(MouseEvent e) {
			// While the button is held, moves only mark a drag; the cursor is reset once, at its
			// start.
			if (pressed) {
				// The drag-and-drop begins
				if (!dragging) {
					((StyledText) e.widget).setCursor(null);
				}
				dragging = true;
				return;
			}
			StyledText styledText = (StyledText) e.widget;
			int offset = -1;
			try {
				// SWT throws IllegalArgumentException when the point is not over a character;
				// offset then stays -1 and the default cursor is used.
				offset = styledText.getOffsetAtLocation(new Point(e.x, e.y));
			} catch (IllegalArgumentException ex) {}
			if (offset == -1) {
				styledText.setCursor(null);
			} else if ((links != null) && links.containsIndex(offset)) {
	            styledText.setCursor(linkCursor);
	        } else {
	            styledText.setCursor(null);
	        }
		}
		
		public void keyTraversed(TraverseEvent event) {
			StyledText styledText = (StyledText)event.widget;
			switch (event.detail) {
				case SWT.TRAVERSE_ESCAPE:
					event.doit = true;
					break;
				case SWT.TRAVERSE_TAB_PREVIOUS:
					Point selection = styledText.getSelection();					
					// A caret at the very start wraps to the end, so Shift+Tab from the first
					// position reaches the last link.
					if (selection.x == 0 && selection.y == 0)
						styledText.setSelection(styledText.getCharCount());
					StyleRange range = findPreviousStyleRange(styledText);
					
					// With no earlier link, the caret goes to the end and the normal traversal
					// moves focus out of the widget. Otherwise TRAVERSE_NONE keeps focus here with
					// the link selected.
					if (range == null) {
						styledText.setSelection(styledText.getCharCount());
						event.doit = true;
					} else {
						styledText.setSelectionRange(range.start, range.length);						
						event.doit = true;
						event.detail = SWT.TRAVERSE_NONE;
					}
					break;
				case SWT.TRAVERSE_TAB_NEXT:
					selection = styledText.getSelection();
					int length = styledText.getCharCount();					
					// A caret at the very end wraps to the start, so Tab from the last position
					// reaches the first link.
					if (selection.x == length && selection.y == length)
						styledText.setSelection(0);
					range = findNextStyleRange(styledText);
					
					if (range == null) {
						styledText.setSelection(0);
						event.doit = true;
					} else {
						styledText.setSelectionRange(range.start, range.length);						
						event.doit = true;
						event.detail = SWT.TRAVERSE_NONE;
					}
					break;
			}
		}
		
		public void keyPressed(KeyEvent e) {
			StyledText styledText = (StyledText)e.widget;
			
			// Only Space and Return activate a link.
			if (e.character != ' ' && e.character != SWT.CR) return;
			
			if (links != null) {
				// Checks one past the selection start. Example: a link selected at start 4 with
				// length 10 gives 5, which lies inside it.
				int offset = styledText.getSelection().x + 1;
				if (links.containsIndex(offset)) {
					styledText.setCursor(waitCursor);
					SwtUiHelper.openInBrowser(links.getNameAt(offset));
					StyleRange styleRange = findStyleRangeAtCaret(styledText);
					if (styleRange != null)
						styledText.setSelectionRange(styleRange.start, styleRange.length);
					styledText.setCursor(null);
				}
			}
		}
		
		public void keyReleased(KeyEvent e) {}
		
	}
	
	
	
	
}
