/*
 * Static helpers for HTTP GET and multipart POST with commons-httpclient. createClient makes a
 * client and, when ProxySettings reports a proxy, sets the proxy host, port and credentials. get
 * and post then each turn off Expect: 100-continue, allow limited retries and set the connection
 * timeout on the client's connection manager. They run the request and read the body through
 * readString and copyStream in the response charset. @SneakyThrows lets checked IOExceptions
 * escape without being declared.
 */
package com.miremex.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class HttpUtils2 {

	private static final boolean VERBOSE = false;

    /**
     * Milliseconds, as setConnectionTimeout expects, so 10000 is ten seconds.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int RETRY_COUNT = 2;

    @SneakyThrows
    public static String get(HttpClient client, String url) {
        GetMethod method = new GetMethod(url);
        method.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, false);
        // Retries up to RETRY_COUNT times; false means a request whose body was already fully sent
        // is not retried.
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(RETRY_COUNT, false));
        String response = null;
        try {
            //set timeout for connection
            client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);

            client.executeMethod(method);

            InputStream is = method.getResponseBodyAsStream();
            response = readString(is, method.getResponseCharSet());
            return response;
        } finally {
            // Runs even when execution or reading throws, so the connection always goes back to
            // the manager.
            method.releaseConnection();
        }
    }

    @SneakyThrows
    public static String post(HttpClient client, String url, Part... parts) {
        PostMethod method = new PostMethod(url);
        method.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, false);
        method.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(RETRY_COUNT, false));
        String response = null;
        try {

        	for(Part p : parts){
        		// Only StringPart values are set to UTF-8 so that non-ASCII text is encoded; other
        		// part types keep their own settings.
        		if(p instanceof StringPart){
        			((StringPart)p).setCharSet("UTF-8");
        		}
        	}

            // Built after the charset loop, so the entity sees the updated parts.
            method.setRequestEntity(new MultipartRequestEntity(parts, method.getParams()));
            //set timeout for connection
            client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);

            client.executeMethod(method);

            InputStream is = method.getResponseBodyAsStream();
            response = readString(is, method.getResponseCharSet());
            return response;
        } finally {
            method.releaseConnection();
        }
    }

    public static void addArrayParts(List<Part> parts, String name, String[] array) {
        // For example, name "ids" with {"a", "b"} adds two parts both named "ids[]"; an empty
        // array adds nothing.
        String fullname = name + "[]";
        for (String s : array) {
        	parts.add(new StringPart(fullname, s));
        }
    }

    public static void copyStream(InputStream is, OutputStream os, int size) throws IOException {
        byte[] buffer = new byte[size];
        int count;
        // Stops at end of stream, when read returns -1. With a zero-size buffer, read returns 0
        // and nothing is copied.
        while ((count = is.read(buffer)) > 0) {
            os.write(buffer, 0, count);
        }
    }

    @SneakyThrows
    public static String readString(InputStream is, String charset) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(8192);
        copyStream(is, os, 8192);
        // An unsupported charset name makes toString throw, and @SneakyThrows passes that
        // exception to the caller.
        return os.toString(charset);
    }
    public static HttpClient createClient(){
    	HttpClient client = new HttpClient();
    	if(ProxySettings.isProxyEnabled()){

    		 HostConfiguration hostConfig = client.getHostConfiguration();
    		 String[] hostAdress = ProxySettings.getProxyHostAndPort();
    		 // The port stays 0 when the configured port string is blank.
    		 int portNum = 0;
    		 String port = hostAdress[1];
    		 if(port.trim().length()>0 ){
    			 // A non-numeric port makes parseInt throw NumberFormatException.
    			 portNum = Integer.parseInt(port.trim());
    		 }
    		 hostConfig.setProxy(hostAdress[0],portNum );
    		 AuthScope proxyAuth = new AuthScope(hostAdress[0],portNum);
    		 String[] userNamePass = ProxySettings.getProxyCredentials();
    		 // Proxy credentials are registered only when the user name isn't empty, and they are
    		 // scoped to the proxy host and port.
    		 if("".equals(userNamePass[0]) == false){
    			 Credentials proxyCredential = new UsernamePasswordCredentials(userNamePass[0], userNamePass[1]);
        		 client.getState().setProxyCredentials(proxyAuth, proxyCredential);
    		 }

    	}
    	return client;
    }
}
