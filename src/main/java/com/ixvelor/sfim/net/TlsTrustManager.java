/*
 * Wraps the default-algorithm X509 trust manager built over a given key store and forwards every
 * check to it, so validation follows that store's contents. The constructor takes the first
 * X509TrustManager the factory offers. If there is none, it fails with KeyStoreException.
 */
package com.ixvelor.sfim.net;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks server certificates against the given key store (null: the system's trusted CAs).
 */
public class TlsTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;

    public TlsTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // With a null key store the factory falls back to the system's default trusted CA
        // certificates.
        factory.init(keyStore);
        X509TrustManager found = null;
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                found = (X509TrustManager) tm;
                break;
            }
        }
        if (found == null) {
            throw new KeyStoreException("no X509TrustManager");
        }
        delegate = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Throws CertificateException when the chain does not lead to a certificate trusted by the
        // store.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
