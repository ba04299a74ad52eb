/*
 * Keeps one process observer per process and writes to the DLP log, at debug level, the starts and
 * deaths of processes whose user has DLP activated. registerObserver and unregister switch the
 * registration with the activity manager under the instance lock, and mRegistered turns repeated
 * calls of either one into no-ops. Each callback takes the user from the uid and asks
 * DLPManagerPolicyService whether DLP is active there.
 */
package com.android.server.enterprise.dlp;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.content.Context;
import android.os.RemoteException;

import com.samsung.android.knox.dlp.log.DLPLog;

/**
 * Watches the processes while DLP is active in a user (registered when DLP is activated, dropped
 * when it is turned off): the processes of DLP users that start and die are logged for DLP.
 */
public class DLPProcessObserver extends IProcessObserver.Stub {
    private static final String TAG = "DLPProcessObserver";
    private static DLPProcessObserver sInstance;
    /**
     * Set only after the activity manager accepted the observer, so a failed registration is tried
     * again on the next registerObserver call.
     */
    private boolean mRegistered;

    private DLPProcessObserver(Context context) {
    }

    public static synchronized DLPProcessObserver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPProcessObserver(context);
        }
        return sInstance;
    }

    public synchronized void registerObserver() {
        if (!mRegistered) {
            try {
                ActivityManager.getService().registerProcessObserver(this);
                mRegistered = true;
            } catch (RemoteException | RuntimeException e) {
                DLPLog.e(TAG, "registerObserver failed: " + e);
            }
        }
    }

    public synchronized void unregister() {
        if (mRegistered) {
            try {
                ActivityManager.getService().unregisterProcessObserver(this);
            } catch (RemoteException | RuntimeException e) {
                DLPLog.e(TAG, "unregister failed: " + e);
            }
            // Cleared whether or not the unregister call threw, so the next registerObserver
            // registers anew.
            mRegistered = false;
        }
    }

    @Override
    public void onForegroundActivitiesChanged(int pid, int uid, boolean foregroundActivities) {
    }

    @Override
    public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
    }

    @Override
    public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
        // The user comes from the uid's per-user range; this check runs on every process start the
        // observer is told of.
        if (DLPManagerPolicyService.isActivated(android.os.UserHandle.getUserId(processUid))) {
            DLPLog.d(TAG, "DLP user process started: " + pid + " " + packageName);
        }
    }

    @Override
    public void onProcessDied(int pid, int uid) {
        if (DLPManagerPolicyService.isActivated(android.os.UserHandle.getUserId(uid))) {
            DLPLog.d(TAG, "DLP user process died: " + pid);
        }
    }
}
