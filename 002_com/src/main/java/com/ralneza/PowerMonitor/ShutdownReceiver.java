/*
 * Listens for the system shutdown broadcast and, when it arrives, logs it and calls
 * finishAllOperators on the manager returned by getFileOperateManager.
 */
package com.ralneza.PowerMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralneza.Utils.FileOperateManager;
import com.ralneza.Utils.PwlConst;

/** On shutdown, writes out what the log writers still buffer. */
public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other action is ignored. Calling equals on the constant means a null action does
        // not throw.
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            Log.i(PwlConst.TAG.SHUTDOWNRECEIVER, "shutdown: flushing the logs");
            FileOperateManager.getFileOperateManager().finishAllOperators();
        }
    }
}
