/*
 * Runs a model import from a loader as a two-page wizard: a source page of conversion options,
 * then a target page naming the new model. The first time the source page is left, the target page
 * receives a free default name from the workspace. performFinish copies every option into the
 * loader on the UI thread and runs the conversion in a forked progress dialog. It reports failures
 * in an error dialog, keeps the created model and the loader's log, and opens the log view when
 * that log has entries.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.MiremexWorkspace;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.serialization.SerializationException;
import com.xj.miremex.serialization.imports.ImportLogEntry;
import com.xj.miremex.serialization.imports.mdl.MDLLoader;
import com.xj.miremex.serialization.imports.mdl.ViewsArrangement;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ModelImportWizard extends BaseModelWizard {

	private MDLLoader loader;
	
	private MiremexWorkspace workspace;
	
	private Model createdModel;
	
	private String modelName;

	private String defaultElementName;
	
	private VensimImportPage sourcePage;

	private ModelNamePage3 targetPage;
	
	private boolean defaultNameSet;
	
	private List<ImportLogEntry> conversionLog;
	
	public ModelImportWizard(MDLLoader loader, MiremexWorkspace workspace, String modelName, String defaultElementName) {
		this.loader = loader;
		this.workspace = workspace;
		this.modelName = modelName;
		this.defaultElementName = defaultElementName;
		setWindowTitle(UiMessages.importWizardTitle);
	}

	public void addPages() {
		sourcePage = new VensimImportPage(loader, modelName);
		addPage(sourcePage);
		targetPage = new ModelNamePage3(workspace, "", UiMessages.importTargetPageTitle, UiMessages.importTargetPageDescription, null, "", true);
		addPage(targetPage);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		if (page == sourcePage) {
			// forwarding from source page to target page - set default model name
			if (!defaultNameSet) {
				targetPage.setModelName(workspace.getFreeElementName(defaultElementName));
				defaultNameSet = true;
			}
			// The default name is computed only the first time the source page is left, so an
			// edited name is kept when the user goes back and forward.
			return targetPage;
		}
		return super.getNextPage(page);
	}
	
	public boolean canFinish() {
		// Finish is offered only on the target page; on the source page this returns false
		// whatever that page's state.
		if (getContainer().getCurrentPage() == targetPage && targetPage.getErrorMessage() == null) return true;
		return false;
	}
	
	public boolean performFinish() {
		// All page values are read here on the UI thread, because the operation runs on a worker
		// thread, where SWT widgets cannot be accessed.
		ModelImportOperation importOp = new ModelImportOperation(loader, targetPage.getFolder(), targetPage.getLocation(),
				sourcePage.isAddViewNavigationButtons(), sourcePage.getAlignToGrid(), sourcePage.isCamelCaseSpaces(), sourcePage.isCapitalizeFirstLetterOfSubscript(), sourcePage.getMaxLineLength(), sourcePage.isResetDefaultArrowColors(), sourcePage.getViewsArrangement());
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getContainer().getShell());
		try {
			// With fork true the operation runs off the UI thread; with cancelable false the user
			// cannot cancel it.
			dialog.run(true, false, importOp);
		} catch (InvocationTargetException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			// The operation wraps SerializationException, so the message of the cause is shown;
			// the wrapper itself is used only when there is no cause.
			Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
			String message = cause.getMessage();
			MessageDialog.openError(getShell(), UiMessages.importErrorTitle, message);
		} catch (InterruptedException ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			MessageDialog.openError(getShell(), UiMessages.importErrorTitle, ex.getMessage());
		}
		
		// After a failure, run never assigned the model, so createdModel is null and getModel
		// returns null. The wizard still closes because true is returned.
		createdModel = importOp.getModel();
		conversionLog = importOp.getLog();
		
		if (!conversionLog.isEmpty()) {
			// show conversion log view
			try {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.xj.miremex.views.conversionlog.ConversionLogView");
			} catch (PartInitException ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
			}
		}
		return true;
	}

	/**
	 * Carries the import to the worker thread. Its constructor pushes the options into the shared
	 * loader at once, so the loader is configured before run starts.
	 */
	private class ModelImportOperation implements IRunnableWithProgress {
		MDLLoader loader;
		String modelName;
		String folder;
		String modelFile;
		Model model;
		
		public ModelImportOperation(MDLLoader loader, String folder, String modelFile,
				boolean addViewNavigationButtons, int alignToGrid, boolean camelCaseSpaces, boolean capitalizeFirstLetterOfSubscript,
				int maxLineLength, boolean resetDefaultArrowColors, ViewsArrangement viewsArrangement) {
			this.loader = loader;
			this.folder = folder;
			this.modelFile = modelFile;
			
			loader.setAddViewNavigationButtons(addViewNavigationButtons);
			loader.setAlignToGrid(alignToGrid);
			loader.setCamelCaseSpaces(camelCaseSpaces);
			loader.setCapitalizeFirstLetterOfSubscript(capitalizeFirstLetterOfSubscript);
			loader.setMaxLineLength(maxLineLength);
			loader.setResetDefaultArrowColors(resetDefaultArrowColors);
			loader.setViewsArrangement(viewsArrangement);
		}
		
		/**
		 * A SerializationException is rethrown as InvocationTargetException, which the progress
		 * dialog hands back to performFinish; monitor.done runs on both paths.
		 */
		public void run(IProgressMonitor monitor) throws InvocationTargetException {
			try {
				model = loader.createMireMexModel(folder, modelFile, monitor);
			} catch (SerializationException ex) {
				throw new InvocationTargetException(ex);
			} finally {
				monitor.done();
			}
		}
        
		/**
		 * Reads the loader's last log, so the result reflects the most recent createMireMexModel
		 * call.
		 */
		public List<ImportLogEntry> getLog() {
			return loader.getLastLog();
		}
		
		public Model getModel() {
			return model;
		}
	}
	
	/**
	 * Gets model created by wizard or null if creation is unsuccessful
	 * @return Successfully created model or null
	 */
	@Override
	public Model getModel() {
		return createdModel;
	}
	
	public List<ImportLogEntry> getConversionLog() {
		return conversionLog;
	}
	
	@Override
	public String getName() {
		return targetPage.getModelName();
	}
	
	@Override
	public String getPath() {
		return targetPage.getFileName();
	}
}
