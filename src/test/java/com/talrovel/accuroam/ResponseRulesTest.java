package com.talrovel.accuroam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talrovel.accuroam.model.api.AuthResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

/** The quota figures of a call-home reply count only as a consistent pair. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {

    private static AuthResponse reply(String text) {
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

        AuthResponse overdrawn = reply("result=0,remaining_mb=600,total_mb=500");
        assertEquals(-1, overdrawn.getRemainingMb());
        assertEquals(-1, overdrawn.getTotalMb());
    }
}
