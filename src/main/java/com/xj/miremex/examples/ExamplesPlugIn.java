package com.xj.miremex.examples;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The example models: each is kept in the bundle as {@code examples/<category>/<name>/<name>.alp}.
 * They ship in the program's own bundle.
 */
public final class ExamplesPlugIn {

    /** The id by which the help and the intro name the example models. */
    public static final String PLUGIN_ID = "com.xj.miremex.examples"; //$NON-NLS-1$

    private static final ExamplesPlugIn plugin = new ExamplesPlugIn();

    private ExamplesPlugIn() {
    }

    public static ExamplesPlugIn getDefault() {
        return plugin;
    }

    /**
     * The bundle that holds the example models.
     */
    public Bundle getBundle() {
        return FrameworkUtil.getBundle(ExamplesPlugIn.class);
    }
}
