package com.talrovel.accuroam.activities;

/**
 * The way the search is performed and results are visualized.
 */
public enum SearchMode
	{
	/**
	 * Params rebuilt from a parcel are always NORMAL, since the creator reads no mode.
	 */
	NORMAL,
	NEAR_AREA
	}
