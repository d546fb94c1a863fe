package com.talrovel.accuroam.util;

import com.talrovel.accuroam.exception.HttpRequestException;

final class RequestExecutor extends b.a.b.f.b.k {

    final SecureHttpClient owner;

    public RequestExecutor(
            SecureHttpClient hapc, b.a.b.j.f proute, b.a.b.c.b_2 conman,
            b.a.b.a_2 reustrat, b.a.b.c.g rouplan, b.a.b.c.b.d hpp,
            b.a.b.j.e proxurizer, b.a.b.b.g intrcep, b.a.b.b.j retha,
            b.a.b.b.a_2 rdirstrat, b.a.b.b.a_2 thaunstrat,
            b.a.b.b.l uthanstrat, b.a.b.i.d parma) {
        super(proute, conman, reustrat, rouplan, hpp, proxurizer, intrcep, retha, rdirstrat, thaunstrat, uthanstrat, parma);
        this.owner = hapc;
    }

    @Override
    protected final b.a.b.c.b.b_2 a(b.a.b.l reqhead, b.a.b.o resget, b.a.b.j.d conman) {
        b.a.b.c.b.b_2 ret = null;
        try {
            ret = super.a(reqhead, resget, conman);
        } catch (IllegalStateException ex) {
            throw new HttpRequestException(ex.getMessage());
        }
        return ret;
    }


}
