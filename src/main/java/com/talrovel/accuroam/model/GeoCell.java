/*
 * Immutable pairing of a map GeoPoint with an integer precision level; the constructor stores both
 * as given and the getters return them unchanged.
 */
package com.talrovel.accuroam.model;

import com.google.android.maps.GeoPoint;

public final class GeoCell {
    private final GeoPoint point;
    private final int precision;

    public GeoCell(GeoPoint point, int precision) {
        this.point = point;
        this.precision = precision;
    }

    public final GeoPoint getPoint() {
        return point;
    }

    public final int getPrecision() {
        return precision;
    }
}
