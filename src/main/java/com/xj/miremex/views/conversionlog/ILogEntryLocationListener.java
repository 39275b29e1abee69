package com.xj.miremex.views.conversionlog;

import com.miremex.ui.ConversionLogEntry;

/**
 * Listeners of this interface will be notified when some ConversionLog
 * component performs some user's actions such as selecting some source
 * conversion problem location.
 * 
 *
 */
public interface ILogEntryLocationListener
{
	/**
	 * Will be invoked when a log entry's element should be located.
	 * 
	 * @param logEntry
	 *            the log entry to locate
	 */
	public void locale(ConversionLogEntry logEntry);
}
