/*
 * Lists the Wi-Fi and authentication states and tests membership in groups of them by identity
 * comparison.
 */
package com.talrovel.accuroam.model;

public enum ConnectionState {
    WIFI_OFF,
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED_ACCUROAM,
    CONNECTED_USER_OPEN,
    CONNECTED_USER_SECURE,
    AUTHENTICATING,
    AUTHENTICATED,
    AUTHENTICATION_FAILED,
    AUTHENTICATION_ABORTED;

    private static final ConnectionState[] CONNECTED_STATES = new ConnectionState[] {
            ConnectionState.CONNECTED_ACCUROAM,
            ConnectionState.AUTHENTICATING,
            ConnectionState.AUTHENTICATED,
            ConnectionState.AUTHENTICATION_FAILED,
            ConnectionState.AUTHENTICATION_ABORTED
    };

    private static final ConnectionState[] DISCONNECTED_STATES = new ConnectionState[] {
            ConnectionState.WIFI_OFF,
            ConnectionState.NOT_CONNECTED
    };

    /**
     * True for CONNECTED_ACCUROAM and the four authentication states; CONNECTING and both
     * CONNECTED_USER states count as not connected.
     */
    public final boolean isConnected() {
        return this.isAnyOf(CONNECTED_STATES);
    }

    /**
     * Linear scan comparing by reference; an empty array gives false and a null array throws
     * NullPointerException.
     */
    public final boolean isAnyOf(ConnectionState[] states) {
        for (int i = 0; i < states.length; i++) {
            if (this == states[i]) {
                return true;
            }
        }

        return false;
    }
}
