/*
 * Final LimitException subtype, so handlers catching LimitException or WisprException also catch
 * it.
 */
package com.brisanix.wispr.exception;

public final class PollingLimitException extends LimitException {
    public PollingLimitException() {
    }

    public PollingLimitException(final String message) {
        super(message);
    }
}
