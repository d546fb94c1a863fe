package com.talrovel.accuroam.exception;

import java.io.IOException;

/**
 * A server reply or whitelist that does not follow the expected format.
 */
public class ResponseParseException extends IOException {

    public ResponseParseException(String message) {
        super(message);
    }
}
