package com.miremex.ui;

import com.xj.miremex.serialization.imports.mdl.MDLLoader;
import com.xj.miremex.serialization.imports.mdl.ViewsArrangement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The options of a Vensim import, as the page of the import wizard reads them: the values entered
 * in a {@link ViewsOptionsPanel}, under the names of the loader's options.
 */
class ArrangementControl extends Composite {

    private final ViewsOptionsPanel panel;

    /**
     * @param loader the loader that has read the model, which tells which options apply to it
     * @param modelPath the path of the model read
     */
    ArrangementControl(MDLLoader loader, String modelPath, Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        panel = new ViewsOptionsPanel(loader, modelPath, this, SWT.NONE);
    }

    /**
     * The grid that the elements are aligned to, in pixels.
     */
    public int getAlignToGrid() {
        return panel.getHeightValue();
    }

    /**
     * Whether each view gets buttons that lead to the other views.
     */
    public boolean isAddViewNavigationButtons() {
        return panel.isAddNavigationButton();
    }

    /**
     * Whether names with spaces become camel case rather than joined by underscores.
     */
    public boolean isCamelCaseSpaces() {
        return panel.isShowBorders();
    }

    public ViewsArrangement getViewsArrangement() {
        return panel.getViewsArrangement();
    }

    /**
     * Whether the names of subscript items start with a capital letter.
     */
    public boolean isCapitalizeFirstLetterOfSubscript() {
        return panel.isCapitalizeSubscript();
    }

    /**
     * The length of the longest line of a formula, in characters.
     */
    public int getMaxLineLength() {
        return panel.getWidthValue();
    }

    /**
     * Whether the arrows drawn in their own color get the default color.
     */
    public boolean isResetDefaultArrowColors() {
        return panel.isResetColors();
    }
}
