package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.xj.miremex.actions.help.WebPages;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.osgi.InEquinox;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The update check, as the window's advisor runs it at start (showing nothing when there is no
 * newer build), against an update list served on this machine at the address of the preference
 * UPDATE_URL.
 */
@RunWith(InEquinox.class)
public class UpdateCheckerTest {

    private HttpServer server;
    private String version;
    private int requests;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/update.xml", exchange -> {
            requests++;
            // a build of each Linux OS token, of no edition
            String build = "<Build OS=\"%s\" Version=\"%s\"><URL>http://127.0.0.1/%2$s</URL></Build>";
            byte[] list = ("<Builds>" + String.format(build, "linux64", version)
                    + String.format(build, "linux32", version) + "</Builds>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, list.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(list);
            }
        });
        server.start();
        InstanceScope.INSTANCE.getNode("com.xj.miremex.ui").put(WebPages.UPDATE_URL, //$NON-NLS-1$
                "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/update.xml");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the check and gives the update dialog it shows, closed, or null for none. */
    private static ConfirmationDialog check() {
        new UpdateChecker(false).checkForUpdates();
        final Display display = Display.getCurrent();
        final ConfirmationDialog[] shown = new ConfirmationDialog[1];
        final boolean[] done = new boolean[1];
        display.asyncExec(() -> {
            for (Shell shell : display.getShells()) {
                if (shell.getData() instanceof ConfirmationDialog) {
                    shown[0] = (ConfirmationDialog) shell.getData();
                    shown[0].close();
                }
            }
            done[0] = true;
        });
        while (!done[0]) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return shown[0];
    }

    @Test
    public void aNewerBuildIsShown() {
        version = "999.0"; //$NON-NLS-1$
        ConfirmationDialog dialog = check();
        assertEquals("999.0", dialog.getTitle()); //$NON-NLS-1$
        assertEquals("http://127.0.0.1/999.0", dialog.getTarget()); //$NON-NLS-1$
    }

    @Test
    public void withNoNewerBuildNothingIsShown() {
        version = MireMexUIPlugin.getMireMexVersion();
        assertNull(check());
        assertEquals(1, requests);
    }
}
