package com.talrovel.accuroam.model;

/**
 * The registration SMS: its lead text, then the uuid of this attempt, the IMSI and the device id,
 * separated by spaces.
 */
public final class RegistrationSms {

    private final String leadText;
    private final String uuid;
    private final String imsi;
    private final String deviceId;

    public RegistrationSms(String leadText, String uuid, String imsi, String deviceId) {
        this.leadText = leadText;
        this.uuid = uuid;
        this.imsi = imsi;
        this.deviceId = deviceId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getImsi() {
        return imsi;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMessage() {
        return leadText + " " + uuid + " " + imsi + " " + deviceId;
    }
}
