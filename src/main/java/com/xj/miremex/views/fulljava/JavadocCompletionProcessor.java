package com.xj.miremex.views.fulljava;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Proposes completions in Javadoc based on some simple heuristics.
 */
class JavadocCompletionProcessor extends AbstractCompletionProcessor {
	/**
	 * The proposals.
	 */
	protected final static String[] PROPOSALS = {
			"@author ", "@deprecated ", "@exception ", "@param ", "@return ", "@see ", //$NON-NLS-6$//$NON-NLS-5$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
			"@serial ", "@serialData ", "@serialField ", "@since ", "@throws ", "@version ", //$NON-NLS-5$//$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$

			"<b></b>", "<i></i>", "<u></u>", "<code></code>", "<br>", "<b>", "<i>", "<u>", "<code>", "<strong>", "<em>", "</br>", "</b>", "</i>", "</u>", "</code>", "</strong>", "</em>" //$NON-NLS-35$ //$NON-NLS-34$ //$NON-NLS-33$ //$NON-NLS-32$ //$NON-NLS-31$ //$NON-NLS-30$ //$NON-NLS-29$ //$NON-NLS-28$ //$NON-NLS-27$ //$NON-NLS-26$ //$NON-NLS-25$ //$NON-NLS-24$ //$NON-NLS-23$ //$NON-NLS-22$ //$NON-NLS-21$ //$NON-NLS-20$ //$NON-NLS-19$ //$NON-NLS-18$ //$NON-NLS-17$
	};
	/**
	 * The cursor positions.
	 */
	protected final static int[] CURSOR_POSITIONS = {
			PROPOSALS[0].length(), PROPOSALS[1].length(), PROPOSALS[2].length(),
			PROPOSALS[3].length(), PROPOSALS[4].length(), PROPOSALS[5].length(),
			PROPOSALS[6].length(), PROPOSALS[7].length(), PROPOSALS[8].length(),
			PROPOSALS[9].length(), PROPOSALS[10].length(), PROPOSALS[11].length(),

			PROPOSALS[12].length() - 4, PROPOSALS[13].length() - 4,
			PROPOSALS[14].length() - 4, PROPOSALS[15].length() - 7,
			PROPOSALS[16].length(),

			PROPOSALS[17].length(), PROPOSALS[18].length(),
			PROPOSALS[19].length(), PROPOSALS[20].length(),
			PROPOSALS[21].length(), PROPOSALS[22].length(),
			PROPOSALS[23].length(), PROPOSALS[24].length(),
			PROPOSALS[25].length(), PROPOSALS[26].length(),
			PROPOSALS[27].length(), PROPOSALS[28].length(),
			PROPOSALS[29].length(),
	};

	static {
		// Each proposal needs a cursor offset, relative to the insertion start. For paired HTML
		// tags the cursor lands between them, e.g. "<b></b>" is 7 minus 4 = 3, right after "<b>".
		// This check fails class loading if the arrays drift apart.
		if (PROPOSALS.length != CURSOR_POSITIONS.length)
			throw new IllegalStateException("fgProposals.length != cursorPositions.length"); //$NON-NLS-1$
	}

	public JavadocCompletionProcessor() {
		super();
	}

	/**
	 * Proposes the Javadoc tags and HTML tags that start with the word before the
	 * given offset.
	 */
	public ICompletionProposal[] computeCompletionProposals(
			ITextViewer viewer,
			int documentOffset
	) {
		// check whether there is a widget
		if (viewer.getTextWidget() == null || viewer.getTextWidget().isDisposed())
			return null;

		IDocument doc = viewer.getDocument();
		if (doc == null)
			return null;

		// find start of current word
		int start = documentOffset;
		try {
			char c;
			// '@', '<' and '/' count as word characters so partial tags such as "@pa" or "</co"
			// become the prefix.
			while (--start >= 0) {
				c = doc.getChar(start);
				if (!Character.isJavaIdentifierPart(c)
						&& !(c == '@')
						&& !(c == '<')
						&& !(c == '/')
				) {
					break;
				}
			}
		} catch (BadLocationException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		// The loop stops one before the word, or at -1, so step forward to the first prefix
		// character.
		start++;

		// An empty prefix matches every proposal, and "<code>null</code>" too.
		int prefixLen = documentOffset - start;
		String prefix;
		try {
			prefix = doc.get(start, prefixLen);
		} catch (BadLocationException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "JavaDocCompletionProcessor.computeCompletionProposals(): error occured when getting javadoc completion prefix from document", e); //$NON-NLS-1
			prefix = ""; //$NON-NLS-1$
		}

		// match prefix against proposals
		List resultList = new ArrayList(PROPOSALS.length);
		for (int i = 0; i < PROPOSALS.length; ++i) {
			String proposal = PROPOSALS[i];
			if (proposal.startsWith(prefix))
				resultList.add(new CompletionProposal(proposal, start, prefixLen, CURSOR_POSITIONS[i]));
		}

		// check if the user intended a value or a null keyword
		if ("null".startsWith(prefix)) //$NON-NLS-1
			resultList.add(new CompletionProposal("<code>null</code>", start, prefixLen, "<code>null</code>".length())); //$NON-NLS-2$ //$NON-NLS-1$
		else if ("true".startsWith(prefix)) //$NON-NLS-1
			resultList.add(new CompletionProposal("<code>true</code>", start, prefixLen, "<code>true</code>".length())); //$NON-NLS-2$ //$NON-NLS-1$
		else if ("false".startsWith(prefix)) //$NON-NLS-1
			resultList.add(new CompletionProposal("<code>false</code>", start, prefixLen, "<code>false</code>".length())); //$NON-NLS-2$ //$NON-NLS-1$

		// Null rather than an empty array when nothing matches.
		return resultList.isEmpty() ? null : (ICompletionProposal[]) resultList.toArray(new ICompletionProposal[resultList.size()]);
	}

	/*
	 * @see IContentAssistProcessor#getErrorMessage()
	 */
	public String getErrorMessage() {
		return null;
	}

}
