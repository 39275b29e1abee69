package com.miremex.ui;

import com.xj.miremex.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Packs the sources of a model that go with its upload: the chosen files of the model's folder,
 * always with the model file itself, into an archive named after the model, in a new temporary
 * folder.
 */
public class ModelExportRunnable implements IRunnableWithProgress {

	private static final String MODEL_FILE_EXTENSION = ".alp"; //$NON-NLS-1$
	private static final String ARCHIVE_EXTENSION = ".zip"; //$NON-NLS-1$

	private String modelFolder;
	private String modelPath;
	private File[] files;
	private File archiveFile;

	/**
	 * @param modelFolder the model's folder
	 * @param modelPath the path of the model file relative to the folder, with no extension
	 * @param files the chosen files and folders of the model's folder
	 */
	public ModelExportRunnable(String modelFolder, String modelPath, File[] files) {
		this.modelFolder = modelFolder;
		this.modelPath = modelPath;
		this.files = files;
	}

	/**
	 * The archive made; null until run succeeds.
	 */
	public File getArchiveFile() {
		return archiveFile;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		monitor.beginTask(Messages.archivingModel, IProgressMonitor.UNKNOWN);
		try {
			List<File> packed = new ArrayList<File>();
			if (files != null) {
				packed.addAll(Arrays.asList(files));
			}
			File modelFile = new File(modelFolder, modelPath + MODEL_FILE_EXTENSION);
			if (modelFile.isFile() && !contains(packed, modelFile)) {
				packed.add(modelFile);
			}
			String archiveName = new File(modelPath).getName() + ARCHIVE_EXTENSION;
			archiveFile = ZipUtils.addFolderToZip(modelFolder, archiveName, packed.toArray(new File[packed.size()]), true);
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}

	/**
	 * Whether the file is among the files, or in one of their folders (packed with its contents).
	 */
	private static boolean contains(List<File> files, File file) throws IOException {
		String path = file.getCanonicalPath();
		for (File f : files) {
			String other = f.getCanonicalPath();
			if (other.equals(path) || (f.isDirectory() && path.startsWith(other + File.separator))) {
				return true;
			}
		}
		return false;
	}
}
