/*
 * Lists hotspot networks found by a search and lets the user search by typed address, by country
 * and city spinners, or by the device's stored location. onCreate does its setup only when the
 * "registered" preference is set. It wires the address field, buttons, a message handler and a
 * CountryCityLocator over two spinners, starts GPS updates, then lets handleIntent pick a search
 * from the intent extras. Searches run in HotSpotSearchTask or CombinedHotSpotSearchTask, which
 * report to callback objects given this activity. Location updates and a country and city list
 * receiver start in onResume and are released in onPause.
 */
package com.talrovel.accuroam.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.activities.ui.NetworkListPresenter;
import com.talrovel.accuroam.activities.ui.NetworkManageDialog;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.NavigationUtils;
import com.talrovel.accuroam.util.SearchFeedback;
import com.talrovel.accuroam.util.WifiUtils;

public class NetworksListActivity
    extends Activity {
    static final String logTag = AppPreferences.getTag(NetworksListActivity.class);

    /**
     * Extra carrying HotSpotSearchTaskParams; handleIntent and onNewIntent read it.
     */
    public static final String EXTRA_HOTSPOT_SEARCH_PARAMS_KEY = NetworksListActivity.class.getName()
            + ".EXTRA_HOTSPOT_SEARCH_PARAMS";

    /**
     * Extra carrying HotSpotOfflineSearchTaskParams with the country and city to select.
     */
    public static final String EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS_KEY = NetworksListActivity.class.getName()
             + ".EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS";
             
    /**
     * Extra holding a SearchFeedback constant name; handleIntent only reacts to
     * NO_SEARCH_RESULTS_ON_MAP_VIEW.
     */
    public static final String EXTRA_LAUNCH_REASON_KEY = NetworksListActivity.class.getName()
        + ".EXTRA_LAUNCH_REASON";
    
    /**
     * Int extra; onCreate shows the offline-mode dialog when it equals 10.
     */
    public static final String EXTRA_CONNECTION_OFFLINE_MODE_KEY = NetworksListActivity.class.getName()
    + ".EXTRA_CONNECTION_OFFLINE_MODE";

    CountryCityLocator hotspotLocator;

    EditText addressField;

    NetworkListPresenter viewHelper;

    Handler messageHandler;

    /**
     * Set from a config integer in onCreate and used as the accuracy of current-location searches.
     */
    int minAccuracyMeters;

    /**
     * Parameters of the latest online search, replaced by handleIntent and searchCurrentLocation
     * and handed to the map view on back.
     */
    protected HotSpotSearchTaskParams searchParams;

    /**
     * Set in onResume and cleared in onPause, whose null check keeps the receiver from being
     * unregistered twice.
     */
    private BroadcastReceiver countryCityReceiver;

    /**
     * Shows the please-wait dialog before starting the task; the callback gets the same parameters
     * as the task.
     */
    void runSearch(HotSpotSearchTaskParams searchParams) {
        showDialog(832);
        HotSpotSearchTask geoSearchTask = new HotSpotSearchTask(this, new NetworksListGeocodeSearchCallback(this, searchParams));
        geoSearchTask.execute(new HotSpotSearchTaskParams[]{searchParams});
    }

    private boolean handleIntent(Intent intent) {
        // Both extras are read on each call and are null when absent; the field is overwritten
        // even when the intent carries no online parameters.
        searchParams = intent.getParcelableExtra(EXTRA_HOTSPOT_SEARCH_PARAMS_KEY);
        HotSpotOfflineSearchTaskParams offlineSearchParams = intent.getParcelableExtra(EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS_KEY);
        boolean searchPerformed = false;
        String launchReason;
        if (intent.hasExtra(EXTRA_LAUNCH_REASON_KEY)) {
            // An unknown or missing reason name makes valueOf throw, which is swallowed so the
            // search below still runs; only the no-results-on-map reason shows a toast.
            try {
            	launchReason = intent.getStringExtra(EXTRA_LAUNCH_REASON_KEY);
				SearchFeedback searchFeedback = SearchFeedback.valueOf(launchReason); 
				if (searchFeedback == SearchFeedback.NO_SEARCH_RESULTS_ON_MAP_VIEW) {
                	Toast.makeText(this, R.string.unknown_hotspot_location, Toast.LENGTH_SHORT).show();                    
                }
            } catch (Exception e) {
                // nothing
            }
        }
        // With both parameter sets the spinners and text are restored and a combined search runs;
        // offline only restores and posts the spinner selection; online only runs a geocode
        // search; neither falls back to the stored location.
        if (offlineSearchParams != null && searchParams != null) {
            // restore offline selection
            hotspotLocator.restoreSelection(offlineSearchParams.getCountry(), offlineSearchParams.getCity());
            // restore search text
            String addressText = searchParams.getSearchText();
            addressField.setText(addressText);
            // automatically search hotspots with the restored selection and text
            HotSpotSearchTaskParams searchParams2 = this.searchParams;
            String country = offlineSearchParams.getCountry();
            String city = offlineSearchParams.getCity();

            // Unlike runSearch, this path shows no please-wait dialog before the task starts.
            CombinedHotSpotSearchTask offlineTask = new CombinedHotSpotSearchTask(this, country, city, new NetworksListSearchResultCallback(this));
            offlineTask.execute(new HotSpotSearchTaskParams[]{searchParams2});
            searchPerformed = true;
        }
        else if (offlineSearchParams != null) {
        	hotspotLocator.restoreSelection(offlineSearchParams.getCountry(), offlineSearchParams.getCity());
        	// postSelection gets the same country and city right after the restore, and this
        	// branch reports a search as done.
        	hotspotLocator.postSelection(offlineSearchParams.getCountry(), offlineSearchParams.getCity());
        	searchPerformed = true;
        }
        else if (searchParams != null) {
            String addressText = searchParams.getSearchText();
            addressField.setText(addressText);
            runSearch(searchParams);
            searchPerformed = true;
        }
        else {
            // Returns false when no location is stored, which makes onCreate send the handler's
            // default message.
            searchPerformed = searchCurrentLocation();
        }
        return searchPerformed;
    }

    final boolean searchCurrentLocation() {
    	boolean locationAvailable = false;
        // Uses the last stored location, not a fresh GPS fix.
        GeoLocation myLocation = LocationUtils.getStoredLocation(this);
        if (myLocation != null) {
        	addressField.setText(null);
            // No text, start 0, page size 0 and unlimited results (maxResults stays -1) for a
            // near-area search at the configured accuracy.
            searchParams = new HotSpotSearchTaskParams(null, myLocation.getGeoPoint(), 0, 0, minAccuracyMeters, false, SearchMode.NEAR_AREA);
            // The field is emptied so the current-location hint is what shows.
            addressField.setText("");
            addressField.setHint(R.string.current_location_hint);
            runSearch(searchParams);
            locationAvailable = true;
        }
        return locationAvailable;
    }

    private LocationListener locationListener;
    private LocationManager locationManager;

    /**
     * Manager and listener are created lazily and kept, so repeated calls from onCreate and
     * onResume reuse them.
     */
    private void startLocationUpdates() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationListener == null) {
            locationListener = new NetworksListLocationListener(this);
        }
        // GPS updates arrive at most every 5000 ms and only after 20 metres of movement.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 20.0f, locationListener);
        
    }

    private void stopLocationUpdates() {
        // locationManager is set before locationListener is ever created, so a non-null listener
        // means the manager exists; clearing the listener makes further calls no-ops until it is
        // recreated.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }
    
    @Override
    public void finish() {
    	super.finish();
    	// Stops GPS updates as soon as the activity is finishing; the later call from onDestroy
    	// then finds no listener and does nothing.
    	stopLocationUpdates();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Uses a 32-bit RGBA window format once the window exists.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }
    
    @Override
    public void onBackPressed() {
    	// The default back handling finishes this activity first; the map is tried only when the
    	// presenter has portal networks, and the status view opens when there are none or the map
    	// could not be opened.
    	super.onBackPressed();
    	// try the map view first, otherwise fall back to the status view
    	if (!viewHelper.hasPortalNetworks() || !NavigationUtils.openMapIfOnline(this, searchParams, hotspotLocator.getSearchParams())) {
            NavigationUtils.openStatus(this);
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPreferences.getBoolean(this, "registered")) {
        	// Everything below runs only for a registered user; otherwise fields stay null and
        	// onResume finishes the activity.
        	minAccuracyMeters = getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters);
            // Must precede setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);        
            setContentView(R.layout.networks_list_view);
            addressField = (EditText) findViewById(R.id.hotspot_locator_address);
            addressField.setOnEditorActionListener(new NetworksListEditorActionListener(this));
            ImageButton showMyLocationButton = (ImageButton) findViewById(R.id.networks_list_view_show_my_location_button);
            showMyLocationButton.setOnClickListener(new NetworksListSearchClickListener(this));
            findViewById(R.id.networks_list_accordion);
            viewHelper = new NetworkListPresenter(this);
            Button mapViewButton = (Button) findViewById(R.id.networks_list_view_go_to_map_view_button);        
            // only enable this button if wi-fi or mobile data is active
            mapViewButton.setEnabled(WifiUtils.isWifiActive(this) || WifiUtils.isMobileDataActive(this));
            if (!mapViewButton.isEnabled()) {
                mapViewButton.setVisibility(View.GONE);
            }
            mapViewButton.setOnClickListener(new NetworksListFavoriteClickListener(this));
            messageHandler = new NetworksListSearchHandler(this);
            // The locator drives the country and city spinners and reports through
            // NetworksListSearchCallback.
            hotspotLocator = new CountryCityLocator(this, 
          		  new NetworksListSearchCallback(this), 
          		  (Spinner) findViewById(R.id.hotspot_locator_country),
          		  (Spinner) findViewById(R.id.hotspot_locator_city), 
          		  false);        
            // Spinners are filled and the locator enabled before handleIntent may restore a
            // selection into them.
            hotspotLocator.refreshSpinners();
            hotspotLocator.enable();
            // Location updates start before the intent is handled.
            startLocationUpdates();
            boolean intentHandled = handleIntent(getIntent()); 
            // Message 0 goes to the handler only when the intent led to no search.
            if (!intentHandled) {
            	// nothing was searched from the intent, let the handler start the default search
                messageHandler.sendEmptyMessage(0);
            }
            // check whether the activity was started in offline mode
            int offlineMode = getIntent().getIntExtra(EXTRA_CONNECTION_OFFLINE_MODE_KEY, 0);
            // The extra defaults to 0 when missing, so the offline dialog appears only when the
            // launching intent sets 10.
            if (offlineMode == 10) {
            	showDialog(1605);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        String searchText = null;
        switch (id) {
            case 37268: // searching the selected country and city
                // onCreateDialog runs only the first time an id is shown, so this text holds the
                // country and city selected then, for example "Spain, Madrid".
                searchText = hotspotLocator.getSelectedCountry() + ", " + hotspotLocator.getSelectedCity();
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(Html.fromHtml(getString(R.string.search_in_progress, searchText)));
                ((ProgressDialog) dialog).setCancelable(false);
                break;
            case 832: // please wait
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setCancelable(false);
                break;
            case 9667698: // manage network
                // Arguments given at creation; onPrepareDialog reloads them on every later show of
                // the same id.
                dialog = new NetworkManageDialog(this, args);
                break;
            case 9667697: // add network
            	dialog = new AddNetworkDialog(this, args);
            	break;
            case 1605: // offline mode
            	dialog = new OfflineModeDialog(this);
            	break;  
            case 916: // searching the entered address
                // As with the country and city dialog, the message captures the address text when
                // the dialog is first created.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(Html.fromHtml(getString(R.string.search_in_progress, addressField.getText())));
                ((ProgressDialog) dialog).setCancelable(false);
                break;
            default:
                // Unknown ids go to the one-argument base method.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.networks_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_help);
        menuItem.setIcon(android.R.drawable.ic_menu_help);
        menuItem = menu.findItem(R.id.menu_status);
        menuItem.setIcon(android.R.drawable.ic_menu_info_details);
        menuItem = menu.findItem(R.id.menu_settings);
        menuItem.setIcon(android.R.drawable.ic_menu_preferences);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After finish has already stopped updates, this call finds a null listener and does
        // nothing.
        stopLocationUpdates();
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        // Logs the action, or a placeholder text when there is none.
        Log.i(logTag, intent.getAction() == null ? "null value for newIntent.getAction()" : intent.getAction());
        // A search query is copied into the address field and sent to the handler as the message
        // object, which performs the search.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEARCH)) { // handling search intent from the search bar
            Message message = new Message();
            message.obj = intent.getStringExtra(SearchManager.QUERY);
            addressField.setText((String) message.obj);
            messageHandler.sendMessage(message);
        }
        else if (intent.getParcelableExtra(EXTRA_HOTSPOT_SEARCH_PARAMS_KEY) != null || intent.getParcelableExtra(EXTRA_HOTSPOT_OFFLINE_SEARCH_PARAMS_KEY) != null) {
            // Other new intents are handled only when they carry a parameter extra; whether a
            // search ran is ignored here.
            handleIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_status:
                intent = new Intent(this, StatusActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu_settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.menu_help:
                intent = new Intent(this, HelpActivity.class);
                intent.putExtra("URL", "file:///android_asset/help/networks.html");
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is removed but kept, so onResume re-registers the same object.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (countryCityReceiver != null) {
            Log.d(logTag, "Unregistering countryCityListBroadcastReceiver");
            // Unregistered and cleared so onResume registers a fresh receiver.
            unregisterReceiver(countryCityReceiver);
            countryCityReceiver = null;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Runs before every show of a managed dialog, pushing the current args into the dialog
        // created earlier.
        switch (id) {
            case 9667697: // add network
                ((AddNetworkDialog) dialog).loadArguments(args);
                break;
            case 9667698: // manage network
                ((NetworkManageDialog) dialog).populateOptions(args);
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppPreferences.getBoolean(this, "registered")) {
            // onCreate skipped setup for an unregistered user, which is also why hotspotLocator
            // can be null below.
            finish();
        }
        else {
            if (hotspotLocator != null) {
            	// The refresh is posted, so it runs after onResume returns.
            	Handler handler = new Handler();
            	Runnable runnable = new NetworksListRefreshRunnable(this); 
            	handler.post(runnable);
            }
            if (countryCityReceiver == null) {
                countryCityReceiver = new NetworksListWifiReceiver(this);
            }
            // Registered on every resume, matching the unregister in onPause.
            registerReceiver(countryCityReceiver, new IntentFilter("com.mobily.accuroam.receivers.ACTION_UPDATE_COUNTRY_CITY_LIST"));
            Log.d(logTag, "Registering countryCityListBroadcastReceiver");
            startLocationUpdates();
        }
    }

}
