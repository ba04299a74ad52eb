package com.android.server.wm;

import android.content.Context;
import android.media.AudioRecordingConfiguration;

import java.util.List;

/**
 * The per-app refresh rate hooks as the window manager, the display policy and the color display
 * service call them; OpScreenModeService implements it.
 */
public interface IOpScreenModeService {
    void init(WindowManagerService service, Context context);
    void publish();
    void setRefreshRate(ActivityRecord token, int rate);
    void setRateDirectly(int rate, int timeout);
    int getPreferredModeId(WindowState w, int modeId);
    int updateGlobalModeId(int modeId);
    void updateInputMethod(boolean state);
    void updateKeepHighVsync(boolean keep);
    void pokeDynamicVsyncAnimation(int duration);
    void onSetDensityForUser(int density, int userId);
    int adjustDensityForUser(int srcDensity, int userId);
    void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs);
}
