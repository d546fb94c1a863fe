/*
 * Reads hotspot SSIDs and their optional coordinates from the HotSpot table as a DbOperation,
 * returning a list of NullSafePair(ssid, GeoLocation or null). When a location is given, only rows
 * inside a box around it, or rows missing a coordinate, are returned; the box size comes from the
 * service's minimum location accuracy resource.
 */
package com.talrovel.accuroam.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.DbOperation;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.util.NullSafePair;

import java.util.ArrayList;
import java.util.List;

final class HotSpotQuery extends DbOperation {
    final HiddenWifiProfilesManagingService service;
    final GeoLocation geoLocation;

    HotSpotQuery(HiddenWifiProfilesManagingService profilesService, GeoLocation location) {
        service = profilesService;
        geoLocation = location;
    }

    /**
     * With a null geoLocation the selection stays null and every distinct row of the table is
     * returned.
     */
    @Override
    public final Object run(SQLiteDatabase database) {
        String selection = null;
        String[] selectionArgs = null;
        // Restrict to hotspots without a location or within the accuracy box around the given location.
        if (geoLocation != null) {
            selection = "(latitude is null or latitude between ? and ? ) and (longitude is null or longitude between ? and ?)";
            double latitude = geoLocation.getLatitude();
            double longitude = geoLocation.getLongitude();
            // The resource is in meters and the span helpers take kilometers, so 500 becomes 0.5.
            double radiusKm = service.getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters) / 1000.0;
            // The full span for the radius is halved so the box extends the same distance on each
            // side of the location; the longitude span depends on the latitude.
            double latitudeHalfWidth = GeoLocation.latitudeSpanDegrees(radiusKm) / 2;
            double longitudeHalfWidth = GeoLocation.longitudeSpanDegreesAtLatitude(latitude, radiusKm) / 2;
            String[] args = new String[4];
            args[0] = String.valueOf(latitude - latitudeHalfWidth);
            args[1] = String.valueOf(latitude + latitudeHalfWidth);
            args[2] = String.valueOf(longitude - longitudeHalfWidth);
            args[3] = String.valueOf(longitude + longitudeHalfWidth);
            selectionArgs = args;
        }
        // Grouping by all three selected columns collapses duplicate rows into one pair each.
        Cursor cursor = database.query("HotSpot",
                new String[]{"ssid", "latitude", "longitude"},
                selection, selectionArgs, "ssid, latitude, longitude", null, null);
        List hotspots = new ArrayList();
        // A null or empty cursor yields an empty list.
        if ((cursor != null) && (cursor.moveToFirst())) {
            int ssidIndex = cursor.getColumnIndex("ssid");
            int latitudeIndex = cursor.getColumnIndex("latitude");
            int longitudeIndex = cursor.getColumnIndex("longitude");
            do {
                GeoLocation location = null;
                // A location is built only when both coordinates are present, with zero accuracy
                // and zero time; otherwise the pair carries null.
                if ((!cursor.isNull(latitudeIndex)) && (!cursor.isNull(longitudeIndex))) {
                    location = new GeoLocation(cursor.getDouble(latitudeIndex), cursor.getDouble(longitudeIndex), 0.0F, 0L);
                }
                NullSafePair pair = new NullSafePair(cursor.getString(ssidIndex), location);
                hotspots.add(pair);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return hotspots;
    }
}
