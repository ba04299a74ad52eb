/*
 * Sends XML bodies by HTTPS POST and turns the replies into response objects. The typed
 * httpRequest overloads serialise a device-API or delivery-report request VO with toString and
 * hand it to the string overload. The string overload builds a socket factory from the device CA
 * store, writes the body, and records the status code and body text in a RESPONSE. returnDMResult
 * or returnMGResult then parses that text with XMLUtil into the matching VO. Network and setup
 * failures are logged and come back as a null RESPONSE instead of an exception. saveServerUrl
 * stores server addresses in preferences under a class-wide lock.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.RMMSSLSocketFactory;
import com.samsung.android.rlc.util.XMLUtil;
import com.samsung.android.rlc.vo.DeliveryReportApiRequestVO;
import com.samsung.android.rlc.vo.DeliveryReportApiResponseVO;
import com.samsung.android.rlc.vo.DeviceApiRequestVO;
import com.samsung.android.rlc.vo.DeviceApiResponseVO;
import com.samsung.android.rlc.vo.ErrorResponseVO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.params.HttpParams;

public class HttpRequestHandler {

    /**
     * tag name for Log
     */
    private static final String TAG = HttpRequestHandler.class.getName();

    protected static final int DEVICE_TYPE = 1;

    /**
     * Charset name used to decode response bodies; "UTF8" is a Java alias for UTF-8. Request
     * bodies are encoded with the name "UTF-8".
     */
    public static final String ENCODING_TYPE = "UTF8";

    protected static final int ALREADY_SUCCESS = 1;

    public static final String RETRY_PUSH_TYPE = "pushType";

    public static final String RETRY_BODY = "body";

    private static boolean existProxy = false;

    private static HttpParams params = null;

    /**
     * get push type from the xmlbody
     * 
     * @param xmlBody XML of request body
     * @return GCM or SPP
     */
    public static String getPushTypeFromBody(String xmlBody) {
        String pushType = null;
        // Plain substring search with "SPP" tested first. A body containing both "SPP" and "GCM"
        // yields "SPP". A body with neither, or a null or empty body, yields null. A match
        // anywhere in the XML counts, not only inside a push-type element.
        if (!TextUtils.isEmpty(xmlBody)) {
            if (-1 != xmlBody.indexOf("SPP")) {
                pushType = "SPP";
            } else if (-1 != xmlBody.indexOf("GCM")) {
                pushType = "GCM";
            }
        }
        return pushType;
    }

    /**
     * get response string from the input stream
     * 
     * @param is InputStream
     * @return Response string
     */
    private static String getResponseMsg(InputStream is) {
        StringBuilder responseMessage = new StringBuilder();
        String tempResponse;
        BufferedReader bufReader = null;

        try {
            InputStreamReader isr = new InputStreamReader(is, ENCODING_TYPE);
            bufReader = new BufferedReader(isr);

            // readLine drops line terminators, so a multi-line body is joined without newlines;
            // for example "<a>\n<b/>" becomes "<a><b/>". Each line is also written to the log.
            while ((tempResponse = bufReader.readLine()) != null) {
                responseMessage.append(tempResponse);
                Log.e(TAG, tempResponse);
            }

        } catch (UnsupportedEncodingException e) {
            // On a read error the text gathered so far is returned, so a failure partway yields a
            // truncated string rather than an exception.
            Log.e(TAG, "UnsupportedEncodingException: " + e.getMessage());

        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());

        } finally {

            try {
                // Closing the reader also closes the stream beneath it. is.close() still matters
                // when the InputStreamReader constructor failed and bufReader was never assigned.
                if (bufReader != null) {
                    bufReader.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());

            }
        }

        return responseMessage.toString();
    }

    public static RESPONSE httpRequest(Context context, DeviceApiRequestVO request, String url) {

        // The request VO's toString must produce the XML, since that text is what gets sent. A
        // null request throws NullPointerException here, before any network call.
        Log.d(TAG, "URL : " + url + "  Request : " + request.toString());

        return returnDMResult(httpRequest(context, request.toString(), url));
    }

    public static RESPONSE httpRequest(Context context, DeliveryReportApiRequestVO request,
            String url) {

        Log.d(TAG, "Request : " + request.toString());

        return returnMGResult(httpRequest(context, request.toString(), url));
    }

    public static RESPONSE httpRequest(Context context, String xmlBody, String url) {

        // sf is null when the trust store cannot be built. setSSLSocketFactory then throws
        // IllegalArgumentException, which the catch below turns into a null result.
        RMMSSLSocketFactory sf = setSocketFactory();

        RESPONSE res = null;
        existProxy = false;
        HttpsURLConnection urlConnection = null;

        try {

            URL link = new URL(url);

            // The cast throws ClassCastException for a non-HTTPS URL, and a malformed URL throws
            // MalformedURLException. The Exception catch below handles both, so the method returns
            // null.
            urlConnection = (HttpsURLConnection) link.openConnection();

            // Request setting
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "text/xml");
            // Connecting and reading each wait at most 20000 ms (20 s); a timeout exception ends
            // the call with null.
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            urlConnection.setSSLSocketFactory(sf);

            OutputStream out = urlConnection.getOutputStream();

            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
            // The nested finally blocks close the writer and then the raw stream, even if writing
            // or closing the writer fails. The body is fully sent before getResponseCode waits for
            // the server's status.
            try {
                writer.write(xmlBody);
                writer.flush();
            } finally {
                try {
                    writer.close();
                } finally {
                    out.close();
                }
            }

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == 200) {
                Log.e(TAG, "Response Code: " + responseCode);
            }

            // res is only created once a status code has been received. Any failure before this
            // point leaves it null, and null is what the caller gets.
            res = new RESPONSE();

            // Response setting: an error status (4xx, 5xx) has its body on the error stream
            res.setResponse(getResponseMsg(responseCode >= 400 ? urlConnection.getErrorStream() : urlConnection.getInputStream()));
            res.setHttpStatusCode(responseCode);

        } catch (UnsupportedEncodingException ue) {
            Log.e(TAG, "[requestHttp] UnsupportedEncodingException- " + ue.toString());
        } catch (Exception e) {
            Log.e(TAG, "requestHttp] IOException- " + e.toString());
        } finally {
            // The connection is disconnected only when no result was built. A call that produced a
            // result returns with its streams closed but without calling disconnect.
            if (res == null && urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return res;
    }

    /**
     * build a socket factory trusting the system and user CA certificates
     * @return RMMSSLSocketFactory, or null on failure
     */
    private static RMMSSLSocketFactory setSocketFactory() {
        RMMSSLSocketFactory sf = null;

        try {

            // An empty keystore of the platform default type is filled with every AndroidCAStore
            // entry whose alias starts with "system:" (preinstalled CAs) or "user:" (user-added
            // CAs). Entries with any other prefix are skipped.
            KeyStore trustedStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustedStore.load(null, null);

            KeyStore systemStore = KeyStore.getInstance("AndroidCAStore");
            systemStore.load(null, null);

            Enumeration<String> aliases = systemStore.aliases();
            String alias;
            X509Certificate cert;

            while (aliases.hasMoreElements()) {

                alias = aliases.nextElement();
                cert = (X509Certificate) systemStore.getCertificate(alias);

                if (alias.startsWith("system:")) {
                    trustedStore.setCertificateEntry(alias, cert);
                } else if (alias.startsWith("user:")) {
                    trustedStore.setCertificateEntry(alias, cert);
                }
            }

            sf = new RMMSSLSocketFactory(trustedStore);

        } catch (Exception e) {
            // Any failure while loading stores or building the factory is printed, and null is
            // returned.
            e.printStackTrace();
        }

        return sf;

    }

    public static void saveServerUrl(Context context, String dmServer, String mgServer) {
        // Locking on the class object keeps two concurrent saves from interleaving their writes. A
        // null or empty address leaves that stored value unchanged.
        synchronized (HttpRequestHandler.class) {
            if (dmServer != null && !"".equals(dmServer)) {
                PreferencesUtil.setString(context, "DMServer", dmServer);
            }
            if (mgServer != null && !"".equals(mgServer)) {
                PreferencesUtil.setString(context, "MGServer", mgServer);
            }
        }

    }

    public static RESPONSE returnDMResult(RESPONSE dmResponse) {
        if (dmResponse != null) {
            XMLUtil<DeviceApiResponseVO> xmlUtil = new XMLUtil<DeviceApiResponseVO>();
            DeviceApiResponseVO dmBean = null;
            ErrorResponseVO errorBean = null;

            // Only status 200 is parsed as DeviceApiResponseVO. Any other status, including other
            // 2xx codes, is parsed as ErrorResponseVO and copied into a new DeviceApiResponseVO,
            // so callers read errors from a single bean type.
            if (dmResponse.httpStatusCode == 200) {
                dmBean = (xmlUtil.getObject(dmResponse.getResponse(), DeviceApiResponseVO.class));
                dmResponse.setResponseBean(dmBean);
            } else {
                errorBean = new XMLUtil<ErrorResponseVO>().getObject(dmResponse.getResponse(),
                        ErrorResponseVO.class);

                // If the error body does not parse, responseBean is not set and the status code
                // stays as received.
                if (errorBean != null) {
                    dmBean = new DeviceApiResponseVO();
                    Log.d(TAG, "returnDMResult] - " + errorBean.toString());

                    dmBean.setErrorCode(errorBean.getCode());
                    dmBean.setErrorDescription(errorBean.getMessage());
                    dmBean.setData(errorBean.getData());
                    dmResponse.setResponseBean(dmBean);
                    // A 403 is rewritten to 401 unless its code is "RDM-4030". For example, a 403
                    // with code "RDM-4031", or with a null code, becomes 401, while a 403 with
                    // "RDM-4030" stays 403.
                    if (errorBean != null && dmResponse.httpStatusCode == 403) {
                        if (!"RDM-4030".equals(errorBean.getCode())) {
                            dmResponse.setHttpStatusCode(401);
                        }
                    }
                }
            }
        }

        return dmResponse;
    }

    public static RESPONSE returnMGResult(RESPONSE mgResponse) {
        if (mgResponse != null) {
            XMLUtil<DeliveryReportApiResponseVO> xmlUtil = new XMLUtil<DeliveryReportApiResponseVO>();

            // The body is parsed as DeliveryReportApiResponseVO whatever the status code, so error
            // replies also go through this parse. responseBean is never set on this path.
            DeliveryReportApiResponseVO mgBean = xmlUtil.getObject(mgResponse.getResponse(),
                    DeliveryReportApiResponseVO.class);

            mgResponse.setResponseDeliveryBean(mgBean);
        }
        return mgResponse;
    }

    /**
     * Holds one reply. The string httpRequest fills in the status code and raw body text, then
     * returnDMResult or returnMGResult adds the matching parsed bean. Fields are package-private,
     * so returnDMResult reads httpStatusCode directly. A RESPONSE built outside httpRequest keeps
     * a status of 0 until it is set.
     */
    public static class RESPONSE {
        String response;
        int httpStatusCode;
        DeviceApiResponseVO responseBean;
        DeliveryReportApiResponseVO responseDeliveryBean;

        public int getHttpStatusCode() {
            return httpStatusCode;
        }

        public String getResponse() {
            return response;
        }

        public DeviceApiResponseVO getResponseBean() {
            return responseBean;
        }

        public DeliveryReportApiResponseVO getResponseDeliveryBean() {
            return responseDeliveryBean;
        }

        public void setHttpStatusCode(int httpStatusCode) {
            this.httpStatusCode = httpStatusCode;
        }

        public void setResponse(String response) {
            this.response = response;
        }

        public void setResponseBean(DeviceApiResponseVO responseBean) {
            this.responseBean = responseBean;
        }

        public void setResponseDeliveryBean(DeliveryReportApiResponseVO responseDeliveryBean) {
            this.responseDeliveryBean = responseDeliveryBean;
        }
    }
}
