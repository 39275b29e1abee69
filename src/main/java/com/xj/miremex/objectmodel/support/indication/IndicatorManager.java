package com.xj.miremex.objectmodel.support.indication;

/**
 * Manages the problems found in the open models, which their elements hold (see
 * {@link IIndicatable}), and the active problem: the one the user asked to see in the property
 * sheet, which then shows the properties of the problem's element in place of the problem's own.
 */
public final class IndicatorManager {

    private static volatile Indicator activeIndicator;

    private IndicatorManager() {
    }

    /**
     * Makes the problem the active one; to be called before the property sheet is shown, so that
     * the sheet shows the properties of its element.
     *
     * @param indicator the problem, or null for none
     */
    public static void setActiveIndicator(Indicator indicator) {
        activeIndicator = indicator;
    }

    /**
     * @return the problem last made active, or null
     */
    static Indicator getActiveIndicator() {
        return activeIndicator;
    }
}
