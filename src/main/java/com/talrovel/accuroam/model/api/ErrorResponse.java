/*
 * Parses an error reply with the same common keys as other responses, plus error_text, which is
 * URL-decoded. Construction reads and parses the stream at once through readResponse.
 */
package com.talrovel.accuroam.model.api;

import android.util.Log;

import com.talrovel.accuroam.AppPreferences;

import java.io.InputStream;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class ErrorResponse extends BaseResponse {
    private static final String TAG = AppPreferences.getTag(ErrorResponse.class);

    private String errorText = null;

    public ErrorResponse(InputStream responseStream) {
        super(responseStream);

        this.readResponse();
    }

    public final String getErrorText() {
        return errorText;
    }

    @Override
    protected final void parseResponse() throws NoSuchAlgorithmException, InvalidKeySpecException {
        for (int i = 0; i < responseLines.size(); i++) {
            String line = (String) responseLines.get(i);

            // Each line is split at the first '=' only; lines without one are skipped, and unknown
            // keys are logged and ignored.
            String[] keyValue = line.split("=", 2);

            if (keyValue.length != 2) {
                continue;
            }

            if (keyValue[0].equals("error_text")) {
                // Unlike the auth reply's encoded keys, the map gets the decoded text here too.
                // URLDecoder.decode without a charset uses the platform default and turns '+' into
                // a space.
                errorText = URLDecoder.decode(keyValue[1]);
                putParam("error_text", URLDecoder.decode(keyValue[1]));
            } else if (keyValue[0].equals("result")) {
                // A non-numeric value throws NumberFormatException, which escapes from the
                // constructor.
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
            } else if (keyValue[0].equals("group_id")) {
                this.groupId = keyValue[1];
                putParam("group_id", keyValue[1]);
            } else if (keyValue[0].equals("working_username")) {
                this.workingUsername = keyValue[1];
                putParam("working_username", keyValue[1]);
            } else {
                Log.e(TAG, "Unknown server response parameter: " + keyValue[0]);
            }
        }
    }
}
