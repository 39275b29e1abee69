/*
 * Takes the first selected element and, when it is a Library, prepares every active object class
 * of its model as a library block. A first pass prints each public function that is excluded from
 * build to standard error. A second pass collects property-change commands into one list: build
 * exclusion for links, runtime visibility for members and children, and the flowchart-block flag.
 * The list runs as a single CompoundCommand, named after the action's text, on the workspace
 * command stack. addPropertyChangeCommand drops changes that would not alter a value and appends
 * any related commands right after each change.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.actions.AbstractSelectionListenerAction;
import com.xj.miremex.engine.internal.Utils;
import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.commands.PropertyChangeCommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.AccessTypeEnum;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.xj.miremex.objectmodel.elements.graphical.Function;
import com.xj.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.xj.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.xj.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.elements.util.JointCollection;
import com.xj.miremex.objectmodel.relations.RelatedCommandsFactory;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Internal action automating preparation of library blocks.
 *
 */
public class PrepareLibraryBlocksAction extends AbstractSelectionListenerAction 
{
	public PrepareLibraryBlocksAction(final IWorkbenchWindow window)
	{
		super(window);
		setText("Prepare library blocks");
	}

	@Override
	public void run()
	{
    	// actualSelecton is not declared here, so it comes from the superclass. Only the first
    	// element counts, so a multi-selection prepares at most one library, and any other
    	// selection does nothing.
    	if (actualSelecton instanceof IStructuredSelection) {
    		Object element = ((IStructuredSelection)actualSelecton).getFirstElement();
    		if (element instanceof Library) {
    			Library lib = (Library)element;
    			prepareModel(lib.getModel());
    		}
    	}
	}
	
	/*
	 * For each object class:
	 *		- replicate "Exclude from build" property into linked elements
	 *		- hide non-public functions and variables and those tagged with @MireMexInternalAPI
	 *		- show parameters
	 *		- show public functions and variables w/o @MireMexInternalAPI
	 * 		- hide children (embedded objects, connectors, events, state chart elements)
	 * 		- mark the class as a flowchart block
	 * 
	 */
	private void prepareModel(Model model)
	{
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			
			// report public functions excluded from build
			for (Function f : aoc.getFunctions()) {
				if (f.getAccess() == AccessTypeEnum.publicAccess && f.isExcludeFromBuild()) {
					System.err.println("Found ignored public parameter of " + aoc.getName() + ": " + f.getName());
				}
			}
		}
		
		final Boolean FALSE = Boolean.FALSE;
		final Boolean TRUE = Boolean.TRUE;
		
		List<ICommand> commands = new ArrayList<ICommand>();
		
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			
			// replicate "exclude from build" property into linked elements
			Object excludeFromBuild = aoc.getAdapter(IPropertySource.class).getPropertyValue("Exclude From Build");
			for (AbstractModelElement ee : new JointCollection<AbstractModelElement>(aoc.getContainerLinks(), aoc.getAgentLinks())) {
				addPropertyChangeCommand(ee, "Exclude From Build", excludeFromBuild, commands);
			}
			
			// hide non-public or tagged functions
			for (Function f : aoc.getFunctions()) {
				// Only public functions without the internal tag are left alone here. For example,
				// a public function whose modifier code contains the tag falls through and is
				// hidden, as is any non-public function.
				if (f.getAccess() == AccessTypeEnum.publicAccess && !containsInternalApiTag(f.getCustomModifierCode())) {
					continue;
				}
				addPropertyChangeCommand(f, "Show At Runtime", FALSE, commands);
			}
			
			// hide internal variables
			for (PlainVariable v : aoc.getPlainVariables()) {
				if (v.getAccessType() == AccessTypeEnum.publicAccess && !containsInternalApiTag(v.getCustomModifierCode())) {
					continue;
				}
				addPropertyChangeCommand(v, "Show At Runtime", FALSE, commands);
			}
			for (CollectionVariable v : aoc.getCollectionVariables()) {
				if (v.getAccessType() == AccessTypeEnum.publicAccess && !containsInternalApiTag(v.getCustomModifierCode())) {
					continue;
				}
				addPropertyChangeCommand(v, "Show At Runtime", FALSE, commands);
			}

			// show parameters
			for (Parameter param : aoc.getParameters()) {
				// Parameters are shown whatever their access or tags.
				addPropertyChangeCommand(param, "Show At Runtime", TRUE, commands);
			}

			// show public functions and variables w/o tag
			for (Function f : aoc.getFunctions()) {
				// This test is the exact negation of the hiding test above, so no function or
				// variable gets both a hide and a show command.
				if (f.getAccess() != AccessTypeEnum.publicAccess || containsInternalApiTag(f.getCustomModifierCode())) {
					continue;
				}
				addPropertyChangeCommand(f, "Show At Runtime", TRUE, commands);
			}
			for (PlainVariable v : aoc.getPlainVariables()) {
				if (v.getAccessType() != AccessTypeEnum.publicAccess || containsInternalApiTag(v.getCustomModifierCode())) {
					continue;
				}
				addPropertyChangeCommand(v, "Show At Runtime", TRUE, commands);
			}
			for (CollectionVariable v : aoc.getCollectionVariables()) {
				if (v.getAccessType() != AccessTypeEnum.publicAccess || containsInternalApiTag(v.getCustomModifierCode())) {
					continue;
				}
				addPropertyChangeCommand(v, "Show At Runtime", TRUE, commands);
			}
			
			// hide children
			for (AbstractGraphicalElement c : new JointCollection<AbstractGraphicalElement>(aoc.getEmbeddedObjects(), aoc.getConnectors(), aoc.getEvents(), aoc.getDynamicEvents(), aoc.getStateChartElements())) {
				addPropertyChangeCommand(c, "Show At Runtime", FALSE, commands);
			}
			
			// change block icon to Flowchart block
			addPropertyChangeCommand(aoc, "Flowchart block", TRUE, commands);
		}
		
		// When every property already holds its target value, the list is empty and nothing is
		// executed.
		if (!commands.isEmpty()) {
			MiremexWorkspace.getCommandStack().execute(new CompoundCommand(getText(), commands));
		}
	}

	/**
	 * Returns false for null. Otherwise it is a plain substring match, so the tag counts anywhere
	 * in the text.
	 */
	private boolean containsInternalApiTag(String customCode)
	{
		if (customCode != null) {
			if (customCode.contains("@MireMexInternalAPI")) {
				return true;
			}
		}
		return false;
	}

	private void addPropertyChangeCommand(AbstractModelElement e, String propertyName, Object newValue, List<ICommand> commands)
	{
		// A change is skipped when the current value already equals the new one, which keeps a
		// repeated run from adding no-op commands.
		if (Utils.equalsOrNull(e.getAdapter(IPropertySource.class).getPropertyValue(propertyName), newValue)) {
			return;
		}
		commands.add(new PropertyChangeCommand(new StructuredSelection(e), propertyName, newValue));
		
        // Related commands are looked up by property name and appended to the same list right
        // after the change, so they run inside the same compound command. A null factory means
        // there are none.
        RelatedCommandsFactory factory = RelatedCommandsFactory.get(propertyName);
        if (factory != null) {
            factory.createAdditionalCommands(e, newValue, commands);
        }
	}

}
