/*
 * Builds a colon-separated user-agent string from the Android release, device model, a branding
 * preference defaulting to Vanilla, and the app version name.
 */
package com.talrovel.accuroam.model;

import android.content.Context;
import android.os.Build;

import com.talrovel.accuroam.AppPreferences;

public abstract class UserAgentHelper {
    public static String getUserAgent(Context context) {
        return "Android:" + Build.VERSION.RELEASE + ":" + Build.MODEL + ":" +
                AppPreferences.getString(context, "accurisClientBrandingId", "Vanilla") + ":" +
                AppPreferences.getVersionName(context);
    }
}
