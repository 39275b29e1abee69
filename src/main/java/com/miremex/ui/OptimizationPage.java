package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Last page of the sensitivity analysis in the experiment wizard: the editable parameters of the
 * agent type chosen on the first page, each with a check. A checked parameter varies over the
 * range of the previous page; the others keep their default value. The wizard can finish when at
 * least one parameter is checked.
 */
public class OptimizationPage extends WizardPage {

    private Table table;
    private ActiveObjectClass activeClass;
    private final List<Parameter> parameters = new ArrayList<Parameter>();

    public OptimizationPage() {
        super("optimization page"); //$NON-NLS-1$
        setTitle(UiMessages.experimentOptimizationPageTitle);
        setDescription(UiMessages.experimentOptimizationPageDescription);
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        table = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setText(UiMessages.paramNameColumn);
        nameColumn.setWidth(200);
        TableColumn valueColumn = new TableColumn(table, SWT.NONE);
        valueColumn.setText(UiMessages.paramValueColumn);
        valueColumn.setWidth(150);
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (e.detail == SWT.CHECK) {
                    setPageComplete(isPageComplete());
                }
            }
        });
        setControl(composite);
    }

    /**
     * Shows the parameters of the agent type chosen on the first page of the wizard.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible && getWizard() != null) {
            for (IWizardPage page : getWizard().getPages()) {
                if (page instanceof ExperimentTypePage) {
                    setActiveObjectClass(((ExperimentTypePage) page).getActiveObjectClass());
                }
            }
        }
        super.setVisible(visible);
    }

    /**
     * Lists the editable parameters of the class, none checked; a class set again keeps the checks.
     */
    public void setActiveObjectClass(ActiveObjectClass activeClass) {
        if (this.activeClass == activeClass) {
            return;
        }
        this.activeClass = activeClass;
        parameters.clear();
        table.removeAll();
        if (activeClass != null) {
            parameters.addAll(TextMeasureUtils.getEditableParameters(activeClass));
        }
        for (Parameter parameter : parameters) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(0, ModelUtilities.getParameterEditorLabel(parameter));
            item.setText(1, parameter.getDefaultValue() == null ? "" : parameter.getDefaultValue()); //$NON-NLS-1$
        }
        setPageComplete(isPageComplete());
    }

    /**
     * What the experiment does with each parameter listed, in the order listed: a checked one
     * varies (as an INTEGER, BOOLEAN or CONTINUOUS value after its type, with its bounds to be
     * given), the others are FIXED at their default value.
     */
    public Map<Parameter, OptimizationExperimentParamValue> getOptimizationSettings() {
        Map<Parameter, OptimizationExperimentParamValue> settings = new LinkedHashMap<Parameter, OptimizationExperimentParamValue>();
        for (int i = 0; i < parameters.size(); i++) {
            Parameter parameter = parameters.get(i);
            TableItem item = table.getItem(i);
            if (item.getChecked()) {
                settings.put(parameter, new OptimizationExperimentParamValue(parameter,
                        variedType(parameter), "", "", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            } else {
                settings.put(parameter, new OptimizationExperimentParamValue(parameter,
                        OptimizationParamTypeEnum.FIXED, item.getText(1)));
            }
        }
        return settings;
    }

    /**
     * The type a parameter varies as: INTEGER for an int, BOOLEAN for a boolean, else CONTINUOUS.
     */
    static OptimizationParamTypeEnum variedType(Parameter parameter) {
        if ("int".equals(parameter.getType())) { //$NON-NLS-1$
            return OptimizationParamTypeEnum.INTEGER;
        } else if ("boolean".equals(parameter.getType())) { //$NON-NLS-1$
            return OptimizationParamTypeEnum.BOOLEAN;
        }
        return OptimizationParamTypeEnum.CONTINUOUS;
    }

    /**
     * Complete when at least one parameter is checked.
     */
    @Override
    public boolean isPageComplete() {
        if (table == null) {
            return false;
        }
        for (TableItem item : table.getItems()) {
            if (item.getChecked()) {
                return true;
            }
        }
        return false;
    }
}
