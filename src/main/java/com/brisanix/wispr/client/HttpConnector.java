package com.brisanix.wispr.client;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.RedirectHandler;
import org.apache.http.impl.client.DefaultRedirectHandler;

/**
 * Http connection facilities that WISPr client needs.
 */
public interface HttpConnector {

    /**
     * noRedirect is a NoRedirectStrategy, whose isRedirectRequested always returns false.
     */
    RedirectHandler defaultRedirect = new DefaultRedirectHandler();

    RedirectHandler noRedirect = new NoRedirectStrategy();

    public String fetch(String url, RedirectHandler redirectStrategy)
            throws IOException;

    public String fetchWithParams(String url, List params, RedirectHandler redirectStrategy)
            throws IOException;

    /**
     * WisprClient and WisprFacade call this with progress text before and between requests.
     */
    public void log(String message);
}
