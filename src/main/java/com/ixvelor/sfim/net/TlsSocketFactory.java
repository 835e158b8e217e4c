/*
 * Supplies TLS sockets to Apache HttpClient. It builds one SSLContext on first use with
 * TlsTrustManager and creates sockets from it. After every connect or layering step it runs the
 * handshake and checks the host name with the platform default verifier, closing the socket if the
 * check fails. equals and hashCode make any two instances compare equal.
 */
package com.ixvelor.sfim.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {


    private SSLContext sslContext = null;


    /**
     * Any failure while creating or initialising the context is wrapped in an IOException, so
     * callers only see the socket API's checked exception.
     */
    private static SSLContext createSslContext() throws IOException {

        try {

            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] tm = new TrustManager[1];
            tm[0] = new TlsTrustManager(null);
            // Null key managers and a null SecureRandom fall back to provider defaults; only the
            // trust manager is supplied here.
            context.init((KeyManager[]) null, tm, (SecureRandom) null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private SSLContext getSslContext() throws IOException {
        if (this.sslContext == null) {
            this.sslContext = createSslContext();
        }

        return this.sslContext;
    }

    /**
     * The handshake is forced first so the peer certificate is in the session before the check. On
     * a mismatch the socket is closed before throwing, so it is not left open.
     */
    private static void verifyHostname(SSLSocket socket, String host) throws IOException {
        socket.startHandshake();
        SSLSession session = socket.getSession();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
            socket.close();
            throw new SSLPeerUnverifiedException("Host name '" + host + "' does not match the certificate");
        }
    }


    @Override
    public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException, UnknownHostException {
        int connectionTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in is cast directly, so it must already be an SSLSocket, such as one
        // from createSocket().
        SSLSocket sslSocket = (SSLSocket) (socket == null ? this.createSocket() : socket);
        // Binds locally only when an address or a positive port is given. A negative port with an
        // address becomes 0, meaning any free port.
        if (localAddress != null || localPort > 0) {
            if (localPort < 0) {
                localPort = 0;
            }

            InetSocketAddress localSocketAddress = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(localSocketAddress);
        }

        // Connect and read timeouts come from the HttpParams; for both, 0 means wait without
        // limit.
        sslSocket.connect(remoteAddress, connectionTimeout);
        sslSocket.setSoTimeout(soTimeout);
        verifyHostname(sslSocket, host);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        SSLSocketFactory factory = this.getSslContext().getSocketFactory();
        return factory.createSocket();
    }


    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocketFactory factory = this.getSslContext().getSocketFactory();
        SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
        verifyHostname(sslSocket, host);
        return sslSocket;
    }


    @Override
    public boolean equals(Object other) {
        // Any two instances are equal, which matches hashCode below returning the class's hash.
        return other != null && other.getClass().equals(TlsSocketFactory.class);
    }


    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }


    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Every socket is reported secure, whatever the argument.
        return true;
    }
}
