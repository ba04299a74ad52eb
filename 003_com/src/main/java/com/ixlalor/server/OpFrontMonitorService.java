/*
 * Keeps remote front-activity listeners keyed by binder and hands each to AppRecordManager as a
 * FRONTACTIVITY listener. Register and unregister check REAL_GET_TASKS for the calling uid and
 * pid, and return without effect when it is denied. Each registration links a death recipient so
 * the entry is dropped when the client dies; a RemoteException during delivery drops it too. Every
 * change to the map happens under the service's own monitor, which register, unregister and both
 * removal paths share.
 */
package com.ixlalor.server;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.android.server.am.ActivityManagerService;
import com.android.server.am.AppRecordListener;
import com.android.server.am.AppRecordManager;
import com.ixlalor.frontmonitor.IFrontListener;

import java.util.HashMap;

public class OpFrontMonitorService {
    public static final String TAG = "OpFrontMonitorService";
    private boolean DEBUG_ALL = true;
    private boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    /**
     * Keyed by the listener's binder rather than the proxy object, so registering the same remote
     * object again is detected as a duplicate.
     */
    private HashMap<IBinder, AppStateListener> mListeners = new HashMap<IBinder, AppStateListener>();
    private static OpFrontMonitorService sInstance = null;

    public static synchronized OpFrontMonitorService getInstance() {
        if (sInstance == null) {
            sInstance = new OpFrontMonitorService();
        }
        return sInstance;
    }

    public void registerFrontActivityListener(IFrontListener listener) {
        // Read during the incoming binder call; they are used for the permission check and stored
        // in the death recipient.
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();
        if (!checkPermission(callingUid, callingPid)) return;
        IBinder iBinder = listener.asBinder();
        if (DEBUG_ONEPLUS) Log.d(TAG, "registerFrontActivityListener  IBinder=" + iBinder);
        synchronized (this) {
            // A repeat registration for a binder already present is only logged; no second
            // listener is added.
            if (mListeners.get(iBinder) == null) {
                try {
                    AppDeathRecipient adr = new AppDeathRecipient(listener, callingUid, callingPid);
                    // Linked before the entry is stored: if the client is already dead,
                    // linkToDeath throws, the catch logs it, and nothing is registered.
                    iBinder.linkToDeath(adr, 0);
                    AppStateListener asl = new AppStateListener(listener, adr);
                    mListeners.put(iBinder, asl);
                    AppRecordManager.registerListener(
                            AppRecordManager.ListenerType.FRONTACTIVITY, asl);
                } catch (Exception e) {
                    Log.d(TAG, "registerFrontActivityListener failed:  IBinder=" + iBinder);
                    e.printStackTrace();
                }
            } else {
                Log.i(TAG, "duplicate register  listener=" + listener);
            }
        }
    }

    public void unregisterFrontActivityListener(IFrontListener listener) {
        int callingUid = Binder.getCallingUid();
        int callingPid = Binder.getCallingPid();
        if (!checkPermission(callingUid, callingPid)) return;
        IBinder mIBinder = listener.asBinder();
        if (DEBUG_ONEPLUS) Log.d(TAG, "unregisterFrontActivityListener IBinder=" + mIBinder);
        synchronized (this) {
            AppStateListener appState = mListeners.get(mIBinder);
            // An unknown binder is ignored. A known one is removed from AppRecordManager, unlinked
            // from death notification, then dropped from the map.
            if (appState != null) {
                AppRecordManager
                        .unregisterListener(AppRecordManager.ListenerType.FRONTACTIVITY, appState);
                mIBinder.unlinkToDeath(appState.mAdr, 0);
                mListeners.remove(mIBinder);
            }
        }
    }

    private boolean checkPermission(int uid, int callingPid) {
        int mPid = callingPid;
        // Checks REAL_GET_TASKS for the caller's app id and pid, with owning uid -1 and exported
        // set to true.
        int ret = ActivityManagerService.checkComponentPermission(
                android.Manifest.permission.REAL_GET_TASKS, mPid, UserHandle.getAppId(uid), -1,
                true);
        if (ret != PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "Requires get tasks permission!");
            return false;
        }
        return true;
    }

    private final class AppDeathRecipient implements IBinder.DeathRecipient {
        final IFrontListener mListener;
        final int mUid;
        final int mPid;

        public AppDeathRecipient(IFrontListener listener, int uid, int pid) {
            mListener = listener;
            mUid = uid;
            mPid = pid;
        }

        @Override
        public void binderDied() {
            // Death notices arrive on a binder thread, so the service monitor is taken here to
            // serialize with register and unregister.
            synchronized (OpFrontMonitorService.this) {
                appDiedLocked(mListener, mUid, mPid);
            }
        }
    }

    /**
     * Caller must hold the service monitor. Looks up by binder and does nothing if the entry is
     * already gone, so a death after unregister changes nothing.
     */
    private void appDiedLocked(IFrontListener listener, int allAppUid, int allAppPid) {
        if (DEBUG_ONEPLUS) Log.d(TAG, "appDiedLocked IBinder=" + listener.asBinder());
        AppStateListener appState = mListeners.get(listener.asBinder());
        if (appState != null) {
            AppRecordManager
                    .unregisterListener(AppRecordManager.ListenerType.FRONTACTIVITY, appState);
            mListeners.remove(listener.asBinder());
        }
    }

    /**
     * One per registered binder; adapts AppRecordManager callbacks to calls on the remote
     * IFrontListener.
     */
    private class AppStateListener extends AppRecordListener {
        private AppDeathRecipient mAdr;
        private IFrontListener mListener;

        public AppStateListener(IFrontListener listener, AppDeathRecipient adr) {
            mListener = listener;
            mAdr = adr;
        }

        @Override
        public void noteFrontActivityChanged(String actName, String appName, int uid, int pid) {
            try {
                // A RemoteException here is treated like the client dying, and its registration is
                // removed.
                mListener.frontActivityChange(actName, appName, uid, pid);
            } catch (RemoteException ex) {
                Log.e(TAG, "frontActivityChange ex->" + ex);
                synchronized (OpFrontMonitorService.this) {
                    appDiedLocked(mListener, uid, pid);
                }
            }
        }
    }

}
