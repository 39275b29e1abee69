package com.xj.miremex.views.properties.tabbed;

/**
 * The widget factory of the editors that go with the tabbed property pages (such as the tables
 * with a tool bar), so that they are drawn like the pages: the factory of the pages.
 */
public class ComplementaryWidgetFactory extends TabbedPropertySheetWidgetFactory {

    /**
     * @param bordered whether the widgets it makes have a border; without, they are flat
     */
    public ComplementaryWidgetFactory(boolean bordered) {
        super(bordered);
    }
}
