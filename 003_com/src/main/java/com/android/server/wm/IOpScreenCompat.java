package com.android.server.wm;

import android.content.pm.ApplicationInfo;
import android.graphics.Rect;

/**
 * The screen compat and notch hooks as the window manager, the display policy and app ops call them;
 * OpScreenCompat implements it.
 */
public interface IOpScreenCompat {
    void onConfigurationChanged();
    int getScreenExpandOffset(WindowState statusBar);
    void expandScreenDecor(WindowState topFullWin, WindowState topDockedWin);
    int getCompatMode(ActivityRecord r);
    int getCompatMode(String pkg, int uid);
    boolean isAppWindowCompat(Rect pf, WindowState win);
    void resetFrameForCompat(Rect pf, Rect df, Rect cf, Rect vf, Rect sf, Rect of, WindowState win);
    boolean isNotchUnLimited(WindowState win);
    void updateSizeForResolutionChanged();
    void finishBooting();
    int resetModeIfNeed(int code, int uid, String packageName, int mode);
    int resetDisplayCutout(WindowState win, DisplayFrames displayFrames);
    void overrideCompatInfoIfNeed(ApplicationInfo ai);
}
