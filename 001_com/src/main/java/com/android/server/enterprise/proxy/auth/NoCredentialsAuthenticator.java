/*
 * The authenticator for an upstream proxy that takes requests without authentication: it asks for
 * nothing and adds nothing to the request.
 */
package com.android.server.enterprise.proxy.auth;

import java.net.Proxy;
import java.net.Socket;

/** A proxy that asks for no authentication: no credentials, no header. */
public class NoCredentialsAuthenticator implements ProxyAuthenticator {
    @Override
    public boolean isCredentialRequired() {
        return false;
    }

    @Override
    public String buildAuthenticationHeader(String credentials, Socket dstSocket, String[] requestLine) {
        return "";
    }

    @Override
    public int verifyAuthenticationCredentials(String credentials, Proxy proxy, String[] requestLine) {
        // 0 means the credentials are accepted, so any check passes.
        return 0;
    }

    @Override
    public String getType() {
        return "";
    }
}
