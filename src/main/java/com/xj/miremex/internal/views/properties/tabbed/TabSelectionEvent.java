package com.xj.miremex.internal.views.properties.tabbed;

/**
 * Tells a {@link TabSelectionListener} which tab of the tabbed property page was selected.
 */
public class TabSelectionEvent {

    /**
     * The index of the selected tab, from 0 for the first.
     */
    public final int tabNumber;

    public TabSelectionEvent(int tabNumber) {
        this.tabNumber = tabNumber;
    }
}
