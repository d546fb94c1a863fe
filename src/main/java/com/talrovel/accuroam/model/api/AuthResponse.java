/*
 * Parses an authentication reply into typed fields while mirroring each recognised raw value into
 * the parameter map. The constructor calls the base readResponse, which splits the stream into
 * key=value lines and then calls parseResponse here. All fields are therefore set before the
 * constructor returns. The usage figures stay -1 unless both are present and consistent.
 */
package com.talrovel.accuroam.model.api;

import android.util.Log;

import com.talrovel.accuroam.AppPreferences;

import java.io.InputStream;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class AuthResponse extends BaseResponse {
    private static final String TAG = AppPreferences.getTag(AuthResponse.class);
    private String sessionTimeLeft = null;
    private String sessionBandwidthLeft = null;
    private boolean logOffNow = false;
    /**
     * Zero unless the reply sets call_home_again.
     */
    private int callHomeAgain = 0;
    private boolean wipeRegistration = false;
    private String updateTermsAndConditions = null;
    /**
     * -1 means the usage figures are unknown or were rejected as inconsistent.
     */
    private int remainingMb = -1;
    private int totalMb = -1;

    public AuthResponse(InputStream responseStream) {
        super(responseStream);

        this.readResponse();
    }

    public final String getSessionTimeLeft() {
        return sessionTimeLeft;
    }

    public final String getSessionBandwidthLeft() {
        return sessionBandwidthLeft;
    }

    public final boolean isLogOffNow() {
        return logOffNow;
    }

    public final int getCallHomeAgain() {
        return callHomeAgain;
    }

    public final boolean isWipeRegistration() {
        return wipeRegistration;
    }

    public final String getUpdateTermsAndConditions() {
        return updateTermsAndConditions;
    }

    public final int getRemainingMb() {
        return remainingMb;
    }

    public final int getTotalMb() {
        return totalMb;
    }

    /**
     * Each line is split at the first '=' only, so values may contain '='; lines without '=' are
     * skipped. Numeric keys go through Integer.valueOf, so a non-numeric value throws
     * NumberFormatException, which readResponse rethrows unchecked. A repeated key overwrites the
     * earlier field and map value. Unknown keys are only logged.
     */
    @Override
    protected final void parseResponse() throws NoSuchAlgorithmException, InvalidKeySpecException {
        for (int i = 0; i < responseLines.size(); i++) {
            String line = (String) responseLines.get(i);

            String[] keyValue = line.split("=", 2);

            if (keyValue.length != 2) {
                continue;
            }

            if (keyValue[0].equals("result")) {
                resultCode = Integer.valueOf(keyValue[1]);
                putParam("result", keyValue[1]);
            } else if (keyValue[0].equals("working_uuid")) {
                workingUuid = keyValue[1];
                putParam("working_uuid", keyValue[1]);
            } else if (keyValue[0].equals("server_key")) {
                serverKey = parseServerKey(keyValue[1]);
                putParam("server_key", keyValue[1]);
            } else if ("server_key_rev".equals(keyValue[0])) {
                serverKeyRev = Integer.valueOf(keyValue[1]);
                putParam("server_key_rev", keyValue[1]);
            } else if (keyValue[0].equals("session_time_left")) {
                sessionTimeLeft = keyValue[1];
                putParam("session_time_left", keyValue[1]);
            } else if (keyValue[0].equals("session_bandwidth_left")) {
                sessionBandwidthLeft = keyValue[1];
                putParam("session_bandwidth_left", keyValue[1]);
            } else if (keyValue[0].equals("log_off_now")) {
                // Any value other than "0", including an empty one, sets the flag.
                logOffNow = !keyValue[1].equals("0");
                putParam("log_off_now", keyValue[1]);
            } else if (keyValue[0].equals("call_home_again")) {
                callHomeAgain = Integer.valueOf(keyValue[1]);
                putParam("call_home_again", keyValue[1]);
            } else if (keyValue[0].equals("wipe_registration")) {
                wipeRegistration = !keyValue[1].equals("0");
                putParam("wipe_registration", keyValue[1]);
            } else if (keyValue[0].equals("update_terms_and_conditions")) {
                // Only the field gets the URL-decoded text; the map keeps the encoded value.
                updateTermsAndConditions = URLDecoder.decode(keyValue[1]);
                putParam("update_terms_and_conditions", keyValue[1]);
            } else if (keyValue[0].equals("group_id")) {
                this.groupId = keyValue[1];
                putParam("group_id", keyValue[1]);
            } else if (keyValue[0].equals("working_username")) {
                this.workingUsername = keyValue[1];
                putParam("working_username", keyValue[1]);
            } else if (keyValue[0].equals("remaining_mb")) {
                remainingMb = Integer.valueOf(keyValue[1]);
                putParam("remaining_mb", keyValue[1]);
            } else if (keyValue[0].equals("total_mb")) {
                totalMb = Integer.valueOf(keyValue[1]);
                putParam("total_mb", keyValue[1]);
            } else {
                Log.e(TAG, "Unknown server response parameter: " + keyValue[0]);
            }
        }

        // One usage figure without the other is discarded entirely, and both are removed from the
        // map. For example, total_mb=500 with no remaining_mb leaves both fields at -1 and neither
        // key in the map.
        if ((hasParam("total_mb") && !hasParam("remaining_mb")) || (!hasParam("total_mb") && hasParam("remaining_mb"))) {
            remainingMb = -1;
            totalMb = -1;
            removeParam("total_mb");
            removeParam("remaining_mb");
        } else if (hasParam("total_mb") && hasParam("remaining_mb")) {
            if (remainingMb < 0 || totalMb < 0) {
                remainingMb = -1;
                totalMb = -1;
            }

            if (remainingMb > totalMb) {
                remainingMb = -1;
                totalMb = -1;
            }
        }
    }
}
