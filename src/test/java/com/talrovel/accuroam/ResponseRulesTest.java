/*
 * Robolectric tests of AuthResponse parsing of comma-separated key=value replies and of
 * StatusRequest encoding of a location. They pin down four rules. Remaining and total megabytes
 * count only together and only when remaining does not exceed total. An empty reply or a trailing
 * comma still parses. Coordinates are written with decimal points under a German default locale.
 */
package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrovel.accuroam.model.GeoLocation;
import com.talrovel.accuroam.model.api.AuthResponse;
import com.talrovel.accuroam.model.api.StatusRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Locale;

/** The rules of the operator's messages: how a reply is read and how a request is written. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {

    private static AuthResponse reply(String text) {
        // getBytes uses the default charset, which is harmless here because every test reply is
        // ASCII.
        return new AuthResponse(new ByteArrayInputStream(text.getBytes()));
    }

    @Test
    public void quotaFiguresCountOnlyAsAConsistentPair() {
        AuthResponse both = reply("result=0,remaining_mb=400,total_mb=500");
        assertEquals(400, both.getRemainingMb());
        assertEquals(500, both.getTotalMb());

        AuthResponse one = reply("result=0,remaining_mb=400");
        assertFalse(one.hasParam("remaining_mb"));
        assertEquals(-1, one.getRemainingMb());

        // 600 remaining out of 500 total is rejected, so both figures read -1.
        AuthResponse overdrawn = reply("result=0,remaining_mb=600,total_mb=500");
        assertEquals(-1, overdrawn.getRemainingMb());
        assertEquals(-1, overdrawn.getTotalMb());
    }

    @Test
    public void aReplyMayBeEmptyOrEndInAComma() {
        assertEquals(0, reply("").getResultCode());
        assertEquals("working-7", reply("result=0,working_uuid=working-7,").getWorkingUuid());
    }

    @Test
    public void theLocationIsSentWithDecimalPointsInAnyLocale() {
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with commas, so locale-dependent formatting would
        // show up here; the finally restores the default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            StatusRequest request = new StatusRequest("uuid", 1, null,
                    new GeoLocation(24.7136, 46.6753, 50f, 0L), 1, "g", "android", -1, false);
            // Longitude comes first, then latitude, each with six decimals: 46.6753 becomes
            // 46.675300.
            assertTrue(request.toNameValuePairs().toString().contains("geo_loc=(46.675300,24.713600)"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
