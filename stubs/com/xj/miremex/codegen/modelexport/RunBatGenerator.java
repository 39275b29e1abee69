/*
 * Plain stand-in of the code generator's model export (com.xj.miremex.codegen.modelexport), which
 * is not part of this repository: it writes the run script from its arguments only.
 */
package com.xj.miremex.codegen.modelexport;

import com.miremex.ui.ExportConstants;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;

import java.util.List;

/**
 * The run script of an exported model: for an application it starts java with model.jar, the
 * engine jars and the jars of lib on the class path, and the experiment's class as main class; for
 * an applet it opens the model's HTML page.
 */
public class RunBatGenerator implements IRunBatGenerator {

	@Override
	public String generate(FileType fileType, ExportConstants.Platform platform, IExperiment experiment, List<String> engineJarNames,
			boolean isApplet, boolean isOptQuestNeeded) {
		boolean windows = fileType == FileType.WINDOWS_BAT;
		String newLine = windows ? "\r\n" : "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		String modelName = experiment.getModel().getName();
		StringBuilder script = new StringBuilder();
		if (windows) {
			script.append("@echo off").append(newLine); //$NON-NLS-1$
			script.append("cd /d \"%~dp0\"").append(newLine); //$NON-NLS-1$
		} else {
			script.append("#!/bin/sh").append(newLine); //$NON-NLS-1$
			script.append("cd \"$(dirname \"$0\")\"").append(newLine); //$NON-NLS-1$
		}
		if (isApplet) {
			String page = modelName + ".html"; //$NON-NLS-1$
			if (windows) {
				script.append("start \"\" \"").append(page).append('"').append(newLine); //$NON-NLS-1$
			} else if (fileType == FileType.MAC_SH) {
				script.append("open \"").append(page).append('"').append(newLine); //$NON-NLS-1$
			} else {
				script.append("xdg-open \"").append(page).append('"').append(newLine); //$NON-NLS-1$
			}
			return script.toString();
		}
		char separator = windows ? ';' : ':';
		StringBuilder classPath = new StringBuilder("model.jar"); //$NON-NLS-1$
		if (engineJarNames != null) {
			for (String jar : engineJarNames) {
				classPath.append(separator).append(jar);
			}
		}
		// lib holds the libraries, the model's jars and, when needed, the optimizer's jar
		classPath.append(separator).append("lib/*"); //$NON-NLS-1$
		String mainClass = experiment.getModel().getJavaPackageName() + "." + experiment.getName(); //$NON-NLS-1$
		script.append("java -cp \"").append(classPath).append("\" ").append(mainClass) //$NON-NLS-1$ //$NON-NLS-2$
				.append(windows ? " %*" : " \"$@\"").append(newLine); //$NON-NLS-1$ //$NON-NLS-2$
		return script.toString();
	}
}
