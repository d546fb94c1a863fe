/*
 * Exercises the hotspot list update that CallHomeService performs, using a stub operator server
 * scripted for each test through its registration for the device's IMSI and its published rows.
 * updateHotspotList starts the service as the screens do and captures the service's answer in
 * reply through a Messenger on the main looper. Tests then check the local hotspot database, the
 * stored preferences, notifications, the server's session and request log, and which activity ends
 * up on top. Some tests depend on state from an earlier update in the same test, such as the
 * full-update flag.
 */
package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.talrovel.accuroam.activities.AcceptNewTermsAndConditionsActivity;
import com.talrovel.accuroam.activities.StatusActivity;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.service.CallHomeService;
import com.talrovel.accuroam.stubs.OperatorServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallHomeTest {

    private OperatorServer server;

    private Activity status;

    /**
     * Holds the last answer from the service; it is null until an update has answered.
     */
    private Message reply;

    @Before
    public void registerTheApp() throws Exception {
        server = OperatorServer.start();
        // The app is registered before any update, so every call home carries a registered device.
        status = Device.registerApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Asks for a hotspot list update as the Settings and Status screens do. */
    private void updateHotspotList() throws Exception {
        Intent intent = new Intent(status, CallHomeService.class);
        intent.putExtra("callHomeAlarmTrigger", "HOTSPOT_LIST_UPDATE");
        intent.putExtra("notifyMessenger", new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The handler copies the message because the platform may recycle the original
                // once handleMessage returns.
                reply = Message.obtain(message);
            }
        }));
        status.startService(intent);
        // The reply handler runs on the main looper, so reply is only set once settle has idled
        // that looper.
        Device.settle();
    }

    @Test
    public void aHotspotListUpdateAppliesTheReplyAndAnswersTheMessenger() throws Exception {
        server.registration(Device.IMSI).remainingMb = 120;
        // Publishes one row that adds HS7 and one that deletes HS5, which the update must apply.
        server.publish("A,HS7,AccuROAM-Museum,F,H,Saudi Arabia,Riyadh,Museum,National Museum,,King Saud Road,,,"
                + "24.6476,46.7107,http://127.0.0.1:18080/wispr/test,Museum,2", "D,HS5");

        updateHotspotList();

        // An arg1 of 0 with an arg2 of 1 is the answer when the list was applied; the checksum
        // test shows arg2 as 0 when it was not.
        assertEquals(0, reply.arg1);
        assertEquals(1, reply.arg2);
        HotSpotDao dao = new HotSpotDao(status);
        assertNotNull(dao.findByUniqueId("HS7"));
        assertNull(dao.findByUniqueId("HS5"));
        // The default of 1 makes the check fail if no revision was stored.
        assertEquals(server.revision(), AppPreferences.getInt(status, "sid_list_rev", 1));
        assertEquals(120, AppPreferences.getLong(status, "remaining_mb", -1));
        // The test never sets 500, so the value comes from the stub's registration as it stands.
        assertEquals(500, AppPreferences.getLong(status, "total_mb", -1));
        boolean listsReloaded = false;
        for (Intent sent : shadowOf(status.getApplication()).getBroadcastIntents()) {
            listsReloaded |= "com.mobily.accuroam.receivers.ACTION_UPDATE_COUNTRY_CITY_LIST".equals(sent.getAction());
        }
        assertTrue(listsReloaded);
    }

    @Test
    public void wipeRegistrationPurgesItAndAsksToRegisterAgain() throws Exception {
        server.registration(Device.IMSI).wipeRegistration = true;

        updateHotspotList();

        assertFalse(AppPreferences.getBoolean(status, "registered"));
        NotificationManager manager = (NotificationManager) status.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks up the notification by id 3 and fails if the app posted none under that id.
        assertNotNull(shadowOf(manager).getNotification(3));
    }

    @Test
    public void logOffNowEndsTheHotspotSession() throws Exception {
        Device.joinWifi("AccuROAM-Cafe", true);
        // Joining the hotspot network opened a session on the stub server, and logOffNow must
        // close it.
        assertTrue(server.hasSession());
        server.registration(Device.IMSI).logOffNow = true;

        updateHotspotList();

        assertFalse(server.hasSession());
    }

    @Test
    public void newTermsBlockLoginUntilTheyAreAccepted() throws Exception {
        server.registration(Device.IMSI).newTerms = "<p>New terms, version 2</p>";
        updateHotspotList();

        // The update has already settled, so the terms screen shows only when the status screen
        // comes back to the front.
        Activity terms = Device.returnFromElsewhere();
        assertEquals(AcceptNewTermsAndConditionsActivity.class, terms.getClass());
        assertTrue(AppPreferences.getBoolean(terms, "stopWispr"));

        terms.findViewById(R.id.accept_button).performClick();
        assertEquals(StatusActivity.class, Device.settle().getClass());
        assertFalse(AppPreferences.getBoolean(status, "stopWispr"));
        // Accepting clears both the stopWispr block and the pending terms text.
        assertNull(AppPreferences.getString(status, "updateTermsAndConditions"));
    }

    @Test
    public void decliningNewTermsClosesTheApp() throws Exception {
        server.registration(Device.IMSI).newTerms = "<p>New terms, version 2</p>";
        updateHotspotList();

        Device.returnFromElsewhere().findViewById(R.id.decline_button).performClick();
        // Dialog 103043 is the message shown after declining, and closing it is what finishes the
        // app.
        Device.dialog(103043).findViewById(R.id.message_view_close_button).performClick();
        Device.settle();

        assertTrue(status.isFinishing());
        // Declining keeps stopWispr set, so login stays blocked.
        assertTrue(AppPreferences.getBoolean(status, "stopWispr"));
    }

    /**
     * Counts the requests that reached the stub server with exactly the path "/callhome".
     */
    private int callHomeRequests() {
        int count = 0;
        for (String path : server.requests()) {
            count += "/callhome".equals(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aBusyServerIsAskedAgain() throws Exception {
        int before = callHomeRequests();
        // One busy reply, then a normal one: the service asks again, so the count rises by 2 and
        // the answer still reports success.
        server.busyReplies = 1;

        updateHotspotList();

        assertEquals(0, reply.arg1);
        assertEquals(before + 2, callHomeRequests());
    }

    @Test
    public void aChecksumMismatchAsksForAFullUpdateWhichRepairsTheList() throws Exception {
        // Deleting HS6 straight from the app's database puts the local list out of step with the
        // server's.
        SQLiteDatabase.openDatabase(status.getDatabasePath("accuredb").getPath(), null, SQLiteDatabase.OPEN_READWRITE)
                .delete("HotSpot", "unique_id=?", new String[] {"HS6"});
        server.publish("A,HS7,AccuROAM-Museum,F,H,Saudi Arabia,Riyadh,Museum,National Museum,,King Saud Road,,,"
                + "24.6476,46.7107,http://127.0.0.1:18080/wispr/test,Museum,2");

        updateHotspotList();
        // The first update is not applied (arg2 0) and sets the full-update flag, and the next
        // update repairs the list.
        assertEquals(0, reply.arg2);
        assertTrue(AppPreferences.getBoolean(status, "performFullHotSpotUpdate"));

        updateHotspotList();
        assertEquals(1, reply.arg2);
        HotSpotDao dao = new HotSpotDao(status);
        assertNotNull(dao.findByUniqueId("HS6"));
        assertNotNull(dao.findByUniqueId("HS7"));
        assertEquals(server.revision(), AppPreferences.getInt(status, "sid_list_rev", 1));
    }

    @Test
    public void aFullUpdateAfterARefusedRowLeavesOutHotspotsAlreadyDeleted() throws Exception {
        // Removes HS3 first, so the later full update must not bring it back.
        server.publish("D,HS3");
        updateHotspotList();
        String museum = "A,HS7,AccuROAM-Museum,F,H,Saudi Arabia,Riyadh,Museum,National Museum,,King Saud Road,,,"
                + "%s,46.7107,http://127.0.0.1:18080/wispr/test,Museum,2";
        server.publish(String.format(museum, "123.4"));
        updateHotspotList();
        assertTrue(AppPreferences.getBoolean(status, "performFullHotSpotUpdate"));

        server.publish(String.format(museum, "24.6476"));
        updateHotspotList();

        assertEquals(1, reply.arg2);
        List<String> ids = new ArrayList<String>();
        Cursor rows = SQLiteDatabase.openDatabase(status.getDatabasePath("accuredb").getPath(), null,
                SQLiteDatabase.OPEN_READONLY).rawQuery("SELECT unique_id FROM HotSpot ORDER BY unique_id", null);
        while (rows.moveToNext()) {
            ids.add(rows.getString(0));
        }
        rows.close();
        // The full update holds every stub hotspot except the deleted HS3, plus HS7 once its row
        // is corrected.
        assertEquals(Arrays.asList("HS1", "HS2", "HS4", "HS5", "HS6", "HS7"), ids);
        assertEquals(server.revision(), AppPreferences.getInt(status, "sid_list_rev", 1));
    }
}
