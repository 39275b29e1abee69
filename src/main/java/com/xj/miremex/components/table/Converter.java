package com.xj.miremex.components.table;

/**
 * Turns a value of one type into a value of another, such as the text typed in a cell into the
 * value that the row takes. A text that cannot be turned throws a runtime exception.
 */
public interface Converter<F, T> {

    T convert(F value);
}
