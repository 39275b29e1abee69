package com.miremex.ui;

/**
 * A field of a new Java class, as entered in a row of the field table; an empty modifier means
 * the default access.
 */
public class SelectedElement {

    public String name;

    public String type;

    public String modifier;

    public String value;
}
