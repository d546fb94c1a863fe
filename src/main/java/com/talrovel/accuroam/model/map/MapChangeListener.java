/*
 * Callback run once the map has settled after a change.
 */
package com.talrovel.accuroam.model.map;

public interface MapChangeListener {

	public void onMapChanged();
}
