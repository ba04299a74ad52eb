package com.samsung.android.media;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the OEM sound assistant client (outside the project): the volume key mode (0 the
 * default stream, 1 media), kept in Settings.System VOLUME_KEY_MODE as the sound assistant app does.
 */
public class SemSoundAssistantManager {
    public static final String VOLUME_KEY_MODE = "volume_key_mode";

    private final Context mContext;

    public SemSoundAssistantManager(Context context) {
        this.mContext = context;
    }

    public int getVolumeKeyMode() {
        return Settings.System.getInt(mContext.getContentResolver(), VOLUME_KEY_MODE, 0);
    }

    public void setVolumeKeyMode(int mode) {
        Settings.System.putInt(mContext.getContentResolver(), VOLUME_KEY_MODE, mode);
    }
}
