/*
 * Turns WisprFacade callbacks into log output and two stored preferences. onError only logs the
 * exception under the service's log tag. onStatus saves the current time in milliseconds under
 * wisprLastErrorTimestamp, maps the WisprStatus onto a coarser ErrorCode and saves that code's
 * text under wisprLastErrorType, then logs the mapping. Exceptions raised during that work are
 * caught and logged instead of propagated.
 */
package com.talrovel.accuroam.service;

import android.util.Log;

import com.talrovel.accuroam.AppPreferences;
import com.talrovel.accuroam.util.ErrorCode;
import com.brisanix.wispr.WisprStatus;
import com.brisanix.wispr.client.WisprFacade;

import java.util.Calendar;

/**
 * <p>Stores the time and the mapped type of the last Wispr error.</p>
 */
final class WisprErrorHandler extends WisprFacade {
    /**
     * Supplies the log tag and is passed as the first argument to every AppPreferences write.
     */
    final WisprIntentService service;

    WisprErrorHandler(final WisprIntentService service) {
        this.service = service;
    }

    @Override
    protected final void onError(final Exception ex) {
        Log.w(service.logTag, ex.getMessage(), ex);
    }

    @Override
    protected final void onStatus(final WisprStatus status) {
        try {
            // Written before the mapping, so if anything later fails the timestamp is new while
            // wisprLastErrorType keeps its old value.
            final long timestamp = Calendar.getInstance().getTimeInMillis();
            AppPreferences.setLong(this.service, "wisprLastErrorTimestamp", timestamp);

            // Fallback for any status not named in a case below.
            ErrorCode mapped = ErrorCode.AUTHENTICATION_GENERAL_FAILURE;
            // A null status throws NullPointerException here; the catch logs it after only the
            // timestamp was written.
            switch (status) {
            case UNKNOWN: {
                mapped = ErrorCode.PROBE_URL_BLOCKED_BUT_NO_WISPR_DETECTED;
                break;
            }
            case ACTIVATION_CONNECTION_TIMEOUT:
            case ACTIVATION_NO_WISPR_XML:
            case AUTHENTICATION_NO_WISPR_XML:
            case AUTHENTICATION_TIMEOUT: {
                mapped = ErrorCode.PROBE_URL_BLOCKED_BUT_NO_WISPR_DETECTED;
                break;
            }
            case ACTIVATION_NETWORK_ADMINISTRATOR_ERRROR_105:
            case ACTIVATION_ACCES_GATEWAY_INTERNAL_ERROR_255:
            case AUTHENTICATION_ACCES_GATEWAY_INTERNAL_ERROR_255:
            case AUTHENTICATION_POLL_ACCES_GATEWAY_INTERNAL_ERROR_255:
            case AUTHENTICATION_RADIUS_SERVER_ERROR_OR_TIMEOUT:
            case AUTHENTICATION_POLL_RADIUS_SERVER_ERROR_OR_TIMEOUT: {
                mapped = ErrorCode.ACCESS_CONTROLLER_REPORTS_WISPR_ERROR;
                break;
            }
            case ACTIVATION_PROXY_LIMIT_REACHED:
            case AUTHENTICATION_PENDING_LIMIT_REACHED:
            case AUTHENTICATION_POLL_PENDING_LIMIT_REACHED: {
                mapped = ErrorCode.POLLING_LIMIT_REACHED;
                break;
            }
            case AUTHENTICATION_LOGIN_FAILED:
            case AUTHENTICATION_POLL_LOGIN_FAILED: {
                mapped = ErrorCode.SERVER_REJECTS_CREDENTIALS_MISMATCH;
                break;
            }
            }

            AppPreferences.setString(this.service, "wisprLastErrorType", mapped.toString());
            String log = "Wispr error handled: WISPrErrorEvents = " + status.toString();
            log += " mapped to P_WISPR_LAST_ERROR_TYPE = " + mapped.toString();
            Log.i(service.logTag, log);
        }
        catch (final Exception inner) {
            Log.w(service.logTag, inner.getMessage(), inner);
        }
    }
}
