package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.Model;

import org.eclipse.swt.widgets.Composite;

/**
 * The agent wizard's page of the agent type's parameters: their names, types and values, in the
 * parameter editor.
 */
public class ModelTypeWizardPage extends NumberedWizardPage<AgentCreationModel> {

    private final Model model;
    private final boolean agentMode;
    private ParameterEditor2 editor;

    /**
     * @param agentMode whether the parameters are those of an agent type, as the agent wizard makes
     */
    public ModelTypeWizardPage(Model model, boolean agentMode, AgentCreationModel creationModel) {
        super(creationModel, ""); //$NON-NLS-1$
        this.model = model;
        this.agentMode = agentMode;
        setTitle(UiMessages.agentParametersPageTitle);
    }

    @Override
    public void createControl(Composite parent) {
        editor = new ParameterEditor2(parent, model, this, agentMode, getContent());
        setControl(editor);
    }

    /**
     * Shows the parameters that the content holds now, such as those of a template chosen on an
     * earlier page.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (editor != null) {
            editor.refresh2();
        }
    }

    /**
     * Invalid while a name in the editor has an error.
     */
    @Override
    public boolean hasInvalidSelection() {
        return editor != null && !editor.isValid();
    }

    /**
     * Keeps what the editors hold in the current row before the wizard goes on.
     */
    @Override
    public void onDeactivate() {
        if (editor != null) {
            editor.refreshSelection();
        }
    }

    @Override
    public boolean isPageComplete() {
        return isValid() && super.isPageComplete();
    }
}
