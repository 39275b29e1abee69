package com.xj.miremex.actions.model;

import com.miremex.ui.ActionLabels;
import com.miremex.ui.LibraryExportWizard;
import com.xj.miremex.ImageManager;
import com.xj.miremex.actions.ActionUtilities;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.ActiveObjectClass;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.library.AOCEntry;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.serialization.ObjectModelSerializerImpl;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Exports the selected library of a model to a jar, which OpenLibraryAction opens: the library's
 * file, holding copies of the classes it packs, the icons of the library and of its classes and,
 * if chosen, the resource bundle of their labels.
 */
public class ExportLibraryAction extends Action implements ISelectionChangedListener {

	/** The jar entry of the library file. */
	public static final String LIBRARY_ENTRY = "library.xml"; //$NON-NLS-1$

	private static final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	private Library library;

	public ExportLibraryAction() {
		setId("com.xj.miremex.actions.model.ExportLibraryAction"); //$NON-NLS-1$
		setText(ActionLabels.exportLibraryText);
		setImageDescriptor(im.findImage("icons/etool16/ExportLibrary_co.gif")); //$NON-NLS-1$
		setEnabled(false);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		selectionChanged(event.getSelection());
	}

	/**
	 * Enabled while the first selected element is a library of a model.
	 */
	public void selectionChanged(ISelection selection) {
		Object element = selection instanceof IStructuredSelection ? ((IStructuredSelection) selection).getFirstElement() : null;
		library = element instanceof Library && ((Library) element).getModel() != null ? (Library) element : null;
		setEnabled(library != null);
	}

	@Override
	public void run() {
		if (library != null) {
			export(library);
		}
	}

	/**
	 * Asks where to, with the library export wizard, and exports the library there.
	 */
	public static void export(Library library) {
		ActionUtilities.applyChanges();
		LibraryExportWizard wizard = new LibraryExportWizard(library);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		if (dialog.open() == Window.OK) {
			try {
				exportLibrary(library, wizard.getJarPath(), wizard.isExternalizeLabels());
			} catch (IOException e) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), e.getMessage(), e);
			}
		}
	}

	/**
	 * Puts the files of the output folder of the model's build project, its compiled classes, into
	 * the jar, each under its path in that folder.
	 *
	 * @param recursive whether the files of the folder's subfolders go in too, as the packages of
	 *        the classes ask
	 * @param locale the locale the model is exported for; its classes are the same for all
	 * @param exportOption the export's option, which the classes do not depend on
	 * @param experimentClass the class of the experiment the export runs
	 */
	public static void exportClassesToJar(JarCreator jar, Model model, boolean recursive, Locale locale, Boolean exportOption,
			String experimentClass) {
		IProject project = model.getEclipseProjectForBuild();
		try {
			IPath output = JavaCore.create(project).getOutputLocation();
			File folder = project.getWorkspace().getRoot().getFolder(output).getLocation().toFile();
			addFolder(jar, folder, "", recursive); //$NON-NLS-1$
		} catch (JavaModelException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	private static void addFolder(JarCreator jar, File folder, String prefix, boolean recursive) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (recursive) {
					addFolder(jar, file, prefix + file.getName() + '/', true);
				}
			} else {
				jar.add(file, prefix + file.getName());
			}
		}
	}

	/**
	 * Writes the library's jar.
	 *
	 * @param externalizeLabels whether the labels of the classes go to a resource bundle in the jar,
	 *        written beside the model file on the way
	 */
	public static void exportLibrary(Library library, String jarPath, boolean externalizeLabels) throws IOException {
		File libraryFile = File.createTempFile("library", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			Library packed = pack(library);
			ObjectModelSerializerImpl.saveLibrary(packed, libraryFile);
			JarCreator jarCreator = new JarCreator(jarPath);
			jarCreator.open();
			try {
				jarCreator.add(libraryFile, LIBRARY_ENTRY);
				Set<String> icons = new LinkedHashSet<String>();
				icons.add(library.getIconFile());
				for (AOCEntry entry : library.getActiveObjectClasses()) {
					icons.add(entry.getIcon16());
					icons.add(entry.getIcon32());
				}
				icons.remove(null);
				for (String icon : icons) {
					jarCreator.add(new File(ActionUtilities.makeAbsolutePath(icon, library.getModel())), new File(icon).getName());
				}
				if (externalizeLabels) {
					ExternalizeLabelsUtility labels = new ExternalizeLabelsUtility();
					File modelFolder = new File(library.getModel().getFileName()).getParentFile();
					// Keyed by the ids of the copies that the jar holds, in the library's model.
					packed.setParent(library.getParent());
					labels.process(packed, modelFolder.getPath());
					String bundle = ExternalizeLabelsUtility.createBundleName(library) + ".properties"; //$NON-NLS-1$
					jarCreator.add(new File(modelFolder, bundle), bundle);
				}
			} finally {
				jarCreator.close();
			}
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		} finally {
			libraryFile.delete();
		}
	}

	/**
	 * A copy of the library, with its id, whose entries hold copies of their classes: the library
	 * as its file holds it, apart from the model.
	 */
	private static Library pack(Library library) throws CloneNotSupportedException {
		Library packed = library.clone();
		packed.setId(library.getId());
		for (AOCEntry entry : packed.getActiveObjectClasses()) {
			entry.setActiveObjectClass((ActiveObjectClass) entry.getActiveObjectClass().clone());
		}
		return packed;
	}
}
