package com.brisanix.wispr.client;

/**
 * Defines methods that body extractor needs to implement.
 */
public interface BodyProvider {

    /**
     * In HttpBodyResponseHandler, this is null until a response body has been read.
     */
    public String getBody();
}
