package com.xj.miremex.objectmodel.support.indication;

import java.util.Collection;

/**
 * An element that can hold problems found in a model: the problem view lists them and the
 * decorators mark the element with them.
 */
public interface IIndicatable {

    /**
     * The problems found in the element; with includeChildren, also those of the elements it holds,
     * at any depth.
     */
    Collection<Indicator> getIndicators(boolean includeChildren);
}
