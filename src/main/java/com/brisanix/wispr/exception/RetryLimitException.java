/*
 * Final LimitException subtype, distinguished from its siblings only by type.
 */
package com.brisanix.wispr.exception;

public final class RetryLimitException extends LimitException {
    public RetryLimitException() {
    }

    public RetryLimitException(final String message) {
        super(message);
    }
}
