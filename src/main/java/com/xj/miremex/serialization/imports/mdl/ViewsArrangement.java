package com.xj.miremex.serialization.imports.mdl;

import org.eclipse.swt.graphics.Point;

/**
 * How the views of an imported model are laid out in the one diagram of the model: side by side,
 * one below another, or in a square grid. Each view takes a cell of the same size.
 */
public enum ViewsArrangement {
    HORIZONTAL,
    VERTICAL,
    SQUARE_GRID;

    /**
     * The top left corner of the cell of a view.
     *
     * @param index the view's place among the views, from 0
     * @param count how many views there are
     */
    public Point getCellOrigin(int index, int count, int cellWidth, int cellHeight) {
        switch (this) {
            case HORIZONTAL:
                return new Point(index * cellWidth, 0);
            case VERTICAL:
                return new Point(0, index * cellHeight);
            default:
                int columns = (int) Math.ceil(Math.sqrt(count));
                return new Point(index % columns * cellWidth, index / columns * cellHeight);
        }
    }
}
