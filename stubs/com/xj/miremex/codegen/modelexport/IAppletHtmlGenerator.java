/*
 * Plain stand-in of the code generator's model export (com.xj.miremex.codegen.modelexport), which
 * is not part of this repository: the page that starts an exported model as an applet.
 */
package com.xj.miremex.codegen.modelexport;

import com.xj.miremex.objectmodel.elements.experiment.IExperiment;

import java.util.List;

/**
 * Writes the HTML page of an applet export.
 */
public interface IAppletHtmlGenerator {

	/**
	 * @param experiment the experiment that the applet runs
	 * @param engineJarNames the jars of the export folder that the applet needs besides model.jar,
	 *            relative to that folder
	 * @param graphics3D whether the model shows 3D, which the page then starts through model.jnlp
	 * @param encoding the charset that the page is written in, declared in it
	 * @return the text of the page
	 */
	String generate(IExperiment experiment, List<String> engineJarNames, boolean graphics3D, String encoding);
}
