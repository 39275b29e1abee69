/*
 * Follows the workbench selection and the tabs of the properties view in order to show help for
 * the current model element. selectionChanged records a lone selected element in the static
 * currentElement. When the part is a property sheet, it also adds the shared tab listener to that
 * sheet's tabbed page, and partClosed removes the listener again. When a tab is picked, the
 * listener defers work to the UI thread's async queue, shows help for that tab, and then asks
 * ChangesMediator to commit model changes. makeHelpContextId turns the element's kind and the tab
 * index into a context id.
 */
package com.xj.miremex.help;

import com.xj.miremex.ChangesMediator;
import com.xj.miremex.internal.views.properties.tabbed.TabSelectionEvent;
import com.xj.miremex.internal.views.properties.tabbed.TabSelectionListener;
import com.xj.miremex.internal.views.properties.tabbed.view.PropertyComposite;
import com.xj.miremex.objectmodel.elements.AbstractModelElement;
import com.xj.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.xj.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.xj.miremex.objectmodel.elements.references.ClassReference;
import com.xj.miremex.views.properties.tabbed.PropertySheetPage;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * Tells the help system, which help to display according to the current active part
 * selection, property page, and property tab.
 */
public class HelpManager implements IPartListener, ISelectionListener {
	
	/**
	 * Prefix of every help context id built in this class and in HelpContextProvider.
	 */
	public static final String CORE_PACKAGE_NAME = "com.xj.miremex.core";
	
	public static final String SEARCH_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".SearchView";
	public static final String PROBLEMS_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".ProblemsView";
	public static final String PROJECTS_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".ProjectsView";
	public static final String GRAPHICAL_EDITOR_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".GraphicalEditor";
	public static final String LOG_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".LogView";
	public static final String DEBUG_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".DebugView";
	public static final String PALETTE_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".PaletteView";
	public static final String BREAKPOINTS_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".BreakpointsView";
	public static final String VARIABLES_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".VariablesView";
	public static final String EXPRESSIONS_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".ExpressionsView";
	
	/**
	 * Static, so it is shared by all instances. It is set only by a non-empty selection of exactly
	 * one item, so a multi-item selection keeps the previous element.
	 */
	public static Object currentElement;
	
	/**
	 * A single static listener, so the same instance that selectionChanged adds is the one that
	 * partClosed removes.
	 */
	private static TabSelectionListener tabListener = new TabSelectionListener() {
		@Override
		public void tabSelected(final TabSelectionEvent event) {

			System.out.println(".tabSelected()");
			
			// Runs the help display later on the UI thread, after the tab selection event has been
			// handled.
			Display.getCurrent().asyncExec(new Runnable() {
				@Override
				public void run() {
					showHelpForPropertiesTab(event.tabNumber);
					// Model changes are committed only after the help for the tab has been
					// requested.
					ChangesMediator.get().requestModelChangesCommit();
				}
			});

		}
	};
	
	@Override
	public synchronized void partActivated(IWorkbenchPart part) {
		
		
	}

	@Override
	public void partBroughtToTop(IWorkbenchPart arg0) {

	}

	@Override
	public void partClosed(IWorkbenchPart part) {
		// The listener is removed only when the closing sheet's current page is a tabbed
		// PropertySheetPage.
		if (part instanceof PropertySheet) {
			PropertySheet sheet = (PropertySheet) part;

			if (sheet.getCurrentPage() instanceof PropertySheetPage) {
				PropertySheetPage page = (PropertySheetPage) sheet.getCurrentPage();
				PropertyComposite pc = (PropertyComposite)page.getControl();
				pc.removeTabSelectionListener(tabListener);
			}
		}
	}

	@Override
	public synchronized void partDeactivated(IWorkbenchPart part) {
		
	}

	@Override
	public void partOpened(IWorkbenchPart arg0) {

	}
	

	/**
	 * Attaches the given listener to the sheet's current page only if that page is a tabbed
	 * PropertySheetPage. It is called on every selection change inside a property sheet.
	 */
	public static void attachTabListenerToPropertySheet(PropertySheet sheet, TabSelectionListener tabListener) {
		if (sheet.getCurrentPage() instanceof PropertySheetPage) {
			PropertySheetPage page = (PropertySheetPage) sheet.getCurrentPage();
			PropertyComposite pc = (PropertyComposite) page.getControl();
			pc.addTabSelectionListener(tabListener);
	  }
	}
	
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
	  
	  // isEmpty is called before the instanceof test, so selection must not be null.
	  if (!selection.isEmpty() && selection instanceof IStructuredSelection) 
	  {
	    IStructuredSelection sel = (IStructuredSelection) selection;
	    if (sel.size() == 1) {
	      currentElement = sel.getFirstElement();
	    }
	  }
	  
		// The listener is attached whenever the part is a property sheet, even if the selection
		// did not change currentElement.
		if (part instanceof PropertySheet) {
			attachTabListenerToPropertySheet((PropertySheet)part, tabListener);
		}
	}
	
	public static void showHelpForPropertiesTab(int tabIndex) {
	  // Nothing is shown until a single element has been selected, nor when that element is not a
	  // model element.
	  if (currentElement == null)
      return;
	  IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
    if (currentElement instanceof AbstractModelElement) {
      helpSystem.displayHelp(makeHelpContextId((AbstractModelElement) currentElement, tabIndex));
    }
	}

	
	
	
  /**
   * Builds "<core package>.<name>", for example "com.xj.miremex.core.State_2" for a State element
   * on tab 2.
   */
  public static String makeHelpContextId(AbstractModelElement element, int tabIndex) {
    String helpContextId = null;
    
    // An embedded object gets its own id only if its class reference is resolved and lies in one
    // of three library packages. The id is then the core package plus the referenced class name,
    // and the tab index is ignored.
    if (element instanceof EmbeddedObject)
    {
      EmbeddedObject eo = (EmbeddedObject)element;
      ClassReference keyRef = eo.getAocReference();
      if (keyRef != null && keyRef.isResolved()) {
      if (keyRef.getPackageName().equals("com.xj.miremex.libraries.enterprise") ||
          keyRef.getPackageName().equals("com.xj.miremex.libraries.pedestrian6") ||
          keyRef.getPackageName().equals("com.xj.miremex.libraries.rail"))
      helpContextId = CORE_PACKAGE_NAME + "." + keyRef.getClassName();
      }
    }
    else {
      // Only tab 0 of a Transition has a special case. A transition that exits from a branch maps
      // to transitionBranch_0, and any other transition maps to Transition_0.
      switch (tabIndex) {
      case 0:
        if (element instanceof Transition) {
          if (((Transition)element).exitsFromBranch())
            helpContextId = CORE_PACKAGE_NAME + "." + "transitionBranch_0";
          else 
            helpContextId = CORE_PACKAGE_NAME + "." + "Transition_0";
        }
      break;
      }
    }
      
    // This fallback also covers embedded objects whose reference is unresolved or outside those
    // packages. For example, an EmbeddedObject on tab 1 gives
    // "com.xj.miremex.core.EmbeddedObject_1".
    if (helpContextId == null)
      helpContextId = CORE_PACKAGE_NAME + "." + element.getClass().getSimpleName() + "_" + tabIndex;
    
    return helpContextId;
  }
}
