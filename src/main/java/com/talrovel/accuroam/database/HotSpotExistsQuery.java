/*
 * Answers whether the HotSpot table has at least one row with a given SSID and one of the given
 * network types. It can also limit rows to a bounding box around a location and to rows that are
 * not currently banned. exists builds the WHERE clause and its argument list side by side, so each
 * clause appends its values in placeholder order, then counts the matches.
 */
package com.talrovel.accuroam.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.hotspot.SsidType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class HotSpotExistsQuery extends DbOperation {
	final HotSpotDao dao;
	final String ssid;
	final GeoLocation location;
	final int radiusMeters;
	final boolean filterBanned;
	final boolean requireLocation;
	final SsidType[] networkTypes;

	HotSpotExistsQuery(final HotSpotDao dao, final String ssid, final GeoLocation location, final int radiusMeters, final boolean filterBanned, final SsidType[] networkTypes) {
		super();
		this.dao = dao;
		this.ssid = ssid;
		this.location = location;
		this.radiusMeters = radiusMeters;
		this.filterBanned = filterBanned;
		this.requireLocation = false;
		this.networkTypes = networkTypes;
	}

	private Boolean exists(final SQLiteDatabase db) {
		boolean result = false;

		// Build the args
		List<String> args = new ArrayList<String>();

		// Always filter by SSID
		String selection = "ssid= ?";
		args.add(this.ssid);

		// Optionally filter by lat/lon bounding box
		if (this.location != null) {

            // Rows without a location always match
            selection = selection + " and ((latitude between ? and ? and longitude between ? and ? ) or (latitude is null or longitude is null))";
            // The four values fill the placeholders in order, latitude low and high then longitude
            // low and high, so boundingBox must return them in that order.
            for (final double bound : this.location.boundingBox(this.radiusMeters)) {
                args.add(String.valueOf(bound));
            }
		}

		// Optionally filter by banned status
		if (this.filterBanned) {
			// Compares against the current time in milliseconds, so rows whose ban has expired or
			// was never set still match.
			selection = selection + " and (banned_till is null or banned_till <= ?)";
			args.add(String.valueOf(new Date().getTime()));
		}

		// Optionally require lat/lon
		if (this.requireLocation) {
			selection = selection + " and latitude is not null and longitude is not null";
		}

		// Add the network types
		selection = selection + " and _type in (" + HotSpotDao.buildPlaceholders(this.networkTypes.length) + ")";
		for(final SsidType type : this.networkTypes) {
			args.add(type.toString());
		}

		// Build a query
		Cursor cursor = db.query("HotSpot", new String[] { "count(1)" }, selection, args.toArray(new String[0]), null, null, null);
		if (null!=cursor) {
            try {
                if(cursor.moveToFirst()) {
                    // A count above zero means at least one row matched; an empty cursor leaves
                    // the result false.
                    result = cursor.getInt(0)>0;
                }
            } finally {
                cursor.close();
            }
		}

		return result;
	}

	@Override
	public final Object run(final SQLiteDatabase db) {
		return exists(db);
	}
}
