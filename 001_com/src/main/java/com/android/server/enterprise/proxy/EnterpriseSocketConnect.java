package com.android.server.enterprise.proxy;

import com.android.server.enterprise.log.Log;
import com.android.server.enterprise.proxy.auth.basic.BasicAuthenticator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class EnterpriseSocketConnect extends Thread {

    /**
     * Log tag
     */
    private static final String TAG = "EnterpriseSocketConnect";

    /**
     * Represents an empty content length field
     */
    public static final int EMPTY_CONTENT_LENGTH = -1;

    /**
     * Supported HTTP requests
     */
    private static final String GET = "GET ";
    private static final String POST = "POST ";
    private static final String HEAD = "HEAD ";
    private static final String PUT = "PUT ";
    private static final String DELETE = "DELETE ";
    private static final String TRACE = "TRACE ";
    private static final String OPTIONS = "OPTIONS ";
    private static final String CONNECT = "CONNECT ";
    private static final String PATCH = "PATCH ";

    /**
     * Useful constants
     */
    private static final String CONTENT_LENGTH_HEADER_PREFIX = "Content-Length: ";

    private InputStream from;
    private OutputStream to;
    private String authHeader;

    private EnterpriseSocketConnect(Socket from, Socket to) throws IOException {
        this(from, to, null);
    }

    private EnterpriseSocketConnect(Socket from, Socket to, String authHeader) throws IOException {
        this.from = from.getInputStream();
        this.to = to.getOutputStream();
        this.authHeader = authHeader;
        // The thread starts inside the constructor, after all fields are set, so run() always sees
        // them.
        this.start();
    }

    /**
     * Connect two sockets related to a proxy connection.
     * <p>
     * This is particularly useful when force to pass on HTTP packet with a Proxy-Authorization
     * header fetched from a configured authentication.
     *
     * @param src
     *              Source socket
     * @param dst
     *              Destination socket
     * @param authenticationHeader
     *              eventual authentication header
     */
    public static void connect(Socket src, Socket dst, String authenticationHeader) {
        //If configured ensure the passed authProviderHeader starts with
        // 'Proxy-Authorization: Basic ' which is the only supported type at the moment
        if(authenticationHeader != null && !authenticationHeader.startsWith(BasicAuthenticator.PROXY_AUTHENTICATION_HEADER_PREFIX))
            authenticationHeader = null;

        // A header without the Basic prefix, including the empty string built when no credentials
        // exist, becomes null here, so both directions then copy bytes unchanged.
        try {
            // The client-to-upstream direction is the only one that gets the header injected;
            // replies flow back untouched. Both threads run at once, and this call blocks until
            // both have ended.
            EnterpriseSocketConnect peerTo = new EnterpriseSocketConnect(src, dst, authenticationHeader);
            EnterpriseSocketConnect peerFrom = new EnterpriseSocketConnect(dst, src);

            try {
                // An interrupt ends only this wait, not the thread being waited on.
                peerTo.join();
            } catch(InterruptedException ignored) {}
            
            try {
                peerFrom.join();
            } catch(InterruptedException ignored) {}

        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Extract content length from current reading line
     *
     * @param currentLine
     *              current body line
     * @return int
     *              content length
     */
    private static int getContentLength(String currentLine) {
        if (currentLine.startsWith(CONTENT_LENGTH_HEADER_PREFIX)) {
            try {
                // "Content-Length: 42" splits into ["", "42"] and gives 42. "Content-Length: "
                // splits into one element and falls through to EMPTY_CONTENT_LENGTH.
                return Integer.valueOf(currentLine.split(CONTENT_LENGTH_HEADER_PREFIX)[1]);
            } catch (NumberFormatException ex) {
                Log.w(TAG, "NumberFormatException to extract content length from " + currentLine);
            } catch (ArrayIndexOutOfBoundsException ex) {
                Log.w(TAG, "ArrayIndexOutOfBoundsException to extract content length from " + currentLine);
            }
        }

        //Return the undefined content length as a default value
        return EMPTY_CONTENT_LENGTH;
    }

    /**
     * States if the passed line is actually a new request. Useful to handle multiple requests
     * on the same connection
     *
     * @param line
     *              String of the line to check
     * @return
     *              True if the string is a supported HTTP request, False otherwise
     */
    private boolean isLineARequest(String line) {
        boolean retValue = false;

        // Each prefix ends in a space, so "GETX /" is not taken as a request.
        retValue |= line.startsWith(GET);
        retValue |= line.startsWith(POST);
        retValue |= line.startsWith(HEAD);
        retValue |= line.startsWith(PUT);
        retValue |= line.startsWith(DELETE);
        retValue |= line.startsWith(TRACE);
        retValue |= line.startsWith(OPTIONS);
        retValue |= line.startsWith(CONNECT);
        retValue |= line.startsWith(PATCH);

        return retValue;
    }

    /**
     * Perform a basic HTTP communication
     */
    private void performCommunication() {
        byte[] buffer = new byte[512];
        int len;

        try {
            // read returns -1 only at end of stream, so the loop ends only when the source closes.
            // Both streams are then closed.
            while ((len = from.read(buffer)) >= 0)
                to.write(buffer, 0, len);

            from.close();
            to.close();

        } catch (IOException ex) {
            Log.w(TAG, "IOException while performing communication " + ex.getMessage());
            closeStreams();
        }
    }

    /**
     * Perform a HTTP communication by reading line by line and insert the eventual authentication
     *
     * @param authProviderHeader
     *              eventual authentication header
     */
    private void performCommunicationWithHeader(String authProviderHeader) {
        String line;
        boolean requestSent = false;
        int contentLength = EMPTY_CONTENT_LENGTH;

        try {
            while (true) {
                //After the end of the headers the body is read using the known content length
                line = requestSent ?
                            EnterpriseProxyServer.getLine(from, true, contentLength) :
                            EnterpriseProxyServer.getLine(from, true);

                //Ensure data are still available
                if(line == null) {
                    //Perform connection cleanup on subsystems and terminate the connection
                    from.close();
                    to.close();
                    break;
                }

                //Handle HTTP header processing
                if(line.isEmpty()) {
                    // An empty line ends the headers, so the next read takes the body using the
                    // Content-Length found so far.
                    requestSent = true;
                }
                else if(isLineARequest(line)) {
                    //Reset content length on new reading
                    contentLength = EMPTY_CONTENT_LENGTH;
                    // The authentication header becomes the first header of every new request,
                    // including later requests on the same connection.
                    line+="\r\n"+authProviderHeader;
                    requestSent = false;
                }
                else {
                    requestSent = false;
                    //Look for the content length among the headers until it is found
                    if(contentLength == EMPTY_CONTENT_LENGTH) {
                        // Only the first matching header counts. Matching is case-sensitive and
                        // needs exactly one space after the colon.
                        contentLength = getContentLength(line);
                    }
                }

                EnterpriseProxyServer.sendLine(to, line);
            }
        } catch(IOException ex) {
            Log.w(TAG, "IOException while performing communication with header " + ex.getMessage());
            closeStreams();
        }
    }

    private void closeStreams() {
        try { from.close(); } catch (IOException ignored) {}
        try { to.close(); } catch (IOException ignored) {}
    }

    @Override
    public void run() {
        //If configured performs authentication checks
        if(authHeader != null)
            performCommunicationWithHeader(authHeader);
        else
            performCommunication();
    }
}
