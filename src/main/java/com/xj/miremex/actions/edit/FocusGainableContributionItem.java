package com.xj.miremex.actions.edit;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Toolbar item that gives the toolbar keyboard focus when the item is clicked.
 */
public class FocusGainableContributionItem extends ActionContributionItem {

    public FocusGainableContributionItem(IAction action) {
        super(action);
    }

    @Override
    public void fill(final ToolBar parent, int index) {
        super.fill(parent, index);
        final ToolItem toolItem = (ToolItem) getWidget();
        if ((toolItem != null) && !toolItem.isDisposed()) {
            // The item's bounds are captured once, at fill time.
            final Rectangle bounds = toolItem.getBounds();
            parent.addListener(SWT.MouseDown, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // The listener sits on the parent toolbar, so the click coordinates are
                    // toolbar-relative and are tested against the item's rectangle.
                    if (bounds.contains(event.x, event.y)) {
                        parent.setFocus();
                    }
                }
            });
        }
    }
}
