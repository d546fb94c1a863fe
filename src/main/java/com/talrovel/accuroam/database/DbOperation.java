/*
 * Base for one unit of database work: BaseDao.execute or executeReadOnly hands it an open
 * database, and run returns the result those methods pass back.
 */
package com.talrovel.accuroam.database;

import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.model.IdentifiedModel;

import java.util.List;

public abstract class DbOperation {
	/**
	 * Returns the first element, or null for an empty list; a null list throws.
	 */
	protected static IdentifiedModel firstOrNull(List values) {
		return values.size() > 0 ? (IdentifiedModel) values.get(0) : null;
	}

	public abstract Object run(SQLiteDatabase database);

}
