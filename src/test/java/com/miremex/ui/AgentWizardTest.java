/*
 * Drives the two agent wizards through a real WizardDialog that does not block, by firing SWT
 * events on widgets that Controls finds, and then checks the wizard's settings or the model. setUp
 * builds a new model for each test, with an agent type Main that ActiveObjectClassWizard takes as
 * the owner of the new agents. Each test opens a single dialog with open, which stores it in the
 * dialog field. press and choose read that field, so they work only after open. The first test
 * also builds the creation commands itself, runs them on the workspace command stack and undoes
 * them.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xj.miremex.components.cbutton.WizardButton;
import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.agents.FakeAgent;
import com.xj.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.xj.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.options.OptionsList;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.serialization.ObjectModelSerializerImpl;
import com.xj.miremex.util.MutablePair;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The agent wizards: the one that creates an agent type alone (NewActiveObjectWizard, as NewAOCAction
 * runs it) and the one that creates agents in an agent type (ActiveObjectClassWizard with the pages of
 * AgentWizardPages), in a model whose agent type Main holds the new agents.
 */
@RunWith(InEquinox.class)
public class AgentWizardTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own parent shell, and
     * tearDown disposes it.
     */
    private final Shell shell = new Shell(Display.getDefault());
    private Model model;
    /**
     * Replaced in every setUp. Tests that need Main under another model reassign it before they
     * open the wizard.
     */
    private ActiveObjectClass main;
    /**
     * Set by open; press and choose read it, so they must come after open.
     */
    private WizardDialog dialog;

    @Before
    public void setUp() {
        model = new Model();
        main = new ActiveObjectClass();
        // The name Main is taken from then on, which aNameThatIsNotValidKeepsTheNamePageIncomplete
        // relies on.
        main.setName("Main");
        model.addModelElement(main);
    }

    @After
    public void tearDown() {
        // The dialog's shell is a child of this shell, so disposing the parent also closes any
        // dialog that is still open.
        shell.dispose();
    }

    private void open(org.eclipse.jface.wizard.IWizard wizard) {
        dialog = new WizardDialog(shell, wizard);
        // Without this, open would run the event loop until the dialog closed, and the test would
        // never reach its next line.
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    private ActiveObjectClassWizard openAgentsWizard() {
        // Main owns the agents the wizard creates; an empty EnumSet and an empty string fill the
        // remaining arguments.
        ActiveObjectClassWizard wizard = new ActiveObjectClassWizard(main, new FakeAgent(null),
                EnumSet.noneOf(ModelLimitType.class), "");
        open(wizard);
        return wizard;
    }

    /** Presses the dialog's button of that label, as a user does. */
    private void press(String label) {
        // Searches the whole dialog shell, so the wizard's Back, Next and Finish buttons are found
        // too; the first match in depth-first order wins.
        for (Button button : Controls.all(dialog.getShell(), Button.class)) {
            if (label.equals(button.getText())) {
                // This calls the selection listeners directly and does not check whether the
                // button is enabled, so tests check isPageComplete or isEnabled themselves.
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        }
        throw new AssertionError(label);
    }

    /**
     * SWT does not keep a radio group consistent when events are sent from code. So every radio
     * under the same parent is deselected except the clicked one, and only then does the selection
     * event fire.
     */
    private static void click(Button radio) {
        for (Button other : Controls.all(radio.getParent(), Button.class)) {
            if ((other.getStyle() & SWT.RADIO) != 0) {
                other.setSelection(other == radio);
            }
        }
        // Fired after the states are set, so listeners that read getSelection see the new choice.
        radio.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Returns the first button, depth first, whose text equals the label; it throws an
     * AssertionError naming the text when there is none.
     */
    private static Button button(Control control, String text) {
        for (Button button : Controls.all(control, Button.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError(text);
    }

    /** Clicks the choice of the first page whose data is that name (Population, Single, Type). */
    private void choose(String name) {
        // Only WizardButtons on the current page are searched, and they are matched by their data,
        // not by their label.
        for (WizardButton button : Controls.all(dialog.getCurrentPage().getControl(), WizardButton.class)) {
            if (name.equals(button.getData())) {
                // These choices react to MouseUp, not to Selection, which is why press cannot be
                // used for them.
                button.notifyListeners(SWT.MouseUp, new Event());
                return;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * If two pairs share a key, the later pair overwrites the earlier one in the map.
     */
    private static Map<String, Object> asMap(List<MutablePair<String, Object>> pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (MutablePair<String, Object> pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }

    @Test
    public void anAgentTypeFromATemplateIsCreatedWithItsParametersAndPicture() {
        NewActiveObjectWizard wizard = new NewActiveObjectWizard(model);
        open(wizard);
        // The settings page is the first page of NewActiveObjectWizard.
        ObjectSettingsPage settings = (ObjectSettingsPage) dialog.getCurrentPage();
        // The auto-name option is chosen before typing, and the first Text on the page is the name
        // field.
        click(button(settings.getControl(), UiMessages.autoNameOption));
        Controls.all(settings.getControl(), Text.class).get(0).setText("Citizen");
        assertTrue(settings.isPageComplete());
        press(IDialogConstants.NEXT_LABEL);
        // Next leads from the name page to ModelWizardPage2.
        assertTrue(dialog.getCurrentPage() instanceof ModelWizardPage2);
        // the template's 3D picture is chosen
        Object3D look = (Object3D) wizard.getWizardData().selectedElement.get();
        assertEquals("person.x3d", look.getFileName());
        // Finishing alone leaves the model unchanged; the test then builds the commands and runs
        // them.
        press(IDialogConstants.FINISH_LABEL);

        // The commands are wrapped in one CompoundCommand, so a single undo at the end reverts all
        // of them together.
        CompoundCommand command = new CompoundCommand("Create agent command");
        for (ICommand c : wizard.buildCommands()) {
            command.addCommand(c);
        }
        MiremexWorkspace.getCommandStack().execute(command);
        ActiveObjectClass citizen = wizard.getCreatedObjectClass();
        assertSame(model, citizen.getModel());
        assertEquals("Citizen", citizen.getName());
        // After execution, the template's picture belongs to the new type.
        assertSame(citizen, look.getParent());
        List<Parameter> parameters = citizen.getParameters();
        assertEquals(2, parameters.size());
        assertEquals("age", parameters.get(0).getName());
        assertEquals("int", parameters.get(0).getType());
        assertEquals("sex", parameters.get(1).getName());
        // The type of the sex parameter is the name of an options list that the commands added to
        // the model.
        OptionsList sex = model.findOptionsList(parameters.get(1).getType());
        assertEquals(2, sex.getOptions().size());

        MiremexWorkspace.getCommandStack().undo();
        assertFalse(model.getActiveObjectClasses().contains(citizen));
        // The undo also removed the options list that the commands had added.
        assertNull(model.findOptionsList(sex.getName()));
    }

    @Test
    public void aPopulationTakesItsCountAndTheSpaceChosen() {
        ActiveObjectClassWizard wizard = openAgentsWizard();
        AgentCreationModel settings = wizard.getSettings();
        choose("Population");
        // The choice is written to the settings at once, and the wizard moves to AgentOptionsPage
        // without Next being pressed.
        assertSame(AgentScope.POPULATION, settings.creationMode.get());
        assertTrue(dialog.getCurrentPage() instanceof AgentOptionsPage);
        // Steps over any pages that lie in between, however many there are, until the count page
        // is shown.
        while (!(dialog.getCurrentPage() instanceof ActiveObjectClassPage)) {
            press(IDialogConstants.NEXT_LABEL);
        }
        // The first Text on the count page holds the number of agents.
        Controls.all(dialog.getCurrentPage().getControl(), Text.class).get(0).setText("250");
        assertTrue(dialog.getCurrentPage().isPageComplete());
        press(IDialogConstants.NEXT_LABEL);
        ClassSelectionPage space = (ClassSelectionPage) dialog.getCurrentPage();
        click(button(space.getControl(), UiMessages.discrete));
        assertTrue(space.isPageComplete());
        press(IDialogConstants.FINISH_LABEL);

        // The text 250 reaches the settings as the integer 250.
        assertEquals(250, settings.agentCount.get().intValue());
        Map<String, Object> properties = asMap(settings.extraProperties.get());
        // The space is stored as a pair in extraProperties under the key Space Type, not in a
        // field of its own.
        assertEquals(SpaceTypeEnum.DISCRETE, properties.get("Space Type"));
    }

    @Test
    public void aNameThatIsNotValidKeepsTheNamePageIncomplete() {
        open(new NewActiveObjectWizard(model));
        ObjectSettingsPage settings = (ObjectSettingsPage) dialog.getCurrentPage();
        // The first Text of the settings page is the name field.
        Text name = Controls.all(settings.getControl(), Text.class).get(0);
        // the name of an element that the model has
        name.setText("Main");
        assertFalse(settings.isPageComplete());
        // no Java identifier
        name.setText("2 trucks");
        assertFalse(settings.isPageComplete());
        // The dialog disables Next while the page is incomplete.
        assertFalse(button(dialog.getShell(), IDialogConstants.NEXT_LABEL).isEnabled());
        name.setText("Truck");
        assertTrue(settings.isPageComplete());
    }

    @Test
    public void pagesWithoutAValidChoiceAreNotComplete() {
        ActiveObjectClassWizard wizard = openAgentsWizard();
        // nothing chosen on the first page
        assertFalse(dialog.getCurrentPage().isPageComplete());
        // No choice has been made yet, so finishing is impossible as well.
        assertFalse(wizard.canFinish());
        choose("Population");
        while (!(dialog.getCurrentPage() instanceof ActiveObjectClassPage)) {
            press(IDialogConstants.NEXT_LABEL);
        }
        // a population of no agents
        Text count = Controls.all(dialog.getCurrentPage().getControl(), Text.class).get(0);
        // A population of zero agents is rejected.
        count.setText("0");
        assertFalse(dialog.getCurrentPage().isPageComplete());
        // The rejected text is not written: the count stays 100 instead of becoming 0.
        assertEquals(100, wizard.getSettings().agentCount.get().intValue());
        // A valid count is needed here, because otherwise the next press would not reach the space
        // page.
        count.setText("10");
        press(IDialogConstants.NEXT_LABEL);
        // a continuous space of a width that is not a number
        ClassSelectionPage space = (ClassSelectionPage) dialog.getCurrentPage();
        click(button(space.getControl(), UiMessages.continuous));
        // With the continuous space chosen, the first Text on the page is the width.
        Controls.all(space.getControl(), Text.class).get(0).setText("wide");
        assertFalse(space.isPageComplete());
        assertFalse(wizard.canFinish());
    }

    @Test
    public void aSingleAgentOfAnExistingTypeTakesItsParametersAndAMapSpace() {
        // Truck and its double parameter load are added before the wizard opens, so the wizard can
        // offer Truck as an existing type.
        ActiveObjectClass truck = new ActiveObjectClass();
        truck.setName("Truck");
        model.addModelElement(truck);
        Parameter load = new Parameter();
        load.setName("load");
        load.setType("double");
        truck.addModelElement(load);
        ActiveObjectClassWizard wizard = openAgentsWizard();
        AgentCreationModel settings = wizard.getSettings();
        choose("Single");
        // Choosing the existing-type option selects Truck, copies its parameters and proposes a
        // default agent name, here truck1 for Truck.
        click(button(dialog.getCurrentPage().getControl(), UiMessages.UseActiveClassOption));
        assertSame(truck, settings.selectedClass.get());
        assertEquals("load", settings.parameters.get().get(0).getName());
        assertEquals("truck1", settings.defaultAgentName.get());
        while (!(dialog.getCurrentPage() instanceof ClassSelectionPage)) {
            press(IDialogConstants.NEXT_LABEL);
        }
        // Chooses the GIS space on the space page.
        click(button(dialog.getCurrentPage().getControl(), UiMessages.gis));
        press(IDialogConstants.FINISH_LABEL);

        assertSame(AgentScope.SINGLE_AGENT, settings.creationMode.get());
        assertEquals(1, settings.parameters.get().size());
        Map<String, Object> properties = asMap(settings.extraProperties.get());
        assertEquals(SpaceTypeEnum.GIS, properties.get("Space Type"));
        // When the model has no map, the map code proposed is map1.
        assertEquals("map1", properties.get("GIS Map Code"));
    }

    @Test
    public void aMapSpaceStartsFromTheMapThatTheAgentTypeKeeps() throws Exception {
        GISMap city = new GISMap();
        city.setName("city");
        // city becomes an element of Main before Main is written out, so the map named in the XML
        // exists.
        main.addModelElement(city);
        // Main, read from a model file that keeps city as the map of its space
        Element xml = ObjectModelSerializerImpl.toElement(main);
        Element mapField = null;
        // Walks the Field descendants until one is named gisMapCode. If there is none, next()
        // throws and the test fails.
        for (Iterator<?> fields = xml.getDescendants(new ElementFilter("Field")); mapField == null;) {
            Element field = (Element) fields.next();
            mapField = "gisMapCode".equals(field.getAttributeValue("name")) ? field : null;
        }
        mapField.setText("city");
        // Reading back gives a new object, so main is reassigned and added to a new model, and
        // openAgentsWizard uses that copy.
        main = (ActiveObjectClass) ObjectModelSerializerImpl.fromElement(xml);
        new Model().addModelElement(main);
        openAgentsWizard();
        choose("Population");
        while (!(dialog.getCurrentPage() instanceof ClassSelectionPage)) {
            press(IDialogConstants.NEXT_LABEL);
        }
        click(button(dialog.getCurrentPage().getControl(), UiMessages.gis));
        // The map combo is the one whose first item is the entry for a new GIS map.
        Combo map = Controls.find(dialog.getCurrentPage().getControl(), Combo.class, c -> c.indexOf(WizardMessages.newGisMap) == 0);
        // The combo starts on the map that the agent type keeps, not on the new-map entry.
        assertEquals("city", map.getText());
    }
}
