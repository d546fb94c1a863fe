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
    final WifiProfilesManagingService service;

    public NetworkProfile(final WifiProfilesManagingService service, final WifiConfiguration configuration, final boolean shouldCountTimeout, final long timeoutOffset) {
        this.service = service;
        this.visible = false;
        this.enabled = true;
        // -99999 is the base value when the timeout is counted.
        this.timeoutOffset = -99999;
        this.attempted = false;
        this.config = configuration;
        // Derived once from the configuration given here; later changes to config do not update
        // profile.
        this.profile = SecurityType.fromWifiConfiguration(configuration);
        if (!shouldCountTimeout) {
            // A fixed offset from the base, e.g. timeoutOffset 500 gives -99499. A long sum
            // outside the int range wraps on the cast.
            this.timeoutOffset = (int) (-99999L + timeoutOffset);
        }
    }

    // <public>
    public ProfileAction action;
    public boolean attempted;
    public WifiConfiguration config;
    public SecurityType profile;
    public boolean visible;

    public final String getSsid() {
        // Requires config to be non-null; returns the SSID without its quotes.
        return WifiUtils.unquote(this.config.SSID);
    }

    // <default>
    boolean enabled;

    // <private>
    private int timeoutOffset;

    public final int getTimeoutOffset() {
        return this.timeoutOffset;
    }

    /**
     * <p>Passes this profile's SSID with the available SsidTypes to the HotSpotDao.</p>
     */
    public final boolean submit(final Context context, final boolean sonar, final GeoLocation location) {
        final HotSpotDao dao = new HotSpotDao(context);
        final SsidType[] nonWorkingTypes = SsidType.getAvailable(context, sonar);

        // fast quit - invalid SsidType
        if (nonWorkingTypes == null || nonWorkingTypes.length == 0)
            return false;

        final String ssid = this.getSsid();
        final int minAccuracyMeters = LocationUtils.getMinAccuracyMeters(context);

        // The result is the dao's result. A new HotSpotDao is built on every call, and it receives
        // only the available types.
        return dao.updateBanStatus(ssid, location, minAccuracyMeters, true, nonWorkingTypes);
    }
}
