/*
 * Publishes a model folder to Forio as a progress-reporting task. It creates a simulation first
 * when no simulation path was given, zips the folder, then uploads the archive with the login's
 * token and path. Rejections signalled by a status code other than 201 end up in errorMessage,
 * while any thrown exception is wrapped in InvocationTargetException. Callers read getErrorMessage
 * and getSimulationPath after run returns.
 */
package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttoforio.context.LoginContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.SimulationsContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.UploadContext;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.util.ZipUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ForioExportJob implements IRunnableWithProgress {
	private LoginContext login;

	private String simulationPath;
	private String title;
	private String description;
	private File modelFolder;
	private String errorMessage = null;

	public String getErrorMessage() { return errorMessage; }

	public ForioExportJob(LoginContext login, String simulationPath, File modelFolder) {
		this.login = login;

		this.simulationPath = simulationPath;
		this.modelFolder = modelFolder;
	}

	/**
	 * Leaves simulationPath null, so run creates a new simulation from title and description
	 * before uploading.
	 */
	public ForioExportJob(Model model, LoginContext login, String title, String description, File modelFolder) {
		this.login = login;

		this.title = title;
		this.description = description;
		this.modelFolder = modelFolder;
	}

	/**
	 *
	 * Runnable with progress implementation
	 *
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		monitor.beginTask(Messages.exportingToForio, IProgressMonitor.UNKNOWN);
		File modelArchive = null;
		try {
			if (simulationPath == null) {
				monitor.subTask(Messages.creatingSimulation);
				SimulationsContext simulationsContext = ForioApi.createSimulation(login.getToken(), login.getPath(), title, description, "PENDING");
				// On a 201 status the path of the first returned simulation becomes the upload
				// target.
				if (simulationsContext.getStatus_code() == 201) {
					simulationPath = simulationsContext.getSimulations().get(0).getPath();
					monitor.worked(1);
				} else {
					this.errorMessage = String.format("%s: %s", simulationsContext.getStatus_code(), Messages.simulationCreationFailed);
				}
			}
			// True when a path was supplied or creation succeeded, so a failed creation skips
			// archiving and uploading and keeps its error message.
			if (simulationPath != null) {
				monitor.subTask(Messages.archivingModel);
				modelArchive = ZipUtils.addFolderToZip(modelFolder.getCanonicalPath(), "model.zip"); //$NON-NLS-1$
				monitor.worked(1);

				monitor.subTask(Messages.uploadingModel);
				UploadContext uploadContext = ForioApi.uploadModel(login.getPath(), simulationPath, login.getToken(), modelArchive.getAbsolutePath());
				if (uploadContext.getStatus_code() == 201) {
					monitor.worked(1);
				} else {
					// With status 400, message text "m" and errors "a" and "b", the result is
					// "400: m", then "a" and "b" on their own lines.
					this.errorMessage = String.format("%s: %s", uploadContext.getStatus_code(), uploadContext.getMessage());
					if (uploadContext.getErrors() != null) {
						for (String error : uploadContext.getErrors()) {
							this.errorMessage = this.errorMessage.concat("\n" + error);
						}
					}
				}
			}
		} catch (Exception e) {
			throw new InvocationTargetException(e);
		} finally {
			// With the MireMex.Debug preference set, the archive is kept for inspection.
			boolean debug = new InstanceScope().getNode("com.xj.miremex.ui").getBoolean("MireMex.Debug", false);
			// The null check covers failures that happen before the archive is created.
			if (!debug && modelArchive != null && modelArchive.exists()) {
				modelArchive.delete();
			}
			monitor.done();
		}
	}

	public String getSimulationPath() {
		return simulationPath;
	}
}
