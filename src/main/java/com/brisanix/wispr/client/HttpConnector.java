package com.brisanix.wispr.client;

import java.io.IOException;
import java.util.List;

import b.a.b.b.j;

/**
 * Http connection facilities that WISPr client needs.
 */
public interface HttpConnector {

    /**
     * noRedirect is a NoRedirectStrategy, whose b always returns false.
     */
    j defaultRedirect = new b.a.b.f.b.j();

    j noRedirect = new NoRedirectStrategy();

    public String fetch(String url, j redirectStrategy)
            throws IOException;

    public String fetchWithParams(String url, List params, j redirectStrategy)
            throws IOException;

    /**
     * WisprClient and WisprFacade call this with progress text before and between requests.
     */
    public void cancel(String why);
}
