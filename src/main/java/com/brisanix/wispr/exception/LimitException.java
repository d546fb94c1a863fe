package com.brisanix.wispr.exception;

/**
 * <p>Base class for the exceptions thrown when a limit is reached.</p>
 */
public abstract class LimitException extends WisprException {
    /**
     * Abstract: only subclasses such as PollingLimitException can be thrown.
     */
    public LimitException() {
    }

    public LimitException(final String message) {
        super(message);
    }
}
