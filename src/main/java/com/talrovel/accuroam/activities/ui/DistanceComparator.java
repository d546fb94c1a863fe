/*
 * Orders network items for the near-area view by the distance from the stored location to each
 * item's first hotspot, nearest first. Items whose hotspot has coordinates sort before those
 * without, and two items without coordinates compare equal.
 */
package com.talrovel.accuroam.activities.ui;

import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.util.LocationUtils;

import java.util.Comparator;

final class DistanceComparator implements Comparator {
  final NetworkListPresenter owner;

  DistanceComparator(NetworkListPresenter owner) { super(); this.owner = owner; }
  
  @Override
  public final int compare(Object o1, Object o2) {
    
    NetworkItem item1 = (NetworkItem)o1;
    NetworkItem item2 = (NetworkItem)o2;
    
    Hotspot hotspot1 = (Hotspot)item1.getNetworks().get(0);
    Hotspot hotspot2 = (Hotspot)item2.getNetworks().get(0);
    
    int result = 0;
    
    if(hotspot1.getCoordinates() == null
        && hotspot2.getCoordinates() == null) {
        result = 0;
    }
    else if(hotspot1.getCoordinates() != null
        && hotspot2.getCoordinates() != null) {
        // The stored location is read on every comparison; with none stored, every pair with
        // coordinates ties, so a stable sort such as Collections.sort keeps their earlier order.
        GeoLocation location = LocationUtils.getStoredLocation(owner.activity.getApplicationContext());
        
        if(location == null) {
                return 0;
        }
        else {
            result = Double.compare(GeoLocation.haversineKm(location.getLatitude(), location.getLongitude(),
                hotspot1.getLatitude().doubleValue(), hotspot1.getLongitude().doubleValue()), GeoLocation.haversineKm(location.getLatitude(), location.getLongitude(),
                hotspot2.getLatitude().doubleValue(), hotspot2.getLongitude().doubleValue()));
        }
    }
    // hotspots with coordinates come first
    else if(hotspot1.getCoordinates() == null
        || hotspot2.getCoordinates() != null) {
        // Exactly one hotspot lacks coordinates here: if it is the first, 1 puts it after the
        // second, otherwise -1 puts the first ahead.
        result = 1;
    }
    else {
            result = -1;
    }
    return result;
  }
}
