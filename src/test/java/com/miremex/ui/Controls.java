package com.miremex.ui;

import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Finds the widgets of a page in the tests.
 */
final class Controls {

    private Controls() {
    }

    /**
     * The control itself or the first of its descendants, depth first, of the type; null for none.
     */
    static <T> T find(Control control, Class<T> type) {
        return find(control, type, found -> true);
    }

    /**
     * The control itself or the first of its descendants, depth first, of the type that passes the
     * check; null for none.
     */
    static <T> T find(Control control, Class<T> type, Predicate<T> check) {
        if (type.isInstance(control) && check.test(type.cast(control))) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type, check);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
