/*
 * Window hooks with no effect: the constructor keeps nothing, hasFloatingWindow always returns
 * false, and the display-size methods do nothing.
 */
package com.android.server.wm;

import android.graphics.Point;

public class HwWindowManagerService implements IHwWindowManagerService {
    protected HwWindowManagerService(WindowManagerService windowManagerService) {
    }

    public boolean hasFloatingWindow(String packageName) {
        return false;
    }

    /**
     * Leaves outSize unchanged, so callers keep the Point's prior values.
     */
    public void getOrigDisplaySize(int flag, Point outSize) {
    }

    public void setForcedDisplaySize(int width, int height) {
    }

    public void readForcedDisplayPropertiesLocked(DisplayContent displayContent, int width, int height) {
    }
}
