/*
 * Wraps a Library as workbench editor input. Two inputs are equal when their libraries are equal,
 * so the workbench reuses an open editor for the same library. Saving and restoring go through
 * LibraryEditorInputFactory, which stores the library id.
 */
package com.xj.miremex.views.libraryeditor;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.library.Library;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class LibraryEditorInput implements IEditorInput, IPersistableElement {

	private Library library;

	public LibraryEditorInput(Library library) {
		this.library = library;
	}

	public boolean exists() {
		return true;
	}
	public ImageDescriptor getImageDescriptor() {
		return null;
	}
	public String getName () {
		// Empty when no library is set; otherwise the name of the library's owning model, not of
		// the library.
		String name = "";
		if (library != null) {
			name = library.getModel().getName();
		}
		return name;
	}
	public IPersistableElement getPersistable() {
		return this;
	}
	public String getToolTipText() {
		return "Library";
	}

	public Object getAdapter(Class adapterType) {
		// Only AbstractModelElement requests are answered, with the library; any other type yields
		// null.
		if (adapterType.equals(AbstractModelElement.class)) {
			return library;
		}
		return null;
	}

	public Library getLibrary() {
		return library;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LibraryEditorInput) {
			if (((LibraryEditorInput)obj).getLibrary().equals(this.library)) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes through the library so it agrees with equals; a null library gives 0.
		return library == null ? 0 : library.hashCode();
	}

	@Override
	public void saveState(IMemento memento) {
		LibraryEditorInputFactory.saveState(memento, this);
	}

	@Override
	public String getFactoryId() {
		return LibraryEditorInputFactory.getFactoryId();
	}

}
