/*
 * Drives StatusActivity under Robolectric against a fake OperatorServer. Each test starts the
 * server, registers the app through Device to reach the status screen, and stops the server
 * afterwards. Tests feed in scans, wifi state and connectivity broadcasts through Device or real
 * intents, and move time on with Device.await or Device.settle. They then read views, dialogs by
 * id, toasts, logs and AppPreferences values. Dialogs are looked up on whichever activity
 * Device.top() gives, so a check can follow the app onto another screen.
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
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrovel.accuroam.activities.EnterBillingDayActivity;
import com.talrovel.accuroam.activities.HelpActivity;
import com.talrovel.accuroam.activities.RegisterActivity;
import com.talrovel.accuroam.activities.SettingsActivity;
import com.talrovel.accuroam.activities.StatusActivity;
import com.talrovel.accuroam.activities.ui.TextProgressBar;
import com.talrovel.accuroam.stubs.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    /**
     * A fresh fake server is made for each test and stopped in stopServer;
     * theUsageMeterShowsTheQuota edits its record for Device.IMSI.
     */
    private OperatorServer server;

    /**
     * The status screen reached by registration; rows, row and box search it, while dialog()
     * searches Device.top().
     */
    private Activity status;

    @Before
    public void registerTheApp() throws Exception {
        server = OperatorServer.start();
        status = Device.registerApp();
        assertEquals(StatusActivity.class, status.getClass());
    }

    @After
    public void stopServer() throws Exception {
        // Runs before server.stop(), so the server is still up while it settles.
        Device.letMapMovesSettle();
        server.stop();
    }

    /**
     * Searches the top activity, not status; the tests expect null once a dialog id is gone, so
     * assertNull is how a dismissal is checked.
     */
    private Dialog dialog(int id) {
        return shadowOf(Device.top()).getDialogById(id);
    }

    /**
     * Collects the SSID text of each row in on-screen order, so index 0 is the first row shown.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        ViewGroup container = (ViewGroup) status.findViewById(R.id.networks_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(((TextView) container.getChildAt(i).findViewById(R.id.network_item_ssid)).getText().toString());
        }
        return rows;
    }

    /**
     * indexOf gives -1 for an SSID that is not listed; getChildAt then returns null, and the
     * caller's performClick throws NullPointerException.
     */
    private View row(String ssid) {
        ViewGroup container = (ViewGroup) status.findViewById(R.id.networks_container);
        return container.getChildAt(rows().indexOf(ssid));
    }

    /**
     * The argument is the view id of a quick-settings row, not a list position; the checkbox is
     * searched for inside that row.
     */
    private CheckBox box(int row) {
        return (CheckBox) status.findViewById(row).findViewById(R.id.list_complex_checkbox);
    }

    @Test
    public void aStartFromTheIconShowsTheSplashThenTheFourSections() throws Exception {
        // A second launch while registered gives a new activity whose accordion is still absent
        // while dialog 5 shows.
        Activity again = Device.tapIcon();
        assertTrue(dialog(5).isShowing());
        assertNull(again.findViewById(R.id.accordion_view));

        // After 600 ms that dialog must be gone and each section's parent must be visible.
        Device.await(600);
        assertNull(dialog(5));
        for (int section : new int[] {R.id.status_section_nearby, R.id.status_section_quick_settings,
                R.id.status_section_search, R.id.status_section_usage_meter}) {
            assertEquals(View.VISIBLE, ((View) again.findViewById(section).getParent()).getVisibility());
        }
        // No log line that starts with Phone/Network info may carry the IMSI.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg.startsWith("Phone/Network info") && line.msg.contains(Device.IMSI));
        }
    }

    @Test
    public void nearbyHotspotsAreListedCurrentFirstWithTheirBadges() throws Exception {
        // Arguments come in SSID, level pairs. CoffeeShop is the strongest at -40 but must not be
        // listed. AccuROAM-Cafe at -75 must lead FreeNet-Lounge at -50 because it is the joined
        // network, so the order is not by signal alone.
        Device.scan("FreeNet-Lounge", -50, "AccuROAM-Cafe", -75, "CoffeeShop", -40);
        Device.joinWifi("AccuROAM-Cafe", true);
        Device.await(3000);

        assertEquals(2, rows().size());
        assertEquals("AccuROAM-Cafe", rows().get(0));
        assertEquals("FreeNet-Lounge", rows().get(1));
        assertEquals(View.VISIBLE, status.findViewById(R.id.networks_header).getVisibility());
        // The current row's badge is matched by the drawable resource it was created from.
        assertEquals(shadowOf(((android.widget.ImageView) row("AccuROAM-Cafe").findViewById(R.id.network_item_status))
                .getDrawable()).getCreatedFromResId(), R.drawable.v1_current_network);
    }

    @Test
    public void withoutMatchesOrWithoutWifiTheSectionSaysSo() throws Exception {
        Device.scan("CoffeeShop", -40);
        Device.await(3000);
        assertTrue(rows().isEmpty());
        assertEquals(View.VISIBLE, status.findViewById(R.id.no_results_found).getVisibility());

        // setChecked is used rather than a click, so the box's change listener must be what
        // switches wifi off.
        box(R.id.quick_settings_enable_wifi).setChecked(false);
        Device.settle();
        WifiManager wifi = (WifiManager) status.getSystemService(Context.WIFI_SERVICE);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, status.findViewById(R.id.please_enable_wifi).getVisibility());
    }

    @Test
    public void theWifiBoxTurnsWifiOnAndWaitsForTheStateBroadcast() throws Exception {
        WifiManager wifi = (WifiManager) status.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        Device.reportWifiState(WifiManager.WIFI_STATE_DISABLED);
        assertFalse(box(R.id.quick_settings_enable_wifi).isChecked());
        // A click on the row turns wifi on at once. The box stays unticked and dialog 7 stays up
        // until the WIFI_STATE_ENABLED broadcast arrives; only then is the dialog gone and the box
        // ticked.
        status.findViewById(R.id.quick_settings_enable_wifi).performClick();
        Device.settle();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(dialog(7).isShowing());

        Device.reportWifiState(WifiManager.WIFI_STATE_ENABLED);
        assertNull(dialog(7));
        assertTrue(box(R.id.quick_settings_enable_wifi).isChecked());

        status.findViewById(R.id.quick_settings_enable_notifications).performClick();
        assertFalse(AppPreferences.getBoolean(status, "enableNotifications"));
    }

    @Test
    public void aTapOnARowConnectsAndTheConnectedDialogNamesTheNetwork() throws Exception {
        Device.scan("FreeNet-Lounge", -50, "AccuROAM-Cafe", -75);
        Device.joinWifi("AccuROAM-Cafe", true);
        Device.await(3000);

        // A tap on the joined network opens dialog 10 naming it; a tap on another row first asks
        // through dialog 9.
        row("AccuROAM-Cafe").performClick();
        Device.settle();
        assertTrue(((TextView) dialog(10).findViewById(R.id.message_view_message)).getText().toString()
                .contains("AccuROAM-Cafe"));
        dialog(10).findViewById(R.id.message_view_close_button).performClick();
        Device.settle();

        row("FreeNet-Lounge").performClick();
        Device.settle();
        dialog(9).findViewById(R.id.yes_no_view_yes_button).performClick();
        Device.settle();
        assertTrue(dialog(11).isShowing());
        WifiManager wifi = (WifiManager) status.getSystemService(Context.WIFI_SERVICE);
        boolean added = false;
        // WifiConfiguration keeps SSIDs inside double quotes, so the added network is matched with
        // the quotes included.
        for (android.net.wifi.WifiConfiguration config : wifi.getConfiguredNetworks()) {
            added |= "\"FreeNet-Lounge\"".equals(config.SSID);
        }
        assertTrue(added);

        Device.joinWifi("FreeNet-Lounge", true);
        // The broadcast carries the wifi NetworkInfo after joinWifi has made FreeNet-Lounge
        // current; dialog 11 must be gone three seconds later.
        status.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ((android.net.ConnectivityManager) status
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI)));
        Device.await(3000);
        assertNull(dialog(11));

        // FreeNet-Lounge is now the current network, so the same row gives dialog 10 instead of
        // the join question.
        row("FreeNet-Lounge").performClick();
        Device.settle();
        assertTrue(((TextView) dialog(10).findViewById(R.id.message_view_message)).getText().toString()
                .contains("FreeNet-Lounge"));
    }

    @Test
    public void theUsageMeterShowsTheQuotaOnceABillingDayIsSet() throws Exception {
        status.findViewById(R.id.usage_meter_button).performClick();
        Activity billingDay = Device.settle();
        assertEquals(EnterBillingDayActivity.class, billingDay.getClass());
        // Set on the server before OK is pressed, so that the meter shows 120 against a maximum of
        // 500.
        server.registration(Device.IMSI).remainingMb = 120;
        billingDay.findViewById(R.id.billingDayOkButton).performClick();
        Device.settle();

        TextProgressBar meter = (TextProgressBar) status.findViewById(R.id.usage_meter);
        assertEquals(View.VISIBLE, meter.getVisibility());
        assertEquals(500, meter.getMax());
        assertEquals(120, meter.getProgress());
    }

    @Test
    public void theMenuOpensNetworksSettingsAndHelp() throws Exception {
        // The second menu click goes to status again even though SettingsActivity was started;
        // settle returns the newest activity each time.
        shadowOf(status).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class, Device.settle().getClass());
        shadowOf(status).clickMenuItem(R.id.menu_help);
        assertEquals(HelpActivity.class, Device.settle().getClass());
    }

    @Test
    public void searchByCityAsksForACityFirst() throws Exception {
        status.findViewById(R.id.search_by_city_button).performClick();
        Device.settle();
        // Compared with the string resource, so a change of wording does not break the test.
        assertEquals(status.getString(R.string.status_view_please_select_city_toast),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        android.widget.Spinner countries = (android.widget.Spinner) status.findViewById(R.id.hotspot_locator_country);
        List<String> names = new ArrayList<String>();
        // Index 0 is left out of the country names checked.
        for (int i = 1; i < countries.getAdapter().getCount(); i++) {
            names.add((String) countries.getAdapter().getItem(i));
        }
        assertTrue(names.contains("Saudi Arabia"));
        assertTrue(names.contains("United Kingdom"));
    }

    @Test
    public void searchByCityOpensTheMapOnThatCity() throws Exception {
        android.widget.Spinner countries = (android.widget.Spinner) status.findViewById(R.id.hotspot_locator_country);
        android.widget.Spinner cities = (android.widget.Spinner) status.findViewById(R.id.hotspot_locator_city);
        pick(countries, "Saudi Arabia");
        pick(cities, "Riyadh");
        status.findViewById(R.id.search_by_city_button).performClick();
        Activity map = Device.settle();

        assertEquals(com.talrovel.accuroam.activities.NetworksMapActivity.class, map.getClass());
        com.google.android.maps.MapView mapView = (com.google.android.maps.MapView) map.findViewById(R.id.mapview);
        // The map centre is in micro-degrees; dividing by 1e6 gives degrees, which must be within
        // 0.01 of 24.83.
        assertEquals(24.83, mapView.getMapCenter().getLatitudeE6() / 1e6, 0.01);
    }

    private static void pick(android.widget.Spinner spinner, String item) throws Exception {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                // setSelection alone need not call the listener before the next layout pass, so
                // the listener is called directly with position and id both set to i. settle then
                // lets the dependent work run. An item that is not offered ends in AssertionError.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                Device.settle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    @Test
    public void theLocationPromptRemembersASkip() throws Exception {
        Device.await(3000);
        Dialog prompt = dialog(2);
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.yes_no_view_no_button).performClick();
        assertTrue(AppPreferences.getBoolean(status, "locationProviderSkipped"));
    }

    @Test
    public void anotherSimAsksToRegisterAgain() throws Exception {
        TelephonyManager telephony = (TelephonyManager) status.getSystemService(Context.TELEPHONY_SERVICE);
        // A subscriber id different from Device.IMSI.
        shadowOf(telephony).setSubscriberId("420039999999999");
        Device.returnFromElsewhere();
        // Back must leave dialog 4 showing; only its yes button moves on, clearing the registered
        // preference and opening RegisterActivity.
        dialog(4).onBackPressed();
        assertTrue(dialog(4).isShowing());
        dialog(4).findViewById(R.id.yes_no_view_yes_button).performClick();
        Device.settle();

        assertFalse(AppPreferences.getBoolean(status, "registered"));
        assertEquals(RegisterActivity.class, Device.top().getClass());
    }

    @Test
    public void withoutASimInAirplaneModeTheScreenCloses() throws Exception {
        TelephonyManager telephony = (TelephonyManager) status.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId(null);
        // AIRPLANE_MODE_ON moved from System to Global settings in API 17, so both tables are set.
        Settings.Global.putInt(status.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        Settings.System.putInt(status.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        Device.returnFromElsewhere();
        dialog(8).findViewById(R.id.message_view_close_button).performClick();

        // Closing dialog 8 must finish the status screen.
        assertTrue(status.isFinishing());
    }
}
