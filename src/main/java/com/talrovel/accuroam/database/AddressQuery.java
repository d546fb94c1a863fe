/*
 * Finds rows of the DAO's table whose address contains a search term, ignoring case, and turns
 * them into model objects with the DAO's fromCursor. The rows come back ordered by _id, and the
 * cursor is closed even if the conversion throws.
 */
package com.talrovel.accuroam.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

final class AddressQuery extends DbOperation {
	final HotSpotDao dao;
	final String address;

	AddressQuery(HotSpotDao dao, String address) {
		this.dao = dao;
		this.address = address;
	}

	private List queryByAddress(SQLiteDatabase database) {
		// Both the column and the term are lowercased, and the term is wrapped in % wildcards, so
		// "Main" matches "12 main street"; a % or _ typed inside the term still acts as a LIKE
		// wildcard.
		Cursor cursor = database.query(dao.getTableName(), null,
				"lower(address) like ?", new String[] { "%" + address.toLowerCase() + "%" },
				null, null, "_id");
		try {
			return dao.fromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Object run(SQLiteDatabase database) {
		return queryByAddress(database);
	}
}
