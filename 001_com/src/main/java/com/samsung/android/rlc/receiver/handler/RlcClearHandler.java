/*
 * Tears down push registrations and retry state, then either marks the device as not supported or
 * wipes stored secure data and carries out a power, reboot or task operation. run reads an
 * operation type and a clearOp flag from the intent extras, deregisters from SPP and GCM only when
 * each is marked registered, and calls clearAllBackoff before setting the clear flag. With clearOp
 * true, the regi status becomes RESET_ASKED and the switch picks the follow-up action. With
 * clearOp false, the status becomes NOT_SUPPORTED and nothing else runs.
 */
package com.samsung.android.rlc.receiver.handler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.RLCUtil;

public class RlcClearHandler {

    private static final String TAG = RlcClearHandler.class.getName();
    private static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_REQUEST_SHUTDOWN";
    private static final String EXTRA_CONFIRM_DIALOG = "android.intent.extra.KEY_CONFIRM";

    public static final int OPRT_DEFUALT    = -1;
    public static final int OPRT_POWEROFF   = 1;
    public static final int OPRT_REBOOT     = 2;
    public static final int OPRT_REINIT     = 3;
    public static final int OPRT_RECEHCK    = 4;

    public static final String OPRT_QUERY_PARAM = "oprtType";

    /**
     * Resets every backoff value and both registration marks, sets callcheckapi to "N", and
     * cancels the check-status retry alarm.
     */
    public static void clearAllBackoff(Context context) {
        Log.d(TAG,"[clearAllBackoff]");

        PreferencesUtil.clearGCMBackoff(context);
        PreferencesUtil.clearSPPBackoff(context);
        PreferencesUtil.clearGCMMgRegistrationBackoff(context);
        PreferencesUtil.clearSPPMgRegistrationBackoff(context);
        PreferencesUtil.clearDeliveryBackoff(context);
        PreferencesUtil.clearCheckBackoff(context);
        PreferencesUtil.unmarkMGRegistered(context, "SPP");
        PreferencesUtil.unmarkMGRegistered(context, "GCM");
        PreferencesUtil.setString(context, "callcheckapi", "N");

        AlarmManager aManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel removes an alarm only if it was set with an equal intent, which here
        // means this action and request code 0.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.samsung.android.rlc.CHECK_DEVICE_STATUS_RETRY"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        aManager.cancel(pIntent);
    }

    public static void run(Context context, Intent intent) {

        Log.d(TAG,"");

        Bundle extra = intent.getExtras();
        // getInt yields 0 when the key is absent, and 0 matches no case below, so no follow-up
        // action runs; a null extras bundle would throw here, so callers must supply extras.
        int oprtType    = extra.getInt(OPRT_QUERY_PARAM);
        boolean clearOp = extra.getBoolean("clearOp", false);

        if ( PreferencesUtil.isMGRegistered(context, "SPP") ) {
            SPPHandler.deregisterFromSPP(context);
        }

        if ( PreferencesUtil.isMGRegistered(context, "GCM") ) {
            GCMHandler.deregisterFromGCM(context);
        }

        clearAllBackoff(context);

        // The clear flag is stored as the inverse of clearOp: a full reset leaves it false, and a
        // plain clear sets it true.
        PreferencesUtil.setRlcClear(context, !clearOp);

        if(clearOp){

            PreferencesUtil.setString(context, "finalchecked", "N");

            // A recheck keeps 1stCheck and uses the narrower clear; every other type also blanks
            // 1stCheck and resets all secure data.
            if(oprtType == OPRT_RECEHCK){
                RLCUtil.getInstance(context).clearSecureDataForRecheck();
            }else {
                PreferencesUtil.setString(context, "1stCheck", "");
                RLCUtil.getInstance(context).resetSecureData();
            }
            RLCUtil.getInstance(context).setRegiStatus(RLCUtil.RESET_ASKED);


            Log.d(TAG, "Operation called by scheme : " +oprtType);
            switch (oprtType){
                case OPRT_POWEROFF:
                // The default -1 shares the power-off path, and the confirm extra is false.
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // activity.
                case OPRT_DEFUALT:

                    Intent mIntent = new Intent(ACTION_SHUTDOWN);
                    mIntent.putExtra(EXTRA_CONFIRM_DIALOG,false);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mIntent);

                    break;

                case OPRT_REBOOT:

                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    pm.reboot(null);

                    break;

                // Reinit and recheck both start RmmTask with type 1; they differ only in the
                // secure-data clearing chosen above.
                case OPRT_REINIT:

                    RmmTask.startTask(context, null, 1);

                    break;

                case OPRT_RECEHCK:

                    RmmTask.startTask(context, null, 1);

                    break;

            }


        }else{
            RLCUtil.getInstance(context).setRegiStatus(RLCUtil.NOT_SUPPORTED);
        }

    }

}
