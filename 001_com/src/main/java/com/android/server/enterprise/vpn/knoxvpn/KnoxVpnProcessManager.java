/*
 * Starts and stops vendor connections of activated on-demand profiles from activity manager
 * process events. Both observer callbacks that act feed onDemand: an activity coming to the
 * foreground asks the vendor binder of each profile routing that uid to start, and a process death
 * asks it to stop unless processRunCheck still finds a running process routed to the profile.
 * routes decides which uids belong to a profile. The registration flag is guarded by the instance
 * lock.
 */
package com.android.server.enterprise.vpn.knoxvpn;

import android.app.ActivityManager;
import android.app.IProcessObserver;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.android.server.enterprise.vpn.knoxvpn.profile.VpnPackageInfo;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;
import com.sec.enterprise.mdm.services.vpn.knoxvpn.IKnoxVpnService;

import java.util.List;

/**
 * Runs the on-demand knox VPN profiles (connection type 1) by their apps' processes: a profile
 * is connected when one of its apps comes to the foreground, and disconnected when the last of its
 * apps' processes has died.
 */
public class KnoxVpnProcessManager {
    private static final String TAG = "KnoxVpnProcessManager";
    private static KnoxVpnProcessManager sInstance;
    private final KnoxVpnEngineService mEngine;
    private final VpnProfileConfig mConfig = VpnProfileConfig.getInstance();
    private boolean mRegistered;

    private final IProcessObserver mObserver = new IProcessObserver.Stub() {
        @Override
        public void onForegroundActivitiesChanged(int pid, int uid, boolean foreground) {
            if (foreground) {
                // Activities leaving the foreground are ignored, so a profile is only stopped when
                // a process dies.
                onDemand(uid, true);
            }
        }

        @Override
        public void onForegroundServicesChanged(int pid, int uid, int serviceTypes) {
        }

        @Override
        public void onProcessStarted(int pid, int processUid, int packageUid, String packageName, String processName) {
        }

        @Override
        public void onProcessDied(int pid, int uid) {
            onDemand(uid, false);
        }
    };

    private KnoxVpnProcessManager(KnoxVpnEngineService engine) {
        mEngine = engine;
    }

    public static synchronized KnoxVpnProcessManager getInstance(KnoxVpnEngineService engine) {
        // A different engine replaces the singleton, and the new instance starts with its
        // registration flag false.
        if (sInstance == null || sInstance.mEngine != engine) {
            sInstance = new KnoxVpnProcessManager(engine);
        }
        return sInstance;
    }

    private static boolean routes(VpnProfileInfo profile, int uid) {
        for (VpnPackageInfo p : profile.getPackageList()) {
            // && binds tighter than ||, so the vendor-uid exclusion applies only to the container
            // wildcard. A package entry with that marker and cid 10 matches every uid of user 10
            // (for example 1010123) except the profile's vendor uid, while an exact uid match is
            // always accepted.
            if (p.getUid() == uid || p.getUid() == KnoxVpnConstants.UID_ADD_ALL_CONTAINER_PACKAGES && p.getCid() == UserHandle.getUserId(uid)
                    && uid != profile.getVendorUid()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a process of one of the profile's apps runs. */
    public boolean processRunCheck(VpnProfileInfo profile) {
        ActivityManager am = mEngine.getContext().getSystemService(ActivityManager.class);
        // A missing ActivityManager or a null process list counts as no process running, which
        // lets a death event stop the profile.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (routes(profile, process.uid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Connects the on-demand profiles of the uid that comes up, or disconnects those none of whose apps runs. */
    private void onDemand(int uid, boolean up) {
        for (VpnProfileInfo profile : mConfig.getProfileEntries()) {
            if (profile.getVpnConnectionType() != KnoxVpnConstants.ON_DEMAND_ENABLED
                    || profile.getActivateState() != KnoxVpnConstants.PROFILE_ACTIVATED || !routes(profile, uid)
                    || !up && processRunCheck(profile)) {
                continue;
            }
            IKnoxVpnService vendor = mEngine.getBinderInterfaceForProfile(profile.getProfileName());
            try {
                // Profiles without a vendor binder are skipped without logging.
                if (vendor != null) {
                    if (up) {
                        vendor.startConnection(profile.getProfileName());
                    } else {
                        vendor.stopConnection(profile.getProfileName());
                    }
                }
            } catch (RemoteException e) {
                Log.w(TAG, "on demand " + profile.getProfileName(), e);
            }
        }
    }

    public synchronized boolean isProcessObserverRegistered() {
        return mRegistered;
    }

    public synchronized void registerProcessObserver() {
        try {
            ActivityManager.getService().registerProcessObserver(mObserver);
            // The flag is set only after registration succeeds, so a failed call leaves it false.
            mRegistered = true;
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "registerProcessObserver", e);
        }
    }

    public synchronized void unregisterProcessObserver() {
        try {
            ActivityManager.getService().unregisterProcessObserver(mObserver);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "unregisterProcessObserver", e);
        }
        // The flag is cleared even when unregistering failed.
        mRegistered = false;
    }
}
