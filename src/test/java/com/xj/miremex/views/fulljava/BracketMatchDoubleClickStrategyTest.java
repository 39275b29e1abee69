/*
 * Drives the double-click strategy on a fresh viewer for each case and reads the selection back as
 * offset and length.
 */
package com.xj.miremex.views.fulljava;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * A double-click in the Java editor selects what a bracket pair next to the caret encloses, or
 * else the identifier under the caret.
 */
public class BracketMatchDoubleClickStrategyTest {

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void tearDown() {
        shell.dispose();
    }

    @Test
    public void nestedBracketsAreMatchedFromEitherSideAndAnUnmatchedOneSelectsTheWord() {
        // Caret 2 is just after the outer "(" and caret 9 just before its ")", so both select
        // offset 2, length 7: "a(b), c".
        assertEquals(new Point(2, 7), doubleClick("f(a(b), c)", 2));
        assertEquals(new Point(2, 7), doubleClick("f(a(b), c)", 9));
        // No bracket is next to offset 6, so the word "speed" (offsets 4 to 8) is chosen; an
        // unmatched "(" likewise falls back to the word "a".
        assertEquals(new Point(4, 5), doubleClick("x = speed + 1", 6));
        assertEquals(new Point(1, 1), doubleClick("(a", 1));
    }

    private Point doubleClick(String text, int caret) {
        TextViewer viewer = new TextViewer(shell, SWT.NONE);
        viewer.setDocument(new Document(text));
        viewer.setSelectedRange(caret, 0);
        new BracketMatchDoubleClickStrategy().doubleClicked(viewer);
        return viewer.getSelectedRange();
    }
}
