package com.talrovel.accuroam.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.model.GeoLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Exact SSID match inside a latitude/longitude box around location, at most 10 rows by priority.
 */
final class SsidNearQuery extends DbOperation {
	final HotSpotDao dao;
	final String ssid;
	final GeoLocation location;
	final int radius;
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

		double latitude = location.getLatitude();
		// The radius is passed as radius / 1000. c becomes the full latitude span and
		// longitudeDegrees the full longitude span.
		double c = GeoLocation.longitudeSpanDegrees(((double) radius) / 1000);
		double longitudeDegrees = GeoLocation.longitudeSpanDegreesAtLatitude(latitude, ((double) radius) / 1000);

		// The spans pass through whole microdegrees and are then halved into half-widths. For
		// example, at latitude 51.5 a half-width of 0.009 gives latitude between 51.491 and
		// 51.509.
		int aMinLocal = GeoLocation.degreesToMicro(c);
		int aMaxLocal = GeoLocation.degreesToMicro(longitudeDegrees);
		double aLatitude = location.getLatitude();
		double aLongitude = location.getLongitude();
		double i = GeoLocation.microToDegrees(aMinLocal) / 2;
		double j = GeoLocation.microToDegrees(aMaxLocal) / 2;
		double k = i;
		double l = j;
		double a = aLatitude - k;
		double b = aLatitude + k;
		double c1 = aLongitude - l;
		double d = aLongitude + l;

		// BETWEEN is never true for NULL, so rows without coordinates never match here.
		whereClause += " and latitude between ? and ? and "
				+ "longitude between ? and ? ";
		// The bounds must stay in placeholder order: latitude low, latitude high, longitude low,
		// longitude high.
		params.add(String.valueOf(a));
		params.add(String.valueOf(b));
		params.add(String.valueOf(c1));
		params.add(String.valueOf(d));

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
