/*
 * Returns rows whose ssid equals the given string exactly, ordered by priority descending and
 * capped at limit.
 */
package com.talrovel.accuroam.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

final class SsidQuery extends DbOperation {
	final HotSpotDao dao;
	final int limit;
	final String ssid;

	SsidQuery(HotSpotDao dao, int limit, String ssid) {
		this.dao = dao;
		this.limit = limit;
		this.ssid = ssid;
	}

	private List queryBySsid(SQLiteDatabase database) {
		// A negative limit drops both the ordering and the cap, so all matching rows return in
		// SQLite's order; a limit of 0 returns none.
		String orderby = (limit < 0) ? null : "priority desc limit " + limit;
		Cursor cursor = database.query(dao.getTableName(), null, "ssid=?",
				new String[] { ssid }, null, null, orderby);
		try {
			return dao.fromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Object run(SQLiteDatabase database) {
		return queryBySsid(database);
	}
}
