package com.xj.miremex.views.search;

/**
 * This interface declares methods for a component
 * that suggests the ability to locate match to
 * search query.
 * 
 */
public interface ISearchLocationProvider {
	
	/**
	 * Listeners are told where a search match is so they can show it.
	 */
	void addLocationListener(ISearchLocationListener listener);
	void removeLocationListener(ISearchLocationListener listener);
	
}
