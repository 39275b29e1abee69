/*
 * Stand-in for Nebula's GridItem (Nebula is not served by Maven Central): a row of the
 * Table-based Grid.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.widgets.TableItem;

public class GridItem extends TableItem {

	public GridItem(Grid parent, int style) {
		super(parent, style);
	}

	@Override
	public Grid getParent() {
		return (Grid) super.getParent();
	}

	@Override
	protected void checkSubclass() {
		// a row of Grid
	}
}
