/*
 * Builds NetworkItem values by hand and checks two comparators on them. DistanceComparator gets
 * its reference point through a NetworkListPresenter on an activity showing networks_list_view,
 * with the location read from the lastKnownLocation preference. NetworkOrderComparator is created
 * with no context. Each check is run in both argument orders, so a tie must give 0 either way.
 */
package com.talrovel.accuroam.activities.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.util.NetworkOrderComparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The orders of the networks lists: by distance near an area, current network first on the status screen. */
@RunWith(RobolectricTestRunner.class)
public class DistanceOrderTest {

    /**
     * Makes an item with a single hotspot at the given point; its last argument of -1 differs from
     * the 1 used in twoCurrentNetworksCompareEqual.
     */
    private static NetworkItem at(double latitude, double longitude) {
        Hotspot hotspot = new Hotspot();
        hotspot.setLatitude(latitude);
        hotspot.setLongitude(longitude);
        return new NetworkItem("AccuROAM", null, SsidType.HOME_OPEN, -1, false,
                Collections.singletonList(hotspot), -1);
    }

    @Test
    public void nearerComesFirstAndEqualDistancesCompareEqual() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.networks_list_view);
        AppPreferences.setString(activity, "lastKnownLocation",
                "(24.713600,46.675300,50.000000," + System.currentTimeMillis() + ")");
        DistanceComparator order = new DistanceComparator(new NetworkListPresenter(activity));

        NetworkItem venue = at(24.72, 46.68);
        NetworkItem sameVenue = at(24.72, 46.68);
        NetworkItem airport = at(24.9576, 46.6988);

        assertEquals(0, order.compare(venue, sameVenue));
        assertEquals(0, order.compare(sameVenue, venue));
        assertTrue(order.compare(venue, airport) < 0);
        assertTrue(order.compare(airport, venue) > 0);
    }

    @Test
    public void twoCurrentNetworksCompareEqual() {
        // The final argument is 1, unlike in at(). Such items must tie with each other and sort
        // before an at() item.
        NetworkItem current = new NetworkItem("AccuROAM", null, SsidType.HOME_OPEN, 0, false, null, 1);
        NetworkItem sameSsid = new NetworkItem("AccuROAM", null, SsidType.HOME_OPEN, 0, false, null, 1);
        NetworkOrderComparator order = new NetworkOrderComparator();

        assertEquals(0, order.compare(current, sameSsid));
        assertEquals(0, order.compare(sameSsid, current));
        assertTrue(order.compare(current, at(24.72, 46.68)) < 0);
    }
}
