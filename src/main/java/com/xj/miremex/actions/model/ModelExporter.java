/*
 * Exports a simulation model's experiment into a self-contained folder, with the compiled model
 * jar, its libraries, engine jars, license files, optional 3D/GIS/Excel support files and,
 * depending on the export type, launch scripts or an applet page. export() wraps doExport in an
 * ExportJob and runs it through runWithProgress, using the static runnable context if one was set
 * and the workbench busy cursor otherwise. The job records success in a flag that export() reads
 * after the run returns, even after a failure. prepareForExport builds the model beforehand in the
 * same way.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.codegen.modelexport.AppletHtmlGenerator;
import com.xj.miremex.codegen.modelexport.AppletJnlpGenerator;
import com.xj.miremex.codegen.modelexport.IAppletHtmlGenerator;
import com.xj.miremex.codegen.modelexport.IAppletJnlpGenerator;
import com.xj.miremex.codegen.modelexport.IRunBatGenerator;
import com.xj.miremex.codegen.modelexport.RunBatGenerator;
import com.xj.miremex.objectmodel.elements.ClassPathEntry;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.xj.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.xj.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.xj.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Image;
import com.xj.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.xj.miremex.objectmodel.elements.references.LibraryReference;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.objectmodel.support.ClassPathManager;
import com.miremex.ui.BuildInfo;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.ExportConstants;
import com.miremex.ui.ExternalResourceCollector;
import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.util.FileUtils;
import com.xj.miremex.views.modeltree.commands.Attachment;
import com.xj.miremex.views.modeltree.commands.ICopyHandler;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class ModelExporter
{
	/**
	 * Source of the model and of the experiment name used as the jar subfolder and the launch
	 * entry for scripts and applet pages.
	 */
	private IExperiment experiment;
	/**
	 * Chooses which branches of doExport run; most extra steps are keyed to APPLET, APPLICATION or
	 * RUN_THE_MODEL.
	 */
	private ExportType exportType;
	/**
	 * Target platform for launch scripts and platform-specific 3D files; group values such as ALL
	 * are expanded recursively by copyPlatformFiles.
	 */
	private final ExportConstants.Platform platform;
	/**
	 * Root of the export; lib/ is derived from it and model.jar, the run script and generated
	 * pages are written directly into it.
	 */
	private String outputFolder;
	private Locale locale;
	/**
	 * Passed unchanged to the class export of model.jar.
	 */
	private Boolean exportOption;
	private Model model;
	private boolean openFolderAfterExport;
	
	/**
	 * Shared by every exporter and by prepareForExport; when null, runWithProgress falls back to
	 * the workbench progress service.
	 */
	private static IRunnableContext runnableContext;

	public ModelExporter(IExperiment experiment, ExportType exportType, ExportConstants.Platform platform, String outputFolder, Locale locale, Boolean exportOption, boolean openFolderAfterExport)
	{
		this.experiment = experiment;
		this.exportType = exportType;
		this.platform = platform;
		this.outputFolder = outputFolder;
		this.locale = locale;
		this.exportOption = exportOption;
		this.openFolderAfterExport = openFolderAfterExport;
		// Taken from the experiment once here, so the model always matches the experiment being
		// exported.
		model = experiment.getModel();
	}

	/**
	 * @return whether the export finished; a failure has been shown already
	 */
	public boolean export()
	{
		// Parent shell for the success dialog and the job; this needs an active workbench window.
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		ExportJob job = new ExportJob(shell);
		try {
			runWithProgress(job);
		}
		catch (Throwable e) {
			// The job wraps failures in InvocationTargetException, and the progress service may
			// wrap again, so the loop walks to the innermost cause. For example, a wrapped
			// ExportException wrapping an IOException shows the IOException.
			Throwable cause = e;
			while (cause.getCause()!=null)
				cause = cause.getCause();
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.EXPORT_ERROR, cause);
		}
		// Still read after a failure: the job sets the flag to true only as the last step of a
		// finished doExport, so any exception leaves it false.
		boolean succeeded = job.getResult();
		showResult(succeeded, shell);
		if (openFolderAfterExport && succeeded) {
			try {
				// The export's own folder opens, which also holds the run script that it wrote.
				BuildInfo.openFolder(new File(outputFolder).getCanonicalPath());
			}
			catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
		return succeeded;
	}

	private void showResult(boolean succeeded, Shell shell) {
		IStatusLineManager statusLineManager = MireMexApplication.getStatusLineManager();
		// A failure shows only the status-line error; a success shows a message and dialog except
		// for FORIO and RUN_THE_MODEL, which show nothing here.
		if (!succeeded) // export failed
			statusLineManager.setErrorMessage(ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle())
					.findImage("icons/status16/Error_misc.gif").createImage(), DialogMessages.EXPORT_FAILED);
		else if ((exportType != ExportType.FORIO) && (exportType != ExportType.RUN_THE_MODEL)) {
			// Clears any error left on the status line by an earlier failed export before the
			// success text is shown.
			statusLineManager.setErrorMessage(null);
			statusLineManager.setMessage(DialogMessages.EXPORT_SUCCESS);
			MessageDialog.openInformation(shell, DialogMessages.EXPORT_TITLE,
					String.format(DialogMessages.EXPORT_SUCCESS_MESSAGE, model.getName(), outputFolder));
		}
	}

	@SneakyThrows
	public static void prepareForExport(Model model, ExportType exportType, IExperiment experiment) throws InvocationTargetException, InterruptedException
	{
		// The FORIO flag also goes to the build, and the model is wrapped in a one-element list
		// because the job builds a list of models.
		BuildJob job = new BuildJob(Arrays.asList(model), Display.getCurrent(), exportType == ExportType.FORIO, experiment);
		ClassPathManager classPathManager = model.getClassPathManager();
		// For FORIO the class path is widened with the extra jars before the build and narrowed
		// again in the finally block. A failed build thus still leaves the class path as it was.
		if (exportType == ExportType.FORIO) {
			classPathManager.setIncludeForioJars(true);
			try {
				classPathManager.refreshClassPath(1);
			} catch (JavaModelException e) {
				throw new InvocationTargetException(e);
			}
		}
		try {
			runWithProgress(job);
		}
		finally {
			if (exportType == ExportType.FORIO) {
				classPathManager.setIncludeForioJars(false);
				try {
					classPathManager.refreshClassPath(1);
				} catch (JavaModelException e) {
					throw new InvocationTargetException(e);
				}
			}
		}
	}
	
	@SneakyThrows
	private final void doExport(Shell shell) {
		// Folder creation errors are caught by the catch below, logged and rethrown as a single
		// ExportException with the folder message, so callers see one error type for both folders.
		Model model = experiment.getModel();
		File outputFile=new File(outputFolder);
		String libFolder = libFolder(outputFolder);
		File libFolderFile=new File(libFolder);
		try {
		    // check for export folder existence, create if necessary
		    if (!outputFile.exists()) { // if it does not exist
		        if (!outputFile.mkdirs()) 
		        	throw new ExportException(DialogMessages.CANNOT_CREATE_FOLDER);
		    }
		    // create lib folder near model.jar
	        if (!libFolderFile.exists()) { // if it does not exist
	            if (!libFolderFile.mkdirs()) 
	            	throw new ExportException(DialogMessages.CANNOT_CREATE_FOLDER);
	        }
		}
		catch (Throwable e) { // if exception occured
		    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e); // log the error
		    throw new ExportException(DialogMessages.CANNOT_CREATE_FOLDER, e); // throw export exception
		}
		// Must run before the license.txt copy below, which reads one of the files just placed in
		// lib.
		copyLicenseFiles(libFolder, model, shell);
		if ((exportType == ExportType.APPLICATION) || (exportType == ExportType.APPLET)) // copy anylogicruntimelicense.txt from the lib folder to license.txt in the export folder
			FileUtils.copyFile(
				new File(outputFile, "license.txt"), new File(libFolderFile, "anylogicruntimelicense.txt"));
		// The jar subfolder is the Java package plus the experiment name; for package "demo.model"
		// and experiment "Sim" it is "demo.model.Sim".
		exportModelJar(model, outputFolder, locale, exportOption, model.getJavaPackageName()+"."+experiment.getName());
		copyLibraries(model, libFolder);
		copyAllRequiredJars(model, outputFolder, libFolder);
		// Window 3D decides the 3D jars, JOGL or platform files and the 3D resource jar, while any
		// 3D element alone is enough to request the 3D engine jars.
		boolean graphics3DJarsNeeded = ModelUtilities.containsWindow3D(model);
		boolean engineResourcesNeeded = ModelUtilities.usesEngineResources(model);
		boolean localeSpecific = exportType == ExportType.APPLET || exportType == ExportType.RUN_THE_MODEL;
		// Locale-specific jars are chosen only for APPLET and RUN_THE_MODEL with a locale given.
		// For example, APPLET with a locale gives useLocale false, while APPLICATION, or APPLET
		// with a null locale, gives true.
		boolean useLocale = !localeSpecific || locale == null; 
		// The engine jars go into the output folder itself, not lib, and the returned names seed
		// the list later used for the applet page and the run script.
		List<String> engineJarNames = copyEngineJars(outputFolder, model, shell, locale, useLocale, 
				graphics3DJarsNeeded || ModelUtilities.contains3DElement(model), engineResourcesNeeded, exportType);
		// An optimization experiment always needs the optimizer jar; a custom one needs it only
		// when its code text mentions the optimizer class.
		boolean isOptQuestNeeded = experiment instanceof OptimizationExperiment
				|| (experiment instanceof CustomExperiment && usesOptQuest((CustomExperiment)experiment));
		if (isOptQuestNeeded)
			copyOptimizerJar(libFolder, model, shell);
		if (graphics3DJarsNeeded) { // copy additional 3D graphics files
			// copy 3D graphics jars
			List<String> jarNames = copyGraphics3DJars(libFolder, model, shell);
			// Names come back prefixed with "lib/" so they resolve from the output folder, like
			// the engine jar names already in the list.
			engineJarNames.addAll(jarNames);
			if (exportType == ExportType.APPLET)
				copyJoglJars(libFolder);
			// Nothing to copy for .run
			else if (exportType == ExportType.RUN_THE_MODEL)
				;
			else // copy platform-dependent files
				copyPlatformFiles(libFolder, platform);
		}
		// Applets and RUN_THE_MODEL cannot read the model folder, so the 3D files are packed into
		// a jar instead. The same files are excluded from the attachment copy below.
		if (graphics3DJarsNeeded && ((exportType == ExportType.APPLET) || (exportType == ExportType.RUN_THE_MODEL))) { // copy 3d model files
			List<String> resourceJarNames = new ArrayList<String>();
			Collection<String> paths = ExternalResourceCollector.collectModelFiles(model);
			// With no files, no jar is created and nothing is added to the name list.
			if (!paths.isEmpty()) {
				String jarName = "model_3d_files.jar";
				JarCreator jarCreator = new JarCreator(outputFolder + File.separatorChar + jarName);
				jarCreator.open();
				File modelFolder = new File(model.getModelFolder());
				for (String relPath : paths) {
					File modelFile = new File(modelFolder, relPath);
					// Referenced files missing on disk are skipped silently rather than failing
					// the export.
					if (!modelFile.exists())
						continue;
					// Entries sit under the package path so they resolve as class-path resources;
					// package "a.b" and relative path "tex\x.png" on Windows give "a/b/tex/x.png".
					String jarEntryName = model.getJavaPackageName().replace('.', '/') + "/"
							+ relPath.replace(File.separatorChar, '/');
					jarCreator.add(modelFile, jarEntryName);
				}
				jarCreator.close();
				resourceJarNames.add(jarName);
			}
			engineJarNames.addAll(resourceJarNames);
		}
		if (ModelUtilities.containsGISElement(model)) {
			FileUtils.copyFileToFolder(model.getClassPathManager().getOpenMapJarLocation(), libFolder);
			// Recorded with the "lib/" prefix because the jar was copied into lib just above.
			engineJarNames.add("lib/openmap.jar");
			if ((exportType == ExportType.APPLET) || (exportType == ExportType.RUN_THE_MODEL)) { // copy GIS files
				// same as above
				List<String> resourceJarNames = new ArrayList<String>();
				Set<String> paths = ModelUtilities.getGISFiles(model);
				if (!paths.isEmpty()) {
					String jarName = "model_gis_files.jar";
					JarCreator jarCreator = new JarCreator(outputFolder + File.separatorChar + jarName);
					jarCreator.open();
					File modelFolder = new File(model.getModelFolder());
					for (String relPath : paths) {
						File modelFile = new File(modelFolder, relPath);
						if (!modelFile.exists())
							continue;
						String jarEntryName = model.getJavaPackageName().replace('.', '/') + "/"
								+ relPath.replace(File.separatorChar, '/');
						jarCreator.add(modelFile, jarEntryName);
					}
					jarCreator.close();
					resourceJarNames.add(jarName);
				}
				engineJarNames.addAll(resourceJarNames);
			}
		}
		// excel files
		if (((exportType != ExportType.APPLET) || LicenseManager.isProfessionalEdition())
				&& (exportType != ExportType.RUN_THE_MODEL)
				&& ModelUtilities.containsExcelFile(model)) {
			// The spreadsheet support jars go into lib for every type except RUN_THE_MODEL, and
			// for APPLET only in the professional edition.
			IPath[] jarLocations = model.getClassPathManager().getPoiJarLocations();
			for (IPath jarLocation : jarLocations) {
				FileUtils.copyFileToFolder(jarLocation, libFolder);
			}
		}
		Attachment attachment = new Attachment(model);
		// Image and CADDrawing attachments are always excluded. The exclusions are set through a
		// static setter and apply to the next copy only.
		List<Class<?>> exclusions = new ArrayList<Class<?>>(4);
		exclusions.add(Image.class);
		exclusions.add(CADDrawing.class);
		// These types also drop GIS maps and 3D objects, already packed into jars above, and Excel
		// files unless this is an applet in the professional edition.
		if ((exportType == ExportType.APPLET) || (exportType == ExportType.RUN_THE_MODEL)) {
			exclusions.add(GISMap.class);
			if ((exportType != ExportType.APPLET || !LicenseManager.isProfessionalEdition())) {
				exclusions.add(ExcelFile.class);
			}
			exclusions.add(Object3D.class);
		}
		Attachment.setExclusions(exclusions);
		// The handler answers yes for every conflict, so attachments always overwrite files of the
		// same name in the output folder.
		attachment.copyTo(outputFile, new ICopyHandler() {
			public boolean overwrite(File source, File target)
			{
				return true;
			}
		});
		// Lib is removed when nothing landed in it; the applet's run script gets a null jar list,
		// while APPLICATION passes the collected engine jar names. FORIO and LIBRARY write no
		// script.
		if ((exportType == ExportType.APPLET) || (exportType == ExportType.RUN_THE_MODEL)) {
			deleteIfEmpty(libFolderFile);
			if (exportType == ExportType.APPLET) {
				writeAppletHtml(outputFile, model, experiment, engineJarNames, graphics3DJarsNeeded, shell);
				writeReadme(outputFile);
				writeRunScript(outputFile, model, experiment, null, /* isApplet */ true, isOptQuestNeeded, shell);
			}
		} else {
			// Copied into the output folder beside model.jar, not into lib.
			copyEngineRuntimeJar(libFolder, outputFolder, model, experiment, shell);
			if (exportType == ExportType.APPLICATION)
				writeRunScript(outputFile, model, experiment, engineJarNames, /*isApplet*/ false, isOptQuestNeeded, shell);
		}
	}

	private void deleteIfEmpty(File libFolder) {
		if (!libFolder.exists()) return;
		File[] files = libFolder.listFiles();
		// A null listing means the folder could not be read, and then it is kept.
		if (files==null) return;
		if (files.length==0) libFolder.delete();
	}

	private String libFolder(String outputFolder) {
		// Avoids a doubled separator: "/out/" and "/out" both give "/out/lib".
		return outputFolder.endsWith(File.separator) ? outputFolder.concat("lib") : outputFolder.concat(File.separator).concat("lib");
	}

	private static List<String> copyGraphics3DJars(String outputFolder, Model model, final Shell shell)
	{
		List<String> jars = new ArrayList<String>();
		// The caller passes the lib folder as outputFolder, which is why the names below are
		// prefixed with "lib/".
		IPath[] paths = ClassPathManager.getGraphics3DJars();
		copyFilesTo(outputFolder, paths);
		for (IPath p : paths) {
			jars.add("lib/" + p.toFile().getName());
		}
		return jars;
	}

	private static void copyJoglJars(String outputFolder)
	{
		// Each group gets its own subfolder of the target folder, one per name here.
		copyWebstartFiles(outputFolder, "jogl");
		copyWebstartFiles(outputFolder, "gluegen");
		copyWebstartFiles(outputFolder, "applet-launcher");
	}

	private static void copyWebstartFiles(String outputFolder, String filesName)
	{
		String folderPath = outputFolder + File.separator + filesName;
		File folder = new File(folderPath);
		// A folder that cannot be created shows an error dialog and skips only this group; the
		// export goes on.
		if (!folder.exists()) {
			if (!folder.mkdirs()) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.CANNOT_CREATE_FOLDER);
				return;
			}
		}
		// Directories are filtered out, so only the files directly in the group's webstart folder
		// are copied, flattened into one target folder.
		IPath[] paths = ExportConstants.getWebstartJars("webstart" + File.separator + filesName, new FileFilter() {
			public boolean accept(File pathname)
			{
				return !pathname.isDirectory();
			}
		});
		copyFilesTo(folderPath, paths);
	}
	
	private static void copyPlatformFiles(String outputFolder, ExportConstants.Platform p)
	{
		// iterate recursively over platform groups
		switch (p) {
		case WINDOWS:
			copyPlatformFiles(outputFolder, ExportConstants.Platform.WINDOWS_64);
			copyPlatformFiles(outputFolder, ExportConstants.Platform.WINDOWS_32);
			return;
		case LINUX:
			copyPlatformFiles(outputFolder, ExportConstants.Platform.LINUX_32);
			copyPlatformFiles(outputFolder, ExportConstants.Platform.LINUX_64);
			return;
		case ALL:
			copyPlatformFiles(outputFolder, ExportConstants.Platform.WINDOWS);
			copyPlatformFiles(outputFolder, ExportConstants.Platform.LINUX);
			copyPlatformFiles(outputFolder, ExportConstants.Platform.MAC);
			return;
		default:
			break;
		}

		String platformFolderName = ExportConstants.getPlatformFolder(p);
		// A leaf platform without its own folder gets nothing copied.
		if (platformFolderName == null) // no platform-specific folder
			return;
		String newOutputFolder = outputFolder.concat(File.separator).concat(platformFolderName);
		File platformFolder = new File(newOutputFolder);
		if (!platformFolder.exists()) {
			if (!platformFolder.mkdirs()) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.CANNOT_CREATE_FOLDER);
				return;
			}
		}

		IPath[] paths = ExportConstants.getPlatformJars(p);
		copyFilesTo(newOutputFolder, paths);
	}

	private static void copyLicenseFiles(String outputFolder, Model model, final Shell shell)
	{
		IPath[] paths = model.getClassPathManager().getLicensesFiles();
		copyFilesTo(outputFolder, paths);
	}

	private static void copyFilesTo(String outputFolder, IPath[] paths)
	{
		// Null entries are skipped, and each file keeps its own name inside the target folder.
		for (IPath p : paths) { //for each path
			if (p != null) {
				File f = p.toFile(); // get the file
				FileUtils.copyFile(new File(outputFolder, f.getName()), f);
			}
		}
	}

	private static void copyEngineRuntimeJar(String libFolder, String outputFolder, Model model, IExperiment experiment, final Shell shell)
	{
		IPath path = model.getClassPathManager().getEngineRuntimeJarLocation();
		// A null location only prints a warning; copyFilesTo then skips the null entry, so nothing
		// is copied.
		if (path == null)
			System.err.println("Engine runtime jar or one of required jars not found. Probably running under Eclipse.");
		IPath[] p = { path };
		copyFilesTo(outputFolder, p);
	}

	@SneakyThrows
	private void writeRunScript(File outputFile, Model model, IExperiment experiment, List<String> engineJarNames, boolean isApplet, boolean isOptQuestNeeded, Shell shell)
	{
		IRunBatGenerator.FileType targetOS;
		ExportConstants.Platform currentPlatform;
		// target build code
		switch (BuildInfo.getPlatformCode()) {
		case -111:
			return; // no run script for this build
		case 123:
			targetOS = IRunBatGenerator.FileType.WINDOWS_BAT;
			// A 32 or 64 bit Windows choice is kept, and any other choice is widened to WINDOWS
			// for a Windows script.
			currentPlatform = platform == ExportConstants.Platform.WINDOWS_64 || platform == ExportConstants.Platform.WINDOWS_32? platform : ExportConstants.Platform.WINDOWS;
			break;
		case 456:
			targetOS = IRunBatGenerator.FileType.MAC_SH;
			currentPlatform = ExportConstants.Platform.MAC;
			break;
		case 789:
			targetOS = IRunBatGenerator.FileType.LINUX_SH;
			currentPlatform = ExportConstants.Platform.LINUX;
			break;
		default:
			throw new IllegalStateException();
		}
		IRunBatGenerator generator = new RunBatGenerator();
		String scriptCode = generator.generate(targetOS, currentPlatform, experiment, engineJarNames, isApplet, isOptQuestNeeded);
		BufferedWriter w = null;
		File f = null;
		try {
			// The script is named after the model with the script type's extension, directly in
			// the output folder.
			String runScriptPath = outputFile.getAbsoluteFile().getAbsolutePath() + File.separatorChar + model.getName() + targetOS.getDotExtension();  
			System.out.println("Writing to " + runScriptPath);
			f = new File(runScriptPath);
			w = new BufferedWriter(new FileWriter(f));
			w.write(scriptCode);
			w.close();
		}
		catch (IOException e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.RUN_SCRIPT_ERROR, e);
			// The dialog shows first, then the exception propagates to fail the job; SneakyThrows
			// lets this checked exception pass without a declaration.
			throw e;
		}
		if (targetOS == IRunBatGenerator.FileType.LINUX_SH || targetOS == IRunBatGenerator.FileType.MAC_SH) { //make executable
			if (f != null) {
				try {
					// Called through reflection, and any failure is ignored, so the script is
					// still written even when the executable bit cannot be set.
					Method nioSetExecutable = File.class.getMethod("setExecutable",boolean.class);
					nioSetExecutable.invoke(f, true);
				}
				catch (Throwable e) {
				}
			}
		}
	}

	@SneakyThrows
	private static void writeReadme(File outputFile)
	{
		String encoding = "UTF-8";
		// Falls back to the platform default when UTF-8 is unavailable; the same check is repeated
		// in writeAppletHtml.
		if (!Charset.isSupported(encoding))
			encoding = Charset.defaultCharset().name();
		String readmeText = "How to run the exported model.\r\n"
			+ "Please run the executable file (<modelname>.bat for Windows or <modelname>.sh for Mac and Linux) located in the same folder.";
		Writer w = null;
		String outPath = outputFile.getAbsoluteFile().getAbsolutePath() + File.separatorChar + "readme.txt";
		try {
			// Written with an explicit encoding, unlike the run script, which uses FileWriter and
			// therefore the default charset.
			w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(outPath)), encoding);
			w.write(readmeText, 0, readmeText.length());
			w.close();
		}
		catch (IOException e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.README_ERROR, e);
			throw e;
		}
	}

	@SneakyThrows
	private static void writeAppletHtml(File outputFile, Model model, IExperiment experiment, List<String> engineJarNames, boolean graphics3DJarsNeeded, Shell shell)
	{
		String encoding = "UTF-8";
		if (!Charset.isSupported(encoding))
			encoding = Charset.defaultCharset().name();
		Writer w = null;
		try {
			IAppletHtmlGenerator generator = new AppletHtmlGenerator();
			// The encoding chosen above is given to the generators and also used to write the
			// files, so the two match.
			String html = generator.generate(experiment, engineJarNames, graphics3DJarsNeeded, encoding);
			String htmlFilePath = outputFile.getAbsoluteFile().getAbsolutePath() + File.separatorChar + model.getName() + ".html";
			System.out.println("Writing to " + htmlFilePath);
			w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(htmlFilePath)), encoding);
			w.write(html);
			w.close();
			// The JNLP file is written only for 3D models; it always has the fixed name
			// model.jnlp, whatever the model's name.
			if (graphics3DJarsNeeded) { // export jnlp file
				IAppletJnlpGenerator jnlpGenerator = new AppletJnlpGenerator();
				String text = jnlpGenerator.generate(experiment, engineJarNames, encoding);
				String jnlpFilePath = outputFile.getAbsoluteFile().getAbsolutePath() + File.separatorChar + "model.jnlp";
				System.out.println("Writing to " + jnlpFilePath);
				w = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(jnlpFilePath)), encoding);
				w.write(text);
				w.close();
			}
		}
		catch (IOException e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.HTML_ERROR, e);
			throw e;
		}
	}
	
	@SneakyThrows
	private static void copyOptimizerJar(String targetFolder, Model model, final Shell shell)
	{
		IPath path = model.getClassPathManager().getOptimizerJarLocation();
		// A missing optimizer only shows an error dialog and the export continues, while a failed
		// copy shows a dialog and then fails the job.
		if (path != null) {
			File f = path.toFile();
			File f1 = new File(targetFolder+File.separatorChar+f.getName());
			try {
				FileUtils.copyFile(f1, f);
			}
			catch (java.io.UncheckedIOException e) {
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.OPTIMIZER_COPY_ERROR, e);
				throw e;
			}
		}
		else ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.OPTIMIZER_NOT_FOUND);
	}

	@SneakyThrows
	private static List<String> copyEngineJars(String targetFolder, Model model, final Shell shell, Locale locale, boolean useLocale, boolean graphics3DJarsNeeded, boolean engineResourcesNeeded, ExportType exportType)
	{
		// One location per needed engine jar, where null marks a jar that could not be found; the
		// jars are copied into the target folder under their own names.
		List<IPath> pathes = model.getClassPathManager().getEngineJarLocations(locale, useLocale, graphics3DJarsNeeded, engineResourcesNeeded);
		List<String> copiedJarNames = new ArrayList<String>(pathes.size());
		boolean copiedSuccess = true;
		for (IPath p : pathes) {
			if (p != null) {
				File f = p.toFile();
				File f1 = new File(targetFolder+File.separatorChar+f.getName());
				try {
					FileUtils.copyFile(f1, f);
				}
				catch (java.io.UncheckedIOException e) {
					ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.ENGINE_COPY_ERROR, e);
					throw e;
				}
				copiedJarNames.add(f.getName());
			}
			else {
				copiedSuccess = false;
			}
		}
		// The list holds bare file names, matching files copied directly into the output folder.
		if (copiedSuccess)
			return copiedJarNames;
		
		// copying jars from lib.development folder
		Bundle engineBundle = Platform.getBundle("com.xj.miremex.engine6");
		
		// Runs on the UI thread and blocks until dismissed, because the export job may be running
		// on a forked worker thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				MessageDialog.openWarning(null, "MireMex", 
					"You are probably running under Eclipse.\n" +
					"Engine jars will be copied from com.xj.miremex.engine/lib.development folder.\n" +
					"Please ensure that you have the latest versions of obfuscated jars there!");
			}
		});
		
		// Jars already copied by the loop above stay in place, and the bundle copies may overwrite
		// some of them.
		copyBundleJar(engineBundle, "lib.development/com.xj.miremex.engine.jar", targetFolder, copiedJarNames);
		if (graphics3DJarsNeeded || engineResourcesNeeded) {
			if (graphics3DJarsNeeded)
				copyBundleJar(engineBundle, "lib.development/com.xj.miremex.engine.al3d.jar", targetFolder, copiedJarNames);
			if (engineResourcesNeeded)
				copyBundleJar(engineBundle, "lib.development/com.xj.miremex.engine.resources.jar", targetFolder, copiedJarNames);
		}
		copyBundleJar(engineBundle, "lib.development/com.xj.miremex.engine.nl.jar", targetFolder, copiedJarNames);
		// The stand-alone engine jar is copied only for APPLICATION and FORIO.
		if (exportType == ExportType.APPLICATION || exportType == ExportType.FORIO) {
			copyBundleJar(engineBundle, "lib.development/com.xj.miremex.engine.sa.jar", targetFolder, copiedJarNames);
		}
		// The fallback returns names computed by the class path manager with useLocale forced to
		// true, not the names gathered in copiedJarNames.
		return model.getClassPathManager().getEngineJarNames(locale, true, graphics3DJarsNeeded, engineResourcesNeeded);
	}

	@SneakyThrows
	private static void copyBundleJar(Bundle b, String path, String targetFolder, List<String> jarNames) {
		// FileLocator converts the bundle entry to a file URL, which can extract it into a cache
		// when the bundle is packed.
		File f = getBundleFile(b, path);
		File f1 = new File(targetFolder+File.separatorChar+f.getName());
		try {
			FileUtils.copyFile(f1, f);
		}
		catch (java.io.UncheckedIOException e) {
			ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), DialogMessages.ENGINE_COPY_ERROR, e);
			throw e;
		}
		// Appended to the caller's list, so each call grows the same list in copy order.
		jarNames.add(f.getName());
	}

	/**
	 * Accesses a file by its path, which is defined relative to the bundle.
	 *
	 * @return the file, or null if the entry cannot be resolved
	 */
	private final static File getBundleFile(Bundle bundle, String path)
	{
		URL url = bundle.getEntry(path);
		if (url != null) {
			try {
				url = FileLocator.toFileURL(url);
				return new File(url.getFile());
			}
			catch (IOException e) {
				// The error is only printed, and the method then falls through to return null.
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void copyAllRequiredJars(Model model, String targetFolder, String libFolder)
	{

		List<String> copiedFileNames = new ArrayList<String>();
		List<ClassPathEntry> classpaths = model.getClassPathEntries();
		List<ClassPathEntry> folderClasspaths = new ArrayList<ClassPathEntry>();
		// Jar entries are copied first so their locations fill copiedFileNames before the folder
		// pass gets the list.
		for (ClassPathEntry cpe : classpaths) { // first copy all the single jars
			if (!cpe.isFolder()) { // it is a jar file
				File f1;
				// Imported entries are relative to the model folder; other entries are used as
				// given.
				if (cpe.isImported()) f1 = new File(model.getModelFolder(), cpe.getLocation());
				else f1 = new File(cpe.getLocation());
				String copyRelativePath = cpe.getLocation();
				File f2 = new File(libFolder, copyRelativePath);
				// The entry's location string is used unchanged as the path under lib.
				copiedFileNames.add(copyRelativePath);
				FileUtils.copyFile(f2, f1); 
			}
			else folderClasspaths.add(cpe);
		}
		for (ClassPathEntry cpe : folderClasspaths) {  
			// Only imported folder entries are copied, into the output folder rather than lib;
			// other folder entries are skipped.
			if (cpe.isImported()) {
				File sourceDir = new File(model.getModelFolder());
				FileUtils.copyFolderToFolder(new File(targetFolder), sourceDir, cpe.getLocation(), copiedFileNames);
			}
		}
	}
	
	private static void copyLibraries(Model model, String targetFolder)
	{
		for (LibraryReference lr : model.getRequiredLibraries()) {
			// Unresolved references and libraries without a file are skipped without notice.
			if (lr.isResolved()) {
				String libraryLocation = lr.getLibrary().getLibraryFile();
				if (libraryLocation!=null) {
					File f1 = new File(libraryLocation);
					File f2 = new File(targetFolder, f1.getName());
					// Copied under the library's own file name, so two libraries with the same
					// name land on one path.
					FileUtils.copyFile(f2, f1);
				}
			}
		}
	}
	
	private static void exportModelJar(Model model, String outputFolder, Locale locale, Boolean exportOption, String subfolder) {
		String jarName = getModelJarPath(model, outputFolder);
		JarCreator jarCreator = new JarCreator(jarName);
		// The jar must be opened before the classes are written and closed afterwards to complete
		// it.
		jarCreator.open();
		ExportLibraryAction.exportClassesToJar(jarCreator, model, true, locale, exportOption, subfolder);  
		jarCreator.close();
	}
	
	private static String getModelJarPath(Model model, String outputFolder) {
		return outputFolder + File.separatorChar + "model.jar";
	}
	
	private static boolean usesOptQuest(CustomExperiment experiment) {
		// A plain text search: any occurrence in the experiment code, even inside a comment,
		// counts as use.
		return experiment.getCode().contains("COptQuest");
	}

	/**
	 * Static, so it affects every later export and prepareForExport until it is reset to null.
	 */
	public static void setRunnableContext(IRunnableContext runnableContext) {
		ModelExporter.runnableContext = runnableContext;
	}
	
	@SneakyThrows
	private static void runWithProgress(IRunnableWithProgress runnable) {
		if (runnableContext != null)
			runnableContext.run(/*fork*/ true, /*cancel*/ false, runnable);
		else
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(runnable);
	}

	public class ExportJob implements IRunnableWithProgress
	{
		/**
		 * Stays false until doExport returns normally, so an interrupted or failed run reads as
		 * failure.
		 */
		boolean succeeded;
		private Shell shell;

		public ExportJob(Shell shell)
		{
			this.shell = shell;
		}

		@SneakyThrows
		public void run(IProgressMonitor monitor)
		{
			try {
				monitor.beginTask(DialogMessages.EXPORT_TASK, IProgressMonitor.UNKNOWN);
				doExport(shell);
				succeeded = true;
			}
			catch (Throwable e) {
				succeeded = false;
				// The checked exception is raised through SneakyThrows; export() then unwraps the
				// chain to the root cause.
				throw new InvocationTargetException(e);
			}
			finally {
				// Closes the progress task whether the export succeeded or failed.
				monitor.done();
			}
		}

		public boolean getResult()
		{
			return succeeded;
		}
	}

	/**
	 * doExport branches on these values; LIBRARY takes the same path as APPLICATION but writes no
	 * run script.
	 */
	public enum ExportType{
		APPLET,
		APPLICATION,
		FORIO,
		RUN_THE_MODEL,
		LIBRARY
	}
}
