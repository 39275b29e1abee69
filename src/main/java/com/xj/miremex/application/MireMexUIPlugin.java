package com.xj.miremex.application;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the MireMex user interface bundle (com.xj.miremex.ui).
 */
public class MireMexUIPlugin extends AbstractUIPlugin {

    private static MireMexUIPlugin plugin;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the running instance, or null before the bundle is started.
     */
    public static MireMexUIPlugin getDefault() {
        return plugin;
    }

    /**
     * The version of the running bundle, which is the version of MireMex.
     */
    public static String getMireMexVersion() {
        return plugin.getBundle().getVersion().toString();
    }
}
