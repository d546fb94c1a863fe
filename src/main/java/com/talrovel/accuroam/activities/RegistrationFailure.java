/*
 * Reasons a registration can fail, each tied to the string resource shown to the user. Several
 * reasons share one message: four use the generic failure text and two use the protocol-or-storage
 * text.
 */
package com.talrovel.accuroam.activities;

import com.talrovel.accuroam.R;

public enum RegistrationFailure {

    UNKNOWN(R.string.registration_failed_generic),
    NO_SIM_CARD_PRESENT(R.string.registration_failed_no_sim_card_present),
    MESSAGE_SMS_SEND_ERROR(R.string.registration_failed_message_sms_send),
    MESSAGE_REGISTRATION_FAILED_GENERIC(R.string.registration_failed_generic),
    MESSAGE_SERVER_RESPONSE_FIXED_FAILURE(R.string.registration_failed_generic),
    MESSAGE_KEY_GENERATION_FAILED(R.string.registration_failed_protocol_or_storage_error),
    MESSAGE_KEY_STORAGE_FAILED(R.string.registration_failed_protocol_or_storage_error),
    TERMS_AND_CONDITIONS_DECLINED(R.string.registration_failed_terms_and_conditions_declined),
    CANCELLED_BY_USER(R.string.registration_cancelled_by_user),
    SOC_DECLINED(R.string.registration_failed_soc_declined),
    BILLING_DAY_DECLINED(R.string.registration_failed_billing_day_declined);

    
    /**
     * An R.string id, set once for each constant and returned by getMessageResId.
     */
    private int messageResId;


    private RegistrationFailure(final int messageResId) {
        this.messageResId = messageResId;
    }


    public final int getMessageResId() {
        return this.messageResId;
    }
}
