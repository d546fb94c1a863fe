/*
 * Three auto-connect choices, with ASK used as the default.
 */
package com.talrovel.accuroam.model;

public enum AutoConnectMode {
    AUTO,
    ASK,
    NEVER;

    public static final AutoConnectMode DEFAULT = ASK;
}
