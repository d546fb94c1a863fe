package com.talrovel.accuroam.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.HotSpotOfflineSearchTaskParams;
import com.talrovel.accuroam.activities.HotSpotSearchTaskParams;
import com.talrovel.accuroam.activities.NetworksListActivity;
import com.talrovel.accuroam.activities.NetworksMapActivity;
import com.talrovel.accuroam.activities.StatusActivity;

/**
 * Miscellaneous navigation related utility functions which simplifies navigation between tabs, activities, etc.
 */
public final class NavigationUtils {

    private static final StyleSpan BOLD_SPAN = new StyleSpan(Typeface.BOLD);
    private static final ForegroundColorSpan GREY_SPAN = new ForegroundColorSpan(Color.GRAY);
    public static String CSS_STYLE = "* { background-color: #f1f1f1; font-size: 0.9em; color: #505050; }\n" +
                                     " h1 { font-size: 0.9em; }\n";

    /**
     * Calculates the signal level, lying in [0, numLevels).
     * 0 indicates the worst signal and numLevels-1 indicates the best signal.
     *
     * @param rssi the rssi
     * @param numLevels the num levels
     * @return signal level
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    /**
     * Return the pixel equivalent of 14sp according to the device's density.
     *
     * @param context
     * @return
     */
    public static int spToPx(Context context) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Convert the sps to pixels, by scaling the sps based on density.
        int size = (int) (14 * scale + 0.5f);
        return size;
    }

    /**
     * Returns the text for human readable signal level passed as parameter
     *
     * @param context the context
     * @param rssi the signal level
     * @return string description for signal level
     */
    public static CharSequence getSignalLevelText(Context context, int rssi) {
        String[] levels = context.getResources().getStringArray(R.array.signal_levels);
        return levels[calculateSignalLevel(rssi, levels.length)];
    }

    /**
     * Check to see if the head contains css style tag and if not add a default to assist with styling text in the navbar.
     *
     * @param content
     * @return updated content
     */
    public static String injectDefaultStyle(String content) {
        String style = "<style><!--\n" +
                       "* { color: black; }\n" +
                       " p { text-align: justify; }\n" +
                       " h1 {color: #fcb314; font-size: 0.9em; }\n" +
                       "\n" +
                       "//--></style>";

        // Check to see if content head exists, by index of the </head> token
        if (content.indexOf("</head>") == -1) {
            // we did not find the </head> so we will just prefix with the default css style
            content = style + content;
        } else {
            // we found </head> in the site so inject our default css style
            content = content.replaceFirst("</head>", style + "</head>");
        }

        return content;
    }

    /**
     * Adds/applies the specified style (css) to the head of the supplied content.
     * @param content
     * @param style
     * @return content with style applied
     */
    public static String injectStyle(String content, String style) {
        String result = "";
        String localtagStyle = "<style><!--\n" +
                               style +
                               "\n" +
                               "//--></style>";

        style = localtagStyle;

        // Check to see if content head exists, by index of the </head> token
        if (content.indexOf("</head>") == -1) {
            // we did not find the </head> so we will just prefix with the css style
            result = style + content;
        } else {
            // we found </head> in the site so inject the css style
            result = content.replaceFirst("</head>", style + "</head>");
        }

        return result;
    }

    public static String joinStrings(String[] strings, String separator) {
        StringBuffer str = new StringBuffer();

        for (int i = 0; i < strings.length; i++) {
            str.append(strings[i]);

            if ((i + 1) < strings.length) {
                str.append(separator);
            }
        }

        return str.toString();
    }

    /**
     * Opens network screen either in map or list mode depending on application state
     * ( does it have Internet connect or not )
     *
     * @param context
     * @param searchTaskParams
     */
    public static void openNetworksScreen(Context context, HotSpotOfflineSearchTaskParams searchTaskParams) {
        if (isOnline(context)) {
            openMap(context, null, searchTaskParams);
        } else {
            openNetworksList(context, null, searchTaskParams);
        }
    }

    /**
     * Open network list.
     *
     * @param context
     * @param hotSpotSearchParams
     */
    public static void openNetworksList(Context context, HotSpotSearchTaskParams hotSpotSearchParams, HotSpotOfflineSearchTaskParams offlineSearchParams) {
        Intent data = new Intent(context, NetworksListActivity.class);
        data.putExtra(NetworksListActivity.EXTRA_HOTSPOT_SEARCH_PARAMS_KEY, hotSpotSearchParams);
        data.putExtra(NetworksListActivity.EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS_KEY, offlineSearchParams);
        data.putExtra(NetworksListActivity.EXTRA_CONNECTION_OFFLINE_MODE_KEY, NavigationUtils.isOnline(context) ? 100 : 10);
        data.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(data);
    }

    /**
     * Open network list.
     *
     * @param context
     * @param hotSpotSearchParams
     */
    public static void openNetworksListWithSource(Context context, HotSpotSearchTaskParams hotSpotSearchParams,
                                                  HotSpotOfflineSearchTaskParams offlineSearchTaskParams, SearchFeedback launchReason) {
        Intent data = new Intent(context, NetworksListActivity.class);
        data.putExtra(NetworksListActivity.EXTRA_HOTSPOT_SEARCH_PARAMS_KEY, hotSpotSearchParams);
        data.putExtra(NetworksListActivity.EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS_KEY, offlineSearchTaskParams);
        data.putExtra(NetworksListActivity.EXTRA_LAUNCH_REASON_KEY, launchReason.toString());
        data.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(data);
    }

    /**
     * Opens networks screen automatically determining if we want to show map or list.
     *
     * @param context
     */
    public static void openNetworksScreenAuto(Context context) {
        if (NavigationUtils.isOnline(context)) {
            NavigationUtils.openMap(context, null, null);
        } else {
            NavigationUtils.openNetworksList(context, null, null);
        }
    }

    /**
     * Open network map.
     *
     * @param context
     * @param hotSpotSearchParams
     */
    public static void openMap(Context context, HotSpotSearchTaskParams hotSpotSearchParams, HotSpotOfflineSearchTaskParams offlineSearchParams) {
        Intent data = new Intent(context, NetworksMapActivity.class);
        data.putExtra(NetworksListActivity.EXTRA_HOTSPOT_SEARCH_PARAMS_KEY, hotSpotSearchParams);
        data.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        data.putExtra(NetworksListActivity.EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS_KEY, offlineSearchParams);
        context.startActivity(data);
    }

    /**
     * Opens status screen.
     *
     * @param context
     */
    public static void openStatus(Context context) {
        Intent data = new Intent(context, StatusActivity.class);
        data.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(data);
    }

    /**
     * Takes user to map view if we are online.
     *
     * @param hotSpotSearchParams the hot spot search params
     * @return true if we opened map, false otherwise
     */
    public static boolean openMapIfOnline(Context context, HotSpotSearchTaskParams hotSpotSearchParams, HotSpotOfflineSearchTaskParams offlineSearchParams) {
        boolean result;
        if (isOnline(context)) {
            NavigationUtils.openMap(context, hotSpotSearchParams, offlineSearchParams);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    private static boolean isOnline(Context context) {
        return WifiUtils.isWifiActive(context) || WifiUtils.isMobileDataActive(context);
    }

}
