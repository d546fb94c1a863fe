package com.talrovel.accuroam.util;

import android.content.Context;

/**
 * How long a hotspot stays banned after a failed login or a server log-off, in milliseconds.
 */
public final class ClockOffset {

    private static final long BAN_PERIOD_MILLIS = 30 * 60 * 1000L;

    private ClockOffset() {
    }

    public static long getOffsetMillis(Context context) {
        return BAN_PERIOD_MILLIS;
    }

    public static int getOffset(Context context) {
        return (int) getOffsetMillis(context);
    }
}
