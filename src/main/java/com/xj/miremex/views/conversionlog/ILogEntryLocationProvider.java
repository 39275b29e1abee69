package com.xj.miremex.views.conversionlog;

/**
 * An interface for various lists that display the conversion log.
 * This interface declares methods for all views components that wants to
 * notify some listener about its users actions.
 * 
 *
 */
public interface ILogEntryLocationProvider
{
	/**
	 * Adds the listener that will receive notifications from this object.
	 * 
	 * @param conversionLogListener
	 *            the listener object that implements @ILogEntryLocationListener
	 *            interface
	 *            
	 */
	public void addLogEntryLocationListener (ILogEntryLocationListener conversionLogListener);
	
	/**
	 * Removes the listener that will receive notifications from this components.
	 * 
	 * @param conversionLogListener
	 *            the listener object that implements @ILogEntryLocationListener
	 *            interface
	 */
	public void removeLogEntryLocationListener(ILogEntryLocationListener conversionLogListener);

}
