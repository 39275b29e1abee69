package com.xj.miremex.objectmodel.elements.draw.util;

/**
 * The kind of widget that edits a property of a model element in its section of the property
 * sheet.
 */
public enum WidgetType {
    /** A text field: for text, numbers and any other value typed in. */
    TEXT,
    /** A check box: for a boolean. */
    CHECK_BOX,
    /** A combo box of the constants: for an enum. */
    COMBO_BOX;

    /**
     * The widget that edits a value of the given type.
     */
    public static WidgetType forType(Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            return CHECK_BOX;
        }
        if (type.isEnum()) {
            return COMBO_BOX;
        }
        return TEXT;
    }
}
