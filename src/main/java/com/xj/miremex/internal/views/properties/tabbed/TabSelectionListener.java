package com.xj.miremex.internal.views.properties.tabbed;

/**
 * Listens for the selection of a tab in the tabbed property page.
 */
public interface TabSelectionListener {

    /**
     * A tab was selected.
     */
    void tabSelected(TabSelectionEvent event);
}
