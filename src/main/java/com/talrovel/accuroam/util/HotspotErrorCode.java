package com.talrovel.accuroam.util;

import com.talrovel.accuroam.R;

/**
 * Why the last hotspot list update failed; its name is stored as lastHotspotUpdateFailureDesc.
 */
public enum HotspotErrorCode {
    HOTSPOT_UNKOWN_ERROR(R.string.update_configuration_failed_generic_with_result_code),
    HOTSPOT_SERVER_RESPONSE_RETRIEVAL(R.string.registration_failed_server_response_retrival),
    HOTSPOT_PROTOCOL_OR_STORAGE_ERROR(R.string.update_configuration_failed_protocol_or_storage_error);

    private final int messageResId;

    HotspotErrorCode(int messageResId) {
        this.messageResId = messageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
