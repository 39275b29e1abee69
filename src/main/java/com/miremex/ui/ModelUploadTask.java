package com.miremex.ui;

import com.xj.miremex.internal.wizards.exporttoforio.context.LoginContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.UploadContext;
import com.xj.miremex.objectmodel.elements.Model;
import com.xj.miremex.util.ZipUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Zips the chosen files of the model's folder (its sources) and stores them with a simulation of
 * the hosting service; a refusal of the service is kept in getErrorMessage rather than thrown.
 */
public class ModelUploadTask implements IRunnableWithProgress {

	private static final String SOURCES_ARCHIVE = "sources.zip"; //$NON-NLS-1$

	private Model model;
	private LoginContext login;
	private String simulationPath;
	private File[] files;
	private String errorMessage = null;

	/**
	 * @param simulationPath the simulation of the account that gets the sources
	 * @param files files and folders of the model's folder
	 */
	public ModelUploadTask(Model model, LoginContext login, String simulationPath, File[] files) {
		this.model = model;
		this.login = login;
		this.simulationPath = simulationPath;
		this.files = files;
	}

	/**
	 * Null when the sources were stored.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		monitor.beginTask(Messages.uploadingModel, IProgressMonitor.UNKNOWN);
		File archive = null;
		try {
			monitor.subTask(Messages.archivingModel);
			archive = ZipUtils.addFolderToZip(model.getModelFolder(), SOURCES_ARCHIVE, files, true);
			monitor.subTask(Messages.uploadingModel);
			UploadContext uploadContext = ForioApi.uploadSources(login.getPath(), simulationPath, login.getToken(), archive.getAbsolutePath());
			if (uploadContext.getStatus_code() != 201) {
				// "status: message", then one line per reported error, as ForioExportJob reports.
				errorMessage = String.format("%s: %s", uploadContext.getStatus_code(), uploadContext.getMessage()); //$NON-NLS-1$
				if (uploadContext.getErrors() != null) {
					for (String error : uploadContext.getErrors()) {
						errorMessage = errorMessage.concat("\n" + error); //$NON-NLS-1$
					}
				}
			}
		} catch (Exception e) {
			throw new InvocationTargetException(e);
		} finally {
			if (archive != null) {
				archive.delete();
				archive.getParentFile().delete();
			}
			monitor.done();
		}
	}
}
