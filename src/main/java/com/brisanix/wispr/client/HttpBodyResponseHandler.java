/*
 * Serves as the HTTP redirect handler and keeps the status and body of each response it is asked
 * about. It declines to redirect whenever the body already holds a WISPr gateway block, so that
 * response reaches the client. Otherwise it redirects on 301, 302, 303 and 307.
 */
package com.brisanix.wispr.client;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public final class HttpBodyResponseHandler extends DefaultRedirectHandler implements
        BodyProvider {

    /**
     * Overwritten on each isRedirectRequested call, so it holds the body of the most recent
     * response checked.
     */
    private String body;

    private byte rawBytes[];

    /**
     * Read by ActivationClient.onNoWispr to tell a plain 200 from other statuses.
     */
    private int statusCode;

    @Override
    public final String getBody() {

        return this.body;
    }

    public final int getStatusCode() {

        return this.statusCode;
    }

    @Override
    public final boolean isRedirectRequested(HttpResponse response,
            HttpContext context) {

        boolean result = false;

        if (response == null) {
            throw new IllegalArgumentException("HTTP response may not be null");
        }

        // Recorded before the body is read, so the status is kept even when reading the body
        // fails.
        this.statusCode = response.getStatusLine().getStatusCode();

        try {

            this.rawBytes = EntityUtils.toByteArray(response.getEntity());
            this.body = new String(rawBytes);

            // WISPr data found, do not redirect.
            if (XmlExtractor.extractAccessGatewayParam(body) != null) {

                // WISPr data wins over a redirect: a 302 that carries a gateway block is not
                // followed.
                return result;
            }
        } catch (ParseException e) {
            
            ; // Body could not be read, decide by the status code.
        } catch (IOException ioe) {
            
            ; // Body could not be read, decide by the status code.
        }

        // Without WISPr data, follow HTTP redirects.
        switch (this.statusCode) {

            // Only these four codes redirect. For example, 200, 304 or 404 all return false.
            case 301:

            case 302:

            case 303:

            case 307:

                result = true;
                break;
        }

        return result;
    }
}
