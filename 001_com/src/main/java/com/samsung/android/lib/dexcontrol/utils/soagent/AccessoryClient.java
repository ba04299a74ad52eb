/*
 * Sends one accessory report over HTTP. execute looks up the server address, opens a POST
 * connection with ten-second timeouts, writes the AccessoryObject's JSON as UTF-8, and maps the
 * response code to one of three results. Each call opens and disconnects its own connection, so
 * the same instance can be executed again for a retry.
 */
package com.samsung.android.lib.dexcontrol.utils.soagent;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.samsung.android.lib.dexcontrol.utils.SLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts one AccessoryObject as JSON to the accessory server, whose address the system property
 * PROP_SERVER_URL (PROP_TEST_SERVER_URL for the test server) gives. execute returns RESULT_OK for a
 * 2xx answer, RESULT_RETRY when the server could not be reached or answered 5xx, and RESULT_FAIL
 * otherwise (no server set, or a refused upload).
 */
public class AccessoryClient {
    public static final String PROP_SERVER_URL = "persist.dexcontrol.soagent.url";
    public static final String PROP_TEST_SERVER_URL = "persist.dexcontrol.soagent.test_url";
    public static final int RESULT_OK = 1;
    public static final int RESULT_FAIL = 2;
    public static final int RESULT_RETRY = 3;
    private static final String TAG = "AccessoryClient";
    /**
     * Applied to both connecting and reading; a server that stalls in either step ends in the
     * IOException path and gives RESULT_RETRY.
     */
    private static final int TIMEOUT_MS = 10_000;

    private final AccessoryObject mObject;
    private final String mType;

    public AccessoryClient(AccessoryObject object, String type) {
        this(false, object, type);
    }

    public AccessoryClient(boolean isTestServer, AccessoryObject object, String type) {
        this.mObject = object;
        this.mType = type;
    }

    public int execute(boolean isTestServer) {
        // An unset property yields the empty default, which the next check catches before any
        // network work starts.
        String url = SystemProperties.get(isTestServer ? PROP_TEST_SERVER_URL : PROP_SERVER_URL, "");
        if (TextUtils.isEmpty(url)) {
            SLog.w(TAG, "no server for " + mType);
            return RESULT_FAIL;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // Closing the stream before getResponseCode finishes the request body, so that the
            // server's answer can be read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(mObject.toJson().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            SLog.d(TAG, "upload of " + mType + " answered " + code);
            // Integer division picks out the status class. For example, 204/100 is 2 and gives
            // RESULT_OK, 503 reaches the next line and gives RESULT_RETRY, and 302 or 404 give
            // RESULT_FAIL.
            if (code / 100 == 2) {
                return RESULT_OK;
            }
            return code >= 500 ? RESULT_RETRY : RESULT_FAIL;
        } catch (IOException e) {
            SLog.w(TAG, "upload failed: " + e);
            return RESULT_RETRY;
        } finally {
            // The finally block runs after every return in the try, so each path that opened a
            // connection disconnects it.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
