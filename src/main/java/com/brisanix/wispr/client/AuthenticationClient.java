/*
 * Runs the authentication phase. It sends the credentials to the first URL, then polls a results
 * URL until the gateway reports success, failure or an error. Each parsed response goes to
 * evaluateResponse. Code 50 ends the connect loop, 201 gives a polling step, 100 means bad
 * credentials, and 102 or 255 means a server error. The last message type is kept between calls:
 * 120 is a login reply and 140 is a poll reply. Both evaluateResponse and onLimitReached use it to
 * choose which status to report. sendRequest compares each URL with the first one it saw to decide
 * whether to attach the credentials.
 */
package com.brisanix.wispr.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.RedirectHandler;
import org.apache.http.message.BasicNameValuePair;

import com.brisanix.wispr.WisprStatus;
import com.brisanix.wispr.exception.InvalidCredentialsException;
import com.brisanix.wispr.exception.PollingLimitException;
import com.brisanix.wispr.exception.RetryLimitException;
import com.brisanix.wispr.exception.ServerErrorException;
import com.brisanix.wispr.exception.UnrecognizedResponseException;
import com.brisanix.wispr.response.AuthenticationResponseHandler;
import com.brisanix.wispr.response.WisprResponseHandler;
import com.brisanix.wispr.util.StringUtils;

/**
 * Wispr client for authentication WISPr phase
 */
public abstract class AuthenticationClient extends WisprClient {

    /**
     * Set on the first sendRequest call, which is the initial URL passed to connect.
     */
    private String loginUrl;

    /**
     * The most recent non-empty results URL. A 201 response with no URL of its own reuses it.
     */
    private String pollUrl;

    /**
     * Starts empty. Until a response is parsed, no 120 or 140 branch matches, so no message-type
     * status is reported.
     */
    private String messageType = "";

    private List loginParams;

    public AuthenticationClient(HttpConnector connector, int retryLimit,
            int redirectLimit, String username, String password) {

        super(connector, retryLimit, redirectLimit);
        this.responseHandler = new AuthenticationResponseHandler();
        // These form fields go only with requests to the login URL. Polls do not send them.
        this.loginParams = new ArrayList();
        this.loginParams.add(new BasicNameValuePair("button", "Login"));
        this.loginParams.add(new BasicNameValuePair("UserName", username));
        this.loginParams.add(new BasicNameValuePair("Password", password));
    }

    @Override
    protected final WisprNextStep evaluateResponse(WisprResponseHandler handler)
            throws InvalidCredentialsException, ServerErrorException {

        AuthenticationResponseHandler authenticationHandler = (AuthenticationResponseHandler) handler;

        String responseCode = authenticationHandler.getResponseCode();
        // Stored before the code is checked so that onLimitReached can later tell a login reply
        // from a poll reply.
        this.messageType = authenticationHandler.getMessageType();

        WisprNextStep nextStep = null;

        // No further step.
        if ("50".equals(responseCode)) {

            // Code 50 means the login succeeded. Returning null ends connect, and the facade reads
            // the logoff URL from the handler.
            nextStep = null;
        }

        else if ("100".equals(responseCode)) {

            // Only message types 120 and 140 report a status. Any other type still throws the
            // exception below.
            if ("120".equals(this.messageType)) {

                onStatus(WisprStatus.AUTHENTICATION_LOGIN_FAILED);
            } else if ("140".equals(this.messageType)) {

                onStatus(WisprStatus.AUTHENTICATION_POLL_LOGIN_FAILED);
            }

            throw new InvalidCredentialsException("invalid credentials");
        }

        // Valid next step if we have next URL for WISPr polling.
        else if ("201".equals(responseCode)) {

            // Example: the first 201 carries URL A, which is stored. A later 201 with an empty
            // results URL polls A again.
            String nextUrl = authenticationHandler.getLoginResultsUrl();

            if (StringUtils.isEmpty(nextUrl)) {

                nextUrl = this.pollUrl;
            } else {

                this.pollUrl = nextUrl;
            }

            // Each step returned here uses up one of the connect loop's redirect allowances. That
            // caps the number of polls at the login limit given to the constructor.
            nextStep = new WisprNextStep(nextUrl,
                    parseDelay(authenticationHandler.getDelay()));
        }

        else {

            // Code 102 takes the RADIUS branch below. Code 255 reports a gateway status and falls
            // through to the server error. Any other code is unrecognized.
            if (!"102".equals(responseCode)) {

                // Access gateway internal error.
                if ("255".equals(responseCode)) {

                    if ("120".equals(this.messageType)) {

                        onStatus(WisprStatus.AUTHENTICATION_ACCES_GATEWAY_INTERNAL_ERROR_255);
                    } else if ("140".equals(this.messageType)) {

                        onStatus(WisprStatus.AUTHENTICATION_POLL_ACCES_GATEWAY_INTERNAL_ERROR_255);
                    }
                }

                // Any other code is not recognized.
                else {

                    // connect reports this through onError and rethrows it.
                    throw unrecognizedResponse(authenticationHandler);
                }
            }

            // RADIUS server error or timeout.
            else {

                if ("120".equals(this.messageType)) {

                    onStatus(WisprStatus.AUTHENTICATION_RADIUS_SERVER_ERROR_OR_TIMEOUT);
                } else if ("140".equals(this.messageType)) {

                    onStatus(WisprStatus.AUTHENTICATION_POLL_RADIUS_SERVER_ERROR_OR_TIMEOUT);
                }

                // In any case, we will throw server error exception.
                throw new ServerErrorException("server Error");
            }

            // Code 255 is a server error as well.
            throw new ServerErrorException("server Error");
        }

        return nextStep;
    }

    @Override
    protected final String sendRequest(String url, RedirectHandler redirectStrategy)
            throws IOException {

        // Save first url that we used.
        if (this.loginUrl == null) {

            this.loginUrl = url;
        }

        // If this url is our initial login point, use credentials.
        String content = null;

        // Any later request to the same URL sends the credentials again. A different URL is
        // treated as a poll.
        if (url.equals(this.loginUrl)) {

            content = this.connector.fetchWithParams(url, this.loginParams,
                    redirectStrategy);
        }

        // Polling, just send some get.
        else {

            content = this.connector.fetch(url, redirectStrategy);
        }

        return content;
    }

    @Override
    protected final void onRetryLimit() throws RetryLimitException {

        // Reached once IO or parse failures have used up every retry.
        onStatus(WisprStatus.AUTHENTICATION_TIMEOUT);

        throw new RetryLimitException("retry reached");
    }

    @Override
    protected final void onLimitReached() throws PollingLimitException {

        // Reached when the polling steps have used up the redirect allowance. The status depends
        // on whether the last reply was a login reply or a poll reply.
        if ("120".equals(this.messageType)) {

            onStatus(WisprStatus.AUTHENTICATION_PENDING_LIMIT_REACHED);
        } else if ("140".equals(this.messageType)) {

            onStatus(WisprStatus.AUTHENTICATION_POLL_PENDING_LIMIT_REACHED);
        }

        throw new PollingLimitException("Polling limit reached");
    }

    @Override
    protected final void onNoWispr() throws UnrecognizedResponseException {

        // Unlike activation, this does not check the HTTP status code. Any response without a
        // WISPr block is unrecognized.
        onStatus(WisprStatus.AUTHENTICATION_NO_WISPR_XML);

        throw new UnrecognizedResponseException("No wispr xml in response");
    }
}
