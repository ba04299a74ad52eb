/*
 * Keeps one shared controller that forwards background-data restriction requests to the network
 * policy service and acquires or releases one perflock through BoostFramework. The policy service
 * must be passed to initNetworkPolicy before restriction requests reach it. Until then, requests
 * only update the local flag. Two booleans record the last state each path set, so redundant calls
 * are filtered out.
 */
package com.android.server.scene;

import android.os.Build;
import android.util.BoostFramework;
import android.util.Singleton;
import android.util.Slog;

import com.android.server.net.NetworkPolicyManagerService;

public class OnePlusEsportApisController {
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String TAG = "OnePlusEsportApisController";

    /**
     * True after this controller last forwarded a request to turn restriction on.
     */
    private boolean mInEsortRestrictBackground = false;
    private boolean mInKeepAlive = false;

    private BoostFramework mPerfManager = null;
    private NetworkPolicyManagerService mPolicyManagerService = null;

    // perflock resource/value pair
    private static final int[] KEEP_ALIVE = new int[] {
            0x42C14000,
            0x1
    };

    /**
     * The instance is built on the first call and reused afterwards; building it creates the
     * BoostFramework handle.
     */
    public static OnePlusEsportApisController getInstance() {
        return DEFAULT.get();
    }

    private OnePlusEsportApisController() {
        mPerfManager = new BoostFramework();
    }

    private static final Singleton<OnePlusEsportApisController> DEFAULT =
            new Singleton<OnePlusEsportApisController>() {
                @Override
                protected OnePlusEsportApisController create() {
                    return new OnePlusEsportApisController();
                }
            };

    /**
     * A null argument is logged and keeps whatever service was stored before.
     */
    public void initNetworkPolicy(NetworkPolicyManagerService networkPolicy) {
        if (networkPolicy == null) {
            Slog.e(TAG, "networkPolicy is NULL!!!");
            return;
        }
        mPolicyManagerService = networkPolicy;
    }

    public void setRestrictBackground(boolean restrictBackground) {
        if (DEBUG) Slog.d(TAG, "setRestrictBackground: " + restrictBackground
                + ", mInEs=" + mInEsortRestrictBackground);

        // A request to lift restriction is dropped unless this controller turned it on. Requests
        // to turn it on are always forwarded.
        if (!restrictBackground && !mInEsortRestrictBackground) {
            return;
        }

        forceSetRestrictBackground(restrictBackground);
    }

    /**
     * To call NetworkPolicyManagerService.setRestrictBackgroundByEsport
     * @hide
     */
    public void forceSetRestrictBackground(boolean restrictBackground) {
        // The flag is set before the null check, so it follows the request even when no service
        // has been stored yet.
        mInEsortRestrictBackground = restrictBackground;
        if (mPolicyManagerService != null) {
            mPolicyManagerService.setRestrictBackground(restrictBackground);
        }
    }

    /**
     * To acquire KEEP_ALIVE perflock.
     * return true if request or release success
     */
    public boolean setKeepAlive(boolean enable) {
        boolean ret = true;
        // If the requested state already matches mInKeepAlive, the perflock is not touched and the
        // method returns true.
        if (mInKeepAlive != enable) {
            if (enable) {
                int handle = mPerfManager.perfLockAcquire(0, KEEP_ALIVE);
                if (handle != -1) {
                    if (DEBUG) Slog.d(TAG, "success acquire KEEP_ALIVE");
                    mInKeepAlive = true;
                } else {
                    Slog.e(TAG, "KEEP_ALIVE failed!");
                    ret = false;
                }
            } else {
                int handle = mPerfManager.perfLockRelease();
                if (handle == -1) {
                    if (DEBUG) Slog.d(TAG, "success release KEEP_ALIVE");
                    mInKeepAlive = false;
                } else {
                    Slog.e(TAG, "KEEP_ALIVE release failed");
                    ret = false;
                }
            }
        }
        return ret;
    }
}
