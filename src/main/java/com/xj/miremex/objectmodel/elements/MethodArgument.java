package com.xj.miremex.objectmodel.elements;

/**
 * An argument of a function: its name and type.
 */
public class MethodArgument {

    private String name;
    private String type;

    /**
     * For the model file reader, which sets the fields.
     */
    private MethodArgument() {
    }

    /**
     * @param type the Java type as written in the code, e.g. "List<String>"
     */
    public MethodArgument(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
