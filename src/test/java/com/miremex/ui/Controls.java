package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Finds the widgets of a page in the tests.
 */
public final class Controls {

    private Controls() {
    }

    /**
     * The control itself or the first of its descendants, depth first, of the type; null for none.
     */
    public static <T> T find(Control control, Class<T> type) {
        return find(control, type, found -> true);
    }

    /**
     * The control itself or the first of its descendants, depth first, of the type that passes the
     * check; null for none.
     */
    public static <T> T find(Control control, Class<T> type, Predicate<T> check) {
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

    /**
     * The control itself and its descendants, depth first, of the type.
     */
    static <T> List<T> all(Control control, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }
}
