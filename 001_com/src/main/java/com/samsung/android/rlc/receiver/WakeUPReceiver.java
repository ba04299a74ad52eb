/*
 * On the client wake-up broadcast, asks RLCUtil to bind to its lock listener. Other actions are
 * only logged, and a null intent or action is rejected with a warning.
 */
package com.samsung.android.rlc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.RLCUtil;

/**
 * This class wakes up the RMM client on broadcast. <br> Supported action : <br>
 * com.samsung.remotelock.CLIENT_WAKEUP : to wake up RMM client.
 */
public class WakeUPReceiver extends BroadcastReceiver
{
    private static final String TAG                            = WakeUPReceiver.class.getName();

    private static final String ACTION_LOCKSCREEN_PIN_UNLOCK_WAKEUP = "com.samsung.remotelock.CLIENT_WAKEUP";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent == null || intent.getAction() == null)
        {
            Log.w(TAG, "intent or intent.getAction() is null");
            return;
        }

        String action = intent.getAction();
        // Every non-null action is logged before the match below, including ones that are then
        // ignored.
        Log.i(TAG, "[onReceive] - " + action);

        // Only an exact match on the wake-up action binds; no extras are read.
        if (ACTION_LOCKSCREEN_PIN_UNLOCK_WAKEUP.equals(action))
            RLCUtil.getInstance(context).bindToLockListner();
    }
}
