package com.miremex.ui;

import lombok.SneakyThrows;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;

/**
 * Form requests to a web service; the body of the reply is returned whatever its status, since
 * the services tell their status inside it.
 */
public final class HttpUtils {

    private HttpUtils() {
    }

    /**
     * Posts the query as a URL-encoded form.
     */
    @SneakyThrows
    public static String httpPost(String url, UrlQueryBuilder query) {
        PostMethod method = new PostMethod(url);
        method.setRequestEntity(new StringRequestEntity(query.toString(), "application/x-www-form-urlencoded", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
        return execute(method);
    }

    /**
     * Gets the URL with the query appended.
     */
    public static String httpGet(String url, UrlQueryBuilder query) {
        return HttpUtils2.get(HttpUtils2.createClient(), url + "?" + query); //$NON-NLS-1$
    }

    private static String execute(PostMethod method) throws Exception {
        method.getParams().setBooleanParameter(HttpMethodParams.USE_EXPECT_CONTINUE, false);
        HttpClient client = HttpUtils2.createClient();
        client.getHttpConnectionManager().getParams().setConnectionTimeout(HttpUtils2.CONNECTION_TIMEOUT);
        try {
            client.executeMethod(method);
            return HttpUtils2.readString(method.getResponseBodyAsStream(), method.getResponseCharSet());
        } finally {
            method.releaseConnection();
        }
    }
}
