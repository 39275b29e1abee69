package com.xj.miremex.objectmodel.elements;

/**
 * The kind of type that the source text of a model's Java class declares.
 */
public enum JavaTypeEnum {
    /** The text declares a class (a record is a class too). */
    CLASS,
    /** The text declares an interface (an annotation type is an interface too). */
    INTERFACE,
    /** The text declares an enum. */
    ENUM
}
