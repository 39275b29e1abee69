package com.xj.miremex.objectmodel.elements.draw.util;

/**
 * A property of a model element as a section of the property sheet places it: its name, its
 * widget, and the properties next to which it is laid out.
 */
public class PropertyEntry {

    private final String propertyName;
    private final WidgetType widgetType;
    private final String leftAdjacement;
    private final String topAdjacement;

    /**
     * @param leftAdjacement the property it is placed right of, on the same line, or null
     * @param topAdjacement the property it is placed under, starting a new line, or null
     */
    public PropertyEntry(String propertyName, WidgetType widgetType, String leftAdjacement, String topAdjacement) {
        this.propertyName = propertyName;
        this.widgetType = widgetType;
        this.leftAdjacement = leftAdjacement;
        this.topAdjacement = topAdjacement;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public WidgetType getWidgetType() {
        return widgetType;
    }

    /**
     * The name of the property it is placed right of, on the same line, or null.
     */
    public String getLeftAdjacement() {
        return leftAdjacement;
    }

    /**
     * The name of the property it is placed under, starting a new line, or null.
     */
    public String getTopAdjacement() {
        return topAdjacement;
    }

    @Override
    public String toString() {
        return propertyName;
    }
}
