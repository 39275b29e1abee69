/*
 * Intercepts keys on a source viewer's text widget to run completion, undo, word moves, page moves
 * and overwrite toggling. Each key event is checked against the branches in order and at most one
 * runs. Completion and undo set doit to false so the key goes no further; the other branches leave
 * it set.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.completion.CompletionConstants;
import com.xj.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

class ViewerKeyListener implements VerifyKeyListener {
	private SourceViewer sourceViewer;

	public ViewerKeyListener(SourceViewer sourceViewer) {
		this.sourceViewer = sourceViewer;
	}

	public void verifyKey(VerifyEvent event) {

		StyledText text = sourceViewer.getTextWidget();
		// The key code and modifier bits are OR-ed and compared to one mask, so only that exact
		// combination triggers completion.
		if ((event.keyCode | event.stateMask) == CompletionConstants.CODE_COMPLETION_KEY_MASK) {

			if (sourceViewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
				// Any Throwable from content assist is logged here so it does not escape the key
				// handler, and the key is still consumed below.
				try {
					sourceViewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
				} catch (Throwable e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Exception while completion process", e);
				}
			}
			event.doit = false;
		} else if (event.stateMask == SWT.CTRL && event.keyCode == 'z') {
			if (sourceViewer.canDoOperation(ITextOperationTarget.UNDO)) {
				sourceViewer.doOperation(ITextOperationTarget.UNDO);
			}
			event.doit = false;
		} else if (event.stateMask == SWT.CTRL && event.keyCode == SWT.ARROW_RIGHT) {
			text.invokeAction(ST.WORD_NEXT);

		} else if (event.stateMask == SWT.CTRL && event.keyCode == SWT.ARROW_LEFT) {
			text.invokeAction(ST.WORD_PREVIOUS);

		} else if (event.stateMask == (SWT.SHIFT | SWT.CTRL) && event.keyCode == SWT.ARROW_RIGHT) {
			text.invokeAction(ST.SELECT_WORD_NEXT);

		} else if (event.stateMask == (SWT.SHIFT | SWT.CTRL) && event.keyCode == SWT.ARROW_LEFT) {
			text.invokeAction(ST.SELECT_WORD_PREVIOUS);

		} else if (event.stateMask == (SWT.SHIFT | SWT.CTRL) && event.keyCode == SWT.ARROW_UP) {
			text.invokeAction(ST.PAGE_UP);

		} else if (event.stateMask == (SWT.SHIFT | SWT.CTRL) && event.keyCode == SWT.ARROW_DOWN) {
			text.invokeAction(ST.PAGE_DOWN);

		} else if (event.keyCode == SWT.INSERT && event.stateMask == 0) {
			text.invokeAction(ST.TOGGLE_OVERWRITE);
		}
	}
}
