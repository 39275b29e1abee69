package com.xj.miremex.objectmodel.elements.references;

/**
 * A reference from a model to an element of another model or library, or of its own, that it
 * knows by name.
 */
public interface IReference {

    /**
     * The name of what the reference points at, as shown to the user.
     */
    String formatName();
}
