/*
 * Turns predicted package lists into a delayed preload broadcast and tracks the one package
 * reported back as preloaded. preload() skips the request under low memory and otherwise replaces
 * any pending request with a new one due 5 seconds later. The handler sends the names as one
 * comma-joined extra. The reply receiver records the single preloaded package, and die() or
 * setCurrent() clear it. Outgoing and incoming broadcasts both require REAL_GET_TASKS, and
 * mPreloadPkgLock guards mPreloadedPkg between the receiver and callers.
 */
package com.android.server.nextapp;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Trace;
import android.os.UserHandle;
import android.util.Log;

import com.android.server.am.ActivityManagerService;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class PreloadController {
    private static final String TAG = "PkgPredictorService-PreloadController";
    private static boolean DEBUG = false;

    private Context mContext;
    private ActivityManagerService mAMS;

    /**
     * Static, so the lock is shared by every instance; it guards mPreloadedPkg.
     */
    private static final Object mPreloadPkgLock = new Object();
    private String mPreloadedPkg;

    public static final String ACTION_PRELOAD_SEND = "com.samsung.DO_ML_LAUNCH";
    public static final String ACTION_PRELOAD_REPLY = "com.samsung.DO_ML_LAUNCH_REPLY";
    public static final String ACTION_LOW_MEMORY = "com.samsung.pkgpredictor.lowmemory";

    private final static String PRELOAD_PKGS = "preload_pkgs";

    private final static int TIMEUP = 1;
    /**
     * A Handler made with the no-argument constructor uses the looper of the thread that builds
     * this controller, so preload broadcasts are sent on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case TIMEUP:
                Trace.traceBegin(Trace.TRACE_TAG_ACTIVITY_MANAGER, TAG + "- start preloading");
                Bundle bunde = msg.getData();
                // The names are joined with commas and no spaces, for example [a, b, c] becomes
                // "a,b,c"; an empty list gives an empty string, which is logged instead of sent.
                List<String> pkgNames = bunde.getStringArrayList(PRELOAD_PKGS);
                StringBuilder pkgNameString = new StringBuilder();
                pkgNameString.setLength(0);
                for (int i = 0; i < pkgNames.size(); i++) {
                    pkgNameString.append(pkgNames.get(i));
                    if (i < pkgNames.size() - 1) {
                        pkgNameString.append(",");
                    }
                }

                String pkgNameList = pkgNameString.toString();
                if (pkgNameList != null && !pkgNameList.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setAction(ACTION_PRELOAD_SEND);
                    intent.putExtra("package_name", pkgNameList);
                    // Sent to the current user, and only to receivers holding REAL_GET_TASKS.
                    mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT, android.Manifest.permission.REAL_GET_TASKS);
                } else {
                    Log.e(TAG, "Get empty pkgNameString");
                }

                if (DEBUG) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("preload pkg: ");
                    builder.append(mPreloadedPkg);
                    Log.d(TAG, builder.toString());
                }
                Trace.traceEnd(Trace.TRACE_TAG_ACTIVITY_MANAGER);
                break;
            default:
                break;
            }
        }
    };
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            // Reacts only to the reply action; a null or empty name is ignored, and any other name
            // replaces the previously tracked package, since only one is kept.
            if (intent.getAction().equals(ACTION_PRELOAD_REPLY)) {
                String pkgName = intent.getStringExtra("package_name");
                if (pkgName == null || pkgName.isEmpty())
                    return ;
                if (DEBUG) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("Get reply pkgName = ");
                    builder.append(pkgName);
                    Log.d(TAG, builder.toString());
                }
                synchronized (mPreloadPkgLock) {
                    mPreloadedPkg = pkgName;
                }
            }
        }
    };

    protected PreloadController(Context context, ActivityManagerService ams) {
        DEBUG = PkgPredictorService.DEBUG;
        mAMS = ams;
        mContext = context;
        mPreloadedPkg = null;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PRELOAD_REPLY);
        // Passing the permission means only senders holding REAL_GET_TASKS are delivered; the null
        // scheduler runs onReceive on the main thread.
        mContext.registerReceiver(mReceiver, filter, android.Manifest.permission.REAL_GET_TASKS, null);
    }

    /**
     * Clears the tracked package only when the one that died is that same package.
     */
    protected void die(String pkgName) {
        if (DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append("Die: [");
            builder.append(pkgName);
            builder.append("]");
            builder.append(" preload : ");
            builder.append(mPreloadedPkg);
            Log.d(TAG, builder.toString());
        }
        synchronized (mPreloadPkgLock) {
            if (pkgName != null && pkgName.equals(mPreloadedPkg))
                mPreloadedPkg = null;
        }
    }

    protected void dump(PrintWriter pw) {
        pw.println("preloaded pkgs info:");
        StringBuilder builder = new StringBuilder();
        builder.append("\t");
        builder.append("(");
        builder.append(mPreloadedPkg);
        builder.append(")");
        pw.println(builder.toString());
    }

    /**
     * Returns true only for a non-null name equal to the last package reported by the reply
     * broadcast and not cleared since.
     */
    protected boolean isPreloadedPkg(String pkgName) {
        synchronized (mPreloadPkgLock) {
            if (pkgName != null && pkgName.equals(mPreloadedPkg)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Null or empty input does nothing. The list must be an ArrayList because it is cast for the
     * bundle.
     */
    protected void preload(List<String> packages) {
        if (packages == null || packages.isEmpty()) {
            return;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        mAMS.getMemoryInfo(info);
        if (!info.lowMemory) {
            // Dropping any pending request first means only the latest list is broadcast, 5000 ms
            // after the last call; stopPreloading can cancel it within that window.
            if (mHandler.hasMessages(TIMEUP)) {
                mHandler.removeMessages(TIMEUP);
            }
            Message msg = new Message();
            Bundle bundle = new Bundle();
            msg.what = TIMEUP;
            bundle.putStringArrayList(PRELOAD_PKGS, (ArrayList<String>) packages);
            msg.setData(bundle);
            mHandler.sendMessageDelayed(msg, 5000);
        } else {
            Log.w(TAG, "give up preloading for low memory!");
        }
    }

    /**
     * The tracked package is cleared whatever pkgName is; the name is only logged.
     */
    protected void setCurrent(String pkgName) {
        if (DEBUG) {
            StringBuilder builder = new StringBuilder();
            builder.append("User using: ");
            builder.append(pkgName);
            Log.d(TAG, builder.toString());
        }
        synchronized (mPreloadPkgLock) {
            mPreloadedPkg = null;
        }
    }

    /**
     * Cancels only a request still waiting in the handler; a broadcast already sent is unaffected.
     */
    protected void stopPreloading() {
        if (mHandler.hasMessages(TIMEUP)) {
            mHandler.removeMessages(TIMEUP);
        }
    }
}
