package com.brisanix.wispr.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import org.apache.http.client.RedirectHandler;

import com.brisanix.wispr.WisprStatus;
import com.brisanix.wispr.exception.InvalidCredentialsException;
import com.brisanix.wispr.exception.NoWisprXmlException;
import com.brisanix.wispr.exception.PollingLimitException;
import com.brisanix.wispr.exception.ProxyLimitException;
import com.brisanix.wispr.exception.RetryLimitException;
import com.brisanix.wispr.exception.ServerErrorException;
import com.brisanix.wispr.exception.UnrecognizedResponseException;
import com.brisanix.wispr.response.WisprResponseHandler;

/**
 * Runs one WISPr phase as a loop. Each response is extracted, parsed and evaluated until
 * evaluateResponse returns no next step, an exception leaves the loop, or a limit is used up.
 */
abstract class WisprClient {

    protected HttpConnector connector;

    protected HttpBodyResponseHandler bodyHandler = null;

    protected WisprResponseHandler responseHandler;

    /**
     * Retries are spent only on I/O and parse failures. Redirects are spent only on steps that
     * lead to another URL.
     */
    private int retriesLeft;

    private int redirectsLeft;

    /**
     * A limit of zero or less makes connect skip the loop and report that limit immediately.
     */
    public WisprClient(HttpConnector connector, int retryLimit, int redirectLimit) {

        this.retriesLeft = retryLimit;
        this.redirectsLeft = redirectLimit;
        this.connector = connector;

    }

    /* Try to extract wanted delay time, 5 seconds by default. */
    protected static long parseDelay(String value) {

        // An empty or non-numeric delay gives 5. For example, "12" waits 12000 ms, while "0" or a
        // negative value sends the next request at once.
        long result = 5;

        try {
            result = Long.parseLong(value);
        } catch (Exception e) {
            ;
        }

        return result;
    }

    protected static UnrecognizedResponseException unrecognizedResponse(
            WisprResponseHandler handler) {

        String message = "Unrecognized response (code: "
                + handler.getResponseCode() + " type :"
                + handler.getMessageType() + ")";

        return new UnrecognizedResponseException(message);
    }

    protected abstract WisprNextStep evaluateResponse(WisprResponseHandler handler)
            throws InvalidCredentialsException, ServerErrorException;

    protected abstract String sendRequest(String url, RedirectHandler redirectStrategy)
            throws IOException;

    protected void onRetryLimit() throws RetryLimitException {

        throw new RetryLimitException("retry reached");
    }

    protected void onStatus(WisprStatus status) {
        ; // Override this to implement status callback for UI and logging.
    }

    protected abstract void onError(Exception exception);

    public void connect(String initialUrl) throws NoWisprXmlException,
            InvalidCredentialsException, PollingLimitException,
            ProxyLimitException, RetryLimitException, ServerErrorException {

        String url = initialUrl;

        WisprNextStep current = null;

        // We return successfully once evaluateResponse gives no next step.
        while (this.retriesLeft > 0 && this.redirectsLeft > 0) {

            this.connector.log("Connecting: " + url + " try: "
                    + this.retriesLeft + ", limit: " + this.redirectsLeft);

            try {

                // The handlers append text, so without this, values from consecutive responses
                // would be concatenated.
                this.responseHandler.reset();

                // Try to fetch the body (using method tailored for certain
                // request type).
                String body = sendRequest(url, getBodyHandler());

                // Extract valid wispr part from the whole data body.
                body = extractWispr(body);

                // No WISPr data in the response.
                if (body == null) {

                    this.connector.log("Empty WISPr response.");

                    // Let the subclass handle the missing WISPr data.
                    onNoWispr();

                }

                // We found some data and have to parse it.
                else {

                    // Parse WISPr.
                    this.responseHandler.parse(new ByteArrayInputStream(body
                            .getBytes()));

                    // Create request object for next step, if there is a next
                    // step.
                    current = evaluateResponse(this.responseHandler);

                    // There is a next step.
                    if (current != null) {

                        url = current.url;
                        // Only steps to a new URL count here. Example: with a limit of 10 and a
                        // 201 answer each time, the loop ends after ten steps and onLimitReached
                        // runs.
                        --redirectsLeft;

                        this.connector.log("New url: " + url
                                + ", limit decremeted: " + this.redirectsLeft
                                + ".");

                        // Wait for requested amount of seconds before resending
                        // request.
                        if (current.delaySeconds > 0) {

                            this.connector
                                    .log("Delaying next WISPr request by "
                                            + current.delaySeconds + "s.");

                            // wait needs this object's monitor. Example: a delay of 3 waits 3000
                            // ms, or less if woken or interrupted. An interrupt simply proceeds to
                            // the next request.
                            synchronized (this) {
                                
                                try {
                                    
                                    wait(current.delaySeconds * 1000);
                                    
                                } catch (InterruptedException e) {
                                    
                                    ;
                                }
                            }
                        }

                        // Repeat connecting if we have new request object.
                        continue;
                    }

                    // End reached, we are done.
                    else {

                        return;
                    }
                }
            }

            // Each failed attempt uses up one retry.
            catch (IOException e) {

                // The same url is requested again on the next pass.
                --retriesLeft;
                onError(e);

            } catch (SAXException e) {

                --retriesLeft;
                onError(e);

            } catch (ParserConfigurationException e) {

                --retriesLeft;
                onError(e);

            }

            // Report the error and pass it on.
            catch (UnrecognizedResponseException e) {

                // onError sees the exception before it is rethrown. No retry is spent.
                onError(e);

                throw e;
            }
        }

        // The loop exits only when a limit is used up. Used-up retries are reported in preference
        // to the step limit.
        if (this.retriesLeft <= 0) {
            onRetryLimit();
        } else {
            onLimitReached();
        }
    }

    protected abstract void onLimitReached() throws PollingLimitException,
            ProxyLimitException;

    /* Extracts the WISPAccessGatewayParam part of the response body. */
    public String extractWispr(String data) {

        // Returns null when the data holds no complete WISPAccessGatewayParam element.
        return XmlExtractor.extractAccessGatewayParam(data);
    }

    protected abstract void onNoWispr() throws NoWisprXmlException,
            UnrecognizedResponseException;

    protected final HttpBodyResponseHandler getBodyHandler() {

        // Created once per client and reused for every request in this run.
        if (this.bodyHandler == null) {

            this.bodyHandler = new HttpBodyResponseHandler();
        }

        return this.bodyHandler;
    }

    public final WisprResponseHandler getResponseHandler() {

        return this.responseHandler;
    }
}
