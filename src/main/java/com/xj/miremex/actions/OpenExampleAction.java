package com.xj.miremex.actions;

import com.xj.miremex.actions.file.OpenProjectsJob;
import com.xj.miremex.examples.ExamplesPlugIn;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Opens an example model that a bundle ships, as the help and the intro ask for it.
 */
public final class OpenExampleAction {

    private OpenExampleAction() {
    }

    /**
     * Opens the example {@code <folder>/<name>/<name>.alp} of the bundle: that of the examples for
     * {@link ExamplesPlugIn#PLUGIN_ID}, else the installed bundle of that id.
     *
     * @return the job that opens the model, scheduled
     * @throws IllegalArgumentException when the bundle or the example is not installed
     */
    public static OpenProjectsJob openExample(String pluginId, String folder, String exampleName) {
        Bundle bundle = ExamplesPlugIn.PLUGIN_ID.equals(pluginId) ? ExamplesPlugIn.getDefault().getBundle() : Platform.getBundle(pluginId);
        if (bundle == null) {
            throw new IllegalArgumentException(pluginId);
        }
        String path = folder + '/' + exampleName + '/' + exampleName + ".alp"; //$NON-NLS-1$
        URL entry = FileLocator.find(bundle, new Path(path), null);
        if (entry == null) {
            throw new IllegalArgumentException(pluginId + ": " + path); //$NON-NLS-1$
        }
        String file;
        try {
            file = new Path(FileLocator.toFileURL(entry).getFile()).makeAbsolute().toOSString();
        } catch (IOException e) {
            throw new IllegalArgumentException(pluginId + ": " + path, e); //$NON-NLS-1$
        }
        OpenProjectsJob job = new OpenProjectsJob(new String[] {file}, false, true);
        job.schedule();
        return job;
    }
}
