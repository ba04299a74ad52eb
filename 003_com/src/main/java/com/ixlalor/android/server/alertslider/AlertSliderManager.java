/*
 * Builds the alert slider stack: the audio and vibrator policies, the AlertSlider that dispatches
 * to them, and the AlertSliderHw that reads the key and feeds positions in. initInstance must run
 * before getAlertSliderMode can return a real mode.
 */
package com.ixlalor.android.server.alertslider;

import android.content.Context;

import com.android.server.audio.AudioService;

public class AlertSliderManager implements IAlertSliderManager {
    private static final String TAG = "AlertSliderManager";

    private Context mContext;
    private AlertSliderHw mAlertSliderHw;
    private AlertSlider mAlertSlider;
    private AlertSliderPolicy mAlertSliderAudioPolicy;
    private AlertSliderPolicy mAlertSliderVibratorPolicy;

    public void initInstance(Context ctx, AudioService audioService) {
        mContext = ctx;

        mAlertSliderAudioPolicy = new AlertSliderAudioPolicy(mContext, audioService);
        mAlertSliderVibratorPolicy = new AlertSliderVibratorPolicy(mContext, audioService);

        mAlertSlider = new AlertSlider(mContext);
        // Audio is registered first, so for each position its callback runs before the vibrator's.
        mAlertSlider.addAlertSliderPolicy(mAlertSliderAudioPolicy);
        mAlertSlider.addAlertSliderPolicy(mAlertSliderVibratorPolicy);

        mAlertSliderHw = new AlertSliderHw(mContext, mAlertSlider);

        mAlertSliderHw.init();
    }

    public int getAlertSliderMode() {
        // Stays -1 until initInstance has run.
        int mode = -1;
        if (mAlertSlider != null) {
            mode = mAlertSlider.getAlertSliderMode();
        }
        return mode;
    }
}
