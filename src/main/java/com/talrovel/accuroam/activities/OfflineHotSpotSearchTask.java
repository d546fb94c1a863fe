/*
 * Runs a background lookup of the stored hotspots for one country and city, then reports to a
 * CountryListCallback on the UI thread. First onPreExecute calls onStart. Next doInBackground
 * loads the hotspots, publishes one GeoCell centred on their bounding box, and filters them
 * against the current Wi-Fi scan and the last location. Then onProgressUpdate passes that cell to
 * onItemsLoaded. Last, onPostExecute hands over the unfiltered list and the filtered results. The
 * foundNetworks field carries the loaded list from the background step to onPostExecute, and it
 * stays null if no parameters were passed.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.GeoCell;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.GeoPrecision;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.util.HotSpotFilter;
import com.talrovel.accuroam.util.LocationUtils;
import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous task for searching the offline list of known hot spots.
 */
public class OfflineHotSpotSearchTask extends AsyncTask {
    /**
     * Logging tag
     */
    static final String TAG = AppPreferences.getTag(OfflineHotSpotSearchTask.class);

    private final CountryListCallback listener;

    private final Context context;

    private List foundNetworks;

    public OfflineHotSpotSearchTask(Context context, CountryListCallback listener) {

        this.context = context;
        // With no callback given, a HotspotSearchResultLogger bound to this task takes its place,
        // so the lifecycle methods can call listener without null checks.
        this.listener = (listener == null) ? new HotspotSearchResultLogger(this) : listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs the array given to execute to really be of this type, and only its first
        // element is used.
        HotSpotOfflineSearchTaskParams[] searchParamsArray = (HotSpotOfflineSearchTaskParams[])params;
        List results = new ArrayList();
        if (searchParamsArray != null && searchParamsArray.length > 0) {

            HotSpotOfflineSearchTaskParams searchParams = searchParamsArray[0];
            HotSpotDao dao = new HotSpotDao(context);
            WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

            foundNetworks =
                    dao.findByCityAndCountry(searchParams.getCountry(), searchParams.getCity());

            // The bounds stay null until the first hotspot with coordinates, so a lone hotspot at
            // latitude 10, longitude 20 sets all four values to that point.
            Double minLat = null, maxLat = null, minLng = null, maxLng = null;
            for (Hotspot hotspot : (List<Hotspot>)foundNetworks) {
                // Hotspots without coordinates are left out of the bounding box but still reach
                // the filter below.
                if (hotspot.getCoordinates() == null) {
                    continue;
                }
                minLat =
                        (minLat == null || hotspot.getLatitude() < minLat) ? hotspot.getLatitude()
                                : minLat;
                maxLat =
                        (maxLat == null || hotspot.getLatitude() > maxLat) ? hotspot.getLatitude()
                                : maxLat;
                minLng =
                        (minLng == null || hotspot.getLongitude() < minLng) ? hotspot.getLongitude()
                                : minLng;
                maxLng =
                        (maxLng == null || hotspot.getLongitude() > maxLng) ? hotspot.getLongitude()
                                : maxLng;
            }

            // A cell is published only when at least one hotspot had coordinates. For example,
            // latitudes 10 and 12 and longitudes 20 and 26 give the centre (11, 23) and spans of 2
            // and 6 for computePrecision.
            if (minLat != null && maxLat != null && minLng != null && maxLng != null) {
                GeoPoint point =
                        GeoLocation.toGeoPoint((minLat + maxLat) / 2d, (minLng + maxLng) / 2d);
                int precision =
                        GeoPrecision.computePrecision(Math.abs(maxLat - minLat),
                                Math.abs(maxLng - minLng));
                publishProgress(new GeoCell[] {new GeoCell(point, precision)});

            }

            // Matches the loaded hotspots against the scan list (passed through emptyIfNull), the
            // last valid location and the minimum accuracy in meters from resources.
            results.addAll(HotSpotFilter.filter(
                    AppPreferences.emptyIfNull(manager.getScanResults()), foundNetworks,
                    LocationUtils.getValidLastLocation(context), context.getResources().getInteger(
                            R.integer.config_call_home_min_location_accuracy_meters)));

        }
        // Stays an empty list when no parameters were passed.
        return results;
    }

    @Override
    protected void onPostExecute(Object o) {
        List results = (List)o;
        super.onPostExecute(results);
        // The unfiltered list, which may be null, goes out before the filtered results.
        listener.onListChanged(foundNetworks);
        listener.onResult(results);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        GeoCell[] cells = (GeoCell[])values;
        super.onProgressUpdate(cells);
        listener.onItemsLoaded(cells);

    }
}
