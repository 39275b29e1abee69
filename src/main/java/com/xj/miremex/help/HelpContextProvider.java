/*
 * Supplies a help context to the workbench help system. An instance is built from an explicit
 * element collection, from the model elements in a structured selection, or from a fixed class
 * name. When exactly one element is held, getContext derives a class name from it, and for an
 * embedded object from a library package it uses the referenced class name instead. The help
 * system is then looked up with that name prefixed by the core package name. The provider asks to
 * be queried again whenever the selection changes.
 */
package com.xj.miremex.help;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.references.ClassReference;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class HelpContextProvider implements IContextProvider {
	
  /**
   * Stays null when the provider is built from a name, or from a selection that holds no model
   * elements.
   */
  private java.util.Collection<AbstractModelElement> elements = null;
	
  private String helpClassName;
	
	public HelpContextProvider(Collection<AbstractModelElement> elements) {
	  this.elements = elements;
	}
	
	public HelpContextProvider(ISelection selection) {
		if (selection == null || !(selection instanceof IStructuredSelection)) {
			return;
		}
		// Items that are not model elements are skipped. The list is only created when the first
		// model element is found.
		Iterator it = ((IStructuredSelection)selection).iterator();
		while (it.hasNext()) {
		  Object s = it.next();
		  if (s instanceof AbstractModelElement) {
		    if (elements == null)
		      elements = new ArrayList<AbstractModelElement>();
		    elements.add((AbstractModelElement) s);
		  }
		}
	}
	
	public HelpContextProvider(String helpClassName) {
	  this.helpClassName = helpClassName;
	}

	
	@Override
	public IContext getContext(Object target) {
		IContext c = null;
		
		// With no elements or several of them, the name given to the constructor is used, or
		// nothing is looked up if that name is null. The name derived here is kept in the field
		// across later calls.
		if (elements != null && elements.size() == 1) {
		  AbstractModelElement e = elements.iterator().next();
		  helpClassName = e.getClass().getSimpleName();
		  if (e instanceof EmbeddedObject) {
		    EmbeddedObject eo = (EmbeddedObject)e;
		    ClassReference keyRef = eo.getAocReference();
		    // The package name is read only from a resolved reference.
		    if (keyRef.isResolved()) {
		      String key = keyRef.getPackageName();
		      if (ModelUtilities.LIBRARY_PACKAGES.contains(key)) {
		        helpClassName = keyRef.getClassName();
		      }

		    }
		  }
		}
		
		if (helpClassName != null) {
      // For example, a single Transition gives "com.xj.miremex.core.Transition".
      String contextId = HelpManager.CORE_PACKAGE_NAME + "." + helpClassName;
      
      System.out.println("Providing context help for " + contextId);
      
      // The result stays null when helpClassName is null.
      c = HelpSystem.getContext(contextId);
		}
		return c;
	}

	@Override
	public int getContextChangeMask() {
		// Returning SELECTION asks for the context to be requested again when the selection changes.
		return SELECTION;
	}

	@Override
	public String getSearchExpression(Object arg0) {
		return "";
	}
	
}
