/*
 * Reasons for a call-home run, passed by name in the callHomeAlarmTrigger intent extra.
 */
package com.talrovel.accuroam.service;

public enum  CallHomeTrigger {
    STARTUP,
    SUCCESSFUL_AUTHORIZATION,
    DURING_SESSION_TIMER,
    OUTSIDE_SESSION_TIMER,
    DISCONNECTED_FROM_SESSION,
    HOTSPOT_LIST_UPDATE
}
