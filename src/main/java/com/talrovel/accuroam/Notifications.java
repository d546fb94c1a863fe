/*
 * Builds and posts the status-bar notifications, deciding text, icon and whether to post at all.
 * The decision uses stored preferences, the stored ConnectionState and AutoConnectMode, the Wi-Fi
 * state and an IMSI check. createNotification builds each notification with a tap action that
 * opens StatusActivity, and postNotification posts it after removing the database-init
 * notification. Fixed ids keep the kinds apart: 2 for warnings, 5 for database init, 6 for the
 * ongoing status message; showNotification posts separate messages under an id the caller gives.
 * To refresh the status message, callers run cancelStatusMessage and then showStatusNotification,
 * as ActivePreferenceWatcher and AppPreferences.setEnum do.
 */
package com.talrovel.accuroam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.talrovel.accuroam.activities.StatusActivity;
import com.talrovel.accuroam.model.AutoConnectMode;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.service.ImsiChangedException;
import com.talrovel.accuroam.service.ImsiNotDetectedException;
import com.talrovel.accuroam.util.NetworkUtils;
import com.brisanix.wispr.util.StringUtils;

public class Notifications {
    private static final String TAG = AppPreferences.getTag(Notifications.class);
    /**
     * Android reads this as alternating off/on durations: wait 100 ms, then vibrate for 250 ms.
     */
    private static final long[] VIBRATE_PATTERN = new long[]{100, 250};

    /**
     * Returns an auto-cancelling notification that opens StatusActivity; nothing is posted here.
     */
    public static Notification buildNotification(Context context, int titleCode, int messageCode, Object... messageParams) {
        Notification notification = createNotification(context, titleCode, messageCode, R.drawable.ic_stat_icon, messageParams);
        notification.icon = R.drawable.ic_stat_icon;
        return notification;
    }

    /**
     * Shows the status notification if the "showInternetConnectionStatus"
     * preference is enabled and the services are active, otherwise cancels
     * notification 1.
     *
     * @param context context
     */
    public static void clearStatusNotification(Context context) {
        // A missing preference reads as false, so the cancel branch also runs when either key was
        // never written.
        boolean notifyStatus = AppPreferences.getBoolean(context, "showInternetConnectionStatus");
        boolean isOn = AppPreferences.getBoolean(context, "active");

        Log.i(TAG, "Clear notification");

        if (notifyStatus && isOn) {
            showStatusNotification(context);
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        }
    }

    /**
     * Remove notification specified with notification id code.
     *
     * @param context context
     * @param code    notification id code
     */
    public static void cancelNotification(Context context, int code) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(code);
    }

    /**
     * Shows a warning notification.
     *
     * @param context     context
     * @param titleCode   notification title message code
     * @param messageCode notification message code
     */
    public static void showWarningNotification(Context context, int titleCode, int messageCode) {
        // Posting under the fixed id 2 means a new warning replaces the previous one, and
        // cancelWarningNotification removes it.
        Notification notification = createNotification(context, titleCode, messageCode, R.drawable.ic_stat_warn, new Object[0]);
        notification.icon = R.drawable.ic_stat_warn;
        // Overwrites any flags set by createNotification with auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        postNotification(context, 2, notification);
    }

    /**
     * Shows the message in the status notification if the
     * "showInternetConnectionStatus" preference is enabled, otherwise as a
     * separate notification. When notifications, or notifications about
     * disconnects, are disabled only the status notification is refreshed.
     *
     * @param context        context
     * @param titleCode      notification title message code
     * @param messageCode    notification message code
     * @param notificationId id of the separate notification
     * @param messageParam   message parameters
     */
    public static void showNotification(Context context, int titleCode,
                                        int messageCode, int notificationId,
                                        Object... messageParam) {
        boolean notifications = AppPreferences.getBoolean(context,
                "enableNotifications");
        boolean status = AppPreferences.getBoolean(context,
                "showInternetConnectionStatus");

        // Example: with notifications enabled, a disconnected title and "notifyDisconnects" false,
        // only the status notification is refreshed, and nothing appears if
        // "showInternetConnectionStatus" is false. Other titles go into the status notification
        // when that preference is on, or into a separate notification under notificationId.
        if (!notifications) {
            if (status) {
                showStatusNotification(context);
            }
        } else if (titleCode == R.string.notification_disconnected_title
                && !AppPreferences.getBoolean(context,
                "notifyDisconnects")) {
            if (status) {
                showStatusNotification(context);
            }
        } else if (status) {
            showStatusMessage(context, titleCode, messageCode,
                    messageParam);
        } else {
            // The logged text ignores messageParam and is used only for logging.
            Log.i(TAG,
                    "Notification. Message "
                            + context.getString(messageCode));
            postNotification(
                    context,
                    notificationId,
                    buildNotification(context, titleCode, messageCode,
                            messageParam));
        }
    }

    /**
     * Any message posted through here removes id 5. showDbInitNotification posts id 5 directly, so
     * it stays until the next call to this method.
     */
    private static void postNotification(Context context, int id, Notification notification) {
        // removes the database update notification first
        cancelNotification(context, 5);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(id, notification);
    }

    /**
     * Shows the database initialization notification.
     *
     * @param context      context
     * @param messageParam message parameters
     */
    public static void showDbInitNotification(Context context, Object... messageParam) {
        Log.i(TAG, "Notification. Message " + context.getString(R.string.notification_db_init_done));

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts straight to id 5 rather than through postNotification, so the notification is not
        // cancelled first.
        notificationManager.notify(
                5,
                buildNotification(context, R.string.notification_db_init_done_title, R.string.notification_db_init_done, messageParam));
    }

    /**
     * Creates the notification using specified data.
     *
     * @param context      context
     * @param titleCode    notification title message code
     * @param messageCode  notification message code
     * @param icon         notification icon resource
     * @param messageParam message parameters
     */
    private static Notification createNotification(Context context, int titleCode, int messageCode, int icon, Object... messageParam) {
        long when = System.currentTimeMillis();
        String title = context.getString(titleCode);
        String message;
        // Without parameters the plain getString is used, so the message text gets no format
        // processing.
        if (messageParam.length > 0) {
            message = context.getString(messageCode, messageParam);
        } else {
            message = context.getString(messageCode);
        }
        Notification notification = new Notification(icon, title, when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent(context, StatusActivity.class);
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TOP brings an
        // existing StatusActivity to the top instead of stacking another.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and flags 0 make every notification here share one PendingIntent for the
        // same StatusActivity intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                0);

        // more complex notifications with sound/vibration for the notifications
        // related to connection
        boolean connectionNotification = titleCode == R.string.notification_connected_title
                || titleCode == R.string.notification_disconnected_title;

        // Vibration is added only when "vibrateOnConnection" is true, and sound only when
        // "notificationRingtone" holds a non-empty URI string.
        if (connectionNotification) {
            boolean vibrate = AppPreferences.getBoolean(context, "vibrateOnConnection");
            if (vibrate) {
                notification.vibrate = VIBRATE_PATTERN;
            }
            String uriString = AppPreferences.getString(context, "notificationRingtone");
            if (!StringUtils.isEmpty(uriString)) {
                notification.sound = Uri.parse(uriString);
            }
        }

        notification.setLatestEventInfo(context, title, message, contentIntent);
        return notification;
    }

    /**
     * Shows a notification in the status bar with the icon corresponding to
     * current status if the "showInternetConnectionStatus" preference is
     * enabled.
     *
     * @param context context
     */
    public static void showStatusNotification(Context context) {
        // When "showInternetConnectionStatus" is false or missing, nothing is posted or cancelled.
        boolean statusNotification = AppPreferences.getBoolean(context, "showInternetConnectionStatus");

        if (statusNotification) {
            // A missing or unreadable stored state falls back to NOT_CONNECTED.
            ConnectionState status = (ConnectionState) AppPreferences.getEnum(context, ConnectionState.NOT_CONNECTED);
            Log.i(TAG, "Status notification. Status " + status.toString());
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            int messageCode;
            int titleCode;

            // A changed SIM takes priority over every Wi-Fi and connection case.
            if (!isSimChanged(context)) {

                if (!wifiManager.isWifiEnabled()) {
                    AutoConnectMode connectMode = (AutoConnectMode) AppPreferences
                            .getEnum(context, AutoConnectMode.DEFAULT);

                    // With Wi-Fi off, only AutoConnectMode.ASK shows the enable-Wi-Fi prompt. Any
                    // other mode returns without posting and leaves any existing status
                    // notification as it is.
                    if (connectMode != AutoConnectMode.ASK) {
                        return;
                    } else {
                        titleCode = R.string.notification_enable_wifi_title;
                        messageCode = R.string.notification_enable_wifi_message;
                    }

                } else if (ConnectionState.AUTHENTICATED.equals(status)) {
                    messageCode = R.string.status_notification_connected_to_accu_message;
                    titleCode = R.string.status_notification_title;
                } else if (status.isConnected()) {
                    // Reached for every connected state other than AUTHENTICATED.
                    messageCode = R.string.status_notification_not_autenthicated;
                    titleCode = R.string.status_notification_title;
                } else if (ConnectionState.CONNECTED_USER_OPEN.equals(status) ||
                ConnectionState.CONNECTED_USER_SECURE.equals(status)) {
					// Reached only when status.isConnected() is false and the state is one of the
					// two user-network states; the method returns without posting.
					return;
				}
				else {
                    // Any other disconnected state shows the app-running message.
                    messageCode = R.string.status_notification_app_up_message;
                    titleCode = R.string.status_notification_title;
                }

            } else {
                messageCode = R.string.notification_imsi_changed_message;
                titleCode = R.string.notification_imsi_changed_title;
            }

            // showStatusMessage checks the preference again and chooses the icon on its own,
            // separately from the text picked here.
            showStatusMessage(context, titleCode, messageCode);
        }
    }

    /**
     * Shows the message in the ongoing status notification.
     *
     * @param context      context
     * @param titleCode    notification title message code
     * @param messageCode  notification message code
     * @param messageParam message parameters
     */
    private static void showStatusMessage(Context context, int titleCode, int messageCode, Object... messageParam) {
        // Rechecked here because showNotification calls this method directly, so every caller is
        // gated by the preference.
        boolean statusNotification = AppPreferences.getBoolean(context, "showInternetConnectionStatus");

        if (statusNotification) {
            Log.i(TAG, "Status notification. Message " + context.getString(messageCode));

            ConnectionState status = (ConnectionState) AppPreferences.getEnum(context, ConnectionState.NOT_CONNECTED);
            Log.i(TAG, "Get status icon. Status " + status.toString());

            int icon;

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Icon choice: Wi-Fi off gives warn, and AUTHENTICATED or a connected-title message
            // gives connected. A disconnected user-network state gives the user icon, and every
            // other case gives warn, including connected but not authenticated.
            if (wifiManager.isWifiEnabled()) {

                if (ConnectionState.AUTHENTICATED.equals(status)
                        || titleCode == R.string.notification_connected_title) {
                    icon = R.drawable.ic_stat_connected;
                } else if (!status.isConnected()) {

					if (ConnectionState.CONNECTED_USER_OPEN.equals(status) ||
					ConnectionState.CONNECTED_USER_SECURE.equals(status)){
						icon = R.drawable.ic_stat_user;
					}
					else {
						icon = R.drawable.ic_stat_warn;
					}

                } else {
                    icon = R.drawable.ic_stat_warn;
                }

            } else {
                icon = R.drawable.ic_stat_warn;
            }

            Notification notification = createNotification(context, titleCode, messageCode, icon, messageParam);
            notification.icon = icon;
            // Replaces auto-cancel with the ongoing flag, so the user cannot swipe this message
            // away. Using id 6 means each call replaces the previous status message.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            postNotification(context, 6, notification);
        }
    }

    /**
     * Removes the warning notification.
     *
     * @param context context
     */
    public static void cancelWarningNotification(Context context) {
        cancelNotification(context, 2);
    }

    /**
     * Removes status message
     *
     * @param context context
     */
    public static void cancelStatusMessage(Context context) {
        cancelNotification(context, 6);
    }

    /**
     * Only ImsiChangedException counts as a change, and an undetected IMSI counts as unchanged.
     * Any unchecked exception from checkImsiChanged propagates to the caller.
     */
    private static boolean isSimChanged(Context context) {
        boolean simChanged = false;
        try {
            NetworkUtils.checkImsiChanged(context, false);
        } catch (ImsiChangedException e) {
            simChanged = true;
        } catch (ImsiNotDetectedException e) {
            simChanged = false;
        }
        return simChanged;
    }
}
