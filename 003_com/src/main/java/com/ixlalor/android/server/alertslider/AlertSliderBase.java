package com.ixlalor.android.server.alertslider;

import android.content.Context;

/**
 * The slider's current position (1 up, 2 middle, 3 down, -1 unknown) and its dispatch to the
 * position handlers.
 */
public abstract class AlertSliderBase {
    protected final Context mContext;
    private int mMode = AlertSliderHw.SWITCH_STATE_UNINIT;

    public AlertSliderBase(Context context) {
        mContext = context;
    }

    protected abstract void setUp();

    protected abstract void setMiddle();

    protected abstract void setDown();

    /** Applies the position the hardware reports at boot. */
    public void init(int historyK) {
        setAlertSliderMode(historyK);
    }

    /** Applies a new position; other values than 1..3 are ignored. */
    public void setAlertSliderMode(int mode) {
        if (mode == AlertSliderHw.SWITCH_STATE_ON) {
            setUp();
        } else if (mode == AlertSliderHw.SWITCH_STATE_MIDDLE) {
            setMiddle();
        } else if (mode == AlertSliderHw.SWITCH_STATE_DOWN) {
            setDown();
        } else {
            return;
        }
        mMode = mode;
    }

    public int getAlertSliderMode() {
        return mMode;
    }
}
