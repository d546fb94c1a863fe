/*
 * Finds up to ten rows whose ssid equals the given string and whose coordinates lie inside the box
 * that GeoLocation.boundingBox gives for the radius, highest priority first. The where clause and
 * the parameter list are built in step. Rows without coordinates never satisfy BETWEEN, so they
 * are excluded.
 */
package com.talrovel.accuroam.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.model.GeoLocation;

import java.util.ArrayList;
import java.util.List;

final class SsidNearQuery extends DbOperation {
	final HotSpotDao dao;
	final String ssid;
	final GeoLocation location;
	final int radius;
	/**
	 * Fixed at 10, so the ordering and cap are always added.
	 */
	final int limit = 10;

	SsidNearQuery(HotSpotDao dao, String ssid, GeoLocation location, int radius) {
		this.dao = dao;
		this.ssid = ssid;
		this.location = location;
		this.radius = radius;
	}

	private List queryBySsidNear(SQLiteDatabase database) {
		List<String> params = new ArrayList<String>();
		String whereClause = "";

		whereClause += "ssid= ?";
		params.add(ssid);

		// The four box values must be added in placeholder order: two latitude bounds, then two
		// longitude bounds.
		whereClause += " and latitude between ? and ? and "
				+ "longitude between ? and ? ";
		// location must not be null; HotSpotDao.findBySsidNear checks this before building the
		// query.
		for (double bound : location.boundingBox(radius)) {
			params.add(String.valueOf(bound));
		}

		String orderby = (limit < 0) ? null : "priority desc limit " + limit;
		Cursor cursor = database.query(dao.getTableName(), null, whereClause,
				params.toArray(new String[] {}), null, null, orderby);
		try {
			return dao.fromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Object run(SQLiteDatabase database) {
		return queryBySsidNear(database);
	}
}
