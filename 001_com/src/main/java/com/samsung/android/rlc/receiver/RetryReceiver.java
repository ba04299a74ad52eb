/*
 * Receives retry broadcasts and re-launches background work. After dropping null intents and any
 * user for whom MUMUtils.isOwnner is false, each retry action is mapped to a fixed integer task
 * code and handed, with the intent's extras, to RmmTask.startTask. Two further check-device
 * actions form a chain. The second check cancels the pending device status retry alarm, records a
 * flag in secure storage and schedules the third check for whatever remains of an interval
 * measured from a stored boot time. The third check only records its flag, and both end by
 * broadcasting an initialize request to permission holders.
 */
package com.samsung.android.rlc.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.MUMUtils;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.RLCUtil;

public class RetryReceiver extends BroadcastReceiver {
    private static final String TAG = RetryReceiver.class.getName();
    
    public static final String ACTION_THEFT_PROTECTION_RETRY = "com.samsung.android.rlc.THEFT_PROTECTION_RETRY";
    public static final String ACTION_GCM_RETRY = "com.samsung.android.rlc.GCM_REGISTRATION_RETRY";
    public static final String ACTION_GCM_MG_REGISTRATION_REQUEST_RETRY = "com.samsung.android.rlc.GCM_MG_REGISTRATION_REQUEST_RETRY";
    public static final String ACTION_SPP_RETRY = "com.samsung.android.rlc.SPP_REGISTRATION_RETRY";
    public static final String ACTION_SPP_MG_REGISTRATION_REQUEST_RETRY = "com.samsung.android.rlc.SPP_MG_REGISTRATION_REQUEST_RETRY";
    public static final String ACTION_CHECK_DEVICE_STATUS_RETRY = "com.samsung.android.rlc.CHECK_DEVICE_STATUS_RETRY";
    public static final String ACTION_DELIVERY_REQUEST_RETRY = "com.samsung.android.rlc.DELIVERY_REQUEST_RETRY";
    public static final String ACTION_PREPARE_RETRY = "com.samsung.android.rlc.PREPARE_RETRY";
    public static final String ACTION_COMPLETE_RETRY = "com.samsung.android.rlc.COMPLETE_RETRY";
    public static final String ACTION_REPORT_RETRY = "com.samsung.android.rlc.REPORT_RETRY";
    public static final String ACTION_UNLOCK_REPORT_RETRY = "com.samsung.android.rlc.UNLOCK_REPORT_RETRY";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks must come before the equals chain below, which calls getAction().equals and
        // would throw on a null action.
        if(intent == null || intent.getAction() == null) {
            Log.w(TAG, "intent or intent.getAction() is null");
            return;
        }
        // Non-owner users return here, so for them no task is started and no alarm is touched.
        if(!MUMUtils.isOwnner(context)){
            Log.w(TAG, "Action ignored because FMM just support in the case of master account");  
            return;
        }
        Log.d(TAG, intent.getAction());
        // Each branch forwards the intent's extras as they are, even when the bundle is null. The
        // paired registration actions share one task code, so a retry from either variant runs the
        // same task.
        if(intent.getAction().equals(ACTION_THEFT_PROTECTION_RETRY)) {
            Log.d(TAG, "ACTION_THEFT_PROTECTION_RETRY"); 
            RmmTask.startTask(context, intent.getExtras(), 15);
        } else if (intent.getAction().equals(ACTION_GCM_RETRY) || intent.getAction().equals(ACTION_GCM_MG_REGISTRATION_REQUEST_RETRY)) {
            Log.d(TAG, "ACTION_GCM_RETRY"); 
            RmmTask.startTask(context, intent.getExtras(), 3);
        } else if (intent.getAction().equals(ACTION_SPP_RETRY) || intent.getAction().equals(ACTION_SPP_MG_REGISTRATION_REQUEST_RETRY)) {
            Log.d(TAG, "ACTION_SPP_RETRY"); 
            RmmTask.startTask(context, intent.getExtras(), 4);
        } else if (intent.getAction().equals(ACTION_CHECK_DEVICE_STATUS_RETRY)) {
            Log.d(TAG, "ACTION_CHECK_DEVICE_STATUS_RETRY"); 
            RmmTask.startTask(context, intent.getExtras(), 1);
        } else if (intent.getAction().equals(ACTION_DELIVERY_REQUEST_RETRY)) {    
            Log.d(TAG, "ACTION_DELIVERY_REQUEST_RETRY");
            RmmTask.startTask(context, intent.getExtras(), 2);
        }  else if (intent.getAction().equals(ACTION_PREPARE_RETRY)) {  
            Log.d(TAG, "ACTION_PREPARE_RETRY"); 
            RmmTask.startTask(context, intent.getExtras(), 9);
        } else if (intent.getAction().equals(ACTION_COMPLETE_RETRY)) {    
            Log.d(TAG, "ACTION_COMPLETE_RETRY");
            RmmTask.startTask(context, intent.getExtras(), 10);   
        } else if (intent.getAction().equals(ACTION_REPORT_RETRY)) {    
            Log.d(TAG, "ACTION_REPORT_RETRY");
            RmmTask.startTask(context, intent.getExtras(), 11);
        } else if (intent.getAction().equals(ACTION_UNLOCK_REPORT_RETRY)) {    
            Log.d(TAG, "ACTION_UNLOCKREPORT_RETRY");
            RmmTask.startTask(context, intent.getExtras(), 8);
        } else if (intent.getAction().equals("com.samsung.android.rlc.SECOND_CHECK_DEVICE") || intent.getAction().equals("com.samsung.android.rlc.THIRD_CHECK_DEVICE")){
            try {
                long millis = 0;
                String extras1 = PreferencesUtil.getString(context, "retryInterval1");
                String extras2 =PreferencesUtil.getString(context, "retryInterval2");
                
                // Only validated; the first interval is not used here
                if(!TextUtils.isEmpty(extras1)){
                    // A non-numeric value throws NumberFormatException, which jumps to the catch
                    // block and skips the cancel, flag and broadcast steps below.
                    Long.parseLong(extras1);
                }
                
                // Without a stored second interval the default is 7 days: 7*24*60*60*1000 =
                // 604,800,000 ms, which fits in int arithmetic before widening to long.
                if(TextUtils.isEmpty(extras2)){
                    millis= 7 * 24 * 60 * 60 * 1000;
                }else{  
                  millis=Long.parseLong(extras2);
                }
                
                AlarmManager alermManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // Cancels the alarm whose PendingIntent matches a broadcast of
                // ACTION_CHECK_DEVICE_STATUS_RETRY with request code 0, so that retry does not
                // fire once a check-device broadcast has arrived.
                alermManager.cancel(PendingIntent.getBroadcast(context, 0, new Intent(ACTION_CHECK_DEVICE_STATUS_RETRY), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                if(intent.getAction().equals("com.samsung.android.rlc.SECOND_CHECK_DEVICE")){
                    RLCUtil.getInstance(context).setStringInSecure("2rd", "Y");   
                     
                    Intent thirdCheckIntent = new Intent("com.samsung.android.rlc.THIRD_CHECK_DEVICE");
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching
                    // PendingIntent, so a repeated second check replaces the third-check alarm
                    // rather than adding one.
                    PendingIntent pThirdCheckIntent = PendingIntent.getBroadcast(context, 0, thirdCheckIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    
                    long currentTime = System.currentTimeMillis();
                    // If the stored boot time does not parse as a long, parseLong throws and the
                    // catch block skips both the alarm and the initialize broadcast.
                    long bootTime = Long.parseLong(RLCUtil.getInstance(context).getStringInSecure("bootTime"));
                    // Remaining part of the interval since boot: with millis 604,800,000 and
                    // 100,000,000 ms passed since bootTime, remainingTime is 504,800,000 ms.
                    long remainingTime = millis - (currentTime - bootTime);
                    
                    if(remainingTime > 0) {
                        Log.d(TAG, "Set third check alarm");
                        // The wall-clock remainder is added to elapsedRealtime, so the alarm runs
                        // on the monotonic clock and later wall-clock changes do not move it;
                        // ELAPSED_REALTIME does not wake a sleeping device.
                        alermManager.setExact(AlarmManager.ELAPSED_REALTIME, (SystemClock.elapsedRealtime() + remainingTime), pThirdCheckIntent);
                    } else { 
                        Log.d(TAG, "Time expired");
                    }
                }else{
                    // The third check sets its flag and schedules nothing further.
                    RLCUtil.getInstance(context).setStringInSecure("3rd", "Y");   
                }
                
                Intent initIntent = new Intent("com.samsung.android.rmm.initialize");
                Bundle initBundle = new Bundle();
                initBundle.putString("oprtType", "4");
                initIntent.putExtras(initBundle);
                // Sent after both checks, only to receivers holding the RMM_INIT permission, with
                // oprtType "4" as the sole extra.
                context.sendBroadcast(initIntent, "com.samsung.android.permission.RMM_INIT");
            } catch (Exception e) {
                // Any failure in this branch is only logged; nothing is retried.
                Log.d(TAG, "Exception : " +e.toString());
            }
        }
    }
}
