package com.xj.miremex.views.problem;

import com.xj.miremex.objectmodel.support.indication.Indicator;

/**
 * Listener used to reveal the location of a problem.
 */
public interface IProblemLocationListener {
	/**
	 * Location type codes passed to locateProblem; -1 means no particular place.
	 */
	final int LOCATE_UNDEFINED = -1;
	final int LOCATE_IN_JAVA_SOURCE = 1;
	final int LOCATE_IN_PROPERTIES = 2;
	final int LOCATE_BY_DOUBLECLICK = 3;
	final int LOCATE_IN_GE= 4;

	public void locateProblem(Indicator indicator, int locationType);
}
