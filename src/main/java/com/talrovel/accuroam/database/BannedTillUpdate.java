/*
 * Sets banned_till to a given time on the rows whose ssid matches and returns how many rows were
 * changed. When a location is given, the match is narrowed to rows inside the bounding box around
 * it, plus rows that have no coordinates at all.
 */
package com.talrovel.accuroam.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.model.GeoLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class BannedTillUpdate extends DbOperation {
	final HotSpotDao dao;
	final String ssid;
	final GeoLocation location;
	final int radius;
	final Date bannedTill;

	BannedTillUpdate(HotSpotDao dao, String ssid, GeoLocation location, int radius, Date bannedTill) {
		this.dao = dao;
		this.ssid = ssid;
		this.location = location;
		this.radius = radius;
		this.bannedTill = bannedTill;
	}

	@Override
	public Object run(SQLiteDatabase database) {
		List<String> params = new ArrayList<String>();
		String whereClause = "";

		// The clause and the params list grow together, so each ? added to the clause must get one
		// value, in the same order.
		whereClause += "ssid= ?";
		params.add(ssid);

		if (location != null) {
			// A row with a null latitude or longitude still matches, so such rows are banned
			// wherever the location is.
			whereClause += "  and ((latitude between ? and ? and "
					+ "longitude between ? and ? ) or (latitude"
					+ " is null or longitude is null))";

			// The loop fills the four placeholders in turn, so boundingBox must return four
			// values: two latitude bounds, then two longitude bounds.
			for (double bound : location.boundingBox(radius)) {
				params.add(String.valueOf(bound));
			}
		}
		ContentValues values = new ContentValues();
		// The time is stored as epoch milliseconds, which fromCursor reads back with new
		// Date(long); a null bannedTill throws here.
		values.put("banned_till", bannedTill.getTime());
		return database.update(dao.getTableName(), values, whereClause, params.toArray(new String[] {}));
	}
}
