/*
 * Stand-in for the OEM desktop mode service's local side (DesktopModeManagerInternal in LocalServices);
 * the service itself is not rebuilt. It keeps the HDMI auto-enter state it is given (0 ask, 1 always,
 * 2 never; ask until set) and answers from it; a set answers 0 (done), or -1 for a state out of range.
 */
package com.samsung.android.desktopmode;

public class DesktopModeLocalService implements DesktopModeManagerInternal {
    private volatile int mHdmiAutoEnterState;

    @Override
    public int getDexHDMIAutoEnterState() {
        return mHdmiAutoEnterState;
    }

    @Override
    public int setDexHDMIAutoEnterState(int state) {
        if (state < 0 || state > 2) {
            return -1;
        }
        mHdmiAutoEnterState = state;
        return 0;
    }
}
