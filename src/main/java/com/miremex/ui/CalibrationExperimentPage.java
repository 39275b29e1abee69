/*
 * Wizard page that hosts a ParamCalibrationPanel and gives the wizard its rows, calibration runs
 * and parameter values. The panel exists only after createControl runs, so every getter and
 * isPageComplete depend on that call having happened first.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CalibrationExperimentPage extends WizardPage {

    private ParamCalibrationPanel panel;

    public CalibrationExperimentPage() {
        super("calibration experiment page2");
        setTitle(UiMessages.calibrationExperimentPageTitle);
        setDescription(UiMessages.calibrationExperimentPageDescription);
    }


    public void createControl(Composite parent) {
        // The page passes itself to the panel, so the panel can refer back to the page that owns
        // it.
        panel = new ParamCalibrationPanel(parent, SWT.NONE, this);
        setControl(panel);
    }

    public ParamCalibrationPanel getPanel() {
        return panel;
    }

    @Override
    public boolean isPageComplete() {
        // Completion follows the panel's own validation. Before createControl the panel is still
        // null.
        return panel.isValid();
    }

    public ParamCalibrationPanel.CalibrationRow[] getParamRows() {
        return panel.getCalibrationRows();
    }

    public List<Calibration> getRuns() {
        return panel.getCalibrations();
    }

    public Map<Parameter,OptimizationExperimentParamValue> getParamValues() {
        return panel.getParamValues();
    }
}
