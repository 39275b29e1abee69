package com.xj.miremex.components.table;

/**
 * Told by a {@link TableToolbarDecorator} that it has added the rows pasted from the clipboard.
 */
public interface PasteAction<T> {

    void paste();
}
