/*
 * Wizard page that hosts an ArrangementControl for a Vensim model import, built from the MDLLoader
 * and model path given to the constructor. Each getter reads its setting straight from that
 * control, so none may be called before createControl has run.
 */
package com.miremex.ui;

import com.xj.miremex.serialization.imports.mdl.MDLLoader;
import com.xj.miremex.serialization.imports.mdl.ViewsArrangement;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class VensimImportPage extends WizardPage {

    private MDLLoader importer;
    private String modelPath;
    private ArrangementControl arrangementControl;

    protected VensimImportPage(final MDLLoader importer, final String modelPath) {
        // The page name is a fixed identifier; the shown title and description come from
        // UiMessages.
        super("Vensim model import page");
        setTitle(UiMessages.VENSIM_TITLE);
        setDescription(UiMessages.VENSIM_DESCRIPTION);
        this.importer = importer;
        this.modelPath = modelPath;
    }

    public void createControl(final Composite parent) {
        // The control is built only when the dialog creates page controls, and setControl makes it
        // the page's control.
        this.arrangementControl = new ArrangementControl(this.importer, this.modelPath, parent,
                SWT.NONE);
        setControl(this.arrangementControl);
    }

    public int getAlignToGrid() {
        return this.arrangementControl.getAlignToGrid();
    }

    public boolean isAddViewNavigationButtons() {
        return this.arrangementControl.isAddViewNavigationButtons();
    }

    public boolean isCamelCaseSpaces() {
        return this.arrangementControl.isCamelCaseSpaces();
    }

    public ViewsArrangement getViewsArrangement() {
        return this.arrangementControl.getViewsArrangement();
    }

    public boolean isCapitalizeFirstLetterOfSubscript() {
        return this.arrangementControl.isCapitalizeFirstLetterOfSubscript();
    }

    public int getMaxLineLength() {
        return this.arrangementControl.getMaxLineLength();
    }

    public boolean isResetDefaultArrowColors() {
        return this.arrangementControl.isResetDefaultArrowColors();
    }
}
