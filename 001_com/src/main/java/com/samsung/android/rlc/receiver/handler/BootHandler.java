/*
 * Decides at boot, or whenever the remote-lock state must be rechecked, which follow-up work to
 * queue. init skips everything while vold reports encryption activity. It then replays a stored
 * Locked or Blink state to the lock listener or by broadcast, and picks one of four branches: a
 * one-time initialize broadcast, a device check task, nothing when registration is unsupported, or
 * a pending unlock report followed by a per-push-type registration check. Follow-up work goes to
 * RmmTask.startTask with a numeric start id, and checkMGRegistrationStatus is the last step of
 * that final branch.
 */
package com.samsung.android.rlc.receiver.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.os.UserHandle;
import android.text.TextUtils;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.rlc.service.RmmTask;
import com.samsung.android.rlc.util.DeviceUtil;
import com.samsung.android.rlc.util.Log;
import com.samsung.android.rlc.util.PreferencesUtil;
import com.samsung.android.rlc.util.PushUtil;
import com.samsung.android.rlc.util.RLCUtil;

/**
 * Boot handler. This class will handle boot complete intent or every time that need to check actual
 * RMM State.
 */
public class BootHandler
{
    private static final String TAG = BootHandler.class.getName();

    /**
     * Returns true when any of three vold properties signals encryption activity: a non-empty
     * encrypt_progress, vold.decrypt equal to "1", or vold.decrypt equal to
     * trigger_restart_min_framework; init then goes straight to its error log.
     */
    private static boolean isEncryptMode()
    {
        if (SemSystemProperties.get("vold.encrypt_progress").length() == 0
                && !"1".equals(SemSystemProperties.get("vold.decrypt"))
                && !"trigger_restart_min_framework".equals(SemSystemProperties
                        .get("vold.decrypt")))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Queues at most one task per push type. A registered type is re-registered only when
     * DeviceUtil reports a version change. An unregistered type without a stored registration id
     * starts registration, while one with an id dispatches its MG registration bundle. SPP uses
     * ids 4 and 6 and every other type uses 3 and 5, so for the list [SPP, X] with nothing stored,
     * startTask runs with 4 and then with 3.
     */
    public static void checkMGRegistrationStatus(Context context)
    {
        String[] pushType = PushUtil.getPushTypeList(context);
        int length = pushType.length;
        int startId;

        for (int i = 0; i < length; i++)
        {
            if (PreferencesUtil.isMGRegistered(context, pushType[i]))
            {
                Log.d(TAG, "[BootHandler] - MG registered : " + pushType[i]);

                if (DeviceUtil.versionChanged(context))
                {
                    Log.i(TAG, "[BootHandler] - PUSH registration (" + pushType[i] + ")");
                    startId = ("SPP".equals(pushType[i])) ? 4
                            : 3;
                    RmmTask.startTask(context, null, startId);
                }
            }
            else
            {
                Log.w(TAG, "[BootHandler] - MG is not registered : " + pushType[i]);

                if (TextUtils.isEmpty(PreferencesUtil.getRegistraionID(context, pushType[i])))
                {
                    Log.d(TAG, "[BootHandler] - request registration : " + pushType[i]);
                    startId = ("SPP".equals(pushType[i])) ? 4
                            : 3;

                    RmmTask.startTask(context, null, startId);
                }
                else
                {
                    Log.d(TAG, "[BootHandler] - dispatchMGRegistration");

                    Bundle mgRegistrationBundle = MgRegistrationHandler.makeMgRegistrationBundle(
                            context, pushType[i]);

                    startId = ("SPP".equals(pushType[i])) ? 6
                            : 5;

                    RmmTask.startTask(context, mgRegistrationBundle, startId);
                }
            }
        }

    }

    /**
     * init RemoteLockControl Client.
     * 
     * @param context
     */
    public static void init(Context context)
    {
        // A null context and an active encryption state share the same else branch, so the
        // encryption case is also logged as an invalid context.
        if (context != null && !isEncryptMode())
        {
            // check Csc Feature

            boolean cscEnable = false;
            cscEnable = SemCscFeature.getInstance().getBoolean("CscFeature_Common_SupportRmm");
            Log.d(TAG, "cscEnable : " + cscEnable);

            // A stored Locked status is restored after boot by binding the lock listener again.
            if ("Locked".equals(RLCUtil.getInstance(context).getRLCStatus()))
            {
                Log.d(TAG, "RLC Status is lock. call wake api");
                RLCUtil.getInstance(context).bindToLockListner();
            }

            if ("Blink".equals(RLCUtil.getInstance(context).getRLCStatus()))
            {
                Log.d(TAG, "RLC Status is blink. call wake client");
                // The blink values are read from the secure store under blinkMsg, blinkTel,
                // blinkReq and blinkInt, but they are sent under the intent keys blinkMsg, reqTel,
                // requestor and interval, so receivers must read those names.
                Intent blink = new Intent("com.samsung.android.rmm.blink");
                blink.putExtra("blinkMsg", RLCUtil.getInstance(context)
                        .getStringInSecure("blinkMsg"));
                blink.putExtra("reqTel", RLCUtil.getInstance(context)
                        .getStringInSecure("blinkTel"));
                blink.putExtra("requestor", RLCUtil.getInstance(context)
                        .getStringInSecure("blinkReq"));
                blink.putExtra("interval", RLCUtil.getInstance(context)
                        .getStringInSecure("blinkInt"));
                blink.putExtra("status", RLCUtil.getInstance(context).getRLCStatus());

                // Sent to all users, and only receivers holding the RMM_INIT permission get it.
                context.sendBroadcastAsUser(blink, UserHandle.ALL,
                        "com.samsung.android.permission.RMM_INIT");

            }
            String RLCID = RLCUtil.getInstance(context).getRLCID();
            String RLCStatus = RLCUtil.getInstance(context).getRLCStatus();

            Log.d(TAG, "[BootHandler] - RLCID :" + RLCID + ", RLCStatus :" + RLCStatus);

            String failedUnlockReason = PreferencesUtil.getString(context,
                    "unlock_report");

            // An empty factoryReset preference acts as a first-run marker. Only one of the four
            // branches below runs per call, and this one wins whenever the marker is empty and the
            // status is neither Blink nor Locked.
            if (TextUtils.isEmpty(PreferencesUtil.getString(context,
                    "factoryReset"))
                    && !"Blink".equals(RLCStatus) && !"Locked".equals(RLCStatus))
            {
                Log.d(TAG, "Factory reset");
                // Written before the broadcast, so any later init finds the marker set and falls
                // through to the other branches.
                PreferencesUtil.setString(context, "factoryReset", "N");

                Intent systemInitIntent = new Intent(
                        "com.samsung.android.rmm.initialize");
                Bundle bundle = new Bundle();
                // "3" means factory reset
                bundle.putString("oprtType", "3");
                systemInitIntent.putExtras(bundle);

                context.sendBroadcast(systemInitIntent,
                        "com.samsung.android.permission.RMM_INIT");
            }
            else if (TextUtils.isEmpty(RLCID)
                    && !("Y".equals(PreferencesUtil.getString(context,
                            "callcheckapi"))))
            {
                // Reached only when no RLC ID is stored and callcheckapi is not Y; the device
                // check runs under id 7 with the bundle built by CheckRegistrationHandler.
                RmmTask.startTask(context, CheckRegistrationHandler.makeCheckBundle(context),
                        7);
                Log.d(TAG, "[BootHandler] - will start rlc check device");
            }
            else if (RLCUtil.getInstance(context).getRegiStatus() == RLCUtil.NOT_SUPPORTED)
            {
                Log.d(TAG, "[BootHandler] - RLC Status is COMPLETED ");
            }
            else
            {
                // A Y in unlock_report marks an unlock report that still has to be sent, and task
                // 8 is queued before the push registration check runs.
                if (!TextUtils.isEmpty(failedUnlockReason)
                        && "Y".equals(failedUnlockReason))
                {
                    Log.d(TAG, "[BootHandler] - There is unfinished unlock report");
                    RmmTask.startTask(context, null, 8);
                }

                checkMGRegistrationStatus(context);
            }
        }
        else
        {
            Log.e(TAG, "[BootHandler] - Context is invalid");
        }
    }

    
}
