package com.brisanix.wispr.client;

/**
 * Object to store information about next WISPr activity.
 */
final class WisprNextStep {

    final WisprClient owner;
    /**
     * Zero or less means the next request is sent without waiting.
     */
    long delaySeconds;
    String url;

    public WisprNextStep(WisprClient owner, String url, long delaySeconds) {

        this.owner = owner;
        this.delaySeconds = delaySeconds;
        this.url = url;
    }
}
