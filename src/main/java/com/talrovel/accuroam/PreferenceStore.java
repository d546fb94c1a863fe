/*
 * Typed key-value store over the preferences table. Every value is saved as text and parsed back
 * by the getters, which return a default when there is no row or the value is null. Each save runs
 * through the DAO first and then notifies every attached watcher that observes the key.
 */
package com.talrovel.accuroam;

import android.content.Context;

import com.talrovel.accuroam.database.BaseDao;
import com.talrovel.accuroam.model.StringPair;

final class PreferenceStore {
	public Context context;
	private final PreferenceWatcher[] watchers;

	BaseDao table;

	PreferenceStore(Context context, PreferenceWatcher... watchers) {
		this.context = context;
		this.watchers = watchers;
		this.table = new PreferenceDao(context);
	}

	private StringPair loadPreference(String key) {
		return (StringPair) table.executeReadOnly(new LoadPreferenceOperation(
				this, key));
	}

	private void savePreference(String key, String value) {
		table.execute(new SavePreferenceOperation(this, key, value));

		// Watchers are called synchronously after the write, in constructor order. They receive
		// the text form, e.g. "true" for setBoolean(true).
		for (PreferenceWatcher watcher : watchers) {
			if (watcher.isObserved(key)) {
				watcher.onPreferenceChanged(context, key, value);
			}
		}
	}

	final int getInt(String key, int defaultValue) {
		StringPair pair = loadPreference(key);
		// Stored text that is not a decimal integer makes Integer.valueOf throw
		// NumberFormatException; "12" gives 12.
		return pair != null && pair.getValue() != null ? Integer.valueOf(pair
				.getValue()) : defaultValue;
	}

	final long getLong(String key, long defaultValue) {
		StringPair pair = loadPreference(key);
		return pair != null && pair.getValue() != null ? Long.valueOf(pair
				.getValue()) : defaultValue;
	}

	final String getString(String key, String defaultValue) {
		StringPair pair = loadPreference(key);
		return pair != null && pair.getValue() != null ? pair.getValue()
				: defaultValue;
	}

	final void setBoolean(String key, boolean value) {
		savePreference(key, String.valueOf(value));
	}

	final boolean getBoolean(String key) {
		StringPair pair = loadPreference(key);
		// Boolean.valueOf is true only for "true" in any case, so a missing row, a null value or
		// other text reads as false.
		return pair != null && pair.getValue() != null ? Boolean.valueOf(pair
				.getValue()) : false;
	}

	final void setInt(String key, int value) {
		savePreference(key, String.valueOf(value));
	}

	final void setLong(String key, long value) {
		savePreference(key, String.valueOf(value));
	}

	final void setString(String key, String value) {
		// A null value is stored as null and later reads back as the getter's default.
		savePreference(key, value);
	}
}
