/*
 * Data access for the HotSpot table. Each lookup builds a DbOperation (by SSID, SSID near a
 * location, address, map area, city and country, or unique id, plus counts and distinct lists) and
 * runs it through executeReadOnly. The ban update and the batch write go through the locked,
 * transactional execute. toValues and fromCursor translate between Hotspot objects and rows, and
 * the queries that return hotspots call fromCursor back to build their lists. findFromScanResults
 * looks up each scanned SSID, trying a nearby search first and falling back to up to ten rows for
 * that SSID.
 */
package com.talrovel.accuroam.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.wifi.ScanResult;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.IdentifiedModel;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.service.HiddenWifiProfilesManagingService;
import com.talrovel.accuroam.service.WakefulIntentService;
import com.google.android.maps.GeoPoint;
import com.brisanix.wispr.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HotSpotDao extends BaseDao {

	private static final String tag = AppPreferences.getTag(HotSpotDao.class);

	public HotSpotDao(Context context) {
		super(context);
	}

	/**
	 * Does nothing unless the hidden-hotspots-only preference is set. When it is, this acquires
	 * WakefulIntentService's static lock for the service before starting it.
	 */
	public static void startHiddenWifiService(Context context) {
		if (AppPreferences.isHiddenHotspotsOnly(context)) {
			WakefulIntentService.acquireStaticLock(context, HiddenWifiProfilesManagingService.class);
			context.startService(new Intent(context, HiddenWifiProfilesManagingService.class));
		}
	}

	/**
	 * Country is written from getLocation and city from getDescription, matching fromCursor, which
	 * reads them back through setLocation and setDescription. display_name is written from the
	 * alternate SSID.
	 */
	public static ContentValues toValues(Hotspot hotspot) {
		ContentValues values = new ContentValues();

		values.put("address", hotspot.getAddress());
		values.put("region", hotspot.getRegion());
		values.put("venue_type", hotspot.getVenueType());
		// banned_till and eap_sim are put only when non-null, so an insert leaves those columns at
		// their defaults and an update leaves them unchanged.
		if (hotspot.getBannedTill() != null) {
			values.put("banned_till", hotspot.getBannedTill().getTime());
		}
		values.put("business_name", hotspot.getBusinessName());
		values.put("display_name", hotspot.getAlternateSsid());
		if (hotspot.getEapSim() != null) {
			// Booleans are stored as 1 or 0; fromCursor reads any non-zero value as true.
			values.put("eap_sim", hotspot.getEapSim() ? 1 : 0);
		}
		values.put("fax", hotspot.getFaxNumbers());
		if (hotspot.getCoordinates() != null) {
			values.put("latitude", hotspot.getLatitude());
			values.put("longitude", hotspot.getLongitude());
		} else {
			// Null is put explicitly so that an update clears old coordinates; the String cast
			// only selects the put overload.
			values.put("latitude", (String) null);
			values.put("longitude", (String) null);
		}

		values.put("phone", hotspot.getPhoneNumbers());
		values.put("priority", hotspot.getPriority());
		values.put("ssid", hotspot.getSsid());
		values.put("test_url", hotspot.getTestUrl());
		// The type is written with toString and read back with SsidType.valueOf, so the two must
		// agree for each constant.
		values.put("_type", hotspot.getType().toString());
		values.put("unique_id", hotspot.getUniqueId());
		values.put("web_site", hotspot.getWebSite());
		values.put("country", hotspot.getLocation());
		values.put("city", hotspot.getDescription());
		values.put("init", 0);

		return values;
	}

	// Builds a comma separated list of count "?" placeholders.
	static String buildPlaceholders(int count) {
		// A separator is added only between items: a count of 3 builds "?, ?, ?", and a count of 0
		// or less returns an empty string.
		String placeholders = "";
		for (int i = 0; i < count; i++) {
			placeholders = placeholders + "?";
			if (i + 1 < count) {
				placeholders = placeholders + ", ";
			}
		}
		return placeholders;
	}

	/**
	 * latitudeSpan and longitudeSpan are the full spans, in microdegrees, of a box centred on
	 * validGeopoint.
	 */
	private List queryNearby(GeoPoint validGeopoint, int latitudeSpan, int longitudeSpan) {
		// The box search runs without the write lock and is capped at 100 rows by GeoPointQuery.
		return (List) executeReadOnly(new GeoPointQuery(this, validGeopoint, latitudeSpan, longitudeSpan));
	}

	// Collects the non-null values of the first column.
	static List<String> firstColumnValues(Cursor cursor) {
		List<String> values = new ArrayList<String>();
		// A null or empty cursor gives an empty list.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Null cells are skipped, so the list can be shorter than the row count.
				if (cursor.getString(0) != null) {
					values.add(cursor.getString(0));
				}
			} while (cursor.moveToNext());
		}
		return values;
	}

	public final int updateBannedTill(String fSsid, GeoLocation location, int radius, Date banTill) {
		// The cast unboxes the row count that BannedTillUpdate gets from update.
		return (Integer) execute(new BannedTillUpdate(this, fSsid, location, radius, banTill));
	}
	

	@Override
	public final ContentValues toValues(IdentifiedModel model) {
		// A model that is not a Hotspot throws ClassCastException.
		return toValues((Hotspot) model);
	}

	public final Hotspot findByUniqueId(String uniqueId) {
		// Returns null when no row has this unique id.
		return (Hotspot) executeReadOnly(new UniqueIdQuery(this, uniqueId));
	}

	@Override
	public final String getTableName() {
		return "HotSpot";
	}

	@Override
	public final List<Hotspot> fromCursor(Cursor cursor) {
		List<Hotspot> hotspots = new ArrayList<Hotspot>();
		// Indexes are looked up once per cursor. Each listed column must be in the projection,
		// since getColumnIndex returns -1 for a missing one.
		int idColumn = cursor.getColumnIndex("_id");
		int addressColumn = cursor.getColumnIndex("address");
		int bannedTillColumn = cursor.getColumnIndex("banned_till");
		int businessNameColumn = cursor.getColumnIndex("business_name");
		int displayNameColumn = cursor.getColumnIndex("display_name");
		int eapSimColumn = cursor.getColumnIndex("eap_sim");
		int faxColumn = cursor.getColumnIndex("fax");
		int latitudeColumn = cursor.getColumnIndex("latitude");
		int longitudeColumn = cursor.getColumnIndex("longitude");
		int phoneColumn = cursor.getColumnIndex("phone");
		int priorityColumn = cursor.getColumnIndex("priority");

		int ssidColumn = cursor.getColumnIndex("ssid");
		int testUrlColumn = cursor.getColumnIndex("test_url");
		int typeColumn = cursor.getColumnIndex("_type");
		int uniqueIdColumn = cursor.getColumnIndex("unique_id");
		int webSiteColumn = cursor.getColumnIndex("web_site");
		int regionColumn =	cursor.getColumnIndex("region");
		int venueTypeColumn = cursor.getColumnIndex("venue_type");
		int countryColumn = cursor.getColumnIndex("country");
		int cityColumn = cursor.getColumnIndex("city");

		if (cursor != null && cursor.moveToFirst()) {
			do {
				Hotspot hotspot = new Hotspot();
				hotspot.setRowId(cursor.getLong(idColumn));
				hotspot.setAddress(cursor.getString(addressColumn));
				hotspot.setRegion(cursor.getString(regionColumn));
				hotspot.setVenueType(cursor.getString(venueTypeColumn));
				// A null banned_till leaves the ban date unset instead of turning it into epoch 0.
				if (!cursor.isNull(bannedTillColumn)) {
					hotspot.setBannedTill(new Date(cursor.getLong(bannedTillColumn)));
				}
				hotspot.setBusinessName(cursor.getString(businessNameColumn));
				hotspot.setAlternateSsid(cursor.getString(displayNameColumn));
				// A null eap_sim reads as 0, which becomes false.
				hotspot.setEapSim(cursor.getInt(eapSimColumn) != 0);
				hotspot.setFaxNumbers(cursor.getString(faxColumn));
				// Missing coordinates become NaN; toValues writes nulls when coordinates are
				// absent, so the two sides mirror each other.
				if (cursor.isNull(latitudeColumn) || cursor.isNull(longitudeColumn)) {
					hotspot.setLatitude(Double.NaN);
					hotspot.setLongitude(Double.NaN);
				} else {
					hotspot.setLatitude(cursor.getDouble(latitudeColumn));
					hotspot.setLongitude(cursor.getDouble(longitudeColumn));
				}
				hotspot.setPhoneNumbers(cursor.getString(phoneColumn));
				hotspot.setPriority(cursor.getLong(priorityColumn));
				hotspot.setSsid(cursor.getString(ssidColumn));
				hotspot.setTestUrl(cursor.getString(testUrlColumn));
				// valueOf throws for a null or unknown stored type, which aborts the whole list.
				hotspot.setType(SsidType.valueOf(cursor.getString(typeColumn)));
				hotspot.setUniqueId(cursor.getString(uniqueIdColumn));
				hotspot.setWebSite(cursor.getString(webSiteColumn));
				hotspot.setLocation(cursor.getString(countryColumn));
				hotspot.setDescription(cursor.getString(cityColumn));
				hotspots.add(hotspot);
			} while (cursor.moveToNext());
		}
		return hotspots;
	}

	public final List<Hotspot> findHotSpotsForSsid(GeoLocation fLocation, int maxDistance, String fSsid) {

		// proximity search
		List<Hotspot> proximitySSIDList = findBySsidNear(fSsid, fLocation, maxDistance);

		// if list empty get any
		if (proximitySSIDList.isEmpty()) {
			// The fallback ignores location and takes up to ten rows for the SSID by priority. It
			// also runs when fLocation is null, since findBySsidNear then returns an empty list.
			proximitySSIDList = findBySsidLimited(fSsid, 10);
		}

		return proximitySSIDList;
	}

	public final List<Hotspot> findBySsidLimited(String fSsid, int limit) {
		// A null SSID returns an empty list without opening the database.
		if (fSsid == null) {
			return new ArrayList<Hotspot>();
		}
		return (List<Hotspot>) executeReadOnly(new SsidQuery(this, limit, fSsid));
	}

	public final List<Hotspot> findBySsidNear(String fSsid, GeoLocation location, int radius) {
		// Without a location there is no box to search, so the result is empty.
		if (location == null) {
			return new ArrayList<Hotspot>();
		}
		// SsidNearQuery caps the result at ten rows.
		return (List<Hotspot>) executeReadOnly(new SsidNearQuery(this, fSsid, location, radius));
	}

	/**
	 * A non-empty address takes precedence over the map. With no address and a null centre, the
	 * result is empty. A positive fRadius replaces latitudeSpan and longitudeSpan with spans
	 * derived from fRadius / 1000, so 2000 passes 2.0.
	 */
	public final List<Hotspot> findNearby(String fAddress, GeoPoint mapCenter, int latitudeSpan, int longitudeSpan, int fRadius) {

		List<Hotspot> enumeration = new ArrayList<Hotspot>();

		// if from address field
		if (!StringUtils.isEmpty(fAddress)) {
			// The address search has no row limit.
			enumeration = (List<Hotspot>) executeReadOnly(new AddressQuery(this, fAddress));
		}
		// if from map
		else if (mapCenter == null) {
			enumeration = new ArrayList<Hotspot>();
		} else {
			if (fRadius > 0) {
				// The centre's latitude is passed because the longitude span for the same distance
				// depends on it. The degree spans are then turned into microdegrees, so
				// queryNearby handles them like spans supplied by the caller.
				double latitude = GeoLocation.microToDegrees(mapCenter.getLatitudeE6());
				double latitudeSpanDegrees = GeoLocation.latitudeSpanDegrees(((double) fRadius) / 1000);
				double longitudeSpanDegrees = GeoLocation.longitudeSpanDegreesAtLatitude(latitude,
						((double) fRadius) / 1000);

				int latitudeSpanMicro = GeoLocation.degreesToMicro(latitudeSpanDegrees);
				int longitudeSpanMicro = GeoLocation.degreesToMicro(longitudeSpanDegrees);
				enumeration = queryNearby(mapCenter, latitudeSpanMicro, longitudeSpanMicro);
			} else {
				enumeration = queryNearby(mapCenter, latitudeSpan, longitudeSpan);
			}
		}

		return enumeration;
	}

	public final List findByCityAndCountry(String country, String city) {
		// CityCountryQuery caps the result at 100 rows, highest priority first.
		return (List) executeReadOnly(new CityCountryQuery(this, country, city));
	}

	/**
	 * Finds the hotspots for every non-empty SSID of the scan results.
	 */
	public final List<Hotspot> findFromScanResults(List<ScanResult> results, GeoLocation fLocation, int maxDistance) {
		List<Hotspot> hotspotList = new ArrayList<Hotspot>();

		List<String> SSIDs = new ArrayList<String>();
		// results must not be null.
		for (ScanResult result : results) {
			// Duplicates are kept, so an SSID seen in two scan results is looked up twice and its
			// hotspots appear twice.
			if (!StringUtils.isEmpty(result.SSID)) {
				SSIDs.add(result.SSID);
			}
		}

		if (!SSIDs.isEmpty()) {
			for (String fSsid : SSIDs) {
				// Each SSID costs one or two read queries.
				hotspotList.addAll(findHotSpotsForSsid(fLocation, maxDistance, fSsid));
			}
		}

		return hotspotList;
	}

	public final void updateHotspots(boolean purgeAll, List<Hotspot> hotspots) {
		// The flag is set before the write, so it stays set even if the write throws.
		AppPreferences.setBoolean(context, "performCountriesUpdate", true);
		// The batch runs inside execute's transaction, so an exception out of it rolls back the
		// whole batch.
		execute(new HotSpotBatchWriter(purgeAll, hotspots, this));
	}

	public final boolean hasHotspot(String fSsid, GeoLocation location, int radius, boolean excludeBanned,
			SsidType[] fSsidTypes) {

		// The null-SSID check comes first, so a missing type array is rejected only when an SSID
		// is given.
		if (fSsid == null) {
			return false;
		}
		if (fSsidTypes == null || fSsidTypes.length == 0) {
			throw new IllegalArgumentException("Argument ssidsTypes is required " + "and must not be empty array.");
		}

		// The Boolean cast assumes HotSpotExistsQuery returns a Boolean from run.
		return (Boolean) executeReadOnly(new HotSpotExistsQuery(this, fSsid, location, radius, excludeBanned, fSsidTypes));

	}

	public final List<String> findCitiesInCountry(String country) {
		return (List<String>) executeReadOnly(new CitiesQuery(this, country));
	}

	public final List<String> findCountries() {
		return (List<String>) executeReadOnly(new CountriesQuery(this));
	}

	public final Long countHotSpots() {
		return (Long) executeReadOnly(new CountQuery(this));
	}

}
