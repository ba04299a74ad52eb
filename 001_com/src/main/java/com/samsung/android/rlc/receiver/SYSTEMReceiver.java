/*
 * Reacts to three system broadcasts. On boot it starts two background tasks, stores an estimated
 * wall-clock boot time in preferences and, when the stored first-check result is "Y", arms the
 * check alarm through RMMSupportCheck. A wall-clock time change starts another task unless
 * preferences mark the final check as done. A user switch rebroadcasts the stored blink state to
 * all users, or a blink stop when the status is anything else.
 */
package com.samsung.android.rlc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.UserHandle;
import android.text.TextUtils;

import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;
import com.samsung.android.rlc.util.RMMSupportCheck;

import java.util.Arrays;

public class SYSTEMReceiver extends BroadcastReceiver {
    private static final String TAG = SYSTEMReceiver.class.getName();
    private static final String RMM_BLINK_STOP = "com.samsung.android.rmm.blink_stop";
    private static final String INTENT_PERMISSION = "com.samsung.android.permission.RMM_INIT";
                                                                                              
    @Override
    public void onReceive(Context context, Intent intent) {
       // Other actions pass this check but reach no branch below, so they only cause the push list
       // and first-check reads and their log lines.
       if(intent == null || intent.getAction() == null) {
            Log.w(TAG, "intent or intent.getAction() is null");
            return;
        }
        String action = intent.getAction();
        Log.i(TAG, "[onReceive] " + action);
 
        // Check each push mechanisms
        String[] pushList = PushUtil.getPushTypeList(context);        
            
        // get Result of 1st check
        String result1st = PreferencesUtil.getString(context, "1stCheck");
        Log.i(TAG, "[onReceive] First Check : "+result1st);
        
        if(Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Log.d(TAG, "ACTION_BOOTUP - Version: " + PushUtil.getRLCClientVersionName(context));
            Log.d(TAG, "ACTION_BOOTUP - Push type: " + Arrays.toString(pushList));
            
            RmmTask.startTask(context, null, 15);   
            // Wall-clock time minus time since boot estimates when the device booted: at 5,000,000
            // ms wall-clock and 60,000 ms uptime it stores "4940000".
            PreferencesUtil.setString(context, "boot_time", String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()));
           
            RmmTask.startTask(context, null, 1);
            // Only an exact "Y" arms the alarm; an empty or any other value leaves it unset.
            if(!TextUtils.isEmpty(result1st)) {
                if("Y".equals(result1st)) {
                    RMMSupportCheck.setCheckAlarm(context);
                }
            }
        } else if(Intent.ACTION_TIME_CHANGED.equals(action)) {
            try {
                String finalCheckResult = PreferencesUtil.getString(context, "finalchecked");
                // Once the final check is recorded as "Y", clock changes no longer start task 16.
                if("Y".equals(finalCheckResult)){
                    // do nothing
                }else{
                    RmmTask.startTask(context, null, 16);
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception : " +e.toString());
            }
        } else if(Intent.ACTION_USER_SWITCHED.equals(action)) {
            try {
                String status = RLCUtil.getInstance(context).getRLCStatus();
                // Every blink field is read from secure storage at switch time, so the broadcast
                // carries the state as last stored, and the status extra is read again rather than
                // reusing this value.
                if("Blink".equals(status)){
                    Log.d(TAG, "RLC Status is blink. call wake client");
                    Intent wakeClientIntent = new Intent("com.samsung.android.rmm.blink");
                    wakeClientIntent.putExtra("blinkMsg",RLCUtil.getInstance(context).getStringInSecure("blinkMsg"));
                    wakeClientIntent.putExtra("reqTel", RLCUtil.getInstance(context).getStringInSecure("blinkTel"));
                    wakeClientIntent.putExtra("requestor", RLCUtil.getInstance(context).getStringInSecure("blinkReq"));
                    wakeClientIntent.putExtra("interval", RLCUtil.getInstance(context).getStringInSecure("blinkInt"));
                    wakeClientIntent.putExtra("status", RLCUtil.getInstance(context).getRLCStatus());
                    // UserHandle.ALL sends to every user, limited to receivers holding the
                    // RMM_INIT permission.
                    context.sendBroadcastAsUser(wakeClientIntent, UserHandle.ALL, INTENT_PERMISSION);
                }else{
                    // Any status other than "Blink", including null, broadcasts a stop to all
                    // users.
                    context.sendBroadcastAsUser(new Intent(RMM_BLINK_STOP),UserHandle.ALL,INTENT_PERMISSION);
                }
            } catch (Exception e) {
                Log.d(TAG, "Exception : " +e.toString());
            }
        }
    }
}
