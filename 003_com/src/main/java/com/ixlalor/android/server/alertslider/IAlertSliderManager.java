package com.ixlalor.android.server.alertslider;

import android.content.Context;
import com.android.server.audio.AudioService;

/** The hook surface of AlertSliderManager, as its host calls it. */
public interface IAlertSliderManager {
    void initInstance(Context ctx, AudioService audioService);
    int getAlertSliderMode();
}
