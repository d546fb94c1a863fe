/*
 * Builds the registration request parameters from device type, list revision, IMSI, UUID, key and
 * group id, also keeping each one as a field. The revision is stored as decimal text.
 */
package com.talrovel.accuroam.model.api;

public final class RegistrationRequest extends ParamMap {
    private String deviceType;
    private int ssidListRev;
    private String imsi;
    private String uuid;
    private String key;
    private String groupId;

    public RegistrationRequest(String deviceType, int ssidListRev, String imsi, String uuid, String key, String groupId) {
        this.deviceType = deviceType;
        this.putParam("device_type", deviceType);
        this.ssidListRev = ssidListRev;
        this.putParam("ssid_list_rev", String.valueOf(ssidListRev));
        this.imsi = imsi;
        this.putParam("imsi", imsi);
        this.uuid = uuid;
        this.putParam("uuid", uuid);
        this.key = key;
        this.putParam("key", key);
        this.groupId = groupId;
        this.putParam("group_id", groupId);
    }
}
