package com.xj.miremex.components.table;

/**
 * Gives a row the value typed in one of its cells, once the column has checked it.
 */
public interface EditAction<T, V> {

    /**
     * Called by the table when a cell of the row is edited.
     */
    void edit(T element, V value);

    /**
     * Sets the value on the row and shows the change.
     */
    void editElement(T element, V value);
}
