/*
 * Builds, sends and handles the device's registration check with the server. getCheckBody
 * identifies the device by its stored RLC ID, or by a dual-SIM device ID when no RLC ID exists,
 * and signs that value with HMACUtil. makeCheckBundle stores the body under "body", and run reads
 * it back from the intent extras, encrypts it through CertHandler and posts it to the check
 * endpoint. A 200 stores the returned RLC ID and registration status. A signature-verified 403
 * marks the device as not supported, and every other outcome goes through setRetry. The shared
 * preference keys "cert", "registeredimei" and "retry_14" tie the request building, the response
 * handling and the retries together.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.DeviceUtil;
import com.samsung.android.rlc.util.HMACUtil;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.rlc.util.RMMSupportCheck;
import com.samsung.android.rlc.vo.DeviceApiRequestVO;
import com.samsung.android.rlc.vo.DeviceApiResponseVO;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

public class CheckRegistrationHandler {

    private static final String TAG = CheckRegistrationHandler.class.getName();

    /**
     * Picks the identity for the check request and signs it. HMACUtil.encryption is always given
     * the same value as both arguments. If signing throws, the exception is printed and the token
     * stays null.
     */
    private static DeviceApiRequestVO getCheckBody(Context context) {
        String token = null;
        String rlcId = RLCUtil.getInstance(context).getRLCID();
        // Null and empty RLC IDs both count as absent, so the device-ID path is taken.
        boolean isDeviceId = TextUtils.isEmpty(rlcId) ? true : false;
        DeviceApiRequestVO reqVo = new DeviceApiRequestVO();

        if (isDeviceId) {
            Log.i(TAG, "Use device id instead of RLC");
            String imei[] = DeviceUtil.getDualSIMDeviceID(context, true);
            String imeihash[] = DeviceUtil.getDualSIMDeviceID(context, false);
            // The second slot is used only when it exists and matches the stored "registeredimei".
            // For example, with imei = {A, B} and "registeredimei" = B, B is sent; with any other
            // stored value, A is sent.
            if (imei != null && imei.length > 1
                    && imei[1].equals(PreferencesUtil.getString(context, "registeredimei"))) {
                try {
                    token = HMACUtil.encryption(imeihash[1], imeihash[1]);
                    // The ID sent comes from the array fetched with true, while the token is built
                    // from the array fetched with false.
                    reqVo.setImeiHash(imei[1]);
                } catch (SignatureException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            } else if (imei != null) {
                try {
                    token = HMACUtil.encryption(imeihash[0], imeihash[0]);
                    reqVo.setImeiHash(imei[0]);
                } catch (SignatureException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.i(TAG, "There is RLC ID in secure area");

            try {
                token = HMACUtil.encryption(rlcId, rlcId);
            } catch (SignatureException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            // The RLC ID is set even when signing failed, so the body then carries an empty data
            // field.
            reqVo.setRlcId(rlcId);
        }

        // Only whether a token exists is logged, never its value.
        Log.i(TAG, "Token : " + (token != null ? "****" : null));

        // Removes the platform line separator from the token. A null token becomes "", so setData
        // never receives null.
        if (token != null) {
            token = token.replace(System.getProperty("line.separator"), "");
        } else {
            token = "";
        }
        reqVo.setData(token);
        return reqVo;
    }

    /**
     * Wraps the check body under "body", which is the key run reads from the intent extras.
     */
    public static Bundle makeCheckBundle(Context context) {
        Bundle bundle = new Bundle();
        DeviceApiRequestVO checkBody = getCheckBody(context);
        bundle.putSerializable("body", checkBody);

        return bundle;
    }

    /**
     * Sends the check request and updates registration state from the server's answer. Every
     * failure path ends in setRetry.
     */
    public static void run(Context context, Intent intent) {
        Log.d(TAG, "CheckDeviceStatusManager run");
        HttpRequestHandler.RESPONSE response = null;
        DeviceApiRequestVO reqVo = null;
        DeviceApiResponseVO resVo = null;

        DeviceApiRequestVO body = (DeviceApiRequestVO) intent.getExtras().getSerializable("body");
        String deviceInfoURL = PushUtil.getDMURL(context, "https://%s/dm/v1/dev/check5");

        CertHandler certHandler = new CertHandler();

        // If encryption throws, the retry keeps the cert-clearing flag, and reqVo stays null, so
        // the null check below also returns early.
        try {
            reqVo = certHandler.encryptData(context, body);
        } catch (Exception e) {
            Log.e(TAG, "Long term retry set , Exception: " + e.getMessage());
            CheckRegistrationHandler.setRetry(context, intent.getExtras(), true);
        }

        try {
            // A null encrypted body retries without clearing the stored cert.
            if (null == reqVo) {
                Log.d(TAG, "Cert body is null");
                CheckRegistrationHandler.setRetry(context, intent.getExtras(), false);
                return;
            } else {
                // The client version is set on the encrypted object just before it is sent.
                reqVo.setVer(PushUtil.getRLCClientVersionName(context));
                response = HttpRequestHandler.httpRequest(context, reqVo, deviceInfoURL);
            }

            if (response != null) {
                int statusCode = response.getHttpStatusCode();
                resVo = response.getResponseBean();
                Log.d(TAG, "CheckDeviceStatusManager: " + response.getHttpStatusCode());
                // "callcheckapi" is set for any non-null response, whatever its status.
                PreferencesUtil.setString(context, "callcheckapi", "Y");
                if (statusCode == 200) {
                    // On success, the device IDs from the false variant, the returned RLC ID and
                    // the SUPPORTED status are all saved before task 1 starts.
                    RLCUtil.getInstance(context).setIMEIs(
                            DeviceUtil.getDualSIMDeviceID(context, false));
                    String rlcid = resVo.getRlcId();
                    int regi_status = RLCUtil.SUPPORTED;
                    RLCUtil.getInstance(context).setRLCID(rlcid);
                    RLCUtil.getInstance(context).setRegiStatus(regi_status);

                    if (!TextUtils.isEmpty(resVo.getBankName())) {
                        RLCUtil.getInstance(context).setStringInSecure("simReq", resVo.getBankName());
                    }
                    // Clearing "retry_14" resets the retry state kept for this check.
                    PreferencesUtil.setString(context, "retry_14", "");

                    RmmTask.startTask(context, null, 1);
                } else {
                    String firstCheck = PreferencesUtil.getString(context, "1stCheck");
                    Log.i(TAG, "First Check Flag : " + firstCheck);
                    // Runs only once, because "1stCheck" is then set to "Y". boot_time is the wall
                    // clock minus the time since boot; for example, 1,000,000 ms minus 300,000 ms
                    // elapsed gives 700,000.
                    if (TextUtils.isEmpty(firstCheck)) {
                        PreferencesUtil.setString(context, "1stCheck", "Y");
                        long currentTime = System.currentTimeMillis();
                        RLCUtil.getInstance(context).setStringInSecure("bootTime",
                                String.valueOf(currentTime));
                        PreferencesUtil.setString(context, "boot_time", String
                                .valueOf(currentTime - SystemClock.elapsedRealtime()));
                        RMMSupportCheck.setCheckAlarm(context);
                    }
                    // The response data, the stored cert and the data sent are all Base64-decoded.
                    // The cert is used to build the public key that checks the response data
                    // against the data sent. A missing value throws into the outer catch, which
                    // retries with the cert cleared.
                    byte[] data = Base64.decode(resVo.getData().getBytes(), Base64.NO_WRAP);
                    byte[] signedData = Base64
                            .decode(PreferencesUtil.getString(context, "cert").getBytes(),
                                    Base64.NO_WRAP);
                    byte[] dataToSign = Base64.decode(reqVo.getData().getBytes(), Base64.NO_WRAP);
                    HMACUtil.generatePublicKey(signedData);
                    boolean verifySign = HMACUtil.verify(dataToSign, data);
                    Log.i(TAG, "verify signed Data : " + verifySign);
                    // Only a 403 whose signature verifies is treated as "not supported". Any other
                    // non-200 status, or a failed verification, is retried with the cert cleared.
                    if (data != null && statusCode == 403 && verifySign) {

                        RmmTask.startTask(context, null, 15);
                        // Unless the secure "3rd" flag is "Y", the cert and registered ID are
                        // wiped; with the flag set, only "finalchecked" is recorded.
                        if (!"Y".equals(
                                RLCUtil.getInstance(context).getStringInSecure("3rd"))) {
                            PreferencesUtil.setString(context, "cert", "");
                            PreferencesUtil.setString(context, "registeredimei", "");
                        } else {
                            PreferencesUtil.setString(context, "finalchecked", "Y");
                        }
                        Log.d(TAG, "CheckDeviceStatusManager : not supported device ");
                        PreferencesUtil.setString(context, "retry_14", "");

                        Bundle bundle = null;
                        // Task 12 is started with clearOp false, the same request the 403 path in
                        // CompleteHandler makes.
                        bundle = new Bundle();
                        bundle.putBoolean("clearOp", false);
                        RmmTask.startTask(context, bundle, 12);

                    } else {
                        CheckRegistrationHandler.setRetry(context, intent.getExtras(), true);
                    }
                }

            } else {
                CheckRegistrationHandler.setRetry(context, intent.getExtras(), true);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            CheckRegistrationHandler.setRetry(context, intent.getExtras(), true);
        }
    }

    /**
     * Schedules a retry of the check. Passing the original extras lets the retried run reuse the
     * same body. With aIsClearCert set, the cert and registered ID are emptied first, so the next
     * getCheckBody compares the second slot against the cleared value. Exceptions are logged and
     * swallowed.
     */
    static void setRetry(Context context, Bundle bundle, boolean aIsClearCert) {

        Log.i(TAG, "[setRetry]");
        try {
            if (aIsClearCert) {
                PreferencesUtil.setString(context, "cert", "");
                PreferencesUtil.setString(context, "registeredimei", "");
            }
            PushUtil.retryBackoff(context, bundle, 14);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
