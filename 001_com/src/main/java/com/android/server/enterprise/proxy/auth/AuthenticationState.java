/*
 * Bundles a source socket, a proxy, a request line and a proxy authenticator into one
 * immutable-by-interface holder; every field is set once by the constructor and only read back
 * through the getters, with no setters.
 */
package com.android.server.enterprise.proxy.auth;

import java.net.Proxy;
import java.net.Socket;

public class AuthenticationState {
    private Socket source;
    private Proxy proxy;
    private String requestLine;
    private ProxyAuthenticator proxyAuthenticator;

    /**
     * No argument is checked, so a null passed here is stored and later returned unchanged by its
     * getter.
     */
    public AuthenticationState(Socket source, Proxy proxy, String requestLine, ProxyAuthenticator proxyAuthenticator) {
        this.source = source;
        this.proxy = proxy;
        this.requestLine = requestLine;
        this.proxyAuthenticator = proxyAuthenticator;
    }

    public Proxy getProxy() {
        return proxy;
    }

    public ProxyAuthenticator getProxyAuthenticator() {
        return proxyAuthenticator;
    }

    public String getRequestLine() {
        return requestLine;
    }

    public Socket getSource() {
        return source;
    }
}
