package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;

/**
 * Wizard with a single model page. initialName2 is handed to that page as its secondary name.
 */
public class ParameterSelectionWizard extends NewModelWizard {
    
    private String
        initialName2;

    public ParameterSelectionWizard(String title, String initialName2, String initialName1, String initialDescription, MiremexWorkspace workspace) {
        super(title, initialName1, initialDescription, false, workspace);
        this.initialName2 = initialName2;
    }
    
    @Override
    public boolean performFinish() {
        // Finish only reads the page values and always returns true, so the dialog closes.
        readPageValues();
        return true;
    }

    @Override
    public void addPages() {
        modelPage = createModelPage(workspace, description, getDefaultTitle(), UiMessages.modelPageDescription, initialName, initialDescription);
        modelPage.setSecondaryName(initialName2);
        addPage(modelPage);
    }
    
    @Override
    protected String getDefaultTitle() {
        return UiMessages.defaultParameterSetTitle;
    }
    
    @Override
    public boolean canFinish() {
        // Finishing depends only on whether the model page is complete.
        return modelPage.isPageComplete();
    }

}
