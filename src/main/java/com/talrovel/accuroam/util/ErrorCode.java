/*
 * Named numeric error codes; each constant keeps its number in a package-visible field set by the
 * constructor.
 */
package com.talrovel.accuroam.util;

public enum ErrorCode {
    AUTHENTICATION_GENERAL_FAILURE(21),
    PROBE_URL_BLOCKED_BUT_NO_WISPR_DETECTED(38),
    SERVER_REJECTS_CREDENTIALS_MISMATCH(40),
    ACCESS_CONTROLLER_REPORTS_WISPR_ERROR(41),
    POLLING_LIMIT_REACHED(51);

    int errorCode;

    ErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
