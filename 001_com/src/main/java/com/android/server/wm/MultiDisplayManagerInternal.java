package com.android.server.wm;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.samsung.android.desktopmode.SemDesktopModeManager;

import java.util.HashMap;

/**
 * The window manager's multi-display (DeX) side as its freeform helpers use it: the DeX mode (0 off, 1 on the
 * device's own display, 2 on an external display), a display's context, the task bar points where minimized
 * DeX tasks sit (task id to point, as the DeX task bar reports them) and the DeX window animations (a short
 * fade for task open, close, to-front and to-back transits).
 */
public class MultiDisplayManagerInternal {
    private static final int DEX_ANIMATION_DURATION = 150;
    final WindowManagerService mService;
    final HashMap<Integer, Point> mTaskPositions = new HashMap<>();

    public MultiDisplayManagerInternal(WindowManagerService service) {
        mService = service;
    }

    int getDexModeLocked() {
        if (!SemDesktopModeManager.isDesktopMode()) {
            return 0;
        }
        Display[] displays = mService.mContext.getSystemService(DisplayManager.class).getDisplays();
        return displays.length > 1 ? 2 : 1;
    }

    Context getDisplayContextLocked(int displayId) {
        Display display = mService.mContext.getSystemService(DisplayManager.class).getDisplay(displayId);
        return display == null ? null : mService.mContext.createDisplayContext(display);
    }

    Context getDisplayContextLw(int displayId) {
        return getDisplayContextLocked(displayId);
    }

    Animation loadAnimationLocked(WindowManager.LayoutParams lp, int transit, boolean enter, Rect frame) {
        switch (transit) {
            case 8:
            case 9:
            case 10:
            case 11:
                Animation a = enter ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                a.setDuration(DEX_ANIMATION_DURATION);
                return a;
            default:
                return null;
        }
    }
}
