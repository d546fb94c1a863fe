/*
 * Map screen that shows the device position and hotspot search results on four stacked overlays:
 * the current-location marker, a marker layer, and separate layers for networks in range and out
 * of range. Searches are requested through messageHandler: typed or intent-supplied queries are
 * sent with the query string in Message.obj, while map moves, onMapChanged and a hotspot-database
 * change on resume send an empty message 0. addHotSpotsToMap places a result list onto the two
 * range layers and prunes what the pass left behind. GPS updates run from onCreate and onResume
 * until onPause, finish or onDestroy, and the country/city spinners and their broadcast receiver
 * are refreshed and re-registered on each resume.
 */
package com.talrovel.accuroam.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.SpinnerDialog;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.ScanMatch;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.model.map.BalloonItem;
import com.talrovel.accuroam.model.map.BalloonItemOverlay;
import com.talrovel.accuroam.model.map.BalloonStyle;
import com.talrovel.accuroam.model.map.ExtendedMapView;
import com.talrovel.accuroam.model.map.IdentifiedItem;
import com.talrovel.accuroam.model.map.MapChangeListener;
import com.talrovel.accuroam.model.map.MoveCause;
import com.talrovel.accuroam.model.map.PopupTrigger;
import com.talrovel.accuroam.model.map.SelectionMode;
import com.talrovel.accuroam.model.map.UniqueItemOverlay;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.WifiUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class NetworksMapActivity extends MapActivity implements MapChangeListener {
	static final String TAG = AppPreferences.getTag(NetworksMapActivity.class);

	/**
	 * Last-resort map centre, used by moveToPoint only when the configured default latitude or
	 * longitude cannot be read.
	 */
	private static final GeoPoint DEFAULT_LOCATION = GeoLocation.toGeoPoint(53.348502, -6.267757);

	/**
	 * Display size in pixels captured in onCreate; only its width is read, to choose the initial
	 * zoom.
	 */
	private Point screenSize;
	/**
	 * Set in onPause and cleared by onResume and by onNewIntent when it handles search extras;
	 * onResume compares database revisions only while this is true, so the first resume after
	 * onCreate never starts a refresh search.
	 */
	private boolean wasPaused = false;
	/**
	 * Value of the sid_list_rev preference saved at onPause (default 1), compared in onResume to
	 * detect a changed hotspot database.
	 */
	private int sidListRev = 1;

	ExtendedMapView mapView;

	EditText addressField;

	// overlay for current location
	private BalloonItemOverlay currentLocationOverlay;
	/**
	 * Marker layer whose balloons pop up as soon as an item is added and which allows several
	 * items to be selected at once.
	 */
	BalloonItemOverlay markerOverlay;
	// overlay for networks in range
	UniqueItemOverlay inRangeOverlay;
	// overlay for networks out of range
	UniqueItemOverlay outOfRangeOverlay;

	private LocationManager locationManager;

	private LocationListener locationListener;

	/**
	 * The shown code sends it two kinds of message: one with obj set to an address query string,
	 * and an empty message 0 when the visible map area or the hotspot database changed.
	 */
	Handler messageHandler;

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_GPS_ERROR = 915;
	static final int SEARCH_ADRESS_PROGRESS_DIALOG = 37267;
	static final int SEARCH_LOCATION_PROGRESS_DIALOG = 37268;
	static final int COUNTRY_CITY_PICK_DIALOG = 37269;

	/**
	 * Created in onCreate, so it stays null when onCreate returns early for an unregistered app.
	 */
	CountryCityLocator locationSpinnerController;

	/**
	 * Search parameters from the last intent given to handleIntent; null when that intent had
	 * none.
	 */
	HotSpotSearchTaskParams searchParams;

	/**
	 * Exists only between onResume and onPause; onPause unregisters and nulls it, so each resume
	 * creates and registers a new one.
	 */
	private BroadcastReceiver countryCityReceiver;

	/**
	 * Puts the found hotspots on the in range and out of range layers, at most 100 new ones,
	 * and removes the stale items from both layers.
	 */
	@SuppressWarnings("unchecked")
	static MapUpdateResult addHotSpotsToMap(NetworksMapActivity activity, List list) {
		// addedCount counts only items for which addOrUpdate returned true, while processedCount
		// counts every matched hotspot visited, including those skipped for missing or invalid
		// coordinates.
		int addedCount = 0;
		int processedCount = 0;
		List<WifiConfiguration> configuredNetworks = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE))
				.getConfiguredNetworks();
		// Both revisions are read before any item is added. removeBelow below takes these
		// values plus one, so its threshold is relative to the layer state before this pass.
		int outOfRangeRevision = activity.outOfRangeOverlay.getNextOrder();
		int inRangeRevision = activity.inRangeOverlay.getNextOrder();
		// Breaking this labelled loop leaves both loops at once when the 100-item cap is reached.
		locations:
		for (ScanMatch location : (List<ScanMatch>) list) {
			UniqueItemOverlay overlay;
			// With the out-of-range-only preference on, paired and unpaired matches both go to the
			// out-of-range layer; otherwise paired matches go in range and unpaired out of range.
			// A match that is neither is skipped and its hotspots are not counted.
			if (AppPreferences.isOutOfRangeLayerOnly(activity) && (location.isUnpairedMatch() || location.isPairedMatch())) {
				overlay = activity.outOfRangeOverlay;
			} else if (location.isPairedMatch()) {
				overlay = activity.inRangeOverlay;
			} else if (location.isUnpairedMatch()) {
				overlay = activity.outOfRangeOverlay;
			} else {
				overlay = null;
			}
			if (overlay != null) {
				for (Hotspot hotSpot : (List<Hotspot>) location.getMatchedHotspots()) {
					processedCount++;
					if (hotSpot.getCoordinates() != null && hotSpot.getCoordinates().isValid()) {
						// Stays -1 when the match has no network pair or no saved Wi-Fi
						// configuration has the hotspot's SSID; configuredNetworks is fetched once
						// per pass for this lookup.
						int networkId = -1;
						if (location.getNetworkPair() != null) {
							WifiConfiguration configuration = WifiUtils.findConfigurationBySsid(configuredNetworks,
									hotSpot.getSsid());
							if (configuration != null) {
								networkId = configuration.networkId;
							}
						}
						if (overlay.addOrUpdate(new IdentifiedItem(hotSpot.getCoordinates().getGeoPoint(),
								hotSpot.getUniqueId(), hotSpot.getEffectiveSsid(), hotSpot.getAddress(),
								BalloonStyle.SIMPLE_TITLE, networkId))) {
							addedCount++;
						}
						// Example: adding the 100th new item stops the pass, so later hotspots,
						// including those of later matches, are not processed.
						if (addedCount >= 100) {
							break locations;
						}
					}
				}
			}
		}
		// removedCount is the sum of what both layers drop, using the revisions read before the
		// loop.
		int removedCount = activity.outOfRangeOverlay.removeBelow(outOfRangeRevision + 1)
				+ activity.inRangeOverlay.removeBelow(inRangeRevision + 1);
		MapUpdateResult result = new MapUpdateResult(activity, processedCount, addedCount, removedCount,
				activity.inRangeOverlay.size(), activity.outOfRangeOverlay.size());
		// The too-many toast depends on hotSpotCount as computed by MapUpdateResult, not directly
		// on addedCount.
		if (result.hotSpotCount >= 100) {
			Toast.makeText(activity, activity.getString(R.string.search_map_to_many_hotspots_found),
					Toast.LENGTH_SHORT).show();
		}
		// Redraws the map so the additions and removals show at once.
		activity.mapView.invalidate();
		Log.d(TAG, "Added " + addedCount + " hotspots to map");
		Log.d(TAG, "Removed " + removedCount + " hotspots from map");
		Log.d(TAG, "Items count on out of WiFi range layer = " + activity.outOfRangeOverlay.size());
		Log.d(TAG, "Items count on in     WiFi range layer = " + activity.inRangeOverlay.size());
		return result;
	}

	/**
	 * Static bridge that lets other classes recentre the map through the private showLocation.
	 */
	static void requestShowLocation(NetworksMapActivity activity, GeoLocation geoLocation) {
		activity.showLocation(geoLocation);
	}

	/**
	 * Hides the keyboard, clears the country/city selection, posts the query to messageHandler and
	 * shows the address progress dialog, whose text is taken from addressField.
	 */
	static void searchAddress(NetworksMapActivity activity, String query) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(((EditText) activity.findViewById(R.id.hotspot_locator_address))
						.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		activity.locationSpinnerController.resetSelection();
		Message message = new Message();
		message.obj = query;
		activity.messageHandler.sendMessage(message);
		activity.showDialog(SEARCH_ADRESS_PROGRESS_DIALOG);
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before the registration check and before setContentView, since window features
		// must be set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Returns before any view, overlay or controller exists; onResume checks the same flag and
		// finishes before touching those null fields.
		if (!AppPreferences.getBoolean(this, "registered")) {
			return;
		}

		// The listener created here is reused until stopLocationUpdates drops it.
		startLocationUpdates();
		setContentView(R.layout.networks_map_view);

		screenSize = new Point(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager()
				.getDefaultDisplay().getHeight());

		messageHandler = new NetworksMapMoveHandler(this);

		// Zoom Ranges according to resolution
		mapView = (ExtendedMapView) findViewById(R.id.mapview);
		// Example: a 240-pixel-wide screen gets zoom 13, a 320-pixel one 14, and any wider screen
		// keeps 15.
		int zoom = 15;
		if (screenSize.x <= 240) {
			zoom = 13;
		} else if (screenSize.x <= 320) {
			zoom = 14;
		}

		mapView.getController().setZoom(zoom);

		addressField = (EditText) findViewById(R.id.hotspot_locator_address);
		ImageButton showMyLocationButton = (ImageButton) findViewById(R.id.networks_map_view_show_my_location_button);
		Button goToListViewButton = (Button) findViewById(R.id.networks_map_view_go_to_list_view_button);

		mapView.setBuiltInZoomControls(false);
		// Registers onMapChanged, so each map change posts a search message.
		mapView.addListener(this);
		NetworksMapEditorActionListener editorActionListener = new NetworksMapEditorActionListener(this);
		addressField.setOnEditorActionListener(editorActionListener);

		showMyLocationButton.setOnClickListener(new NetworksMapMyLocationClickListener(this));

		goToListViewButton.setOnClickListener(new NetworksMapDirectionsClickListener(this));

		// if location data is unavailable
		LocationManager store = (LocationManager) getSystemService(LOCATION_SERVICE);

		// The GPS prompt opens only when gpsProviderSkipped is unset and the GPS provider is off.
		if (!AppPreferences.getBoolean(this, "gpsProviderSkipped")) {
			if (!store.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				showDialog(DIALOG_GPS_ERROR);
			}
		}

		// One tap listener is shared by both range layers.
		NetworksMapItemTapListener itemTapListener = new NetworksMapItemTapListener(this);
		currentLocationOverlay = new BalloonItemOverlay(getResources().getDrawable(
				R.drawable.ic_maps_indicator_current_position), mapView);
		markerOverlay = new BalloonItemOverlay(getResources().getDrawable(R.drawable.map_marker), mapView);
		markerOverlay.setPopupTrigger(PopupTrigger.ON_ADD_TO_LAYER);
		markerOverlay.setSelectionMode(SelectionMode.MULTIPLE);

		inRangeOverlay = new UniqueItemOverlay(getResources().getDrawable(R.drawable.wifi_10), mapView);
		inRangeOverlay.addTapListener(itemTapListener);
		outOfRangeOverlay = new UniqueItemOverlay(getResources().getDrawable(R.drawable.wifi_10), mapView);
		outOfRangeOverlay.addTapListener(itemTapListener);

		// The map draws overlays in list order, so the range layers are drawn above the location
		// and marker layers.
		List<Overlay> mapOverlays = mapView.getOverlays();
		mapOverlays.add(currentLocationOverlay);
		mapOverlays.add(markerOverlay);
		mapOverlays.add(inRangeOverlay);
		mapOverlays.add(outOfRangeOverlay);

		NetworksMapResultsCallback searchCallback = new NetworksMapResultsCallback(this);
		locationSpinnerController = new CountryCityLocator(
				this,
				searchCallback,
				(Spinner) findViewById(R.id.hotspot_locator_country),
				(Spinner) findViewById(R.id.hotspot_locator_city),
				true);

		locationSpinnerController.refreshSpinners();
		locationSpinnerController.enable();

		Intent intent = getIntent();
		// Runs last because it needs the overlays, controller, messageHandler and addressField set
		// up above.
		handleIntent(intent);
	}


	/**
	 * An offline search key restores and posts the country/city selection; search params with text
	 * move the map to their location and send the text as an address query; otherwise the stored
	 * location is shown.
	 */
	private void handleIntent(Intent intent) {
		HotSpotOfflineSearchTaskParams offlineSearchKey = intent.getParcelableExtra(
				NetworksListActivity.EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS_KEY);
		// Overwritten on every call, so it becomes null when the intent carries only the offline
		// key or no params.
		searchParams =
				intent.getParcelableExtra(NetworksListActivity.EXTRA_HOTSPOT_SEARCH_PARAMS_KEY);

		if (offlineSearchKey != null) {
			locationSpinnerController.restoreSelection(offlineSearchKey.getCountry(), offlineSearchKey.getCity());
			locationSpinnerController.postSelection(offlineSearchKey.getCountry(), offlineSearchKey.getCity());
		} else if (searchParams != null && searchParams.getSearchText() != null) {
			Message message = new Message();
			String query = searchParams.getSearchText();
			moveToPoint(searchParams.getLocation());
			message.obj = query;

			addressField.setText(query);
			messageHandler.sendMessage(message);
		} else {
			showLocation(LocationUtils.getStoredLocation(this));
		}
	}


	/**
	 * For a null location a waiting toast is shown and the stored location is tried; if that is
	 * also null, moveToPoint falls back to the configured default view.
	 */
	private void showLocation(final GeoLocation geoLocation) {
		GeoPoint point = null;
		if (geoLocation != null) {
			point = geoLocation.getGeoPoint();
		} else {
			Toast.makeText(this, R.string.maps_waiting_for_location, Toast.LENGTH_SHORT).show();
			GeoLocation storedLocation = LocationUtils.getStoredLocation(NetworksMapActivity.this);
			if (storedLocation != null) {
				point = storedLocation.getGeoPoint();
			}
		}
		moveToPoint(point);
	}

	/**
	 * A non-null point replaces the current-location marker, animates there and calls
	 * onMapChanged, which posts a search; a null point clears the marker and animates to the
	 * configured default at the configured zoom without posting a search.
	 */
	private void moveToPoint(GeoPoint point) {
		if (point != null) {
			currentLocationOverlay.clearItems();
			currentLocationOverlay.addBalloonItem(
					new BalloonItem(new OverlayItem(point, getString(R.string.current_location_hint), null),
							BalloonStyle.COMPLEX));
			mapView.getController().animateTo(point);
			MoveCause changeSource = MoveCause.PROGRAMATICALLY;
			onMapChanged();
		} else {
			currentLocationOverlay.clearItems();
			// get config values
			int gzoom;
			GeoPoint defaultPoint;
			// Any failure reading or parsing the configured zoom, latitude or longitude, such as a
			// non-numeric latitude string, falls back to DEFAULT_LOCATION at zoom 12, even if the
			// zoom itself was read.
			try {
				gzoom = getResources().getInteger(R.integer.config_mapview_default_zoom);
				defaultPoint = GeoLocation.toGeoPoint(Double.valueOf(getString(R.string.config_mapview_default_latitude)),
						Double.valueOf(getString(R.string.config_mapview_default_longitude)));
			} catch (Exception e) {
				// fallback
				Log.w(TAG, "Error during location parsing from configuration file. Using default location.");
				defaultPoint = DEFAULT_LOCATION;
				gzoom = 12;
			}
			mapView.getController().setZoom(gzoom);
			mapView.getController().animateTo(defaultPoint);
		}
	}

	/**
	 * Gets the LocationManager and listener lazily, then requests GPS updates spaced at least 5000
	 * ms and 20 m apart.
	 */
	private void startLocationUpdates() {
		if (locationManager == null) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		if (locationListener == null) {
			locationListener = new NetworksMapLocationListener(this);
		}

		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 20, locationListener);
	}

	/**
	 * Nulls the listener after removing it, so a second call does nothing and the next
	 * startLocationUpdates creates a fresh one.
	 */
	private void stopLocationUpdates() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
	}

	/**
	 * Dialogs built here are cached by the activity, so a progress dialog's text reflects the
	 * city, country or address current when it was first created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case SEARCH_LOCATION_PROGRESS_DIALOG:
				String location = locationSpinnerController.getSelectedCity() + ", " +
						locationSpinnerController.getSelectedCountry();
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(Html.fromHtml(getString(
						R.string.search_in_progress, new Object[]{location})));
				((ProgressDialog) dialog).setCancelable(false);
				break;
			case SEARCH_ADRESS_PROGRESS_DIALOG:
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(Html.fromHtml(getString(
						R.string.search_in_progress, new Object[]{addressField.getText()})));
				((ProgressDialog) dialog).setCancelable(false);
				break;
			case DIALOG_GPS_ERROR:
				dialog = new GpsProviderDialog(this, this);
				break;
			case COUNTRY_CITY_PICK_DIALOG:
				dialog = new SpinnerDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public final void onMapChanged() {
		messageHandler.sendEmptyMessage(0);
	}

	@Override
	public void finish() {
		super.finish();
		stopLocationUpdates();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.networks_menu, menu);

		MenuItem help = menu.findItem(R.id.menu_help);
		help.setIcon(android.R.drawable.ic_menu_help);
		MenuItem status = menu.findItem(R.id.menu_status);
		status.setIcon(android.R.drawable.ic_menu_info_details);
		MenuItem settings = menu.findItem(R.id.menu_settings);
		settings.setIcon(android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocationUpdates();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEARCH)) {
			Message message = new Message();
			String query = intent.getStringExtra(SearchManager.QUERY);
			message.obj = query;

			addressField.setText(query);

			messageHandler.sendMessage(message);
		} else if (intent.getParcelableExtra(NetworksListActivity.EXTRA_HOTSPOT_SEARCH_PARAMS_KEY) != null ||
				intent.getParcelableExtra(NetworksListActivity.EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS_KEY) != null) {
			wasPaused = false;
			handleIntent(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_status:
				Intent networkInfoIntent = new Intent(NetworksMapActivity.this, StatusActivity.class);
				// CLEAR_TOP brings back an existing StatusActivity in the task instead of stacking
				// another one.
				networkInfoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(networkInfoIntent);
				return true;
			case R.id.menu_settings:
				startActivity(new Intent(NetworksMapActivity.this, SettingsActivity.class));
				return true;
			case R.id.menu_help:
				Intent help = new Intent(this, HelpActivity.class);
				help.putExtra("URL", "file:///android_asset/help/networks.html");
				startActivity(help);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopLocationUpdates();

		// turn off country-city finding receiver
		if (countryCityReceiver != null) {
			Log.d(TAG, "Unregistering countryCityListBroadcastReceiver");
			unregisterReceiver(countryCityReceiver);
			countryCityReceiver = null;
		}

		sidListRev = AppPreferences.getInt(this, "sid_list_rev", 1);
		wasPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Not registered: finish before using the fields onCreate left null.
		if (!AppPreferences.getBoolean(this, "registered")) {
			finish();
			return;
		}

		locationSpinnerController.refreshSpinners();
		locationSpinnerController.enable();
		startLocationUpdates();

		// refresh the search if the hotspot database was changed
		int newRev = AppPreferences.getInt(this, "sid_list_rev", 1);
		// Example: sid_list_rev was 3 at pause and is 4 now, so message 0 re-runs the search and
		// the country list is reloaded.
		if (wasPaused && newRev != sidListRev) {
			Log.i(TAG, "Perform onResume() search - hotspot database was changed");
			messageHandler.sendEmptyMessage(0);
			locationSpinnerController.updateCountries(true);
		}
		wasPaused = false;

		if (countryCityReceiver == null) {
			countryCityReceiver = new NetworksMapReceiver(this);
		}
		registerReceiver(countryCityReceiver,
				new IntentFilter("com.mobily.accuroam.receivers.ACTION_UPDATE_COUNTRY_CITY_LIST"));
		Log.d(TAG, "Registering countryCityListBroadcastReceiver");

		if (locationSpinnerController != null) {
			// The refresh runnable is posted to the main thread and runs after onResume returns.
			new Handler().post(new NetworksMapRefreshRunnable(this));
		}
	}
}
