package com.talrovel.accuroam.service;

import android.content.Context;
import android.net.wifi.WifiConfiguration;

import com.talrovel.accuroam.database.HotSpotDao;
import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.SecurityType;
import com.talrovel.accuroam.model.hotspot.SsidType;
import com.talrovel.accuroam.util.LocationUtils;
import com.talrovel.accuroam.util.WifiUtils;

/**
 * <p>This class in mapping WifiConfiguration and SecurityType.</p>
 */
final class NetworkProfile {
    public NetworkProfile(final WifiConfiguration configuration, final boolean unmatched, final long matchPriority) {
        this.changed = false;
        this.enabled = true;
        // -99999 is the base value for a network that matches no hotspot.
        this.priority = -99999;
        this.attempted = false;
        this.config = configuration;
        // Derived once from the configuration given here; later changes to config do not update
        // securityType.
        this.securityType = SecurityType.fromWifiConfiguration(configuration);
        if (!unmatched) {
            // A fixed offset from the base, e.g. matchPriority 500 gives -99499. A long sum
            // outside the int range wraps on the cast.
            this.priority = (int) (-99999L + matchPriority);
        }
    }

    public ProfileAction action;
    public boolean attempted;
    public WifiConfiguration config;
    public SecurityType securityType;
    public boolean changed;

    public final String getSsid() {
        // Requires config to be non-null; returns the SSID without its quotes.
        return WifiUtils.unquote(this.config.SSID);
    }

    boolean enabled;

    private int priority;

    public final int getPriority() {
        return this.priority;
    }

    /**
     * <p>Passes this profile's SSID with the available SsidTypes to the HotSpotDao.</p>
     */
    public final boolean submit(final Context context, final boolean open, final GeoLocation location) {
        final HotSpotDao dao = new HotSpotDao(context);
        final SsidType[] availableTypes = SsidType.getAvailable(context, open);

        // fast quit - invalid SsidType
        if (availableTypes == null || availableTypes.length == 0)
            return false;

        final String ssid = this.getSsid();
        final int minAccuracyMeters = LocationUtils.getMinAccuracyMeters(context);

        // The result is the dao's result. A new HotSpotDao is built on every call, and it receives
        // only the available types.
        return dao.hasHotspot(ssid, location, minAccuracyMeters, true, availableTypes);
    }
}
