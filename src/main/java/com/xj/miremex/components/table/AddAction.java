package com.xj.miremex.components.table;

/**
 * Told by a {@link TableToolbarDecorator} of a row that it has added to its rows.
 */
public interface AddAction<T> {

    /**
     * @param indexToAdd the position of the new row
     * @param toAdd the new row, made by the table's element creator
     */
    void add(int indexToAdd, T toAdd);
}
