/*
 * Stand-in for the OEM framework's heads-up helper: shows one view at a time at the top of the screen
 * in a system window, removes it after its timeout or when hidden for its package (the view's tag).
 */
package com.ixlalor.util.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SimpleHeadsUpController {
    private final Context mContext;
    private final Handler mHandler;
    private final WindowManager mWindowManager;
    private final HeadsUpDialog mDialog = new HeadsUpDialog();
    private FrameLayout mWindow;

    /** The window that holds the shown view. */
    public final class HeadsUpDialog {
        /** The view shown now, or null. */
        public View getContentWindowView() {
            return mWindow == null || mWindow.getChildCount() == 0 ? null : mWindow.getChildAt(0);
        }
    }

    public SimpleHeadsUpController(Context context, Looper looper) {
        mContext = context;
        mHandler = new Handler(looper);
        mWindowManager = context.getSystemService(WindowManager.class);
    }

    public HeadsUpDialog getDialog() {
        return mDialog;
    }

    public View getCurrentView() {
        return mDialog.getContentWindowView();
    }

    /** Shows view (replacing any shown one) for timeout ms. */
    public void showView(View view, FrameLayout.LayoutParams params, long timeout) {
        removeWindow();
        mWindow = new FrameLayout(mContext);
        mWindow.addView(view, params);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mWindow, lp);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(this::removeWindow, timeout);
    }

    /** Hides the shown view when it is the one of pkgName. */
    public void hide(String pkgName) {
        View view = getCurrentView();
        if (view != null && pkgName.equals(view.getTag())) {
            removeWindow();
        }
    }

    private void removeWindow() {
        if (mWindow != null) {
            mWindowManager.removeViewImmediate(mWindow);
            mWindow = null;
        }
    }
}
