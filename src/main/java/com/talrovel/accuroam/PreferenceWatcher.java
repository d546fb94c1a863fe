/*
 * PreferenceStore calls isObserved first and then onPreferenceChanged, only for observed keys.
 */
package com.talrovel.accuroam;

import android.content.Context;

interface PreferenceWatcher {
	void onPreferenceChanged(Context context, String key, String value);
	boolean isObserved(String key);
}
