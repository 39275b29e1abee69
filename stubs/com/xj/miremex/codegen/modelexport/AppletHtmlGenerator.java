/*
 * Plain stand-in of the code generator's model export (com.xj.miremex.codegen.modelexport), which
 * is not part of this repository: it writes the applet page from its arguments only.
 */
package com.xj.miremex.codegen.modelexport;

import com.xj.miremex.objectmodel.elements.experiment.IExperiment;

import java.util.List;

/**
 * The HTML page of an applet export: the title is the model's name, the applet tag starts the
 * experiment's applet class from model.jar and the engine jars (or from model.jnlp for 3D).
 */
public class AppletHtmlGenerator implements IAppletHtmlGenerator {

	@Override
	public String generate(IExperiment experiment, List<String> engineJarNames, boolean graphics3D, String encoding) {
		String modelName = experiment.getModel().getName();
		String code = experiment.getModel().getJavaPackageName().replace('.', '/') + "/" + experiment.getName() + "$Applet.class"; //$NON-NLS-1$ //$NON-NLS-2$
		StringBuilder archive = new StringBuilder("model.jar"); //$NON-NLS-1$
		if (engineJarNames != null) {
			for (String jar : engineJarNames) {
				archive.append(',').append(jar);
			}
		}
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html>\r\n<html>\r\n<head>\r\n"); //$NON-NLS-1$
		html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=").append(encoding).append("\">\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		html.append("<title>").append(escape(modelName)).append("</title>\r\n</head>\r\n<body>\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		html.append("<h1>").append(escape(modelName)).append("</h1>\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
		html.append("<applet code=\"").append(escape(code)).append("\" archive=\"").append(escape(archive.toString())).append("\">\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (graphics3D) {
			html.append("<param name=\"jnlp_href\" value=\"model.jnlp\">\r\n"); //$NON-NLS-1$
		}
		html.append("</applet>\r\n</body>\r\n</html>\r\n"); //$NON-NLS-1$
		return html.toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
}
