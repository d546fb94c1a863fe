/*
 * Robolectric tests of hotspot login against a stub operator server. Each test starts the server,
 * registers the app to get a context, and drives Wi-Fi joins, leaves and broadcasts through
 * Device, calling Device.settle after each broadcast and before asserting. The tests then check
 * the stored ConnectionState, the server's session and request log, notifications by id, and
 * whether the hotspot database still counts the SSID as usable.
 */
package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.receivers.OnNetworkStateChangeReceiver;
import com.talrovel.accuroam.receivers.OnWisprKeepAliveReceiver;
import com.talrovel.accuroam.stubs.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotspotLoginTest {

    private static final String HOTSPOT = "AccuROAM-Cafe";

    private OperatorServer server;

    private Context context;

    @Before
    public void registerTheApp() throws Exception {
        server = OperatorServer.start();
        context = Device.registerApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * NOT_CONNECTED is the fallback handed to getEnum when no state is stored.
     */
    private ConnectionState state() {
        return (ConnectionState) AppPreferences.getEnum(context, ConnectionState.NOT_CONNECTED);
    }

    /**
     * True when the notification manager shadow holds a posted notification under this id;
     * cancelAll clears all of them.
     */
    private boolean notified(int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id) != null;
    }

    /**
     * Queries the DAO across every SsidType value; the refusal and log-off tests expect false here
     * once the hotspot is banned.
     */
    private boolean usable(String ssid) {
        return new HotSpotDao(context).hasHotspot(ssid, null, 500, true, SsidType.values());
    }

    @Test
    public void joiningAHotspotLogsInThroughWisprAndCallsHome() throws Exception {
        Device.joinWifi(HOTSPOT, true);

        assertEquals(ConnectionState.AUTHENTICATED, state());
        assertTrue(server.hasSession());
        assertNotNull(AppPreferences.getString(context, "logoutUrl"));
        assertTrue(notified(1));
        assertTrue(server.requests().contains("/callhome"));
    }

    @Test
    public void aRefusedLoginFailsAndBansTheHotspotUntilALaterLogin() throws Exception {
        // With the registration's login counter at Long.MAX_VALUE, the login is refused, as the
        // assertions below expect.
        server.registration(Device.IMSI).lastLoginCounter = Long.MAX_VALUE;
        Device.joinWifi(HOTSPOT, true);

        assertEquals(ConnectionState.AUTHENTICATION_FAILED, state());
        assertFalse(server.hasSession());
        assertTrue(notified(1));
        assertNotNull(AppPreferences.getString(context, "wisprLastErrorType"));
        assertFalse(usable(HOTSPOT));

        // A later AUTHENTICATED broadcast for the same SSID is the later login that must lift the
        // ban.
        OnNetworkStateChangeReceiver.broadcastConnectionState(context, ConnectionState.AUTHENTICATED, HOTSPOT);
        Device.settle();
        assertTrue(usable(HOTSPOT));
    }

    @Test
    public void roamingWaitsForPermissionAndOtherNetworksAreClassifiedWithoutLogin() throws Exception {
        // HomeNet joined with true is classified CONNECTED_USER_OPEN, and the hotspot joined with
        // false is classified CONNECTED_USER_SECURE; neither goes through login.
        Device.joinWifi("HomeNet", true);
        assertEquals(ConnectionState.CONNECTED_USER_OPEN, state());

        Device.joinWifi(HOTSPOT, false);
        assertEquals(ConnectionState.CONNECTED_USER_SECURE, state());

        // With roaming disallowed, the roaming SSID aborts authentication and no WISPr login
        // request reaches the server.
        AppPreferences.setBoolean(context, "allowRoaming", false);
        Device.joinWifi("AccuROAM", true);
        assertEquals(ConnectionState.AUTHENTICATION_ABORTED, state());
        assertFalse(server.requests().contains("/wispr/login"));

        // The hotspot joined with true still authenticates even though allowRoaming stays false.
        Device.joinWifi(HOTSPOT, true);
        assertEquals(ConnectionState.AUTHENTICATED, state());
    }

    @Test
    public void keepAliveLogsInAgainQuietlyOnceTheGatewayDroppedTheSession() throws Exception {
        Device.joinWifi(HOTSPOT, true);
        // The counter is read after sessions are dropped so the later comparison proves a fresh
        // login happened, and notifications are cancelled first so the final check shows the quiet
        // relogin posted none.
        server.dropSessions();
        long counter = server.registration(Device.IMSI).lastLoginCounter;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();

        context.sendBroadcast(new Intent(context, OnWisprKeepAliveReceiver.class));
        Device.settle();

        assertTrue(server.registration(Device.IMSI).lastLoginCounter > counter);
        assertTrue(server.hasSession());
        assertEquals(ConnectionState.AUTHENTICATED, state());
        assertFalse(notified(1));
    }

    @Test
    public void aServerLogOffRequestLogsOffAtTheGatewayAndBansTheHotspot() throws Exception {
        Device.joinWifi(HOTSPOT, true);

        // The log-off request arrives as an implicit broadcast by action string rather than as one
        // aimed at a named receiver.
        context.sendBroadcast(new Intent("com.mobily.accuroam.receivers.ACTION_SERVER_LOG_OFF_REQUEST"));
        Device.settle();

        assertFalse(server.hasSession());
        assertEquals(ConnectionState.NOT_CONNECTED, state());
        // Notification 7 follows the end of a session, both here and on leaving Wi-Fi, while
        // notification 1 follows a login attempt.
        assertTrue(notified(7));
        assertNull(AppPreferences.getString(context, "logoutUrl"));
        assertFalse(usable(HOTSPOT));
    }

    @Test
    public void disconnectingFromAnAuthenticatedHotspotEndsTheSession() throws Exception {
        Device.joinWifi(HOTSPOT, true);
        // Leaving Wi-Fi after authenticating must reset the state to NOT_CONNECTED and post
        // notification 7.
        Device.leaveWifi();

        assertEquals(ConnectionState.NOT_CONNECTED, state());
        assertTrue(notified(7));
    }
}
