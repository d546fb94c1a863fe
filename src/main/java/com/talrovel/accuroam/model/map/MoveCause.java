/*
 * Tells whether the last map move came from touch or code.
 */
package com.talrovel.accuroam.model.map;

public enum MoveCause {

	PROGRAMATICALLY, 
	BY_USER_GESTURE
}
