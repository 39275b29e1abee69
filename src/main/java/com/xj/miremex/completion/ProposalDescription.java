/*
 * Holds one proposal parsed by parseProposal: its text, display string, optional additional info,
 * relevance, and the classes and properties it applies to. getProposals reads it.
 */
package com.xj.miremex.completion;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import java.util.HashMap;
import java.util.List;

public class ProposalDescription {
	/**
	 * Keys are element classes and values are the allowed property names, where a null list means
	 * any property. The constructor replaces this initial map, and the getter returns the stored
	 * instance itself.
	 */
	private HashMap<Class<? extends AbstractModelElement>, List<String>> adaptabilityMap = new HashMap<Class<? extends AbstractModelElement>, List<String>>();
	private String replacementString;
	private String displayString;
	private String additionalInfo;
	private int relevance;
	
	public ProposalDescription(HashMap<Class<? extends AbstractModelElement>, List<String>> adaptabilityMap, String replacementString, String displayString, String additionalInfo, int relevance) {
		this.adaptabilityMap = adaptabilityMap;
		this.replacementString = replacementString;
		this.displayString = displayString;
		this.additionalInfo = additionalInfo;
		this.relevance = relevance;
	}
	
	public HashMap<Class<? extends AbstractModelElement>, List<String>> getAdaptabilityMap() {
		return adaptabilityMap;
	}
	public String getReplacementString() {
		return replacementString;
	}
	public String getDisplayString() {
		return displayString;
	}
	public String getAdditionalInfo() {
		return additionalInfo;
	}
	public int getRelevance() {
		return relevance;
	}

}
