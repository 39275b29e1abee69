/*
 * The test checks the proposals the provider loads for custom expressions. It checks the relevance
 * values registered for the class, then asks for proposals at the end of "x = get" and applies the
 * single result to a document. A prefix that does not match, or a different element class, yields
 * no proposals.
 */
package com.xj.miremex.completion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.objectmodel.elements.JavaClass;
import com.xj.miremex.objectmodel.elements.graphical.variables.CustomExpression;
import com.xj.miremex.osgi.InEquinox;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The completion proposals that the plug-in's proposals.xml adds for model elements.
 */
@RunWith(InEquinox.class)
public class CustomProposalsProviderTest {

    @Test
    public void expressionProposalCompletesTheTypedPrefixOnlyForItsElementClass() {
        CustomProposalsProvider provider = CustomProposalsProvider.getInstance();
        // The custom expression's proposals of relevance -52 are listed under -22.
        assertTrue(provider.getRelevances(CustomExpression.class).contains(-22));
        assertFalse(provider.getRelevances(CustomExpression.class).contains(-52));

        // Offset 7 is the length of "x = get", so completion is requested right after the typed
        // prefix "get".
        List<MireMexCompletionProposal> proposals = provider.getProposals(7, CustomExpression.class, "getValue", -22, "get");
        assertEquals(1, proposals.size());
        Document document = new Document("x = get");
        proposals.get(0).apply(document);
        assertEquals("x = getTime()", document.get());
        // "x = getTime()" has 13 characters; offset 12 falls between the parentheses, which is
        // where the cursor is left.
        assertEquals(12, proposals.get(0).getSelection(document).x);

        assertTrue(provider.getProposals(7, CustomExpression.class, "getValue", -22, "set").isEmpty());
        // The same method name, relevance and prefix give nothing for JavaClass, so the proposal
        // is bound to its element class.
        assertTrue(provider.getProposals(7, JavaClass.class, "getValue", -22, "get").isEmpty());
    }
}
