package com.xj.miremex.actions.file;

import com.xj.miremex.actions.AbstractModelsAction;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.xj.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.ui.ActionLabels;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Tools | Check Model Time Units: checks, for each selected model, the model times of its
 * experiments against the model's time units: an experiment that stops at a model time must not
 * stop before its start time, one that stops at a date not before its start date. The result of
 * each model is shown.
 */
public class CheckModelUnitsAction extends AbstractModelsAction {

    public CheckModelUnitsAction(IWorkbenchWindow window) {
        super(window);
        setId("com.xj.miremex.actions.file.CheckModelUnitsAction"); //$NON-NLS-1$
        setText(ActionLabels.checkUnitsText);
    }

    @Override
    public void run() {
        ActionUtilities.applyChanges();
        for (Model model : models) {
            List<String> problems = checkModel(model);
            if (problems.isEmpty()) {
                MessageDialog.openInformation(window.getShell(), ActionLabels.checkUnitsTitle,
                        String.format(ActionLabels.checkUnitsOkFormat, model.getName(), model.getTimeUnits()));
            } else {
                MessageDialog.openWarning(window.getShell(), ActionLabels.checkUnitsTitle,
                        String.format(ActionLabels.checkUnitsProblemsFormat, model.getName(), model.getTimeUnits(),
                                String.join("\n", problems))); //$NON-NLS-1$
            }
        }
    }

    /**
     * The experiments of the model that stop before they start, each as a line of text.
     */
    static List<String> checkModel(Model model) {
        List<String> problems = new ArrayList<String>();
        for (Experiment experiment : model.getExperiments()) {
            ExperimentModelTimeProperties time = experiment.getModelTimeProperties();
            if (time.getStopOption() == StopOptionsEnum.STOP_AT_DATE) {
                if (time.getInitialDate() != null && time.getFinalDate() != null && time.getFinalDate().before(time.getInitialDate())) {
                    problems.add(String.format(ActionLabels.checkUnitsFinalDateBeforeInitialFormat, experiment.getName()));
                }
            } else if (time.getStopOption() == StopOptionsEnum.STOP_AT_TIME && time.getFinalTime() < time.getInitialTime()) {
                problems.add(String.format(ActionLabels.checkUnitsFinalBeforeInitialFormat, experiment.getName()));
            }
        }
        return problems;
    }
}
