/*
 * Answers a server operation command received as JSON and sends the device's reply.
 * makeCompleteBundle turns the message fields nonceSvr, cert, cmd and oprtId into a request body
 * through getCompleteBody, and also copies cmd and oprtId into the bundle. run later reads that
 * bundle, picks the endpoint from cmd and posts the body. On a 200 it returns a report bundle from
 * ReportHandler, or for "Messaging" broadcasts the server's message. It returns null in every
 * other case.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.HMACUtil;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.rlc.vo.DeviceApiRequestVO;

import org.json.JSONException;
import org.json.JSONObject;

public class CompleteHandler {

    private static final String TAG = CompleteHandler.class.getName();
    /**
     * The broadcast action and the permission receivers must hold, both used for the "Messaging"
     * notification.
     */
    private static final String INTENT_RMM_NOTI = "com.samsung.android.rmm.notification";
    private static final String INTENT_PERMISSION = "com.samsung.android.permission.RMM_INIT";

    /**
     * Builds the reply body for one command. Fields are read in a fixed order, so a missing key
     * stops the reads and leaves the later fields at "". For example, with no "cert" key, cert,
     * cmd and oprtId all stay empty.
     */
    private static DeviceApiRequestVO getCompleteBody(JSONObject msg, Context context) {
        Log.d(TAG, "[getCompleteBody]");
        String opCommand = "";
        String opId = "";
        String nonce = "";
        String cert = "";
        byte[] byteMsg = null;
        int msgInt = -1;

        try {
            nonce = msg.getString("nonceSvr");
            cert = msg.getString("cert");
            opCommand = msg.getString("cmd");
            opId = msg.getString("oprtId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "[getCompleteBody] RLC operation command : " + opCommand);

        // Maps the five lock-flow commands to codes 1 to 5 for prepareRlc. Any other command,
        // including "Messaging", keeps -1.
        switch (opCommand) {
            case "Activating":
                msgInt = 1;
                break;
            case "Locking":
                msgInt = 2;
                break;
            case "Unlocking":
                msgInt = 3;
                break;
            case "Completing":
                msgInt = 4;
                break;
            case "Blinking":
                msgInt = 5;
                break;
            default:
                break;
        }

        DeviceApiRequestVO reqVo = new DeviceApiRequestVO();
        // For "Messaging", the reply is the RLC ID signed with itself and then encrypted with the
        // decoded server cert. Every other command goes through prepareRlc with the cert, the
        // nonce, the RLC ID bytes and the command code.
        if (opCommand.equals("Messaging")) {
            try {
                String data = RLCUtil.getInstance(context)
                        .getRLCID();
                String token = HMACUtil.encryption(RLCUtil.getInstance(context).getRLCID(), data);
                byteMsg = RLCUtil.getInstance(context)
                        .encryptData(token == null ? null : token.getBytes(),
                                Base64.decode(cert.getBytes(), Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String rlcId = RLCUtil.getInstance(context)
                        .getRLCID();
                byteMsg = RLCUtil.getInstance(context).prepareRlc(
                        Base64.decode(cert.getBytes(), Base64.NO_WRAP),
                        Base64.decode(nonce.getBytes(), Base64.NO_WRAP),
                        rlcId == null ? null : rlcId.getBytes(), msgInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any exception above leaves byteMsg null. The body is still built with null data and logs
        // a length of 0.
        Log.d(TAG, "[getCompleteBody] Device Msg L : " + (byteMsg != null ? byteMsg.length : 0));
        reqVo.setDataByte(byteMsg);
        reqVo.setRlcId(RLCUtil.getInstance(context).getRLCID());
        reqVo.setOprtId(opId);
        return reqVo;
    }

    /**
     * Stores cmd and oprtId beside the body, because run chooses its endpoint from "cmd". If
     * either key is missing, the bundle still holds the body.
     */
    public static Bundle makeCompleteBundle(JSONObject msg, Context context) {
        Bundle bundle = new Bundle();
        DeviceApiRequestVO body = getCompleteBody(msg, context);
        bundle.putSerializable("body", body);

        try {
            bundle.putString("cmd", msg.getString("cmd"));
            bundle.putString("oprtId", msg.getString("oprtId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * Returns a report bundle only for a successful non-"Messaging" command. A null bundle, a null
     * response, a non-200 status and any exception all return null, and no retry is scheduled
     * here.
     */
    public static Bundle run(Context context, Bundle bundle) {
        Log.d(TAG, "RLC_CompleteHandler run");
        if (bundle == null) {
            return null;
        }

        boolean isfaild = false;

        try {
            DeviceApiRequestVO reqVo = (DeviceApiRequestVO) bundle.getSerializable("body");
            String opcmd = bundle.getString("cmd");
            String requestUrl = "";

            // A null "cmd" throws here and lands in the catch. An unrecognized command leaves the
            // template empty when it is passed to getDMURL.
            switch (opcmd) {
                case "Activating":
                    requestUrl = "https://%s/dm/v1/dev/cmd/activate";
                    break;
                case "Locking":
                    requestUrl = "https://%s/dm/v1/dev/cmd/lock";
                    break;
                case "Unlocking":
                    requestUrl = "https://%s/dm/v1/dev/cmd/unlock";
                    break;
                case "Completing":
                    requestUrl = "https://%s/dm/v1/dev/cmd/complete";
                    break;
                case "Blinking":
                    requestUrl = "https://%s/dm/v1/dev/cmd/blink";
                    break;
                case "Messaging":
                    requestUrl = "https://%s/dm/v1/dev/cmd/message";
                    break;
                default:
                    break;
            }
            String deviceOperationURL = PushUtil.getDMURL(context, requestUrl);
            HttpRequestHandler.RESPONSE response = HttpRequestHandler.httpRequest(context, reqVo, deviceOperationURL);

            if (response == null) {
                return null;
            }
            Log.d(TAG, "RLC_CompleteHandler(isfailed): " + isfaild);

            // *response must not be null* before work
            if (response.getHttpStatusCode() == 200) {
                Log.d(TAG, "RLC_CompleteHandler : SUCCESS ");

                // Success for the lock-flow commands hands the response to ReportHandler, whose
                // bundle the caller receives.
                if (!opcmd.equals("Messaging")) {
                    return ReportHandler
                            .makeReportBundle(context, response.getResponseBean(), opcmd);
                } else {
                    // The broadcast goes out only when the server sent a non-empty message. It is
                    // sent to all users, but only receivers holding INTENT_PERMISSION get it.
                    if (!TextUtils.isEmpty(response.getResponseBean().getMessage())) {
                        Intent sendIntent = new Intent(INTENT_RMM_NOTI);
                        sendIntent.putExtra("msg", response.getResponseBean().getMessage());
                        sendIntent.putExtra("requestor", response.getResponseBean().getRequestor());
                        sendIntent.putExtra("tel", response.getResponseBean().getTel());
                        sendIntent.putExtra("iconUrl", response.getResponseBean().getIcon());
                        context.sendBroadcastAsUser(sendIntent, UserHandle.ALL,
                                INTENT_PERMISSION);
                    }
                }
            } else if (response.getHttpStatusCode() == 403) {
                Bundle resBundle = new Bundle();
                resBundle.putBoolean("clearOp", false);
                RmmTask.startTask(context, resBundle, 12);
                Log.d(TAG, "RLC_CompleteHandler : not supported device ");
            }
        } catch (Exception e) {
            // Failures are logged only; the method then falls through to return null.
            Log.e(TAG, "Exception: " + e.getMessage());
        }
        return null;
    }
}
