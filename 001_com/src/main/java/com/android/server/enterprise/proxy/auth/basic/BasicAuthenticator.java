package com.android.server.enterprise.proxy.auth.basic;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.server.enterprise.proxy.EnterpriseProxyServer;
import com.android.server.enterprise.proxy.auth.ProxyAuthenticator;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Basic authenticator definition
 */
public class BasicAuthenticator implements ProxyAuthenticator {

    /**
     * Log tag definition
     */
    private static final String TAG = "BasicAuthenticator";

    /**
     * Useful constants
     */
    public static final String PROXY_AUTHENTICATION_HEADER_PREFIX = "Proxy-Authorization: Basic ";

    /**
     * States if this type of credentials are actually needed with the current
     * configured credentials.
     *
     * @return true or false
     */
    @Override
    public boolean isCredentialRequired() {
        return true;
    }

    /**
     * Build authentication header
     *
     * @param authCredentials
     *              credentials formatted as user1:pass1 used for the new request
     * @return String
     *              the generated header
     *              1) "Proxy-Authorization: Basic dXNlcjE6cGFzczE=" <- user1:pass1 base64 encoded
     *              2) "" <- no credentials
     */
    @Override
    public String buildAuthenticationHeader(String authCredentials, Socket dstSocket, String[] splittedCurrentLine) {
        StringBuilder proxyAuthHeader = new StringBuilder();

        //Build authentication header only if credentials are available
        if(!TextUtils.isEmpty(authCredentials)) {
            // NO_WRAP keeps the encoded value on one line; a line break inside it would split the
            // header. getBytes uses the platform default charset.
            proxyAuthHeader.append(PROXY_AUTHENTICATION_HEADER_PREFIX +
                    Base64.encodeToString(new String(authCredentials).getBytes(),
                            Base64.NO_WRAP));
        }

        return proxyAuthHeader.toString();
    }

    /**
     * BasicAuthenticator request builder, used to verify the user credentials
     *
     * @param authCredentials credentials format as user:pass
     * @param proxy Proxy to use in case a new connection is needed
     * @param requestHeadChunks request head used to build a new request
     * @return int -1 if the proxy still requires authentication (HTTP 407) or the
     *             check could not be performed, 0 otherwise
     */
    @Override
    public int verifyAuthenticationCredentials(String authCredentials, Proxy proxy, String[] requestHeadChunks) {
        int retStatus = -1;

        //Prepare the new request line
        StringBuilder headRequest =
                EnterpriseProxyServer.buildHeadRequest(requestHeadChunks);

        //Append proper authentication header if needed
        headRequest.append(buildAuthenticationHeader(authCredentials, null, null));
        // Ends the authentication header line; with no credentials, only this line break is added.
        headRequest.append("\r\n");

        //Retrieve proxy information
        InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();

        // Try-with-resources closes the socket on every path. A host that cannot be resolved
        // leaves retStatus at -1.
        try (Socket proxySocket = new Socket(proxyAddress.getHostName(), proxyAddress.getPort())) {

            Log.d(TAG, "BasicAuthenticator::verifyAuthenticationCredentials writing to proxy");

            EnterpriseProxyServer.sendLine(proxySocket, headRequest.toString());

            //Retrieve the intercepting reader from the socket
            InputStream proxyInput = proxySocket.getInputStream();

            //Finally read the response
            String proxyIncomingLine;
            // Reads only the status line and headers, stopping at the first empty line. The body
            // is never read.
            while ((proxyIncomingLine = EnterpriseProxyServer.getLine(proxyInput)).length() > 0) {
                if (proxyIncomingLine.startsWith("HTTP/1.")) {
                    // "HTTP/1.1 407 Proxy Authentication Required" splits to "407" and gives -1.
                    // "HTTP/1.1 200 OK" gives 0, as does any code but 407. If several status lines
                    // arrive, the last one wins.
                    retStatus = proxyIncomingLine.split(" ")[1].equals("407") ? -1 : 0;
                    Log.d(TAG, "BasicAuthenticator::verifyAuthenticationCredentials retStatus = " + retStatus);
                }
            }
        } catch(UnknownHostException e) {
            e.printStackTrace();
        } catch(IOException ex) {
            ex.printStackTrace();
        }

        return retStatus;
    }

    @Override
    public String getType() {
        return "Basic";
    }
}
