package com.brisanix.wispr.client;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

final class NoRedirectStrategy implements RedirectHandler {

    /**
     * Both methods ignore their arguments. isRedirectRequested always returns false and getLocationURI always returns null.
     */
    @Override
    public final boolean isRedirectRequested(HttpResponse response,
            HttpContext context) {

        return false;
    }

    @Override
    public final URI getLocationURI(HttpResponse response,
            HttpContext context) {

        return null;
    }
}
