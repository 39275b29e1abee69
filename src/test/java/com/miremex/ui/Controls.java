package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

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

    /** Selects the row and clicks the cell, as a user does; the table commits the cell being edited. */
    static void click(Table table, int row, int column) {
        table.setSelection(row);
        Rectangle cell = table.getItem(row).getBounds(column);
        Event click = new Event();
        click.x = cell.x + 1;
        click.y = cell.y + 1;
        click.button = 1;
        table.notifyListeners(SWT.MouseDown, click);
    }

    /** Types the text into the editor that a click opens over the cell. */
    static Text type(Table table, int row, int column, String text) {
        click(table, row, column);
        Control[] children = table.getChildren();
        Text editor = (Text) children[children.length - 1];
        editor.setText(text);
        return editor;
    }

    /** Whether Return in the control stays with it, instead of pressing the dialog's default button. */
    static boolean keepsReturn(Control control) {
        Event traverse = new Event();
        traverse.detail = SWT.TRAVERSE_RETURN;
        traverse.doit = true;
        control.notifyListeners(SWT.Traverse, traverse);
        return !traverse.doit;
    }
}
