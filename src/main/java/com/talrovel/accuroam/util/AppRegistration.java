package com.talrovel.accuroam.util;

import android.content.Context;

import com.talrovel.accuroam.AppPreferences;

import java.io.File;

/**
 * Registration state that is read before the preferences exist. The preferences live in the
 * hotspot database, so the database must be ready before any of them is read.
 */
public final class AppRegistration {

    private AppRegistration() {
    }

    /** The lock file that DbInitService holds while it expands the hotspot database. */
    public static File getDbLockFile(Context context) {
        return new File(context.getFilesDir(), "accuredb.lock");
    }

    /** True once the hotspot database has been expanded. */
    public static boolean isRegistered(Context context) {
        return context.getDatabasePath("accuredb").exists() && !getDbLockFile(context).exists();
    }

    /** True once the user has accepted the terms; false while the database is not ready. */
    public static boolean isTermsAccepted(Context context) {
        return isRegistered(context) && AppPreferences.getBoolean(context, "termsAccepted");
    }
}
