/*
 * An Apache DefaultHttpClient that plugs in RequestExecutor as its request director. Its
 * connection manager uses plain sockets for http on port 80 and HttpsSocketFactory for https on
 * port 443. The constructor only sets the redirect handler, and the base class obtains the
 * connection manager through createClientConnectionManager. getTrustManagers chooses between the
 * logging trust manager and null according to an app preference.
 */
package com.talrovel.accuroam.util;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.AccuROAMApp;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpVersion;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.RequestDirector;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

public final class SecureHttpClient extends DefaultHttpClient {

    /**
     * This shared StrictHostnameVerifier is installed by createClientConnectionManager as the
     * default for every HttpsURLConnection in the process.
     */
    public static final HostnameVerifier hostnameVerifier = new StrictHostnameVerifier();

    /**
     * This is always null, and getTrustManagers returns it when the skip-validation preference is
     * off.
     */
    public static final TrustManager[] noTrustManagers = null;

    /**
     * A one-element array holding a LoggingTrustManager, which rejects no certificate chain.
     */
    public static final TrustManager[] acceptAllTrustManagers = new TrustManager[] { new LoggingTrustManager() };

    /**
     * Instantiates new instance of secure (SSL/TLS) HTTP(S) client.
     * @param redirectHandler
     */
    public SecureHttpClient(RedirectHandler redirectHandler) {
        setRedirectHandler(redirectHandler);
    }

    /**
     * The preference is read through the application-wide context on each call, so a change
     * applies the next time this runs.
     */
    public static TrustManager[] getTrustManagers() {
        return AppPreferences.isSslSkipCertificateValidation(AccuROAMApp.getContext())
                ? acceptAllTrustManagers : noTrustManagers;
    }

    // HttpClient 4.5 builds its director through this overload only.
    @Override
    protected final RequestDirector createClientRequestDirector(HttpRequestExecutor requestExec, ClientConnectionManager conman, ConnectionReuseStrategy reustrat,
                                          ConnectionKeepAliveStrategy kastrat,
                                          HttpRoutePlanner rouplan,
                                          HttpProcessor httpProcessor,
                                          HttpRequestRetryHandler retryHandler, RedirectStrategy redirectStrategy,
                                          AuthenticationStrategy targetAuthStrategy,
                                          AuthenticationStrategy proxyAuthStrategy,
                                          UserTokenHandler userTokenHandler,
                                          HttpParams params) {

        // Every collaborator prepared by the base class goes to RequestExecutor unchanged, so the
        // only difference from the default director is how route errors are reported.
        return new RequestExecutor(requestExec, conman, reustrat, kastrat,
                               rouplan, httpProcessor, retryHandler, redirectStrategy, targetAuthStrategy,
                               proxyAuthStrategy, userTokenHandler, params);
    }

    // overridden to register our own socket factory for the https scheme
    @Override
    protected final ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry schemereg = new SchemeRegistry();
        schemereg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // https uses HttpsSocketFactory rather than the library's SSL socket factory, and 443 is
        // the port used when a URL gives none.
        schemereg.register(new Scheme("https", new HttpsSocketFactory(), 443));
        HttpParams myParams = new BasicHttpParams();
        // Up to 30 pooled connections are allowed in total and 30 per route, so a single host can
        // take the whole pool.
        myParams.setParameter("http.conn-manager.max-total", 30);
        myParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(30));
        // Turning off Expect: 100-continue sends request bodies without waiting for an interim
        // response, and the protocol version is then fixed to HTTP/1.1.
        myParams.setParameter("http.protocol.expect-continue", false);
        HttpProtocolParams.setVersion(myParams, HttpVersion.HTTP_1_1);
        // This sets default hostname verifier!
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        // The thread-safe manager lets several threads share this client's pool within the limits
        // set above.
        return new ThreadSafeClientConnManager(myParams, schemereg);
    }

}
