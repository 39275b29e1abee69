/*
 * Makes a click on a toolbar button move keyboard focus to its toolbar. After the standard fill
 * creates the ToolItem, a MouseDown listener on the toolbar checks whether the click falls inside
 * this item and focuses the toolbar. A Dispose listener on the item removes that toolbar listener,
 * so it does not outlive the item.
 */
package com.xj.miremex.actions.edit;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FocusGainableContributionItem extends ActionContributionItem {

    public FocusGainableContributionItem(IAction action) {
        super(action);
    }

    @Override
    public void fill(final ToolBar parent, int index) {
        super.fill(parent, index);
        final ToolItem toolItem = (ToolItem) getWidget();
        // If fill produced no usable item, no listeners are attached.
        if ((toolItem != null) && !toolItem.isDisposed()) {
            // The item's bounds are read at click time, as the toolbar may lay out again.
            final Listener mouseDownListener = new Listener() {
                @Override
                public void handleEvent(Event event) {
                    final Rectangle bounds = toolItem.getBounds();
                    // The listener hears clicks anywhere on the toolbar, so the bounds test limits
                    // it to this item.
                    if (bounds.contains(event.x, event.y)) {
                        parent.setFocus();
                    }
                }
            };
            parent.addListener(SWT.MouseDown, mouseDownListener);
            toolItem.addListener(SWT.Dispose, new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // The toolbar may already be disposed when its items are, and removing a
                    // listener from a disposed widget would throw.
                    if (!parent.isDisposed()) {
                        parent.removeListener(SWT.MouseDown, mouseDownListener);
                    }
                }
            });
        }
    }
}
