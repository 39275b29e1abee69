/*
 * Exercises the export job and the login against an in-process HTTP server on the loopback
 * interface. setUp starts the server on a free port, points the UI plug-in's service URL
 * preference at it, and seeds canned JSON replies keyed by request path. Every request is recorded
 * by path as its query and body, so tests can check what was sent. A path with no reply gets a
 * JSON body with status_code 404 while the HTTP status stays 200, so the service's own status
 * travels in the JSON.
 */
package com.miremex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.xj.miremex.internal.wizards.exporttoforio.context.LoginContext;
import com.xj.miremex.osgi.InEquinox;
import com.xj.miremex.preferences.MireMexPreferencesPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * Export of a model to the hosting service, against a local server that answers as the service.
 */
@RunWith(InEquinox.class)
public class ForioExportJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    /**
     * Reply bodies keyed by request path; setUp fills the login and simulation replies, and each
     * job test adds its upload reply before running the job.
     */
    private final Map<String, String> replies = new HashMap<String, String>();
    /**
     * The last request seen per path, as query, newline, body; a second request to the same path
     * overwrites the first.
     */
    private final Map<String, String> requests = new HashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before any reply is sent.
            exchange.getRequestBody().transferTo(body);
            String path = exchange.getRequestURI().getPath();
            // ISO-8859-1 maps each byte to one char, so the binary zip upload never fails to
            // decode and the names stored in it stay searchable. A request without a query is
            // recorded starting with "null".
            requests.put(path, exchange.getRequestURI().getQuery() + "\n" + body.toString(StandardCharsets.ISO_8859_1));
            byte[] reply = replies.getOrDefault(path, "{\"status_code\":404}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            // The HTTP status is always 200 with a fixed length; success or failure is only in the
            // JSON status_code.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // Must be set before ForioApi.login reads the service URL; the proxy test overrides it.
        InstanceScope.INSTANCE.getNode("com.xj.miremex.ui").put(PreferenceKeys.FORIO_SERVER_URL,
                "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        // The user path "team" from this reply becomes a segment of the later paths,
        // /simulation/team and /model/team/traffic/upload.
        replies.put("/authentication", "{\"status_code\":201,\"token\":\"secret\",\"user\":{\"path\":\"team\"}}");
        // The simulation path "traffic" from this reply is what getSimulationPath returns and what
        // goes into the upload path.
        replies.put("/simulation/team", "{\"status_code\":201,\"simulations\":[{\"path\":\"traffic\"}]}");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void modelFolderIsZippedAndUploadedIntoANewSimulation() throws Exception {
        replies.put("/model/team/traffic/upload", "{\"status_code\":201}");
        // This constructor takes a name and a description, so the job creates a simulation before
        // uploading.
        ForioExportJob job = new ForioExportJob(null, ForioApi.login("me@example.org", "pw"), "Traffic", "Town traffic", modelFolder());
        job.run(new NullProgressMonitor());

        assertNull(job.getErrorMessage());
        assertEquals("traffic", job.getSimulationPath());
        assertTrue(requests.get("/simulation/team").contains("name=Traffic"));
        String upload = requests.get("/model/team/traffic/upload");
        // The record begins with the query, so this proves the token from the login reply is sent
        // as a query parameter.
        assertTrue(upload.startsWith("token=secret"));
        assertTrue(upload.contains("model.zip"));
        // Zip entry names are stored uncompressed in the archive, so the model file's name is
        // visible in the recorded body.
        assertTrue(upload.contains("Traffic.alp"));
    }

    @Test
    public void refusedUploadIsReportedWithTheServiceErrors() throws Exception {
        replies.put("/model/team/traffic/upload", "{\"status_code\":413,\"message\":\"Too large\",\"errors\":[\"limit 1 MB\"]}");
        LoginContext login = ForioApi.login("me@example.org", "pw");
        // This constructor takes an existing simulation path, so the job goes straight to the
        // upload.
        ForioExportJob job = new ForioExportJob(login, "traffic", modelFolder());
        job.run(new NullProgressMonitor());

        // The message is built as code, colon, message, then each entry of errors on its own line:
        // 413, "Too large", ["limit 1 MB"] gives the string shown.
        assertEquals("413: Too large\nlimit 1 MB", job.getErrorMessage());
    }

    @Test
    public void withTheProxyOfThePreferencesTheServiceIsReachedThroughIt() throws Exception {
        Preferences preferences = MireMexPreferencesPlugin.getDefault().getPluginPreferences();
        preferences.setValue(PreferenceKeys.PROXY_ENABLED, true);
        preferences.setValue(PreferenceKeys.PROXY_HOST, server.getAddress().getHostString());
        preferences.setValue(PreferenceKeys.PROXY_PORT, String.valueOf(server.getAddress().getPort()));
        // The .invalid domain never resolves, so login can only reach the server if the request
        // goes through the proxy, which is the local server itself.
        InstanceScope.INSTANCE.getNode("com.xj.miremex.ui").put(PreferenceKeys.FORIO_SERVER_URL, "http://forio.invalid");
        try {
            assertEquals("team", ForioApi.login("me@example.org", "pw").getPath());
        } finally {
            // Reset in finally so later tests connect directly; the service URL needs no reset,
            // since setUp sets it again for every test.
            preferences.setValue(PreferenceKeys.PROXY_ENABLED, false);
        }
    }

    private File modelFolder() throws Exception {
        File folder = tmp.newFolder("Traffic");
        Files.write(new File(folder, "Traffic.alp").toPath(), "<Model/>".getBytes(StandardCharsets.UTF_8));
        return folder;
    }
}
