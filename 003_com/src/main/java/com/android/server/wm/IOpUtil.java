package com.android.server.wm;

import java.io.PrintWriter;

/**
 * What the window and activity managers tell the OEM utilities (front activity, touch windows) and
 * the dynamic log switches of their dumpsys; OnePlusUtil implements it.
 */
public interface IOpUtil {
    void setFront(String activityName, String packageName, int uid, int pid);
    void addUidtoTouchWindowUids(int uid, int pid, String pkgName, int w, int h, int type);
    void onFindFocusedWindow();
    void dynamicallyConfigAMSLogTag(PrintWriter pw, String[] args, int opti);
    boolean dynamicallyConfigDisplayLogTag(PrintWriter pw, String[] args);
    void dynamicallyConfigPMSLogTag(PrintWriter pw, String[] args, int opti);
    void dynamicallyConfigWMSLogTag(PrintWriter pw, String[] args, int opti);
}
