package com.miremex.ui;

import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Addresses of the model hosting service that models are exported to. The service's address is
 * the preference FORIO_SERVER_URL of com.xj.miremex.ui, by default the service's site.
 */
public final class ServerConstants {

    private static final String DEFAULT_SERVER_URL = "https://forio.com"; //$NON-NLS-1$

    private ServerConstants() {
    }

    public static String getServerUrl() {
        return InstanceScope.INSTANCE.getNode("com.xj.miremex.ui").get(PreferenceKeys.FORIO_SERVER_URL, DEFAULT_SERVER_URL); //$NON-NLS-1$
    }

    public static String getUserUrl() {
        return getServerUrl() + "/user"; //$NON-NLS-1$
    }

    public static String getAuthenticationUrl() {
        return getServerUrl() + "/authentication"; //$NON-NLS-1$
    }

    public static String getSimulationUrl() {
        return getServerUrl() + "/simulation"; //$NON-NLS-1$
    }

    public static String getModelUrl() {
        return getServerUrl() + "/model"; //$NON-NLS-1$
    }

    public static String getFileUrl() {
        return getServerUrl() + "/file"; //$NON-NLS-1$
    }
}
