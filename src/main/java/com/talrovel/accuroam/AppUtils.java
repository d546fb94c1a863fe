/*
 * Declares an empty final class with no members.
 */
package com.talrovel.accuroam;

public final class AppUtils {
	}
