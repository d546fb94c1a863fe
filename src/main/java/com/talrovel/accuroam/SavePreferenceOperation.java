/*
 * Replaces the stored value for one name: all rows with that name are deleted and one fresh row is
 * inserted, leaving a single row per name.
 */
package com.talrovel.accuroam;

import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.database.DbOperation;
import com.talrovel.accuroam.model.StringPair;

final class SavePreferenceOperation extends DbOperation {
	final PreferenceStore store;
	final String name;
	final String value;

	SavePreferenceOperation(PreferenceStore store, String name, String value) {
		this.store = store;
		this.name = name;
		this.value = value;
	}

	@Override
	public final Object run(SQLiteDatabase db) {
		db.delete("preferences", "pref_name = ?", new String[] { name });

		StringPair pair = new StringPair(name, value);

		// insertOrThrow raises SQLException on failure instead of returning -1.
		db.insertOrThrow("preferences", null, store.table.toValues(pair));

		return null;
	}
}
