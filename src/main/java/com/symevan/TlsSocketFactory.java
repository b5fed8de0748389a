/*
 * Extends the HttpClient SSLSocketFactory, but its sockets come from its own TLS SSLContext. That
 * context uses a SystemTrustManager as its only trust manager, and the null key managers and
 * random source fall back to provider defaults. Every failure, checked or not, is rethrown
 * unchanged through sneakyThrow, so callers can receive checked exceptions that these signatures
 * do not declare.
 */
package com.symevan;

import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

    private SSLContext sslContext;

    public TlsSocketFactory(KeyStore keyStore) throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(keyStore);
        try {
            this.sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = new TrustManager[]{new SystemTrustManager(this)};
            this.sslContext.init(null, trustManagers, null);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public Socket createSocket() {
        try {
            return this.sslContext.getSocketFactory().createSocket();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) {
        try {
            SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            // The superclass's verifier throws when the certificate does not match host, so a
            // mismatched layered socket is never returned.
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        // Every instance equals every other, and hashCode returns the class hash to stay
        // consistent with that.
        return object != null && object.getClass().equals(TlsSocketFactory.class);
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }

    /**
     * Rethrows the given throwable unchanged, even if it is a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves as it is; callers write
        // throw sneakyThrow(e) only so the compiler sees that the path ends.
        throw (T) thrown;
    }
}
