/*
 * Undoable command that sets one property of a model element through its IPropertySource adapter.
 * The constructor records the current value as oldValue before anything changes. execute writes
 * newValue, undo writes oldValue back, and redo runs execute again. After undo or redo, the
 * library editor for the affected library is opened or brought forward and focused, so the user
 * sees the result.
 */
package com.xj.miremex.views.libraryeditor;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.commands.ICommand;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.miremex.ui.DialogMessages;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySource;

public class LibraryPropertyChangeCommand implements ICommand {

	public LibraryPropertyChangeCommand(AbstractModelElement target, String propName, Object newVal) {
		this.target = target;
		// The adapter is looked up once here; execute, undo and redo all use this same source.
		propertySource = target.getAdapter(IPropertySource.class);
		this.propertyName = propName;
		this.newValue = newVal;
		// For the list-valued AOC entries property, the current entries are copied into a new
		// ArrayList. Later changes to the list the source returned then cannot alter the value
		// that undo restores.
		if (this.propertyName.equals("Library AOC entries")) {
			this.oldValue = new ArrayList();
			List oldValuesList = (List) propertySource.getPropertyValue(propName);
			((ArrayList)oldValue).addAll(oldValuesList);
		} else {
			this.oldValue = propertySource.getPropertyValue(propName);
		}
	}

	public void redo() {
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		execute();
		try {
			LibraryEditorInput editorInput = null;
			// A Library target is opened directly; any other target is cast to Library through its
			// parent, so it must sit directly under a library.
			if (target instanceof Library) {
				editorInput = new LibraryEditorInput((Library)target);
			} else {
				editorInput = new LibraryEditorInput((Library)target.getParent());
			}
			// openEditor brings forward an existing editor whose input is equal, which
			// LibraryEditorInput.equals decides by library.
			win.getActivePage().openEditor(editorInput, "com.xj.miremex.views.libraryeditor.LibraryEditor").setFocus();
		} catch (PartInitException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	public void undo() {
		IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		propertySource.setPropertyValue(propertyName, oldValue);
		try {
			LibraryEditorInput editorInput = null;
			if (target instanceof Library) {
				editorInput = new LibraryEditorInput((Library)target);
			} else {
				editorInput = new LibraryEditorInput((Library)target.getParent());
			}
			win.getActivePage().openEditor(editorInput, "com.xj.miremex.views.libraryeditor.LibraryEditor").setFocus();
		} catch (PartInitException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	public void execute() {
		propertySource.setPropertyValue(propertyName, newValue);
	}

	public String getCommandName() {
		return DialogMessages.libraryPropertyChangeCommandName;
	}

	private AbstractModelElement target;

	private IPropertySource propertySource;

	private String propertyName;

	private Object oldValue;

	private Object newValue;

}
