/*
 * Stand-in for com.mstar.android.tvapi.common.AudioManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's audio: mutes, sound mode and ATV sound settings.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.AtvSystemStandard;
import com.mstar.android.tvapi.common.vo.EnumAtvAudioModeType;
import com.mstar.android.tvapi.common.vo.MuteType.EnumMuteType;

public class AudioManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public boolean enableMute(EnumMuteType type) throws TvCommonException {
        mState.set("Mute", type, true); return true;
    }

    public EnumAtvAudioModeType getAtvMtsMode() throws TvCommonException {
        return mState.get("AtvMtsMode", EnumAtvAudioModeType.E_ATV_AUDIOMODE_MONO);
    }

    public int getSoundMode() throws TvCommonException {
        return mState.get("SoundMode", 0);
    }

    public boolean setAtvSoundSystem(AtvSystemStandard.EnumAtvSystemStandard standard) throws TvCommonException {
        mState.set("AtvSoundSystem", standard);
        return true;
    }

    public boolean setSoundMode(int mode) throws TvCommonException {
        mState.set("SoundMode", mode);
        return true;
    }
}
