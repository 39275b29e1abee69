package com.miremex.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.program.Program;

/**
 * What the running build is for: the code of the operating system it runs on (123 Windows, 456
 * Mac, 789 Linux, -111 any other), and opening a folder in the system's file browser.
 */
public final class BuildInfo {

	private BuildInfo() {
	}

	/**
	 * The code of the operating system: 123 for Windows, 456 for Mac OS X, 789 for Linux and -111
	 * for any other, which gets no run script and no folder opened after an export.
	 */
	public static int getPlatformCode() {
		String os = Platform.getOS();
		if (Platform.OS_WIN32.equals(os)) {
			return 123;
		}
		if (Platform.OS_MACOSX.equals(os)) {
			return 456;
		}
		if (Platform.OS_LINUX.equals(os)) {
			return 789;
		}
		return -111;
	}

	/**
	 * Whether the export wizards offer to open the export folder when done: on the systems whose
	 * file browser {@link #openFolder(String)} opens.
	 */
	public static boolean isOpenAfterExportEnabled() {
		return getPlatformCode() != -111;
	}

	/**
	 * Opens the folder in the system's file browser.
	 *
	 * @return whether a program was started for it
	 */
	public static boolean openFolder(String path) {
		return Program.launch(path);
	}
}
