/*
 * Static facade over one lazily created PreferenceStore, which keeps every setting as a text row
 * in the SQLite preferences table. Typed accessors convert values on the way in and out, and
 * writes to keys that ActivePreferenceWatcher observes also trigger its side effects. Some values
 * are derived from stored ones: the login counter, formatted dates, and enums keyed by class name.
 * Feature switches are read from integer resources instead of the database.
 */
package com.talrovel.accuroam;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Application preferences management class.
 */
public class AppPreferences {

	/**
	 * Evaluates to "AppPreferences_APPLICATION_PREFERENCES".
	 */
	public static final String PREFERENCES_NAME = AppPreferences.class
			.getSimpleName() + "_APPLICATION_PREFERENCES";

	/**
	 * List of boolean preferences that are set to true when the preferences
	 * are initialized.
	 */
	private static final String[] BOOLEAN_KEYS = {
			"active", "automaticStartup",
			"enableNotifications",
			"notifyDisconnects",
			"firstViewAfterRegistration",
			"allowRoaming",
			"performCountriesUpdate" };

	/**
	 * Created on the first getStore call and kept for the life of the process; it holds the
	 * Context from that first call.
	 */
	private static PreferenceStore store;

	public static String getString(Context context, String key,
			String defaultValue) {
		return getStore(context).getString(key, defaultValue);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static boolean getBoolean(Context context, String key) {
		return getStore(context).getBoolean(key);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		getStore(context).setBoolean(key, value);
	}

	public static void setString(Context context, String key, String value) {
		getStore(context).setString(key, value);
	}

	public static void setInt(Context context, String key, int value) {
		getStore(context).setInt(key, value);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getStore(context).getInt(key, defaultValue);
	}

	public static void setLong(Context context, String key, long value) {
		getStore(context).setLong(key, value);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getStore(context).getLong(key, defaultValue);
	}

	/**
	 * A missing row yields the default 1, and a stored 0 is also reported as 1, so callers never
	 * see 0. Stored non-numeric text makes Long.valueOf throw NumberFormatException.
	 */
	public static long getWisprLoginCounter(Context context) {
		long counter = getLong(context, "wisprLoginCounter",
				1);
		return counter != 0 ? counter : 1;
	}

	/**
	 * Mirrors the read rule: 0 is written as 1. Negative values are stored unchanged.
	 */
	public static void setWisprLoginCounter(Context context, long counter) {
		if (counter == 0) {
			counter = 1;
		}

		setLong(context, "wisprLoginCounter", counter);
	}

	public static void incrementWisprLoginCounter(Context context) {
		long counter = getWisprLoginCounter(context);
		// Example: a stored 0 reads as 1, so 2 is written. At Long.MAX_VALUE the sum wraps to
		// Long.MIN_VALUE, which is stored as it is.
		setWisprLoginCounter(context, counter + 1);
	}

	public static String getDateString(Context context, String key) {
		// The key holds epoch milliseconds, and -1, the default for a missing row, marks "no date"
		// and yields null. Formatting uses the device's default locale and time zone, so 0 renders
		// as "01/01/1970 00:00:00" only in UTC.
		long timeMillis = getStore(context).getLong(key, -1);

		if (timeMillis == -1) {
			return null;
		}

		SimpleDateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy HH:mm:ss");
		String formatted = formatter.format(new Date(timeMillis));
		return formatted;
	}

	/**
	 * Returns the application version name, or null if it cannot be read.
	 * 
	 * @param context
	 *            context
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("AccuROAM", e.getMessage(), e);
		}

		return versionName;
	}

	public static Enum getEnum(Context context, Enum defaultValue) {
		try {
			// The key is the enum class's simple name, so all values of one enum type share a
			// single row, e.g. ConnectionState under "ConnectionState". Any exception, such as a
			// stored name that is not a constant, leaves the default in place.
			String name = getString(context, defaultValue.getClass()
					.getSimpleName(), defaultValue.name());
			defaultValue = Enum.valueOf(defaultValue.getClass(), name);
		} catch (Exception e) {

		}
		return defaultValue;
	}

	public static void setEnum(Context context, Enum value) {
		AppPreferences.setString(context, value.getClass().getSimpleName(),
				value.name());
		// Every enum write rebuilds the status notification, whose text and icon are chosen from
		// the stored ConnectionState and AutoConnectMode.
		Notifications.cancelStatusMessage(context);
		Notifications.showStatusNotification(context);
	}

	/**
	 * Returns tag for a class.
	 * 
	 * @param klass
	 *            class to return tag for
	 * @return tag
	 */
	public static String getTag(Class klass) {
		// Example: Notifications.class gives "AccuROAM.Notifications".
		return "AccuROAM." + klass.getSimpleName();
	}

	/**
	 * Initializes the boolean preferences and the group id.
	 * 
	 * @param context
	 *            context
	 */
	public static void initPreferences(final Context context) {
		Log.i("AccuROAM", "Initializing preferences database");
		PreferenceStore store = getStore(context);
		// Each write goes through the watcher. Setting "active" and "allowRoaming" to true here
		// therefore also sends the authorize broadcast, and "active" also rebuilds the status
		// notification.
		for (int i = 0; i < BOOLEAN_KEYS.length; i++) {
			store.setBoolean(BOOLEAN_KEYS[i], true);
		}

		store.setString("group_id",
				context.getString(R.string.config_group_id));
	}

	public static boolean isServicesEnabled(Context context) {
		// Missing keys read as false. Services count as enabled only when "active" is true and at
		// least one of "periodicServicesEnabled" or "automaticStartup" is true.
		return AppPreferences.getBoolean(context, "active")
				&& (AppPreferences.getBoolean(context,
						"periodicServicesEnabled") || AppPreferences
						.getBoolean(context,
								"automaticStartup"));
	}

	public static boolean isSearchSectionEnabled(Context context) {
		// Like the feature checks below, this reads an integer resource, where exactly 1 means on
		// and any other value means off.
		return context.getResources()
				.getInteger(
						R.integer.feature_ui_status_search_section_enabled) == 1;
	}

	public static boolean isUsageTrackerEnabled(Context context) {
		return context.getResources().getInteger(
				R.integer.feature_ui_usage_tracker) == 1;
	}

	public static boolean isOutOfRangeLayerOnly(Context context) {
		return context.getResources().getInteger(
				R.integer.feature_map_out_of_range_layer_only) == 1;
	}

	public static boolean isHiddenHotspotsOnly(Context context) {
		return context.getResources().getInteger(
				R.integer.feature_wifi_hidden_hotspots_only) == 1;
	}

	public static boolean isRegistrationAuto(Context context) {
		return context.getResources().getInteger(
				R.integer.feature_registration_auto) == 1;
	}

	public static boolean isSslSkipCertificateValidation(Context context) {
		return context
				.getResources()
				.getInteger(
						R.integer.feature_connection_ssl_skip_certificate_validation) == 1;
	}

	public static boolean isHotspotLocationIgnored(Context context) {
		return context.getResources().getInteger(
				R.integer.feature_hotspot_do_not_use_location) == 1;
	}

	public static boolean isSendWorkingUsername(Context context) {
		return context.getResources().getInteger(
				R.integer.feature_call_home_send_working_username) == 1;
	}

	private static PreferenceStore getStore(Context context) {
		// The context argument matters only on the first call; later calls return the same store
		// whatever context they pass.
		if (store == null) {
			store = new PreferenceStore(context,
					new ActivePreferenceWatcher());
		}
		return store;
	}

	public static final <T> List<T> emptyIfNull(List<T> list) {
		// On null this returns Collections.emptyList(), which is shared and immutable, so callers
		// must not add to the result.
		return list == null ? Collections.emptyList() : list;
	}
}
