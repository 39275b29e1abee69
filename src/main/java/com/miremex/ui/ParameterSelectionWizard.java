/*
 * Shows one model page, built from fields inherited from NewModelWizard, and uses the page's
 * values when the user finishes. performFinish reads them through the inherited readPageValues and
 * always returns true. Finish is enabled exactly when that single page reports itself complete.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;

/**
 * Wizard with a single model page. initialFolder is handed to that page as its secondary name.
 */
public class ParameterSelectionWizard extends NewModelWizard {
    
    private String
        initialFolder;

    public ParameterSelectionWizard(String title, String initialFolder, String initialName, String initialDescription, MiremexWorkspace workspace) {
        super(title, initialName, initialDescription, false, workspace);
        this.initialFolder = initialFolder;
    }
    
    @Override
    public boolean performFinish() {
        readPageValues();
        return true;
    }

    @Override
    public void addPages() {
        // The secondary name must be set before addPage so the page has it when it builds its
        // controls.
        modelPage = createModelPage(workspace, description, getDefaultTitle(), UiMessages.modelPageDescription, initialName, initialDescription);
        modelPage.setSecondaryName(initialFolder);
        addPage(modelPage);
    }
    
    @Override
    protected String getDefaultTitle() {
        return UiMessages.defaultParameterSetTitle;
    }
    
    @Override
    public boolean canFinish() {
        return modelPage.isPageComplete();
    }

}
