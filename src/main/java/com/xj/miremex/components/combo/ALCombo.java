package com.xj.miremex.components.combo;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * The combo box of the editors placed over table and grid cells.
 */
public class ALCombo extends CCombo {

    public ALCombo(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * CCombo refuses subclasses outside SWT unless this check is lifted.
     */
    @Override
    protected void checkSubclass() {
    }
}
