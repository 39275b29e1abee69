package com.miremex.ui;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

/**
 * The platforms that a model is exported for, and where the files that an export copies for them
 * lie: the native files of the 3D graphics for each platform and the Java Web Start files of 3D
 * applets, both in the 3D graphics bundle.
 */
public final class ExportConstants {

	/**
	 * A platform that an exported model runs on. WINDOWS, LINUX and ALL are groups of the others.
	 */
	public enum Platform {
		WINDOWS,
		WINDOWS_32,
		WINDOWS_64,
		LINUX,
		LINUX_32,
		LINUX_64,
		MAC,
		ALL
	}

	private static final String GRAPHICS_3D_BUNDLE = "com.xj.miremex.graphics3d"; //$NON-NLS-1$
	private static final String NATIVE_FOLDER = "native"; //$NON-NLS-1$

	private ExportConstants() {
	}

	/**
	 * The folder, under the export's lib folder, of a platform's native files (also their folder
	 * under "native" in the 3D graphics bundle); null for a group of platforms.
	 */
	public static String getPlatformFolder(Platform platform) {
		switch (platform) {
		case WINDOWS_32:
			return "windows32"; //$NON-NLS-1$
		case WINDOWS_64:
			return "windows64"; //$NON-NLS-1$
		case LINUX_32:
			return "linux32"; //$NON-NLS-1$
		case LINUX_64:
			return "linux64"; //$NON-NLS-1$
		case MAC:
			return "macosx"; //$NON-NLS-1$
		default:
			return null;
		}
	}

	/**
	 * The native files of the 3D graphics for one platform; none for a group of platforms or when
	 * the 3D graphics bundle is not installed.
	 */
	public static IPath[] getPlatformJars(Platform platform) {
		String folder = getPlatformFolder(platform);
		if (folder == null) {
			return new IPath[0];
		}
		return getBundleFiles(NATIVE_FOLDER + "/" + folder, new FileFilter() { //$NON-NLS-1$
			public boolean accept(File file) {
				return file.isFile();
			}
		});
	}

	/**
	 * The files of a folder of the 3D graphics bundle that the filter accepts, e.g. of
	 * "webstart/jogl"; none when the bundle or the folder is missing.
	 */
	public static IPath[] getWebstartJars(String folder, FileFilter filter) {
		return getBundleFiles(folder.replace(File.separatorChar, '/'), filter);
	}

	private static IPath[] getBundleFiles(String folder, FileFilter filter) {
		List<IPath> paths = new ArrayList<IPath>();
		Bundle bundle = org.eclipse.core.runtime.Platform.getBundle(GRAPHICS_3D_BUNDLE);
		URL url = bundle == null ? null : bundle.getEntry(folder);
		if (url != null) {
			try {
				File[] files = new File(FileLocator.toFileURL(url).getPath()).listFiles(filter);
				if (files != null) {
					for (File file : files) {
						paths.add(new Path(file.getAbsolutePath()));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return paths.toArray(new IPath[paths.size()]);
	}
}
