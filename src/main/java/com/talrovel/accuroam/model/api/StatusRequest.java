/*
 * Builds the status request parameters. Both constructors set the same keys. The one taking a
 * fullUpdate byte sends ssid_list_rev as 0 and moves the real revision to prev_ssid_list_rev; the
 * byte's value itself is never read.
 */
package com.talrovel.accuroam.model.api;

import com.talrovel.accuroam.model.GeoLocation;

import java.util.Locale;

public final class StatusRequest extends ParamMap {
    public StatusRequest(String workingUuid, int ssidListRev, String connectedSsid, GeoLocation geoLoc, int serverKeyRev,
                  String groupId, String deviceType, int billingDay, boolean usageMeterEnabled) {
        // A null workingUuid or groupId is still stored, as a null value, and appears in the
        // name-value pairs.
        this.putParam("working_uuid", workingUuid);
        this.putSsidListRev(ssidListRev);
        this.putConnectedSsid(connectedSsid);
        this.putGeoLoc(geoLoc);
        this.putServerKeyRev(serverKeyRev);
        this.putParam("group_id", groupId);
        this.putParam("device_type", deviceType);
        this.putBillingDay(billingDay, usageMeterEnabled);
    }

    public StatusRequest(String workingUuid, int ssidListRev, String connectedSsid, GeoLocation geoLoc, int serverKeyRev,
                  String groupId, String deviceType, int billingDay, boolean usageMeterEnabled, byte fullUpdate) {
        this.putParam("working_uuid", workingUuid);
        this.putSsidListRev(0);
        this.putParam("prev_ssid_list_rev", String.valueOf(ssidListRev));
        this.putConnectedSsid(connectedSsid);
        this.putGeoLoc(geoLoc);
        this.putServerKeyRev(serverKeyRev);
        this.putParam("group_id", groupId);
        this.putParam("device_type", deviceType);
        this.putBillingDay(billingDay, usageMeterEnabled);
    }

    private void putSsidListRev(int ssidListRev) {
        this.putParam("ssid_list_rev", String.valueOf(ssidListRev));
    }

    /**
     * billing_day is omitted unless the usage meter is enabled and the day is zero or more.
     */
    private void putBillingDay(int billingDay, boolean usageMeterEnabled) {
        if (usageMeterEnabled && billingDay >= 0) {
            this.putParam("billing_day", String.valueOf(billingDay));
        }
    }

    /**
     * A null location omits geo_loc entirely. %f gives six decimals, so longitude 13.4 and
     * latitude 52.5 become (13.400000,52.500000).
     */
    private void putGeoLoc(GeoLocation geoLoc) {
        if (geoLoc != null) {
            // Longitude comes first; Locale.US keeps '.' as the decimal mark.
            this.putParam("geo_loc", String.format(Locale.US,
                    "(%f,%f)",
                    geoLoc.getLongitude(),
                    geoLoc.getLatitude()));
        }
    }

    private void putWifiConnected(boolean connected) {
        this.putParam("wifi_connected", connected ? "1" : "0");
    }

    private void putServerKeyRev(int serverKeyRev) {
        this.putParam("server_key_rev", String.valueOf(serverKeyRev));
    }

    /**
     * wifi_connected is always sent: 0 when there is no SSID, otherwise 1 together with
     * connected_ssid.
     */
    private void putConnectedSsid(String connectedSsid) {
        if (connectedSsid == null) {
            this.putWifiConnected(false);
        } else {
            this.putWifiConnected(true);
            this.putParam("connected_ssid", connectedSsid);
        }
    }
}
