package com.talrovel.accuroam.exception;

/**
 * A Wi-Fi password that does not fit the network's security type.
 */
public class InvalidPasswordException extends Exception {
}
