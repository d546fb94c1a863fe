/*
 * Looks up the row for one preference key and returns it as a StringPair, or null when none
 * matches, mapping the cursor through the store's DAO.
 */
package com.talrovel.accuroam;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.database.DbOperation;
import com.talrovel.accuroam.model.StringPair;

final class LoadPreferenceOperation extends DbOperation {
	final PreferenceStore store;
	final String key;

	LoadPreferenceOperation(PreferenceStore store, String key) {
		this.store = store;
		this.key = key;
	}

	private StringPair queryPreference(SQLiteDatabase db) {
		Cursor cursor = db.query("preferences", null, "pref_name =  ? ",
				new String[] { key }, null, null, null);
		try {
			return (StringPair) firstOrNull(store.table.fromCursor(cursor));
		} finally {
			// Closing in finally releases the cursor even when mapping throws.
			cursor.close();
		}
	}

	@Override
	public final Object run(SQLiteDatabase db) {
		return queryPreference(db);
	}

}
