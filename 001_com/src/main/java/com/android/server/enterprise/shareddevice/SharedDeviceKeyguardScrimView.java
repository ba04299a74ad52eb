/*
 * Keeps a full-screen view attached to the window manager from construction on, hidden until
 * showScrim makes it visible, and removes it from sight again when the shared-device keyguard
 * service is not running. Show and hide run through post on the view's thread, while service
 * checks run as message 1 on a separate handler thread. Each showScrim queues one delayed check,
 * and every screen-on or screen-off broadcast queues an immediate one. A check looks only at user
 * 0 and, if the service is absent, calls hideScrim, which also cancels pending checks.
 */
package com.android.server.enterprise.shareddevice;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class SharedDeviceKeyguardScrimView extends LinearLayout {
    private static final String LOG_TAG = "SharedDeviceKeyguardScrimView";
    private static final int TOLERABLE_SCRIM_VISIBLE_TIME_MILLIS = 5000;
    BroadcastReceiver mReceiver;
    /**
     * Written only by the constructor and the posted show and hide runnables; the handler reads it
     * so that checks do nothing while the scrim is hidden.
     */
    public boolean isScrimVisible;
    HandlerThread mThread = null;
    ScrimTimeoutHandler mHandler = null;
    WindowManager mWindowManager = null;

    class ScrimTimeoutHandler extends Handler {
        public static final int MSG_CHECK_KEYGUARD_SERVICE_RUNNING =1;

        public ScrimTimeoutHandler(Looper looper) {
            super(looper);
        }

        /**
         * Messages other than 1 are ignored. A check that finds the service running schedules
         * nothing further, so later checks come only from screen broadcasts or another showScrim.
         */
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.d(LOG_TAG, "MSG_CHECK_KEYGUARD_SERVICE_RUNNING");

                if (isScrimVisible) {
                    // The user id is fixed at 0, so a service running only in another user counts
                    // as not running.
                    boolean flag = isSharedDeviceKeyguardServiceRunning(0);

                    if (!flag) {
                        Log.d(LOG_TAG, "keyguard service is not running, dismiss scrim");
                        hideScrim();
                        Log.e(LOG_TAG, "forcefully removed scrim. switch to primary user");
                    } else {
                        Log.d(LOG_TAG, "keyguard service is running, keep scrim");
                    }
                }
            }
        }
    }

    SharedDeviceKeyguardScrimView(Context context) {
        super(context);

        // Screen on and screen off each trigger an immediate check, on top of the delayed one
        // queued by showScrim.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                Log.i(LOG_TAG, "scrim receiver onReceive. action:" + action);
                if ("android.intent.action.SCREEN_ON".equals(action) || "android.intent.action.SCREEN_OFF".equals(action)) {
                    mHandler.sendEmptyMessage(1);
                }
            }
        };

        isScrimVisible = false;

        mWindowManager = ((WindowManager)mContext.getSystemService("window"));
        // The view is added once here and stays attached; showing and hiding later only change its
        // visibility and layer type.
        createScrim();

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.SCREEN_ON");
        intentfilter.addAction("android.intent.action.SCREEN_OFF");
        context.registerReceiver(mReceiver, intentfilter);

        mThread = new HandlerThread("SharedDeviceKeyguardScrimView", 10);
        mThread.start();
        mHandler = new ScrimTimeoutHandler(mThread.getLooper());
    }

    private void createScrim() {
        setBackgroundColor(-16777216);

        android.view.WindowManager.LayoutParams windowmanager_layoutparams = new android.view.WindowManager.LayoutParams(-1, -1, 2409, -2147481344, -3);

        windowmanager_layoutparams.softInputMode = 3;
        windowmanager_layoutparams.screenOrientation = 5;
        windowmanager_layoutparams.setTitle("SharedDeviceKeyguardScrim");
        mWindowManager.addView(this, windowmanager_layoutparams);
        setVisibility(8);
    }

    public void hideScrim() {
        // removeMessages cancels any delayed check still queued from showScrim, so a hidden scrim
        // is not checked again.
        post(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, " hide scrim");
                setLayerType(0, null);
                setVisibility(8);
                isScrimVisible = false;
                mHandler.removeMessages(1);
            }
        });
    }

    /** Whether the shared-device keyguard's service runs in the user. */
    public boolean isSharedDeviceKeyguardServiceRunning(int userId) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans every running service the call reports and needs both the class name and the user
        // derived from the uid to match; an empty list yields false.
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.sec.enterprise.knox.shareddevice.keyguard.SharedDeviceKeyguardService".equals(service.service.getClassName())
                    && UserHandle.getUserId(service.uid) == userId) {
                return true;
            }
        }
        return false;
    }

    public void showScrim(boolean flag) {
        Log.i(LOG_TAG, "show scrim");
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Child views are dropped on each show; a failure there is only printed and
                    // does not stop the scrim from appearing.
                    removeAllViews();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                setBackgroundColor(-16777216);

                setLayerType(2, null);
                setVisibility(0);
                isScrimVisible = true;
                // Each call queues another delayed check, so several quick calls queue several
                // checks, all of which hideScrim removes.
                mHandler.sendEmptyMessageDelayed(1, TOLERABLE_SCRIM_VISIBLE_TIME_MILLIS);
            }
        });
    }
}
