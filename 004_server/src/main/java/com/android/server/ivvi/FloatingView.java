package com.android.server.ivvi;

import android.content.Context;
import android.os.IIvviCoreManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.LinearLayout;

/**
 * The floating settings panel over a running app: the speed and volume sliders. A speed slider that is
 * let go, or a speed/incline key while the panel is up, sets the value on the core service.
 */
public class FloatingView extends LinearLayout {
    private static final String TAG = "FloatingView";

    /** The panel's window size. */
    public int width;
    public int height;

    private final SpeedSetView mSpeedSetView;
    private final IIvviCoreManager mCore;

    public FloatingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mCore = IIvviCoreManager.Stub.asInterface(ServiceManager.getService("ivviCoreService"));
        mSpeedSetView = new SpeedSetView(context);
        addView(mSpeedSetView);
        addView(new VolumeSetView(context));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels / 2;
        try {
            mSpeedSetView.setSpeed((float) mCore.getCurrentSpeed());
        } catch (RemoteException e) {
            Log.e(TAG, "core service gone", e);
        }
        mSpeedSetView.setSpeedChangeListener(new SpeedSetView.SpeedChangedListener() {
            @Override
            public void onSpeedChanging(float fromSpeed, float toSpeed) {
            }

            @Override
            public void onSpeedChanged(float fromSpeed, float toSpeed) {
                setSpeed(toSpeed);
            }
        });
    }

    private void setSpeed(float speed) {
        try {
            mCore.ivviSpeedSet(speed);
        } catch (RemoteException e) {
            Log.e(TAG, "core service gone", e);
        }
    }

    /** One speed step up or down on the slider, within its range, then on the service. */
    public void speedUpOrDown(boolean up) {
        float speed = Math.max(mSpeedSetView.getMinSpeed(),
                Math.min(mSpeedSetView.getMaxSpeed(), mSpeedSetView.getSpeed() + (up ? 1 : -1)));
        mSpeedSetView.setSpeed(speed);
        setSpeed(speed);
    }

    /** One incline step up or down, on the service. */
    public void slopeUpOrDown(boolean up) {
        try {
            if (up) {
                mCore.ivviSlopeUp();
            } else {
                mCore.ivviSlopeDown();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "core service gone", e);
        }
    }
}
