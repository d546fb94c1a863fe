/*
 * Returns at most 100 rows of the DAO's table whose country and city both equal the given values.
 * The rows are ordered by priority, highest first, and converted to models by the DAO.
 */
package com.talrovel.accuroam.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

final class CityCountryQuery extends DbOperation {
	final HotSpotDao dao;
	final int limit;
	final String country;
	final String city;

	CityCountryQuery(HotSpotDao dao, String country, String city) {
		super();
		this.dao = dao;
		// The cap is fixed here and cannot be set by callers.
		this.limit = 100;
		this.country = country;
		this.city = city;
	}

	private List queryByCountryAndCity(SQLiteDatabase database) {
		// The limit rides on the orderBy argument, so SQLite receives ORDER BY priority desc limit
		// 100.
		String orderby = "priority desc limit " + limit;
		String whereclause = " country = ? and city = ? ";
		String[] whereArgs = { country, city };
		Cursor cursor = database.query(dao.getTableName(), null, whereclause, whereArgs, null, null, orderby);
		try {
			return dao.fromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Object run(SQLiteDatabase database) {
		return queryByCountryAndCity(database);
	}
}
