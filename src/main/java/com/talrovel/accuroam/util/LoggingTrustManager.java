/*
 * An X509TrustManager whose check methods only write a debug line under the registration service's
 * log tag and then return normally, so no client or server chain is ever rejected.
 */
package com.talrovel.accuroam.util;

import android.util.Log;

import com.talrovel.accuroam.service.RegistrationService;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class LoggingTrustManager implements X509TrustManager {

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
        Log.d(RegistrationService.LOG_TAG, "TrustManager.checkClientTrusted called");
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) {
        Log.d(RegistrationService.LOG_TAG, "TrustManager.checkServerTrusted called");
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        Log.d(RegistrationService.LOG_TAG, "TrustManager.getAcceptedIssuers called");
        // The accepted issuers come back as null rather than as an empty array.
        return null;
    }
}
