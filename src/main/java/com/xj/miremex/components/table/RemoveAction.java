package com.xj.miremex.components.table;

/**
 * Told by a {@link TableToolbarDecorator} of the rows that it has removed from its rows.
 */
public interface RemoveAction<T> {

    /**
     * @param indexToDelete the positions that the removed rows had, in ascending order
     */
    void remove(int[] indexToDelete);
}
