package com.xj.miremex.views.search;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.support.indication.Indicator;

/**
 * This interface declares methods for a component
 * that used for locate a match to search query.
 * 
 */
public interface ISearchLocationListener {
	
	/**
	 * The severity value is passed on without being checked here.
	 */
	void locate(Indicator searchMatch, int severity);
	void locate(AbstractModelElement searchMatch);

}
