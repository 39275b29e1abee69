package com.xj.miremex.views;

/**
 * An interface for various model elements related views component.
 * This interface declares methods for all views components that wants to
 * notify some listener about its users actions.
 * 
 */
public interface IModelElementsView
{
	/**
	 * Adds the listener that will receive notifications from this components.
	 * 
	 * @param listener
	 *            the listener object that implements @ISelectModelElementListener
	 *            interface
	 */
	void addSelectModelElementListener( ISelectModelElementListener listener );

	/**
	 * Removes the listener that will receive notifications from this components.
	 * 
	 * @param listener
	 *            the listener object that implements @ISelectModelElementListener
	 *            interface
	 */
	void removeSelectModelElementListener( ISelectModelElementListener listener );
}
