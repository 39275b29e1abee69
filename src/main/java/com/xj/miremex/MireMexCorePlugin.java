package com.xj.miremex;

import org.eclipse.core.runtime.Plugin;

/**
 * The core of MireMex (its object model and the services beside it) as a plug-in: what its
 * messages and errors are logged under. It lives in the MireMex bundle, whose activator is the
 * user interface plug-in, so it takes the bundle that holds this class and its log.
 */
public class MireMexCorePlugin extends Plugin {

    private static MireMexCorePlugin plugin;

    /**
     * The one instance, made when first asked for.
     */
    public static synchronized MireMexCorePlugin getDefault() {
        if (plugin == null) {
            plugin = new MireMexCorePlugin();
        }
        return plugin;
    }
}
