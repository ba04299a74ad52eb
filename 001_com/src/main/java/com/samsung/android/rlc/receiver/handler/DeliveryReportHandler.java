/*
 * Builds delivery reports for push messages and sends them to a server. makeDeliveryReportBundle
 * wraps a report and its push type in a Bundle under the keys "body" and "pushType", and run
 * expects exactly those keys in the intent extras. run posts the report to the delivery URL. On
 * status 200 or 400 it clears the "retry_16" preference; on any other result it may schedule a
 * retry tagged 16.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.rlc.vo.DeliveryReportApiRequestVO;

public class DeliveryReportHandler {
    private static final String TAG = DeliveryReportHandler.class.getName();

    private final static int REPORT_SUCCESS = 200;
    /**
     * A 400 is treated like success: the report counts as already delivered, so no retry follows.
     */
    private final static int REPORT_ALREADY = 400;

    public static DeliveryReportApiRequestVO getDeliveryReportBody(Context context,
                                                                   String messageId, String errorCode, String pushType) throws Exception {
        // A null ID aborts with an exception, so no report is built without one.
        String rlcId = RLCUtil.getInstance(context).getRLCID();

        if (rlcId == null) {
            throw new Exception("Device ID is null.");
        }
        DeliveryReportApiRequestVO deliveryReportVO = new DeliveryReportApiRequestVO();
        deliveryReportVO.setMessageId(messageId);
        deliveryReportVO.setRlcId(rlcId);
        deliveryReportVO.setPushType(pushType);
        deliveryReportVO.setErrorCode(errorCode);
        deliveryReportVO.setErrorDescription(getDeliveryErrorDescription(context, errorCode));
        // An empty or null status is sent as "init".
        if (TextUtils.isEmpty(RLCUtil.getInstance(context).getRLCStatus())) {
            deliveryReportVO.setRlcStsCode("init");
        } else {
            deliveryReportVO.setRlcStsCode(RLCUtil.getInstance(context).getRLCStatus());
        }
        Log.v(TAG, "deliverReportPUSH: " + deliveryReportVO.toString());

        return deliveryReportVO;
    }

    public static Bundle makeDeliveryReportBundle(Context context, String messageId,
                                                  String errorCode, String pushType)
            throws Exception {
        Bundle bundle = new Bundle();
        // Any exception from building the body reaches the caller, and no bundle is returned.
        DeliveryReportApiRequestVO deliveryReportBody = getDeliveryReportBody(
                context, messageId, errorCode, pushType);

        bundle.putSerializable("body", deliveryReportBody);
        bundle.putString("pushType", pushType);

        return bundle;
    }

    public static void run(Context context, Intent intent) {
        Log.d(TAG, "DeliverReportManager run");
        try {
            // Missing extras or a body of another type fails here and lands in the catch below,
            // which only logs.
            Bundle bundle = intent.getExtras();
            DeliveryReportApiRequestVO deliveryReportBody = (DeliveryReportApiRequestVO) bundle
                    .getSerializable("body");
            String pushType = bundle.getString("pushType");

            String deliveryURL = PushUtil.getDeliveryURL(context);
            // An empty push type returns before any request, even though the URL was already
            // fetched.
            if(true == TextUtils.isEmpty(pushType)){
                Log.w(TAG, "unrecognized push type!! delivery repory ignored!!");
                return;
            }
            HttpRequestHandler.RESPONSE response = HttpRequestHandler.httpRequest(context, deliveryReportBody,
                    deliveryURL);

            if (response != null
                    && (response.getHttpStatusCode() == REPORT_SUCCESS || response
                    .getHttpStatusCode() == REPORT_ALREADY)) {
                if (response.getResponseDeliveryBean() != null) {
                    Log.d(TAG, "PUSH_DELIVERY_REPORT RESULT : "
                            + response.getResponseDeliveryBean().getErrorCode());
                }
                PreferencesUtil.setString(context, "retry_16", "");
            } else {
                // The backoff value comes from "delivery_backoff". A retry is scheduled only while
                // it is at most 72000000; above that the report is dropped.
                int retry = PreferencesUtil.getRetryBackoff(context, "delivery_backoff");
                if (retry <= 72000000) {
                    Log.d(TAG, "PUSH_DELIVERY_REPORT - retry-alarm: " + retry);
                    // The same extras are passed back, so the retry runs with the original body
                    // and push type.
                    PushUtil.retryBackoff(context, intent.getExtras(), 16);
                }
            }
        } catch (Exception e) {
            // An exception schedules no retry.
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * The description is the error code itself.
     */
    private static String getDeliveryErrorDescription(Context context, String errorCode) {
        return errorCode;
    }
}
