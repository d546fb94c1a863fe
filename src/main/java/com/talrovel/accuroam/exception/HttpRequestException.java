package com.talrovel.accuroam.exception;

/**
 * An HTTP request that could not be made or that failed.
 */
public class HttpRequestException extends RuntimeException {

    public HttpRequestException(String message) {
        super(message);
    }
}
