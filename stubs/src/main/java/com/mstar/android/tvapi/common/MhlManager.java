/*
 * Stand-in for com.mstar.android.tvapi.common.MhlManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's MHL port.
 */
package com.mstar.android.tvapi.common;

public class MhlManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public boolean CbusStatus() {
        return mState.get("CbusStatus", false);
    }

    public boolean IRKeyProcess(int keycode, boolean release) {
        mState.set("IRKeyProcess", new Object[] {keycode, release});
        return true;
    }

    public boolean IsMhlPortInUse() {
        return mState.get("MhlPortInUse", false);
    }

    public boolean getAutoSwitch() {
        return mState.get("AutoSwitch", false);
    }

    public void setAutoSwitch(boolean open) {
        mState.set("AutoSwitch", open);
    }

    public void setDebugMode(boolean mode) {
        mState.set("DebugMode", mode);
    }
}
