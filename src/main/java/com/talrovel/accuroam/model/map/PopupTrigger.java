/*
 * Chooses whether a balloon opens on tap or when added.
 */
package com.talrovel.accuroam.model.map;

public enum PopupTrigger {

	ON_TAP,
	ON_ADD_TO_LAYER
}
