package com.miremex.ui;

import com.xj.miremex.objectmodel.commands.CreateCommand;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.options.Option;
import com.xj.miremex.objectmodel.elements.options.OptionsList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * The wizard of a new agent type of a model, alone: its name, empty or after a template, and the
 * look of its agents. When it finishes, buildCommands gives the commands that create the type,
 * with the template's parameters and the picture chosen.
 */
public class NewActiveObjectWizard extends Wizard {

    /** The Java type of a parameter whose template gives none. */
    private static final String DEFAULT_PARAMETER_TYPE = "double"; //$NON-NLS-1$

    private final Model model;
    private final AgentCreationModel wizardData;
    private ActiveObjectClass createdObjectClass;

    public NewActiveObjectWizard(Model model) {
        this.model = model;
        this.wizardData = new AgentCreationModel(model);
        wizardData.creationMode.set(AgentScope.AGENT_TYPE_ONLY);
        setWindowTitle(UiMessages.AGENT_WIZARD_TITLE);
    }

    /**
     * Each page shows the choices of the pages before it when it is turned to.
     */
    @Override
    public void addPages() {
        addPage(new ObjectSettingsPage(model, wizardData));
        addPage(new ModelWizardPage2(model, wizardData));
        ((WizardDialog) getContainer()).addPageChangingListener(new IPageChangingListener() {
            @Override
            public void handlePageChanging(PageChangingEvent event) {
                ((OwnedPage<?>) event.getTargetPage()).refresh();
            }
        });
    }

    /**
     * The pages write their choices into the wizard data as they are made.
     */
    @Override
    public boolean performFinish() {
        return true;
    }

    /**
     * The choices made in the wizard.
     */
    public AgentCreationModel getWizardData() {
        return wizardData;
    }

    /**
     * The commands that create the agent type chosen, to run as one: the options lists that its
     * parameters take their values from, then the type with its parameters and the picture's
     * element. A parameter has the Java type written as its label and the default value written as
     * its hint; one with a pattern takes the options list of that name, made when the model has
     * none. Each call makes a new agent type, which getCreatedObjectClass then gives.
     */
    public List<ICommand> buildCommands() {
        List<ICommand> commands = new ArrayList<ICommand>();
        Map<String, OptionsList> createdLists = new HashMap<String, OptionsList>();
        ActiveObjectClass objectClass = (ActiveObjectClass) JavaClassFactory.create(ActiveObjectClass.class);
        objectClass.setName(wizardData.elementName.get());
        for (ValueSpec spec : wizardData.parameters.get()) {
            Parameter parameter = (Parameter) JavaClassFactory.create(Parameter.class);
            parameter.setName(spec.getName());
            String type = spec.getLabel();
            parameter.setType(type == null || type.length() == 0 ? DEFAULT_PARAMETER_TYPE : type);
            parameter.setDefaultValue(spec.getHint());
            NamedStringList pattern = spec.getPattern();
            if (pattern != null) {
                OptionsList list = model.findOptionsList(pattern.getName());
                if (list == null) {
                    list = createdLists.get(pattern.getName());
                }
                if (list == null) {
                    list = (OptionsList) JavaClassFactory.create(OptionsList.class);
                    list.setName(pattern.getName());
                    createdLists.put(pattern.getName(), list);
                    for (String item : pattern.getItems()) {
                        list.addOption(new Option(item));
                    }
                    commands.add(new CreateCommand(model, list));
                }
                parameter.setType(list.getName());
            }
            objectClass.addModelElement(parameter);
        }
        AbstractModelElement element = wizardData.selectedElement.get();
        WizardUtils.addElementToClass(objectClass, element, model);
        commands.add(new CreateCommand(model, objectClass));
        createdObjectClass = objectClass;
        return commands;
    }

    /**
     * The agent type that the last buildCommands makes, or null before it is called.
     */
    public ActiveObjectClass getCreatedObjectClass() {
        return createdObjectClass;
    }
}
