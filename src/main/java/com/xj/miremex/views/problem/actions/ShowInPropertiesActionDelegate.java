/*
 * Asks the problem view to locate the element behind a selected problem in the properties, using
 * LOCATE_IN_PROPERTIES. The workbench feeds the selection and part through selectionChanged and
 * setActivePart. run acts only when the part is the problem view and the selection is a non-empty
 * structured one, and it passes the first element on.
 */
package com.xj.miremex.views.problem.actions;

import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.views.problem.IProblemLocationListener;
import com.xj.miremex.views.problem.ProblemView;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The class <code>ShowInPropertiesActionDelegate</code> is used to select
 * the element that caused some problem in the properties.
 * 
 */
public class ShowInPropertiesActionDelegate implements IObjectActionDelegate {	

	private ISelection selection = null;
	private IWorkbenchPart activePart;	
	
	@Override
	public void run(IAction action) {
		System.out.println("ShowInPropertiesActionDelegate.run()");
		if (activePart == null || !(activePart instanceof ProblemView))
			return;
		
		if (selection == null || selection.isEmpty())
			return;
		
		if (selection instanceof IStructuredSelection) {
			assert ((IStructuredSelection)selection).size() == 1;
			Indicator problem = (Indicator)((IStructuredSelection)selection).getFirstElement();
			((ProblemView)activePart).locateProblem(problem, IProblemLocationListener.LOCATE_IN_PROPERTIES);			
		}				
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		
		// Starts enabled; the loop turns it off at the first selected Model or Frame and stops,
		// skipping all other elements, so [Indicator, Frame] disables the action and [Indicator]
		// keeps it enabled.
		boolean enabled = true;
		
		if (!selection.isEmpty())
			if (selection instanceof IStructuredSelection) {
				for (Iterator<?> iter = ((IStructuredSelection)selection).iterator(); iter.hasNext(); ) {
					Object selectedProblem = iter.next();
					if (selectedProblem instanceof Model)
						enabled = false;
					else if (selectedProblem instanceof Frame)
						enabled = false;
					else continue;
					break;
				}
				// Reached only for a non-empty structured selection; for any other selection the
				// action keeps its previous enabled state.
				action.setEnabled(enabled);
			}
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.activePart = targetPart;
	}

}
