/*
 * Declares the debugging entry point for an experiment: starting a debug run under a progress
 * monitor, setting up the view, and exposing the experiment, editor registry and breakpoint
 * manager.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.objectmodel.elements.experiment.IExperiment;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDebugSupport {
	
	public static int CHANGE_BREAKPOINT = 0;
	public static int REMOVE_BREAKPOINT = 1;
			
	public void startDebugging(IProgressMonitor mon, IExperiment ex);
	
	public void setupDebugView();

	public IExperiment getExperiment();
	
	public IJavaEditorRegistry getJavaEditorRegistry();
	
	public IBreakPointManager getBreakPointToggler();
	
	public Object getAdapter(Object clazz);
			
}
