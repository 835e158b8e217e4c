/*
 * Builds a thread-safe Apache HttpClient connection manager whose scheme registry sends https
 * through TlsSocketFactory on default port 443, and http through plain sockets on default port 80.
 */
package com.ixvelor.sfim.net;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class ConnectionManagerFactory {
    public static ClientConnectionManager createConnectionManager(HttpParams params) {
        return new ThreadSafeClientConnManager(params, createSchemeRegistry());
    }

    public static SchemeRegistry createSchemeRegistry() {
        SchemeRegistry registry = new SchemeRegistry();

        // These ports apply when a request URL names none.
        registry.register(new Scheme("https", new TlsSocketFactory(), 443));
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        return registry;
    }
}
