package com.xj.miremex.views.properties.tabbed;

/**
 * A part whose selection the tabbed property sheet shows: the served
 * {@link org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor}, whose
 * contributor id names the tabs and sections declared for it.
 */
public interface ITabbedPropertySheetPageContributor extends org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor {
}
