package com.xj.miremex.components.table;

/**
 * Checks a value typed in a cell of a row before the row takes it.
 */
public interface Validator<R, V> {

    /**
     * @return the message that says what is wrong with the value, or null when the row may take it
     */
    String validate(R rowObject, V value);
}
