/*
 * Stand-in for Nebula's GridEditor (Nebula is not served by Maven Central): places a cell
 * editor control over a cell of the Table-based Grid.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.custom.TableEditor;

public class GridEditor extends TableEditor {

	public GridEditor(Grid grid) {
		super(grid);
	}
}
