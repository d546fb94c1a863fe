/*
 * Counts all rows in the DAO's table; the long result autoboxes to the Long that
 * HotSpotDao.countHotSpots casts to.
 */
package com.talrovel.accuroam.database;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

final class CountQuery extends DbOperation {
	final HotSpotDao dao;

	CountQuery(HotSpotDao dao) {
		this.dao = dao;
	}

	@Override
	public Object run(SQLiteDatabase database) {
		return DatabaseUtils.queryNumEntries(database, dao.getTableName());
	}
}
