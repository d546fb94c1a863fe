/*
 * Lists each distinct city recorded for one country in the DAO's table, as strings in ascending
 * order.
 */
package com.talrovel.accuroam.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

final class CitiesQuery extends DbOperation {
	final HotSpotDao dao;
	final String country;

	CitiesQuery(HotSpotDao dao, String country) {
		super();
		this.dao = dao;
		this.country = country;
	}

	private List queryCities(SQLiteDatabase database) {
		// With distinct inside the column name, SQLite returns each city once; firstColumnValues
		// then drops a null city.
		String[] cols = { "distinct city" };
		String whereclause = "country = ?";
		String[] whereargs = { country };
		Cursor cursor = database.query(dao.getTableName(), cols, whereclause, whereargs, null, null,
				"city");
		try {
			// The values come straight from the first column, with no model conversion.
			return HotSpotDao.firstColumnValues(cursor);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Object run(SQLiteDatabase database) {
		return queryCities(database);
	}
}
