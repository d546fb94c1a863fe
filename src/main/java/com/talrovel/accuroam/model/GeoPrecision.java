package com.talrovel.accuroam.model;

public final class GeoPrecision {
    /**
     * Negative coordinates and (0,0) give 17; otherwise returns one less than the first level from
     * 3 where either value exceeds the cell size, so the whole box fits, e.g. (50,10) gives 2,
     * capped at 17.
     */
    public static int computePrecision(double latitude, double longitude) {
        if (latitude < 0 || longitude < 0) {
            return 17;
        }

        int result = 17;

        for (result = 3; result <= 17; result++) {
            // Find the global >width< (longitude) of a cell in degrees
            double W = 360 / (Math.pow(2, result));
            double H = 180 / (Math.pow(2, result));

            if (latitude == 0 && longitude == 0) {
                result = 17;
                return result;
            } else if (latitude > 0 && longitude == 0) {
                if (latitude > H) {
                    result = result - 1;
                    return result;
                }
            } else if (latitude == 0 && longitude > 0) {
                if (longitude > W) {
                    result = result - 1;
                    return result;
                }
            } else if (latitude > 0 && longitude > 0) {
                if (latitude > H || longitude > W) {
                    result = result - 1;
                    return result;
                }
            }
        }

        if (result > 17) {
            result = 17;
        }

        return result;
    }
}
