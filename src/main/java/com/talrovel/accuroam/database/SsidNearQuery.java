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
		// The radius is passed as radius / 1000, giving the full latitude and longitude spans.
		double latitudeSpanDegrees = GeoLocation.latitudeSpanDegrees(((double) radius) / 1000);
		double longitudeSpanDegrees = GeoLocation.longitudeSpanDegreesAtLatitude(latitude, ((double) radius) / 1000);

		// The spans pass through whole microdegrees and are then halved into half-widths. For
		// example, at latitude 51.5 a half-width of 0.009 gives latitude between 51.491 and
		// 51.509.
		int latitudeSpanMicro = GeoLocation.degreesToMicro(latitudeSpanDegrees);
		int longitudeSpanMicro = GeoLocation.degreesToMicro(longitudeSpanDegrees);
		double longitude = location.getLongitude();
		double latitudeHalfWidth = GeoLocation.microToDegrees(latitudeSpanMicro) / 2;
		double longitudeHalfWidth = GeoLocation.microToDegrees(longitudeSpanMicro) / 2;
		double minLatitude = latitude - latitudeHalfWidth;
		double maxLatitude = latitude + latitudeHalfWidth;
		double minLongitude = longitude - longitudeHalfWidth;
		double maxLongitude = longitude + longitudeHalfWidth;

		// BETWEEN is never true for NULL, so rows without coordinates never match here.
		whereClause += " and latitude between ? and ? and "
				+ "longitude between ? and ? ";
		// The bounds must stay in placeholder order: latitude low, latitude high, longitude low,
		// longitude high.
		params.add(String.valueOf(minLatitude));
		params.add(String.valueOf(maxLatitude));
		params.add(String.valueOf(minLongitude));
		params.add(String.valueOf(maxLongitude));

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
