package com.talrovel.accuroam.service;

/**
 * <p>During a Wispr session, the wrapping of credentials.</p>
 */
public final class WisprCredentials {
    final WisprIntentService service;

    /**
     * Keeps username and password as given; no value is checked or copied.
     */
    public WisprCredentials(final WisprIntentService service, final String username, final String password) {
        this.service = service;
        this.username = username;
        this.password = password;
    }

    String username;
    String password;
}
