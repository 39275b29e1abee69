package com.xj.miremex.components.table;

/**
 * The editor that a cell of an editable column opens.
 */
public enum CellEditorTypeEnum {
    /** A text field; the column's converter turns the text into the row's value. */
    TEXT
}
