package com.xj.miremex.components.table;

/**
 * Gives the text that a column of a {@link TableToolbarDecorator} shows for a row.
 */
public interface LabelProvider<T> {

    String getText(T element);
}
