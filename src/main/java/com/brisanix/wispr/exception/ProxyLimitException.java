/*
 * Final LimitException subtype with an optional message; adds no state.
 */
package com.brisanix.wispr.exception;

public final class ProxyLimitException extends LimitException {
    public ProxyLimitException() {
    }

    public ProxyLimitException(final String message) {
        super(message);
    }
}
