/*
 * Looks up the first X509TrustManager produced by the platform's default TrustManagerFactory and
 * forwards every X509TrustManager call to it unchanged. Its accept and reject decisions, and the
 * issuers it lists, are therefore the platform's own. The lookup happens once, in the constructor.
 */
package com.symevan;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks certificate chains against the platform's default trust store.
 */
final class SystemTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;

    SystemTrustManager(TlsSocketFactory factory) throws GeneralSecurityException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default certificate store instead
        // of a custom one.
        trustManagerFactory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // Construction fails with KeyStoreException instead of leaving delegate null, so the three
        // forwarding methods always have a target.
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        this.delegate = found;
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        this.delegate.checkServerTrusted(chain, authType);
    }
}
