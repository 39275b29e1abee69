/*
 * Plain stand-in of the code generator's model export (com.xj.miremex.codegen.modelexport), which
 * is not part of this repository: the script that runs an exported model.
 */
package com.xj.miremex.codegen.modelexport;

import com.miremex.ui.ExportConstants;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;

import java.util.List;

/**
 * Writes the run script of an exported model (a .bat file for Windows, a .sh file for Mac and
 * Linux).
 */
public interface IRunBatGenerator {

	/**
	 * The kinds of run script.
	 */
	enum FileType {
		WINDOWS_BAT(".bat"), //$NON-NLS-1$
		MAC_SH(".sh"), //$NON-NLS-1$
		LINUX_SH(".sh"); //$NON-NLS-1$

		private final String dotExtension;

		FileType(String dotExtension) {
			this.dotExtension = dotExtension;
		}

		/**
		 * The extension of the script's file, with its dot.
		 */
		public String getDotExtension() {
			return dotExtension;
		}
	}

	/**
	 * @param fileType the kind of script
	 * @param platform the platform it runs on (a Windows script may say 32 or 64 bits)
	 * @param experiment the experiment that the script starts
	 * @param engineJarNames the jars besides model.jar, relative to the export folder; null for an
	 *            applet, whose script starts the applet's page
	 * @param isApplet whether the export is an applet
	 * @param isOptQuestNeeded whether the optimizer's jar is on the class path
	 * @return the text of the script
	 */
	String generate(FileType fileType, ExportConstants.Platform platform, IExperiment experiment, List<String> engineJarNames,
			boolean isApplet, boolean isOptQuestNeeded);
}
