/*
 * Adds items by key: a key already present gets a fresh order number, and its item is replaced
 * only when the snippet or point differs.
 */
package com.talrovel.accuroam.model.map;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.android.maps.MapView;

import java.util.List;

public final class UniqueItemOverlay extends BalloonItemOverlay {

	public UniqueItemOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
	}

	public final synchronized boolean addOrUpdate(IdentifiedItem balloonItem) {
		boolean found = false;
		boolean result = false;
		for (IdentifiedItem item : (List<IdentifiedItem>) this.getItems()) {
			if (item.getItemKey().equals(balloonItem.getItemKey())) {
				found = true;
				// The fresh order keeps a refreshed item from being dropped by removeBelow.
				bumpOrder();
				item.setOrder(this.getNextOrder());
				// Only the snippet and point are compared; TextUtils.equals treats two null
				// snippets as equal.
				if((!TextUtils.equals(item.getOverlayItem().getSnippet(), balloonItem.getOverlayItem().getSnippet())) || (!item.getOverlayItem().getPoint().equals(balloonItem.getOverlayItem().getPoint()))){
					removeItem(item);
					super.addBalloonItem(balloonItem);
				}
				// Stopping here also avoids going on iterating over the list that removeItem has
				// just changed.
				break;
			}
		}
		// If not found, then add
		if (!found) {
			super.addBalloonItem(balloonItem);
			result = true;
		}
		// True only when the key was new.
		return result;
	}
}
