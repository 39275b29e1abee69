package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;

import java.io.File;

/**
 * Makes the new, empty model of the new-model wizard: named after its file, with the class
 * "Main" and the experiment "Simulation" that runs it. The model is neither saved nor opened here.
 */
final class ModelFactory {

    private static final String MODEL_FILE_EXTENSION = ".alp"; //$NON-NLS-1$

    private ModelFactory() {
    }

    /**
     * @param folder the folder of the model, as the wizard's page gives it
     * @param fileName the path of the model's file
     * @return the new model
     */
    static Model createModel(String folder, String fileName) {
        String name = new File(fileName).getName();
        if (name.endsWith(MODEL_FILE_EXTENSION)) {
            name = name.substring(0, name.length() - MODEL_FILE_EXTENSION.length());
        }
        new File(folder).mkdirs();
        Model model = (Model) JavaClassFactory.create(Model.class);
        model.setName(name);
        model.setModelFolder(folder);
        model.setFileName(fileName);

        ActiveObjectClass main = (ActiveObjectClass) JavaClassFactory.create(ActiveObjectClass.class);
        main.setName("Main"); //$NON-NLS-1$
        model.addModelElement(main);

        SimulationExperiment simulation = (SimulationExperiment) JavaClassFactory.create(SimulationExperiment.class);
        simulation.setName("Simulation"); //$NON-NLS-1$
        simulation.setActiveObjectClass(main);
        model.addModelElement(simulation);
        return model;
    }
}
