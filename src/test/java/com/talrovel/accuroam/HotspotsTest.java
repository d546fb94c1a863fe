/*
 * Robolectric tests of the hotspot screens: the networks list offline and by city, the map and its
 * marker balloon, the details page, adding a roaming network, managing a saved network, and the
 * zoom computation. Each test starts the stub operator server and registers the app, keeping the
 * status activity as the place to launch from; screens open by menu click or intent, and
 * Device.settle hands back the activity the test then inspects. The helpers read list rows, find
 * detail rows by label, build ScanResults and synthesize taps. Teardown lets pending map moves
 * finish before the server stops.
 */
package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovel.accuroam.activities.AddNetworkActivity;
import com.talrovel.accuroam.activities.ChangeNetworkPasswordActivity;
import com.talrovel.accuroam.activities.HotSpotInfoActivity;
import com.talrovel.accuroam.activities.HotSpotOfflineSearchTaskParams;
import com.talrovel.accuroam.activities.NetworksListActivity;
import com.talrovel.accuroam.activities.NetworksMapActivity;
import com.talrovel.accuroam.activities.StatusActivity;
import com.talrovel.accuroam.model.GeoPrecision;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.stubs.OperatorServer;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotspotsTest {

    private OperatorServer server;

    private Activity status;

    @Before
    public void registerTheApp() throws Exception {
        server = OperatorServer.start();
        status = Device.registerApp();
    }

    @After
    public void stopServer() throws Exception {
        Device.letMapMovesSettle();
        server.stop();
    }

    /** The titles of the result rows of the networks list. */
    private static List<String> results(Activity list) {
        // Every child of section_content is read as a row holding a network_item_title TextView,
        // in the order shown.
        List<String> titles = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) list.findViewById(R.id.section_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.network_item_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Returns true on the first title with the prefix; an empty list gives false.
     */
    private static boolean anyStartsWith(List<String> titles, String prefix) {
        for (String title : titles) {
            if (title.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fixed BSSID, a level of -55 dBm and the 2412 MHz channel-1 frequency make every built
     * result alike, apart from SSID and capabilities.
     */
    private static ScanResult scanResult(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:66";
        result.capabilities = capabilities;
        result.level = -55;
        result.frequency = 2412;
        return result;
    }

    @Test
    public void theOfflineListSearchesNearbyByAddressAndByCity() throws Exception {
        // The first two values are latitude and longitude, which the map test reads back as a
        // centre latitude of 24713600; the last is the current time in milliseconds.
        AppPreferences.setString(status, "lastKnownLocation",
                "(24.713600,46.675300,50.000000," + System.currentTimeMillis() + ")");
        // Offline, the networks menu opens the list instead of the map, and the list shows dialog
        // 1605 along with the nearby results.
        Device.goOffline();
        shadowOf(status).clickMenuItem(R.id.menu_networks);
        Activity list = Device.settle();
        assertEquals(NetworksListActivity.class, list.getClass());
        assertTrue(shadowOf(list).getDialogById(1605).isShowing());
        assertTrue(anyStartsWith(results(list), "Cafe Riyadh"));
        assertFalse(anyStartsWith(results(list), "Lounge"));

        EditText address = (EditText) list.findViewById(R.id.hotspot_locator_address);
        // Pressing Enter in the address field runs the address search, which leaves just the one
        // Lounge row.
        address.setText("whitehall");
        address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Device.settle();
        assertEquals(1, results(list).size());
        assertTrue(anyStartsWith(results(list), "Lounge"));

        // A search by country and city arrives as a parcelled params extra on a fresh list
        // activity.
        Intent byCity = new Intent(status, NetworksListActivity.class);
        byCity.putExtra(NetworksListActivity.EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS_KEY,
                new HotSpotOfflineSearchTaskParams("Saudi Arabia", "Riyadh"));
        status.startActivity(byCity);
        Activity cityList = Device.settle();
        assertTrue(anyStartsWith(results(cityList), "Cafe Riyadh"));
        assertTrue(anyStartsWith(results(cityList), "Riyadh Airport"));
        assertFalse(anyStartsWith(results(cityList), "Lounge"));
    }

    /**
     * A down at event time 0 and an up at 10, at the same point with no meta state, make one tap.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void theOnlineMapShowsTheHotspotsInViewAndAMarkerOpensItsDetails() throws Exception {
        AppPreferences.setString(status, "lastKnownLocation",
                "(24.713600,46.675300,50.000000," + System.currentTimeMillis() + ")");
        shadowOf(status).clickMenuItem(R.id.menu_networks);
        Activity map = Device.settle();
        assertEquals(NetworksMapActivity.class, map.getClass());
        MapView mapView = (MapView) map.findViewById(R.id.mapview);
        // The map centres on the stored location: 24.7136 times one million gives 24713600.
        assertEquals(24713600, mapView.getMapCenter().getLatitudeE6());

        // The overlay at index 3 is taken as the hotspot overlay, and it is read only after the
        // map moves settle; one hotspot lies in view.
        Device.letMapMovesSettle();
        ItemizedOverlay hotspots = (ItemizedOverlay) mapView.getOverlays().get(3);
        assertEquals(1, hotspots.size());

        // A tap just above the centre opens the marker's balloon, and a tap on the balloon's inner
        // layout then opens the details.
        touch(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f - 5);
        Device.settle();
        touch(mapView.findViewById(R.id.balloon_inner_layout), 1, 1);
        Activity details = Device.settle();
        assertEquals(HotSpotInfoActivity.class, details.getClass());
        assertTrue(Device.texts(details.getWindow().getDecorView()).contains("Cafe Najd"));
    }

    @Test
    public void theListOpensFromAnIntentWithoutExtras() throws Exception {
        // Without any extras, the list must still open rather than fail.
        status.startActivity(new Intent(status, NetworksListActivity.class));
        assertEquals(NetworksListActivity.class, Device.settle().getClass());
    }

    @Test
    public void backFromAListOfPlacedHotspotsGoesToTheMapWhenOnline() throws Exception {
        Intent byCity = new Intent(status, NetworksListActivity.class);
        byCity.putExtra(NetworksListActivity.EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS_KEY,
                new HotSpotOfflineSearchTaskParams("Saudi Arabia", "Riyadh"));
        status.startActivity(byCity);
        Activity list = Device.settle();
        assertTrue(anyStartsWith(results(list), "Cafe Riyadh"));

        // Device.goOffline was not called, so back from a city list goes to the map.
        list.onBackPressed();
        assertEquals(NetworksMapActivity.class, Device.settle().getClass());
    }

    @Test
    public void detailsShowTheHotspotAndOfferItsNumbersAndWebsite() throws Exception {
        Intent intent = new Intent(status, HotSpotInfoActivity.class);
        intent.putExtra(HotSpotInfoActivity.EXTRA_HOT_SPOT_UNIQUE_ID_KEY, "HS1");
        status.startActivity(intent);
        Activity details = Device.settle();
        List<String> texts = Device.texts(details.getWindow().getDecorView());
        assertTrue(texts.contains("Cafe Najd"));
        assertTrue(texts.contains("King Fahd Road 12"));

        // Device.startedElsewhere keeps intents started outside the app in order: index 0 is the
        // website view and index 1 the dial.
        row(details, R.id.section_general, R.string.hotspot_info_view_website_label).performClick();
        Device.settle();
        assertEquals("http://www.cafe-najd.example", Device.startedElsewhere.get(0).getDataString());

        row(details, R.id.section_address, R.string.hotspot_info_view_phone_label).performClick();
        Device.settle();
        assertEquals(Intent.ACTION_DIAL, Device.startedElsewhere.get(1).getAction());
        assertEquals("tel:+966111111111", Device.startedElsewhere.get(1).getDataString());

        // Putting HS2 replaces the extra on the reused intent; the second hotspot's phone row
        // shows dialog 9667699.
        intent.putExtra(HotSpotInfoActivity.EXTRA_HOT_SPOT_UNIQUE_ID_KEY, "HS2");
        status.startActivity(intent);
        Activity hotel = Device.settle();
        row(hotel, R.id.section_address, R.string.hotspot_info_view_phone_label).performClick();
        Device.settle();
        assertTrue(Device.dialog(9667699).isShowing());
    }

    /** The details row with this label in that section. */
    private static View row(Activity details, int section, int label) {
        // Compares each row's title with the resolved label string and returns the first match; no
        // match fails the test with an AssertionError.
        ViewGroup rows = (ViewGroup) details.findViewById(section);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (details.getString(label).equals(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + details.getString(label));
    }

    @Test
    public void addingARoamingNetworkAsksForRoamingThenConnects() throws Exception {
        // Roaming is turned off first, so adding the roaming-open network must ask through dialog
        // 154682737; yes sets allowRoaming, saves the configuration and returns to status.
        AppPreferences.setBoolean(status, "allowRoaming", false);
        Intent intent = new Intent(status, AddNetworkActivity.class);
        intent.putExtra("networkToAdd", scanResult("AccuROAM", "[ESS]"));
        intent.putExtra("networkType", SsidType.ROAMING_OPEN);
        status.startActivity(intent);
        Activity add = Device.settle();
        assertTrue(Device.texts(add.getWindow().getDecorView()).contains("AccuROAM"));

        add.findViewById(R.id.addNetworkButton).performClick();
        Device.settle();
        shadowOf(add).getDialogById(154682737).findViewById(R.id.yes_no_view_yes_button).performClick();
        Device.settle();

        assertTrue(AppPreferences.getBoolean(status, "allowRoaming"));
        assertNotNull(Device.configured("AccuROAM"));
        assertEquals(StatusActivity.class, Device.top().getClass());
    }

    private ListView manage(String ssid) throws Exception {
        // Shows manage dialog 9667698 directly with a WPA2 scan result in its bundle, which
        // DeviceActivity passes on to onCreateDialog and onPrepareDialog.
        Bundle args = new Bundle();
        args.putParcelable("scanResult", scanResult(ssid, "[WPA2-PSK-CCMP][ESS]"));
        status.showDialog(9667698, args);
        Dialog dialog = shadowOf(status).getDialogById(9667698);
        return (ListView) dialog.findViewById(R.id.network_manage_option);
    }

    @Test
    public void aSavedNetworkCanHaveItsPasswordChangedAndBeForgotten() throws Exception {
        // Joining HomeNet as secured and then leaving it leaves a saved configuration to manage,
        // offered with three options.
        Device.joinWifi("HomeNet", false);
        Device.leaveWifi();
        ListView options = manage("HomeNet");
        assertEquals(3, options.getAdapter().getCount());

        shadowOf(options).performItemClick(1);
        Activity change = Device.settle();
        assertEquals(ChangeNetworkPasswordActivity.class, change.getClass());
        ((EditText) change.findViewById(R.id.network_password)).setText("short");
        change.findViewById(R.id.saveNetworkButton).performClick();
        assertFalse(change.isFinishing());
        ((EditText) change.findViewById(R.id.network_password)).setText("longenough1");
        change.findViewById(R.id.saveNetworkButton).performClick();
        Device.settle();
        assertEquals("\"longenough1\"", Device.configured("HomeNet").preSharedKey);

        // Option 2 forgets the network, so its saved configuration disappears.
        shadowOf(manage("HomeNet")).performItemClick(2);
        Device.settle();
        assertNull(Device.configured("HomeNet"));
    }

    @Test
    public void theZoomForABoxFitsTheWholeBox() {
        // The same two sides swapped give 9 and 8, so the result depends on which side is which,
        // not only on the longer one.
        assertEquals(9, GeoPrecision.computePrecision(0.01, 0.5));
        assertEquals(8, GeoPrecision.computePrecision(0.5, 0.01));
    }
}
