package com.android.server.enterprise.proxy;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.net.PacProxySelector;
import android.net.ProxyInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.sec.enterprise.proxy.IProxyCredentialsCallback;
import android.text.TextUtils;
import android.util.Log;

import com.android.server.ConnectivityService;
import com.android.server.enterprise.proxy.auth.AuthenticationState;
import com.android.server.enterprise.proxy.auth.NoCredentialsAuthenticator;
import com.android.server.enterprise.proxy.auth.ProxyAuthenticator;
import com.android.server.enterprise.proxy.auth.basic.BasicAuthenticator;
import com.android.server.enterprise.proxy.auth.ntlm.NTLMAuthenticator;
import com.google.android.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Simple local HTTP proxy server. Forwards incoming requests to the configured
 * external proxy, taking care of the proxy authentication.
 *
 * 1. Open a connection to the server
 * 2. Send the command string ("CONNECT <host>:<port>").
 *    Server will send back a {@code 200 OK}
 * 3. Transfer traffic between client and server
 *
 */
public class EnterpriseProxyServer extends Thread {
    private static final String TAG = "EnterpriseProxyServer";

    private static final boolean DBG = true;

    private static final String CONNECT = "CONNECT";

    private static final String HEADER_CONNECTION = "connection";

    private static final String HEADER_PROXY_CONNECTION = "proxy-connection";

    private static final String HTTP_OK = "HTTP/1.1 200 OK\n";

    private static final float MEMORY_RAM_PERCENTAGE = 0.2f;

    private static volatile EnterpriseProxyServer sEnterpriseProxyServer = null;

    /*
     *  Hold the List of AuthenticationState for the unauthenticated proxies.
     *  Requests sent while the credentials are still unknown are kept here
     *  and retried once the credentials dialog returns valid credentials.
     *
     *  Key: proxy in the format host:port
     *  Value: authentication context for further retries
     */
    private static ConcurrentHashMap<String, List<AuthenticationState>> sAuthenticationStateCache = new ConcurrentHashMap<String, List<AuthenticationState>>();

    /*
     *  Hold list of authentication type supported by priority order.
     *  The higher the index, the more priority when building the authentication header.
     */
    private static final List<String> sAuthPriorities = Arrays.asList("Basic", "NTLM");

    /*
     *  Represents the authentication protocol supported by proxies
     *
     *  Key: proxy in the format host:port
     *  Value: authentication protocol
     *
     */
    private static ConcurrentHashMap<String, ProxyAuthenticator> sProxyAuthenticationTypeCache = new ConcurrentHashMap<String, ProxyAuthenticator>();

    /*
     *  Represents the credentials used for each proxy
     *
     *  Key: proxy in the format host:port
     *  Value: credentials
     */
    private static ConcurrentHashMap<String, String> sProxyCredentialsCache = new ConcurrentHashMap<String, String>();

    private static ProxyInfo sProxyInfoCache;

    /** Whether the server is running */
    public boolean mIsRunning = false;

    private Context mContext = null;

    /** Current port the server binds to */
    private int mPort = -1;

    /** Callback notified of the port the server binds to */
    private EnterpriseProxyCallback mCallback;

    private ServerSocket mServerSocket;

    private ExecutorService mThreadExecutor = Executors.newCachedThreadPool();

    private ConnectivityService mConnectivityService;

    private EnterpriseProxyHandler mHandler;

    private Timer mCacheCleanerTimer;

    private EnterpriseProxyServer(Context context) {
        mContext = context;
        mCacheCleanerTimer = new Timer();
        HandlerThread ht = new HandlerThread("EnterpriseProxyHandler");
        ht.start();
        mHandler = new EnterpriseProxyHandler(ht.getLooper());
    }

    /**
     * Build a HEAD request - an HTTP request that is supposed to return only
     * HTTP headers. It is used to discover the authentication a proxy requires.
     *
     * @return the built HEAD request.
     */
    public static StringBuilder buildHeadRequest(String[] requestLine) {
        StringBuilder headRequest = new StringBuilder();
        headRequest.append("HEAD ");
        String url = requestLine.length > 2 ? requestLine[1] : requestLine[0];
        headRequest.append(convertUrlForAuth(url));
        headRequest.append(" ");
        String httpVersion = requestLine.length > 2 ? requestLine[2] : requestLine[1];
        headRequest.append(httpVersion);
        headRequest.append("\r\n");
        headRequest.append("Connection: keep-alive");
        headRequest.append("\r\n");
        headRequest.append("Proxy-Connection: keep-alive");
        headRequest.append("\r\n");

        return headRequest;
    }

    private boolean checkCredentialsReceived(String inCredentials, AuthenticationState authContext, IProxyCredentialsCallback cb) {
        /*
         * Call the authenticator.
         */
        int authStatus = -1;
        ProxyAuthenticator pa = authContext.getProxyAuthenticator();
        if (pa != null) {
            String[] requestLine = authContext.getRequestLine().split(" ");
            authStatus = pa.verifyAuthenticationCredentials(inCredentials, authContext.getProxy(), requestLine);
            Log.d(TAG, "onCredentialsReceived: authentication status " + authStatus);
            if (cb != null) {
                try {
                    cb.onAuthenticationResult(authStatus);
                } catch (RemoteException ignored) {
                    Log.w(TAG, "Failed talking with proxy credentials callback", ignored);
                }
            }
        }
        /*
         * Fail fast if authentication failed.
         */
        return authStatus == 0;
    }

    private static String convertUrlForAuth(String url) {
        String res = url;
        if (url != null && !url.startsWith("http://")) {
            StringBuilder authUrl = new StringBuilder();
            authUrl.append("http://");
            String[] hostPort = url.split(":");
            authUrl.append(hostPort[0]);
            res = authUrl.toString();
        }

        return res;
    }

    private static long getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityThread.currentApplication().getSystemService(ActivityManager.class).getMemoryInfo(mi);
        return mi.availMem;
    }

    private ConnectivityService getConnectivityManagerService() {
        if (mConnectivityService == null) {
            mConnectivityService = ConnectivityService.getInstance(mContext);
        }

        return mConnectivityService;
    }

    public static EnterpriseProxyServer getInstance(Context context) {
        // only the first time
        if (sEnterpriseProxyServer == null) {
            synchronized (EnterpriseProxyServer.class) {
                if (sEnterpriseProxyServer == null) {
                    sEnterpriseProxyServer = new EnterpriseProxyServer(context);
                }
            }
        }
        return sEnterpriseProxyServer;
    }

    /**
     * Reads a line from a input stream and return it.
     *
     * @param in the InputStream to read the line from
     * @return the line or an empty string if the end of stream has been reached
     * @throws IOException
     */
    public static String getLine(InputStream in) throws IOException {
        return getLine(in, false);
    }

    /**
     * Reads a line from a input stream and return it.
     *
     * @param in the InputStream to read the line from
     * @param lastLine {@code true} to return {@code null} instead of an empty string at the end of stream
     * @return the line, or {@code null} / an empty string if the end of stream has been reached
     * @throws IOException
     */
    public static String getLine(InputStream in, boolean lastLine) throws IOException {
        return getLine(in, lastLine, -1);
    }

    /**
     * Reads a line from a input stream and return it.
     *
     * @param in the InputStream to read the line from
     * @param lastLine {@code true} to return {@code null} instead of an empty string at the end of stream
     * @param sizeLimit the maximum number of characters of a line or {@code -1} if it has no limit
     * @return the line, or {@code null} / an empty string if the end of stream has been reached
     * @throws IOException
     */
    public static String getLine(InputStream in, boolean lastLine, int sizeLimit) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c = in.read();

        if (c < 0) {
            if (lastLine) {
                return null;
            } else {
                return "";
            }
        }

        long availableMemory = getAvailableMemory();
        long maxMemoryForByteString = (long) (availableMemory * MEMORY_RAM_PERCENTAGE);
        boolean hasSizeLimit = (sizeLimit != -1);

        /* Every character read is accounted as two bytes */
        long totalBytesReadFromLine = 2;
        while (true) {
            if (c != '\r') {
                sb.append((char) c);
            }
            if (hasSizeLimit && totalBytesReadFromLine >= sizeLimit * 2L) {
                break;
            }
            /* As we read bytes, we ensure total read will not occupy more memory than allowed */
            if (totalBytesReadFromLine > maxMemoryForByteString) {
                if (DBG) {
                    Log.i(TAG, String.format("Read more bytes (%d) than the maximum supported (%d) for a single line",
                            totalBytesReadFromLine, maxMemoryForByteString));
                }
                return "";
            }
            c = in.read();
            totalBytesReadFromLine += 2;
            if (c < 0 || c == '\n') {
                break;
            }
        }

        return sb.toString();
    }

    /**
     * Retrieves the authentication type required by the provided proxy
     *
     * @param proxy The proxy address along with its port
     *
     * @return The required authentication method
     */
    private ProxyAuthenticator getRequiredAuthenticationType(String proxy, String[] requestLine) {
        ProxyAuthenticator authProxyAuthenticator = new NoCredentialsAuthenticator();
        List<String> proxyAuthentications = new ArrayList<String>();
        boolean nextLineUnauthorized = false;

        try {
            String[] proxyArray = proxy.split(":");
            try (Socket socket = new Socket(proxyArray[0], Integer.parseInt(proxyArray[1]))) {

                StringBuilder headRequest = buildHeadRequest(requestLine);

                sendLine(socket, headRequest.toString());

                // Collect the authentication schemes offered after a 407 response
                InputStream in = socket.getInputStream();
                String line = EnterpriseProxyServer.getLine(in);
                while (true) {
                    if (line.length() > 0 && nextLineUnauthorized) {
                        if (line.startsWith("Proxy-Authenticate:")) {
                            String[] supportedAuthentication = line.split(" ");
                            proxyAuthentications.add(supportedAuthentication[1].trim());
                        }
                    }
                    if (line.length() > 0) {
                        if (line.startsWith("HTTP/1.")) {
                            if (line.split(" ")[1].equals("407")) {
                                nextLineUnauthorized = true;
                            } else {
                                nextLineUnauthorized = false;
                            }
                        }
                    }
                    if (line.length() > 0) {
                        line = EnterpriseProxyServer.getLine(in);
                    } else {
                        break;
                    }
                }
            }

            // Pick the offered authentication type with the highest priority
            for (String auth : proxyAuthentications) {
                if (auth != null && auth.equalsIgnoreCase("NTLM") && hasPriority(auth, authProxyAuthenticator)) {
                    authProxyAuthenticator = new NTLMAuthenticator();
                } else if (auth != null && auth.equalsIgnoreCase("Basic") && hasPriority(auth, authProxyAuthenticator)) {
                    authProxyAuthenticator = new BasicAuthenticator();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getRequiredAuthenticationType IOException " + e.getMessage());
            e.printStackTrace();
            authProxyAuthenticator = null;
        }

        if (DBG) {
            Log.d(TAG, "Returning authType " + (authProxyAuthenticator != null ? authProxyAuthenticator.getType() : "null") + " for " + proxy);
        }
        return authProxyAuthenticator;
    }

    private boolean hasPriority(String auth, ProxyAuthenticator current) {
        String currentAuth = current != null ? current.getType() : "";
        return sAuthPriorities.indexOf(auth) > sAuthPriorities.indexOf(currentAuth);
    }

    /*
     * Performs proxy credential verification
     */
    private void onCredentialsReceived(DialogReturnInformation dialogResult) {
        Bundle data = dialogResult.getBundle();
        IProxyCredentialsCallback cb = dialogResult.getCallback();

        if (data == null) {
            return;
        }

        int status = data.getInt("result");
        String proxy = data.getString("proxy");
        String credentials = data.getString("credentials");

        List<AuthenticationState> authContexts = sAuthenticationStateCache.get(proxy);
        if (authContexts == null || authContexts.isEmpty()) {
            return;
        }

        /*
         * Evaluate result status.
         */
        if (status == 0 && checkCredentialsReceived(credentials, authContexts.get(0), cb)) {
            /*
             * Retry every pending connection with the received credentials.
             */
            Log.d(TAG, "onCredentialsReceived: retrying proxy connection");
            sAuthenticationStateCache.remove(proxy, authContexts);
            synchronized (authContexts) {
                for (AuthenticationState authContext : authContexts) {
                    ProxyConnection connection = new ProxyConnection(authContext, credentials);
                    mThreadExecutor.execute(connection);
                }
            }
        } else if (status == -2) {
            /*
             * User pressed CANCEL button, clean up any pending connection (close the client one).
             */
            Log.d(TAG, "onCredentialsReceived: canceling dialog");

            sAuthenticationStateCache.remove(proxy, authContexts);
            synchronized (authContexts) {
                for (AuthenticationState authContext : authContexts) {
                    Socket s = authContext.getSource();
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException e) {
                            // Ignore;
                        }
                    }
                }
            }
        }
    }

    private void refreshCredentialsDialogFails() {
        Intent dialogIntent = new Intent("com.samsung.android.knox.intent.action.PROXY_REFRESH_CREDENTIALS_DIALOG_INTERNAL");
        dialogIntent.setPackage("com.samsung.android.mdm");
        mContext.sendBroadcast(dialogIntent);
    }

    /**
     * Sends the line back to the socket
     *
     * @param out the output stream to send the line
     * @param line the line to be sent
     * @throws IOException
     */
    public static void sendLine(OutputStream out, String line) throws IOException {
        out.write(line.getBytes());
        out.write('\r');
        out.write('\n');
        out.flush();
    }

    /**
     * Sends the line back to the socket
     *
     * @param socket the socket to send the line
     * @param line the line to be sent
     * @throws IOException
     */
    public static void sendLine(Socket socket, String line) throws IOException {
        sendLine(socket.getOutputStream(), line);
    }

    /**
     * Clear the caches for proxy authentication and credentials
     *
     */
    public void clearCaches() {
        synchronized (this) {
            clearCaches(true);
        }
    }

    /**
     * Clear the caches for proxy authentication and (optionally) credentials
     *
     * @param clearCredentials If credentials should be cleared.
     */
    public void clearCaches(boolean clearCredentials) {
        synchronized (this) {
            Log.d(TAG, "Clearing caches");
            if (clearCredentials) {
                sProxyCredentialsCache.clear();
            }
            sAuthenticationStateCache.clear();
            sProxyAuthenticationTypeCache.clear();
            sProxyInfoCache = null;
            refreshCredentialsDialogFails();
        }
    }

    /**
     * Returns the current port the server binds to.
     * This operation is thread-safe.
     *
     * @return The port the server binds to
     */
    public int getPort() {
        synchronized (this) {
            return mPort;
        }
    }

    public boolean isBound() {
        return mPort != -1;
    }

    /**
     * Called by the activity to dispatch the received credentials to the
     * enterprise proxy server.
     *
     * @param data Data received from the dialog
     */
    public void onCredentialsReceived(Bundle data, IProxyCredentialsCallback callback) {
        if (mHandler != null) {
            Message m = Message.obtain(mHandler, EnterpriseProxyHandler.ACTION_ON_CREDENTIALS_RECEIVED,
                        new DialogReturnInformation(data, callback));
            mHandler.sendMessage(m);
        }
    }

    /**
     * Binds the server to a free local port and hands every client
     * connection to a {@link ProxyConnection} while the server is running.
     */
    @Override
    public void run() {
        try {
            mServerSocket = new ServerSocket(0);

            setPort(mServerSocket.getLocalPort());

            if (DBG) {
                Log.d(TAG, "Waiting clients to connect. Port: " + getPort());
            }

            while (mIsRunning) {
                try {
                    Socket clientSocket = mServerSocket.accept();
                    /*
                     * Only the loopback interface is allowed to connect.
                     */
                    if (clientSocket.getInetAddress().isLoopbackAddress()) {
                        ProxyConnection connection = new ProxyConnection(clientSocket);
                        mThreadExecutor.execute(connection);
                    } else {
                        /*
                         * Connection type not allowed. Reset for security reasons.
                         */
                        clientSocket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mIsRunning = false;
        } catch (IOException e) {
            Log.e(TAG, "Failed to start proxy server " + e);
            mIsRunning = false;
        }
    }

    /**
     * Register the callback to receive notifications when the server is bound.
     *
     * @param callback the receiver of notifications
     */
    public void setCallback(EnterpriseProxyCallback callback) {
        synchronized (this) {
            if (mPort != -1) {
                callback.setProxyPort(mPort);
            }
            mCallback = callback;
        }
    }

    public void setPort(int port) {
        synchronized (this) {
            if (mCallback != null) {
                mCallback.setProxyPort(port);
            }
            mPort = port;
        }
    }

    /**
     * Start the server if it is not already started.
     */
    public void startServer() {
        synchronized (this) {
            if (DBG) {
                Log.d(TAG, "Calling startServer()");
            }
            if (!mIsRunning) {
                if (DBG) {
                    Log.d(TAG, "Enterprise Proxy server not running, starting it");
                }
                mIsRunning = true;
                mCacheCleanerTimer.schedule(new CacheCleaner(this), TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(1));
                this.start();
            }
        }
    }

    /**
     * Shutdown the server.
     */
    public void stopServer() {
        synchronized (this) {
            if (DBG) {
                Log.d(TAG, "Calling stopServer()");
            }
            mIsRunning = false;
            if (mServerSocket != null) {
                try {
                    mServerSocket.close();
                    mServerSocket = null;
                    sEnterpriseProxyServer = null;
                    mHandler.getLooper().quitSafely();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mCacheCleanerTimer != null) {
                mCacheCleanerTimer.cancel();
            }
        }
    }

    private static class CacheCleaner extends TimerTask {
        private static final String TAG = "CacheCleaner";

        private EnterpriseProxyServer enterpriseProxyServer;

        public CacheCleaner(EnterpriseProxyServer enterpriseProxyServer) {
            this.enterpriseProxyServer = enterpriseProxyServer;
        }

        private void updateAuthenticatorCacheIfNeeded(ProxyAuthenticator cachedAuthenticator, String cachedProxy, ProxyAuthenticator currentAuthenticator) {
            if (!cachedAuthenticator.getType().equals(currentAuthenticator.getType())) {
                if (DBG) {
                    Log.d(TAG, "Replacing authenticaticator proxy cache for " + cachedProxy);
                }
                sProxyAuthenticationTypeCache.put(cachedProxy, currentAuthenticator);
            }
        }

        private void updateCredentialsCacheIfNeeded(String[] requestLine, String proxy, ProxyAuthenticator pa, String cachedCredentials) {
            int authStatus = pa.verifyAuthenticationCredentials(cachedCredentials,
                                                    new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(proxy.split(":")[0],
                                                                Integer.valueOf(proxy.split(":")[1]))), requestLine);
            if (authStatus != 0) {
                if (DBG) {
                    Log.d(TAG, "Removing credentials proxy cache for " + proxy);
                }
                sProxyCredentialsCache.remove(proxy);
            } else {
                if (DBG) {
                    Log.d(TAG, "Proxy cache for " + proxy + " still valid");
                }
            }
        }

        public void run() {
            if (enterpriseProxyServer == null) {
                return;
            }

            Log.d(TAG, "Starting run to clean enterprise proxy cache");

            for (Map.Entry<String, ProxyAuthenticator> entry : sProxyAuthenticationTypeCache.entrySet()) {
                ProxyAuthenticator cachedAuthenticator = entry.getValue();
                String proxy = entry.getKey();
                String[] requestLine = { "http://www.vendor.example", "HTTP/1.1"};

                if (DBG) {
                    Log.d(TAG, "Checking proxy cache for " + proxy);
                }

                ProxyAuthenticator currentAuthenticator = enterpriseProxyServer.getRequiredAuthenticationType(proxy, requestLine);
                if (currentAuthenticator == null) {
                    continue;
                }
                updateAuthenticatorCacheIfNeeded(cachedAuthenticator, proxy, currentAuthenticator);

                if (currentAuthenticator.isCredentialRequired()) {
                    String cachedCredentials = sProxyCredentialsCache.get(proxy);
                    if (cachedCredentials != null) {
                        updateCredentialsCacheIfNeeded(requestLine, proxy, currentAuthenticator, cachedCredentials);
                    }
                } else {
                    if (DBG) {
                        Log.d(TAG, "Removing credential proxy cache for " + proxy);
                    }
                    sProxyCredentialsCache.remove(proxy);
                }
            }
        }
    }

    private class EnterpriseProxyHandler extends Handler {
        private static final int ACTION_ON_CREDENTIALS_RECEIVED = 1;

        public EnterpriseProxyHandler(Looper handlerThreadLooper) {
            super(handlerThreadLooper);
        }

        public void handleMessage(Message msg) {
            if (msg.what == ACTION_ON_CREDENTIALS_RECEIVED) {
                DialogReturnInformation dialogResult = (DialogReturnInformation) msg.obj;
                onCredentialsReceived(dialogResult);
            }
        }
    }

    private static class DialogReturnInformation {
        private Bundle bundle;

        private IProxyCredentialsCallback callback;

        DialogReturnInformation(Bundle bundle, IProxyCredentialsCallback callback) {
            this.bundle = bundle;
            this.callback = callback;
        }

        public Bundle getBundle() {
            return bundle;
        }

        public IProxyCredentialsCallback getCallback() {
            return callback;
        }
    }

    private class ProxyConnection implements Runnable {

        private Socket clientConnection;

        private String credentials;

        private AuthenticationState authState;

        private ProxyConnection(AuthenticationState authState, String credentials) {
            this.authState = authState;
            this.clientConnection  = authState.getSource();
            this.credentials = credentials;
        }

        private ProxyConnection(Socket clientSocket) {
            this.clientConnection = clientSocket;
        }

        private URI convertStringUrl(String url) {
            URI uri = null;

            try {
                uri = new URI(url);
            } catch (URISyntaxException e) {
                Log.e(TAG, "Invalid url " + url);
            }

            return uri;
        }

        private ProxyAuthenticator discoverProxyAuthenticator(String proxy, String[] requestLine) {
            ProxyAuthenticator pa = null;

            if (authState != null) {
                pa = authState.getProxyAuthenticator();
            } else {
                pa = sProxyAuthenticationTypeCache.get(proxy);
                if (pa == null) {
                    pa = getRequiredAuthenticationType(proxy, requestLine);
                    if (pa != null) {
                        sProxyAuthenticationTypeCache.put(proxy, pa);
                    }
                }
            }

            return pa;
        }

        private void filterAndForwardRequestHeaders(Socket clientConnection, Socket proxy)
                throws IOException {

            String line = null;
            do {
                line = getLine(clientConnection.getInputStream());
                if (line.length() > 0 && !shouldRemoveHeaderLine(line)) {
                    sendLine(proxy, line);
                }
            } while (line.length() > 0);
        }

        private String getAbsolutePathFromAbsoluteURI(URI uri) {

            String path = uri.getRawPath();
            String query = uri.getRawQuery();
            String fragment = uri.getRawFragment();
            StringBuilder sb = new StringBuilder();

            if (!TextUtils.isEmpty(path)) {
            sb.append(path);
            } else {
                sb.append("/");
            }

            if (query != null) {
                sb.append("?").append(query);
            }
            if (fragment != null) {
                sb.append("#").append(fragment);
            }

            return sb.toString();
        }

        private ProxyInfo getExternalProxy() {
            if (sProxyInfoCache == null) {
                sProxyInfoCache = mConnectivityService.retrieveEnterpriseProxy(true);
            }

            return sProxyInfoCache;
        }

        private List<Proxy> getExternalProxyList(String url) {
            List<Proxy> proxyList = Lists.newArrayList();
            if (authState == null) {
                if (getConnectivityManagerService() != null) {
                    ProxyInfo externalProxy = getExternalProxy();
                    URI uri = convertStringUrl(url);
                    if (uri != null && externalProxy != null) {
                        /*
                         *  Without a pac url the configured proxy is used, otherwise the
                         *  pac selector picks the proxies that match the requested url
                         */
                        if (Uri.EMPTY.equals(externalProxy.getPacFileUrl())) {
                            if (isNonProxyHost(uri.getHost(), externalProxy.getExclusionListAsString())) {
                                if (DBG) {
                                    Log.d(TAG, "Requested url " + url + " is on proxy exclusion list");
                                }
                                proxyList.add(Proxy.NO_PROXY);
                            } else {
                                if (DBG) {
                                    Log.d(TAG, "Retrieved external proxy " + externalProxy.toString());
                                }
                                proxyList.add(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(externalProxy.getHost(), externalProxy.getPort())));
                            }
                        } else {
                            ProxySelector pacProxySelector = (ProxySelector) (new PacProxySelector());
                            List<Proxy> selectedProxies = pacProxySelector.select(uri);
                            proxyList.addAll(selectedProxies);
                        }
                    }
                }
            } else {
                proxyList.add(authState.getProxy());
            }

            return proxyList;
        }

        private String getProxyString(InetSocketAddress address) {
            String proxyString = "";
            if (address != null) {
                StringBuilder proxyBuilder = new StringBuilder();
                proxyBuilder.append(address.getHostName());
                proxyBuilder.append(":");
                proxyBuilder.append(address.getPort());
                proxyString = proxyBuilder.toString();
            }
            return proxyString;
        }

        private boolean isClientConnectionAlive() {
            boolean isClientConnectionAlive = true;
            if (this.clientConnection == null || clientConnection.isClosed()) {
                isClientConnectionAlive = false;
                /*
                 * Client disconnected, clean current pending authentication.
                 */
                Proxy proxy = authState.getProxy();
                if (proxy != null) {
                    String proxyString = getProxyString((InetSocketAddress)proxy.address());
                    List<AuthenticationState> authContexts = sAuthenticationStateCache.get(proxyString);
                    if (authContexts != null) {
                        authContexts.remove(authState);
                    }
                }
            }
            return isClientConnectionAlive;
        }

        private boolean isNonProxyHost(String hostName, String exclusionList) {
            if (hostName == null || exclusionList == null) {
                return false;
            } else {
                String authorizedPattern = exclusionList;
                if (exclusionList != null) {
                    authorizedPattern = exclusionList.replace(",", "|");
                }
                StringBuilder realPattern = new StringBuilder();
                for (int i = 0; i < authorizedPattern.length(); i++) {
                    char c = authorizedPattern.charAt(i);
                    switch(c) {
                    case '*' :
                        realPattern.append(".*");
                        break;
                    case '.' :
                        realPattern.append("\\.");
                        break;
                    default :
                        realPattern.append(c);
                    }
                }
                return hostName.matches(realPattern.toString());
            }
        }

        private void readProxyCredentialsIfNeeded(String proxy) {
            if (credentials == null) {
                credentials = sProxyCredentialsCache.get(proxy);
            }
            if (credentials == null && getConnectivityManagerService() != null) {
                String[] proxyArray = proxy.split(":");
                credentials = mConnectivityService.retrieveProxyCredentials(proxyArray[0], Integer.parseInt(proxyArray[1]));
            }
        }

        private void saveAuthCache(String proxy, AuthenticationState authState) {
            sAuthenticationStateCache.compute(proxy, (key, authContexts) -> {
                if (authContexts == null) {
                    authContexts = Collections.synchronizedList(new ArrayList<AuthenticationState>());
                }
                authContexts.add(authState);
                return authContexts;
            });
        }

        /**
         * Sends the request line and the filtered request headers to the host
         *
         * @param clientConnection the socket to read the request headers from
         * @param proxy the socket to send the request to
         * @param method the request method
         * @param url the URI object representing the url
         * @param httpVersion the http protocol version
         *
         * @throws IOException
         */
        private void sendAugmentedRequestToHost(Socket clientConnection, Socket proxy, String method, URI url, String httpVersion) throws IOException {

            sendRequestLineWithPath(proxy, method, url, httpVersion);

            filterAndForwardRequestHeaders(clientConnection, proxy);

            sendLine(proxy, "Connection: close");
            sendLine(proxy, "");
        }

        /**
         * Writes a request line using the extracted path and query from the
         * given URI.
         */
        private void sendRequestLineWithPath(Socket proxy, String method,
                URI requestUrl, String httpVersion) throws IOException {

            sendLine(proxy, String.format("%s %s %s", method,
                    getAbsolutePathFromAbsoluteURI(requestUrl), httpVersion));
        }

        /**
         * Checks if a given header line should be removed or not. The
         * "proxy-connection" and "connection" header lines are removed
         * from requests sent directly to the host.
         */
        private boolean shouldRemoveHeaderLine(String line) {
            int colonPos = line.indexOf(":");
            if (colonPos != -1) {
                String headerName = line.substring(0, colonPos).trim();
                return headerName.regionMatches(true, 0, HEADER_CONNECTION, 0,
                        HEADER_CONNECTION.length())
                        || headerName.regionMatches(true, 0,
                                HEADER_PROXY_CONNECTION, 0,
                                HEADER_PROXY_CONNECTION.length());
            }
            return false;
        }

        /**
         * Skip to the beginning of the request body.
         *
         * @param clientConnection the socket to read from.
         * @throws IOException
         */
        private void skipToRequestBody(Socket clientConnection) throws IOException {
            String line = null;

            do {
                line = getLine(clientConnection.getInputStream());
            } while (line.length() != 0);
        }

        private void startCredentialsDialog(String proxy) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setClassName("com.samsung.android.mdm",
                    "com.samsung.android.mdm.EnterpriseProxyAuthDialog");
            intent.putExtra("proxy", proxy);
            mContext.startActivity(intent);
        }

        public void run() {
            try {
                String line;
                if (authState != null) {
                    if (!isClientConnectionAlive()) {
                        return;
                    }
                    line = authState.getRequestLine();
                } else {
                    line = EnterpriseProxyServer.getLine(clientConnection.getInputStream());
                }

                String[] brokenLine = line.split(" ");
                /*
                 * Line coming in is something like
                 * CONNECT <host>:<port> HTTP/1.1
                 * GET <absolute url> HTTP/1.1
                 */
                if (brokenLine.length < 3) {
                    clientConnection.close();
                    return;
                }

                // Get method and url used as remote host key
                String method = brokenLine[0];
                String requestUrl = brokenLine[1];
                String httpVersion = brokenLine[2];

                URI uri = null;
                String host = null;
                int port;

                if (method.equals(CONNECT)) {
                    // Requested url for a https connection
                    String[] requestHostName = requestUrl.split(":");
                    host = requestHostName[0];

                    if (requestHostName.length >= 2) {
                        try {
                            port = Integer.parseInt(requestHostName[1]);
                        } catch(NumberFormatException e) {
                            clientConnection.close();
                            return;
                        }
                    } else {
                        port = 443;
                    }

                    /*
                     * Assumes a https connection and sets the "url"
                     * accordingly
                     */
                    StringBuilder url = new StringBuilder();
                    url.append("https://");
                    url.append(host);
                    url.append(":");
                    url.append(port);

                    requestUrl = url.toString();
                } else {
                    try {
                        uri = new URI(requestUrl);
                    } catch(URISyntaxException e) {
                        clientConnection.close();
                        return;
                    }

                    host = uri.getHost();
                    port = uri.getPort();

                    if (port < 0) {
                        port = 80;
                    }
                }

                List<Proxy> proxyList = getExternalProxyList(requestUrl);

                Socket proxySocket = null;
                String authHeader = null;
                for (Proxy proxy : proxyList) {
                    if (proxy.equals(Proxy.NO_PROXY)) {
                        try {
                            if (DBG) {
                                Log.d(TAG, "Direct proxy");
                            }
                            proxySocket = new Socket(host, port);

                            if (method.equals(CONNECT)) {
                                skipToRequestBody(clientConnection);
                                sendLine(clientConnection, HTTP_OK);
                            } else {
                                sendAugmentedRequestToHost(clientConnection, proxySocket, method, uri, httpVersion);
                            }
                            break;
                        } catch (IOException e) {
                            Log.e(TAG, "Unable to connect to proxy " + proxy);
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (DBG) {
                                Log.d(TAG, "Sending traffic to proxy " + proxy.toString());
                            }
                            InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
                            proxySocket = new Socket(proxyAddress.getHostName(), proxyAddress.getPort());
                            String proxyString = getProxyString(proxyAddress);

                            StringBuilder lineBuilder = new StringBuilder();
                            lineBuilder.append(line);

                            ProxyAuthenticator pa = null;
                            pa = discoverProxyAuthenticator(proxyString, brokenLine);

                            if (pa != null && pa.isCredentialRequired()) {
                                readProxyCredentialsIfNeeded(proxyString);
                                /*
                                 *  If still no credentials, trigger dialog auth dialog,
                                 *  save proxy info to perform block and abort proxy requests
                                 */
                                if (credentials == null) {
                                    AuthenticationState pendingAuthState = new AuthenticationState(clientConnection, proxy, line, pa);
                                    saveAuthCache(proxyString, pendingAuthState);
                                    startCredentialsDialog(proxyString);
                                    try {
                                        proxySocket.close();
                                    } catch (IOException ignored) {
                                        // Ignore
                                    }
                                    return;
                                } else {
                                    authHeader = pa.buildAuthenticationHeader(credentials, proxySocket, brokenLine);
                                    lineBuilder.append("\r\n" + authHeader);
                                    sProxyCredentialsCache.put(proxyString, credentials);
                                }
                            }
                            sendLine(proxySocket, lineBuilder.toString());
                            break;
                        } catch (IOException e) {
                            Log.e(TAG, "Unable to connect to proxy " + proxy);
                            e.printStackTrace();
                        }
                    }
                    // Once a socket has been opened it is used, even if sending the request failed
                    if (proxySocket != null) {
                        break;
                    }
                }

                /*
                 * No proxy configured for the requested url:
                 * go directly to requested destination.
                 */
                if (proxyList.isEmpty()) {
                    proxySocket = new Socket(host, port);

                    if (method.equals(CONNECT)) {
                        skipToRequestBody(clientConnection);
                        sendLine(clientConnection, HTTP_OK);
                    } else {
                        sendAugmentedRequestToHost(clientConnection, proxySocket, method, uri, httpVersion);
                    }
                }

                /*
                 * Start proxying
                 */
                if (proxySocket != null) {
                    String initialData = method.equals(CONNECT) ? null : authHeader;
                    EnterpriseSocketConnect.connect(clientConnection, proxySocket, initialData);
                }

            } catch (Exception e) {
                Log.e(TAG, "Problem Proxying " + e);
                e.printStackTrace();
            }

            try {
                clientConnection.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
