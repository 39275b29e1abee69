/*
 * Posts a URL-encoded support form through an HTTP proxy and writes each response line to standard
 * output. Errors while connecting, writing or reading are logged through the plugin's error
 * handler and not rethrown.
 */
package com.miremex.ui;

import com.xj.miremex.application.MireMexUIPlugin;
import com.xj.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class SupportRequestSender {
	
	public static void sendSupportRequest(String[] messageArgs) {
		try {
			URL url = new URL("https://www.vendor.example/supportform/");
			// proxy settings
			// The proxy applies to this connection only and leaves JVM-wide properties untouched.
			URLConnection connection = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.103.1", 8080)));
			// Sets a 30000 ms connect timeout and a 30000 ms read timeout.
			connection.setConnectTimeout(30000); //30 sec
			connection.setReadTimeout(30000); //30 sec

			((HttpURLConnection) connection).setRequestMethod("POST");
			// setDoInput and setDoOutput must precede connect; once connected, URLConnection
			// rejects them with an IllegalStateException.
			connection.setDoInput(true); 
			connection.setDoOutput(true); 
			connection.connect(); 
			
			PrintWriter wr = new PrintWriter(connection.getOutputStream());

			// Each value is URL-encoded as UTF-8 and the pairs are joined with &, the
			// application/x-www-form-urlencoded body format.
			StringBuilder req = new StringBuilder();
			req.append("fullname=").append(URLEncoder.encode("Test User", "UTF-8")).append("&");
			req.append("organization=").append(URLEncoder.encode("Example Company", "UTF-8")).append("&");
			req.append("email=").append(URLEncoder.encode("user@vendor.example", "UTF-8")).append("&");
			req.append("product=").append(URLEncoder.encode("6.0.0.200702031122", "UTF-8")).append("&");
			req.append("orderno=").append(URLEncoder.encode("11223345", "UTF-8")).append("&");
			req.append("question=").append(URLEncoder.encode("Just a test", "UTF-8"));
			
			wr.print(req);
			
			wr.flush();
			wr.close();
			
			// get result
			BufferedReader rd = null;
			try {
				// For HttpURLConnection, reading the input stream waits for the response and
				// throws an IOException on an error status, which the outer catch logs.
				rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				while ((line = rd.readLine()) != null) {
					System.out.println(line);
				}
			} finally {
				// The reader is closed and the connection released even when reading fails.
				if (rd != null) {
					rd.close();
				}
				((HttpURLConnection) connection).disconnect();
			}
		} catch (MalformedURLException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}
}
