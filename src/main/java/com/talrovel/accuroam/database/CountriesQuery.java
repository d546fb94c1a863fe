/*
 * Lists each distinct country in the DAO's table as a string, in ascending order, with no filter
 * applied.
 */
package com.talrovel.accuroam.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

final class CountriesQuery extends DbOperation {
	final HotSpotDao dao;

	CountriesQuery(HotSpotDao dao) {
		super();
		this.dao = dao;
	}

	private List queryCountries(SQLiteDatabase database) {
		// With distinct inside the column name, the statement becomes SELECT distinct country ...
		// ORDER BY country.
		String[] cols = { "distinct country" };
		Cursor cursor = database.query(dao.getTableName(), cols, null, null, null, null, "country");
		try {
			// A null country is skipped by firstColumnValues.
			return HotSpotDao.firstColumnValues(cursor);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Object run(SQLiteDatabase database) {
		return queryCountries(database);
	}
}
