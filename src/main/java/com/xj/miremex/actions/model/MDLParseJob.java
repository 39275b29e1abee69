/*
 * Runs a Vensim model parse as a progress-reporting operation; getLoader returns the loader
 * created with the job, the one run parses into.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.serialization.SerializationException;
import com.xj.miremex.serialization.imports.mdl.MDLLoader;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class MDLParseJob implements IRunnableWithProgress {

	private String modelPath;
	private MDLLoader loader;

	public MDLParseJob(String modelPath) {
		this.modelPath = modelPath;
		loader = MDLLoader.newInstance();
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		try {
			loader.parseVensimModel(modelPath, monitor);
		} catch (SerializationException e) {
			// IRunnableWithProgress allows only InvocationTargetException, so the serialization
			// error is wrapped.
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}

	}

	public MDLLoader getLoader() {
		return loader;
	}

}
