/*
 * Robolectric tests of the settings screen, opened from the status menu after registering with the
 * stub server running. Each test taps a row and reads the effect back from the started activity,
 * AppPreferences, row captions, dialogs by id, or intents started outside the app. The helpers
 * pair a tap with Device.settle, answer a yes/no dialog by its id, and read a row's caption. The
 * help test also checks link handling and the back key before and after rotation.
 */
package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovel.accuroam.activities.EnterBillingDayActivity;
import com.talrovel.accuroam.activities.HelpActivity;
import com.talrovel.accuroam.activities.LicenseActivity;
import com.talrovel.accuroam.activities.RegisterActivity;
import com.talrovel.accuroam.activities.SettingsActivity;
import com.talrovel.accuroam.model.AutoConnectMode;
import com.talrovel.accuroam.stubs.OperatorServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private OperatorServer server;

    private Activity settings;

    @Before
    public void openSettingsFromTheStatusMenu() throws Exception {
        server = OperatorServer.start();
        shadowOf(Device.registerApp()).clickMenuItem(R.id.menu_settings);
        settings = Device.settle();
        assertEquals(SettingsActivity.class, settings.getClass());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns whatever Device.settle hands back, which is either a newly started screen or
     * settings itself.
     */
    private Activity tap(int row) throws Exception {
        settings.findViewById(row).performClick();
        return Device.settle();
    }

    private void answerYes(int dialog) throws Exception {
        shadowOf(settings).getDialogById(dialog).findViewById(R.id.yes_no_view_yes_button).performClick();
        Device.settle();
    }

    private String caption(int row) {
        return ((TextView) settings.findViewById(row).findViewById(R.id.list_complex_caption)).getText().toString();
    }

    @Test
    public void theLicenceRowShowsTheEula() throws Exception {
        Activity licence = tap(R.id.settings_license_agreement);
        assertEquals(LicenseActivity.class, licence.getClass());
        assertEquals(licence.getString(R.string.config_registration_eula_url),
                shadowOf((WebView) licence.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void theAutomaticConnectionPickerStoresTheMode() throws Exception {
        tap(R.id.settings_wifi_startup);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the item at NEVER's ordinal, so the picker's item order must match
        // AutoConnectMode's declaration order.
        shadowOf(picker).clickOnItem(AutoConnectMode.NEVER.ordinal());
        assertEquals(AutoConnectMode.NEVER, AppPreferences.getEnum(settings, AutoConnectMode.DEFAULT));
    }

    @Test
    public void theUsageMeterAsksForABillingDayKeptWithinTheMonth() throws Exception {
        Activity billingDay = tap(R.id.settings_usage_meter);
        assertEquals(EnterBillingDayActivity.class, billingDay.getClass());
        ((EditText) billingDay.findViewById(R.id.billingDayEditText)).setText("45");
        billingDay.findViewById(R.id.billingDayOkButton).performClick();
        assertEquals(settings, Device.settle());

        assertEquals(31, AppPreferences.getInt(settings, "billing_day", -1));
        assertTrue(AppPreferences.getBoolean(settings, "usageMeterEnabled"));
        assertTrue(caption(R.id.settings_billing_day).startsWith("31"));
        assertTrue(((CheckBox) settings.findViewById(R.id.settings_usage_meter)
                .findViewById(R.id.list_complex_checkbox)).isChecked());
    }

    @Test
    public void cancellingTheBillingDayKeepsNothing() throws Exception {
        tap(R.id.settings_billing_day).findViewById(R.id.billingDayCancelButton).performClick();
        Device.settle();

        // Cancel stores nothing: billing_day stays absent and is read as the -1 fallback.
        assertEquals(-1, AppPreferences.getInt(settings, "billing_day", -1));
        assertFalse(AppPreferences.getBoolean(settings, "usageMeterEnabled"));
    }

    @Test
    public void notificationsRowsAndTheRingtonePicker() throws Exception {
        tap(R.id.settings_ringtone);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, Device.startedElsewhere.get(0).getAction());

        // Turning notifications off also disables the vibrate row.
        tap(R.id.settings_enable_notifications);
        assertFalse(AppPreferences.getBoolean(settings, "enableNotifications"));
        assertFalse(settings.findViewById(R.id.settings_vibrate).isEnabled());
    }

    @Test
    public void updatingTheHotspotListRefreshesTheLastUpdateRow() throws Exception {
        // Publishes one added hotspot line; once the update is confirmed through dialog 1129, the
        // last-update caption ends with the server revision.
        server.publish("A,HS7,AccuROAM-Museum,F,H,Saudi Arabia,Riyadh,Museum,National Museum,,King Saud Road,,,"
                + "24.6476,46.7107,http://127.0.0.1:18080/wispr/test,Museum,2");
        tap(R.id.settings_update_configuration);
        answerYes(1129);

        assertTrue(caption(R.id.settings_last_update).endsWith("(Version " + server.revision() + ")"));
    }

    @Test
    public void aFailedUpdateShowsWhyItFailed() throws Exception {
        // HS6 is deleted straight from the app's database and a delete for HS5 is published; the
        // update then fails with the protocol-or-storage error in dialog 1127 and fills the
        // failure caption.
        SQLiteDatabase.openDatabase(settings.getDatabasePath("accuredb").getPath(), null, SQLiteDatabase.OPEN_READWRITE)
                .delete("HotSpot", "unique_id=?", new String[] {"HS6"});
        server.publish("D,HS5");
        tap(R.id.settings_update_configuration);
        answerYes(1129);

        WebView page = (WebView) shadowOf(settings).getDialogById(1127).findViewById(R.id.web_view);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(
                settings.getString(R.string.update_configuration_failed_protocol_or_storage_error)));
        assertNotNull(caption(R.id.settings_last_update_failure));
    }

    @Test
    public void reRegisteringResetsAndOpensTheRegistrationScreen() throws Exception {
        // Confirming dialog 1128 clears registered and brings RegisterActivity to the top.
        tap(R.id.settings_reregister);
        answerYes(1128);

        assertEquals(RegisterActivity.class, Device.top().getClass());
        assertFalse(AppPreferences.getBoolean(settings, "registered"));
    }

    @Test
    public void helpOpensItsPagesAndKeepsLinksInsideTheHelpFolder() throws Exception {
        shadowOf(settings).clickMenuItem(R.id.menu_help);
        Activity help = Device.settle();
        assertEquals(HelpActivity.class, help.getClass());
        WebView page = (WebView) help.findViewById(R.id.web_view);
        assertEquals("file:///android_asset/help/settings.html", shadowOf(page).getLastLoadedUrl());

        // Links inside the help asset folder load in place, while outside links are overridden and
        // started outside the app.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "file:///android_asset/help/networks.html"));
        page.loadUrl("file:///android_asset/help/networks.html");
        // With history available, the back key goes back once in the page and the help screen
        // stays open.
        shadowOf(page).setCanGoBack(true);
        help.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(help.isFinishing());
        // The activity Device.rotate returns must also handle back without finishing.
        Device.rotate().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(Device.top().isFinishing());
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://example.org/"));
        Device.settle();
        assertEquals("http://example.org/", Device.startedElsewhere.get(0).getDataString());
    }
}
