package com.xj.miremex.views;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Listeners of this interface will be notified when some another model elements 
 * related component performs some user's actions such as selecting some model element.
 * 
 */
public interface ISelectModelElementListener
{
	/**
	 * A method that will be invoked when a component that supports
	 * @IModelElementsView interface sends such kind of a notification.
	 * 
	 * @param selection
	 *            the selected elements to inform
	 */
	void selectModelElement( final IStructuredSelection selection );
}
