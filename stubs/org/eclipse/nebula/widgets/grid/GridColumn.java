/*
 * Stand-in for Nebula's GridColumn (Nebula is not served by Maven Central): a column of the
 * Table-based Grid.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.widgets.TableColumn;

public class GridColumn extends TableColumn {

	public GridColumn(Grid parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
		// a column of Grid
	}
}
