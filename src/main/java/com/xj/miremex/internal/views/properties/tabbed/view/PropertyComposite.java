package com.xj.miremex.internal.views.properties.tabbed.view;

import com.xj.miremex.internal.views.properties.tabbed.TabSelectionEvent;
import com.xj.miremex.internal.views.properties.tabbed.TabSelectionListener;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The control of MireMex's tabbed property page
 * ({@link com.xj.miremex.views.properties.tabbed.PropertySheetPage#getControl()}): it holds the
 * served page's tabs and sections, which fill it, and tells its {@link TabSelectionListener}s which
 * tab the user selects.
 */
public class PropertyComposite extends Composite {

    /** Each listener once, however often it is added. */
    private final ListenerList<TabSelectionListener> tabSelectionListeners = new ListenerList<TabSelectionListener>(ListenerList.IDENTITY);

    public PropertyComposite(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
    }

    public void addTabSelectionListener(TabSelectionListener listener) {
        tabSelectionListeners.add(listener);
    }

    public void removeTabSelectionListener(TabSelectionListener listener) {
        tabSelectionListeners.remove(listener);
    }

    /**
     * Tells the listeners that the tab with the given index, from 0 for the first, was selected.
     */
    public void fireTabSelected(int tabNumber) {
        TabSelectionEvent event = new TabSelectionEvent(tabNumber);
        for (TabSelectionListener listener : tabSelectionListeners) {
            listener.tabSelected(event);
        }
    }
}
