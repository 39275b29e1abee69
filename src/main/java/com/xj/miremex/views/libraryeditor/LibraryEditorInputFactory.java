/*
 * Saves and rebuilds LibraryEditorInput objects across workbench restarts. saveState writes the
 * library id as a decimal string under libraryIdKey. createElement reads that id back and scans
 * the libraries of each workspace model in turn, returning an input for the first library with
 * that id. getFactoryId exposes the id the inputs report, so the workbench can route their
 * mementos back here.
 */
package com.xj.miremex.views.libraryeditor;

import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.Library;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class LibraryEditorInputFactory implements IElementFactory {

	private static final String factoryId = "com.xj.miremex.views.libraryeditor.LibraryEditorInputFactory";
	private static final String libraryIdKey = "libraryId";

	@Override
	public IAdaptable createElement(IMemento memento) {
		String libraryIdString = memento.getString(libraryIdKey);
		// A memento without the key restores nothing.
		if (libraryIdString == null)
			return null;
		// A non-numeric value makes parseLong throw NumberFormatException.
		Long libraryId = Long.parseLong(libraryIdString);
		MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		ArrayList<Model> models = new ArrayList<Model>(workspace.getModels());
		for (int i = 0; i < models.size(); i++) {
			Library library = null;
			Model model = models.get(i);
			ArrayList<Library> libraries = new ArrayList<Library>(model.getLibraries());
			for (int j = 0; j < libraries.size(); j++) {
				if (libraries.get(j).getId() == libraryId.longValue()) {
					library = libraries.get(j);
					return new LibraryEditorInput(library);
				}
			}
		}
		// Reached when no model in the workspace holds a library with the stored id.
		return null;
	}

	public static String getFactoryId() {
		return factoryId;
	}

	public static void saveState(IMemento memento, LibraryEditorInput libraryEditorInput) {
		memento.putString(libraryIdKey, Long.valueOf(libraryEditorInput.getLibrary().getId()).toString());
	}

}
