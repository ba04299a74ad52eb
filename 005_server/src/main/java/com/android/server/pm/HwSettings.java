/*
 * getFirstAvailableUid returns 0, and isLastApplicationUid returns false whatever boundary, shared
 * settings list or gid it is passed.
 */
package com.android.server.pm;

import java.util.ArrayList;

public class HwSettings implements IHwSettings {
    protected static int getFirstAvailableUid() {
        return 0;
    }

    public boolean isLastApplicationUid(int privBoundary, ArrayList<Object> sharedUserSettings, int expectForwardLockedSharedGid) {
        return false;
    }
}
