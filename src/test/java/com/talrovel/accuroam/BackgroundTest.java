/*
 * Drives the app's background work under Robolectric: boot-time scheduling, the Wi-Fi scan alarm,
 * hidden-profile creation, location storage and the on/off switch. Each test starts from an app
 * registered against a stub operator server and checks the outcome through shadow alarms, saved
 * Wi-Fi configurations, broadcasts and stored preferences. Device.settle must run after each
 * stimulus, because that is what idles the main looper and runs the services the app starts.
 */
package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.talrovel.accuroam.receivers.OnScanWifiAlarmReceiver;
import com.talrovel.accuroam.receivers.OnWisprKeepAliveReceiver;
import com.talrovel.accuroam.service.HiddenWifiProfilesManagingService;
import com.talrovel.accuroam.service.LocationService;
import com.talrovel.accuroam.stubs.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private OperatorServer server;

    private Activity context;

    @Before
    public void registerTheApp() throws Exception {
        // The stub server starts first so that it is already listening when the registration
        // screens run.
        server = OperatorServer.start();
        context = Device.registerApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ShadowAlarmManager alarms() {
        // Exposes the shadow of the alarm manager, which lists every alarm the app has scheduled
        // and can fire them on demand.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm whose intent goes to this receiver class or has this action. */
    private ShadowAlarmManager.ScheduledAlarm alarm(String target) {
        // Returns the first alarm that matches, or null; a caller reading interval on a missing
        // alarm throws, so the test fails there.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (target.equals(intent.getAction())
                    || intent.getComponent() != null && target.equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Counts the requests that reached the stub server with exactly the path "/callhome".
     */
    private int callHomes() {
        int count = 0;
        for (String path : server.requests()) {
            count += "/callhome".equals(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aBootSchedulesScansAndKeepAliveCallsHomeAndAuthorizesOnceInService() throws Exception {
        // Backdates the last call home by 8 × 24 × 3600 × 1000 = 691,200,000 ms, eight days, so
        // the assertion that a boot produces a new call home has an old one to compare against.
        AppPreferences.setLong(context, "callHomeLastCallHomeRequestTimestamp",
                System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        // Installing again clears the static state as a new process would, so the app reads its
        // preferences afresh from storage.
        Device.install();
        int before = callHomes();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.settle();

        // The scan alarm repeats every 60,000 ms (one minute), and the keep-alive alarm every
        // 300,000 ms (five minutes).
        assertEquals(60000, alarm(OnScanWifiAlarmReceiver.class.getName()).interval);
        assertEquals(300000, alarm(OnWisprKeepAliveReceiver.class.getName()).interval);
        assertTrue(callHomes() > before);
        assertTrue(AppPreferences.getBoolean(context, "periodicServicesEnabled"));

        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        // Moving the radio into service is the only stimulus between these two settles.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(inService);
        Device.settle();
        assertNotNull(alarm("com.mobily.accuroam.receivers.ACTION_AUTHORIZE"));
    }

    @Test
    public void theScanAlarmScansAndProfilesTheHotspotsInRange() throws Exception {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.settle();
        // The scan results are set after boot, so they are what the scan alarm sees when it fires;
        // CoffeeShop has the stronger signal (-50 against -60) and still gets no profile.
        Device.scan("AccuROAM-Cafe", -60, "CoffeeShop", -50);

        alarms().fireAlarm(alarm(OnScanWifiAlarmReceiver.class.getName()));
        Device.settle();

        WifiConfiguration profile = Device.configured("AccuROAM-Cafe");
        assertNotNull(profile);
        assertTrue(profile.priority < 0);
        assertEquals(null, Device.configured("CoffeeShop"));
    }

    @Test
    public void theHiddenHotspotVariantAddsHiddenProfilesForHotspotsNearby() throws Exception {
        // The stored fix uses the format "(latitude,longitude,accuracy,time)", and the current
        // time makes it recent.
        AppPreferences.setString(context, "lastKnownLocation",
                "(24.713600,46.675300,50.000000," + System.currentTimeMillis() + ")");
        context.startService(new Intent(context, HiddenWifiProfilesManagingService.class));
        Device.settle();

        assertTrue(Device.configured("AccuROAM-Cafe").hiddenSSID);
        assertTrue(Device.configured("AccuROAM-Mall").hiddenSSID);
        assertEquals(null, Device.configured("FreeNet-Lounge"));
    }

    @Test
    public void theLocationServiceStoresNetworkFixes() throws Exception {
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the service starts, so the service has a provider
        // to listen to.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        context.startService(new Intent(context, LocationService.class));
        Device.settle();

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(24.7136);
        fix.setLongitude(46.6753);
        fix.setAccuracy(50);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        Device.settle();

        // Only the prefix is checked, so both "24.7136" and a padded "24.713600" pass.
        assertTrue(AppPreferences.getString(context, "lastKnownLocation").startsWith("(24.7136"));
    }

    @Test
    public void switchingTheServiceOffRemovesTheHotspotNetworkAndOnAsksForAuthorization() throws Exception {
        Device.joinWifi("AccuROAM-Cafe", true);
        assertNotNull(Device.configured("AccuROAM-Cafe"));

        AppPreferences.setBoolean(context, "active", false);
        Device.settle();
        assertEquals(null, Device.configured("AccuROAM-Cafe"));

        AppPreferences.setBoolean(context, "active", true);
        boolean authorize = false;
        // The shadow's broadcast list holds every intent the application has sent, and no settle
        // runs after the switch is turned back on.
        for (Intent sent : shadowOf(context.getApplication()).getBroadcastIntents()) {
            authorize |= "com.mobily.accuroam.receivers.ACTION_AUTHORIZE".equals(sent.getAction());
        }
        assertTrue(authorize);
        assertFalse(AppPreferences.getBoolean(context, "stopWispr"));
    }
}
