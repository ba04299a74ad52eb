/*
 * Stand-in for the OEM framework's com.samsung.android.multiwindow.MultiWindowGuideWindow: a translucent frame
 * that shows where a window will go (state 1: a freeform window's bounds). A plain view in an overlay window
 * at the given bounds, removed on dismiss.
 */
package com.samsung.android.multiwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * initialize must run before show, since mView stays null until then. show adds the overlay on its
 * first call and only moves it afterwards, animate is ignored, and dismiss removes the overlay.
 */
public class MultiWindowGuideWindow {
    private final Context mContext;
    private View mView;
    private int mGuideState;
    private boolean mShowing;

    public MultiWindowGuideWindow(Context context) {
        mContext = context;
    }

    public void initialize() {
        mView = new View(mContext);
        mView.setBackgroundColor(0x4D1E88E5);
    }

    public void setGuideState(int state) {
        mGuideState = state;
    }

    public int getGuideState() {
        return mGuideState;
    }

    public void show(Rect bounds, boolean animate) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(bounds.width(), bounds.height(),
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = bounds.left;
        lp.y = bounds.top;
        WindowManager wm = mContext.getSystemService(WindowManager.class);
        if (mShowing) {
            wm.updateViewLayout(mView, lp);
        } else {
            wm.addView(mView, lp);
            mShowing = true;
        }
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void dismiss() {
        if (mShowing) {
            mContext.getSystemService(WindowManager.class).removeViewImmediate(mView);
            mShowing = false;
        }
    }
}
