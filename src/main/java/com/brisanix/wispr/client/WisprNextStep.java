package com.brisanix.wispr.client;

/**
 * Object to store information about next WISPr activity.
 */
final class WisprNextStep {

    /**
     * Zero or less means the next request is sent without waiting.
     */
    long delaySeconds;
    String url;

    public WisprNextStep(String url, long delaySeconds) {

        this.delaySeconds = delaySeconds;
        this.url = url;
    }
}
