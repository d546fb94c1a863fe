/*
 * Sets whether opening one balloon hides the others or not.
 */
package com.talrovel.accuroam.model.map;

public enum SelectionMode {

	ONLY_ONE,
	MULTIPLE
}
