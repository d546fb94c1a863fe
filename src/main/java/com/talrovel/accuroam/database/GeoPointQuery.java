/*
 * Finds up to 100 rows of the DAO's table whose coordinates fall in a rectangle centred on a map
 * point, highest priority first. The centre and spans arrive in microdegrees and are converted to
 * degrees. Each span is halved to get a distance on either side of the centre. The four resulting
 * bounds are bound as two BETWEEN ranges.
 */
package com.talrovel.accuroam.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.model.GeoLocation;
import com.google.android.maps.GeoPoint;

import java.util.List;

final class GeoPointQuery extends DbOperation {
	final HotSpotDao dao;
	final int limit;
	final GeoPoint location;
	final int latitudeSpan;
	final int longitudeSpan;

	GeoPointQuery(HotSpotDao dao, GeoPoint location, int latitudeSpan, int longitudeSpan) {
		super();
		this.dao = dao;
		this.limit = 100;
		this.location = location;
		this.latitudeSpan = latitudeSpan;
		this.longitudeSpan = longitudeSpan;
	}

	private List queryNearbyPoint(SQLiteDatabase database) {
		String orderby = "priority desc limit " + limit;
		double latitude = GeoLocation.microToDegrees(location.getLatitudeE6());
		double longitude = GeoLocation.microToDegrees(location.getLongitudeE6());

		// The spans are full widths, so each side gets half: a centre latitude of 48.0 with a span
		// of 0.2 degrees gives 47.9 to 48.1.
		double latitudeHalfWidth = GeoLocation.microToDegrees(latitudeSpan) / 2;
		double longitudeHalfWidth = GeoLocation.microToDegrees(longitudeSpan) / 2;

		double minLatitude = latitude - latitudeHalfWidth;
		double maxLatitude = latitude + latitudeHalfWidth;
		double minLongitude = longitude - longitudeHalfWidth;
		double maxLongitude = longitude + longitudeHalfWidth;
		// The order must match the placeholders: minimum and maximum latitude, then minimum and
		// maximum longitude.
		String[] whereArgs = { String.valueOf(minLatitude), String.valueOf(maxLatitude), String.valueOf(minLongitude), String.valueOf(maxLongitude) };
		// A null latitude or longitude never satisfies BETWEEN, so hotspots without coordinates
		// are left out.
		String whereclause = " latitude between ? and ? and longitude"
				+ " between ? and ? ";
		Cursor cursor = database.query(dao.getTableName(), null, whereclause, whereArgs, null, null, orderby);
		try {
			return dao.fromCursor(cursor);
		} finally {
			cursor.close();
		}
	}

	@Override
	public Object run(SQLiteDatabase database) {
		return queryNearbyPoint(database);
	}
}
