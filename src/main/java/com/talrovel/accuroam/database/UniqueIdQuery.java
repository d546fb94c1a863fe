/*
 * Looks up rows by unique_id, converts them all with fromCursor and returns the first as a
 * Hotspot, or null when none match.
 */
package com.talrovel.accuroam.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.model.hotspot.Hotspot;

final class UniqueIdQuery extends DbOperation {
	final HotSpotDao dao;
	final String uniqueId;

	UniqueIdQuery(HotSpotDao dao, String uniqueId) {
		this.dao = dao;
		this.uniqueId = uniqueId;
	}

	private Hotspot queryByUniqueId(SQLiteDatabase database) {
		Cursor cursor = database.query(dao.getTableName(), null, "unique_id=?",
				new String[] { uniqueId }, null, null, null);
		try {
			// There is no ORDER BY, so if several rows share the id, SQLite decides which one
			// comes first.
			return (Hotspot) firstOrNull(dao.fromCursor(cursor));
		} finally {
			cursor.close();
		}
	}

	@Override
	public Object run(SQLiteDatabase database) {
		return queryByUniqueId(database);
	}
}
