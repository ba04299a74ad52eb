/*
 * Supplies an OpIrisManager that does nothing. Every void method has an empty body, both mode-ID
 * queries return 0, both map getters and getUrl return null, and getTimmingV2 returns false.
 * Callers using this class must therefore cope with null maps and URL.
 */
package com.ixlalor.android.server.iris;

import com.ixlalor.iris.OpIrisWindowInfo;

import java.io.PrintWriter;
import java.util.HashMap;

public class OpSoftIrisManager extends OpIrisManager {

    @Override
    public void systemReady() {}

    @Override
    public void onBootComplete() {}

    @Override
    public void prepareDisplayModeChange(OpIrisWindowInfo opIrisWindowInfo) {}

    @Override
    public void postDisplayModeChange(int modeId) {}

    @Override
    public void notifyRecentAnimatorStatus(boolean status) {}

    /**
     * Returns 0 whatever modeId is passed in.
     */
    @Override
    public int getPreferedModeId(int modeId) {
        return 0;
    }

    @Override
    public int getPreferedModeIdV2(int modeId) {
        return 0;
    }

    /**
     * Returns null, not an empty map.
     */
    @Override
    public HashMap<String, String> getMemcRateMap() {
        return null;
    }

    @Override
    public HashMap<String, String> getMemcAppTypeMap() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void screenStateChange(int mode) {}

    @Override
    public void setUserPresent() {}

    @Override
    public void setUserSwitch(int userId) {}

    @Override
    public void setScreenStatus(boolean status) {}

    @Override
    public void setGameMemcSwitch(boolean enable) {}

    @Override
    public void setVideoMemcSwitch(boolean enable) {}

    @Override
    public void setVideoMemcExtremeSwitch(boolean enable) {}

    @Override
    public void setVideoSdr2HdrSwitch(boolean enable) {}

    @Override
    public void setGameSdr2HdrSwitch(boolean enable) {}

    @Override
    public void setBatterySaverEnable(boolean enable) {}

    @Override
    public void setAdvancedNativeStatus(boolean enable) {}

    @Override
    public void setDisplayInversionEnable(boolean enable) {}

    /**
     * Always false, regardless of any configuration.
     */
    @Override
    public boolean getTimmingV2() {
        return false;
    }

    @Override
    public void dump(PrintWriter pw, String[] args) {}
}
