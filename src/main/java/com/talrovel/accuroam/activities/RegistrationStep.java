/*
 * Named registration steps: NONE, then calling registration once terms are accepted, and showing
 * the failure, success or SOC signup dialogs.
 */
package com.talrovel.accuroam.activities;

enum RegistrationStep {
    NONE,
    CALL_REGISTRATION_WITH_ACCEPTED_TERMS_AND_CONDITIONS,
    SHOW_REGISTRATION_DIALOG_FAILURE,
    SHOW_REGISTRATION_DIALOG_SUCCESS,
    SHOW_SOC_SIGNUP_REQUEST;
}
