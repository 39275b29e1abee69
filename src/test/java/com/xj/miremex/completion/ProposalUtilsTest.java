/*
 * The test checks how ProposalUtils splits JDT display strings into method or field name, type,
 * generic part and owning class. It also checks that text without the expected shape is returned
 * whole, and which names count as Object methods.
 */
package com.xj.miremex.completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Code completion: the display strings of JDT proposals are split the way
 * JavaCompletionRequestor does it.
 */
public class ProposalUtilsTest {

	@Test
	public void splitsMethodProposalIntoNameTypeAndOwner() {
		// The display string has the shape "name(params) : type - owner"; each getter takes one
		// part of it.
		String display = "getAgents(int) : java.util.List<com.x.Agent> - Main";
		assertEquals("getAgents", ProposalUtils.getMethodName(display));
		assertEquals("java.util.List<com.x.Agent>", ProposalUtils.getProposalType(display));
		assertEquals("Main", ProposalUtils.getProposalClass(display));
		assertEquals("<com.x.Agent>", ProposalUtils.getGeneric(ProposalUtils.getProposalType(display)));
		// Stripping package qualifiers inside the angle brackets leaves just the simple type name.
		assertEquals("<Agent>", ProposalUtils.removePackageDeclarationFromGeneric("<com.x.Agent>"));
	}

	@Test
	public void unmatchedTextIsReturnedUnchanged() {
		assertEquals("plain", ProposalUtils.getProposalClass("plain"));
		// "x" has no " : " separator, so the whole text is returned; "speed : double - Car" gives
		// the part before the separator.
		assertEquals("x", ProposalUtils.getFieldName("x"));
		assertEquals("speed", ProposalUtils.getFieldName("speed : double - Car"));
	}

	@Test
	public void recognisesObjectMethodsOnly() {
		assertTrue(ProposalUtils.isObjectMethodName("hashCode"));
		// The set of Object method names includes hashCode but excludes getClass.
		assertFalse(ProposalUtils.isObjectMethodName("getClass"));
	}
}
