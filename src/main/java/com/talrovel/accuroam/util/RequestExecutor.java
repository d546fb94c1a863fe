/*
 * A DefaultRequestDirector, built by SecureHttpClient through createClientRequestDirector, that
 * changes only route determination. When the base planning throws an IllegalStateException, it is
 * rethrown as HttpRequestException with the same message.
 */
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

    public RequestExecutor(
            HttpRequestExecutor requestExec, ClientConnectionManager conman,
            ConnectionReuseStrategy reustrat, ConnectionKeepAliveStrategy kastrat, HttpRoutePlanner rouplan,
            HttpProcessor httpProcessor, HttpRequestRetryHandler retryHandler, RedirectStrategy redirectStrategy,
            AuthenticationStrategy targetAuthStrategy, AuthenticationStrategy proxyAuthStrategy,
            UserTokenHandler userTokenHandler, HttpParams params) {
        // A commons-logging log named after this class is passed as the first argument, and every
        // other collaborator is handed to the base class unchanged.
        super(LogFactory.getLog(RequestExecutor.class), requestExec, conman, reustrat, kastrat, rouplan, httpProcessor, retryHandler, redirectStrategy, targetAuthStrategy, proxyAuthStrategy, userTokenHandler, params);
    }

    @Override
    protected final HttpRoute determineRoute(HttpHost targetHost, HttpRequest request, HttpContext context)
            throws HttpException {
        // Route planning can throw IllegalStateException, for example for a target scheme that the
        // registry in SecureHttpClient doesn't hold, since that registry has only http and https.
        // Only the message is carried over into the new exception.
        try {
            return super.determineRoute(targetHost, request, context);
        } catch (IllegalStateException ex) {
            throw new HttpRequestException(ex.getMessage());
        }
    }


}
