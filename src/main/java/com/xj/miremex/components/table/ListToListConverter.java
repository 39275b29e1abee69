package com.xj.miremex.components.table;

import java.util.List;

/**
 * Turns a list into another list, such as the points of a model into the rows of a table and back.
 */
public interface ListToListConverter<F, T> extends Converter<List<F>, List<T>> {
}
