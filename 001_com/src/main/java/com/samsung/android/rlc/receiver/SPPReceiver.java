/*
 * Handles broadcasts from the SPP push service. Push messages arrive with the app id string as
 * their action; they take a wake lock, clear the delivery backoff, and are passed to
 * SPPHandler.handlePushMsg. Registration changes go to SPPHandler.handleRegistration only when
 * their "appId" extra matches the same id.
 */
package com.samsung.android.rlc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.rlc.receiver.handler.SPPHandler;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.WakeLockUtil;

public class SPPReceiver extends BroadcastReceiver {
    private static final String TAG = SPPReceiver.class.getName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || intent.getAction() == null) {
            Log.w(TAG, "intent or intent.getAction() is null");
            return;
        }

        String action = intent.getAction();
        Log.i(TAG, "[onReceive] - " + action);

        // SPP delivers push messages with the application id as the action
        if("eb850acb179b3447".equals(action)) {
            WakeLockUtil.acquireWakeLock(context);

            Log.d(TAG, "received push msg from server");
            Log.d(TAG, "CHECKPOINT1 - RECEIVED PUSH MESSAGE WITH SPP");
            // The backoff is cleared before the handler runs, so it is reset even if handling
            // throws.
            PreferencesUtil.clearDeliveryBackoff(context);
            SPPHandler.handlePushMsg(context, intent);
        } else if("com.sec.spp.RegistrationChangedAction".equals(action)) {
            Log.d(TAG, "received Registration or Deregistration rusult");
            // Registration results carrying any other appId, or none, are ignored.
            if("eb850acb179b3447".equals(intent.getStringExtra("appId"))) {
                SPPHandler.handleRegistration(context, intent);
            }
        } else if("com.sec.spp.ServiceAbnormallyStoppedAction".equals(action)) {
            // This is only logged; no retry or re-registration starts here.
            Log.e(TAG, "SPP Push Service is stopped abnormally!!");
        }
    }
}
