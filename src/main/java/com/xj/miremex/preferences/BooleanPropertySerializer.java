package com.xj.miremex.preferences;

/**
 * Reads a custom property of the workspace settings (see {@link WorkspaceSettings#getCustomProperty(String)})
 * as a flag: its text "true", in any case, is true, any other text false.
 */
public class BooleanPropertySerializer {

    private final String propertyName;

    public BooleanPropertySerializer(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * The name of the property that it reads.
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * The value of the property written as the text.
     */
    public Object fromString(String text) {
        return Boolean.valueOf(text);
    }
}
