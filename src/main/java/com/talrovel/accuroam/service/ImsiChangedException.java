/*
 * Thrown when the IMSI check reports a changed IMSI during credential building.
 */
package com.talrovel.accuroam.service;

public final class ImsiChangedException extends Exception {
    public ImsiChangedException() {
    }

    public ImsiChangedException(String message)
    {
        super(message);
    }
}
