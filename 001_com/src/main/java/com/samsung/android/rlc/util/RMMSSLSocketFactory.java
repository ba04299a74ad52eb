/*
 * Supplies TLS sockets whose server-certificate checks use trust managers built from a KeyStore
 * given by the caller. The constructor initialises one TLS SSLContext. Each createSocket overload
 * asks that context for its socket factory and calls the matching overload, so all sockets share
 * the same trust setup.
 */
package com.samsung.android.rlc.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class RMMSSLSocketFactory extends SSLSocketFactory {
    /**
     * Created before the constructor body runs; getInstance throws NoSuchAlgorithmException when
     * TLS is unavailable, which the constructor's throws clause covers.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");
    private static final String TAG = RMMSSLSocketFactory.class.getName();

    /**
     * Builds trust managers with the platform's default algorithm from truststore; a null store
     * makes the factory fall back to the system's default trusted certificates. Passing no key
     * managers means no client certificate is offered, and a null SecureRandom selects the default
     * source. Any failure is logged and rethrown wrapped in a KeyStoreException.
     */
    public RMMSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(truststore);
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch(Exception e) {
            Log.d(TAG, "Exception : " + e.toString());
            throw new KeyStoreException(e);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return new String[0];
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return new String[0];
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return sslContext.getSocketFactory().createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
    }

    /**
     * Layers TLS over the already connected socket s; autoClose decides whether closing the TLS
     * socket also closes s.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
    }
}
