/*
 * Orders ProposalKeeper entries by the display string of their preferred proposal, ignoring case.
 */
package com.xj.miremex.completion;

import java.util.Comparator;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * For completion proposals sorting
 *
 */
public class ProposalKeeperComparator implements Comparator<ProposalKeeper> {
	
	@Override
	public int compare(ProposalKeeper p1, ProposalKeeper p2) {
		// The MireMex proposal is compared when present, otherwise the Java one.
		Object completionProposal1 = p1.getMireMexProposal() == null ? p1.getJavaProposal() : p1
				.getMireMexProposal();
		Object completionProposal2 = p2.getMireMexProposal() == null ? p2.getJavaProposal() : p2
				.getMireMexProposal();
		// Keepers with neither proposal sort before all others and tie with each other. Otherwise
		// both objects are cast to ICompletionProposal and compared, so abc against ABD gives a
		// negative result.
		if (completionProposal1 == null) {
			return completionProposal2 == null ? 0 : -1;
		} else if (completionProposal2 == null) {
			return 1;
		} else {
			return ((ICompletionProposal) completionProposal1).getDisplayString()
					.compareToIgnoreCase(((ICompletionProposal) completionProposal2).getDisplayString());
		}
	}

}
