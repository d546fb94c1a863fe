package com.brisanix.wispr.exception;

/**
 * <p>Indicating when error returned from the server error occurs.</p>
 */
public class ServerErrorException extends WisprException {
    /**
     * Not final; UnrecognizedResponseException extends it as a more specific server error.
     */
    public ServerErrorException() {
    }

    public ServerErrorException(final String message) {
        super(message);
    }
}
