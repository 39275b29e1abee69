package com.xj.miremex.actions.model;

import com.xj.miremex.objectmodel.elements.library.Library;

/**
 * A single operation run on a library with an output location.
 */
public interface LibraryUtility {

	/**
	 * Processes the library, running the utility on it
	 * @param library Library to process
	 * @param outputDir Path to the bundle location for this library
	 */
	void process(Library library, String outputDir);

}
