package com.brisanix.wispr.client;

import b.a.b.b.j;
import b.a.b.j.d;
import b.a.b.q;

import java.net.URI;

final class NoRedirectStrategy implements j {

    /**
     * Both methods ignore their arguments. b always returns false and a always returns null.
     */
    @Override
    public final boolean b(q response,
            d context) {

        return false;
    }

    @Override
    public final URI a(q response,
            d context) {

        return null;
    }
}
