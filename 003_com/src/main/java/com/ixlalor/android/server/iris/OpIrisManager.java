/*
 * Abstract base for the iris display managers. The constructor creates one OpIrisConfigController
 * for subclasses to share, the two iris command methods forward straight to it, and every other
 * display, MEMC, screen and user operation is left to subclasses.
 */
package com.ixlalor.android.server.iris;

import android.os.Build;

import com.ixlalor.iris.OpIrisWindowInfo;

import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Package-private, so only classes in this package can extend it.
 */
abstract class OpIrisManager {
    protected static final String TAG = "OpIrisManager";
    protected static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /**
     * Assigned in the constructor, so it is set before any subclass code runs.
     */
    protected OpIrisConfigController mIrisConfigController;

    public OpIrisManager() {
        mIrisConfigController = new OpIrisConfigController();
    }

    public abstract void systemReady();

    public abstract void onBootComplete();

    public void setIrisCommand(String params) {
        // The raw parameter string goes to the controller unchanged.
        mIrisConfigController.setIrisCommand(params);
    }

    public int getIrisCommand(int displayId) {
        // Returns whatever the controller reports for the given display.
        return mIrisConfigController.getIrisCommand(displayId);
    }

    public abstract void prepareDisplayModeChange(OpIrisWindowInfo opIrisWindowInfo);

    public abstract void postDisplayModeChange(int identifier);

    public abstract void notifyRecentAnimatorStatus(boolean status);

    public abstract int getPreferedModeId(int displayId);

    public abstract int getPreferedModeIdV2(int displayId);

    public abstract HashMap<String, String> getMemcRateMap();

    public abstract HashMap<String, String> getMemcAppTypeMap();

    public abstract String getUrl();

    public abstract void screenStateChange(int state);

    public abstract void setUserPresent();

    public abstract void setUserSwitch(int userId);

    public abstract void setScreenStatus(boolean enabled);

    public abstract void setGameMemcSwitch(boolean enabled);

    public abstract void setVideoMemcSwitch(boolean enabled);

    public abstract void setVideoMemcExtremeSwitch(boolean enabled);

    public abstract void setVideoSdr2HdrSwitch(boolean enabled);

    public abstract void setGameSdr2HdrSwitch(boolean enabled);

    public abstract void setBatterySaverEnable(boolean enabled);

    public abstract void setAdvancedNativeStatus(boolean enabled);

    public abstract void setDisplayInversionEnable(boolean enabled);

    public abstract boolean getTimmingV2();

    public abstract void dump(PrintWriter pw, String[] args);
}
