/*
 * Plugs TLS into Apache HttpClient as a layered factory: direct connections go through
 * connectSocket, and existing connections are upgraded through createSocket(Socket, ...). Both
 * paths pass the requested host and the session to SecureHttpClient.hostnameVerifier before
 * returning the socket.
 */
package com.talrovel.accuroam.util;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for the https scheme, trusting what SecureHttpClient.getTrustManagers() trusts (the
 * platform's certificates unless certificate validation is switched off).
 */
final class HttpsSocketFactory implements LayeredSocketFactory {

    /**
     * A new TLS context is built on each call and nothing is cached between sockets; with null key
     * managers and random source, the platform defaults apply.
     */
    private SSLSocketFactory factory() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, SecureHttpClient.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // Setup failures surface as IOException, the only checked exception the socket methods
            // declare.
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public Socket createSocket() throws IOException {
        return factory().createSocket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
            int localPort, HttpParams params) throws IOException {
        SSLSocket socket = (SSLSocket) (sock != null ? sock : createSocket());
        // Binds only when a local address or port is asked for; a negative port becomes 0, meaning
        // any free port.
        if (localAddress != null || localPort > 0) {
            socket.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        // The read timeout is set before connecting, so it also covers the handshake that
        // getSession starts.
        socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        try {
            socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        } catch (SocketTimeoutException e) {
            throw new ConnectTimeoutException("Connect to " + host + ":" + port + " timed out");
        }
        // getSession runs the handshake if none has happened yet.
        SecureHttpClient.hostnameVerifier.verify(host, socket.getSession());
        return socket;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return sock instanceof SSLSocket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an existing connection, such as a proxy tunnel; autoClose decides
        // whether closing the TLS socket closes the one beneath.
        SSLSocket ssl = (SSLSocket) factory().createSocket(socket, host, port, autoClose);
        SecureHttpClient.hostnameVerifier.verify(host, ssl.getSession());
        return ssl;
    }
}
