package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * The agent wizard's first page: what to create, a population, a single agent or only an agent
 * type. A click on a choice goes on to the next page, which depends on the choice.
 */
public class ObjectClassWizardPage extends NumberedWizardPage<AgentCreationModel> {

    private ModelSelectionComposite selection;

    protected ObjectClassWizardPage(ActiveObjectClass activeClass, AgentCreationModel model) {
        super(model, ""); //$NON-NLS-1$
        setTitle(UiMessages.agentScopePageTitle);
    }

    @Override
    public void createControl(Composite parent) {
        selection = new ModelSelectionComposite(parent, this);
        setControl(selection);
    }

    /**
     * Coming back to the page asks for a choice again.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (selection != null) {
            selection.resetSelection();
        }
    }

    /**
     * Complete once a choice is clicked.
     */
    @Override
    public boolean isPageComplete() {
        return selection != null && selection.isSelectionMade();
    }

    /**
     * An agent type alone needs no choice between a new and an existing type, so it goes on to
     * its name; the agents go on to that choice.
     */
    @Override
    public IWizardPage getNextPage() {
        if (getContent().creationMode.get() == AgentScope.AGENT_TYPE_ONLY) {
            return findPage(ObjectSettingsPage.class);
        }
        return findPage(AgentOptionsPage.class);
    }
}
