/*
 * Reconciles the device's saved Wi-Fi configurations with whitelisted hotspots from the database.
 * handleIntent checks preferences and Wi-Fi state, deduplicates scan results and saved
 * configurations, then passes one shared list of NetworkProfile through three steps. buildProfiles
 * makes profiles from saved configurations and from unconfigured scan results. prepareProfiles
 * sets priorities and picks an ADD, UPDATE, REMOVE or LEAVE action, dropping some profiles.
 * applyProfiles writes those actions to WifiManager, enables accepted networks, saves and
 * reconnects. hotspotDao must be set in onCreate before buildProfiles runs.
 */
package com.talrovel.accuroam.service;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.R;
import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.ScanMatch;
import com.talrovel.accuroam.model.SecurityType;
import com.talrovel.accuroam.model.hotspot.Hotspot;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.util.HotSpotFilter;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.NetworkUtils;
import com.talrovel.accuroam.util.PriorityScanResult;
import com.talrovel.accuroam.util.WifiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WifiProfilesManagingService extends WakefulIntentService {

    private static final String TAG = AppPreferences.getTag(WifiProfilesManagingService.class);
    /**
     * Created in onCreate and used only by buildProfiles; prepareProfiles opens its own HotSpotDao
     * instances.
     */
    private HotSpotDao hotspotDao;

    public WifiProfilesManagingService() {
        super("WifiProfilesManagingService");
    }

    /**
     * configurationOrder decides which of a group of duplicate configurations survives in
     * removeDuplicateNetworks; priorityOrder sorts profiles at the start of prepareProfiles.
     */
    protected static final Comparator configurationOrder = new NetworkIdComparator();
    private static final Comparator priorityOrder = new PriorityComparator();

    /**
     * Linear search that returns the first match whose network pair holds this scan result as its
     * second element, or null.
     */
    private static ScanMatch find(List<ScanMatch> matches, ScanResult scanResult) {

        for (ScanMatch match : matches) {
            if(match.getNetworkPair().second.equals(scanResult))
                return match;
        }

        return null;
    }

    /**
     * Returns the same list minus duplicates, or null when the list is null or any configuration
     * has a null SSID; handleIntent stops on null.
     */
    private static List<WifiConfiguration> removeDuplicateNetworks(WifiManager wifiManager, List<WifiConfiguration> configurations) {

        // remove duplicate configurations
        if (configurations != null) {
            Set<WifiConfiguration> duplicateConfigurations = new HashSet<WifiConfiguration>();

            for (WifiConfiguration configuration : configurations) {

                // One null SSID aborts the whole pass. The result becomes null and nothing is
                // removed from the list or from WifiManager.
                if (configuration.SSID == null) {
                    Log.w(TAG, "Skipping!!! Null config found: " + configuration);
                    duplicateConfigurations = null;
                    break;
                }

                // A configuration already marked for removal is skipped, so it never picks a
                // survivor of its own.
                if (!duplicateConfigurations.contains(configuration)) {

                    List<WifiConfiguration> duplicates = WifiUtils.findDuplicateConfigurations(configuration, configurations);

                    if (!duplicates.isEmpty()) {
                        // keep the first configuration in order, drop the others
                        duplicates.add(configuration);
                        // Example: for A with duplicates [B, C] the list becomes [B, C, A]; after
                        // sorting by configurationOrder the first entry is kept and the other two
                        // are marked.
                        Collections.sort(duplicates, configurationOrder);
                        duplicates.remove(0);
                        duplicateConfigurations.addAll(duplicates);
                    }
                }
            }

            if (duplicateConfigurations == null) {
                configurations = null;
            } else {
                // Removal waits until after the loop so the list is not changed while it is
                // iterated; each marked configuration leaves both the returned list and
                // WifiManager, by networkId.
                for (WifiConfiguration config : duplicateConfigurations) {
                    configurations.remove(config);
                    wifiManager.removeNetwork(config.networkId);
                }
            }

        }

        return configurations;
    }

    /**
     * Builds one profile per existing configuration with an SSID, plus one new open configuration
     * per unconfigured scan result that passes the hotspot and location checks below.
     * prepareProfiles later decides each profile's action.
     */
    private List<NetworkProfile> buildProfiles(List<ScanResult> scanResults, List<WifiConfiguration> configurations, GeoLocation location) {
        // hotspots from the database matching the scanned SSIDs
        List<Hotspot> matchedHotspots = hotspotDao.findFromScanResults(scanResults, location, getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters));

        int matchCount = matchedHotspots.size();

        Log.i(TAG, "Found: " + matchCount + " hotspots (but it could be more available in the database) in application whitelist using SSIDs from scan results.");

        Log.i(TAG, "Step 1: preparing configuration list... ");
        List<NetworkProfile> adjustedNetworks = new ArrayList<NetworkProfile>();

        for (WifiConfiguration current : configurations) {
            StringBuilder message = new StringBuilder();
            if (current.SSID != null) {

                List<Hotspot> configMatches = WifiUtils.findMatchingHotspots(current, matchedHotspots);

                // Starts at 0, so a configuration whose matching hotspots have priorities 4 and 9
                // gets 9, and one with no match gets 0.
                long matchPriority = 0L;

                for (Hotspot matchedCurHotspot : configMatches) {
                    if (matchedCurHotspot.getPriority() > matchPriority) {
                        matchPriority = matchedCurHotspot.getPriority();
                    }
                }

                // The boolean argument is true exactly when no matched hotspot fits this
                // configuration.
                adjustedNetworks.add(new NetworkProfile(current, WifiUtils.findMatchingHotspots(current, matchedHotspots).size() > 0 ? false : true, matchPriority));
                Log.i(TAG, message.append("Adding EXISTING WiFi configuration: ").append(current).toString());
            } else {
                Log.w(TAG, message.append( "Skipping EXISTING/EMPTY WiFi configuration: ").append(current).toString());
            }
        }

        List<ScanMatch> matches;

        // Only scan results with no existing configuration can add profiles here; configured
        // networks were covered in step 1.
        for (ScanResult result : scanResults) {
            WifiConfiguration conf = WifiUtils.findMatchingConfiguration(result, configurations);
            StringBuilder message = new StringBuilder();
            Log.i(TAG, message.append("Wifi Configuration for scan result ").append(result.SSID).append(": ").append(conf).append(", status: ").append(conf != null ? conf.status : "-1").toString());
            if (conf == null) {
                // Matching runs on this single result, so find can pick its ScanMatch out of the
                // returned list.
                matches = HotSpotFilter.matchScanResults(Arrays.asList(result), matchedHotspots, location, getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters));
                ScanMatch scanMatch = find(matches, result);

                // no match for this scan result: skip it
                if (scanMatch != null) {
                    // Copied so hotspots can be removed from it while the original matched list is
                    // iterated.
                    List<Hotspot> hotspotsToUse = new ArrayList<Hotspot>(scanMatch.getMatchedHotspots());

                    boolean add = false;

                    // With a location, add stays false unless hasReachableHotspot finds a hotspot,
                    // so unreachable scan results are skipped.
                    if (location != null) {
                        //does hotspot address match location we get from system?
                        if (hasReachableHotspot(scanMatch.getMatchedHotspots(), location)) {
                            // keep only hotspots with coordinates within distance
                            for (Hotspot hotspot : scanMatch.getMatchedHotspots()) {
                                // Hotspots without coordinates are dropped here even though
                                // hasReachableHotspot counted them; they come back below if no
                                // located hotspot is in range.
                                if (hotspot.getCoordinates() == null) {
                                    hotspotsToUse.remove(hotspot);
                                } else if (!LocationUtils.isWithinDistance(location, hotspot.getCoordinates(), getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters))) {
                                    hotspotsToUse.remove(hotspot);
                                }
                            }

                            // Example: A has no coordinates and B lies outside the radius. Both
                            // are removed above, the list is empty, A is re-added, and the result
                            // is added with [A].
                            if (hotspotsToUse.isEmpty()) {
                                for (Hotspot hotspot : scanMatch.getMatchedHotspots()) {
                                    if (hotspot.getCoordinates() == null) {
                                        //address not known yet, check
                                        hotspotsToUse.add(hotspot);
                                    }
                                }
                                add = true;
                            } else {
                                // there is an address and we are within distance
                                add = true;
                            }
                        }
                    } else {
                        // have no location
                        add = !hotspotsToUse.isEmpty();
                    }

                    if (add) {
                        // New profiles start from an open configuration for the scanned SSID, with
                        // the highest priority of its matched hotspots.
                        WifiConfiguration newConfiguration = WifiUtils.createOpenConfiguration(result.SSID);
                        adjustedNetworks.add(new NetworkProfile(newConfiguration, hotspotsToUse.size() > 0 ? false : true, scanMatch.getMaxPriority()));
                        Log.i(TAG, "Adding NEW WiFi configuration: " + newConfiguration);
                    }
                }
            }
        }
        return adjustedNetworks;
    }

    /**
     * Writes a locally changed configuration back. For an enabled configuration it then calls
     * submit again: on success the id is queued in networksToEnable for applyProfiles, and on
     * failure the network is disabled at once.
     */
    private void updateProfile(WifiManager wifiManager, NetworkProfile profile, List<Integer> networksToEnable, GeoLocation location) {
        // changed marks a configuration changed locally. Only then is it written to the
        // WifiManager.
        if (profile.changed)
        {
            wifiManager.updateNetwork(profile.config);
            logProfileAction(" Update ", profile);
        }

        if (profile.config.status == WifiConfiguration.Status.ENABLED) {
            if (profile.submit(this, profile.securityType.isOpen(), location))
            {
                //successfully submitted, update
                networksToEnable.add(profile.config.networkId);
                logProfileAction(" Updating and enabling ", profile);
            } else
            {
                wifiManager.disableNetwork(profile.config.networkId);
                logProfileAction(" Updating and disabling ", profile);
            }
        }
    }

    /**
     * Carries out each profile's action in list order, then enables the queued networks, saves,
     * and reconnects.
     */
    private void applyProfiles(WifiManager wifiManager, List<NetworkProfile> profiles, GeoLocation location, String connectedTo) {
        List<Integer> networksToEnable = new ArrayList<Integer>();

        for (NetworkProfile profile : profiles) {
            // A changed profile with action REMOVE or LEAVE is still written by updateProfile
            // first; the switch below then runs its own action too, so a REMOVE still deletes the
            // network.
            if (profile.changed && profile.action != ProfileAction.UPDATE && profile.action != ProfileAction.ADD) {
                //if configuration changed?/exists
                Log.e(TAG, "Logic error: configuration changed but action (" + profile.action.toString() + " is different than UPDATE and ADD. Performing UPDATE.");
                updateProfile(wifiManager, profile, networksToEnable, location);
            }

            switch (profile.action) {
                case ADD: 
                    // New configurations are submitted with true as the second argument whatever
                    // their security type. If submit fails, the network is still added, but
                    // disabled.
                    boolean submitted = profile.submit(this, true, location);
                    if ( !submitted)
                        profile.config.status = WifiConfiguration.Status.DISABLED;
                    int id = wifiManager.addNetwork(profile.config);
                    // addNetwork returns -1 on failure, so only a real id is queued for enabling.
                    if (submitted && id != -1)
                        networksToEnable.add(id);

                    logProfileAction(" Adding ", profile);
                    break;
                case UPDATE:
                    //configuration exists and has changed
                    updateProfile(wifiManager, profile, networksToEnable, location);

                    break;
                case REMOVE:

                    logProfileAction(" Removing ",  profile);

                    wifiManager.removeNetwork(profile.config.networkId);
                    break;
                case LEAVE:
                    //if configuration exists, do nothing

                    logProfileAction("leave", profile);

                    break;
            }
        }

        // Enabling waits until every add, update and remove is done.
        for (Integer networkId : networksToEnable) {
            Log.i(TAG, "networksToEnable id is " + networkId);
            WifiUtils.enableNetwork(wifiManager, networkId, false);
        }

        // Save and reconnect only when at least one network was queued.
        if(!networksToEnable.isEmpty()){

            Log.i(TAG, "Wifi Profile Action: Saving...");
            boolean saveResult = wifiManager.saveConfiguration();
            Log.i(TAG, "Wifi Profile Action: End: " + saveResult);

            // reconnect is called only when no SSID is connected, so an existing connection is not
            // disturbed here.
            if(WifiUtils.getConnectedSsid(this) == null){
                Log.i(TAG, "wifiManager.reconnect()");
                wifiManager.reconnect();
            }
        }

        // Runs even when nothing was enabled. connectedTo is null when handleIntent found no
        // highest-priority network passing its checks.
        WifiUtils.reconnectToSsid(this, connectedTo);
    }

    private static void logProfileAction(String action, NetworkProfile profile) {
        StringBuilder message = new StringBuilder();
        message.append("Wifi Profile Action: ").append(action).append(" ");
        // The ENABLED or DISABLED word is left out for ADD actions.
        if (!ProfileAction.ADD.equals(profile.action)) { 
            message.append(profile.config.status == WifiConfiguration.Status.DISABLED ? "DISABLED" : "ENABLED");
        }
        message.append(" configuration: ").append(profile.config.SSID).append(" with priority ").append(profile.config.priority);
        Log.i(TAG, message.toString());
    }

    /**
     * Removes duplicates from the caller's list in place, so buildProfiles and
     * findHighestPriorityNetwork later see the deduplicated results.
     */
    private static void logScanResults(List<ScanResult> scanResults) {
        int listSize = scanResults.size();
        WifiUtils.removeDuplicateScanResults(scanResults);

        if (listSize != scanResults.size())
            Log.w(TAG, "Removed: " + (listSize - scanResults.size()) + " duplicates from scan results");

        for (ScanResult result : scanResults) {
            Log.i(TAG, "Scan result: " + result.SSID + ", " + result.BSSID + ", " + result.capabilities);
        }
    }

    /**
     * True at the first hotspot that has no coordinates or lies within the configured accuracy
     * radius of location; false for an empty list.
     */
    private boolean hasReachableHotspot(List<Hotspot> matchedHotspots, GeoLocation location){

        for(Hotspot hotspot : matchedHotspots) {
            if (hotspot.getCoordinates() == null) {
                return true;
            } else {
                if (LocationUtils.isWithinDistance(hotspot.getCoordinates(), location, getResources().getInteger(R.integer.config_call_home_min_location_accuracy_meters)))
                    return true;
            }
        }

        return false;
    }

    /**
     * Sorts the profiles, then sets each one's priority, changed flag and action, removing some
     * from the list. Afterwards it raises the current network's priority above every attempted
     * profile.
     */
    private void prepareProfiles(List<NetworkProfile> adjustedNetworks, GeoLocation location) {
        Log.i(TAG, "Now have " + adjustedNetworks.size() + " to process.");

        Log.i(TAG, "Step 2: process and sort...");

        Collections.sort(adjustedNetworks, priorityOrder);

        Iterator<NetworkProfile> it = adjustedNetworks.iterator();

        while (it.hasNext())
        {
            NetworkProfile profile = it.next();

            // Called with profile.securityType.isOpen(), whereas new configurations in
            // applyProfiles are submitted with true.
            boolean submit = profile.submit(this, profile.securityType.isOpen(), location);

            HotSpotDao dao = new HotSpotDao(this);
            // A fresh DAO for each profile. The lookup uses the accuracy from LocationUtils rather
            // than the resource value used in buildProfiles, and passes every SsidType.
            boolean known = dao.hasHotspot(profile.getSsid(), location, LocationUtils.getMinAccuracyMeters(this), false, SsidType.values());

            // Only an open configuration whose SSID is known near the location counts; a null
            // config gives false.
            boolean hotspotsFound = profile.config != null ? WifiUtils.isOpenConfiguration(profile.config) && known : false;

            // attempted marks the profiles that the top-priority calculation below takes into
            // account.
            if (submit || hotspotsFound){
                profile.attempted = true;
            }

            if (submit) {
                // Only a changed priority marks the profile changed, so unchanged configurations
                // are not rewritten by updateProfile.
                if(profile.config.priority != profile.getPriority()){
                    profile.config.priority = profile.getPriority();
                    profile.changed = true;
                }

                Log.i(TAG, "Priority for " + profile.config.SSID + " is set to database calculated value of " + profile.getPriority());
            }

            // A WEP profile with a negative key index gets index 0 and is marked changed so
            // updateProfile writes it.
            if(profile.securityType == SecurityType.WEP & profile.config.wepTxKeyIndex < 0){
                profile.config.wepTxKeyIndex = 0;
                profile.changed = true;
            }

            if ( !hotspotsFound && !submit && profile.config.status != WifiConfiguration.Status.CURRENT )  {
                // nothing to submit and not the current network
                if (profile.config.networkId == -1) {
                    Log.d(TAG, "Removed: " + profile.config.SSID);
                    it.remove();
                }
                else
                    profile.action = ProfileAction.LEAVE;
            } else {
                if (profile.config.networkId == -1) {
                    // configuration not saved yet
                    if (submit || !hotspotsFound) {
                        profile.action = ProfileAction.ADD;
                    } else {
                        Log.d(TAG, "Removed: " + profile.config.SSID + " (2nd)");
                        it.remove();
                    }
                } else {
                    // Saved, known, not submitted: the profile is kept if the database has this
                    // SSID anywhere (null location, radius 0); otherwise it is removed from the
                    // device.
                    if ( hotspotsFound && !submit) {
                        if (new HotSpotDao(this).hasHotspot(profile.getSsid(), null, 0, false, SsidType.values()) ){
                            profile.action = ProfileAction.LEAVE;
                        } else {
                            profile.action = ProfileAction.REMOVE;
                        }
                    } else {
                        // Reached when submit is true, or when neither flag is set and the network
                        // is current. A non-current network is always rewritten, even if its
                        // priority did not change.
                        if (profile.config.status != WifiConfiguration.Status.CURRENT) {
                            profile.changed = true;
                            profile.action = ProfileAction.UPDATE;
                        } else {
                            profile.action = ProfileAction.LEAVE;
                        }
                    }
                }
            }
        }

        // Example: attempted priorities 3 and 7 give topPriority 7, and a saved current network at
        // 5 is raised to 8 below.
        int topPriority = -99999;

        for (NetworkProfile profile : adjustedNetworks) {
            if (profile.attempted && (profile.config.priority > topPriority))
                topPriority = profile.config.priority;
        }

        // keep the current network above all attempted ones
        for (NetworkProfile profile : adjustedNetworks) {
            if(profile.config.status == WifiConfiguration.Status.CURRENT
                    && profile.config.priority < topPriority
                    && profile.config.networkId != -1) {

                int newPriority = topPriority + 1;
                Log.i(TAG, "Changing the priority for current network " + profile.config.SSID + " from " + profile.config.priority + " to " + newPriority);
                profile.config.priority = newPriority;

                // LEAVE would skip the write, so it becomes UPDATE; a REMOVE keeps its action.
                if(profile.action == ProfileAction.LEAVE){
                    profile.changed = true;
                    profile.action = ProfileAction.UPDATE;
                }
            }
        }

        Log.i(TAG, "Now have " + adjustedNetworks.size() + " after processing.");
    }

    @Override
    final void handleIntent(Intent intent) {
        final WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        // Each thrown Exception only jumps to the catch, which returns. Any exception from this
        // block, including one from checkImsiChanged, also ends the run.
        try {
            // first check app is running and registered, dont update if not
           boolean registered = AppPreferences.getBoolean(this, "registered");

            if (!registered) {
                Log.i(TAG, "As registered is " + registered + " silently skipping.");
                throw new Exception();
            }

            if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                Log.i(TAG, "Wifi state is: " + wifiManager.getWifiState() + " silently skipping.");
                throw new Exception();
            }


            boolean isActive = AppPreferences.getBoolean(this, "active");

            if (!isActive) {
                Log.i(TAG, "As active is " + isActive + " silently skipping.");
                throw new Exception();
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            // While the supplicant is associating, the run is skipped so configurations are not
            // changed mid-connection.
            if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.ASSOCIATING) {
                Log.i(TAG, "We are ASSOCIATING silently skipping.");
                throw new Exception();
            }

            // allowRoaming is read here only for the log line below.
            boolean allowRoaming = AppPreferences.getBoolean(this, "allowRoaming");

            Log.i(TAG, "Processing WiFi profiles using with roaming allowed = " + allowRoaming + ".");
            
            NetworkUtils.checkImsiChanged(this, true);

        } catch (Exception e) { 
            return; 
        }

        List<ScanResult> scanResults = AppPreferences.emptyIfNull(wifiManager.getScanResults());

        logScanResults(scanResults);
        WifiUtils.logMaxPriority(this, scanResults);

        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        // remove duplicate networks
        configurations = removeDuplicateNetworks(wifiManager, configurations);

        // find locations
        GeoLocation location = LocationUtils.getValidLastLocation(this);

        try {
            // Null means getConfiguredNetworks returned null or removeDuplicateNetworks met a null
            // SSID.
            if (configurations == null) {
                Log.w(TAG, "WifiConfigurations are null or invalid. We are leaving without managing");
                throw new Exception();
            }

            Log.i(TAG, "Found " + configurations.size() + " wifi configurations and "
                    + " scan results. Using location: " + location + ".");

        } catch (Exception e) {
            return;
        }

        // ------------------------------ Preparation phase

        List<NetworkProfile> profiles = buildProfiles(scanResults, configurations, location);

        // Changes the list in place, removing entries and setting actions, before applyProfiles
        // reads it.
        prepareProfiles(profiles, location);

        Log.i(TAG, "Wifi Profile Action: Start");

        Log.i(TAG, "Step 3: processing returned list...");

        WifiUtils.logMaxPriority(this, scanResults);
        PriorityScanResult highestPriority = WifiUtils.findHighestPriorityNetwork(this, scanResults);

        // The reconnect target is passed only when the highest-priority result is valid and passes
        // the second check; otherwise null.
        applyProfiles(wifiManager, profiles, location, highestPriority.isValid() && highestPriority.isAccuRoamNetwork() ? highestPriority.getSsid() : null);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // IntentService calls onCreate before onHandleIntent, so hotspotDao is set before
        // buildProfiles uses it.
        this.hotspotDao = new HotSpotDao(this);
    }
}
