package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.swt.widgets.Composite;

/**
 * The agent wizard's page where the new agent type gets its name, empty or after a template, and
 * the agents their name in the agent type that holds them.
 */
public class ObjectSettingsPage extends NumberedWizardPage<AgentCreationModel> {

    private final ActiveObjectClass activeClass;
    private final Model model;
    private ObjectClassEditor editor;

    /**
     * For agents created in the agent type.
     */
    protected ObjectSettingsPage(ActiveObjectClass activeClass, AgentCreationModel creationModel) {
        super(creationModel, ""); //$NON-NLS-1$
        this.activeClass = activeClass;
        this.model = activeClass.getModel();
        setTitle(UiMessages.objectSettingsPageTitle);
    }

    /**
     * For an agent type alone, created in the model.
     */
    protected ObjectSettingsPage(Model model, AgentCreationModel creationModel) {
        super(creationModel, ""); //$NON-NLS-1$
        this.activeClass = null;
        this.model = model;
        setTitle(UiMessages.objectSettingsPageTitle);
    }

    @Override
    public void createControl(Composite parent) {
        editor = activeClass != null ? new ObjectClassEditor(parent, activeClass, this) : new ObjectClassEditor(parent, model, this);
        setControl(editor);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (editor != null) {
            editor.refresh();
        }
    }

    /**
     * Invalid while a name has an error.
     */
    @Override
    public boolean hasInvalidSelection() {
        return editor != null && !editor.isValid();
    }

    @Override
    public boolean isPageComplete() {
        return isValid() && super.isPageComplete();
    }
}
