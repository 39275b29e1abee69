/*
 * Declares ensureCentred, taking a graphical element and a boolean center flag.
 */
package com.xj.miremex.views;

import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;

public interface ICentered {
	void ensureCentred(AbstractGraphicalElement element, boolean center);
}
