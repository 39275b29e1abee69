package com.xj.miremex.actions.model;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import org.eclipse.jface.text.source.Annotation;

/**
 * Breakpoint location, given as an element, a property and a line within that property's text.
 */
public interface IPosition {
	
	//Elements to be screened
	public abstract AbstractModelElement getElement();

	//Property of the element to be screened
	public abstract String getPropertyName();

	//Line in elements space
	public abstract int getLine();
	
	/**
	 * Converts to a line in the full generated file.
	 */
	public abstract int getAbsoluteLine(int i);

	public abstract void setAnnotation(Annotation annotation);

	public abstract Annotation getAnnotation();

}
