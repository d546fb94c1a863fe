/*
 * Pairs an optional scanned network, keyed by a string, with the hotspots it matched. A null
 * network pair marks an unpaired match, and a non-null one marks a paired match. Both predicates
 * also need a non-empty hotspot list.
 */
package com.talrovel.accuroam.model;

import android.net.wifi.ScanResult;
import android.util.Pair;

import com.talrovel.accuroam.model.hotspot.Hotspot;

import java.util.List;

public final class ScanMatch {
    private Pair<String, ScanResult> networkPair;
    private List<Hotspot> matchedHotspots;

    public ScanMatch(Pair<String, ScanResult> networkPair, List<Hotspot> matchedHotspots) {
        this.networkPair = networkPair;
        this.matchedHotspots = matchedHotspots;
    }

    public final List<Hotspot> getMatchedHotspots() {
        return matchedHotspots;
    }

    public final Pair<String, ScanResult> getNetworkPair() {
        return networkPair;
    }

    /**
     * If a network pair is present and matchedHotspots is null, isEmpty throws
     * NullPointerException.
     */
    public final boolean isPairedMatch() {
        return networkPair != null && !matchedHotspots.isEmpty();
    }

    public final boolean isUnpairedMatch() {
        return networkPair == null && !matchedHotspots.isEmpty();
    }

    /**
     * Returns the highest priority among hotspots that have coordinates, cast to int; hotspots
     * without coordinates are ignored. Zero comes back for a null or empty list, or when no
     * priority exceeds zero. For example, priorities 2 and 5 on hotspots with coordinates give 5.
     */
    public final int getMaxPriority() {
        int result = 0;

        if (matchedHotspots != null) {
            for (Hotspot hotspot : matchedHotspots) {
                if (hotspot.getCoordinates() != null) {
                    if (hotspot.getPriority() > result) {
                        result = (int)hotspot.getPriority();
                    }
                }
            }
        }

        return result;
    }

    @Override
    public final String toString() {
        StringBuilder decorator = new StringBuilder();

        decorator.append("Scan result: (");
        // Unpaired matches print "unpaired" in place of the network name and scan result.
        decorator.append(networkPair == null ? "unpaired" : networkPair.first + ", " + networkPair.second);
        decorator.append(", matched hotspots: ").append(matchedHotspots.toString());

        return decorator.toString();
    }
}
