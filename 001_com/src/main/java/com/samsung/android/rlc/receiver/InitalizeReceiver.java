/*
 * Listens for the initialize action and passes the whole intent and the context to
 * InitializeHandler.startInit; a null intent or action is logged, and any other action is ignored.
 */
package com.samsung.android.rlc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.rlc.receiver.handler.InitializeHandler;
import com.samsung.android.rlc.util.Log;

public class InitalizeReceiver extends BroadcastReceiver {
    private static final String TAG = InitalizeReceiver.class.getName();

    /**
     * RetryReceiver broadcasts this same action after a second or third device check, with an
     * "oprtType" extra of "4".
     */
    private static final String INTENT_INIT_DVC = "com.samsung.android.rmm.initialize";
    
   @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null) {
            Log.w(TAG, "intent or intent.getAction() is null");
            return;
        }

        String action = intent.getAction();
        Log.i(TAG, "[onReceive] - " + action);

        if (INTENT_INIT_DVC.equals(action)) {
            InitializeHandler.startInit(intent, context);
        }
    }
}
