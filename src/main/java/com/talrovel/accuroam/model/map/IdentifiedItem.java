/*
 * A balloon item that also carries a key, which UniqueItemOverlay uses to find an existing entry,
 * and a group number.
 */
package com.talrovel.accuroam.model.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public final class IdentifiedItem extends BalloonItem {

	private int group = -1;
	private String itemKey;

	public IdentifiedItem(GeoPoint point, String uniqueKey, String title, String snippet, BalloonStyle style, int group) {
		super(new OverlayItem(point, title, snippet),style);
		this.itemKey = uniqueKey;
		this.group = group;
	}
	
	public final int getGroup(){
		return this.group;
	}
	public final String getItemKey(){
		return this.itemKey;
	}

}
