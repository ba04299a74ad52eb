/*
 * Stand-in for Android 9's com.android.server.policy.ImmersiveModeConfirmation (moved into the
 * window manager by Android 15): the first-use hint shown when an app goes immersive. The hint's
 * window is not drawn here: this keeps which packages have confirmed it and whether it is showing.
 */
package com.android.server.policy;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Set;

public class ImmersiveModeConfirmation {
    private final Context mContext;
    private final IBinder mWindowToken = new Binder();
    private final Set<String> mConfirmed = new HashSet<>();
    private boolean mSystemReady;
    private String mShowingFor;

    public ImmersiveModeConfirmation(Context context) {
        mContext = context;
    }

    public void systemReady() {
        mSystemReady = true;
    }

    /** The hint shows when an app that has not confirmed it yet goes immersive after setup. */
    public void immersiveModeChangedLw(String pkg, boolean isImmersiveMode, boolean userSetupComplete,
            boolean navBarEmpty, SemWindowState win) {
        if (isImmersiveMode && mSystemReady && userSetupComplete && pkg != null && !mConfirmed.contains(pkg)) {
            mShowingFor = pkg;
        } else if (!isImmersiveMode) {
            mShowingFor = null;
        }
    }

    /** The user's tap on the hint: its package counts as confirmed. */
    public void showNextButton() {
        if (mShowingFor != null) {
            mConfirmed.add(mShowingFor);
            mShowingFor = null;
        }
    }

    public String getShowingPackage() {
        return mShowingFor;
    }

    public IBinder getWindowToken() {
        return mWindowToken;
    }
}
