/*
 * Background search for hotspots that feeds its results to an `AddressCallback`. When search text
 * is given and Wi-Fi or mobile data is active, it geocodes the text to a point and publishes the
 * first address, or null if there is none, as progress. The database is then queried in one of two
 * ways. With no query and no point, it looks up each scanned network by SSID. Otherwise it
 * searches near the text or point. The result is finally filtered against scan results and the
 * last valid location. On the UI thread, `onStart`, then `onAddressesFound`, then `onListReady`
 * with the raw results and `onAddressListReady` with the filtered list are called in that order.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.util.HotSpotFilter;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.WifiUtils;
import com.google.android.maps.GeoPoint;
import com.brisanix.wispr.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HotSpotSearchTask extends AsyncTask
	{
	final static String logTag = AppPreferences.getTag(HotSpotSearchTask.class);
	
	private final AddressCallback listener;
	/**
	 * Written by `search` on the worker thread and read by `onPostExecute` on the UI thread. It
	 * stays null when no params are passed, so `onListReady` then gets null.
	 */
	private volatile List searchResults = null;
	private final Context context;
	
	public HotSpotSearchTask(Context context, AddressCallback listener)
		{
		super();
		this.context = context;
		// A null listener is replaced by a logger, so the callbacks below never dereference null.
		this.listener = (listener==null)?new SearchResultLogger(this):listener;
		}
	
	private List search(HotSpotSearchTaskParams... params)
		{
		GeoPoint location = null;
		long start = System.currentTimeMillis();
		List result = new ArrayList();
		// With no params or an empty array, nothing is looked up and an empty list is returned.
		if (params!=null && params.length!=0)
			{
			HotSpotSearchTaskParams p = params[0];
			HotSpotDao dao = new HotSpotDao(context);
			WifiManager wf = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			String query = (p!=null)?p.getSearchText():null;
			
			GeoPoint requestedLocation = (p!=null)?p.getLocation():null;

			if (p!=null && !StringUtils.isEmpty(p.getSearchText()))
				{
				query = p.getSearchText();
				if (WifiUtils.isWifiActive(context) || WifiUtils.isMobileDataActive(context))
					{
					try
						{
						Geocoder geocoder = new Geocoder(context);
						// At most one match is requested; the call throws IOException when the
						// geocoding service cannot be reached.
						List<Address> addresses = geocoder.getFromLocationName(query,1);
						if (addresses!=null && addresses.size()>0)
							{
							location = GeoLocation.toGeoPointFromAddress(addresses.get(0));
							
							// Clearing the text makes `findNearby` search around the geocoded
							// point instead of by name.
							query = null;
							this.publishProgress(new Address[] {addresses.get(0)});
							}
						else
							{
							// Null progress tells the listener the text matched no address;
							// `NetworksListGeocodeSearchCallback` treats it as failure and sets
							// its `cancelled` flag.
							this.publishProgress((Object[]) null);
							}
						}
					catch (IOException e) 
						{
						// On IOException no progress is published and the text stays as the query,
						// so the search falls back to a text search.
						android.util.Log.w(logTag, e.getMessage(),e);
						}
					}
				else
					{
					// With no data connection, geocoding is skipped and the raw text is searched
					// instead.
					query = p.getSearchText();
					}
				}
			else
				{
				query = null;
				location = requestedLocation;
				}
			
			List<ScanResult> hotSpots = new ArrayList<ScanResult>();
			// Scan results are fetched only for limited searches; otherwise `hotSpots` stays
			// empty, so the SSID loop below adds nothing and the filter gets no scans.
			if (p.isLimited())
				{
				hotSpots = AppPreferences.emptyIfNull(wf.getScanResults());
				}
			
			// Example: limited, no text and no location with three scanned networks gives three
			// SSID lookups, each capped at `getMaxResults()` rows.
			if (query==null && location==null && p!=null)
				{
				searchResults = new ArrayList();
				// look up every scanned network by its SSID
				for (ScanResult s : hotSpots)
					{
					searchResults.addAll(dao.findBySsidLimited(s.SSID, p.getMaxResults()));
					}
				}
			else
				{
				// Missing params give 0 for the start index, page size and accuracy.
				searchResults = dao.findNearby(query,location,(p!=null)?p.getStartIndex():0,(p!=null)?p.getPageSize():0,(p!=null)?p.getAccuracyMeters():0);
				}
			
			// The filter combines scans, database rows, the last valid location and the configured
			// minimum accuracy in meters into the list passed to `onAddressListReady`.
			result = HotSpotFilter.filter(hotSpots,searchResults,LocationUtils.getValidLastLocation(context),this.context.getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters));
			android.util.Log.d(logTag,"Search time: "+(System.currentTimeMillis()-start)+"ms: "+result.size()+" result(s), hasAccuroamResults: "+HotSpotFilter.containsAccuroamResults(result)+" using: "+query+", "+location+((p!=null)?", "+p.getStartIndex()+", "+p.getPageSize()+", "+p.getAccuracyMeters():""));
			}
		return result;
		}
	
	@Override
	protected Object doInBackground(final Object... params)
		{
		return this.search((HotSpotSearchTaskParams[])params);
		}

	@Override
	protected void onPostExecute(final Object result)
		{
		super.onPostExecute(result);
		// The raw database rows go out first, then the filtered list that `doInBackground`
		// returned.
		this.listener.onListReady(searchResults);
		this.listener.onAddressListReady((List)result);
		}

	@Override
	protected void onPreExecute()
		{
		super.onPreExecute();
		this.listener.onStart();
		}

	@Override
	protected void onProgressUpdate(final Object[] values)
		{
		// A null progress value from a failed geocode passes through as a null array.
		super.onProgressUpdate((Address[])values);
		this.listener.onAddressesFound((Address[])values);
		}
	}
