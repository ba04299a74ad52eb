package com.android.server.wm;

import android.content.Context;
import android.content.res.Resources;

/**
 * The decoration over the camera notch: while it is expanded (an app window that does not reach into
 * the notch is in front), the notch band (the status bar height) is covered and windows are offset
 * by it.
 */
class OpScreenDecor {
    private final Context mContext;
    boolean mUpExpand;
    int mExpandOffset;

    OpScreenDecor(Context context) {
        mContext = context;
        onConfigurationChanged();
    }

    /** Takes the notch band height from the status bar height of the current configuration. */
    void onConfigurationChanged() {
        Resources res = mContext.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        mExpandOffset = id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    void expandScreenDecor(boolean expand) {
        mUpExpand = expand;
    }
}
