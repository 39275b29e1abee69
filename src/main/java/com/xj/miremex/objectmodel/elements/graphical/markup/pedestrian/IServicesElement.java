package com.xj.miremex.objectmodel.elements.graphical.markup.pedestrian;

/**
 * A pedestrian markup element that belongs to services.
 */
public interface IServicesElement {
}
