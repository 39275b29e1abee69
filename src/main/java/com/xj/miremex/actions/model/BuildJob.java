/*
 * Builds a set of models as a progress-reporting runnable. While a live debug process exists, run
 * only warns; otherwise buildAll takes the models in order. For each model, build first builds its
 * deep dependencies not yet built, then the model itself. buildModel generates sources, compiles
 * the Eclipse project incrementally and updates indicators on the UI thread. The combined result
 * is kept in ok for isOk and shown in the status line with the elapsed time, and a failed run may
 * open the problem view.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.ActiveViewerContainer;
import com.xj.miremex.ImageManager;
import com.xj.miremex.application.MireMexApplication;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.objectmodel.elements.experiment.IExperiment;
import com.xj.miremex.objectmodel.elements.util.ModelUtilities;
import com.xj.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.PreferenceKeys;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.PreferenceDefaults;
import com.xj.miremex.util.ErrorHandlingUtils;
import com.xj.miremex.views.fulljava.JavaEditor;

import java.util.Collection;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.ui.javaeditor.EditorUtility;
import org.eclipse.jdt.internal.ui.javaeditor.JavaEditorErrorTickUpdater;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class BuildJob implements IRunnableWithProgress {
	private Collection<Model> models;
	private Display display;
	private IWorkbenchPage activePage;

	private boolean generateForio = false;
	private IExperiment experiment = null;
	/** Whether the last run built every model without an error. */
	private boolean ok;
	/** Status line error icon, created once and reused. */
	private static Image errorImage;
	
	/**
	 * Plain build with no Forio sources and no experiment.
	 */
	public BuildJob(Collection<Model> models, Display display) {
		this(models, display, false, null);
	}
	
	public BuildJob(Collection<Model> models, Display display, boolean generateForio, IExperiment exp) {
		this.models = models;
		this.display = display;
		this.generateForio = generateForio;
		this.experiment = exp;
		// The page is captured once at construction; refreshEditorImages later walks this page's
		// editors even though run executes afterwards.
		activePage = getWorkbenchPage();
		// Creating the job sets this flag as a side effect, and nothing in this class clears it.
		ActiveViewerContainer.setKeepOffsetFlag(true);
	}

	public boolean isOk() {
		return ok;
	}

	private IWorkbenchPage getWorkbenchPage() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public void run(IProgressMonitor monitor) {
		boolean debugging = false;
		IProcess process = DebugUITools.getCurrentProcess();
		// A debug context alone is not enough; the current process must also exist and not be
		// terminated.
		if (DebugUITools.getDebugContext() != null && process != null && !process.isTerminated()) {
			debugging = true;
		}
		if (debugging) {
			// asyncExec keeps the worker from waiting on the dialog; ok is not touched, so isOk
			// reports the previous run's result, or false on a fresh job.
			display.asyncExec(new Runnable() {
				
				@Override
				public void run() {
					MessageDialog.openWarning(display.getActiveShell(), "Miremex", DialogMessages.buildWhileDebuggingWarning);
				}
			});
		} else {
			try {
				monitor.beginTask((DialogMessages.buildingTaskName), IProgressMonitor.UNKNOWN);
				buildAll(models, monitor, generateForio, experiment);
			} finally {
				// done() sits in finally so the monitor is closed even if buildAll throws.
				monitor.done();
			}
		}
	}

	/**
	 * Dependencies already marked built are skipped; the rest are built with defaults, and a
	 * failing one is marked unbuilt. For example, if dependency B fails, B is marked unbuilt, the
	 * model itself is still built, and the method returns false.
	 */
	public static boolean build(Model model, IProgressMonitor monitor, boolean generateForio, IExperiment experiment) {
		Collection<Model> deps = ModelUtilities.getDeepDependendencies(model);
		boolean depsOk = true;
		for (Model m : deps) {
			if (!m.isBuilt()) {
				if (!buildModelDefault(m, monitor)) {
					m.setBuilt(false);
					depsOk = false;
				}
			}
		}
		// buildModel stands first in the && so the model is built even when a dependency failed.
		return buildModel(model, monitor, generateForio, experiment) && depsOk;
	}

	private static boolean buildModel(Model model, IProgressMonitor monitor, boolean generateForio, IExperiment experiment) {
		boolean ok = true;
		try {

			// Mode 1 applies only while sources are generated; the finally puts it back to 0 even
			// if generation throws.
			model.setGenerationMode(1);
			try {
				System.out.println(String.format("Generate \"%s\"", model.getName()));
				model.getSourceManagerForBuild().generateAllSources(null, generateForio, experiment);
			} finally {
				model.setGenerationMode(0);
			}
			model.setGeneratedForBuild(true);
	
			// Each cancellation check throws OperationCanceledException, which buildAll turns into
			// a canceled run; the outer finally still removes Forio sources.
			if (monitor != null && monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			
			IProject project = model.getSourceManagerForBuild().getEclipseProject();
			
			System.out.println(String.format("Compile \"%s\"", model.getName()));
	
			try {
				// Compiler options are adjusted before every compile, since they are global
				// JavaCore settings.
				configureCompilerOptions();
				project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, monitor);
			} catch (CoreException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
	
			if (monitor != null && monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
	
			System.out.println(String.format("Update indicators for \"%s\"", model.getName()));

			IndicatorUpdateTask updateTask = new IndicatorUpdateTask(model);
			// syncExec waits for the UI-thread task, so getUpdated is read only after the update
			// has finished.
			Display.getDefault().syncExec(updateTask);
			ok = updateTask.getUpdated();
			
			// The model is marked built whatever the indicator result, so later builds skip it as
			// a dependency.
			model.setBuilt(true);
			model.firePropertyChange("Model builded", null, model);
			
		} finally {
			// Forio sources are removed on success, on cancel and on any exception alike.
			if (generateForio) {
				model.getSourceManagerForBuild().removeForioSources(experiment, null);
			}
			
		}
		return ok;
	}

	/**
	 * Carries the indicator result back from the UI thread; updated stays false until run has
	 * executed.
	 */
	static class IndicatorUpdateTask implements Runnable {
		private boolean updated;
		private Model model;

		public IndicatorUpdateTask(Model model) {
			this.model = model;
		}
		
		public boolean getUpdated() {
			return updated;
		}

		@SuppressWarnings("restriction")
		@Override
		public void run() {
			updated = IndicatorManager.updateJavaIndicators(model);
		}
	}
	
	/**
	 * Only when unused imports are not already set to IGNORE are all five listed problems set to
	 * IGNORE and written back. After that, later calls change nothing, even if the other four were
	 * turned back on.
	 */
	private static void configureCompilerOptions() {
		Hashtable<String, String> options = JavaCore.getOptions();

		String unusedImportStatus = options.get(JavaCore.COMPILER_PB_UNUSED_IMPORT);
		if (!unusedImportStatus.equals(JavaCore.IGNORE)) {
			options.put(JavaCore.COMPILER_PB_UNUSED_IMPORT, JavaCore.IGNORE);
			options.put(JavaCore.COMPILER_PB_UNCHECKED_TYPE_OPERATION, JavaCore.IGNORE);
			options.put(JavaCore.COMPILER_PB_MISSING_SERIAL_VERSION, JavaCore.IGNORE);
			options.put(JavaCore.COMPILER_PB_RAW_TYPE_REFERENCE, JavaCore.IGNORE);
			options.put(JavaCore.COMPILER_PB_UNUSED_LOCAL, JavaCore.IGNORE);


			JavaCore.setOptions(options);
		}
	}

	private static boolean buildModelDefault(Model model, IProgressMonitor monitor) {
		return buildModel(model, monitor, false, null);
	}

	@SuppressWarnings("restriction")
	private void buildAll(Collection<Model> models, IProgressMonitor monitor, boolean generateForio, IExperiment exp) {
		clearStatusLine();
		long start = System.currentTimeMillis();
		// ok is reset for each run, and build(...) stands before && ok, so every model is still
		// built after an earlier failure, while one false result keeps ok false.
		ok = true;
		boolean canceled = false;
		for (final Model m : models) {
			// Breaking here does not set canceled, so the timing report below still runs.
			if (monitor.isCanceled()) {
				break;
			}
			monitor.setTaskName((DialogMessages.buildingTaskName) + m.getName());
			try {
				ok = build(m, monitor, generateForio, exp) && ok;

				if (monitor != null && monitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				// Refreshes the error markers on open Java editor tabs after each model.
				refreshEditorImages();
			} catch (OperationCanceledException e) {
				// The loop goes on, but the next iteration breaks at the isCanceled check because
				// the monitor stays canceled.
				canceled = true;
			} catch (final Throwable e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				Display.getDefault().syncExec(new Runnable() {
					
					@Override
					public void run() {
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "MireMex", 
								String.format(DialogMessages.buildErrorFormat, m.getName(), e.getClass().getName(), e.getMessage()));
					}
				});
				ok = false;
				continue;
			}
		}
		// A canceled run reports nothing and leaves the status line cleared.
		if (!canceled) {
			long finish = System.currentTimeMillis();
			reportResult(ok, start, finish);
			if (!ok) {
				showProblemView();
			}
		}
	}

	private void showProblemView() {
		IEclipsePreferences root = InstanceScope.INSTANCE.getNode("com.xj.miremex.core");
		// Reads the auto-open setting from the core instance-scope preferences, falling back to
		// the shipped default.
		final boolean showProblemView = root.getBoolean(PreferenceKeys.PROBLEMS_VIEW_AUTO_OPEN, PreferenceDefaults.PROBLEMS_VIEW_AUTO_OPEN);
		if (showProblemView) {
			display.asyncExec(new Runnable() {
				
				@Override
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					
					if (window != null) {
						IWorkbenchPage page = window.getActivePage();
						try {
							IViewPart view = page.showView("com.xj.miremex.views.problem.ProblemView"); //$NON-NLS-1$
							page.bringToTop(view);
						} catch (PartInitException e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
						}
					}
				}
			});
		}
	}

	private void clearStatusLine() {
		// syncExec makes sure the status line is cleared before building starts, ahead of the
		// later asynchronous report.
		display.syncExec(new Runnable() {
			
			@Override
			public void run() {
				IStatusLineManager lm = MireMexApplication.getStatusLineManager();
				lm.setErrorMessage(null);
				lm.setMessage(null);
			}
		});
	}

	private void reportResult(boolean ok, final long start, final long finish) {
		// Elapsed milliseconds become float seconds, so 2500 ms is passed to the format as 2.5.
		final String message = String.format(DialogMessages.buildTimeFormat, (float)(finish - start) / 1000);
		final IStatusLineManager m = MireMexApplication.getStatusLineManager();
		if (!ok) {
			display.asyncExec(new Runnable() {
				
				@Override
				public void run() {
					ImageManager idm = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
					// The static icon is created once and recreated only if it has been disposed;
					// every job shares it.
					if (errorImage == null || errorImage.isDisposed()) {
						errorImage = idm.findImage("icons/status16/Error_misc.gif").createImage();
					}
					m.setErrorMessage(errorImage, DialogMessages.buildFailedMessage + message);
				}
			});
		} else {
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					// The earlier error message is cleared first, because the status line shows an
					// error message in place of a normal one.
					m.setErrorMessage(null);
					m.setMessage(DialogMessages.buildSucceededMessage + message);
				}
			});
		}
	}

	@SuppressWarnings("restriction")
	private void refreshEditorImages() {
		// getEditor(false) does not restore editors, so only editor tabs already instantiated get
		// their images refreshed.
		for (IEditorReference ref : activePage.getEditorReferences()) {
			if (ref.getEditor(false) instanceof JavaEditor) {
				JavaEditor editor = (JavaEditor) ref.getEditor(false);
				new JavaEditorErrorTickUpdater(editor).updateEditorImage(EditorUtility.getEditorInputJavaElement(editor, false));
			}
		}
	}
}
