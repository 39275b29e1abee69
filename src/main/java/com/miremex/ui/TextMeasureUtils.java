/*
 * Static helpers for checking grid rows, measuring text in the dialog font and filtering an active
 * object class's parameters. Each measuring method creates a GC on the default display, sets the
 * JFace dialog font, measures with textExtent and disposes the GC, so these methods must run on
 * the SWT UI thread.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class TextMeasureUtils {

    /**
     * Returns true when every column from "from" to the last has empty text. For example, with 4
     * columns holding "a", "", "" and "", from 1 gives true and from 0 gives false.
     */
    public static boolean hasEmptyFrom(int from, GridItem item) {
        int count = item.getParent().getColumnCount();
        for (int i = from; i < count; i++) {
            if (!item.getText(i).equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * The mirror of hasEmptyFrom. Both return true when "from" is at or past the column count,
     * since no column is checked.
     */
    public static boolean hasFilledFrom(int from, GridItem item) {
        int count = item.getParent().getColumnCount();
        for (int i = from; i < count; i++) {
            if (item.getText(i).equals("")) {
                return false;
            }
        }
        return true;
    }

    public static int maxTextWidth(String[] strings) {
        // Starting from 0 makes an empty array give a width of 0.
        int max = 0;
        GC gc = new GC(Display.getDefault());
        gc.setFont(JFaceResources.getDialogFont());
        for (String string : strings) {
            Point point = gc.textExtent(string);
            if (point.x > max) {
                max = point.x;
            }
        }
        gc.dispose();
        return max;
    }

    public static int[] textWidths(String[] strings) {
        int i = 0;
        // Each width sits at the same index as its string.
        int[] widths = new int[strings.length];
        GC gc = new GC(Display.getDefault());
        gc.setFont(JFaceResources.getDialogFont());
        for (String string : strings) {
            Point point = gc.textExtent(string);
            widths[i++] = point.x;
        }
        gc.dispose();
        return widths;
    }

    /**
     * Returns the pixel width of a single string in the dialog font.
     */
    public static int textWidth(String string) {
        int max = 0;
        GC gc = new GC(Display.getDefault());
        gc.setFont(JFaceResources.getDialogFont());
        Point point = gc.textExtent(string);
        if (point.x > max) {
            max = point.x;
        }
        gc.dispose();
        return max;
    }

    public static List<Parameter> getEditableParameters(ActiveObjectClass aoc) {
        List<Parameter> params = new ArrayList<Parameter>();
        for (Parameter param : aoc.getParameters()) {
            // Keeps parameters that are built, are not methods, do not use the color, rotation or
            // slope-angle editors, and are either not arrays or one-dimensional arrays. A
            // two-dimensional array parameter is dropped.
            if (!param.isExcludeFromBuild()
                    && !ModelUtilities.isMethod(param)
                    && param.getParamEditor().getEditorContolType() != EditorControlEnum.COLOR_PICKER
                    && param.getParamEditor().getEditorContolType() != EditorControlEnum.ROTATION_EDITOR
                    && param.getParamEditor().getEditorContolType() != EditorControlEnum.SLOPE_ANGLE_EDITOR
                    && (!ModelUtilities.isArray(param) || param.getDimensions().size() == 1)) {
                params.add(param);
            }
        }
        return params;
    }

    public static List<Parameter> getAllParameters(ActiveObjectClass aoc) {
        List<Parameter> params = new ArrayList<Parameter>();
        for (Parameter param : aoc.getParameters()) {
            // Only excluded-from-build parameters are dropped, and the class's parameter order is
            // kept.
            if (!param.isExcludeFromBuild()) {
                params.add(param);
            }
        }
        return params;
    }
}
