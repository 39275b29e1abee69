/*
 * Plain stand-in of part of the MireMex code generator (com.xj.miremex.codegen), which is not in
 * this repository.
 */
package com.xj.miremex.codegen.markup;

import org.eclipse.jface.text.Position;

/**
 * A marked region of a generated Java source: the code of one property of one model element (or,
 * with no property, the body of the class generated for the element). The region holds the code
 * with one character before it and one after it (the braces of a body, the parentheses of an
 * expression, the line ends around a Java class's text), so that the code itself starts at
 * {@code offset + 1} and is {@code length - 2} characters long.
 */
public interface ISourceMarker {

    /**
     * The region in the generated source, from its start.
     */
    Position getPosition();

    /**
     * The id of the element whose code the region holds.
     */
    long getElementId();

    /**
     * The property whose code the region holds, or null for the class body of the element.
     */
    String getPropertyName();
}
