/*
 * Generates javadoc for a library's generated sources by running the external javadoc command in a
 * background job. buildCommandLine assembles the arguments from the model's class path, the output
 * directory, a source folder and the package; resolveClassPath and findBundleFile locate the
 * engine jar, and PathResolver supplies the command. process returns as soon as the job is
 * scheduled, and two StreamConsumer threads copy the tool's output to standard output while the
 * job waits.
 */
package com.xj.miremex.actions.model;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.objectmodel.elements.library.Library;
import com.xj.miremex.objectmodel.support.ClassPathManager;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;

public class JavadocUtility implements LibraryUtility {

	/**
	 * Generates javadoc for the library and outputs it to a directory. Path of this directory comes as an argument.
	 */
	@Override
	public void process(Library library, String outputDir) {
		final String[] commandLine = buildCommandLine(library, outputDir);
		System.out.print("Executing:");
		for(String element : commandLine) {
			System.out.print(" " + element);
		}
		System.out.println();
      
        // The job reports OK status even when starting or waiting for the process fails; those
        // errors are only logged.
        new Job("Run javadoc"){
        	@Override
        	protected IStatus run(IProgressMonitor monitor) {
        		try {
					Process process = Runtime.getRuntime().exec(commandLine);
					
					// Both pipes are drained in parallel so the child process cannot stall on a
					// full output buffer while waitFor blocks.
					new StreamConsumer(process.getErrorStream()).start();
					new StreamConsumer(process.getInputStream()).start();
					
					process.waitFor();
				} catch (IOException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				} catch (InterruptedException e) {
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				}
        		
        		return Status.OK_STATUS;
        	}
        }.schedule();
 
	}

	private String[] buildCommandLine(Library library, String outputDir) {
		Collection<String> commandLine = new ArrayList<String>();
		// Example result: javadoc -classpath /eng/engine.jar -d /abs/out -sourcepath
		// <project>/src.generated com.example.model; when the class path cannot be resolved, the
		// -classpath pair is left out.
		commandLine.add(javadocPath());

		try {
			String classPath = resolveClassPath(library.getModel().getClassPathManager());
			commandLine.add("-classpath");
			commandLine.add(classPath);
		} catch (IOException e1) {
			System.err.println("Engine runtime jar or one of required jars not found.");
		}
		commandLine.add("-d");
		// A relative output directory is resolved against the current working directory of this
		// process.
		commandLine.add(new File(outputDir).getAbsolutePath());
		
        commandLine.add("-sourcepath");
        commandLine.add(library.getModel().getEclipseProjectForBuild().getFolder("src.generated").getLocation().toFile().getAbsolutePath());
        
        commandLine.add(library.getModel().getJavaPackageName());		
        
        return commandLine.toArray(new String[commandLine.size()]);
	}

	private String resolveClassPath(ClassPathManager classPathManager) throws IOException {
		// A null location leads to the engine bundle's jar entry as fallback, which
		// FileLocator.toFileURL turns into a file path on disk.
		IPath path = classPathManager.getEngineRuntimeJarLocation();
		if (path == null) {
			System.err.println("Engine runtime jar or one of required jars not found. Probably running under Eclipse.");
			Bundle engineBundle = Platform.getBundle("com.xj.miremex.engine6");
			// findBundleFile returns null when the entry is missing; that is reported as an IOException.
			File engineJar = findBundleFile(engineBundle, "lib.development/com.xj.miremex.engine.jar");
			if (engineJar == null) {
				throw new IOException("Engine runtime jar not found in bundle.");
			}
			return engineJar.getAbsoluteFile().getAbsolutePath().toString();
		}
		else {
			return path.toOSString();
		}
	}
	
    private static final File findBundleFile(Bundle bundle, String path)
    {
        URL u = bundle.getEntry(path);
        if (u != null) {
            try {
                u = FileLocator.toFileURL(u);
                return new File(u.getFile());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }	 

    private String javadocPath() {
    	return PathResolver.getDefault().getPath(PathResolver.JAVADOC); 
	}

	/**
	 * Daemon threads, so they do not keep the JVM alive; each stops at end of stream and closes
	 * its reader.
	 */
	public class StreamConsumer extends Thread {
		BufferedReader reader;
		public StreamConsumer(InputStream stream) {
			this.setName("Javadoc out/err consumer");
			this.setDaemon(true);
			reader = new BufferedReader(new InputStreamReader(stream));
		}
		
		public void run() {
			String line = "";
			try {
				while (true) {
					line = reader.readLine();
					if (line != null) {
						System.out.println(line);
					}
					else {
						reader.close();
						break;
					}
				}
			} catch (IOException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
	}
}
