package com.talrovel.accuroam.util;

import com.talrovel.accuroam.exception.HttpRequestException;

import org.apache.commons.logging.LogFactory;
import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.AuthenticationStrategy;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.UserTokenHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpRequestExecutor;

final class RequestExecutor extends DefaultRequestDirector {

    final SecureHttpClient owner;

    public RequestExecutor(
            SecureHttpClient hapc, HttpRequestExecutor proute, ClientConnectionManager conman,
            ConnectionReuseStrategy reustrat, ConnectionKeepAliveStrategy rouplan, HttpRoutePlanner hpp,
            HttpProcessor proxurizer, HttpRequestRetryHandler intrcep, RedirectStrategy retha,
            AuthenticationStrategy rdirstrat, AuthenticationStrategy thaunstrat,
            UserTokenHandler uthanstrat, HttpParams parma) {
        super(LogFactory.getLog(RequestExecutor.class), proute, conman, reustrat, rouplan, hpp, proxurizer, intrcep, retha, rdirstrat, thaunstrat, uthanstrat, parma);
        this.owner = hapc;
    }

    @Override
    protected final HttpRoute determineRoute(HttpHost reqhead, HttpRequest resget, HttpContext conman)
            throws HttpException {
        HttpRoute ret = null;
        try {
            ret = super.determineRoute(reqhead, resget, conman);
        } catch (IllegalStateException ex) {
            throw new HttpRequestException(ex.getMessage());
        }
        return ret;
    }


}
