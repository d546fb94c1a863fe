/*
 * Runs an online and an offline hotspot search in parallel and hands one merged, filtered list to
 * an AddressCallback. doInBackground starts both child tasks on the thread pool. It then polls
 * shared volatile fields until SearchTaskListener and OfflineSearchListener have each marked their
 * side done. Next it merges the two lists and filters them against current Wi-Fi scan results and
 * the last valid location. onPreExecute, onProgressUpdate and onPostExecute relay start, found
 * addresses and the final list to the callback.
 */
package com.talrovel.accuroam.activities;

import android.content.Context;
import android.location.Address;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.util.HotSpotFilter;
import com.talrovel.accuroam.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class CombinedHotSpotSearchTask extends AsyncTask
{

    public CombinedHotSpotSearchTask(Context context, String key, String value, AddressCallback addressCallback)
    {
        onlineResults = null;
        offlineResults = null;
        onlineDone = false;
        offlineDone = false;
        this.context = context;
        searchKey = key;
        searchValue = value;
        // A null callback is replaced by LoggingSearchListener, so the relay methods never need a
        // null check.
        if(addressCallback == null)
            callback = new LoggingSearchListener(this);
        else
            callback = addressCallback;
    }

    /**
     * Runs on the background thread. The child tasks' listeners write their lists and done flags
     * into this object's fields from other threads.
     */
    private List searchNetworks(HotSpotSearchTaskParams params[])
    {
        (new HotSpotSearchTask(context, new SearchTaskListener(this))).executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        // The offline search takes the key and value given to the constructor, not the params
        // passed to execute.
        HotSpotOfflineSearchTaskParams offlineParams[] = new HotSpotOfflineSearchTaskParams[1];
        offlineParams[0] = new HotSpotOfflineSearchTaskParams(searchKey, searchValue);
        (new OfflineHotSpotSearchTask(context, new OfflineSearchListener(this))).executeOnExecutor(THREAD_POOL_EXECUTOR, offlineParams);
        // Wait until both the online and the offline search have finished
        do
        {
            // Polls every 100 ms. An interrupt is swallowed and the loop keeps waiting, so it
            // exits only once both done flags are true.
            if(onlineDone && offlineDone)
                break;
            try
            {
                Thread.sleep(100L);
            }
            catch(InterruptedException interruptedException) { }
        } while(true);
        // Online results are copied in full first. An offline hotspot is added only if nothing
        // already in the merged list matches it. Because the list grows as it goes, repeated
        // offline entries are also kept once.
        ArrayList merged = new ArrayList();
        merged.addAll(onlineResults);
        for (Hotspot hotspot : (List<Hotspot>) offlineResults) {
            if (!containsNetwork(merged, hotspot))
            {
                merged.add(hotspot);
            }
        }
        List scanResults = AppPreferences.emptyIfNull(((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getScanResults());
        GeoLocation location = LocationUtils.getValidLastLocation(context);
        // The scan list, the last valid location and the configured minimum accuracy in meters are
        // the inputs that decide which merged hotspots survive.
        int minAccuracyMeters = context.getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters);
        return HotSpotFilter.filter(scanResults, merged, location, minAccuracyMeters);
    }

    /**
     * A linear scan using Hotspot.matches, so merging costs one pass over the merged list for each
     * offline hotspot.
     */
    private static boolean containsNetwork(List list, Hotspot hotspot)
    {
        for (Hotspot existingHotspot : (List<Hotspot>) list)
        {
            if(existingHotspot.matches(hotspot))
                return true;
        }
        return false;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return searchNetworks((HotSpotSearchTaskParams[])params);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        List list = (List)obj;
        super.onPostExecute(list);
        // The callback receives whatever the filter returned, on the UI thread after the
        // background work ends.
        callback.onAddressListReady(list);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        callback.onStart();
    }

    @Override
    protected void onProgressUpdate(Object values[])
    {
        Address addresses[] = (Address[])values;
        super.onProgressUpdate(addresses);
        callback.onAddressesFound(addresses);
    }

    static final String TAG = AppPreferences.getTag(CombinedHotSpotSearchTask.class);
    private final AddressCallback callback;
    private final Context context;
    /**
     * Set by the child tasks' listeners on their threads and read by the polling loop. Declaring
     * them volatile makes those writes visible to it.
     */
    volatile List onlineResults;
    volatile List offlineResults;
    volatile boolean onlineDone;
    volatile boolean offlineDone;
    private String searchKey;
    private String searchValue;
}
