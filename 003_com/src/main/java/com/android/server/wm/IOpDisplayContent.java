package com.android.server.wm;

import android.content.Intent;
import android.view.Display;
import android.view.SurfaceControl;

/**
 * The display content hooks (focus tracking, remote input draft, cover layer);
 * OpDisplayContent implements it.
 */
public interface IOpDisplayContent {
    void init(WindowManagerService wms, Display display, DisplayContent displayContent);
    SurfaceControl.Builder makeCovered();
    int handleAppTransitionReady();
    void setFocusedApp(ActivityRecord newFocus);
    void setSourceBoundFromIntent(Intent intent);
    void setBooleanNotificationRemoteInputeDraft(boolean value);
    void removeImmediately();
}
