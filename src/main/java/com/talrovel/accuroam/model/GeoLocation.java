package com.talrovel.accuroam.model;

import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.Locale;

public class GeoLocation {
    private static final String logTag = GeoLocation.class.getName();
    private double latitude;
    private double longitude;
    private float accuracy;
    private long timestamp;

    public GeoLocation(double latitude, double longitude, float accuracy, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
    }

    public GeoLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        timestamp = location.getTime();
    }

    /**
     * Great-circle distance in km on a sphere of radius 6371 km; one degree of latitude comes out
     * near 111.2 km.
     */
    public static double haversineKm( double lat1, double lon1, double lat2, double lon2 ) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = 6371 * c;

        return d;
    }

    // Returns latitude/longitude in degrees
    // from microDegrees
    public static double microToDegrees (int _microDegrees) {
        // E.g. 51500000 gives 51.5.
        double degrees = (double)_microDegrees / 1000000;
        return degrees;
    }

    // Returns latitude/longitude in micro degrees
    // from degrees
    public static int degreesToMicro (double _degrees) {

        // The cast truncates toward zero rather than rounding.
        int microDegrees = (int) (_degrees * 1E6);
        return microDegrees;
    }

    /**
     * Reads the "(lat,lon,accuracy,timestamp)" form written by toParamString; null, or a token
     * count other than four, yields null, and bad numbers throw NumberFormatException.
     */
    public static GeoLocation parse(String value) {
        if (value != null) {
            value = value.replace("(", "").replace(")", "");

            String[] tokens = value.split(",");

            if (tokens.length != 4) {
                Log.e(logTag, "Creating geolocation from " + value + " failed. Not enough tokens.");
            } else {
                return new GeoLocation(Double.parseDouble(tokens[0]), Double.parseDouble(tokens[1]),
                        Float.parseFloat(tokens[2]), Long.parseLong(tokens[3]));
            }
        }

        return null;
    }

    public static GeoPoint toGeoPoint(double latitude, double longitude) {
        return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    }

    public static GeoPoint toGeoPointFromAddress(Address address) {
        return new GeoPoint((int) (address.getLatitude() * 1E6), (int) (address.getLongitude() * 1E6));
    }

    // n = distance in km, r = Earth radius in km
    public static double latitudeSpanDegrees(double n) {
        // t/(1+t) equals sin²f, so e is sin f and x reduces to n/r radians; e.g. n = 111.2 km
        // gives about 2 degrees.
        double r = 6371;

        double f = ((n/r)/2);
        double t = (Math.pow(Math.tan(f),2));

        double eSq = (t/(1+t));
        double e = Math.sqrt(eSq);

        // x = half of the span, in degrees
        double x = Math.abs(2 * Math.asin(e));
        x = x * (180/Math.PI);

        // y = span in degrees
        double y = 2 * x;

        // the shorter way around the circle
        return Math.min(y,Math.abs(y - 360)) ;
    }

    /**
     * Dividing by cos(latitude) widens the span toward the poles; at 60 degrees, 111.2 km gives
     * about 4 degrees.
     */
    public static double longitudeSpanDegreesAtLatitude(double latitude, double n) {
        double r = 6371;

        double f = (n/r)/2;
        double t = (Math.pow(Math.tan(f),2));

        double e = Math.sqrt(t/(1+t));

        double x;
        double y;

        try {
            // x = half of the longitude span at the given latitude, in degrees
            x = Math.abs(2 * Math.asin( e / Math.cos( Math.toRadians(latitude) ) ));
            x = x * (180/Math.PI);
            // Near a pole the sine exceeds one and asin gives NaN instead of throwing.
            if (Double.isNaN(x)) {
                return 360;
            }
        } catch (Exception exception) {
            return 360;
        }

        // y = longitude span in degrees
        y = 2 * x;

        // the shorter way around the circle
        return Math.min(y,Math.abs(y - 360));
    }

    /**
     * The box the hotspot queries match around this point: the spans for the radius pass through
     * whole microdegrees and are halved into half-widths. For example, at latitude 51.5 a
     * half-width of 0.009 gives latitude between 51.491 and 51.509. Returns latitude low, latitude
     * high, longitude low, longitude high, the order of the queries' placeholders.
     */
    public final double[] boundingBox(int radiusMeters) {
        double radiusKm = radiusMeters / 1000.0;
        int latitudeSpanMicro = degreesToMicro(latitudeSpanDegrees(radiusKm));
        int longitudeSpanMicro = degreesToMicro(longitudeSpanDegreesAtLatitude(latitude, radiusKm));
        double latitudeHalfWidth = microToDegrees(latitudeSpanMicro) / 2;
        double longitudeHalfWidth = microToDegrees(longitudeSpanMicro) / 2;
        return new double[] { latitude - latitudeHalfWidth, latitude + latitudeHalfWidth,
                longitude - longitudeHalfWidth, longitude + longitudeHalfWidth };
    }

    public static double distanceMeters( double lat1, double lon1, double lat2, double lon2 ) {
        return haversineKm(lat1, lon1, lat2, lon2) * 1000;
    }

    public final String toParamString() {
        // Locale.US keeps '.' as the decimal mark, so the comma split in parse still finds four
        // tokens.
        return String.format(Locale.US, "(%f,%f,%f,%d)", latitude, longitude, accuracy, timestamp);
    }

    public final float getAccuracy() {
        return accuracy;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final GeoPoint getGeoPoint() {
        return new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
    }

    /**
     * Only NaN and infinite values are rejected; out-of-range degrees pass.
     */
    public final boolean isValid() {
        return !(Double.isNaN(latitude) ||
                Double.isNaN(longitude) ||
                Double.isInfinite(latitude) ||
                Double.isInfinite(longitude));
    }

    @Override
    public String toString() {
        // Uses the default locale and adds spaces, so this output is not the form parse reads.
        return String.format("(%f, %f, %f, %d)", latitude, longitude, accuracy, timestamp);
    }
}
