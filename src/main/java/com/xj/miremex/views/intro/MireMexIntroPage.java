/*
 * Contract for intro-page sections, which build their widgets under a parent and can reset their
 * view, with a shared set of colors.
 */
package com.xj.miremex.views.intro;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public interface MireMexIntroPage {

    /**
     * RGB constants shared by every implementer; heading and link colors hold the same value.
     */
    public final static Color pageColor = new Color(null, 255, 255, 255);
    public final static Color headingColor = new Color(null, 57, 111, 164);
    public final static Color linkColor = new Color(null, 57, 111, 164);
    public final static Color blackColor = new Color(null, 0, 0, 0);
    public final static Color whiteColor = new Color(null, 0xFF, 0xFF, 0xFF);

    void createControls(Composite parent);

    void resetView();

}
