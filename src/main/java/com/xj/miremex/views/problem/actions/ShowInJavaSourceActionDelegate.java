/*
 * Reveals the Java source of the element behind a selected compile problem by asking the problem
 * view to locate it in the Java editor. selectionChanged stores the selection and enables the
 * action only for a single Indicator whose reason is a Java compile indicator. run rechecks that
 * the active part is the problem view and hands the first selected element to locateProblem.
 */
package com.xj.miremex.views.problem.actions;

import com.xj.miremex.objectmodel.support.indication.Indicator;
import com.xj.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.xj.miremex.views.problem.IProblemLocationListener;
import com.xj.miremex.views.problem.ProblemView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * The class <code>ShowInJavaSourceActionDelegate</code> is used to select
 * Java code of the element that caused some problem in the Java source editor.
 * 
 */
public class ShowInJavaSourceActionDelegate implements IObjectActionDelegate {
	
	private ISelection selection = null;
	private IWorkbenchPart activePart;

	@Override
	public void run(IAction action) {
		if (activePart == null || !(activePart instanceof ProblemView))
			return;
		
		if (selection == null || selection.isEmpty())
			return;
		
		if (selection instanceof IStructuredSelection) {
			// Holds only when assertions are enabled; otherwise just the first element is used.
			assert ((IStructuredSelection)selection).size() == 1;
			// The second argument to locateProblem picks the Java source as the target, while
			// ShowInProperties passes LOCATE_IN_PROPERTIES.
			Indicator problem = (Indicator)((IStructuredSelection)selection).getFirstElement();
			((ProblemView)activePart).locateProblem(problem, IProblemLocationListener.LOCATE_IN_JAVA_SOURCE);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;

		boolean enabled = false;
		
		// The nested checks leave the action disabled for an empty, unstructured or multiple
		// selection, or for an element that is not a compile-reason Indicator, so the cast in run
		// only ever meets such indicators.
		if (!selection.isEmpty())
			if (selection instanceof IStructuredSelection)
				if (((IStructuredSelection) selection).size() == 1) {
					Object selectedProblem = ((IStructuredSelection)selection).getFirstElement();
					if (selectedProblem instanceof Indicator && 
					    IndicatorReasonEnum.JAVA_COMPILE_INDICATOR.equals(((Indicator)selectedProblem).getReason()))
						enabled = true;
				}
		action.setEnabled(enabled);
	}

	@Override	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.activePart = targetPart;
	}

}
