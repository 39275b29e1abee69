package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;

import org.eclipse.swt.widgets.Composite;

/**
 * The agent wizard's page where new agents of an existing agent type get their type, chosen among
 * the model's other agent types, and their name in the agent type that holds them.
 */
public class AgentCreationPage extends NumberedWizardPage<AgentCreationModel> {

    private final ActiveObjectClass activeClass;
    private NewElementComposite composite;

    protected AgentCreationPage(ActiveObjectClass activeClass, AgentCreationModel model) {
        super(model, ""); //$NON-NLS-1$
        this.activeClass = activeClass;
        setTitle(UiMessages.agentCreationPageTitle);
    }

    @Override
    public void createControl(Composite parent) {
        composite = new NewElementComposite(parent, activeClass, this);
        setControl(composite);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (composite != null) {
            composite.refresh();
        }
    }

    /**
     * Invalid while the name has an error.
     */
    @Override
    public boolean hasInvalidSelection() {
        return composite != null && composite.hasErrors();
    }

    @Override
    public boolean isPageComplete() {
        return isValid() && super.isPageComplete();
    }
}
