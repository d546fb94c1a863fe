/*
 * The public entry point for the two WISPr phases. activate runs the activation client and returns
 * the login URL from its final response. login runs the authentication client against that URL and
 * returns the logoff URL. Both build a new client on each call, using the shared connector and the
 * configured limits. The clients call back into onStatus and onError here. The limits and the
 * connector must be set before either phase starts, because each client reads them only when it is
 * constructed.
 */
package com.brisanix.wispr.client;

import com.brisanix.wispr.WisprStatus;
import com.brisanix.wispr.exception.InvalidCredentialsException;
import com.brisanix.wispr.exception.NoWisprXmlException;
import com.brisanix.wispr.exception.PollingLimitException;
import com.brisanix.wispr.exception.ProxyLimitException;
import com.brisanix.wispr.exception.RetryLimitException;
import com.brisanix.wispr.exception.ServerErrorException;
import com.brisanix.wispr.response.ActivationResponseHandler;
import com.brisanix.wispr.response.AuthenticationResponseHandler;

/**
 * This is public facade for client users, with public API used to trigger WISPr
 * phases.
 */
public abstract class WisprFacade {

    /**
     * Must be set before activate or login, because the clients fetch and log through it.
     */
    private HttpConnector connector;

    /**
     * The number of next steps the login client may take, counting each poll.
     */
    private int loginLimit = 10;

    private int activationLimit = 10;

    /**
     * The number of IO or parse failures a client tolerates before onRetryLimit.
     */
    private int retries = 3;

    public final String activate(String url) throws NoWisprXmlException,
            InvalidCredentialsException, PollingLimitException,
            ProxyLimitException, RetryLimitException, ServerErrorException {

        // A new client per call gives it fresh retry and redirect counters.
        ActivationClient client = new ActivationRequest(this, this.connector,
                this.retries, this.activationLimit);

        client.connect(url);

        // The trimmed login URL from the final activation response, or an empty string if that
        // response had none.
        return ((ActivationResponseHandler) client.getResponseHandler())
                .getLoginUrl();
    }

    public final String login(String url, String username, String password)
            throws NoWisprXmlException, InvalidCredentialsException,
            PollingLimitException, ProxyLimitException, RetryLimitException,
            ServerErrorException {

        this.connector.log("WISPr login, URL: " + url);

        AuthenticationClient client = new LoginClient(this, this.connector,
                this.retries, this.loginLimit, username, password);

        client.connect(url);

        // The trimmed logoff URL from the final code 50 response, or an empty string if it had
        // none.
        String value = ((AuthenticationResponseHandler) client
                .getResponseHandler()).getLogoffUrl();

        this.connector.log("WISPr logoffURL, URL: " + value);

        return value;
    }

    public final void setLoginLimit(int limit) {

        this.loginLimit = limit;
    }

    public final void setConnector(HttpConnector connector) {

        this.connector = connector;
    }

    public final void setActivationLimit(int limit) {

        this.activationLimit = limit;
    }

    public final void setRetries(int count) {

        this.retries = count;
    }

    protected void onStatus(WisprStatus status) {
        ; // Override this to receive status callbacks.
    }

    protected abstract void onError(Exception e);
}
