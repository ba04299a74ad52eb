/*
 * Tracks whether zen mode is on, using the remote start and stop actions it receives, and answers
 * policy questions from that one flag. onStart and onStop flip the shared flag and push the new
 * value to every registered callback in registration order. shouldBlockNotifSound and
 * needBlockWakeUp read the same flag, and the latter exempts non-app uids and a package whitelist.
 */
package com.ixlalor.android.server.scene;

import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import com.ixlalor.android.server.zenmode.ZenModeInjector;
import com.ixlalor.core.oimc.IOIMCRemoteAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZenModeObserver extends IOIMCRemoteAction.Stub {
    private static final boolean DBG = Build.IS_DEBUGGABLE;
    private static final String TAG = "ZenModeObserver";

    private static ZenModeObserver sInstance = null;

    /**
     * Created lazily on the first call, after which every caller shares one instance, its flag and
     * its callback list.
     */
    public static final ZenModeObserver getInstance() {
        if (sInstance == null) {
            sInstance = new ZenModeObserver();
        }
        return sInstance;
    }

    private boolean mModeOn = false;

    private final List<ZenModeInjector.Callback> mCallbacks = new ArrayList<>();

    @Override
    public int onStart(String[] arrayOfString) {
        if (DBG) {
            Log.d(TAG, "zen mode: start");
        }
        // The flag is set before callbacks run, so a callback that calls isZenModeOn sees the new
        // state; 0 is always returned to the remote caller.
        mModeOn = true;
        for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onChanged(mModeOn);
        }
        return 0;
    }

    @Override
    public int onStop(String[] arrayOfString) {
        if (DBG) {
            Log.d(TAG, "zen mode: stop");
        }
        mModeOn = false;
        for (int i = 0; i < mCallbacks.size(); i++) {
            mCallbacks.get(i).onChanged(mModeOn);
        }
        return 0;
    }

    @Override
    public int onConfig(String json) {
        return 0;
    }

    public boolean isZenModeOn() {
        return mModeOn;
    }

    public boolean shouldBlockNotifSound(String pkg) {
        if (DBG && mModeOn) {
            Log.d(TAG, "Block notification sound by zen mode: " + pkg);
        }
        return mModeOn;
    }

    public void addCallback(ZenModeInjector.Callback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Public, static and mutable; needBlockWakeUp compares against it by exact package name.
     */
    public static ArrayList<String> whiteListInZenMode = new ArrayList<>(Arrays.asList(
        "com.android.dialer",
        "com.android.phone",
        "com.ixlalor.dialer",
        "com.google.android.dialer",
        "com.ixlalor.camera",
        "com.ixlalor.gallery",
        "com.android.emergency",
        "com.android.server.telecom",
        "com.google.android.packageinstaller",
        "com.android.permissioncontroller",
        "com.google.android.permissioncontroller",
        "com.ixlalor.screenrecord",
        "com.ixlalor.brickmode"
    ));
    /**
     * Check whether a wake up should be blocked while zen mode is on.
     * @return whether to block
     */
    public boolean needBlockWakeUp(int uid, String pkg, String tag) {
        // With zen mode off nothing is blocked, and systemui is exempt whatever its uid.
        if (!mModeOn || "com.android.systemui".equals(pkg)) {
            return false;
        }
        // Only app uids can be blocked; non-app uids fall through to false. Example: an app uid
        // with "com.ixlalor.camera" is whitelisted, so the result is false.
        if (UserHandle.isApp(uid)) {
            return !whiteListInZenMode.contains(pkg);
        }
        return false;
    }
}
