package com.xj.miremex.internal.views.properties.tabbed.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The control of MireMex's tabbed property page
 * ({@link com.xj.miremex.views.properties.tabbed.PropertySheetPage#getControl()}): it holds the
 * served page's tabs and sections, which fill it.
 */
public class PropertyComposite extends Composite {

    public PropertyComposite(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
    }
}
