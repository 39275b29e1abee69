package com.xj.miremex.completion;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.internal.ui.text.java.hover.JavadocBrowserInformationControlInput;
import org.eclipse.jdt.internal.ui.text.java.hover.JavadocHover;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension3;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * A simple implementation of a Java completion proposal.
 */
public class MireMexCompletionProposal implements ICompletionProposal, ICompletionProposalExtension3, ICompletionProposalExtension5 {

	/**
	 * Defaults to 1, the same value CustomProposalsProvider uses before it reads a relevance; the
	 * constructor always overwrites it.
	 */
	private int relevance = 1;
	/*
	 * @see ICompletionProposal#getDisplayString()
	 */
	private String displayString;
	/*
	 * @see ICompletionProposal#apply(IDocument)
	 */
	private String replacementString;
	/*
	 * @see ICompletionProposal#apply(IDocument)
	 */
	private int replacementOffset;
	/*
	 * @see ICompletionProposal#apply(IDocument)
	 */
	private int replacementLength;
	/*
	 * @see ICompletionProposal#getSelection(IDocument)
	 */
	private int cursorPosition;
	/*
	 * @see ICompletionProposal#getImage()
	 */
	private Image image;
	/*
	 * @see ICompletionProposal#getContextInformation()
	 */
	private IContextInformation contextInformation;
	/*
	 * @see ICompletionProposal#getAdditionalProposalInfo()
	 */
	private String additionalProposalInfo;
	/*
	 * @see ICompletionProposalExtension3#getInformationControlCreator()
	 */
	private IInformationControlCreator informationControlCreator;
	/**
	 * Cached CSS styles.
	 */
	private static String cssStyles;

	/**
	 * Creates a new completion proposal. All fields are initialized based on the
	 * provided information.
	 * 
	 * @param replacementString
	 *            the actual string to be inserted into the document
	 * @param replacementOffset
	 *            the offset of the text to be replaced
	 * @param replacementLength
	 *            the length of the text to be replaced
	 * @param cursorPosition
	 *            the position of the cursor following the insert relative to
	 *            replacementOffset
	 * @param image
	 *            the image to display for this proposal
	 * @param displayString
	 *            the string to be displayed for the completion proposal or
	 *            <code>null</code> if <code>replacementString</code> should be used
	 * @param contextInformation
	 *            the context information associated with this proposal or
	 *            <code>null</code> if there is no context information
	 * @param additionalProposalInfo
	 *            the additional information associated with this proposal or
	 *            <code>null</code> if there is no additional information
	 * @param relevance
	 *            the relevance of this proposal
	 */
	public MireMexCompletionProposal(String replacementString, int replacementOffset, int replacementLength,
			int cursorPosition, Image image, String displayString, IContextInformation contextInformation,
			String additionalProposalInfo, int relevance) {
		// A null replacement string or a negative offset, length or cursor fails here at
		// construction rather than later inside apply or getSelection.
		Assert.isNotNull(replacementString);
		Assert.isTrue(replacementOffset >= 0);
		Assert.isTrue(replacementLength >= 0);
		Assert.isTrue(cursorPosition >= 0);

		this.replacementString = replacementString;
		this.replacementOffset = replacementOffset;
		this.replacementLength = replacementLength;
		this.cursorPosition = cursorPosition;
		this.image = image;
		this.displayString = displayString;
		this.contextInformation = contextInformation;
		this.additionalProposalInfo = additionalProposalInfo;
		this.relevance = relevance;
	}

	/*
	 * @see ICompletionProposal#apply(IDocument)
	 */
	public void apply(IDocument document) {
		// A BadLocationException, for example when the document has shrunk below replacementOffset
		// + replacementLength, is swallowed, so the proposal inserts nothing and reports no error.
		try {
			document.replace(replacementOffset, replacementLength, replacementString);
		} catch (BadLocationException x) {
			// ignore
		}
	}

	/*
	 * @see ICompletionProposal#getSelection(IDocument)
	 */
	public Point getSelection(IDocument document) {
		// The cursor position is relative to the replacement offset; offset 10 with cursorPosition
		// 3 puts the caret at 13 with an empty selection.
		return new Point(replacementOffset + cursorPosition, 0);
	}

	/*
	 * @see ICompletionProposal#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		return contextInformation;
	}

	/*
	 * @see ICompletionProposal#getImage()
	 */
	public Image getImage() {
		return image;
	}

	/*
	 * @see ICompletionProposal#getDisplayString()
	 */
	public String getDisplayString() {
		// A null display string falls back to the text that would be inserted.
		if (displayString != null) {
			return displayString;
		}
		return replacementString;
	}

	/*
	 * @see ICompletionProposal#getAdditionalProposalInfo()
	 */
	public String getAdditionalProposalInfo() {
		return additionalProposalInfo;
	}

	/*
	 * @see ICompletionProposalExtension5#getAdditionalProposalInfo(IProgressMonitor)
	 */
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		// Null or empty info returns null, so no hover is shown; otherwise the text is wrapped in
		// an HTML page carrying the hover stylesheet.
		if (getAdditionalProposalInfo() != null) {
			String info = getAdditionalProposalInfo();
			if (info != null && info.length() > 0) {
				StringBuffer buffer = new StringBuffer();
				HTMLPrinter.insertPageProlog(buffer, 0, getCSSStyles());
				buffer.append(info);
				HTMLPrinter.addPageEpilog(buffer);
				return new JavadocBrowserInformationControlInput(null, null, buffer.toString(), 0);
			}
		}
		return null;
	}

	/**
	 * @return the style for the info hover from
	 *         <code>/JavadocHoverStyleSheet.css</code> with its top-level font
	 *         set to the Javadoc font
	 */
	protected String getCSSStyles() {
		// The stylesheet is read once and kept in a static shared by all proposals; if reading
		// fails it stays null and the next call tries again.
		if (cssStyles == null) {
			URL cssStyleURL = Platform.getBundle("com.xj.miremex.ui").getEntry("/JavadocHoverStyleSheet.css"); //$NON-NLS-1$ //$NON-NLS-2$
			if (cssStyleURL != null) {
				try {
					URL fileURL = FileLocator.toFileURL(cssStyleURL);
					// The reader uses the platform default charset and is closed once reading ends.
					BufferedReader reader = new BufferedReader(new InputStreamReader(fileURL.openStream()));
					try {
						StringBuffer buffer = new StringBuffer(200);
						String line = reader.readLine();
						while (line != null) {
							buffer.append(line);
							buffer.append('\n');
							line = reader.readLine();
						}
						cssStyles = buffer.toString();
					} finally {
						reader.close();
					}

				} catch (IOException ex) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
				}
			}
		}

		// The font is applied on every call, so a change to the Javadoc font shows in the next
		// hover without reloading the stylesheet.
		String css = cssStyles;
		if (css != null) {
			FontData fontData = JFaceResources.getFontRegistry()
					.getFontData("org.eclipse.jdt.ui.javadocfont")[0];
			css = HTMLPrinter.convertTopLevelFont(css, fontData);
		}

		return css;
	}

	/*
	 * @see ICompletionProposalExtension3#getInformationControlCreator()
	 */
	public IInformationControlCreator getInformationControlCreator() {
		// Returns null when there is no shell or no browser widget, which leaves the proposal
		// without a rich hover.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		if (shell == null || !BrowserInformationControl.isAvailable(shell)) {
			return null;
		}

		// The creator is built once per proposal from the site of the part active at that moment.
		if (informationControlCreator == null) {

			JavadocHover.PresenterControlCreator presenterControlCreator = new JavadocHover.PresenterControlCreator(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite());
			informationControlCreator = new JavadocHover.HoverControlCreator(presenterControlCreator, true);
		}
		return informationControlCreator;
	}

	/*
	 * @see
	 * org.eclipse.jface.text.contentassist.ICompletionProposalExtension5#
	 * getPrefixCompletionStart
	 * (org.eclipse.jface.text.IDocument, int)
	 */
	public int getPrefixCompletionStart(IDocument document, int completionOffset) {
		// Prefix completion is not supported: the start is always 0 and the text always null.
		return 0;
	}

	/*
	 * @see
	 * org.eclipse.jface.text.contentassist.ICompletionProposalExtension5#
	 * getPrefixCompletionText
	 * (org.eclipse.jface.text.IDocument, int)
	 */
	public CharSequence getPrefixCompletionText(IDocument document, int completionOffset) {
		return null;
	}

	public int getRelevance() {
		return this.relevance;
	}

	public void setRelevance(int relevance) {
		this.relevance = relevance;
	}
}
