/*
 * An authentication client that forwards every status and error callback to the facade that
 * created it, so the login phase reports through the same callbacks as activation.
 */
package com.brisanix.wispr.client;

import com.brisanix.wispr.WisprStatus;

final class LoginClient extends AuthenticationClient {

    final WisprFacade facade;

    LoginClient(WisprFacade facade, HttpConnector connector, int retryLimit,
            int redirectLimit, String username, String password) {

        super(connector, retryLimit, redirectLimit, username, password);
        this.facade = facade;
    }

    @Override
    protected final void onStatus(WisprStatus status) {

        this.facade.onStatus(status);
    }

    @Override
    protected final void onError(Exception e) {

        this.facade.onError(e);
    }
}
