/*
 * Computes Javadoc proposals at the end of a text through a viewer, applies a chosen one to a
 * separate document with the same text, and checks the resulting text and cursor.
 */
package com.xj.miremex.views.fulljava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * Completion of Javadoc tags in the Java editor.
 */
public class JavadocCompletionProcessorTest {

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void tagBeforeTheOffsetIsCompletedAndTheCursorPlacedInsidePairedTags() {
        // The partial tag "@pa" before the offset is replaced, and the completed tag ends with a
        // space.
        IDocument document = complete("/** see @pa", 0);
        assertEquals("/** see @param ", document.get());

        ICompletionProposal[] proposals = proposals("/** <b");
        assertEquals(3, proposals.length);
        Document bold = new Document("/** <b");
        proposals[0].apply(bold);
        assertEquals("/** <b></b>", bold.get());
        assertEquals(7, proposals[0].getSelection(bold).x);
    }

    @Test
    public void keywordsAreOfferedAsCodeAndNothingElseMatchesGivesNoProposals() {
        assertEquals("/** <code>null</code>", complete("/** nu", 0).get());
        // With no match the processor returns null rather than an empty array.
        assertNull(proposals("/** xyz"));
    }

    private IDocument complete(String text, int index) {
        IDocument document = new Document(text);
        proposals(text)[index].apply(document);
        return document;
    }

    private ICompletionProposal[] proposals(String text) {
        TextViewer viewer = new TextViewer(shell, SWT.NONE);
        viewer.setDocument(new Document(text));
        return new JavadocCompletionProcessor().computeCompletionProposals(viewer, text.length());
    }
}
