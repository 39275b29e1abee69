/*
 * Text hover whose content is the document text of the hover region; the region is the current
 * selection when the hover offset lies inside it, and an empty region otherwise.
 */
package com.xj.miremex.views.fulljava;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Point;

/**
 * Hover that shows the text of the hovered region.
 */
@Deprecated
public class JavaTextHover implements ITextHover {

    public String getHoverInfo(ITextViewer itextviewer, IRegion iregion) {
        // Returns an empty string for a null region, and also for a range outside the document
        // after logging the exception.
        String s = ""; //$NON-NLS-1$
        try {
            if (iregion != null) {
                if (iregion.getLength() > -1) {
                    s = itextviewer.getDocument().get(iregion.getOffset(), iregion.getLength());
                }
            }
        } catch (BadLocationException e) {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
        }
        return s;
    }

    public IRegion getHoverRegion(ITextViewer itextviewer, int i) {
        IRegion region;
        Point point = itextviewer.getSelectedRange();

        // Selection x=10, y=5 covers offsets 10 to 14: hovering at 14 yields region (10,5), while
        // hovering at 15 yields an empty region (15,0) whose hover text is empty.
        if (point.x <= i && i < point.x + point.y) {
            region = new Region(point.x, point.y);
        } else {
            region = new Region(i, 0);
        }

        return region;
    }
}
