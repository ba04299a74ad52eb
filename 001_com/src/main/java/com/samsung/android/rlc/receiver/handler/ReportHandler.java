/*
 * Builds and sends the device's reports for remote lock commands. makeReportBundle turns a server
 * response and a command name into a Bundle that holds a DeviceApiRequestVO under "body" and the
 * command under "cmd". run later reads that bundle, picks the report endpoint for the command and
 * posts the body through HttpRequestHandler. getReportBody applies the command to the secure data
 * through RLCUtil and records whether that step produced report bytes, as resultDev "OK" or "NOK".
 * A failed or missing HTTP response hands the same bundle to PushUtil.retryBackoff with code 15,
 * so a retry receives exactly what was first sent.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;

import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.rlc.vo.DeviceApiRequestVO;
import com.samsung.android.rlc.vo.DeviceApiResponseVO;

import org.json.JSONObject;

public class ReportHandler {

    private static final String INTENT_PERMISSION = "com.samsung.android.permission.RMM_INIT";
    private static final String RMM_BLINK_STOP = "com.samsung.android.rmm.blink_stop";

    private static final String TAG = ReportHandler.class.getName();

    /**
     * Maps processType to a numeric mode, runs the matching RLCUtil completion call and builds the
     * report request. An exception thrown before the completion call returns is printed and
     * swallowed, which leaves reportBytes null, so the request is still returned but carries
     * resultDev "NOK".
     */
    private static DeviceApiRequestVO getReportBody(Context context, DeviceApiResponseVO response, String processType) {

        DeviceApiRequestVO requestVO = null;
        int mode = -1;
        byte[] reportBytes = null;

        // processType is the report command, mode is the type used for the signed data
        switch (processType) {

            case "Activating":
                mode = 1;
                break;

            case "Unlocking":
                mode = 3;
                break;

            case "Locking":
                mode = 2;
                break;

            case "Completing":
                mode = 4;
                break;

            case "Blinking":
                mode = 5;
                break;

        }


        JSONObject reportObject;
        try {

            // The current secure data is read as JSON first so that the blink fields added below
            // can be merged into it and written back by restoreSecureData.
            reportObject = new JSONObject(RLCUtil.getInstance(context).backUpSecureData());

            // Locking (mode 2) passes the PIN, token, message, telephone and requestor to
            // completeLock. The server result counts as success only when getResultSvr is exactly
            // "OK".
            if(mode == 2){
                reportBytes = RLCUtil.getInstance(context).completeLock(
                        response.getResultSvr().equals("OK"),
                        response.getPinByte(),
                        response.getTokenByte(),
                        new String(response.getMessageByte()),
                        response.getTel(),
                        new String(response.getRequestorByte()));

            }else if(mode == 5){

                // The message, requestor and interval are turned into Strings once, so the same
                // values go into completeBlink, the broadcast and the stored JSON.
                String msg = new String(response.getMessageByte());
                String req = new String(response.getRequestorByte());
                String interval = new String(response.getInterval());
                String url = response.getIcon();

                reportBytes = RLCUtil.getInstance(context).completeBlink(
                        response.getResultSvr().equals("OK"),
                        response.getPinByte(),
                        response.getTokenByte(),
                        msg,
                        response.getTel(),
                        req);


                // The blink broadcast and the stored blink fields both depend on completeBlink
                // returning bytes. A null result skips both, and the report then carries "NOK".
                if(reportBytes != null) {

                    Log.d(TAG, "send blinking info to application");

                    Intent blinkIntent = new Intent("com.samsung.android.rmm.blink");
                    blinkIntent.putExtra("blinkMsg", msg);
                    blinkIntent.putExtra("reqTel", response.getTel());
                    blinkIntent.putExtra("requestor", req);
                    blinkIntent.putExtra("interval", interval);
                    blinkIntent.putExtra("status", RLCUtil.getInstance(context).getRLCStatus());
                    if(!TextUtils.isEmpty(url))
                        blinkIntent.putExtra("iconUrl", url);

                    // The broadcast goes to receivers of every user, but only to those holding the
                    // RMM_INIT permission.
                    context.sendBroadcastAsUser(blinkIntent, UserHandle.ALL, INTENT_PERMISSION);


                    // These fields are added to the backed-up JSON so that the restore call below
                    // writes them back together with the existing secure data.
                    reportObject.put("blinkPass",new String(response.getPinByte()));
                    reportObject.put("blinkMsg",msg);
                    reportObject.put("blinkReq",req);
                    reportObject.put("blinkInt",interval);
                    reportObject.put("blinkTel",response.getTel());


                }


            }else if(mode == 4){

                // Completing passes mode 4, the token and the signature to completeRlc. Activating
                // (mode 1) and Unlocking (mode 3) reach the same call through the branch below.
                reportBytes = RLCUtil.getInstance(context).completeRlc(
                        response.getResultSvr().equals("OK"),
                        response.getTokenByte(),
                        mode,
                        response.getSignByte());

            }else{
                reportBytes = RLCUtil.getInstance(context).completeRlc(
                        response.getResultSvr().equals("OK"),
                        response.getTokenByte(),
                        mode,
                        response.getSignByte());
            }





            // Writes the JSON back as the secure data, including any blink fields. The boolean
            // result is only logged and does not affect resultDev.
            boolean result = RLCUtil.getInstance(context).restoreSecureData(reportObject.toString());
            Log.d(TAG, "[Store Client Data] Result : " + result);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Changed Status : " + RLCUtil.getInstance(context).getRLCStatus());


        // The request is built even after a failure. For example, a Locking call whose
        // completeLock returned null still sends the operation id and token, with resultDev "NOK".
        requestVO = new DeviceApiRequestVO();
        requestVO.setRlcId(RLCUtil.getInstance(context).getRLCID());
        requestVO.setOprtId(response.getOprtId());
        requestVO.setToken(response.getToken());
        requestVO.setResultDev(reportBytes == null ? "NOK" : "OK");

        return requestVO;

    }


    /**
     * getReportBody runs here, so the device-side change happens when the bundle is made, not when
     * run sends it.
     */
    public static Bundle makeReportBundle(Context context, DeviceApiResponseVO response, String processType) {

        Bundle bundle = new Bundle();
        bundle.putSerializable("body", getReportBody(context, response, processType));
        bundle.putString("cmd", processType);
        return bundle;
    }

    /**
     * Returns true only after an HTTP 200. A null bundle returns false at once, without scheduling
     * a retry.
     */
    public static boolean run(Context context, Bundle bundle) {
        Log.d(TAG, "RLC_ReportHandler run");

        if (bundle == null)
            return false;

        try {
            DeviceApiRequestVO requestVO = (DeviceApiRequestVO) bundle.getSerializable("body");
            String mode = bundle.getString("cmd");
            String regUrl = "";

            // A null "cmd" makes this switch throw a NullPointerException, which the catch below
            // logs before run returns false.
            switch (mode) {
                case "Activating":
                    regUrl = "https://%s/dm/v1/dev/report/activate";
                    break;
                case "Locking":
                    regUrl = "https://%s/dm/v1/dev/report/lock";
                    break;
                case "Unlocking":
                    regUrl = "https://%s/dm/v1/dev/report/unlock";

                    // A successful Unlocking report also broadcasts RMM_BLINK_STOP to
                    // permission-holding receivers of every user. This happens before the HTTP
                    // request, whatever the request's outcome.
                    if(requestVO != null && "OK".equals(requestVO.getResultDev())) {
                        context.sendBroadcastAsUser(new Intent(RMM_BLINK_STOP), UserHandle.ALL, INTENT_PERMISSION);
                    }
                    break;
                case "Completing":
                    regUrl = "https://%s/dm/v1/dev/report/complete";
                    break;
                case "Blinking":
                    regUrl = "https://%s/dm/v1/dev/report/blink";
                    break;
            }

            // The endpoint template still holds its %s slot here and is passed to
            // PushUtil.getDMURL to produce the URL that is requested.
            regUrl = PushUtil.getDMURL(context, regUrl);

            HttpRequestHandler.RESPONSE response = null;
            // A null body skips the request and leaves response null, which falls into the retry
            // branch.
            if (requestVO != null) {
                response = HttpRequestHandler.httpRequest(context, requestVO, regUrl);
            }

            if (response != null) {
                if (response.getHttpStatusCode() == 200) {
                    Log.d(TAG, "RLC_ReportHandler - success ");
                    // A success clears the "retry_15" preference. The same number 15 is the code
                    // that is passed to retryBackoff on failure.
                    PreferencesUtil.setString(context, "retry_15", "");

                    // Only a successful Completing report sets "theftptc" to "N" and starts
                    // RmmTask 12 with clearOp false.
                    if(mode.equals("Completing")){
                        PreferencesUtil.setString(context,"theftptc","N");
                        Log.d(TAG, "Follow not support device steps.");
                        Bundle sBundle = new Bundle();
                        sBundle.putBoolean("clearOp", false);
                        RmmTask.startTask(context, sBundle, 12);
                    }

                    return true;

                } else {
                    // A non-200 status and a missing response both retry with the original bundle,
                    // so the stored body and command are sent again unchanged.
                    PushUtil.retryBackoff(context, bundle, 15);
                }
            } else {
                PushUtil.retryBackoff(context, bundle, 15);
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return false;
    }
}
