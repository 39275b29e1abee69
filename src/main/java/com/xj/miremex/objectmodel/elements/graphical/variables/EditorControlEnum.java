package com.xj.miremex.objectmodel.elements.graphical.variables;

/**
 * The control a parameter is edited with at run time.
 */
public enum EditorControlEnum {
    /** A text field; the control of a parameter for which no other is chosen. */
    TEXT_BOX,
    COLOR_PICKER,
    ROTATION_EDITOR,
    SLOPE_ANGLE_EDITOR
}
