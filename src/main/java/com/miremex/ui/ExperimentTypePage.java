package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * First page of the experiment wizard: the name and the type of the new experiment, the agent
 * type it runs (the model's first at first) and the experiment whose model time it copies (none,
 * or the model's first). The wizard can finish here only for a type that has no pages of its own.
 */
public class ExperimentTypePage extends WizardPage {

    private final Model model;
    private ExperimentTypeSelection selection;
    private Combo classCombo;
    private Combo baseCombo;

    public ExperimentTypePage(Model model) {
        super("experiment type page"); //$NON-NLS-1$
        this.model = model;
        setTitle(UiMessages.experimentTypePageTitle);
        setDescription(UiMessages.experimentTypePageDescription);
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        ModifyListener listener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validate();
            }
        };
        selection = new ExperimentTypeSelection(composite, SWT.NONE, listener);
        GridData selectionData = new GridData(SWT.FILL, SWT.FILL, true, true);
        selectionData.horizontalSpan = 2;
        selection.setLayoutData(selectionData);

        new Label(composite, SWT.NONE).setText(UiMessages.experimentTopLevelAgentLabel);
        classCombo = new Combo(composite, SWT.READ_ONLY);
        classCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
            classCombo.add(aoc.getName());
        }
        if (classCombo.getItemCount() > 0) {
            classCombo.select(0);
        }

        new Label(composite, SWT.NONE).setText(UiMessages.experimentBaseLabel);
        baseCombo = new Combo(composite, SWT.READ_ONLY);
        baseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        baseCombo.add(UiMessages.experimentNoBase);
        for (Experiment experiment : model.getExperiments()) {
            baseCombo.add(experiment.getName());
        }
        baseCombo.select(baseCombo.getItemCount() > 1 ? 1 : 0);

        SelectionAdapter comboListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                validate();
            }
        };
        classCombo.addSelectionListener(comboListener);
        baseCombo.addSelectionListener(comboListener);
        selection.getNameText().setText(
                JavaClassFactory.generateUniqueName("experiment1", model.getChildren())); //$NON-NLS-1$
        setControl(composite);
        validate();
    }

    /**
     * The name must be a new element name of the model, and an agent type must be chosen.
     */
    private void validate() {
        if (selection == null) {
            return;
        }
        String message = null;
        IStatus status = ValueValidators.validateElementName(model, selection.getNameText().getText());
        if (!status.isOK()) {
            message = status.getMessage();
        } else if (getActiveObjectClass() == null) {
            message = UiMessages.experimentNoTopLevelAgent;
        }
        setErrorMessage(message);
        setPageComplete(message == null);
        if (getContainer() != null && getContainer().getCurrentPage() != null) {
            getContainer().updateButtons();
        }
    }

    /**
     * The name and the type chosen; null before createControl.
     */
    public ExperimentTypeSelection getSelection() {
        return selection;
    }

    /**
     * The agent type that the new experiment runs, or null when none is chosen.
     */
    public ActiveObjectClass getActiveObjectClass() {
        List<ActiveObjectClass> classes = model.getActiveObjectClasses();
        int index = classCombo == null ? -1 : classCombo.getSelectionIndex();
        return index < 0 || index >= classes.size() ? null : classes.get(index);
    }

    /**
     * The experiment whose model time the new one copies, or null for none.
     */
    public Experiment getBaseExperiment() {
        List<Experiment> experiments = model.getExperiments();
        int index = baseCombo == null ? 0 : baseCombo.getSelectionIndex();
        return index < 1 || index > experiments.size() ? null : experiments.get(index - 1);
    }

    /**
     * Complete when the name and the agent type are valid and the type has no pages of its own.
     */
    @Override
    public boolean isPageComplete() {
        return super.isPageComplete() && selection != null && !selection.getType().hasPages();
    }

    /**
     * The next page follows when the name and the agent type are valid and the type has pages.
     */
    @Override
    public boolean canFlipToNextPage() {
        return super.isPageComplete() && selection != null && selection.getType().hasPages();
    }
}
