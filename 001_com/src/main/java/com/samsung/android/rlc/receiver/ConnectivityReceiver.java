package com.samsung.android.rlc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;

/**
 * Registered by RmmTask when the retries of the device check or of the push registration reached
 * their longest back-off: once a network is connected again it stops listening, clears those
 * back-offs and runs the check and both registrations at once.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectivityReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return;
        }
        Log.d(TAG, "network connected: retry now");
        RmmTask.unregConnReceiver(context);
        PreferencesUtil.clearCheckBackoff(context);
        PreferencesUtil.clearSPPMgRegistrationBackoff(context);
        PreferencesUtil.clearGCMMgRegistrationBackoff(context);
        RmmTask.startTask(context, null, 1);
        RmmTask.startTask(context, null, 4);
        RmmTask.startTask(context, null, 3);
    }
}
