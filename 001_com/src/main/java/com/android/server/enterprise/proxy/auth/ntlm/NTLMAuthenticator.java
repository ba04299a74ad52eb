/*
 * Runs an NTLM handshake with an upstream proxy over one socket and turns the user's credentials
 * into a Proxy-Authorization header. A request carrying a type 1 message is written first, then
 * the proxy's 407 response is read for the type 2 challenge, and a type 3 message is built from
 * it. These steps must run in that order on the same socket, and the challenge response must be
 * fully consumed so the next read starts at a fresh status line. verifyAuthenticationCredentials
 * opens its own connection, runs the handshake, resends the request with the result and reads the
 * final status.
 */
package com.android.server.enterprise.proxy.auth.ntlm;

import android.util.Log;

import com.android.server.enterprise.proxy.EnterpriseProxyServer;
import com.android.server.enterprise.proxy.auth.ProxyAuthenticator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * Holds no fields, so each call depends only on its arguments and the socket it reads and writes.
 */
public class NTLMAuthenticator
implements ProxyAuthenticator {
    private static final String HEADER_PROXY_AUTHENTICATE = "Proxy-Authenticate:";
    private static final String PROXY_AUTHENTICATION_HEADER_PREFIX = "Proxy-Authorization: NTLM ";
    private static final String TAG = "NTLMAuthenticator";

    /**
     * Returns the header line with no line ending, or null when credentials are null or the
     * handshake yields no challenge.
     */
    private String getCredentialKeyValue(String credentials, Socket socket, String[] requestLines) throws IOException {
        if (credentials != null) {
            StringBuilder stringBuilder = new StringBuilder();
            String type3String = this.getNTLMType3String(credentials, socket, requestLines);
            if (type3String != null) {
                stringBuilder.append(PROXY_AUTHENTICATION_HEADER_PREFIX);
                stringBuilder.append(type3String.trim());
                return stringBuilder.toString();
            }
        }
        return null;
    }

    // Reads one line, dropping carriage returns; stops at line feed or end of stream.
    private String getLine(InputStream inputStream) throws IOException {
        StringBuffer stringBuffer = new StringBuffer();
        int n = inputStream.read();
        // End of stream gives "", the same as a blank line, so callers looping until an empty line
        // also stop at end of stream.
        if (n < 0) {
            return "";
        }
        do {
            if (n != 13) {
                stringBuffer.append((char)n);
            }
            n = inputStream.read();
        } while (n != 10 && n >= 0);
        return stringBuffer.toString();
    }

    /**
     * The type 2 message is read from the same socket the type 1 request was written to, so the
     * challenge answers that request.
     */
    private String getNTLMType3String(String credentials, Socket socket, String[] requestLines) throws IOException {
        if (socket != null && requestLines != null) {
            NTLMType1Message type1Message = this.sendType1Message(socket.getOutputStream(), requestLines);
            NTLMType2Message type2Message = this.receiveType2Message(socket);
            if (type2Message != null) {
                String targetName = null;
                // The target name is passed on only when flag 65536 is set in the challenge;
                // otherwise null is passed.
                if (type2Message.isFlagSet(65536)) {
                    targetName = type2Message.getTargetName();
                }
                int type1Flags = type1Message.getFlags();
                int type2Flags = type2Message.getFlags();
                // credentials are "user:password"
                String[] userAndPassword = credentials.split(":", 2);
                byte[] serverChallengeNonce = type2Message.getServerChallengeNonce();
                // A missing part becomes ""; text after a second colon is part of the
                // password.
                String user = userAndPassword.length > 0 ? userAndPassword[0] : "";
                String password = userAndPassword.length > 1 ? userAndPassword[1] : "";
                // Only flags set in both messages are kept, e.g. 0b0111 & 0b0101 gives 0b0101.
                return new NTLMType3Message(serverChallengeNonce, type1Flags & type2Flags, user, password, targetName, "localhost", 1).createMessageString();
            }
            return null;
        }
        return null;
    }

    // Scans the response headers for the NTLM challenge, then consumes the rest of the headers and
    // the body, so the next response on this socket starts at its status line.
    private String getNTLMTypeMessageFromResponse(InputStream inputStream) throws IOException {
        String token = null;
        long contentLength = 0;
        String line;
        do {
            line = this.getLine(inputStream);
            // The length is tracked on every header line, including those seen before the
            // challenge, so the body can be skipped later.
            contentLength = this.getContentLength(line, contentLength);
            if (line.length() > 0 && line.startsWith(HEADER_PROXY_AUTHENTICATE)) {
                token = this.processResponseFromeServer(line);
                if (token != null) {
                    break;
                }
            }
        } while (line.length() > 0);
        // The guard holds only when the first loop broke on a token; if it stopped at the blank
        // line, the headers are already consumed.
        while (line.length() > 0 && (line = this.getLine(inputStream)).length() > 0) {
            contentLength = this.getContentLength(line, contentLength);
        }
        // With no Content-Length nothing is skipped; a body shorter than the given length makes
        // skipNBytes throw EOFException.
        inputStream.skipNBytes(contentLength);
        return token;
    }

    // Returns the length a Content-Length header line gives, or current for any other line.
    private long getContentLength(String line, long current) {
        // Matching ignores case and 15 is the length of "Content-Length:", so "content-length: 42"
        // yields 42.
        return line.regionMatches(true, 0, "Content-Length:", 0, 15) ? Long.parseLong(line.substring(15).trim()) : current;
    }

    /**
     * Fields come from splitting on single spaces: the header name, the scheme, then the token. A
     * bare "NTLM" with no token gives null, so the scan keeps looking.
     */
    private String processResponseFromeServer(String header) {
        String[] parts = header.split(" ");
        if (parts[0].equals(HEADER_PROXY_AUTHENTICATE) && parts[1].equals("NTLM")) {
            return parts.length > 2 ? parts[2] : null;
        }
        return null;
    }

    /**
     * Only a status of 407 leads to reading the headers; any other status returns null and leaves
     * the rest of that response unread.
     */
    private NTLMType2Message receiveType2Message(Socket socket) throws IOException {
        String messageString = null;
        String line = this.getLine(socket.getInputStream());
        if (line != null && line.length() > 0) {
            String[] statusParts = line.split(" ");
            if (statusParts != null && statusParts.length > 0 && statusParts[1].equals("407")) {
                messageString = this.getNTLMTypeMessageFromResponse(socket.getInputStream());
            }
        }
        if (messageString != null) {
            return new NTLMType2Message(messageString);
        }
        return null;
    }

    private NTLMType1Message sendType1Message(OutputStream outputStream, String[] requestLines) throws IOException {
        NTLMType1Message nTLMType1Message = new NTLMType1Message();
        StringBuilder request = EnterpriseProxyServer.buildHeadRequest(requestLines);
        request.append(PROXY_AUTHENTICATION_HEADER_PREFIX);
        StringBuilder headerValue = new StringBuilder();
        headerValue.append(nTLMType1Message.createMessageString());
        headerValue.append("\r\n");
        request.append(headerValue.toString());
        request.append("\r\n");
        // getBytes uses the platform default charset; the extra CRLF appended before it closes the
        // header block.
        outputStream.write(request.toString().getBytes());
        outputStream.flush();
        return nTLMType1Message;
    }

    @Override
    public String buildAuthenticationHeader(String credentials, Socket socket, String[] requestLines) {
        // Returns "" when no header could be built and null only when the handshake throws, so
        // callers can tell the two cases apart.
        try {
            StringBuilder stringBuilder = new StringBuilder();
            String credentialKeyValue = this.getCredentialKeyValue(credentials, socket, requestLines);
            if (credentialKeyValue != null) {
                stringBuilder.append(credentialKeyValue);
            }
            return stringBuilder.toString();
        }
        catch (IOException iOException) {
            return null;
        }
    }

    @Override
    public String getType() {
        return "NTLM";
    }

    @Override
    public boolean isCredentialRequired() {
        return true;
    }

    @Override
    public int verifyAuthenticationCredentials(String credentials, Proxy proxy, String[] requestLines) {
        boolean authenticated = false;
        InetSocketAddress address = (InetSocketAddress)proxy.address();
        // The handshake and the final request share this connection, and try-with-resources closes
        // it on every path.
        try (Socket socket = new Socket(address.getHostName(), address.getPort())) {
            StringBuilder request = EnterpriseProxyServer.buildHeadRequest(requestLines);
            String processedHeaderCred = this.buildAuthenticationHeader(credentials, socket, requestLines);
            if (processedHeaderCred != null) {
                request.append(processedHeaderCred);
            }
            // The header from buildAuthenticationHeader has no line ending, so this CRLF finishes
            // it.
            request.append("\r\n");
            Log.d(TAG, "In verifyProxyAuthCredentials: processedHeaderCred present = " + (processedHeaderCred != null));
            EnterpriseProxyServer.sendLine(socket, request.toString());
            InputStream inputStream = socket.getInputStream();
            String line;
            // Read the response headers; a status other than 407 means the credentials were accepted.
            do {
                line = this.getLine(inputStream);
                Log.d(TAG, "Line froms server " + line);
                // Every status line seen sets the result and the last one wins; if none arrives
                // before the blank line, the result stays false.
                if (line.startsWith("HTTP/1.")) {
                    authenticated = !line.split(" ")[1].equals("407");
                }
            } while (line.length() > 0);
        }
        catch (IOException iOException) {
            Log.e(TAG, iOException.getMessage());
        }
        // 0 means accepted; -1 covers both a 407 and any IOException.
        return authenticated ? 0 : -1;
    }
}
