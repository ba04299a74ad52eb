package com.android.server.enterprise.proxy.auth;

import java.net.Proxy;
import java.net.Socket;

/** One way of authenticating to an upstream proxy (a "Proxy-Authenticate" scheme). */
public interface ProxyAuthenticator {
    /** Whether the proxy needs the user's credentials ("user:password"). */
    boolean isCredentialRequired();

    /** The "Proxy-Authorization: ..." header line for the request, going over dstSocket when the scheme needs a handshake. */
    String buildAuthenticationHeader(String credentials, Socket dstSocket, String[] requestLine);

    /** Tries the credentials on the proxy: 0 when it accepts them, -1 when it answers 407 again or cannot be reached. */
    int verifyAuthenticationCredentials(String credentials, Proxy proxy, String[] requestLine);

    /** The scheme's name as the proxy offers it ("Basic", "NTLM"). */
    String getType();
}
