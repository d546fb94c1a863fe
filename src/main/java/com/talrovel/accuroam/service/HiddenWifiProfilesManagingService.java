/*
 * Adds hidden-SSID Wi-Fi configurations for stored hotspots near the device, once the app is
 * registered and active, the IMSI check passes, Wi-Fi is enabled and no association is in
 * progress. Hotspot rows pair an SSID with an optional location and are read through HotSpotQuery
 * using the last valid location. The list shrinks in two passes: rows whose location is too far
 * away are dropped, then rows whose SSID already has a configured network are dropped after that
 * network is switched to hidden. The remaining SSIDs are added, configuration is saved, the new
 * networks are enabled and a reconnect is requested.
 */
package com.talrovel.accuroam.service;

import android.content.Intent;
import android.location.Location;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.NetworkUtils;
import com.talrovel.accuroam.util.NullSafePair;
import com.talrovel.accuroam.util.WifiUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HiddenWifiProfilesManagingService extends WakefulIntentService {

	public HiddenWifiProfilesManagingService() {
		super(HiddenWifiProfilesManagingService.class.getSimpleName());
	}

	@Override
	final void handleIntent(Intent intent) {

		// Both flags are read before any check, and a run proceeds only when both are true.
		final boolean active = AppPreferences.getBoolean(this, "active");

		final boolean registered = AppPreferences.getBoolean(this, "registered");

		if (!registered) {
			Log.i(logTag, "As registered is " + registered + " silently skipping.");
			return;
		}

		if (!active) {
			Log.i(logTag, "As active is " + active + " silently skipping.");
			return;
		}

		try {
			// Any exception from the IMSI check ends the run before Wi-Fi is touched.
			NetworkUtils.checkImsiChanged(this, true);
		} catch (Exception e) {
			Log.i(logTag, "Imsi changed silently skipping.");
			return;
		}

		final WifiManager wifiManager = (WifiManager) this
				.getSystemService(WIFI_SERVICE);

		if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			Log.i(logTag, "Wifi state is: " + wifiManager.getWifiState()
					+ " silently skipping.");
			return;
		}

		// A supplicant still in the ASSOCIATING state ends the run before any configuration is
		// changed.
		final WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null
				&& info.getSupplicantState() == SupplicantState.ASSOCIATING) {
			Log.i(logTag, "We are ASSOCIATING silently skipping.");
			return;
		}

		// When no valid location is available, the distance filter below is skipped and every row
		// moves on to the configuration passes.
		final GeoLocation location = LocationUtils.getValidLastLocation(this);
		final HotSpotDao hotSpotDao = new HotSpotDao(this);
		List<NullSafePair<String, GeoLocation>> hotSpots = (List) hotSpotDao
				.executeReadOnly(new HotSpotQuery(this, location));

		final List<NullSafePair<String, GeoLocation>> toRemove = new ArrayList<NullSafePair<String, GeoLocation>>();

		Log.d(logTag, "Starting processing of  " + hotSpots.size()
				+ " elements using: " + location);

		for (final NullSafePair<String, GeoLocation> pair : hotSpots) {
			if (location != null) {
				// Rows without a stored location are kept whatever the device position.
				if (pair.second != null) {
					boolean accuracyOk = false;

					final GeoLocation geoLocation = pair.second;
					final float[] distance = new float[1];

					if (geoLocation != null && location != null) {
						Location.distanceBetween(geoLocation.getLatitude(),
								geoLocation.getLongitude(),
								location.getLatitude(),
								location.getLongitude(), distance);

						// The distance is in meters and must be strictly below the threshold; with
						// a threshold of 200, a hotspot 150 m away is kept and one 250 m away is
						// removed.
						accuracyOk = distance[0] < LocationUtils
								.getMinAccuracyMeters(this);
					}

					if (!accuracyOk) {
						Log.d(logTag, "Removing " + pair.first + "/"
								+ pair.second + " as it is not in range.");

						toRemove.add(pair);
					}
				}
			}
		}

		// removeAll matches entries with equals, so when every row is out of range the list is
		// simply cleared instead.
		if (toRemove.size() == hotSpots.size()) {
			hotSpots.clear();
		} else {
			hotSpots.removeAll(toRemove);
		}
		// toRemove is reused to collect the rows matched in the next pass.
		toRemove.clear();

		for (final WifiConfiguration wifiConfiguration : AppPreferences
				.emptyIfNull(wifiManager.getConfiguredNetworks())) {
			for (final NullSafePair<String, GeoLocation> pair : hotSpots) {
				// WifiConfiguration keeps plain SSIDs in double quotes, so the hotspot name is
				// quoted before it is compared.
				if (pair.first != null
						&& wifiConfiguration.SSID != null
						&& WifiUtils.quote(pair.first).equals(
								wifiConfiguration.SSID)) {
					Log.d(logTag, "WifiConfiguration " + wifiConfiguration.SSID
							+ " already exists and hiddenSSID is: "
							+ wifiConfiguration.hiddenSSID);

					if (!wifiConfiguration.hiddenSSID) {
						Log.d(logTag, "Enabling hiddenSSID on wifi configuration.");
						wifiConfiguration.hiddenSSID = true;
						wifiManager.updateNetwork(wifiConfiguration);
					}

					// A matched row is not added again as a new network. If several configurations
					// match, the same row can be collected more than once, which removeAll
					// tolerates.
					toRemove.add(pair);
				} 
			}
		}

		hotSpots.removeAll(toRemove);
		toRemove.clear();

		Log.d(logTag, "Creating " + hotSpots.size() + " wifi configurations.");

		// Several rows can share an SSID at different locations; the set makes sure each SSID is
		// added only once in this run.
		Set<String> ssidSet = new HashSet<String>();
		List<Integer> newWifiList = new ArrayList<Integer>();

		for (final NullSafePair<String, GeoLocation> pair : hotSpots) {

			final String ssid = pair.first;

			if (!ssidSet.contains(ssid)) {
				final WifiConfiguration wifiConfig = WifiUtils
						.createHiddenConfiguration(ssid);
				final int net = wifiManager.addNetwork(wifiConfig);
				newWifiList.add(net);

				Log.d(logTag, "Created and stored wifi configuration: " + ssid
						+ "/" + net);
				ssidSet.add(ssid);
			}
		}

		// Configuration is saved once, after all additions, and before the new networks are
		// enabled.
		final boolean result = wifiManager.saveConfiguration();
		Log.d(logTag, "WifiManager save configuration result: " + result);

		for (final Integer net : newWifiList) {
			WifiUtils.enableNetwork(wifiManager, net, false);
		}

		if (active) {
			WifiUtils.reconnectToSsid(this, null);
		}
	}

}
