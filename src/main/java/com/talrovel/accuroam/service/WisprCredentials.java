package com.talrovel.accuroam.service;

/**
 * <p>During a Wispr session, the wrapping of credentials.</p>
 */
public final class WisprCredentials {
    /**
     * Keeps username and password as given; no value is checked or copied.
     */
    public WisprCredentials(final String username, final String password) {
        this.username = username;
        this.password = password;
    }

    String username;
    String password;
}
