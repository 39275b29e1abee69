package com.xj.miremex.components.palletecomposites;

import org.eclipse.swt.graphics.Resource;

/**
 * Owns images so they can be disposed together or one at a time.
 */
public interface IResourceCollector {

	/**
	 * adds resource to collect (the resource will be disposed when dispose method called) 
	 */
	public void collect(Resource resource);

	/**
	 * Disposes the given resource.
	 */
	public void dispose(Resource resource);
	
}
