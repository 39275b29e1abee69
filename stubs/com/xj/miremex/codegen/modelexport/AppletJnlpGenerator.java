/*
 * Plain stand-in of the code generator's model export (com.xj.miremex.codegen.modelexport), which
 * is not part of this repository: it writes the JNLP file from its arguments only.
 */
package com.xj.miremex.codegen.modelexport;

import com.xj.miremex.objectmodel.elements.experiment.IExperiment;

import java.util.List;

/**
 * model.jnlp: the model's name as title, model.jar and each engine jar as resources, and the
 * experiment's applet class as the applet to start.
 */
public class AppletJnlpGenerator implements IAppletJnlpGenerator {

	@Override
	public String generate(IExperiment experiment, List<String> engineJarNames, String encoding) {
		String modelName = experiment.getModel().getName();
		String mainClass = experiment.getModel().getJavaPackageName() + "." + experiment.getName() + "$Applet"; //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder jnlp = new StringBuilder();
		jnlp.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		jnlp.append("<jnlp href=\"model.jnlp\">\r\n"); //$NON-NLS-1$
		jnlp.append("  <information>\r\n    <title>").append(AppletHtmlGenerator.escape(modelName)).append("</title>\r\n  </information>\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		jnlp.append("  <resources>\r\n    <jar href=\"model.jar\" main=\"true\"/>\r\n"); //$NON-NLS-1$
		if (engineJarNames != null) {
			for (String jar : engineJarNames) {
				jnlp.append("    <jar href=\"").append(AppletHtmlGenerator.escape(jar)).append("\"/>\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		jnlp.append("  </resources>\r\n"); //$NON-NLS-1$
		jnlp.append("  <applet-desc name=\"").append(AppletHtmlGenerator.escape(modelName)).append("\" main-class=\"").append(mainClass) //$NON-NLS-1$ //$NON-NLS-2$
				.append("\" width=\"800\" height=\"600\"/>\r\n"); //$NON-NLS-1$
		jnlp.append("</jnlp>\r\n"); //$NON-NLS-1$
		return jnlp.toString();
	}
}
