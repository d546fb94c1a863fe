/*
 * An activation client that forwards every status and error callback to the facade that created
 * it. The facade can then report progress and failures without knowing which client is running.
 */
package com.brisanix.wispr.client;

import com.brisanix.wispr.WisprStatus;

final class ActivationRequest extends ActivationClient {

    final WisprFacade facade;

    ActivationRequest(WisprFacade facade, HttpConnector connector,
            int retryLimit, int redirectLimit) {

        super(connector, retryLimit, redirectLimit);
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
