/*
 * Builds a new experiment for a model through a type page followed by per-type branch pages.
 * getNextPage routes from the type page to the first page of the chosen branch, giving that page's
 * panel the chosen active object class and retitling the window, then steps through fixed
 * successors inside the branch. performFinish reads the selection and that branch's pages, asks
 * ExperimentFactory for the element, and copies model-time settings from a base experiment when
 * one was chosen. The result is read back through getCreatedElement.
 */
package com.miremex.ui;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.Experiment;
import com.xj.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.xj.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.xj.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ExperimentWizard extends Wizard {

    /**
     * Built once at class load from the UI plugin bundle's symbolic name and shared by every
     * wizard instance.
     */
    public static final ImageManager imageManager = new ImageManager(MireMexUIPlugin.getDefault()
            .getBundle().getSymbolicName());
    private ExperimentTypePage typePage;
    private CompareParamsPage optionsPage;
    private CompareRunsResultPage sourcePage;
    private MonteCarloParametersPage samplingPage;
    private MonteCarloRunPage runsPage;
    private MonteCarloOutputPage analysisPage;
    private CalibrationExperimentPage calibrationPage;
    private VariationPage variationPage;
    private OptimizationPage optimizationPage;
    private CustomExperimentPage customPage;
    private Model model;
    /**
     * Stays null until performFinish runs.
     */
    private AbstractModelElement createdElement;

    public ExperimentWizard(Model model) {
        this.model = model;
    }

    @Override
    public void addPages() {
        super.addPages();
        setWindowTitle(UiMessages.EXPERIMENT_WIZARD_TITLE);
        // Every page is added up front, and this order is the list that super.getPreviousPage
        // walks back through.
        typePage = new ExperimentTypePage(this.model);
        addPage(typePage);
        optionsPage = new CompareParamsPage();
        addPage(optionsPage);
        sourcePage = new CompareRunsResultPage();
        addPage(sourcePage);
        samplingPage = new MonteCarloParametersPage();
        addPage(samplingPage);
        runsPage = new MonteCarloRunPage();
        addPage(runsPage);
        analysisPage = new MonteCarloOutputPage();
        addPage(analysisPage);
        calibrationPage = new CalibrationExperimentPage();
        addPage(calibrationPage);
        variationPage = new VariationPage();
        addPage(variationPage);
        optimizationPage = new OptimizationPage();
        addPage(optimizationPage);
        customPage = new CustomExperimentPage();
        addPage(customPage);
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == typePage) {
            // Only five types have a branch; any other type, such as SIMULATION, OPTIMIZATION or
            // PARAM_VARIATION, reaches default and falls to the null return, so those types finish
            // from the type page.
            ExperimentTypeSelection.Type type = typePage.getSelection().getType();
            switch (type) {
                case COMPARE_RUNS:
                    optionsPage.getPanel().setActiveObjectClass(typePage.getActiveObjectClass());
                    setWindowTitle(UiMessages.COMPARE_RUNS_TITLE);
                    return optionsPage;
                case MONTE_CARLO:
                    samplingPage.getExperimentPanel().setActiveObjectClass(
                            typePage.getActiveObjectClass());
                    setWindowTitle(UiMessages.MONTE_CARLO_TITLE);
                    return samplingPage;
                case SENSITIVITY_ANALYSiS:
                    variationPage.getPanel().setActiveObjectClass(typePage.getActiveObjectClass());
                    setWindowTitle(UiMessages.SENSITIVITY_TITLE);
                    return variationPage;
                case CALIBRATION:
                    calibrationPage
                            .getPanel().setActiveObjectClass(typePage.getActiveObjectClass());
                    setWindowTitle(UiMessages.CALIBRATION_TITLE);
                    return calibrationPage;
                case CUSTOM:
                    customPage.getExperimentPanel().setActiveObjectClass(
                            typePage.getActiveObjectClass());
                    setWindowTitle(UiMessages.CUSTOM_TITLE);
                    return customPage;
                default:
                    break;
            }
        } else if (page == optionsPage) {
            return sourcePage;
        } else if (page == samplingPage) {
            return runsPage;
        } else if (page == runsPage) {
            return analysisPage;
        } else if (page == variationPage) {
            return optimizationPage;
        }
        // Null tells the dialog there is no next page, which is the case for the last page of each
        // branch and for types without a branch.
        return null;
    }

    @Override
    public boolean performFinish() {
        ExperimentTypeSelection selection = typePage.getSelection();
        String name = selection.getNameText().getText();
        // Each case reads only the pages of its own branch; the name always comes from the type
        // page's text field.
        switch (selection.getType()) {
            case SIMULATION:
                this.createdElement = ExperimentFactory.create(this.model,
                        typePage.getActiveObjectClass(), name);
                break;
            case OPTIMIZATION:
                this.createdElement = ExperimentFactory.createOptimization(this.model,
                        typePage.getActiveObjectClass(), name);
                break;
            case PARAM_VARIATION:
                this.createdElement = ExperimentFactory.createParamVariation(this.model,
                        typePage.getActiveObjectClass(), name);
                break;
            case COMPARE_RUNS:
                this.createdElement = ExperimentFactory.create(this.model,
                        typePage.getActiveObjectClass(), name, optionsPage.getSelectedParams(),
                        sourcePage.getRunItems());
                break;
            case MONTE_CARLO:
                // The run count and step count come back boxed and are unboxed with intValue.
                this.createdElement = ExperimentFactory.create(this.model,
                        typePage.getActiveObjectClass(), name, samplingPage.getRunCount().intValue(),
                        samplingPage.getParameterPairs(), runsPage.getRunSettings(),
                        analysisPage.getOutputs());
                break;
            case SENSITIVITY_ANALYSiS:
                this.createdElement = ExperimentFactory.create(this.model,
                        typePage.getActiveObjectClass(), name, variationPage.getMinValue(),
                        variationPage.getMaxValue(), variationPage.getStepCount().intValue(),
                        optimizationPage.getOptimizationSettings());
                break;
            case CALIBRATION:
                this.createdElement = ExperimentFactory.create(this.model,
                        typePage.getActiveObjectClass(), name, calibrationPage.getParamValues(),
                        calibrationPage.getRuns());
                break;
            case CUSTOM:
                this.createdElement = ExperimentFactory.create(this.model,
                        typePage.getActiveObjectClass(), name, customPage.getExperimentName());
                break;
            default:
                // Any type not handled above throws instead of returning with no element.
                throw new IllegalStateException();
        }
        // Time settings are copied only when the factory returned an Experiment and the type page
        // has a base experiment selected.
        if (this.createdElement instanceof Experiment) {
            Experiment newExperiment = (Experiment) this.createdElement;
            Experiment baseExperiment = typePage.getBaseExperiment();
            if (baseExperiment != null) {
                ExperimentModelTimeProperties baseTimeProperties = baseExperiment
                        .getModelTimeProperties();
                ExperimentModelTimeProperties newTimeProperties = newExperiment
                        .getModelTimeProperties();
                newTimeProperties.setUseCalendar(baseTimeProperties.isUseCalendar());
                newTimeProperties.setInitialTime(baseTimeProperties.getInitialTime());
                newTimeProperties.setFinalTime(baseTimeProperties.getFinalTime());
                newTimeProperties.setInitialDate(baseTimeProperties.getInitialDate());
                newTimeProperties.setFinalDate(baseTimeProperties.getFinalDate());
                // The stop option is skipped only when the base is a SimulationExperiment set to
                // STOP_NEVER and the new element is not a SimulationExperiment. For example, a
                // STOP_NEVER simulation base with a new Monte Carlo experiment keeps the new
                // experiment's own stop option.
                if (!(baseExperiment instanceof SimulationExperiment)
                        || baseTimeProperties.getStopOption() != StopOptionsEnum.STOP_NEVER
                        || (this.createdElement instanceof SimulationExperiment)) {
                    newTimeProperties.setStopOption(baseTimeProperties.getStopOption());
                }
                // The active object class is set here only in the base-experiment case.
                newExperiment.setActiveObjectClass(typePage.getActiveObjectClass());
            }
        }
        return true;
    }

    @Override
    public boolean canFinish() {
        // Finish is possible only from the pages listed here. The sampling and variation pages,
        // and any other page, return false, so their branches must move on to a later page before
        // finishing.
        if (getContainer().getCurrentPage() == typePage) {
            return typePage.isPageComplete();
        } else if (getContainer().getCurrentPage() == optionsPage) {
            return optionsPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == sourcePage) {
            return sourcePage.isPageComplete();
        } else if (getContainer().getCurrentPage() == calibrationPage) {
            return calibrationPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == optimizationPage) {
            return optimizationPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == runsPage) {
            return runsPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == analysisPage) {
            return analysisPage.isPageComplete();
        } else if (getContainer().getCurrentPage() == customPage) {
            return customPage.isPageComplete();
        }
        return false;
    }

    public AbstractModelElement getCreatedElement() {
        return this.createdElement;
    }

    @Override
    public IWizardPage getPreviousPage(IWizardPage page) {
        // Super returns the page added just before the given one, so null comes back only for
        // typePage, the first page added; that case restores the general title.
        IWizardPage previousPage = super.getPreviousPage(page);
        if (previousPage == null) {
            setWindowTitle(UiMessages.EXPERIMENT_WIZARD_TITLE);
        }
        return previousPage;
    }
}
