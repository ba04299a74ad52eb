/*
 * Declares window hooks that fill a Point with a display's original size, check a package for
 * floating windows, and force display sizes.
 */
package com.android.server.wm;

import android.graphics.Point;

public interface IHwWindowManagerService {
    void getOrigDisplaySize(int displayId, Point size);

    boolean hasFloatingWindow(String packageName);

    void readForcedDisplayPropertiesLocked(DisplayContent displayContent, int width, int height);

    void setForcedDisplaySize(int width, int height);
}
