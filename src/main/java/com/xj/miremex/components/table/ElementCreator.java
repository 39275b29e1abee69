package com.xj.miremex.components.table;

/**
 * Makes the row that the table adds at a position.
 */
public interface ElementCreator<T> {

    /**
     * @param index where the row goes: from 0 (before the first row) to the number of rows (after
     *            the last)
     */
    T create(int index);
}
