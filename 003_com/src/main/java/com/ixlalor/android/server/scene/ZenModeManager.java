/*
 * Implements IZenModeManager by forwarding each query to the ZenModeObserver singleton or to
 * static checks on the scene controllers, and keeps no state of its own beyond the cached observer
 * reference.
 */
package com.ixlalor.android.server.scene;

import android.content.Context;
import android.content.pm.ActivityInfo;

import com.ixlalor.android.server.zenmode.IZenModeManager;
import com.ixlalor.android.server.zenmode.ZenModeInjector;

public class ZenModeManager implements IZenModeManager {

    private ZenModeObserver mZenModeObserver;
    public ZenModeManager() {
        // The observer is fetched once here, so all instances of this class share the same
        // singleton.
        mZenModeObserver = ZenModeObserver.getInstance();
    }

    @Override
    public boolean isZenModeOn() {
		return mZenModeObserver.isZenModeOn();
    }

    @Override
    public boolean shouldBlockNotifSound(String packageName) {
        return mZenModeObserver.shouldBlockNotifSound(packageName);
    }

    @Override
    public void addCallback(ZenModeInjector.Callback callback) {
        // Callbacks are stored by the observer, not by this class.
        mZenModeObserver.addCallback(callback);
    }

    /**
     * This method and the checks below it are not part of the overridden interface methods. They
     * pass their arguments through unchanged.
     */
    public boolean needBlockWakeUp(int reasonUid, String opPackageName, String reason) {
        return mZenModeObserver.needBlockWakeUp(reasonUid, opPackageName, reason);
    }

    /**
     * The checks from here on use static methods and do not read mZenModeObserver.
     */
    public boolean canActivityGo(ActivityInfo aInfo) {
        return OemSceneActivityController.canActivityGo(aInfo);
    }

    public boolean canEnterPictureInPicture(String pkgName, int uid) {
        return OemSceneFloatingWindowController.canEnterPictureInPicture(pkgName, uid);
    }

    public boolean canInitAppOpVisibilityLw(String pkgName, int uid, int pid) {
        return OemSceneFloatingWindowController.canInitAppOpVisibilityLw(pkgName, uid, pid);
    }

    public boolean canSetAppOpVisibilityLw(String pkgName, int uid) {
        return OemSceneFloatingWindowController.canSetAppOpVisibilityLw(pkgName, uid);
    }

    public boolean canVibrationGo(Context context, String pkgName) {
        return OemSceneVibrationController.canVibrationGo(context, pkgName);
    }

    public boolean canSetLights(int lightId, int lightMode, int brightnessMode) {
        return OemSceneLightsController.canSetLights(lightId, lightMode, brightnessMode);
    }

}
