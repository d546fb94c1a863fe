/*
 * Runs the activation phase of a WISPr login. The first response may still lead to further
 * next-URL responses, and the phase ends with a response that holds the login URL. It plugs into
 * the shared connect loop in WisprClient: each parsed response goes to evaluateResponse, which
 * either ends the loop, gives a next URL with a delay, or reports a status and throws. The limit
 * and missing-XML hooks report a WisprStatus through onStatus before throwing. Subclasses only
 * supply where those status and error callbacks go.
 */
package com.brisanix.wispr.client;

import java.io.IOException;

import org.apache.http.client.RedirectHandler;

import com.brisanix.wispr.WisprStatus;
import com.brisanix.wispr.exception.NoWisprXmlException;
import com.brisanix.wispr.exception.ProxyLimitException;
import com.brisanix.wispr.exception.RetryLimitException;
import com.brisanix.wispr.exception.UnrecognizedResponseException;
import com.brisanix.wispr.response.ActivationResponseHandler;
import com.brisanix.wispr.response.WisprResponseHandler;

/**
 * Wispr client for activation WISPr phase
 */
public abstract class ActivationClient extends WisprClient {

    public ActivationClient(HttpConnector connector, int retryLimit,
            int redirectLimit) {

        super(connector, retryLimit, redirectLimit);
        // evaluateResponse casts the handler to this type, so this assignment must stay.
        this.responseHandler = new ActivationResponseHandler();
    }

    @Override
    protected final WisprNextStep evaluateResponse(WisprResponseHandler handler)
            throws UnrecognizedResponseException {

        // connect passes its own responseHandler, which the constructor set to an
        // ActivationResponseHandler.
        ActivationResponseHandler activationHandler = (ActivationResponseHandler) handler;

        WisprNextStep nextStep = null;

        if ("100".equals(activationHandler.getMessageType())
                && "0".equals(activationHandler.getResponseCode())) {

            // Message type 100 with code 0 is the final answer. Returning null makes connect
            // return normally, and the login URL stays in the handler for the caller to read.
            nextStep = null;
        }

        // Valid next step if we have next URL for WISPr activation.
        else if ("110".equals(activationHandler.getMessageType())
                && "200".equals(activationHandler.getResponseCode())) {

            // The delay text goes through parseDelay: "3" waits 3 seconds, while an empty or
            // non-numeric value waits 5.
            nextStep = new WisprNextStep(activationHandler.getNextUrl(),
                    parseDelay(activationHandler.getDelay()));
        }

        // Report known errors, then fail as unrecognized.
        else {

            if ("100".equals(activationHandler.getMessageType())) {

                if ("105".equals(activationHandler.getResponseCode())) {

                    onStatus(WisprStatus.ACTIVATION_NETWORK_ADMINISTRATOR_ERRROR_105);
                }

                else if ("255".equals(activationHandler.getResponseCode())) {

                    onStatus(WisprStatus.ACTIVATION_ACCES_GATEWAY_INTERNAL_ERROR_255);
                }
            }

            // Every other type and code pair ends here, including 105 and 255 after their status
            // is reported. connect passes this exception to onError and then rethrows it.
            throw unrecognizedResponse(activationHandler);
        }

        return nextStep;
    }

    @Override
    protected final String sendRequest(String url, RedirectHandler redirectStrategy)
            throws IOException {

        // Activation requests carry no parameters.
        return connector.fetch(url, redirectStrategy);
    }

    @Override
    protected final void onRetryLimit() throws RetryLimitException {

        onStatus(WisprStatus.ACTIVATION_CONNECTION_TIMEOUT);

        // Reached once IO or parse failures have used up every retry.
        throw new RetryLimitException("retry reached");
    }

    @Override
    protected final void onLimitReached() throws ProxyLimitException {

        onStatus(WisprStatus.ACTIVATION_PROXY_LIMIT_REACHED);

        throw new ProxyLimitException("Proxy limit reached");
    }

    @Override
    protected final void onNoWispr() throws NoWisprXmlException,
            UnrecognizedResponseException {

        // The status code comes from the last response seen by the body handler's redirect check.
        // A 302 is followed, so a non-200 here is a response such as 404 or 500 with no WISPr
        // block.
        if (this.getBodyHandler().getStatusCode() != 200) {

            onStatus(WisprStatus.HTTP_RESULT_OTHER_THAN_200_AND_NO_WISPR_XML);

            throw new UnrecognizedResponseException(
                    "No wispr xml in response while HttpStatus other than {200 (SC_OK), 3xx}");
        }

        throw new NoWisprXmlException("No wispr xml in response");
    }
}
