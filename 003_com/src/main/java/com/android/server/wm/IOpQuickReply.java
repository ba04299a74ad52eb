/*
 * Declares thirty methods with no bodies, so behavior and any stored state sit in the implementing
 * class. That class receives services, display frames and flags through the set methods and is
 * told of startup through systemReady and bootComplete.
 */
package com.android.server.wm;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import com.android.server.am.ActivityManagerService;
import java.util.List;

/**
 * The quick reply hooks as the window manager, the phone window manager and the activity task
 * manager call them; OpQuickReply implements it.
 */
public interface IOpQuickReply {
    float getIMDimAmount();
    void setDisplayFrames(DisplayFrames displayFrames);
    boolean isQuickReplyRunning();
    boolean isQuickReplyExiting();
    boolean isInCameraActivityList(String packageName);
    void setAMandWM(ActivityManagerService ams, WindowManagerService wms);
    boolean isForceShowStatusBar(String packageName);
    void setKeyguardDone(boolean done);
    void setResumedApp(ActivityRecord r);
    void focusChangedLw(WindowState lastFocus, WindowState newFocus);
    void notifyImeVisibilityChanged(boolean imeVisible, int imeHeight);
    void notifyImeShow(String imePkgName);
    void setQuickReplyRunning(boolean isRunning);
    void exitQuickReply();
    Rect getImBound();
    void onConfigChanged();
    List<String> getQuickReplyList(int which);
    /**
     * Overloaded: one form takes a package name, the other an activity record.
     */
    boolean isQuickReplyIM(String packageName);
    boolean isQuickReplyIM(ActivityRecord winToken);
    void bootComplete();
    int getQuickReplyOrientation(Task homeStack, ActivityRecord focusedApp);
    void killApplicationProcess(ActivityTaskManagerService service, ActivityInfo aInfo);
    /**
     * Spelled IME, unlike isQuickReplyIM above; both take a package name, so the two are easy to
     * swap by mistake.
     */
    boolean isQuickReplyIME(String packageName);
    boolean isQuickReplyIMEWin(WindowState win);
    boolean isQuickReplyIMWin(WindowState win);
    boolean isInIMEKilledList(int uid);
    void systemReady();
    /**
     * Passes four frame rectangles together with the input method name and the focused window.
     */
    void updateIMEFrameIfNeeded(String inputMethodName, WindowState focusedWindow, Rect vf, Rect cf, Rect df, Rect pf);
    void checkAndAddWindow(WindowState win, DisplayContent displayContent);
    void checkAndRemoveWindow(WindowState win, DisplayContent displayContent);
}
