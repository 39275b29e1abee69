/*
 * Converts a chosen set of embedded objects inside their enclosing active object class and then
 * selects the results in the model tree. run finds the nearest ActiveObjectClass above the first
 * object and passes it to getConvertedElements. That method asks EmbeddedObjectConverter for the
 * mapping from old to new elements and replaces them through one compound command on the workspace
 * command stack. It also shows the converter's log when the log has entries.
 */
package com.xj.miremex.actions.convert;

import com.xj.miremex.objectmodel.commands.CompoundCommand;
import com.xj.miremex.objectmodel.commands.CreateCommand;
import com.xj.miremex.objectmodel.commands.DeleteCommand;
import com.xj.miremex.objectmodel.elements.AbstractContainerElement;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.ui.ActionLabels;
import com.miremex.ui.CommandLabels;
import com.miremex.ui.EmbeddedObjectConverter;
import com.xj.miremex.views.conversionlog.ConversionLogView;
import com.xj.miremex.views.modeltree.ModelTreeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;

public class ConvertEOsAction extends Action {
	/**
	 * Must not be empty, since run reads its first element and uses only that element's parent
	 * chain to find the owning class.
	 */
	private List<EmbeddedObject> embeddedObjects;
	private ModelTreeView modelTreeView;

	/**
	 * @param embeddedObjects EOs to convert
	 * @param modelTreeView tree view to select converted elements in
	 */
	public ConvertEOsAction(List<EmbeddedObject> embeddedObjects, ModelTreeView modelTreeView) {
		this.embeddedObjects = embeddedObjects;
		this.modelTreeView = modelTreeView;
		setText(ActionLabels.convertEmbeddedObjects);
	}

	@Override
	public void run() {
		// get active object class we are working with
		AbstractModelElement parent = embeddedObjects.get(0).getParent();
		// Walks up through the parents until an ActiveObjectClass is reached; reaching the top
		// without one leaves the action doing nothing.
		while(parent != null && !(parent instanceof ActiveObjectClass)) {
			parent = parent.getParent();
		}

		if (parent == null) {
			return;
		}

		ActiveObjectClass aoc = (ActiveObjectClass) parent;

		// save to select converted elements afterwards
		List<EmbeddedObject> convertedElements = new ArrayList<EmbeddedObject>(getConvertedElements(aoc, embeddedObjects));
		// The converted elements are the values of the converter's mapping, so the tree selects
		// the new elements rather than the originals.
		modelTreeView.setSelection(new StructuredSelection(convertedElements));
		modelTreeView.getViewer().refresh();
	}

	/**
	 * Converts EOs into the elements.
	 * 
	 * @param element
	 *            converts EOs contained in this element
	 * @return list of converted elements
	 */
	public static Collection<EmbeddedObject> getConvertedElements(
			AbstractContainerElement element, List<EmbeddedObject> objects) {
		EmbeddedObjectConverter.ConversionResult res = null;
		EmbeddedObjectConverter converter = new EmbeddedObjectConverter();
		res = converter.convert(objects, element);
		// A null result means the model is left unchanged and null is returned to the caller.
		if (res == null) {
			return null;
		}
		
		CompoundCommand cmd = new CompoundCommand(CommandLabels.convertEmbeddedObjects);
		
		// Each key is an original element and each value is its replacement. The original is
		// deleted and the replacement is created in the given container, in that order, within the
		// same compound command.
		for (Map.Entry<?, EmbeddedObject> c : res.getConvertedElements().entrySet()) {
			cmd.addCommand(new DeleteCommand((AbstractModelElement) c.getKey()));
			
			cmd.addCommand(new CreateCommand(element, c.getValue()));
		}

		// Additional elements produced by the conversion are swapped in the same way, after all
		// converted elements.
		for (Map.Entry<?, ?> c : res.getAdditionalElements().entrySet()) {
			cmd.addCommand(new DeleteCommand((AbstractModelElement) c.getKey()));
			
			cmd.addCommand(new CreateCommand(element, (AbstractModelElement) c.getValue()));
		}
		// One execute applies every delete and create together as a single command.
		MiremexWorkspace.getCommandStack().execute(cmd);
		
		if (converter.getConversionLog().size() != 0) {
			ConversionLogView.showConversionResults(converter.getConversionLog(), element
					.getModel());
		}

		return res.getConvertedElements()
				.values();
	}
}
