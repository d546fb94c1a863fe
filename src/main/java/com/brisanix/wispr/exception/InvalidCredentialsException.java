/*
 * Final WisprException subtype carrying an optional detail message, forwarded to WisprException.
 */
package com.brisanix.wispr.exception;

public final class InvalidCredentialsException extends WisprException {
	public InvalidCredentialsException() {
	}

	public InvalidCredentialsException(final String message) {
		super(message);
	}
}
