/*
 * Sets the default socket factory of every HttpsURLConnection created afterwards to one whose only
 * trust manager forwards each certificate check to the platform's default X509 trust manager.
 * Server and client chains are therefore judged as the system would judge them, and no certificate
 * passes without that check. The platform manager is looked up once, on first use, and cached in
 * the nested class.
 */
package com.ixvelor.sfim.me.service.sfdownload.common.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslUtil {
	/**
     * <pre>
     * 使用系统默认的主机名与证书校验。
     * </pre>
     * @throws Exception
     */
    public static void trustAllHosts() throws Exception {
        // Only installs the trust manager. Host name verification is not changed here.
        installTrustManager();
    }

    /**
     * <pre>
     * 安装信任管理器。
     * </pre>
     * @throws Exception
     */
    private static void installTrustManager() throws Exception {
        TrustManager[] trustAllCerts = {new TrustAllManager()};
        SSLContext sc = SSLContext.getInstance("SSL");
        // Null key managers mean no client certificate is offered. A null SecureRandom selects the
        // default source.
        sc.init(null, trustAllCerts, null);
        // The change applies to the whole process and affects HttpsURLConnection instances created
        // after this call.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }

    /**
     * 使用系统默认证书校验的信任管理器。
     */
    static class TrustAllManager implements TrustManager, X509TrustManager {
        /**
         * Cached platform manager. It stays null until the first check or issuer query.
         */
        private X509TrustManager defaultManager;

        /**
         * synchronized so that concurrent handshakes run the lookup only once. Calling init with a
         * null KeyStore loads the system's default trusted certificates, and the first X509
         * manager found is kept.
         */
        private synchronized X509TrustManager defaultManager() throws GeneralSecurityException {
            if (defaultManager == null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        defaultManager = (X509TrustManager) tm;
                        break;
                    }
                }
                // Without an X509 manager nothing can be checked. The check methods turn this
                // error into a CertificateException.
                if (defaultManager == null) {
                    throw new KeyStoreException("No X509TrustManager available");
                }
            }
            return defaultManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            try {
                defaultManager().checkClientTrusted(certs, authType);
            } catch (CertificateException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                // Other security errors from the lookup are wrapped, because the interface lets
                // these methods throw only CertificateException.
                throw new CertificateException(e);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            try {
                defaultManager().checkServerTrusted(certs, authType);
            } catch (CertificateException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                // If the lookup fails, an empty issuer list is returned instead of an exception.
                return defaultManager().getAcceptedIssuers();
            } catch (GeneralSecurityException e) {
                return new X509Certificate[0];
            }
        }
    }
}
