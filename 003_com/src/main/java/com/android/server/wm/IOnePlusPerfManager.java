/*
 * Declares seventeen methods with no bodies, so all behavior, state and call order live in the
 * implementing class; several take platform objects such as BoostFramework, ActivityManagerService
 * and WindowState for it to act on.
 */
package com.android.server.wm;

import android.content.Context;
import android.util.BoostFramework;
import com.android.server.am.ActivityManagerService;

/**
 * The perf boost hooks as the window manager, the input dispatch and the power policy call them;
 * OnePlusPerfManager implements it.
 */
public interface IOnePlusPerfManager {
    void mayChangeInodeIndex(String pkgName, String pid);
    boolean autoAcquireOrRelease(boolean done);
    boolean getPccoreState();
    boolean isUsingPccore(String pkgName);
    void acquirePccore();
    void releasePccore();
    boolean acquirePerfForStartSpeed(String pkgName, BoostFramework perfBoost);
    void initOnlineConfig(Context context);
    void setThreadToUx(int pid, boolean enable);
    void setSystemServerToUx(boolean enable);
    void setAnimThreadToUx(boolean enable);
    void setAnimLfThreadToUx();
    void setInterceptKeyBeforeDispatchingToUx(int tid);
    void updateCurrentLauncherPid(int pid, ActivityManagerService ams);
    boolean setCpusetOfSurfaceFlinger(String path);
    /**
     * Takes a window and returns a process controller; it is the only member whose result is a
     * window manager type.
     */
    WindowProcessController getWindowProcessController(WindowState w);
    void screenFrozenBoost(boolean enable);
}
