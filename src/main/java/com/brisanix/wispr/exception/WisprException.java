package com.brisanix.wispr.exception;

/**
 * <p>Base class for all exceptions related to Wispr protocols, check subclasses for details.</p>
 */
public class WisprException extends Exception {
    /**
     * Extends Exception, so it is checked and must be declared or caught.
     */
    public WisprException() {
    }

    public WisprException(final String message) {
        super(message);
    }
}
