/*
 * Plain stand-in of the code generator's model export (com.xj.miremex.codegen.modelexport), which
 * is not part of this repository: the Java Web Start file of an applet that shows 3D.
 */
package com.xj.miremex.codegen.modelexport;

import com.xj.miremex.objectmodel.elements.experiment.IExperiment;

import java.util.List;

/**
 * Writes model.jnlp, which an applet with 3D graphics is started through.
 */
public interface IAppletJnlpGenerator {

	/**
	 * @param experiment the experiment that the applet runs
	 * @param engineJarNames the jars besides model.jar, relative to the export folder
	 * @param encoding the charset that the file is written in, declared in it
	 * @return the text of the file
	 */
	String generate(IExperiment experiment, List<String> engineJarNames, String encoding);
}
