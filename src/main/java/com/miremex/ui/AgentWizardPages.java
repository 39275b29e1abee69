/*
 * Builds the ordered list of wizard pages for creating an agent and fills in the shared creation
 * model. The constructor checks the agent's flowchart usage. When there is one, it uses the short
 * two-page list and presets the scope, the template and library flags, the usage and a palette
 * template. Otherwise it uses the full eight-page list with no presets. Every page gets the same
 * AgentCreationModel that configureUsage writes to, and getPages returns the list built once in
 * the constructor.
 */
package com.miremex.ui;

import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.FlowChartsUsage;
import com.xj.miremex.objectmodel.elements.agents.FakeAgent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public class AgentWizardPages {
    private ActiveObjectClass objectClass;
    private AgentCreationModel wizardContext;
    private List<IWizardPage> pages;

    public AgentWizardPages(FakeAgent agent, ActiveObjectClass aClass, AgentCreationModel wizardContext) {
        objectClass = aClass;
        this.wizardContext = wizardContext;
        FlowChartsUsage usage = agent.getFlowChartsUsage();
        if (usage != null) {
            pages = createAgentPages();
            // The presets are written after the pages are constructed; the pages hold a reference
            // to the same model object.
            configureUsage(usage);
        } else {
            pages = createDefaultPages();
        }
    }

    private void configureUsage(FlowChartsUsage usage) {
        wizardContext.creationMode.set(AgentScope.AGENT_TYPE_ONLY);
        wizardContext.fromTemplate.set(true);
        wizardContext.libraryRequired.set(true);
        wizardContext.flowChartsUsage.set(usage);
        // Each listed usage gets its own template from eight builder arguments; the rail car and
        // train templates pass null in some slots, and they and the pedestrian template pass true
        // as the last argument.
        switch (usage) {
            case ENTITY:
                wizardContext.template.set(
                        new PaletteItemTemplate.Builder("MyEntity", "MyEntity", "MyEntity", "General", "Person", "People", "Person", false)
                                .build());
                break;
            case RESOURCE_UNIT:
                wizardContext.template.set(
                        new PaletteItemTemplate.Builder("Resource", "Resource", "Resource", "General", "Person", "People", "Person", false)
                                .build());
                break;
            case PED:
                wizardContext.template.set(
                        new PaletteItemTemplate.Builder("Pedestrian", "Pedestrian", "Pedestrian", "General", "Person", "People", "Person", true)
                                .build());
                break;
            case RAIL_CAR:
                wizardContext.template.set(
                        new PaletteItemTemplate.Builder("RailCar", "RailCar", "RailCar", "General", null, "Railcars", "Locomotive", true)
                                .build());
                break;
            case TRAIN:
                wizardContext.template.set(
                        new PaletteItemTemplate.Builder("Train", "Train", "Train", "General", null, "Railcars", null, true)
                                .build());
                break;
            // Any other usage value leaves the template unset, while the scope, flags and usage
            // set above still apply.
            default:
        }
    }

    public List<IWizardPage> getPages() {
        return pages;
    }

    /**
     * Full flow, used when the agent has no flowchart usage. The order of this list is the order
     * in which getPages hands the pages out.
     */
    private List<IWizardPage> createDefaultPages() {
        List<IWizardPage> list = new ArrayList<IWizardPage>();
        list.add(new ObjectClassWizardPage(objectClass, wizardContext));
        list.add(new AgentOptionsPage(objectClass.getModel(), wizardContext));
        list.add(new ObjectSettingsPage(objectClass, wizardContext));
        list.add(new AgentCreationPage(objectClass, wizardContext));
        list.add(new ModelWizardPage2(objectClass.getModel(), wizardContext));
        list.add(new ModelTypeWizardPage(objectClass.getModel(), true, wizardContext));
        list.add(new ActiveObjectClassPage(objectClass, wizardContext));
        list.add(new ClassSelectionPage(objectClass, wizardContext));
        return list;
    }

    /**
     * Reduced flow for flowchart-based agents: only the two model pages, which are the fifth and
     * sixth pages of the full flow.
     */
    private List<IWizardPage> createAgentPages() {
        List<IWizardPage> list = new ArrayList<IWizardPage>();
        list.add(new ModelWizardPage2(objectClass.getModel(), wizardContext));
        list.add(new ModelTypeWizardPage(objectClass.getModel(), true, wizardContext));
        return list;
    }
}
