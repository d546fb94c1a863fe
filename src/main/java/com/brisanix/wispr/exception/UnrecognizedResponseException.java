/*
 * Final ServerErrorException subtype, so catching ServerErrorException or WisprException also
 * catches it; optional message only.
 */
package com.brisanix.wispr.exception;

/**
 * <p>Cannot understand the Wispr response.</p>
 */
public final class UnrecognizedResponseException extends ServerErrorException {
    public UnrecognizedResponseException() {
    }

    public UnrecognizedResponseException(final String message) {
        super(message);
    }
}
