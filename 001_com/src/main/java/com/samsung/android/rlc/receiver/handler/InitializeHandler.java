/*
 * Starts an initialization task from an incoming intent unless the device is both registered and
 * locked. An optional "oprtType" number is read from the intent extras and defaults to -1. When
 * RLCUtil's status allows it, RmmTask code 13 is started with a bundle that sets "clearOp" and
 * passes the operation type on.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.RLCUtil;

public class InitializeHandler {

    private static final String TAG = InitializeHandler.class.getName();

    public static final String OPRT_QUERY_PARAM = "oprtType";

    public static void startInit(Intent intent, Context context) {
        Log.d(TAG, "[startInit]");

        Bundle queryMap = intent.getExtras();
        int oprtType = -1;
        // The intent must carry extras; a value that is not a plain integer throws
        // NumberFormatException, which is not caught here.
        if (!TextUtils.isEmpty(queryMap.getString(OPRT_QUERY_PARAM))) {
            oprtType = Integer.parseInt(queryMap.getString(OPRT_QUERY_PARAM));
        }

        Log.d(TAG, "Operation Type in URI : " + oprtType);

        // Initialization is blocked only when both conditions hold: the registration status is not
        // NOT_SUPPORTED and the RLC status is exactly "Locked". For example, an unsupported device
        // proceeds even while locked.
        if (RLCUtil.NOT_SUPPORTED != RLCUtil.getInstance(context).getRegiStatus()
                && "Locked".equals(RLCUtil.getInstance(context)
                        .getRLCStatus())) {
            Log.d(TAG, "Can't reset because RLCStatus is not valid : "
                    + RLCUtil.getInstance(context).getRegiStatus());
        } else {
            Log.d(TAG, "RLC Status : " + RLCUtil.getInstance(context).getRLCStatus()
                    + ", start initialization");

            Bundle data = new Bundle();
            data.putBoolean("clearOp", true);
            // An absent operation type is passed on as -1.
            data.putInt(OPRT_QUERY_PARAM, oprtType);

            RmmTask.startTask(context, data, 13);
        }

    }
}
