package com.brisanix.wispr.exception;

/**
 * <p>Could not find Wispr XML file.</p>
 */
public final class NoWisprXmlException extends WisprException {
    /**
     * The no-argument form leaves the message null.
     */
    public NoWisprXmlException() {
    }

    public NoWisprXmlException(final String message) {
        super(message);
    }
}
