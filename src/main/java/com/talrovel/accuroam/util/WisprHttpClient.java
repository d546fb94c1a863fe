/*
 * fetch and fetchWithParams send a GET or a form POST for the WISPr login and return the body as
 * text through execute. The extra fetch(url, params) serves backend calls, buffering the whole
 * reply and turning any failure into the unchecked HttpRequestException. Each request gets a new
 * SecureHttpClient with the same connect and read timeout and the combined user agent; no client
 * is reused between calls.
 */
package com.talrovel.accuroam.util;

import android.util.Log;

import com.brisanix.wispr.client.BodyProvider;
import com.brisanix.wispr.client.HttpConnector;
import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.exception.HttpRequestException;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * HTTP(S) client of the WISPr login and of the operator's backend, over SecureHttpClient.
 */
public final class WisprHttpClient implements HttpConnector {

    private static final String TAG = AppPreferences.getTag(WisprHttpClient.class);

    /**
     * Used as both connect and socket timeout, in the milliseconds that HttpConnectionParams
     * expects.
     */
    private final int timeout;

    private final String userAgent;

    public WisprHttpClient(int timeout, String userAgent, String clientVersion) {
        this.timeout = timeout;
        // e.g. "App" and "2.1" give "App/2.1".
        this.userAgent = userAgent + "/" + clientVersion;
    }

    @Override
    public String fetch(String url, RedirectHandler redirectStrategy) throws IOException {
        return execute(new HttpGet(url), redirectStrategy);
    }

    @Override
    public String fetchWithParams(String url, List params, RedirectHandler redirectStrategy) throws IOException {
        // The params become a UTF-8 form body.
        return execute(post(url, params), redirectStrategy);
    }

    @Override
    public void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Posts the form to the backend and returns the reply's content; a failed request or a reply
     * other than 2xx throws HttpRequestException.
     */
    public InputStream fetch(String url, List params) {
        try {
            // Uses the connector's default redirect handling rather than one passed by the caller.
            HttpResponse response = client(HttpConnector.defaultRedirect).execute(post(url, params));
            int status = response.getStatusLine().getStatusCode();
            // The body is read before the status check, and a reply without entity gives an empty
            // stream.
            byte[] body = response.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(response.getEntity());
            // Integer division keeps the hundreds digit: 204 gives 2 and passes, 302 gives 3 and
            // throws.
            if (status / 100 != 2) {
                throw new HttpRequestException("HTTP " + status + " from " + url);
            }
            return new ByteArrayInputStream(body);
        } catch (IOException e) {
            // Only the message is kept; HttpRequestException from the status check is not an
            // IOException, so it passes this catch unchanged.
            throw new HttpRequestException(e.getMessage());
        }
    }

    private static HttpPost post(String url, List params) throws IOException {
        HttpPost post = new HttpPost(url);
        // This constructor can throw UnsupportedEncodingException, an IOException, hence the
        // throws clause.
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return post;
    }

    private SecureHttpClient client(RedirectHandler redirectStrategy) {
        SecureHttpClient client = new SecureHttpClient(redirectStrategy);
        HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
        HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }

    /**
     * A BodyProvider has read the body while it decided on redirects, so its copy is returned.
     */
    private String execute(HttpUriRequest request, RedirectHandler redirectStrategy) throws IOException {
        HttpResponse response = client(redirectStrategy).execute(request);
        if (redirectStrategy instanceof BodyProvider) {
            return ((BodyProvider) redirectStrategy).getBody();
        }
        // Otherwise the entity is decoded as text; a reply without entity gives null.
        return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity());
    }
}
