package com.xj.miremex.views.properties.tabbed;

import org.eclipse.swt.SWT;

/**
 * The widget factory of the tabbed property pages and of the editors drawn like them: the served
 * factory of {@code org.eclipse.ui.views.properties.tabbed}, with the choice of bordered widgets.
 */
public class TabbedPropertySheetWidgetFactory extends org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory {

    /**
     * @param bordered whether the widgets it makes have a border; without, they are flat
     */
    public TabbedPropertySheetWidgetFactory(boolean bordered) {
        setBorderStyle(bordered ? SWT.BORDER : SWT.NULL);
    }
}
