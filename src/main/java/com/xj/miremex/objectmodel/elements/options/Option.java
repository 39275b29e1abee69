package com.xj.miremex.objectmodel.elements.options;

/**
 * One value of an options list, known by its name.
 */
public class Option {

    private String name;

    /**
     * For the model file reader, which sets the fields.
     */
    private Option() {
    }

    public Option(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
