/*
 * Handles the blink-unlock broadcast. It passes the passcode extra to RLCUtil.unlockBlink. If a
 * passcode was given and the status reads "Normal" afterwards, it broadcasts a blink-stop intent
 * to all users and queues an unlock report task through RmmTask. Any exception in these steps is
 * printed and swallowed.
 */
package com.samsung.android.rlc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;

import com.samsung.android.rlc.receiver.handler.UnlockReportHandler;
import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.RLCUtil;

/**
 * This class handles the blink unlock action and reports the unlock to the server. <br> Supported
 * action : <br> RMM_BLINK_UNLOCK : to unlock blink with a passcode.
 */
public class UnlockReceiver extends BroadcastReceiver
{
    private static final String TAG                  = UnlockReceiver.class.getName();
    /**
     * Permission that receivers of the blink-stop broadcast must hold.
     */
    private static final String INTENT_PERMISSION    = "com.samsung.android.permission.RMM_INIT";
    private static final String RMM_BLINK_STOP = "com.samsung.android.rmm.blink_stop";

    public static final String RMM_UNLOCK_BLINK = "com.samsung.android.action.RMM_BLINK_UNLOCK";
    private static final String RMM_UNLOCK_BLINK_PASS = "passcode";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A null intent or action ends the call with only a warning, so the equals checks below
        // never see null.
        if (intent == null || intent.getAction() == null)
        {
            Log.w(TAG, "intent or intent.getAction() is null");
            return;
        }

        if (RMM_UNLOCK_BLINK.equals(intent.getAction()))
        {
            Log.d(TAG, "RMM Blink Unlock received");

            try
            {
                String blinkPassCode = intent.getStringExtra(RMM_UNLOCK_BLINK_PASS);

                // unlockBlink runs even when the passcode extra is null or empty; only the report
                // branch below requires a non-empty passcode.
                RLCUtil.getInstance(context).unlockBlink(blinkPassCode);

                // The status is read after unlockBlink, so the stop broadcast and report happen
                // only if the status is "Normal" at this point.
                if (!TextUtils.isEmpty(blinkPassCode)
                        && "Normal".equals(RLCUtil.getInstance(context).getRLCStatus()))
                {
                    Log.d(TAG, "Start Unlock report");
                    // stop blink
                    Intent i = new Intent(RMM_BLINK_STOP);
                    // UserHandle.ALL delivers the stop intent to every user, not just the current
                    // one.
                    context.sendBroadcastAsUser(i, UserHandle.ALL, INTENT_PERMISSION);

                    // send report
                    RmmTask.startTask(context, UnlockReportHandler.makeUnlockReportBundle(context),
                            8);
                }
            }
            catch (Exception ex)
            {
                // A failure is only printed. The receiver returns normally and nothing here
                // retries the unlock or the report.
                ex.printStackTrace();
            }
        }
    }
}
