/*
 * Holds the best saved network found in one scan: its priority, network id, unquoted SSID and
 * whether the hotspot database knows it. findHighestPriorityNetwork in WifiUtils creates one, then
 * calls setResult and setAccuRoamNetwork each time a higher priority turns up, so these fields
 * always describe the same winning configuration. The caller reads it back through isValid, which
 * also logs the outcome together with the current supplicant state.
 */
package com.talrovel.accuroam.util;

import android.util.Log;

import com.talrovel.accuroam.AccuROAMApp;
import com.talrovel.accuroam.AppPreferences;

public class PriorityScanResult {
    private static final String tag = AppPreferences.getTag(PriorityScanResult.class);

    private boolean valid;
    private int networkId;
    private String ssid;
    private int priority;
    private boolean accuRoamNetwork;

    public PriorityScanResult() {
        this.valid = false;
        this.networkId = -1;
        this.ssid = null;
        // Floor for the strict "<" test in findHighestPriorityNetwork, so a first match at
        // priority 0 replaces it (-100000 < 0).
        this.priority = -100000;
        this.accuRoamNetwork = false;
    }

    /**
     * Marks the result valid, but a null ssid still makes isValid return false.
     */
    public final void setResult(int priority, int networkId, String ssid) {
        this.priority = priority;
        this.networkId = networkId;
        this.ssid = ssid;
        this.valid = true;
    }

    public final void setAccuRoamNetwork(boolean flag) {
        this.accuRoamNetwork = flag;
    }
    
    public final boolean isAccuRoamNetwork() {
        return this.accuRoamNetwork;
    }

    public final String getSsid() {
        return this.ssid;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final boolean isValid() {
        // Checked before the flag, so setResult with a null ssid still counts as invalid.
        if (this.ssid == null) {
            Log.i(PriorityScanResult.tag, "results not valid - ssid null");
            return false;
        } else {
            if (this.valid) {
                Log.i(PriorityScanResult.tag, "Result valid, Highest priority in scan: ssid is " + this.ssid + " isAccuRoamNetwork is " + this.accuRoamNetwork + " priority is " + this.priority + " id is " + this.networkId + " supplicant state is " + WifiUtils.getSupplicantStateName(AccuROAMApp.getContext()));
            } else {
                Log.i(PriorityScanResult.tag, "results not valid");
            }
            return this.valid;
        }
    }
}
