/*
 * Selects which balloon layout an item gets; NONE shows none.
 */
package com.talrovel.accuroam.model.map;

public enum BalloonStyle {
	
	NONE,
	SIMPLE_TITLE,
	SIMPLE_TITLE_SNIPPET,
	COMPLEX 

}
