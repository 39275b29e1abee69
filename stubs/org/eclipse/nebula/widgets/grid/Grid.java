/*
 * Stand-in for Nebula's Grid (Nebula is not served by Maven Central): a grid built on the
 * SWT Table, with only the members that MireMex uses.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class Grid extends Table {

	public Grid(Composite parent, int style) {
		super(parent, style | org.eclipse.swt.SWT.FULL_SELECTION);
	}

	@Override
	public GridItem getItem(int index) {
		return (GridItem) super.getItem(index);
	}

	@Override
	public GridItem getItem(Point point) {
		return (GridItem) super.getItem(point);
	}

	@Override
	protected void checkSubclass() {
		// a Table with typed items
	}
}
