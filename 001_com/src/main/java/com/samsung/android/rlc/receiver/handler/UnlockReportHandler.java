/*
 * Reports to the DM server that the device was unlocked, retrying until the report goes through.
 * run proceeds only when the RLC status is "Normal"; otherwise it clears "unlock_report" and
 * "retry_17" and stops. It builds a body from an HMAC of the current time keyed by the RLC id,
 * encrypts it with CertHandler and posts it to the unlocked endpoint. A 200 reply clears the same
 * two preferences and broadcasts blink_stop to all users under a permission, while failures go
 * through setRetry or retryBackoff with code 17.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

import com.samsung.android.rlc.util.HMACUtil;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.rlc.vo.DeviceApiRequestVO;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

/**
 * Reporting Unlock handler
 */
public class UnlockReportHandler {
    private static final String TAG = UnlockReportHandler.class.getName();

    /**
     * Body data is "<HMAC of the timestamp keyed by the RLC id>,<timestamp>".
     */
    private static DeviceApiRequestVO getUnlockReportBody(Context context) {
        StringBuilder sb = new StringBuilder();

        String rlcId = RLCUtil.getInstance(context).getRLCID();
        // Milliseconds since the epoch; the same string is both signed and sent in clear after the
        // comma, e.g. "h,123" for HMAC h of "123".
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String hmacValue = null;

        try {
            // If the HMAC throws, hmacValue stays null and the builder writes the text "null"
            // before the comma.
            hmacValue = HMACUtil.encryption(timeStamp, rlcId);
        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        sb.append(hmacValue).append(",").append(timeStamp);

        DeviceApiRequestVO body = new DeviceApiRequestVO();
        // The RLC id is also sent in its own field next to the signed data.
        body.setRlcId(rlcId);
        body.setData(sb.toString());
        return body;
    }

    public static Bundle makeUnlockReportBundle(Context context) {
        Bundle data = new Bundle();
        data.putSerializable("body", getUnlockReportBody(context));
        return data;
    }

    public static void run(Context context, Intent intent) {

        Log.d(TAG, "UnlockReportManager run");
        try {
            if (!RLCUtil.getInstance(context).getRLCStatus().equals("Normal")) {
                Log.d(TAG, "Rlc status is not normal");
                PreferencesUtil.setString(context, "unlock_report", "N");
                PreferencesUtil.setString(context, "retry_17", "");
                return;
            }
            Bundle data = UnlockReportHandler.makeUnlockReportBundle(context);
            DeviceApiRequestVO packet = (DeviceApiRequestVO) data.getSerializable("body");
            // encryptData may return null; that path retries with the intent extras but leaves
            // "unlock_report" and "cert" unchanged.
            packet = new CertHandler().encryptData(context, packet);

            if (packet == null) {
                PushUtil.retryBackoff(context, intent.getExtras(), 17);
                return;
            }

            HttpRequestHandler.RESPONSE httpResponse = HttpRequestHandler.httpRequest(context, packet,
                    PushUtil.getDMURL(context, "https://%s/dm/v1/dev/unlocked"));

            if (httpResponse != null) {
                if (httpResponse.getHttpStatusCode() == 200) {
                    Log.d(TAG, "UnlockReportManager - success ");
                    PreferencesUtil.setString(context, "unlock_report", "N");
                    PreferencesUtil.setString(context, "retry_17", "");

                    // Tell the RMM app to stop blinking
                    Intent stopIntent = new Intent("com.samsung.android.rmm.blink_stop");
                    context.sendBroadcastAsUser(stopIntent, UserHandle.ALL, "com.samsung.android.permission.RMM_INIT");
                } else
                    setRetry(context, intent.getExtras(), true);
            } else
                setRetry(context, intent.getExtras(), false);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            // Any exception is handled like a non-200 reply, dropping the cert.
            setRetry(context, intent.getExtras(), true);
        }
    }

    /**
     * Marks the unlock report as pending, optionally empties the stored cert, and schedules a
     * retry with code 17; its own failures are only logged.
     */
    static void setRetry(Context context, Bundle data, boolean needDropCert) {
        Log.i(TAG, "[setRetry]");

        try {
            PreferencesUtil.setString(context, "unlock_report", "Y");

            if (needDropCert)
                PreferencesUtil.setString(context, "cert", "");

            PushUtil.retryBackoff(context, data, 17);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
