package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.talrovel.accuroam.activities.StatusActivity;
import com.talrovel.accuroam.activities.TermsAndConditionsActivity;
import com.talrovel.accuroam.stubs.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private OperatorServer server;

    @Before
    public void startServer() throws Exception {
        server = OperatorServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registersThroughTermsSmsAndServerThenOpensStatus() throws Exception {
        Activity screen = Device.tapIcon();
        screen.findViewById(R.id.register_view_register_button).performClick();
        screen = Device.settle();
        assertEquals(TermsAndConditionsActivity.class, screen.getClass());

        screen.findViewById(R.id.accept_button).performClick();
        Device.settle();
        Dialog success = ShadowDialog.getLatestDialog();
        success.findViewById(R.id.message_view_close_button).performClick();
        screen = Device.settle();

        assertEquals(StatusActivity.class, screen.getClass());
        assertTrue(AppPreferences.getBoolean(screen, "registered"));
        OperatorServer.Registration registration = server.registration(Device.IMSI);
        assertNotNull(registration);
        assertEquals(registration.workingUsername, AppPreferences.getString(screen, "working_username"));
        assertTrue(Device.sentMessages.get(0).contains(Device.IMSI));
        assertEquals(server.revision(), AppPreferences.getInt(screen, "sid_list_rev", 1));
    }
}
