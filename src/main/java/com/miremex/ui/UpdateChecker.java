package com.miremex.ui;

import com.xj.miremex.ui.LicenseManager;
import com.xj.miremex.actions.help.WebPages;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.jdom.patch.PatchedJDOMFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Implements logic for checking application updates
 *
 */
public class UpdateChecker {
    /**
     * When false, a check with no newer build shows nothing.
     */
    private boolean showIfNoUpdate = false;

    /**
     * Default ctor
     * @param showIfNoUpdate <code>true</code> to show dialog
     * if no updates matching current license are available
     */
    public UpdateChecker(boolean showIfNoUpdate) {
        this.showIfNoUpdate = showIfNoUpdate;
    }

    /**
     * Checks for updates matching current license
     */
    public void checkForUpdates() {
        String version = MireMexUIPlugin.getMireMexVersion();
        // With no known version there is nothing to compare, so no check is made.
        if (version == null) return;

        final SimulationDetails currentVersion = SimulationDetails.parse(version);
        String response = SwtUiHelper.fetchUrlContent(WebPages.getAddress(WebPages.UPDATE_URL), "UTF-8"); //$NON-NLS-1$
        // A failed or empty fetch ends the check silently, even when showIfNoUpdate is set.
        if (response == null || response.trim().length() <= 0) return;

        List<ServerResponse> builds = parseBuilds(response);
        final ServerResponse latest = findLatestBuild(builds, currentVersion);

        // Dialogs must be opened on the UI thread; asyncExec lets the caller, possibly a
        // background thread, go on without waiting.
        Display.getDefault().asyncExec(new Runnable() { public void run() {
            if (latest != null) {
                // Stops a second update dialog from opening on top of one still showing.
                if (!ConfirmationDialog.isOpen()) {
                    new ConfirmationDialog(null, currentVersion.toString(),
                            latest.getDetails().toString(), latest.getPath().toString()).open();
                }
            } else if (showIfNoUpdate) {
                new DontShowAgainDialog(currentVersion.toString()).open();
            }
        } });
    }

    /**
     * Tries to find build that matches current license
     * @param builds Builds available for download
     * @param current Current version
     * @return Build matching current license
     */
    private ServerResponse findLatestBuild(List<ServerResponse> builds, SimulationDetails current) {
        // Other OS values fall back to "win32".
        String os = "win32"; //$NON-NLS-1$
        if (Platform.getOS().equals(Platform.OS_LINUX)) {
            os = Platform.ARCH_X86_64.equals(Platform.getOSArch()) ? "linux64" : "linux32"; //$NON-NLS-1$ //$NON-NLS-2$
        } else if (Platform.getOS().equals(Platform.OS_MACOSX)) {
            os = "macosx"; //$NON-NLS-1$
        } else if (Platform.getOS().equals(Platform.OS_WIN32)) {
            os = Platform.ARCH_X86_64.equals(Platform.getOSArch()) ? "win64" : "win32"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        System.out.println("OS: " + os); //$NON-NLS-1$

        // Returns the first match in server order, not the highest version.
        for (ServerResponse build : builds) {
             // licence type and OS match
            if (os.equals(build.getToken()) && build.getStatusCode() == LicenseManager.getProductType()) {
                //version is newer
                if (current.compareTo(build.getDetails()) < 0) {
                    return build;
                }
            }
        }
        return null;
    }

    /**
     * Parses XML response from the update site
     * containing list of available builds
     * @param response XML to parse
     * @return List of available builds
     */
    private List<ServerResponse> parseBuilds(String response) {
        List<ServerResponse> builds = new ArrayList<ServerResponse>();
        SAXBuilder builder = new SAXBuilder();
        builder.setFactory(new PatchedJDOMFactory());
        builder.setValidation(false);
        builder.setIgnoringElementContentWhitespace(true);
        // external entities are never fetched
        builder.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity resolves to empty input, so the parser never fetches
                // anything over the network or from disk.
                return new InputSource(new StringReader(""));
            }
        });
        try {
            Document doc = builder.build(new StringReader(response));
            Element root = doc.getRootElement();
            for (Object o : root.getChildren("Build")) {
                Element e = (Element) o;
                ServerResponse sr = new ServerResponse();
                sr.setToken(e.getAttributeValue("OS"));
                String edition = e.getAttributeValue("Edition");
                // An unknown or missing edition leaves the status code unset, and such builds
                // match only if that value equals the product type.
                if (edition != null) {
                    if (edition.compareToIgnoreCase("Advanced") == 0) {
                        sr.setStatusCode(307);
                    }
                    else if (edition.compareToIgnoreCase("Professional") == 0) {
                        sr.setStatusCode(74);
                    }
                    else if (edition.compareToIgnoreCase("University") == 0) {
                        sr.setStatusCode(1232);
                    }
                }
                // Parses the Version attribute with no null check.
                sr.setDetails(SimulationDetails.parse(e.getAttributeValue("Version")));
                Element urlEl = e.getChild("URL");
                if (urlEl != null) {
                	sr.setPath(urlEl.getTextTrim());
                }
                builds.add(sr);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return builds;
    }

    /**
     * Checks if dialog should be shown
     * if there are no updates available
     * @return <code>true</code> if update dialog
     * should be shown if no updates are available
     */
    public boolean getShowIfNoUpdate() {
        return showIfNoUpdate;
    }

    /**
     * Sets flag to show update dialog
     * if there are no updates available
     * @param newValue <code>true</code> to show dialog
     */
    public void setShowIfNoUpdate(boolean newValue) {
        showIfNoUpdate = newValue;
    }
}
