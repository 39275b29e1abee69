package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.swt.widgets.Composite;

/**
 * The agent wizard's page where the agents get their look: a 3D or 2D picture, or none.
 */
public class ModelWizardPage2 extends NumberedWizardPage<AgentCreationModel> {

    private final Model model;
    private ObjectSelectionPanel panel;

    protected ModelWizardPage2(Model model, AgentCreationModel creationModel) {
        super(creationModel, ""); //$NON-NLS-1$
        this.model = model;
        setTitle(UiMessages.agentAppearancePageTitle);
    }

    @Override
    public void createControl(Composite parent) {
        panel = new ObjectSelectionPanel(model, parent, this);
        setControl(panel);
    }

    /**
     * Loads the pictures on the first call and shows the choice that the content holds.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (panel != null) {
            panel.refresh();
        }
    }

    /**
     * Invalid while the name, when the page asks for one, has an error.
     */
    @Override
    public boolean hasInvalidSelection() {
        return panel != null && !panel.isInputValid();
    }

    @Override
    public boolean isPageComplete() {
        return isValid() && super.isPageComplete();
    }
}
