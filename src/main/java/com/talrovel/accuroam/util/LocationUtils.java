package com.talrovel.accuroam.util;

import android.content.Context;
import android.location.Location;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.model.GeoLocation;

import java.util.Calendar;

/**
 * Location related helper methods.
 */
public final class LocationUtils {

    /**
     * Returns last known location stored if it is not too old or null otherwise.
     * @param context
     * @return last known location stored if it is not too old or null otherwise
     */
    public static GeoLocation getValidLastLocation(Context context) {
        if (AppPreferences.isHotspotLocationIgnored(context)) {
            return null;
        }
        
        GeoLocation lastLocation = GeoLocation.parse(AppPreferences.getString(context, "lastKnownLocation", null));
        if (isLocationFresh(context, lastLocation)) {
            return lastLocation;
        }
        return null;
    }

    /**
     * Checks if given location is considered "fresh".
     * @param context
     * @param geoLocation
     * @return if given location is considered "fresh"
     */
    public static boolean isLocationFresh(Context context, GeoLocation geoLocation) {
        return geoLocation != null &&
                geoLocation.getAccuracy() < LocationUtils.getMinAccuracyMeters(context) &&
                (Calendar.getInstance().getTimeInMillis() - geoLocation.getTimestamp()) <
                        context.getResources().getInteger(R.integer.config_call_home_max_location_age_seconds) * 1000;
    }

    /**
     * Checks if location2 is in distanceMeters radius of location1 or not.
     * @param location1 - first location
     * @param location2 - second location
     * @param distanceMeters - radius
     * @return true if location2 is in distanceMeters radius of location1
     */
    public static boolean isWithinDistance(GeoLocation location1, GeoLocation location2, int distanceMeters) {
        float[] result = new float[1];
        boolean isWithinDistance;
        if (location1 == null || location2 == null) {
            isWithinDistance = false; // if either location is null, then this one is not withing distance anyway
        } else {
            // calculate distance between the cached and new locations
            Location.distanceBetween(location1.getLatitude(), location1.getLongitude(),
                                     location2.getLatitude(), location2.getLongitude(), result);
            // if the result is below minimal distance, then consider location unchanged
            isWithinDistance = result[0] < distanceMeters;
        }
        return isWithinDistance;
    }

    /**
     * Returns stored location.
     * @param context
     * @return stored location
     */
    public static GeoLocation getStoredLocation(Context context) {
        return GeoLocation.parse(AppPreferences.getString(context, "lastKnownLocation", null));
    }

    /**
     * Returns minimum accuracy required to consider location not imprecise.
     * @param context
     * @return minimum accuracy required to consider location not imprecise
     */
    public static int getMinAccuracyMeters(Context context) {
        return context.getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters);
    }
}
