/*
 * filter builds on matchScanResults: first the paired entries, each an open scan result with its
 * hotspots, then one scan-less entry for every hotspot left unpaired. containsAccuroamResults
 * checks whether any entry lists a hotspot.
 */
package com.talrovel.accuroam.util;

import android.net.wifi.ScanResult;
import android.util.Pair;

import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.ScanMatch;
import com.talrovel.accuroam.model.SecurityType;
import com.talrovel.accuroam.model.hotspot.Hotspot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Matches scan results with hotspots from the database by SSID.
 */
public final class HotSpotFilter {

    private HotSpotFilter() {
    }

    /**
     * One paired match per open scan result that has hotspots with its SSID. With a location, only
     * hotspots without coordinates or within distanceMeters of it count.
     */
    public static List<ScanMatch> matchScanResults(List<ScanResult> scanResults, List<Hotspot> hotspots,
            GeoLocation location, int distanceMeters) {
        List<ScanMatch> matches = new ArrayList<ScanMatch>();
        for (ScanResult scanResult : scanResults) {
            // Only open networks are paired; a secured scan result is skipped even when its SSID
            // matches.
            if (SecurityType.fromScanResult(scanResult) != SecurityType.OPEN) {
                continue;
            }
            List<Hotspot> matched = new ArrayList<Hotspot>();
            for (Hotspot hotspot : hotspots) {
                // A null SSID never matches; with no location, or for a hotspot without
                // coordinates, the SSID alone decides, otherwise LocationUtils.isWithinDistance
                // also has to pass.
                if (scanResult.SSID != null && scanResult.SSID.equals(hotspot.getSsid())
                        && (location == null || hotspot.getCoordinates() == null
                        || LocationUtils.isWithinDistance(location, hotspot.getCoordinates(), distanceMeters))) {
                    matched.add(hotspot);
                }
            }
            // A scan result with no matching hotspot produces no entry.
            if (!matched.isEmpty()) {
                matches.add(new ScanMatch(new Pair<String, ScanResult>(scanResult.SSID, scanResult), matched));
            }
        }
        return matches;
    }

    /**
     * The paired matches, then every other hotspot as an unpaired match of its own.
     */
    public static List<ScanMatch> filter(List<ScanResult> scanResults, List<Hotspot> hotspots,
            GeoLocation location, int distanceMeters) {
        List<ScanMatch> matches = matchScanResults(scanResults, hotspots, location, distanceMeters);
        // One hotspot can sit in several paired matches when several open scan results share its
        // SSID.
        List<Hotspot> paired = new ArrayList<Hotspot>();
        for (ScanMatch match : matches) {
            paired.addAll(match.getMatchedHotspots());
        }
        for (Hotspot hotspot : hotspots) {
            // List.contains relies on Hotspot.equals and searches linearly, e.g. hotspots A and B
            // with only A's SSID in an open scan give [(scan, [A]), (null, [B])].
            if (!paired.contains(hotspot)) {
                // Unpaired entries have a null pair and follow the paired ones in the input order
                // of hotspots.
                matches.add(new ScanMatch(null, Collections.singletonList(hotspot)));
            }
        }
        return matches;
    }

    /**
     * False for an empty list; true at the first entry with a hotspot.
     */
    public static boolean containsAccuroamResults(List<ScanMatch> matches) {
        for (ScanMatch match : matches) {
            if (!match.getMatchedHotspots().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
