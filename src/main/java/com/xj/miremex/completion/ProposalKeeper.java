package com.xj.miremex.completion;

import org.eclipse.jdt.core.CompletionProposal;
import org.eclipse.jdt.internal.ui.text.java.AbstractJavaCompletionProposal;

/**
 * Holds the raw JDT proposal, its UI proposal, and an MireMex proposal that may be null and
 * overrides the other two when present.
 */
class ProposalKeeper
{
  private final CompletionProposal            proposal;
  private final AbstractJavaCompletionProposal javaProposal;
  private final MireMexCompletionProposal     mireMexProposal;

  ProposalKeeper( final CompletionProposal proposal, final AbstractJavaCompletionProposal javaProposal, final MireMexCompletionProposal mireMexProposal )
  {
    super();
    this.proposal = proposal;
    this.javaProposal = javaProposal;
    this.mireMexProposal = mireMexProposal;
  }

  CompletionProposal getProposal()
  {
    return proposal;
  }

  AbstractJavaCompletionProposal getJavaProposal()
  {
    return javaProposal;
  }

  MireMexCompletionProposal getMireMexProposal()
  {
    return mireMexProposal;
  }
}
