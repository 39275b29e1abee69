package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttortm.util.ModelDefinition;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * Content of the {@link ModelDefinitionPage}: upload the model as a new one on the server, or as
 * a new version of one of the models already there. The page is complete while the choice is.
 */
public class ModelDefinitionChooser extends Composite {

    private final ModelDefinitionPage page;
    private final Button newModelButton;
    private final Button existingModelButton;
    private final List definitionList;
    private ModelDefinition[] definitions = new ModelDefinition[0];

    public ModelDefinitionChooser(Composite parent, ModelDefinitionPage page, String modelName) {
        super(parent, SWT.NONE);
        this.page = page;
        setLayout(new GridLayout(1, false));

        SelectionAdapter listener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                refresh();
            }
        };
        newModelButton = new Button(this, SWT.RADIO);
        newModelButton.setText(String.format(UiMessages.ModelDefinitionChooser_NewModel, modelName));
        newModelButton.setSelection(true);
        newModelButton.addSelectionListener(listener);
        existingModelButton = new Button(this, SWT.RADIO);
        existingModelButton.setText(UiMessages.ModelDefinitionChooser_ExistingModel);
        existingModelButton.addSelectionListener(listener);
        definitionList = new List(this, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
        listData.horizontalIndent = 16;
        definitionList.setLayoutData(listData);
        definitionList.addSelectionListener(listener);
        updateEnablement();
    }

    /**
     * The models on the server; with none, only a new model can be chosen.
     */
    public void setDefinitions(ModelDefinition[] definitions) {
        this.definitions = definitions == null ? new ModelDefinition[0] : definitions;
        definitionList.removeAll();
        for (ModelDefinition definition : this.definitions) {
            definitionList.add(definition.toString());
        }
        if (this.definitions.length == 0) {
            newModelButton.setSelection(true);
            existingModelButton.setSelection(false);
        }
        refresh();
    }

    public boolean isCreateNew() {
        return newModelButton.getSelection();
    }

    /**
     * @return the chosen model on the server, or null when a new model is chosen or none is
     *         selected
     */
    public ModelDefinition getSelectedDefinition() {
        int index = definitionList.getSelectionIndex();
        return isCreateNew() || index < 0 ? null : definitions[index];
    }

    public boolean isSelectionValid() {
        return isCreateNew() || getSelectedDefinition() != null;
    }

    private void refresh() {
        updateEnablement();
        page.setPageComplete(isSelectionValid());
    }

    private void updateEnablement() {
        existingModelButton.setEnabled(definitions.length > 0);
        definitionList.setEnabled(!isCreateNew());
    }
}
