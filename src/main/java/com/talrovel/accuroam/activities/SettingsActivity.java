/*
 * Builds the settings screen from an accordion of five sections, fills each row from a
 * NetworkActionItem, wires up checkboxes or click listeners, and keeps those rows in step with
 * AppPreferences. A hotspot list update is handed to CallHomeService with a Messenger for
 * HotspotUpdateHandler, while a blocking dialog shows and back is disabled. An application reset
 * runs in SettingsExitTask. Results for request 512 (ringtone) and request 2048 (billing day)
 * arrive in onActivityResult, and numbered dialogs are built on demand in onCreateDialog.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.BlockingProgressDialog;
import com.talrovel.accuroam.activities.ui.NetworkActionItem;
import com.talrovel.accuroam.activities.ui.OptionPickerListener;
import com.talrovel.accuroam.activities.ui.RingtoneListener;
import com.talrovel.accuroam.activities.ui.WebViewMessageDialog;
import com.talrovel.accuroam.model.AutoConnectMode;
import com.talrovel.accuroam.service.CallHomeService;
import com.talrovel.accuroam.service.CallHomeTrigger;
import com.talrovel.accuroam.util.HotspotErrorCode;
import com.talrovel.accuroam.util.NavigationUtils;
import com.brisanix.android.accordion.widget.AccordionView;

public class SettingsActivity extends Activity {
    /**
     * Section containers taken from the accordion in onCreate; every row lookup later starts from
     * one of these groups.
     */
    private ViewGroup licenseSection;
    ViewGroup generalSection;
    ViewGroup notificationsSection;
    ViewGroup configurationSection;
    private ViewGroup resetSection;

    /**
     * Indicates if the back button is enabled. It is disabled while a hotspot list update is running.
     */
    Boolean backEnabled = true;

    /**
     * Row view ids in the same order as the settingsItems array built in onCreate. Entry i is the
     * row filled from item i, so both lists must be reordered together and keep the same length
     * (13 each).
     */
    private int[] itemViewIds = {
            R.id.settings_license_agreement,
            R.id.settings_wifi_startup,
            R.id.settings_usage_meter,
            R.id.settings_billing_day,
            R.id.settings_enable_notifications,
            R.id.settings_notify_disconnects,
            R.id.settings_vibrate,
            R.id.settings_ringtone,
            R.id.settings_update_configuration,
            R.id.settings_last_update,
            R.id.settings_last_update_failure,
            R.id.settings_client_version,
            R.id.settings_reregister
    };

    /**
     * Returns the billing day with an English ordinal suffix and a trailing label, or the
     * not-defined text when billing_day is unset (-1). 11, 12 and 13 are caught first so they get
     * th; otherwise the last digit decides, so 21 gives 21st, 12 gives 12th and 23 gives 23rd.
     */
    private String getBillingDayText() {
        StringBuilder result = new StringBuilder();
        int billingDay = AppPreferences.getInt(this, "billing_day", -1);
        if (billingDay == -1) {
            result.append(getResources().getString(R.string.settings_item_billing_day_not_defined));
        } else {
            result.append(String.valueOf(billingDay));
            if (billingDay == 11 || billingDay == 12 || billingDay == 13) {
                result.append("th");
            } else {
                int lastDigit = billingDay % 10;
                if (lastDigit == 1) {
                    result.append("st");
                } else if (lastDigit == 2) {
                    result.append("nd");
                } else if (lastDigit == 3) {
                    result.append("rd");
                } else {
                    result.append("th");
                }
            }
            result.append(" ").append(getResources().getString(R.string.settings_item_billing_day_text));
        }
        return result.toString();
    }

    /**
     * Static accessor for the usageMeterEnabled preference, read fresh on each call.
     */
    static boolean isUsageMeterEnabled(SettingsActivity activity) {
        return AppPreferences.getBoolean(activity, "usageMeterEnabled");
    }

    /**
     * Returns null when no hotspot update date is stored. Otherwise it returns the date followed
     * by the stored list revision, which defaults to 1, as in a date followed by (Version 1).
     */
    final String getLastHotspotUpdateText() {
        String text = null;
        String lastUpdate = AppPreferences.getDateString(this, "lastHotspotUpdate");
        if (lastUpdate != null) {
            int version = AppPreferences.getInt(this, "sid_list_rev", 1);
            text = lastUpdate + " (Version " + version + ")";
        }
        return text;
    }

    final void startHotspotListUpdate() {
        // Dialog 1126 is the non-cancelable hotspot progress dialog built in onCreateDialog.
        showDialog(1126);
        HotspotUpdateHandler hotspotUpdateHandler = new HotspotUpdateHandler(this);
        Intent intent = new Intent(this, CallHomeService.class);
        // The trigger travels as the enum's string form, and the Messenger lets CallHomeService
        // report back to HotspotUpdateHandler.
        intent.putExtra("callHomeAlarmTrigger", CallHomeTrigger.HOTSPOT_LIST_UPDATE.toString());
        intent.putExtra("notifyMessenger", new Messenger(hotspotUpdateHandler));
        // Back is disabled before the service starts, and onBackPressed ignores presses until
        // backEnabled becomes true again.
        backEnabled = false;
        startService(intent);
    }

    /**
     * Shows the non-cancelable reset progress dialog (1136), then runs SettingsExitTask with this
     * activity as its only argument.
     */
    static void startApplicationReset(SettingsActivity activity) {
        activity.showDialog(1136);
        new SettingsExitTask(activity).execute(new Activity[]{activity});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 512 carries the picked ringtone, and a null URI is stored as a null preference
        // value. Request 2048 with RESULT_OK refreshes the billing day caption and the usage meter
        // checkbox, then starts a hotspot list update.
        if (requestCode == 512 && resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            AppPreferences.setString(
                    this,
                    "notificationRingtone",
                    uri != null ? uri.toString() : null);
        } else if (requestCode == 2048 && resultCode == RESULT_OK) {
            // show the new billing day
            ((TextView) generalSection.findViewById(R.id.settings_billing_day).findViewById(R.id.list_complex_caption)).setText(getBillingDayText());
            // sync the usage meter checkbox with the preference
            CheckBox checkBox = (CheckBox) generalSection.findViewById(R.id.settings_usage_meter).findViewById(R.id.list_complex_checkbox);
            checkBox.setChecked(AppPreferences.getBoolean(this, "usageMeterEnabled"));
            // update the hotspot list
            startHotspotListUpdate();
        } else if (requestCode == 2048 && resultCode == RESULT_CANCELED) {
            // A cancelled request 2048 turns the usage meter off in both the preference and the
            // checkbox so that the two agree.
            AppPreferences.setBoolean(this, "usageMeterEnabled", false);
            // uncheck the usage meter
            ((CheckBox) generalSection.findViewById(R.id.settings_usage_meter).findViewById(R.id.list_complex_checkbox)).setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        // While a hotspot update runs, backEnabled is false and the press is dropped.
        if (backEnabled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.settings_screen);

        AccordionView accordionSettingsView = ((AccordionView) findViewById(R.id.accordion_view));
        licenseSection = (ViewGroup) accordionSettingsView.getChildById(R.id.settings_section_license);
        generalSection = (ViewGroup) accordionSettingsView.getChildById(R.id.settings_section_general);
        notificationsSection = (ViewGroup) accordionSettingsView.getChildById(R.id.settings_section_notifications);
        configurationSection = (ViewGroup) accordionSettingsView.getChildById(R.id.settings_section_configuration_details);
        resetSection = (ViewGroup) accordionSettingsView.getChildById(R.id.settings_section_reset);

        // create an instance of the notifications preference listener
        NotificationsPreference preference = new NotificationsPreference(this);
        // Item i here fills the row with itemViewIds[i], so a new entry needs a matching id at the
        // same index. The same NotificationsPreference instance serves the three notification rows
        // after the first.
        NetworkActionItem[] settingsItems = new NetworkActionItem[]{
                new NetworkActionItem(licenseSection,
                        getString(R.string.settings_item_license_agreement),
                        getString(R.string.settings_item_license_caption),
                        new LicenseClickListener(this), "file:///android_asset/help/settings.html#details"),
                new NetworkActionItem(generalSection,
                        getString(R.string.settings_item_auto_wifi_option),
                        getString(R.string.settings_item_auto_wifi_option_caption),
                        new OptionPickerListener(this,
                                getResources().getStringArray(R.array.auto_wifi_options),
                                AutoConnectMode.DEFAULT), "file:///android_asset/help/settings.html#details"),
                new NetworkActionItem(generalSection,
                        getString(R.string.settings_item_usage_meter_title),
                        getString(R.string.settings_item_usage_meter_caption),
                        "usageMeterEnabled", this,
                        new BillingDayToggleListener(this), "file:///android_asset/help/settings.html#settings"),
                new NetworkActionItem(generalSection,
                        getString(R.string.settings_item_billing_day_title),
                        getBillingDayText(),
                        new UsageMeterClickListener(this), "file:///android_asset/help/settings.html#details"),
                new NetworkActionItem(notificationsSection,
                        getString(R.string.settings_item_enable_notifications_title),
                        getString(R.string.settings_enable_notifications_caption),
                        "enableNotifications", this,
                        new NotificationToggleListener(this, accordionSettingsView), "file:///android_asset/help/settings.html#notification"),
                new NetworkActionItem(notificationsSection,
                        getString(R.string.settings_item_notify_disconnects_title),
                        getString(R.string.settings_notify_disconnects_caption),
                        "notifyDisconnects", this,
                        preference, "file:///android_asset/help/settings.html#notification"),
                new NetworkActionItem(notificationsSection,
                        getString(R.string.settings_item_vibrate_on_connection_title),
                        getString(R.string.settings_vibrate_on_connection_caption),
                        "vibrateOnConnection", this,
                        preference, "file:///android_asset/help/settings.html#notification"),
                new NetworkActionItem(notificationsSection,
                        getString(R.string.settings_item_notification_ringtone_title),
                        getString(R.string.settings_notification_ringtone_caption),
                        new RingtoneListener(this, "notificationRingtone"), preference, "file:///android_asset/help/settings.html#notification"),
                new NetworkActionItem(configurationSection,
                        getString(R.string.settings_item_update_hotspot_information_title),
                        getString(R.string.settings_item_update_hotspot_information_caption),
                        new ShowPrimaryDialogListener(this)
                        , "file:///android_asset/help/settings.html#details"),
                // these ones purely informational
                new NetworkActionItem(configurationSection,
                        getString(R.string.settings_item_last_hotspot_update_title),
                        getLastHotspotUpdateText(), "file:///android_asset/help/settings.html#details"),
                new NetworkActionItem(configurationSection,
                        getString(R.string.settings_item_last_hotspot_update_failure_title),
                        AppPreferences.getDateString(this, "lastHotspotUpdateFailure"),
                        "file:///android_asset/help/settings.html#details"),
                new NetworkActionItem(configurationSection,
                        getString(R.string.settings_item_application_version),
                        AppPreferences.getVersionName(this), "file:///android_asset/help/settings.html#details"),
                // generates the settings entry for the application reset
                new NetworkActionItem(resetSection,
                        getString(R.string.settings_reregister_title),
                        getString(R.string.settings_reregister_caption),
                        new ShowSecondaryDialogListener(this)),
        };

        // Read once before the loop. When it is false, indexes 2 (usage meter) and 3 (billing day)
        // are hidden with GONE and skipped, so no text or listeners are set on them.
        boolean usageTrackerEnabled = AppPreferences.isUsageTrackerEnabled(this);
        for (int i = 0; i < settingsItems.length; i++) {
            // hide the usage meter and billing day items when usage tracking is disabled
            if (!usageTrackerEnabled && (i == 3 || i == 2)) {
                settingsItems[i].getView().findViewById(itemViewIds[i]).setVisibility(View.GONE);
                continue;
            }

            NetworkActionItem item = settingsItems[i];
            View view = item.getView().findViewById(itemViewIds[i]);

            // A checked-change listener makes the row a checkbox row. Otherwise a click listener,
            // if any, makes it a tappable row, and a row with neither only shows text.
            boolean checked = item.getCheckedListener() != null;
            boolean listeners = item.getClickListener() != null;

            TextView titleTextView = (TextView) view.findViewById(R.id.list_complex_title);
            titleTextView.setText(item.getTitle());
            titleTextView.setClickable(true);

            TextView captionTextView = (TextView) view.findViewById(R.id.list_complex_caption);
            captionTextView.setText(item.getSummary());
            captionTextView.setClickable(true);

            // The item's enabled state is pushed to the row, its texts and, below, its checkbox or
            // image, so all parts of a row look and act alike.
            boolean accordionEnabled = item.isEnabled();
            view.setEnabled(accordionEnabled);
            titleTextView.setEnabled(accordionEnabled);
            captionTextView.setEnabled(accordionEnabled);

            // check if there is a checkbox in this item
            if (checked) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_complex_checkbox);
                checkBox.setChecked(item.isChecked());
                checkBox.setOnCheckedChangeListener(item.getCheckedListener());
                // can only interact with the checkbox if the item is enabled
                checkBox.setEnabled(accordionEnabled);
                checkBox.setFocusable(accordionEnabled);

                // One listener on the title, the caption and the row lets a tap anywhere on the
                // row reach the checkbox.
                CheckBoxToggleListener clickListener = new CheckBoxToggleListener(checkBox);
                titleTextView.setOnClickListener(clickListener);
                captionTextView.setOnClickListener(clickListener);
                view.setOnClickListener(clickListener);
            } else {
                // no checkbox, attach the item's click listener if it has one
                if (listeners) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.list_complex_image_view);

                    // The badge is optional; without it, the layout's default image stays.
                    if(item.getBadgeRes() != null) {
                        imageView.setImageDrawable(getResources().getDrawable(item.getBadgeRes()));
                    }

                    imageView.setEnabled(accordionEnabled);
                    imageView.setFocusable(accordionEnabled);

                    // The same ListItemClickListener covers the title, caption, image and whole
                    // row, so all four behave as one target.
                    ListItemClickListener clickListener = new ListItemClickListener(item);
                    titleTextView.setOnClickListener(clickListener);
                    captionTextView.setOnClickListener(clickListener);
                    imageView.setOnClickListener(clickListener);
                    view.setOnClickListener(clickListener);
                }
            }

            // When the item has an icon resource, its value replaces the row's id, so later
            // lookups by the itemViewIds entry no longer find that row.
            Integer iconRes = item.getIconRes();
            if (iconRes != null) {
                view.setId(iconRes);
            }
        }
    }

    /**
     * Builds dialogs on their first showDialog call: 1126 is the hotspot progress dialog, 1127 the
     * update failure, 1128 reregistration, 1129 update confirmation and 1136 reset progress. Any
     * other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        WebViewMessageDialog webViewMessageDialog;
        BlockingProgressDialog progressDialog;
        HotspotErrorCode code;
        String errorText;
        int resultCode;
        switch (id) {
            case 1128:
                dialog = new ReregistrationDialog(this, this);
                break;

            case 1136:
                progressDialog = new BlockingProgressDialog(this, false);
                progressDialog.setTitle(R.string.re_register);
                progressDialog.setMessageRes(R.string.application_reset_in_progress);
                progressDialog.setCancelable(false);

                dialog = progressDialog;
                break;

            case 1126:
                progressDialog = new BlockingProgressDialog(this, false);
                progressDialog.setTitle(getString(R.string.settings_hotspot_progress_dialog_title));
                progressDialog.setMessageText(getString(R.string.settings_hotspot_progress_dialog_message));
                progressDialog.setCancelable(false);

                dialog = progressDialog;
                break;

            case 1129:
                dialog = new HotspotUpdateConfirmDialog(this, this);
                break;

            case 1127:
                // The stored failure description is parsed as a HotspotErrorCode name, defaulting
                // to HOTSPOT_UNKOWN_ERROR; valueOf throws if the stored text is not a constant
                // name.
                code = HotspotErrorCode.valueOf(
                        AppPreferences.getString(this,
                                "lastHotspotUpdateFailureDesc",
                                HotspotErrorCode.HOTSPOT_UNKOWN_ERROR.toString()));
                // args must be non-null; a missing resultCode key reads as 0.
                resultCode = args.getInt("resultCode");
                errorText = String.format(getString(R.string.update_configuration_failed_generic_with_result_code), resultCode);
                // Result codes 102, 101 and 302 get fixed messages. Any other code uses the stored
                // error's message, or the generic text with the number when the stored error is
                // unknown. For example, 500 with no stored error gives the generic text filled
                // with 500.
                switch (resultCode) {
                    case 102:
                        errorText = getString(R.string.update_configuration_failed_protocol_or_storage_error);
                        break;
                    case 101:
                        errorText = getString(R.string.update_configuration_failed_service_unavailable);
                        break;
                    case 302:
                        errorText = getString(R.string.update_configuration_failed_update_client_app);
                        break;
                    default:
                        if (code == HotspotErrorCode.HOTSPOT_UNKOWN_ERROR) {
                            errorText = String.format(getString(R.string.update_configuration_failed_generic_with_result_code), resultCode);
                        } else {
                            errorText = getString(code.getMessageResId());
                        }
                }
                webViewMessageDialog = new WebViewMessageDialog(this, getString(R.string.settings_hotspot_update_failure_dialog_title), errorText, NavigationUtils.CSS_STYLE);
                // The dismiss listener runs when this failure dialog closes.
                webViewMessageDialog.setOnDismissListener(new DialogDismissListener(this));
                dialog = webViewMessageDialog;
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // inflate the menu
        if (AppPreferences.isSearchSectionEnabled(this)) {
            // The menu with a networks item is inflated only when the search section is on. Both
            // menus must contain menu_help and menu_status, because those are looked up without a
            // check.
            inflater.inflate(R.menu.settings_menu, menu);
            menu.findItem(R.id.menu_networks).setIcon(R.drawable.ic_menu_hotspots);
        } else {
            inflater.inflate(R.menu.settings_menu_no_maps, menu);
        }

        menu.findItem(R.id.menu_help).setIcon(android.R.drawable.ic_menu_help);
        menu.findItem(R.id.menu_status).setIcon(android.R.drawable.ic_menu_info_details);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_networks:
                NavigationUtils.openNetworksScreenAuto(this);
                break;

            case R.id.menu_status:
                Intent statusIntent = new Intent(this, StatusActivity.class);
                // CLEAR_TOP returns to an existing StatusActivity in the task and closes the
                // screens above it, instead of stacking another copy.
                statusIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(statusIntent);
                break;

            case R.id.menu_help:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                helpIntent.putExtra("URL", "file:///android_asset/help/settings.html");
                startActivity(helpIntent);
                break;

            default:
                // Items not handled here go to the platform, and its answer is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
}
