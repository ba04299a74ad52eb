/*
 * Schedules a one-time upload trigger. On each start the service registers a receiver for two
 * broadcast actions (only once, guarded by a static flag) and sets a wake-up alarm one minute
 * ahead that sends one of those actions. Whichever action arrives first, the external check notice
 * or the alarm, cancels the pending alarm, sends an upload broadcast to DailyCollector and stops
 * the service. Stopping runs onDestroy, which unregisters the receiver. Context, alarm manager,
 * pending intent and registration flag are static, so they are shared between the start and
 * receive paths.
 */
package com.ralneza.PowerMonitor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.ralneza.Utils.PwlConst;

import java.util.Calendar;

public class UploadCheckService extends Service  {
    private static final String TAG = "PowerLog.UploadCheckService";

    /**
     * Set in onStartCommand and cleared in onDestroy, so the getter returns null whenever the
     * service is not running.
     */
    private static UploadCheckService mUploadCheckServiceInstance=null;
    private static Context mContext;
    /**
     * Prevents a second registerReceiver call when the service is started again while running;
     * reset only after onDestroy unregisters.
     */
    private static boolean isRegisted=false;
    private static PendingIntent pi = null;
    private static AlarmManager am=null;

    public static UploadCheckService getStatusUploadCheckServiceInstance() {
        return mUploadCheckServiceInstance;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (PwlConst.DEBUG.DBG) Log.d(TAG,"onDestroy");
        mUploadCheckServiceInstance=null;
        mContext.unregisterReceiver(mReceiver);
        isRegisted=false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags,startId);
        if (PwlConst.DEBUG.DBG) Log.d(TAG,"onStartCommand");
        mContext=this;
        mUploadCheckServiceInstance=this;
        Intent intentCheckStatus=new Intent(mContext, UploadCheckService.class);

        // A repeated start skips registration but still goes on to re-arm the alarm below.
        if (!isRegisted) {
            if (PwlConst.DEBUG.DBG)
                Log.d(TAG, "New Register");
            IntentFilter filter = new IntentFilter();
            filter.addAction("fihtdc.intent.action.powerlog.PWLFINALCHECKNOTIFY");
            filter.addAction("fihtdc.intent.action.powerlog.PWLFINALALARMNOTIFY");
            mContext.registerReceiver(mReceiver, filter);
            isRegisted=true;
        }


        try {
            Calendar cal = Calendar.getInstance();

            am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntent = new Intent("fihtdc.intent.action.powerlog.PWLFINALALARMNOTIFY");
            int alarm_type = AlarmManager.RTC_WAKEUP;
            // The same action, request code 0 and FLAG_UPDATE_CURRENT yield an equal PendingIntent
            // on every start, so a new start replaces the earlier alarm rather than adding a
            // second one. For example, a start at 10:00:00 fires at 10:01:00.
            pi = PendingIntent.getBroadcast(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // fire one minute from now
            am.setAndAllowWhileIdle(alarm_type, cal.getTimeInMillis() + (1 * 1000 * 60), pi);
        }catch (Exception e){
            Log.e(TAG,"UploadCheckService onStartCommand exception");
            e.printStackTrace();
        }

        // Because the service is sticky, the system may recreate it after a kill; the start intent
        // is not read, so a null intent is harmless.
        return START_STICKY;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PwlConst.DEBUG.DBG) Log.d(TAG, "mReceiver received");


            try {
                // If the check notice arrives first, cancelling here stops the alarm from later
                // causing a second upload broadcast.
                if(pi != null){
                    am.cancel(pi);
                }

                if (intent.getAction().equals("fihtdc.intent.action.powerlog.PWLFINALALARMNOTIFY")) {
                    if (PwlConst.DEBUG.DBG) Log.d(TAG, "PWL_FINAL_ALARM_NOTIFY received");
                }
                else if (intent.getAction().equals("fihtdc.intent.action.powerlog.PWLFINALCHECKNOTIFY")) {
                    // Defaults to true when the extra is absent; the value is only logged.
                    boolean ischecked = intent.getBooleanExtra("fihtdc.intent.action.powerlog.PWLFINALCHECKNOTIFY",true);
                    if (PwlConst.DEBUG.DBG) {
                        Log.d(TAG, "PWL_FINAL_CHECK_NOTIFY received " + ischecked);
                    }
                }


                Intent i = new Intent(context, DailyCollector.class);
                i.setAction("fihtdc.intent.action.powerlog.PWLFINALUPLOADNOTIFY");
                context.sendBroadcast(i);
            }catch(Exception e){
                Log.e(TAG,"UploadCheckService mReceiver exception");
                e.printStackTrace();
            }
            // Runs even after an exception, so each start produces at most one upload attempt
            // before teardown.
            stopSelf();
        }
    };

}
