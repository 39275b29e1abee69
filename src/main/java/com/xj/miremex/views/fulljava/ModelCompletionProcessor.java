/*
 * Runs JDT code completion for one model element and hands the proposals to content assist. Each
 * call resolves the element's compilation unit, runs codeComplete with a new requestor, and
 * returns that requestor's proposals. Any failure is recorded in errorMessage, which
 * getErrorMessage reports until the next call.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.completion.JavaCompletionRequestor;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.ui.UiMessages;
import com.xj.miremex.util.ErrorHandlingUtils;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

class ModelCompletionProcessor extends AbstractCompletionProcessor {
	private String errorMessage;
	private JavaCompletionRequestor requestor;
	private AbstractModelElement element;

	public ModelCompletionProcessor(AbstractModelElement element) {
		this.element = element;
	}

	public ICompletionProposal[] computeCompletionProposals(
			ITextViewer viewer,
			int offset
	) {
		// Cleared first so a message from an earlier failed call is not reported after a later
		// call.
		errorMessage = null;
		ICompilationUnit unit = element.getJavaResource().getCompilationUnit();
		if (unit == null) {
			System.err.println("No compilation unit");
			errorMessage = UiMessages.noCompilationUnit;
			return null;
		}
		// A new requestor per call, so proposals from an earlier offset cannot leak into this
		// result.
		requestor = new JavaCompletionRequestor(unit, element);
		try {
			requestor.clear();
			unit.codeComplete(offset, requestor);
		} catch (JavaModelException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			errorMessage = e.getMessage();
			return null;
		}

		ICompletionProposal[] proposals = requestor.getProposals();
		if (proposals == null || proposals.length == 0) {
			System.out.println("MiremexContentAssistProcessor.computeCompletionProposals() : No proposals found");
		}
		// May be null or empty; both are returned to the caller unchanged.
		return proposals;
	}


	/**
	 * @see IContentAssistProcessor#getErrorMessage()
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
