/*
 * Wraps a remote simulation-hosting service for the export wizards: each public method builds a
 * URL and form parameters, sends the request, and maps the JSON reply onto a context class with a
 * freshly built Gson. Account calls and simulation listing and creation go through HttpUtils with
 * UrlQueryBuilder parameters. The two file uploads send multipart bodies through HttpUtils2, on a
 * client that createHttpClient configures from the stored proxy settings. openHosting takes its
 * path and token from a LoginContext, such as the one login returns. All methods are static and
 * keep no state between calls.
 */
package com.miremex.ui;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.internal.wizards.exporttoforio.context.LoginContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.RegisterContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.SimpleContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.SimulationContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.SimulationContextInstanceCreator;
import com.xj.miremex.internal.wizards.exporttoforio.context.SimulationsContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.UploadContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.UserContext;
import com.xj.miremex.internal.wizards.exporttoforio.context.UserContextInstanceCreator;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.StringPart;

public class ForioApi {

    /**
     * Matches one character at a time: any whitespace, or any punctuation character except '$' (a
     * class intersection with a negated set); with no quantifier, each such character becomes its
     * own '-'.
     */
    private static final Pattern toSafeName = Pattern.compile("\\s|[[\\p{Punct}]&&[^\\$]]");
    private static final String defaultModelPath = "c:/forio/model.zip";
    private static final String defaultModelName= "bass diffusion 2";

    /**
     * Replaces whitespace and punctuation (except '$') with '-' and lowercases the result.
     */
    public static String toSafeName(String name) {
        // Example: "My Model.v2" becomes "My-Model-v2" here, keeps its leading 'M', and is
        // returned as "my-model-v2".
        String safeName = toSafeName.matcher(name).replaceAll("-");
        // A '-' is prepended when the result is empty or cannot start a Java identifier, so ""
        // gives "-", "2nd run" gives "-2nd-run", and " a", whose space is already '-', gives
        // "--a".
        if (safeName.length() == 0 || !Character.isJavaIdentifierStart(safeName.charAt(0)))
            safeName = "-" + safeName;
        return safeName.toLowerCase();
    }

    public static RegisterContext register(String email, String password, String firstName, String lastName, String organizationName){
        UrlQueryBuilder query = new UrlQueryBuilder("email", email).
            addParam("password", password).
            addParam("firstName", firstName).
            addParam("lastName", lastName);
        // organizationName is optional: when null the parameter is left out entirely rather than
        // sent empty.
        if(organizationName != null){
            query.addParam("organizationName", organizationName);
        }
        String response = HttpUtils.httpPost(ServerConstants.getUserUrl(), query);
        final Gson gson = new GsonBuilder().create();
        return gson.fromJson(response, RegisterContext.class);
    }

    public static LoginContext login(String email, String password){
        // token=true is sent along with the credentials.
        String response = HttpUtils.httpPost(ServerConstants.getAuthenticationUrl(), new UrlQueryBuilder("user_action", "login").
            addParam("email", email).
            addParam("password", password).
            addParam("token", "true"));
        final GsonBuilder builder = new GsonBuilder();
        // Any UserContext values inside the reply are handled by the registered
        // UserContextInstanceCreator rather than by Gson's own handling of that type.
        builder.registerTypeAdapter(UserContext.class, new UserContextInstanceCreator());
        final Gson gson = builder.create();
        return gson.fromJson(response, LoginContext.class);
    }

    public static SimpleContext logout(){
        String response = HttpUtils.httpPost(ServerConstants.getAuthenticationUrl(),
            new UrlQueryBuilder("user_action", "logout"));
        final Gson gson = new GsonBuilder().create();
        return gson.fromJson(response, SimpleContext.class);

    }

    public static SimulationsContext getSimulations(String path, String token){
        // The path is appended after '/' without escaping, so callers must pass it ready for a
        // URL; hasInterface carries both true and false as one comma-separated value.
        String response = HttpUtils.httpGet(ServerConstants.getSimulationUrl() + "/" + path,
            new UrlQueryBuilder("token", token)
                .addParam("hasInterface", "true,false")
                .addParam("max", "1024"));
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SimulationContext.class, new SimulationContextInstanceCreator());
        final Gson gson = builder.create();
        return gson.fromJson(response, SimulationsContext.class);
    }

    public static SimulationsContext createSimulation(String token, String path, String simName, String modelName, String simId){
        // Parameter names differ from the Java ones: modelName is sent as description and simId as
        // simulationType; the reply is read with the same Gson setup as getSimulations.
        String response = HttpUtils.httpPost(ServerConstants.getSimulationUrl() + "/" + path,
            new UrlQueryBuilder("token", token)
                .addParam("name", simName)
                .addParam("description", modelName)
                .addParam("simulationType", simId));
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(SimulationContext.class, new SimulationContextInstanceCreator());
        final Gson gson = builder.create();
        return gson.fromJson(response, SimulationsContext.class);
    }


    public static UploadContext uploadModel(String path, String modelName, String token, String zippedModelPath){
        try {
            File zipModel = new File(zippedModelPath);
            // A missing file becomes an IOException with a localized message, which the catch
            // below passes on unchanged.
            if(zipModel.exists()){
                // URI(modelName, false) treats the name as unescaped, so getEscapedURI
                // percent-encodes it for use as a path segment, e.g. "my model" becomes
                // "my%20model".
                String modelPath = new URI(modelName, false).getEscapedURI();
                // The token travels in the query string made from UrlQueryBuilder's string form,
                // while the multipart body carries the importType field and the file under the
                // part name content.
                String url = ServerConstants.getModelUrl() +"/" + path +"/" + modelPath +"/"+ "upload?"
                    + new UrlQueryBuilder("token",token);
                StringPart stringPart = new StringPart("importType", "MIREMEX");
                FilePart filePart = new FilePart("content", zipModel);
                // A new HttpClient is built for each upload, so proxy settings changed between
                // calls take effect on the next call.
                String response = HttpUtils2.post(createHttpClient(), url, stringPart, filePart);
                final Gson gson = new GsonBuilder().create();
                return gson.fromJson(response, UploadContext.class);
            } else {
                throw new IOException(Messages2.modelFileNotFound);
            }
        } catch (Throwable t) {
            // Every Throwable, checked or not, reaches the caller unchanged although the method
            // declares none; sneakyThrow never returns, and this throw only satisfies the
            // compiler's reachability rules.
            throw sneakyThrow(t);
        }
    }

    public static UploadContext uploadSources(String path, String modelName, String token, String zippedModelPath){
        try {
            File zipModel = new File(zippedModelPath);
            if(zipModel.exists()){
                String modelPath = new URI(modelName, false).getEscapedURI();
                // The file is stored as sources.zip under the model's _data folder on the file
                // endpoint, whatever the local file is called.
                String url = ServerConstants.getFileUrl() +"/" + path +"/" + modelPath
                    + "/" + "_data/" + "sources.zip" + "?" + new UrlQueryBuilder("token",token);

                // A method=put form field accompanies the file part.
                StringPart stringPart = new StringPart("method", "put");
                FilePart filePart = new FilePart("content", zipModel);
                String response = HttpUtils2.post(createHttpClient(), url, stringPart, filePart);
                final Gson gson = new GsonBuilder().create();
                return gson.fromJson(response, UploadContext.class);
            } else {
                throw new IOException(Messages2.modelFileNotFound);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static HttpClient createHttpClient() {
        final HttpClient httpClient = new HttpClient();
        if (ProxySettings.getStoredBooleanFlag()) {
            HostConfiguration hostConfiguration = httpClient.getHostConfiguration();
            String port = null;
            String[] proxyHostAndPort = ProxySettings.getProxyHostAndPort();
            int portNumber = 0;
            // Index 0 is the proxy host and index 1 its port; a blank port leaves portNumber at 0,
            // and a non-numeric one throws NumberFormatException.
            port = proxyHostAndPort[1];
            if (port.trim().length() > 0) {
                portNumber = Integer.parseInt(port.trim());
            }
            hostConfiguration.setProxy(proxyHostAndPort[0], portNumber);

            // The credentials are scoped to this exact host and port, so they are offered only to
            // the proxy.
            AuthScope proxyAuthScope = new AuthScope(proxyHostAndPort[0], portNumber);
            String[] proxyCredentials = ProxySettings.getProxyCredentials();
            // Credentials are set only when a user name is stored; an empty user name means the
            // proxy is used without authentication.
            if (!"".equals(proxyCredentials[0])) {
                UsernamePasswordCredentials proxyCredential = new UsernamePasswordCredentials(proxyCredentials[0],
                                                                              proxyCredentials[1]);
                httpClient.getState().setProxyCredentials(proxyAuthScope, proxyCredential);
            }
        }
        return httpClient;
    }

    public static void  openHosting(LoginContext loginContext, String modelId){
        String url = ServerConstants.getServerUrl() +"/" + loginContext.getPath() +"/" + modelId +"/"+ "hosting?token="+ loginContext.getToken();
        // A URL ending in CRLF is cut at the first CRLF, e.g. "...hosting?token=abc\r\n" becomes
        // "...hosting?token=abc".
        if(url.endsWith("\r\n")) {
            url = url.substring(0, url.indexOf("\r\n"));
        }
        openUrl(url);
    }

    public static void openForioSite() {
        openUrl("https://forio.com/simulate_and_miremex.htm");
    }

    private static void openUrl(String site) {
        // Where the desktop or its browse action is unsupported, the call does nothing at all.
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.BROWSE)) {
                java.net.URI uri;
                try {
                    uri = new java.net.URI(site);
                    desktop.browse(uri);
                } catch (Exception e) {
                    ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
                }
            }
        }

    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original throwable is thrown
        // as is, not wrapped.
        throw (T) thrown;
    }

}
