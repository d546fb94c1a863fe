package com.talrovel.accuroam.util;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.AccuROAMApp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;

public final class SecureHttpClient extends b.a.b.f.b.g {

    public static final HostnameVerifier hostnameVerifier = new b.a.b.c.d.e();

    public static final TrustManager[] noTrustManagers = null;

    public static final TrustManager[] defaultTrustManagers = new TrustManager[] { new LoggingTrustManager() };

    /**
     * Instantiates new instance of secure (SSL/TLS) HTTP(S) client.
     * @param params
     */
    public SecureHttpClient(b.a.b.b.j params) {
        a(params);
    }

    public static TrustManager[] getTrustManagers() {
        return AppPreferences.isSslSkipCertificateValidation(AccuROAMApp.getContext())
                ? defaultTrustManagers : noTrustManagers;
    }

    @Override
    protected final b.a.b.b.k a(b.a.b.j.f proute, b.a.b.c.b_2 conman, b.a.b.a_2 reustrat,
                                          b.a.b.c.g rouplan,
                                          b.a.b.c.b.d hpp,
                                          b.a.b.j.e proxurizer,
                                          b.a.b.b.g intrcep, b.a.b.b.j retha,
                                          b.a.b.b.a_2 rdirstrat,
                                          b.a.b.b.a_2 thaunstrat,
                                          b.a.b.b.l uthanstrat,
                                          b.a.b.i.d parma) {

        return new RequestExecutor(SecureHttpClient.this, proute, conman, reustrat, rouplan,
                               hpp, proxurizer, intrcep, retha, rdirstrat,
                               thaunstrat, uthanstrat, parma);
    }

    // overridden to register our own socket factory for the https scheme
    @Override
    protected final b.a.b.c.b_2 b() {
        b.a.b.c.c.e schemereg = new b.a.b.c.c.e();
        schemereg.a(new b.a.b.c.c.d("http", b.a.b.c.c.c.b(), 80));
        schemereg.a(new b.a.b.c.c.d("https", new HttpsSocketFactory(), 443));
        b.a.b.i.d myParams = new b.a.b.i.b_2();
        myParams.a("http.conn-manager.max-total", 30);
        myParams.a("http.conn-manager.max-per-route", new b.a.b.c.a.d(30));
        myParams.a("http.protocol.expect-continue", false);
        b.a.b.i.e.a(myParams, b.a.b.t.c);
        // This sets default hostname verifier!
        javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
        return new b.a.b.f.c.a.h(myParams, schemereg);
    }

}
