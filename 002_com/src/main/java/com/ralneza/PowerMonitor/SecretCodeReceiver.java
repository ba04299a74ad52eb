/*
 * Answers every broadcast it receives, whatever the intent holds, by starting PwlEngTabActivity of
 * this package. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
 */
package com.ralneza.PowerMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SecretCodeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent newintent = new Intent();
        newintent.setClassName("com.ralneza.PowerMonitor", "com.ralneza.PowerMonitor.PwlEngTabActivity");
        newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(newintent);

        Log.d("PowerMonitor", "Receive secret code, start PwlEngMenu!!");
    }
}
