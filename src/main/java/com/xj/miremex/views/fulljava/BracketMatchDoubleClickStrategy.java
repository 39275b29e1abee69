package com.xj.miremex.views.fulljava;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Point;

/**
 * Double-click handler that selects the text between a matching bracket pair next to the caret, or
 * else the identifier under the caret. Results pass between methods through the offset fields, so
 * the methods must run in the order doubleClicked uses.
 */
class BracketMatchDoubleClickStrategy implements ITextDoubleClickStrategy {
	/**
	 * The text viewer on which this double click strategy is installed.
	 */
	protected ITextViewer viewer;
	/**
	 * The caret offset.
	 */
	protected int caretOffset;
	/**
	 * The offset before the start of the range to select.
	 */
	protected int startOffset;
	/**
	 * The offset after the end of the range to select.
	 */
	protected int endOffset;

	/**
	 * Opening and closing brackets, in pairs.
	 */
	protected static char[] BRACKET_PAIRS = {'{', '}', '(', ')', '[', ']', '"', '"'};

	public BracketMatchDoubleClickStrategy() {
		super();
	}

	/**
	 * Selects the text enclosed by the brackets at the caret position or selects
	 * the word at the caret position if no brackets are found.
	 *
	 * @param textViewer the text viewer
	 */
	public void doubleClicked(ITextViewer textViewer) {
		Point currentSelection = textViewer.getSelectedRange();

		// Only the start of the current selection is used as the caret position.
		caretOffset = currentSelection.x;
		if (caretOffset < 0)
			return;
		viewer = textViewer;
		if (!selectBrackets()) {
			selectWord();
		}
	}

	/**
	 * Matches a bracket with a corresponding one, if any. If there is an opening
	 * bracket before the caret offset, try to find its closing bracket after it.
	 * Otherwise, if there is a closing bracket at the caret offset, try to find
	 * its opening bracket before it.
	 *
	 * @return <code>true</code> if brackets found, <code>false</code> otherwise.
	 */
	protected boolean matchBrackets() {
		// BRACKET_PAIRS.length means "no bracket found". A lone opening bracket therefore always
		// wins the index comparison below.
		int leftBracketIndex = BRACKET_PAIRS.length;
		int rightBracketIndex = BRACKET_PAIRS.length;
		startOffset = -1;
		endOffset = -1;

		try {
			IDocument document = viewer.getDocument();

			// At offset 0 or at the document end one of these reads is out of range. The exception
			// is logged and the caller falls back to word selection.
			char prevChar = document.getChar(caretOffset - 1);
			char nextChar = document.getChar(caretOffset);

			// Look for opening bracket before the caret offset.
			for (int i = 0; i < BRACKET_PAIRS.length; i += 2) {
				if (prevChar == BRACKET_PAIRS[i]) {
					startOffset = caretOffset - 1;
					leftBracketIndex = i;
				}
			}

			// Look for closing bracket after the caret offset.
			for (int i = 1; i < BRACKET_PAIRS.length; i += 2) {
				if (nextChar == BRACKET_PAIRS[i]) {
					endOffset = caretOffset;
					rightBracketIndex = i;
				}
			}

			// An opening bracket precedes the caret: look for its closing bracket.
			if (startOffset > -1 && leftBracketIndex < rightBracketIndex) {
				// prevChar is the opening bracket itself. Its partner sits at the next index
				// because the array holds open/close pairs.
				endOffset = findClosingBracket(startOffset, prevChar, BRACKET_PAIRS[leftBracketIndex + 1], document);
				if (endOffset > -1)
					return true;
				else {
					// Clear the half match so no stale start offset is left in the field.
					startOffset = -1;
					return false;
				}
			}

			// Otherwise look for the opening bracket of the closing bracket at the caret.
			else {
				if (endOffset > -1) {
					// Quotes appear at both indices 6 and 7. A '"' before the caret is found first
					// and takes the opening-bracket branch.
					startOffset = findOpeningBracket(endOffset, BRACKET_PAIRS[rightBracketIndex - 1], nextChar, document);
					if (startOffset > -1)
						return true;
					else
						endOffset = -1;
				}
				return false;
			}

		} catch (BadLocationException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
		return false;
	}

	/**
	 * Finds the word boundaries based on the caret offset.
	 *
	 * @return <code>true</code> if the boundaries have be found, <code>false</code>
	 *         otherwise
	 */
	protected boolean findWordBounds() {
		IDocument d = viewer.getDocument();

		try {
			// Scanning starts at the caret character itself. startOffset ends one before the word,
			// or -1 at document start.
			int pos = caretOffset;
			char c;
			while (pos >= 0) {
				c = d.getChar(pos);
				if (!Character.isJavaIdentifierPart(c))
					break;
				--pos;
			}
			// Example: in "a foo+" with the caret at 3, startOffset is 1 and endOffset is 5, so
			// "foo" (offset 2, length 3) gets selected.
			startOffset = pos;
			pos = caretOffset;

			// When the caret is at the document end, getChar(caretOffset) above is out of range
			// and no word is selected.
			int length = d.getLength();
			while (pos < length) {
				c = d.getChar(pos);
				if (!Character.isJavaIdentifierPart(c))
					break;
				++pos;
			}
			endOffset = pos;
			return true;
		} catch (BadLocationException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}

		return false;
	}

	/**
	 * Finds the closing bracket.
	 *
	 * @param startPosition the start offset
	 * @param leftBracket   the opening bracket
	 * @param rightBracket  the closing bracket
	 * @param d             the current document
	 * @return return the position of the closing bracket or -1
	 */
	protected int findClosingBracket(
			int startPosition,
			char leftBracket,
			char rightBracket,
			IDocument d
	) throws BadLocationException {
		int depth = 1;
		char c;
		int endPosition = startPosition + 1;
		int size = d.getLength();
		while (endPosition < size && depth > 0) {
			c = d.getChar(endPosition);
			// If both brackets are the same character, as with quotes, depth is never raised. The
			// next occurrence closes the pair.
			if (c == leftBracket && c != rightBracket)
				++depth;
			else if (c == rightBracket)
				--depth;
			++endPosition;
		}

		// The loop steps one past the closing bracket, so step back to it. Example: "(a(b))" from
		// 0 returns 5.
		return depth == 0 ? endPosition - 1 : -1;
	}

	/**
	 * Finds the opening bracket.
	 *
	 * @param endPosition  the end offset
	 * @param leftBracket  the opening bracket
	 * @param rightBracket the closing bracket
	 * @param d            the current document
	 * @return return the position of the opening bracket or -1
	 */
	protected int findOpeningBracket(
			int endPosition,
			char leftBracket,
			char rightBracket,
			IDocument d
	) throws BadLocationException {
		int depth = 1;
		char c;
		int startPosition = endPosition - 1;
		while (startPosition >= 0 && depth > 0) {
			c = d.getChar(startPosition);
			// Mirror of findClosingBracket. Identical brackets never nest.
			if (c == rightBracket && c != leftBracket)
				++depth;
			else if (c == leftBracket)
				--depth;
			--startPosition;
		}

		// The loop steps one before the opening bracket, so step forward to it.
		return depth == 0 ? startPosition + 1 : -1;
	}

	/**
	 * Selects the text enclosed by the brackets at the caret offset.
	 *
	 * @return <code>true</code> if the brackets have be found and selected,
	 *         <code>false</code> otherwise
	 */
	protected boolean selectBrackets() {
		if (matchBrackets()) {
			if (startOffset == endOffset)
				viewer.setSelectedRange(startOffset, 0);
			else
				viewer.setSelectedRange(startOffset + 1, endOffset - startOffset - 1);
			return true;
		}

		return false;
	}

	/**
	 * Selects the word enclosing the caret offset.
	 */
	protected void selectWord() {
		if (findWordBounds()) {
			// Equal offsets mean the caret is on a non-identifier character. Only the caret
			// position is kept.
			if (startOffset == endOffset)
				viewer.setSelectedRange(startOffset, 0);
			else
				viewer.setSelectedRange(startOffset + 1, endOffset - startOffset - 1);
		}
	}
}
