/*
 * Drives the main status screen: it gates entry on accepted terms and registration, then shows an
 * accordion with nearby matched hotspots, quick settings, an optional usage meter and an optional
 * search section. onResume registers broadcast receivers for Wi-Fi state, connectivity, RSSI,
 * connection state and country/city list updates, and onPause unregisters and nulls each of them,
 * so every register helper can run again on the next resume. The nearby list is rebuilt by
 * updateHotSpotAdapter from scan results, the hotspot database and saved Wi-Fi configurations,
 * using authenticatedSsid, failedAuthSsid and rssiMonitor as shared state. Dialogs are managed by
 * numeric id through showDialog, onCreateDialog and onPrepareDialog, and the ids 9, 10 and 11 need
 * an argument Bundle holding SSID_ARG.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.BlockingProgressDialog;
import com.talrovel.accuroam.activities.ui.NetworkItem;
import com.talrovel.accuroam.activities.ui.NetworkItemViewFactory;
import com.talrovel.accuroam.activities.ui.NetworkManageDialog;
import com.talrovel.accuroam.activities.ui.PreferenceToggleListener;
import com.talrovel.accuroam.activities.ui.TextProgressBar;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.AutoConnectMode;
import com.talrovel.accuroam.model.ConnectionState;
import com.talrovel.accuroam.model.ScanMatch;
import com.talrovel.accuroam.model.SecurityType;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.receivers.OnBootReceiver;
import com.talrovel.accuroam.service.CallHomeService;
import com.talrovel.accuroam.service.CallHomeTrigger;
import com.talrovel.accuroam.service.ImsiChangedException;
import com.talrovel.accuroam.service.ImsiNotDetectedException;
import com.talrovel.accuroam.util.AppRegistration;
import com.talrovel.accuroam.util.HotSpotFilter;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.NavigationUtils;
import com.talrovel.accuroam.util.NetworkOrderComparator;
import com.talrovel.accuroam.util.NetworkUtils;
import com.talrovel.accuroam.util.OptionalInteger;
import com.talrovel.accuroam.util.WifiUtils;
import com.brisanix.android.accordion.widget.AccordionView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class StatusActivity extends Activity {

	/**
	 * Tag comes from AppPreferences.getTag for this class; TAG is an alias holding the same value.
	 */
	static final String LOG_TAG = AppPreferences.getTag(StatusActivity.class);
	static final String TAG = LOG_TAG;

	/**
	 * Bundle key for the SSID that dialogs 9, 10 and 11 read in onCreateDialog; prefixing the
	 * class name keeps it apart from other extras in the same Bundle.
	 */
	public static final String SSID_ARG = StatusActivity.class.getName() + ".DIALOG_ARG_SSID";
	
	/**
	 * Builds one row view per NetworkItem in updateHotSpotAdapter; recreateNetworkAdapter swaps in
	 * a fresh instance before a refresh.
	 */
	NetworkItemViewFactory networkAdapter;
	/**
	 * Null means not registered: registerWifiStateReceiver sets it once and onPause unregisters it
	 * and resets it to null.
	 */
	private volatile BroadcastReceiver enablingWifiStateReceiver;
	/**
	 * Registered on demand by registerConnectingReceiver; a second call while registered only
	 * restarts its wait time.
	 */
	private BroadcastReceiver connectingToSsidReceiver;

	private BroadcastReceiver rssiChangedReceiver;

	/**
	 * onResume creates this once and registers it on every successful resume; onPause unregisters
	 * it and sets it to null.
	 */
	private BroadcastReceiver countryCityListReceiver;
	/**
	 * Starts true, becomes false only on the normal path of onResume, and is set back to true in
	 * onPause.
	 */
	volatile boolean paused = true;
	/**
	 * Reset in onCreate; onResume refreshes the hotspot list only when this and searchPending are
	 * both true.
	 */
	volatile boolean splashDismissed = false;
	
	/**
	 * A search requested earlier; onResume clears it and runs refreshHotSpots(false) once the
	 * splash screen has been dismissed.
	 */
	volatile boolean searchPending = false;
	/**
	 * While null, onResume reads the stored connection state, records the matching SSID and
	 * registers a new AuthorizationReceiver.
	 */
	private volatile BroadcastReceiver authorizeReceiver;
	
	/**
	 * Only set when the search section is enabled; onResume skips the controller refresh, checkbox
	 * sync, usage meter update and ScanStopRunnable while it is null.
	 */
	CountryCityLocator locationSearchController;
	
	/**
	 * onResume sets at most one of these two from the stored connection state and nulls the other;
	 * updateHotSpotAdapter uses them to expand the authenticated row and to treat an open
	 * configuration as current.
	 */
	String authenticatedSsid;
	String failedAuthSsid;

	/**
	 * Latest RSSI of the active network, if any; updateHotSpotAdapter applies it to priority 0
	 * items, and onPause clears it when the RSSI receiver is removed.
	 */
	OptionalInteger rssiMonitor = new OptionalInteger();
	
	/**
	 * Fills a reusable list_complex row with a title, a caption and a checkbox whose change
	 * listener receives the toggles; the whole row is also made clickable through the checkbox.
	 */
	final void bindQuickSetting(View view, int titleId, int captionId, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		((TextView) view.findViewById(R.id.list_complex_title)).setText(titleId);
		((TextView) view.findViewById(R.id.list_complex_caption)).setText(captionId);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.list_complex_checkbox);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(listener);
        
        // handle "row" click
        view.setOnClickListener(new CheckBoxToggleListener(checkBox));
	}

	/**
	 * Starts an asynchronous HotSpotSearchTask around the last valid location, or a null point
	 * when none is valid, with the minimum accuracy read from resources; results go to a
	 * SearchResultsCallback holding the given handler and onFinished.
	 */
	void searchHotSpots(Handler handler, Runnable onFinished) {
		GeoLocation lastLocation = LocationUtils.getValidLastLocation(this);
		int minLocationAccuracy = getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters);
		HotSpotSearchTaskParams params = new HotSpotSearchTaskParams(null, lastLocation != null ? lastLocation.getGeoPoint() : null, 0, 0, minLocationAccuracy,
				true, SearchMode.NORMAL);
		new HotSpotSearchTask(this, new SearchResultsCallback(this, handler, onFinished)).execute(new HotSpotSearchTaskParams[]{params});
	}

	/**
	 * Always asks updateHotSpotAdapter to keep the currently connected network in the list.
	 */
	void showMatchedHotSpots(List matchedHotspots, OptionalInteger activeRssi) {
		updateHotSpotAdapter(matchedHotspots, true, activeRssi);
	}

	/**
	 * The new factory is in place before refreshHotSpots runs, so the next list rebuild uses it
	 * for every row.
	 */
	void recreateNetworkAdapter(boolean hotSpotRefreshAllowed) {
		networkAdapter = new NetworkItemViewFactory(this);
		refreshHotSpots(hotSpotRefreshAllowed);
	}

	/**
	 * Synchronized so two rebuilds cannot interleave their removeAllViews and addView calls on the
	 * same container. The incoming list supplies only scan results; the matches are then
	 * recomputed from the database and filtered, turned into sorted NetworkItems, and shown
	 * according to the Wi-Fi state.
	 */
	final synchronized void updateHotSpotAdapter(List matchedHotspots, final boolean addCurrent, final OptionalInteger activeRssi) {
		AccordionView accordionView;
		ViewGroup parent;
		// If the accordion or its nearby section cannot be found, for example before the layout is
		// in place, the lookup throws and the whole update is skipped.
		try {
			accordionView = (AccordionView) findViewById(R.id.accordion_view);
			parent = (ViewGroup) accordionView.getChildById(R.id.status_section_nearby).findViewById(R.id.networks_container);
		} catch (Exception e) {
			Log.w(LOG_TAG, "Skipping updateHotSpotAdapter because of " + e.getMessage());
			return;
		}
		
		WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);

		// Saved configurations supply each row's network id and status.
		List<WifiConfiguration> configurations = manager.getConfiguredNetworks();
		String connectedSsid = WifiUtils.getConnectedSsid(this);
		Log.d(LOG_TAG, "Current SSID is " + connectedSsid + ".");

		List scanResults = new ArrayList();
		// With the hidden-hotspots-only preference set, no scan results are collected, so the
		// database lookup below starts from an empty list.
		if (!AppPreferences.isHiddenHotspotsOnly(this)) {
			for(Iterator it=matchedHotspots.iterator(); it.hasNext(); ) {
				ScanMatch match = (ScanMatch) it.next();
				if (match.getNetworkPair() != null) {
					scanResults.add(match.getNetworkPair().second);
				}
			}
		}
		HotSpotDao dao = new HotSpotDao(this);
		GeoLocation lastLocation = LocationUtils.getValidLastLocation(this);
		int minLocationAccuracy = getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters);
		// The parameter is overwritten here: matches come from the database for the collected scan
		// results and are then narrowed by HotSpotFilter against the same results and location.
		matchedHotspots = dao.findFromScanResults(scanResults, lastLocation, minLocationAccuracy);

		matchedHotspots = HotSpotFilter.matchScanResults(scanResults, matchedHotspots, lastLocation, minLocationAccuracy);

		List<NetworkItem> networkItems = new ArrayList<NetworkItem>();
		for(Iterator it=matchedHotspots.iterator(); it.hasNext(); ) {
			ScanMatch match = (ScanMatch) it.next();
			if (match.getNetworkPair() != null) {
				WifiConfiguration wifiConfigToUpdate = WifiUtils.findMatchingConfiguration(match.getNetworkPair().second, configurations);
				// -1 marks a scan result with no saved configuration, both for the id and, below,
				// for the status.
				int networkId = wifiConfigToUpdate == null ? -1 : wifiConfigToUpdate.networkId;
				Log.d(LOG_TAG, "Wifi Configuration for " + match.getNetworkPair().second + ": " + networkId);
				if (match.getMatchedHotspots() != null && !match.getMatchedHotspots().isEmpty()) {
					// isBanned is true when the DAO does not find the SSID with its flag true
					// across all SsidType values; isRoaming is true when it is not found with its
					// flag false among the default types, which picks ROAMING_OPEN over HOME_OPEN.
					boolean isBanned = !dao.hasHotspot(match.getNetworkPair().first, lastLocation, minLocationAccuracy, true, SsidType.values());
					boolean isRoaming = !dao.hasHotspot(match.getNetworkPair().first, lastLocation, minLocationAccuracy, false, SsidType.getDefaults());
					int configStatus = wifiConfigToUpdate == null ? -1 : wifiConfigToUpdate.status;
					Log.d(LOG_TAG, "Wifi Configuration status: " + configStatus);
					if (wifiConfigToUpdate != null) {
						Log.d(LOG_TAG, "Security type: " + SecurityType.fromWifiConfiguration(wifiConfigToUpdate));
						Log.d(LOG_TAG, "WifiConf.SSID: " + wifiConfigToUpdate.SSID);
					}
					// Corrects the saved status: a CURRENT configuration that is not the connected
					// network becomes -1, and an open configuration for a connected SSID equal to
					// authenticatedSsid or failedAuthSsid becomes CURRENT. Example: connected "X",
					// authenticatedSsid "X", open config for "X" with a non-CURRENT status, so it
					// is shown as CURRENT.
					if (configStatus == WifiConfiguration.Status.CURRENT && !WifiUtils.isTheSame(wifiConfigToUpdate, connectedSsid)) {
						// configuration is marked as current, but does not match the connected network
						configStatus = -1;
					} else if (connectedSsid != null && (connectedSsid.equals(authenticatedSsid) || connectedSsid.equals(failedAuthSsid)) && WifiUtils.isOpenNetworkWithSsid(wifiConfigToUpdate, connectedSsid)) {
						Log.d(LOG_TAG, "Found open wifi configuration, ssid is equal to current accuroam wifi, but config status is not CURRENT. Marking as CURRENT.");
						configStatus = WifiConfiguration.Status.CURRENT;
					}
					// The displayed SSID comes from the first matched hotspot, not from the scan
					// result.
					networkItems.add(new NetworkItem(match.getMatchedHotspots().get(0).getSsid(), match.getNetworkPair().second, (isRoaming ? SsidType.ROAMING_OPEN : SsidType.HOME_OPEN), configStatus, isBanned, match.getMatchedHotspots(), networkId));
				}
			}
		}
		// Sorting happens before ensureCurrentNetworkListed, so any item that call adds is not
		// ordered by this comparator.
		Collections.sort(networkItems, new NetworkOrderComparator());

		// Old rows are always cleared; when Wi-Fi is off no rows are added back and only the
		// enable prompt remains.
		parent.removeAllViews();

		if (addCurrent) {
			WifiUtils.ensureCurrentNetworkListed(this, networkItems, authenticatedSsid);
		}

		for (NetworkItem item : networkItems) {
			// Priority 0 items take the live RSSI when the monitor holds one; otherwise they keep
			// the level from their scan result.
			if (item.getPriority() == 0 && activeRssi.hasValue()) {
				item.setLevel(activeRssi.getValue());
			}
		}

		View header = accordionView.getChildById(R.id.status_section_nearby).findViewById(R.id.networks_header);
		View prompt = accordionView.getChildById(R.id.status_section_nearby).findViewById(R.id.please_enable_wifi);
		View emptyContent = accordionView.getChildById(R.id.status_section_nearby).findViewById(R.id.no_results_found);
		
		View quickSettingsViews = accordionView.getChildById(R.id.status_section_quick_settings);
		CheckBox wifiEnableCheckbox = (CheckBox) quickSettingsViews.findViewById(R.id.quick_settings_enable_wifi).findViewById(R.id.list_complex_checkbox);
		// Three states: Wi-Fi on with no items shows the no-results view, Wi-Fi on with items
		// shows the header and rows, and Wi-Fi off shows the enable prompt.
		if (manager.isWifiEnabled()) {
			if (networkItems.isEmpty()) {
				header.setVisibility(View.GONE);
				emptyContent.setVisibility(View.VISIBLE);
				prompt.setVisibility(View.GONE);	
			} else {
				header.setVisibility(View.VISIBLE);
				emptyContent.setVisibility(View.GONE);
				prompt.setVisibility(View.GONE);
			}
			Log.d(LOG_TAG, "AccuROAM authenticated SSID: " + authenticatedSsid);
			Log.d(LOG_TAG, "AccuROAM authentication failed SSID: " + failedAuthSsid);
			
			for (Iterator it = networkItems.iterator(); it.hasNext();) {
				NetworkItem item = (NetworkItem) it.next();
				Log.d(LOG_TAG, "Network item do display: " + item.getSsid() + ", " + item.getPriority() + ", " + item.getScanResult() + ".");
				// Only priority 0 rows get their expansion set, and they are expanded only when
				// their SSID equals authenticatedSsid; the equals call expects a non-null SSID on
				// those items.
				if (item.getPriority() == 0) {
					if (item.getSsid().equals(authenticatedSsid)) {
						item.setExpanded(true);
					} else {
						item.setExpanded(false);
					}
				}
				View v = networkAdapter.createView(item);
				v.setOnClickListener(new StatusClickListener(this, item));
				parent.addView(v);
			}
		} else {
			header.setVisibility(View.GONE);
			emptyContent.setVisibility(View.GONE);
			prompt.setVisibility(View.VISIBLE);
			// Clicking the prompt is routed to the quick-settings Wi-Fi checkbox, so both controls
			// go through its listener.
			prompt.setOnClickListener(new CheckBoxClickListener(wifiEnableCheckbox));
		}
	}

	/**
	 * When shown, the splash dialog (id 5) is dismissed by StatusScreenRunnable 500 ms later; when
	 * not shown, the same runnable runs at once, so the code after the splash always runs.
	 */
	private void showSplashScreen(final boolean shouldShow) {
		if (shouldShow) {
			showDialog(5);
			Log.d(LOG_TAG, "Calling splash dialog...");
		}
		final Runnable dismiss = new StatusScreenRunnable(this, shouldShow);
		if (shouldShow) {
			new Handler().postDelayed(dismiss, 500);
		} else {
			dismiss.run();
		}
	}

	/**
	 * The state receiver is registered before anything else so the switch to enabled is observed.
	 * If Wi-Fi is already enabling or enabled nothing else happens; otherwise the progress dialog
	 * 7 is shown and the prompt button is disabled before the enable request is made.
	 */
	final void enableWifi() {
		Log.d(LOG_TAG, "enableWifi called");
		
		registerWifiStateReceiver();
		
		final WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if ( manager.getWifiState() == WifiManager.WIFI_STATE_ENABLING || manager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ) {
			Log.d(LOG_TAG, "wifi is WIFI_STATE_ENABLING or WIFI_STATE_ENABLED");
		} else {
			showDialog(7);
			
			View accordionView = ((AccordionView) findViewById(R.id.accordion_view)).getChildById(R.id.status_section_nearby);
			Button wifiDisabledForcNetworksPrompt = (Button) accordionView.findViewById(R.id.please_enable_wifi);
			wifiDisabledForcNetworksPrompt.setEnabled(false);
			WifiUtils.enableWifi(this);
		}
	}

	/**
	 * The runnable is posted rather than run, so the refresh happens on a later pass of the
	 * calling thread's message loop; the same handler is handed to the runnable.
	 */
	final void refreshHotSpots(boolean hotSpotRefreshAllowed) {
		final Handler hotSpotVisibilityHandler = new Handler();

		hotSpotVisibilityHandler.post(new PollRunnable(this, hotSpotRefreshAllowed, hotSpotVisibilityHandler));
	}

	/**
	 * Runs after terms are accepted: the boot broadcast goes first, then the initialize broadcast
	 * asking for an authorization attempt, then the splash step runs without showing a dialog.
	 */
	private void initializeAndAuthorize() {
		sendBootBroadcast();

		Intent intent = new Intent("com.mobily.accuroam.receivers.ACTION_INITIALIZE");
		intent.putExtra("EXTRA_ATTEMPT_AUTHORIZATION", true);
		sendBroadcast(intent);
		showSplashScreen(false);
	}

	/**
	 * Mirrors enableWifi; when Wi-Fi is actually being turned off, the nearby list is rebuilt at
	 * once from an empty list, without adding the current network.
	 */
	void disableWifi() {
		Log.d(LOG_TAG, "disableWifi called");

		registerWifiStateReceiver();

		final WifiManager manager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if ( manager.getWifiState() == WifiManager.WIFI_STATE_DISABLING || manager.getWifiState() == WifiManager.WIFI_STATE_DISABLED ) {
			Log.d(LOG_TAG, "wifi is WIFI_STATE_DISABLING or WIFI_STATE_DISABLED");
		} else {
			WifiUtils.disableWifi(this);
			updateHotSpotAdapter(new ArrayList(), false, rssiMonitor);
		}
	}

	/**
	 * Registers once for CONNECTIVITY_ACTION; later calls only reset startTime on the existing
	 * receiver.
	 */
	final void registerConnectingReceiver() {
		if (connectingToSsidReceiver == null) {
			connectingToSsidReceiver = new ConnectionWaitReceiver(this);
			registerReceiver(connectingToSsidReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			Log.d(LOG_TAG, "Registered connectingToSSIDBroadcastReceiver");
		} else {
			// The wait for a connection counts from now.
			((ConnectionWaitReceiver) connectingToSsidReceiver).startTime = System.currentTimeMillis();
		}
	}

	/**
	 * Hides the usage meter section when tracking is disabled; updateUsageMeter does nothing in
	 * that case.
	 */
	void initUsageMeterSection() {
		if ( !AppPreferences.isUsageTrackerEnabled(this) ) {
			((AccordionView) findViewById(R.id.accordion_view)).getSection(R.id.status_section_usage_meter)
					.setVisibility(View.GONE);
		}
		updateUsageMeter();
	}

	/**
	 * Idempotent while registered; onPause clears the field, so the next call registers a new
	 * receiver.
	 */
	final void registerWifiStateReceiver() {
		if (enablingWifiStateReceiver == null) {
			enablingWifiStateReceiver = new WifiStateReceiver(this);
			registerReceiver(enablingWifiStateReceiver, new IntentFilter(
					WifiManager.WIFI_STATE_CHANGED_ACTION));
			Log.d(LOG_TAG, "Registered enablingWifiStateBroadcastReceiver");
		}
	}

	/**
	 * The Wi-Fi row starts from the current Wi-Fi state and the notifications row from the
	 * enableNotifications preference, which onResume re-syncs later only when the search
	 * controller exists.
	 */
	void initQuickSettings() {
		View quickSettingsViews = ((AccordionView) findViewById(R.id.accordion_view)).getChildById(R.id.status_section_quick_settings);
		View enableWifiRow = quickSettingsViews.findViewById(R.id.quick_settings_enable_wifi);
		View enableNotificationsRow = quickSettingsViews.findViewById(R.id.quick_settings_enable_notifications);
		bindQuickSetting(enableWifiRow, R.string.status_view_quick_settings_enable_wifi_title,
				R.string.status_view_quick_settings_enable_wifi_caption,
				((WifiManager) getSystemService(Context.WIFI_SERVICE)).isWifiEnabled(), new WifiToggleListener(this));
		bindQuickSetting(enableNotificationsRow, R.string.status_view_quick_settings_enable_notifications,
				R.string.settings_enable_notifications_caption,
				AppPreferences.getBoolean(this, "enableNotifications"),
				new PreferenceToggleListener(this, "enableNotifications"));
	}

	/**
	 * Explicit broadcast to OnBootReceiver carrying the extra "statredByUs" set to true; the key
	 * is used exactly as spelled.
	 */
	private void sendBootBroadcast() {
		Intent intent = new Intent(this, OnBootReceiver.class);
		intent.putExtra("statredByUs", true);
		sendBroadcast(intent);
	}

	/**
	 * When the section is disabled it is hidden and locationSearchController stays null. Otherwise
	 * the controller is wired to the country and city spinners, both search buttons get listeners,
	 * and a ScanStartRunnable is posted to run after this call returns.
	 */
	void initSearchSection() {
		AccordionView accordionView = (AccordionView) findViewById(R.id.accordion_view);
		if ( !AppPreferences.isSearchSectionEnabled(this) ) {
			accordionView.getSection(R.id.status_section_search).setVisibility(View.GONE);
		} else {
			View searchSection = accordionView.getChildById(R.id.status_section_search);
			ResultCallbackAdapter selectionListener = new ResultCallbackAdapter(this);
			locationSearchController = new HotspotSearchController(this, this, selectionListener,
					(Spinner) searchSection.findViewById(R.id.hotspot_locator_country),
					(Spinner) searchSection.findViewById(R.id.hotspot_locator_city));
			((Button) searchSection.findViewById(R.id.search_nearby_button)).setOnClickListener(new RefreshClickListener(this));
			((Button) searchSection.findViewById(R.id.search_by_city_button)).setOnClickListener(new SearchClickListener(this));
			new Handler().post(new ScanStartRunnable(this));
		}
	}

	/**
	 * A billing day of -1 means none is set: the button is shown until the meter is enabled and a
	 * billing day exists, and the bar is shown only when both hold. Example: total_mb 500 and
	 * remaining_mb 120 give a bar at 120 of 500 and text formatted with 120 then 500; both at -1
	 * give progress 0 and the no-data text.
	 */
	final void updateUsageMeter() {
		if ( AppPreferences.isUsageTrackerEnabled(this) ) {
			AccordionView accordionView = (AccordionView) findViewById(R.id.accordion_view);
			View usageMeterContainer = accordionView.getChildById(R.id.status_section_usage_meter);
			final boolean usageMeterEnabled = AppPreferences.getBoolean(this, "usageMeterEnabled");
			final int billingDay = AppPreferences.getInt(this, "billing_day", -1);
			
			TextProgressBar usageMeterView = (TextProgressBar) usageMeterContainer.findViewById(R.id.usage_meter);
			Button usageMeterButton = (Button) usageMeterContainer.findViewById(R.id.usage_meter_button);
			if ( usageMeterButton != null ) {
				if ( ! usageMeterEnabled || billingDay == -1  ) {
					usageMeterButton.setVisibility(View.VISIBLE);
					usageMeterButton.setOnClickListener(new BillingDayClickListener(this));
				} else {
					usageMeterButton.setVisibility(View.GONE);
					usageMeterButton.setOnClickListener(null);
				}
			}
			if ( usageMeterView != null ) {
				if ( usageMeterEnabled && billingDay != -1 ) {
					usageMeterView.setVisibility(View.VISIBLE);
					int total = AppPreferences.getInt(this, "total_mb", -1);
					int remaining = AppPreferences.getInt(this, "remaining_mb", -1);
					if ( total == -1 && remaining == -1 ) {
						usageMeterView.setProgress(0);
						usageMeterView.setText(getString(R.string.status_view_counters_usage_no_data_text));
					} else {
						usageMeterView.setMax(total);
						usageMeterView.setProgress(remaining);
						usageMeterView.setText(String.format(getString(R.string.status_view_counters_usage_text), remaining , total) );
					}
				} else {
					usageMeterView.setVisibility(View.GONE);
				}					
			}
		}
	}

	/**
	 * Asks the user to enable the network location provider (dialog 2) unless the prompt was
	 * skipped before.
	 */
	void checkLocationProvider() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!AppPreferences.getBoolean(this, "locationProviderSkipped")
				&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			showDialog(2);
		}
	}

	/**
	 * Shows a blocking progress dialog and hands it, together with this activity, to
	 * RegisterAction, which runs asynchronously.
	 */
	void resetApplication() {
		BlockingProgressDialog progressDialog = new BlockingProgressDialog(this);
		progressDialog.setTitle(R.string.re_register);
		progressDialog.setMessageRes(R.string.application_reset_in_progress);
		progressDialog.show();
		new RegisterAction(this, progressDialog).execute(new Activity[]{this});
	}

	/**
	 * removeDialog discards the managed splash dialog instead of only dismissing it, so a later
	 * showDialog(5) builds it again.
	 */
	void tryDismissSplashScreen() {
		Log.d(LOG_TAG, "Calling tryDismissSplashScreen...");
		removeDialog(5);
	}

	@Override
    public void finish() {
        super.finish();

	}

    /**
     * 1024 and 1536 return from the registration and new-terms screens: RESULT_OK continues with
     * initializeAndAuthorize and anything else closes this activity. For 2048 with RESULT_OK,
     * progress dialog 6 is shown and CallHomeService is started with the hotspot-list-update
     * trigger and a Messenger wrapping a DialogDismissHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
	    	case 1024 : {
				if (resultCode == Activity.RESULT_OK) {
					Log.i(LOG_TAG, "User has accepted terms and conditions. Let's keep going.");
					initializeAndAuthorize();
				} else {
					Log.w(LOG_TAG, "User has declined or closed terms and conditions activity. Closing StatusActivity.");
					finish();
				}
	        	break;
	    	}
	    	case 1536 : {
				if ( resultCode == Activity.RESULT_OK ) {
					Log.i(LOG_TAG, "User has accepted new terms and conditions. Let's keep going.");
					initializeAndAuthorize();
				} else {
					Log.w(LOG_TAG, "User has declined or closed new terms and conditions activity. Closing StatusActivity.");
					finish();
				}
	        	break;
	    	}
	    	case 2048 : {
		    	if ( resultCode == Activity.RESULT_OK ) {
			    	// request an immediate hotspot list update and show progress meanwhile
			    	showDialog(6);
					DialogDismissHandler updateHandler = new DialogDismissHandler(StatusActivity.this);
					Intent intent = new Intent(StatusActivity.this, CallHomeService.class);
					intent.putExtra("callHomeAlarmTrigger", CallHomeTrigger.HOTSPOT_LIST_UPDATE.toString());
					intent.putExtra("notifyMessenger", new Messenger(updateHandler));
					StatusActivity.this.startService(intent);
				} else {
					Log.i(LOG_TAG, "User didn't change the billing day");
				}
			}
			default : break;
		}
	}

	/**
	 * Requests a 32-bit RGBA surface for this window.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * Until the user is registered, Back reopens RegisterActivity with request code 1024 instead
	 * of leaving this screen.
	 */
	@Override
    public void onBackPressed() {
		if (!AppPreferences.getBoolean(this, "registered")) {
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("extraRequestCode", 1024);

			startActivityForResult(intent, 1024);
		} else {
			super.onBackPressed();
		}		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		splashDismissed = false;
		Log.d(LOG_TAG, "Calling onCreate...");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both accepted terms and the registered flag are needed; otherwise the registration
		// screen is started and its result arrives in onActivityResult with code 1024.
		if ( AppRegistration.isTermsAccepted(this) && AppPreferences.getBoolean(this, "registered") ) {

			final String newTermsAndConditions = AppPreferences.getString(this, "updateTermsAndConditions");
			// A pending updateTermsAndConditions value sends the user to accept the new terms
			// first; the result comes back with code 1536.
			if (newTermsAndConditions != null) {
				Intent intent = new Intent(this, AcceptNewTermsAndConditionsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 1536);
			} else {
				sendBootBroadcast();
				
				boolean dismissSplash = false;
				Intent intent = this.getIntent();
				Log.d(LOG_TAG, "Calling onCreate with intent: " + intent);
				// The splash dialog is shown only for an ACTION_MAIN launch; any other or missing
				// intent runs the splash step at once.
				if (intent != null && Intent.ACTION_MAIN.equals(intent.getAction())) {
					dismissSplash = true;
				}
				showSplashScreen(dismissSplash);
			}
		} else {
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("extraRequestCode", 1024);
			
			startActivityForResult(intent, 1024);
		}
	}

	/**
	 * Managed dialogs keyed by id; an unknown id returns null. Ids 9, 10 and 11 read SSID_ARG from
	 * args, so they must be shown with a Bundle.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		BlockingProgressDialog progressDialog = null;
		switch (id) {
		case 1:
			dialog = new EnableWifiDialog(this, this);
			break;
		case 2:
			dialog = new LocationProviderDialog(this, this);
			break;
		case 3:
			dialog = new RoamingPermissionDialog(this, this);
			break;
		case 4 :
			dialog = new ReRegisterDialog(this, this);
			break;
		case 5:
			// Plain dialog in the splash style holding the splash layout; removed again by
			// tryDismissSplashScreen.
			dialog = new Dialog(this, R.style.splash_screen);

			dialog.setContentView(R.layout.splash_screen);
			break;
		case 6:
			progressDialog = new BlockingProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle(getString(R.string.settings_hotspot_progress_dialog_title));
			progressDialog.setMessageText(getString(R.string.settings_hotspot_progress_dialog_message));
			break;
		case 7:
			progressDialog = new BlockingProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle(getString(R.string.settings_enabling_wifi_progress_dialog_title));
			progressDialog.setMessageText(getString(R.string.settings_enabling_wifi_progress_dialog_message));
			break;
		case 8:
			dialog = new FlightModeDialog(this, this);
			break;
		case 9:
			final String ssidToUpdate = args.getString(SSID_ARG);
			dialog = new UpdateHotspotConfirmDialog(this, this,
					getString(R.string.connect_to_network_title),
					getString(R.string.connect_to_network_message, ssidToUpdate), 
					getString(R.string.connect_button_text),
					getString(R.string.cancel_button_text),
					args, ssidToUpdate);
			break;
		case 10:
			final String connectedSsid = args.getString(SSID_ARG);
			dialog = new StatusMessageDialog(this, this,
					getString(R.string.connected_to_network_title),
					getString(R.string.connected_to_network_message, connectedSsid), 
					getString(R.string.button_okay));
			break;
		case 11:
			// Built with its second argument false, then made cancelable, so the user can back out
			// of the connecting wait.
			progressDialog = new BlockingProgressDialog(this, false);
			dialog = progressDialog;
			progressDialog.setTitle(getString(R.string.connecting_to_network_dialog_title));
			
			final String connectingSsid = args.getString(SSID_ARG);
			progressDialog.setMessageText(getString(R.string.connecting_to_network_dialog_message, connectingSsid));

			progressDialog.setCancelable(true);
			break;
		// Both network dialogs keep the Bundle they were created with; onPrepareDialog loads the
		// current arguments each time they are shown.
		case 9667697:
			dialog = new AddNetworkDialog(this, args);			
			break;
		case 9667698 :
			dialog = new NetworkManageDialog(this, args);			
			break;
		}
		return dialog;
	}

	/**
	 * Two menu resources depending on the search section; only the first one's networks item gets
	 * an icon. findItem results are used without a null check, so both resources must contain the
	 * help and settings items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getMenuInflater();
		
		if ( AppPreferences.isSearchSectionEnabled(this) ) {
			menuInflater.inflate(R.menu.status_menu, menu);
			menu.findItem(R.id.menu_networks)
				.setIcon(R.drawable.ic_menu_hotspots);
		} else {
			menuInflater.inflate(R.menu.status_menu_no_maps, menu);	
		}
		menu.findItem(R.id.menu_help).setIcon(android.R.drawable.ic_menu_help);
		menu.findItem(R.id.menu_settings).setIcon(android.R.drawable.ic_menu_preferences);
				
		return true;
	}

	/**
	 * Unknown items fall back to the superclass, whose result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean menuActionHandled = true;
		switch (item.getItemId()) {
		case R.id.menu_networks:
			NavigationUtils.openNetworksScreenAuto(this);
			break;
		case R.id.menu_settings:
			final Intent intent = new Intent(this, SettingsActivity.class);
			this.startActivity(intent);
			break;
		case R.id.menu_help:
			final Intent helpIntent = new Intent(this, HelpActivity.class);
			// The help screen receives the path of a page bundled in the app's assets.
			helpIntent.putExtra("URL", "file:///android_asset/help/status.html");
			this.startActivity(helpIntent);
			break;
		default:
			menuActionHandled = super.onOptionsItemSelected(item);
			break;
		}
		return menuActionHandled;
	}

	/**
	 * Each receiver is unregistered only if present and then nulled, so onResume and the register
	 * helpers can register them again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "Calling onPause...");

		paused = true;
		
		if (countryCityListReceiver != null) {
			Log.d(LOG_TAG, "Unregistering countryCityListBroadcastReceiver");
			unregisterReceiver(countryCityListReceiver);
			countryCityListReceiver = null;
		}

		if (enablingWifiStateReceiver != null) {
			Log.d(LOG_TAG, "Unregistering enablingWifiStateBroadcastReceiver...");
			unregisterReceiver(enablingWifiStateReceiver);
			enablingWifiStateReceiver = null;
		}

		if(authorizeReceiver != null){
			Log.d(LOG_TAG, "Unregistering onAuthorizeReciver...");
			unregisterReceiver(authorizeReceiver);
			authorizeReceiver = null;
		}
		
		if(connectingToSsidReceiver != null){
			Log.d(LOG_TAG, "Unregisterding connectingToSSIDBroadcastReceiver...");
			unregisterReceiver(connectingToSsidReceiver);
			connectingToSsidReceiver = null;
		}

		// The RSSI value is cleared together with its receiver so no stale level is shown after
		// resuming.
		if(rssiChangedReceiver != null){
			Log.d(LOG_TAG, "Unregisterding rssiChangedBroadcastReceiver...");
			unregisterReceiver(rssiChangedReceiver);
			rssiChangedReceiver = null;
			rssiMonitor.clear();
		}
		
	}

	/**
	 * A managed dialog is created once and reused, so the two network dialogs are refreshed here
	 * with the arguments of each new showDialog call.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 9667697:
			((AddNetworkDialog)dialog).loadArguments(args);
			break;
		case 9667698:
			((NetworkManageDialog)dialog).populateOptions(args);
			break;
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * Repeats the onCreate gate, then checks the IMSI: a changed IMSI shows the re-register dialog
	 * (4), an undetected IMSI with airplane mode on shows the flight mode dialog (8), and any
	 * other failure is ignored. In the dialog cases paused stays true and no receivers are
	 * registered.
	 */
	@Override
	protected void onResume() {
		Log.d(LOG_TAG, "Calling onResume");
		super.onResume();

		NetworkUtils.logClientVersion(this);
		NetworkUtils.logPhoneState(this);
		
		if ( AppRegistration.isTermsAccepted(this) && AppPreferences.getBoolean(this, "registered") ) {
			final String newTermsAndConditions = AppPreferences.getString(this, "updateTermsAndConditions");
			if(newTermsAndConditions != null){
				Intent intent = new Intent(this, AcceptNewTermsAndConditionsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(intent, 1536);
			} else {
				boolean reregisterUser = false;
				boolean isFlightMode = false; 
				
				try {
					NetworkUtils.checkImsiChanged(this, false);
				} catch (ImsiChangedException e) {
					reregisterUser = true;
				} catch (ImsiNotDetectedException e) {
					reregisterUser = false;
					if (NetworkUtils.isAirplaneModeOn(this)) {
						isFlightMode = true;
					}
				} catch (Exception e) {
					;
				}
				
				if (reregisterUser) {
					showDialog(4);
				} else if(isFlightMode){
					showDialog(8);
				} else {
					paused = false;
					
					registerWifiStateReceiver();
					registerConnectingReceiver();

					boolean showEnableWifiDialog = false;

					final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
					// With Wi-Fi off, ASK shows dialog 1 and AUTO enables Wi-Fi at once; other
					// modes leave it off.
					if (!wifiManager.isWifiEnabled()) {
						AutoConnectMode mode = (AutoConnectMode) AppPreferences.getEnum(this, AutoConnectMode.DEFAULT);
						switch (mode) {
						case ASK:
							showEnableWifiDialog = true;
							break;
						case AUTO:
							enableWifi();
							break;
						}
					}
					if (showEnableWifiDialog) {
						showDialog(1);
					}

					if (locationSearchController != null) {
						locationSearchController.refresh(false);

						AccordionView accordionView = (AccordionView) findViewById(R.id.accordion_view);
						CheckBox enableNotificationsCheckbox = (CheckBox) accordionView.getChildById(R.id.status_section_quick_settings)
								.findViewById(R.id.quick_settings_enable_notifications)
								.findViewById(R.id.list_complex_checkbox);
						enableNotificationsCheckbox.setChecked(AppPreferences.getBoolean(this, "enableNotifications"));
						
						updateUsageMeter();
					}

					// Runs only while no AuthorizationReceiver is registered, which after onPause
					// is every resume. AUTHENTICATED records the connected SSID as authenticated;
					// FAILED or ABORTED records it as failed; other states leave both fields as
					// they were.
					if (authorizeReceiver == null) {
						final ConnectionState connectionState = (ConnectionState) AppPreferences.getEnum(this, ConnectionState.NOT_CONNECTED);
						if (ConnectionState.AUTHENTICATED.equals(connectionState)) {
							authenticatedSsid = WifiUtils.getConnectedSsid(this);
							failedAuthSsid = null;
						} else if (ConnectionState.AUTHENTICATION_FAILED.equals(connectionState) || ConnectionState.AUTHENTICATION_ABORTED.equals(connectionState)) {
							failedAuthSsid = WifiUtils.getConnectedSsid(this);
							authenticatedSsid = null;
						}

						// register receiver if it is not registered yet
						authorizeReceiver = new AuthorizationReceiver(this);
						registerReceiver(authorizeReceiver, new IntentFilter("com.mobily.accuroam.receivers.ACTION_CONNECTION_STATE"));
						Log.d(LOG_TAG, "Registering onAuthorizeReciver");

						// A reinitialize broadcast asking for authorization goes out unless the
						// state is already AUTHENTICATED or AUTHENTICATING.
						if (!ConnectionState.AUTHENTICATED.equals(connectionState) && !ConnectionState.AUTHENTICATING.equals(connectionState)) {
							Log.i(LOG_TAG, "reinitWispr called");
							Intent intent = new Intent("com.mobily.accuroam.receivers.ACTION_REINITIALIZE");
							intent.putExtra("EXTRA_ATTEMPT_AUTHORIZATION", true);
							sendBroadcast(intent);
						}
					}
					
					// Registered on every pass through this path; since onPause nulls the field, a
					// new receiver is created each time.
					if (countryCityListReceiver == null) {
						countryCityListReceiver = new HotspotListReceiver(this);
					}
					registerReceiver(countryCityListReceiver, new IntentFilter("com.mobily.accuroam.receivers.ACTION_UPDATE_COUNTRY_CITY_LIST"));
					Log.d(LOG_TAG, "Registering countryCityListBroadcastReceiver");

					// The RSSI receiver keeps rssiMonitor current; it is registered only when
					// absent.
					if (rssiChangedReceiver == null) {
						rssiChangedReceiver = new RssiReceiver(this);
						registerReceiver(rssiChangedReceiver,
								new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
					}
					
					// A pending search runs only here, and only after the splash screen was
					// dismissed; otherwise the flag stays set for a later resume.
					if (splashDismissed && searchPending) {
						searchPending = false;
						// refresh the network list when a search is pending after the splash screen was dismissed
						refreshHotSpots(false);
					}

					// Posted so it runs after onResume returns, and only when the search section
					// exists.
					if (locationSearchController != null) {
						new Handler().post(new ScanStopRunnable(this));
					}
				}
			}
		} else {
			// Same registration path as onCreate; its result returns with request code 1024.
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("extraRequestCode", 1024);

			startActivityForResult(intent, 1024);
		}
	}
}
