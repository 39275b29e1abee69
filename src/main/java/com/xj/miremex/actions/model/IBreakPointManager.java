package com.xj.miremex.actions.model;

import com.xj.miremex.objectmodel.elements.AbstractModelElement;

import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * Tracks breakpoints set in code properties of model elements.
 */
public interface IBreakPointManager {

	/**
	 * Toggles breakpoint at given position
	 */	
	public abstract void toggleBreakpoint(AbstractModelElement owner, AbstractModelElement patternOwner, String propertyName, int line);

	/**
	 * @return all currently set breakpoints
	 */
	public abstract IPosition[] getBreakPoints();
	
	/**
	 * Moves breakpoint to the new line in initial class
	 */
	public abstract void moveBreakPoint(IPosition initialPosition, int currentLine);

	public abstract void init();

	public abstract void recreateBreakpoints(IFile filename);

	/**
	 * Returns the breakpoint lines for one property of one element.
	 */
	public abstract List<Integer> getBreakpointsLine(AbstractModelElement patternOwner, String propertyName);
}
