package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.swt.widgets.Composite;

/**
 * The agent wizard's page where the new agents get a new agent type or one that the model has.
 */
public class AgentOptionsPage extends NumberedWizardPage<AgentCreationModel> {

    private final Model model;
    private OptionsComposite options;

    protected AgentOptionsPage(Model model, AgentCreationModel creationModel) {
        super(creationModel, ""); //$NON-NLS-1$
        this.model = model;
        setTitle(UiMessages.agentOptionsPageTitle);
    }

    @Override
    public void createControl(Composite parent) {
        options = new OptionsComposite(model, parent, this);
        setControl(options);
    }

    /**
     * Shows the choice that the content holds now.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (options != null) {
            options.rebuildControls();
        }
    }
}
