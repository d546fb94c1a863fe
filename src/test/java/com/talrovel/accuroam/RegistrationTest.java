/*
 * Robolectric tests of first-run registration and the cases that block or end it. Each test starts
 * the stub operator server. Some tests begin with Device.tapIcon and click through the terms and
 * subscription screens; others install the app and launch RegisterActivity after changing the
 * telephony or package manager shadows. Results are read from dialogs by id, stored preferences,
 * the SMS recorded in Device.sentMessages, intents started outside the app, and the server's
 * registrations. The failure helper reads the HTML loaded into dialog 12345 so messages can be
 * matched against string resources.
 */
package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.talrovel.accuroam.activities.RegisterActivity;
import com.talrovel.accuroam.activities.RegistrationSocActivity;
import com.talrovel.accuroam.activities.StatusActivity;
import com.talrovel.accuroam.activities.TermsAndConditionsActivity;
import com.talrovel.accuroam.stubs.OperatorServer;
import com.talrovel.accuroam.util.AppRegistration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Accepting the terms leads to success dialog 123456, and closing it opens the status
        // screen.
        Activity screen = Device.tapIcon();
        screen.findViewById(R.id.register_view_register_button).performClick();
        screen = Device.settle();
        assertEquals(TermsAndConditionsActivity.class, screen.getClass());

        screen.findViewById(R.id.accept_button).performClick();
        Device.settle();
        Dialog success = Device.dialog(123456);
        success.findViewById(R.id.message_view_close_button).performClick();
        screen = Device.settle();

        assertEquals(StatusActivity.class, screen.getClass());
        // The stored working username must equal the server's, the first SMS must carry the IMSI,
        // and sid_list_rev must match the server revision, read with 1 as the fallback.
        assertTrue(AppPreferences.getBoolean(screen, "registered"));
        OperatorServer.Registration registration = server.registration(Device.IMSI);
        assertNotNull(registration);
        assertEquals(registration.workingUsername, AppPreferences.getString(screen, "working_username"));
        assertTrue(Device.sentMessages.get(0).contains(Device.IMSI));
        assertEquals(server.revision(), AppPreferences.getInt(screen, "sid_list_rev", 1));
    }

    /** The failure the registration screen shows, read from its dialog's page. */
    private static String failure() {
        // Asserts the dialog is showing before it reads the data last loaded into its web view
        // with a base URL.
        Dialog dialog = Device.dialog(12345);
        assertTrue(dialog.isShowing());
        return shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void aSimOfAnotherOperatorIsBlockedAndTheScreenCloses() throws Exception {
        Device.install();
        // This subscriber id differs from Device.IMSI; block dialog 123469 follows, and closing it
        // finishes the screen.
        shadowOf(telephony()).setSubscriberId("310150123456789");
        Device.launch(RegisterActivity.class, new Intent());
        Activity screen = Device.settle();

        Device.dialog(123469).findViewById(R.id.message_view_close_button).performClick();
        assertTrue(screen.isFinishing());
        Device.settle();
    }

    @Test
    public void anInstalledCompetitorIsOfferedForUninstall() throws Exception {
        Device.install();
        // The competitor is installed in the package manager shadow before launch, so the
        // registration screen shows dialog 123458; closing that dialog starts a delete intent for
        // the package.
        PackageInfo competitor = new PackageInfo();
        competitor.packageName = "com.example.competitor";
        competitor.applicationInfo = new ApplicationInfo();
        competitor.applicationInfo.packageName = competitor.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(competitor);
        Device.launch(RegisterActivity.class, new Intent());
        Device.settle();

        Device.dialog(123458).findViewById(R.id.message_view_close_button).performClick();
        Device.settle();
        Intent uninstall = Device.startedElsewhere.get(0);
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.competitor", uninstall.getDataString());
    }

    @Test
    public void withoutASimRegistrationFails() throws Exception {
        Activity screen = Device.tapIcon();
        // The subscriber id is cleared after tapIcon but before register, so the failure shows
        // once the terms are accepted.
        shadowOf(telephony()).setSubscriberId(null);
        screen.findViewById(R.id.register_view_register_button).performClick();
        Device.settle().findViewById(R.id.accept_button).performClick();
        Device.settle();

        assertTrue(failure().contains(screen.getString(R.string.registration_failed_no_sim_card_present)));
        assertFalse(AppPreferences.getBoolean(screen, "registered"));
    }

    @Test
    public void decliningTheTermsEndsRegistration() throws Exception {
        Activity screen = Device.tapIcon();
        screen.findViewById(R.id.register_view_register_button).performClick();
        Device.settle().findViewById(R.id.decline_button).performClick();
        Device.settle();

        assertTrue(failure().contains(screen.getString(R.string.registration_failed_terms_and_conditions_declined)));
        // Declining leaves the terms unaccepted, and the server never sees a registration for the
        // IMSI.
        assertFalse(AppRegistration.isTermsAccepted(screen));
        assertNull(server.registration(Device.IMSI));
    }

    @Test
    public void aSubscriptionIsNeededFirstAndRegistrationGoesOnAfterSigningUp() throws Exception {
        // The server demands a subscription first, so accepting the terms leads to the
        // subscription offer instead of success.
        server.requireSubscription(Device.IMSI);
        Activity screen = Device.tapIcon();
        screen.findViewById(R.id.register_view_register_button).performClick();
        Device.settle().findViewById(R.id.accept_button).performClick();
        Activity offer = Device.settle();
        assertEquals(RegistrationSocActivity.class, offer.getClass());

        offer.findViewById(R.id.subscription_signed_up_button).performClick();
        Device.settle();
        // Signing up opens the configured subscription URL. Once the server records the
        // subscription, returning to the app resumes registration, which reaches success dialog
        // 123456.
        assertEquals(screen.getString(R.string.config_att_soc_url), Device.startedElsewhere.get(0).getDataString());
        server.subscribe(Device.IMSI);
        Device.returnFromElsewhere();
        Device.dialog(123456).findViewById(R.id.message_view_close_button).performClick();

        assertEquals(StatusActivity.class, Device.settle().getClass());
        assertNotNull(server.registration(Device.IMSI));
    }

    @Test
    public void decliningTheSubscriptionEndsRegistration() throws Exception {
        server.requireSubscription(Device.IMSI);
        Activity screen = Device.tapIcon();
        screen.findViewById(R.id.register_view_register_button).performClick();
        Device.settle().findViewById(R.id.accept_button).performClick();
        Device.settle().findViewById(R.id.subscription_no_thanks_button).performClick();
        Device.settle();

        // Declining the offer shows the soc-declined failure in the same dialog page.
        assertTrue(failure().contains(screen.getString(R.string.registration_failed_soc_declined)));
    }
}
