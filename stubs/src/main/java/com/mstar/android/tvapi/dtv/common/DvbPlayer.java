/*
 * Stand-in for com.mstar.android.tvapi.dtv.common.DvbPlayer, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's DVB player: country, route, tuning and audio track.
 */
package com.mstar.android.tvapi.dtv.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumCountry;
import com.mstar.android.tvapi.dtv.listener.OnDtvPlayerEventListener;
import com.mstar.android.tvapi.dtv.vo.DtvAudioInfo;
import com.mstar.android.tvapi.dtv.vo.RfInfo;

/**
 * Each method only hands its name or a key and its arguments to a TvState, or reads a key back
 * with a default, and every boolean method returns true, so nothing is tuned, routed or played;
 * switchDtvRoute stores the route under the AntennaType key that getAntennaType reads.
 */
public class DvbPlayer {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public void setOnDtvPlayerEventListener(OnDtvPlayerEventListener listener) {
        mState.set("OnDtvPlayerEventListener", listener);
    }

    public int getAntennaType() throws TvCommonException {
        return mState.get("AntennaType", 0);
    }

    public boolean switchDtvRoute(short route) throws TvCommonException {
        mState.set("AntennaType", (int) route); return true;
    }

    public DtvAudioInfo getAudioInfo() throws TvCommonException {
        return mState.get("AudioInfo", new DtvAudioInfo());
    }

    public boolean playCurrentProgram() throws TvCommonException {
        mState.set("playCurrentProgram", new Object[] {});
        return true;
    }

    public boolean setCountry(EnumCountry country) throws TvCommonException {
        mState.set("Country", country);
        return true;
    }

    public boolean setManualTuneByFreq(int frequencyKHz) throws TvCommonException {
        mState.set("setManualTuneByFreq", new Object[] {frequencyKHz});
        return true;
    }

    public boolean setManualTuneByRf(short rf) throws TvCommonException {
        mState.set("setManualTuneByRf", new Object[] {rf});
        return true;
    }

    public boolean switchAudioTrack(int track) throws TvCommonException {
        mState.set("AudioTrack", track);
        return true;
    }

    public RfInfo getRfInfo(RfInfo.EnumInfoType type, int rfChannel) throws TvCommonException {
        return mState.get("RfInfo", new RfInfo(), type, rfChannel);
    }
}
