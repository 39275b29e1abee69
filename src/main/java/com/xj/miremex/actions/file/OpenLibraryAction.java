package com.xj.miremex.actions.file;

import com.miremex.ui.UiMessages;
import com.xj.miremex.LibrariesLinkMediator;
import com.xj.miremex.actions.model.ExportLibraryAction;
import com.xj.miremex.actions.model.ExternalizeLabelsUtility;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.serialization.ObjectModelSerializerImpl;
import com.xj.miremex.serialization.SerializationException;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens libraries in the workspace from the jars that ExportLibraryAction writes.
 */
public class OpenLibraryAction {

	private OpenLibraryAction() {
	}

	/**
	 * Asks for library jars and opens them; a jar that cannot be read is reported.
	 */
	public static void open(Shell shell) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
		dialog.setFilterNames(new String[] { UiMessages.FILTER_JAR_FILES, UiMessages.FILTER_ALL_FILES });
		dialog.setFilterExtensions(new String[] { "*.jar", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
		if (dialog.open() == null) {
			return;
		}
		for (String name : dialog.getFileNames()) {
			String file = new File(dialog.getFilterPath(), name).getPath();
			try {
				addToWorkspace(read(file));
			} catch (IOException e) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), file, e);
			} catch (SerializationException e) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), file, e);
			}
		}
	}

	/**
	 * Opens the libraries of the jars in the workspace; a jar that cannot be read is logged.
	 */
	public static void loadLibraries(String[] files) {
		for (String file : files) {
			loadLibrary(file, true);
		}
	}

	/**
	 * Reads the library of a jar.
	 *
	 * @param addToWorkspace whether the library is opened in the workspace
	 * @return the library, or null when the jar cannot be read, which is logged
	 */
	public static Library loadLibrary(String file, boolean addToWorkspace) {
		Library library;
		try {
			library = read(file);
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), file, e);
			return null;
		} catch (SerializationException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), file, e);
			return null;
		}
		if (addToWorkspace) {
			addToWorkspace(library);
		}
		return library;
	}

	/**
	 * The library of a jar, with the labels of its resource bundle.
	 */
	private static Library read(String file) throws IOException, SerializationException {
		try (JarFile jar = new JarFile(file)) {
			ZipEntry entry = jar.getEntry(ExportLibraryAction.LIBRARY_ENTRY);
			if (entry == null) {
				throw new SerializationException(file + ": no " + ExportLibraryAction.LIBRARY_ENTRY); //$NON-NLS-1$
			}
			Library library;
			File libraryFile = File.createTempFile("library", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
			try (InputStream in = jar.getInputStream(entry)) {
				Files.copy(in, libraryFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				library = ObjectModelSerializerImpl.loadLibrary(libraryFile);
			} finally {
				libraryFile.delete();
			}
			library.setLibraryFile(new File(file).getAbsolutePath());
			new ExternalizeLabelsUtility().loadParameterLabels(library, jar);
			return library;
		}
	}

	/**
	 * Opens the library in the workspace, in place of one open from the same jar.
	 */
	private static void addToWorkspace(Library library) {
		MiremexWorkspace workspace = MiremexWorkspace.getWorkspace();
		for (Library open : new ArrayList<Library>(workspace.getLibraries())) {
			if (library.getLibraryFile().equals(open.getLibraryFile())) {
				workspace.removeModelElement(open);
			}
		}
		workspace.addModelElement(library);
		LibrariesLinkMediator.get().requestForPropertiesUpdate();
	}
}
