/*
 * Checks the first start of the app under Robolectric. A launch from the icon must end on
 * RegisterActivity, with AppRegistration reporting true, an enabled register button and
 * Device.IMSI in the SMS text. On an app that has only been installed, a scan-results broadcast
 * must only start DbInitService, and AppRegistration turns true only once Device.settle has run.
 */
package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.talrovel.accuroam.activities.RegisterActivity;
import com.talrovel.accuroam.util.AppRegistration;

import com.talrovel.accuroam.service.DbInitService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchExpandsTheDatabaseAndEndsOnTheRegistrationScreen() throws Exception {
        Activity screen = Device.tapIcon();

        assertEquals(RegisterActivity.class, screen.getClass());
        // This must already hold even though the screen is still the registration one, so this
        // flag and the on-screen registration are checked as separate states.
        assertTrue(AppRegistration.isRegistered(screen));
        assertTrue(screen.findViewById(R.id.register_view_register_button).isEnabled());
        assertTrue(((TextView) screen.findViewById(R.id.registration_sms_message_content))
                .getText().toString().contains(Device.IMSI));
    }

    @Test
    public void untilTheDatabaseIsReadyABroadcastOnlyStartsItsSetUp() throws Exception {
        Application app = Device.install();
        assertFalse(AppRegistration.isRegistered(app));

        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Runs the receiver's pending main-thread work so that the service start is recorded;
        // peekNextStartedService then reads it without removing it.
        ShadowLooper.idleMainLooper();
        assertEquals(DbInitService.class.getName(),
                shadowOf(app).peekNextStartedService().getComponent().getClassName());
        Device.settle();

        assertTrue(AppRegistration.isRegistered(app));
    }
}
