/*
 * Stand-in for com.mstar.android.tvapi.common.TvManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's top-level manager: one per device, keeping the input source and mutes it is given.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.listener.OnTvEventListener;
import com.mstar.android.tvapi.common.vo.EnumScreenMuteType;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumLanguage;

/**
 * Holds one of each sub-manager and records input source and mute in a TvState, not on the chip;
 * setInputSource moves the current source to PreviousInputSource, both reading E_INPUT_SOURCE_NONE
 * until set.
 */
public class TvManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();
    private static TvManager sInstance = new TvManager();
    private final AudioManager mAudio = new AudioManager();
    private final PictureManager mPicture = new PictureManager();
    private final TvPlayer mPlayer = new TvPlayer();
    private final ChannelManager mChannel = new ChannelManager();
    private final ThreeDimensionManager mThreeDimension = new ThreeDimensionManager();
    private final PipManager mPip = new PipManager();
    private final PvrManager mPvr = PvrManager.getInstance();
    private final TimerManager mTimer = new TimerManager();
    private final ParentalcontrolManager mParentalcontrol = new ParentalcontrolManager();
    private final MhlManager mMhl = new MhlManager();
    private final com.mstar.android.tvapi.dtv.dvb.isdb.GingaManager mGinga = new com.mstar.android.tvapi.dtv.dvb.isdb.GingaManager();
    private final DatabaseManager mDatabase = new DatabaseManager();

    public void setOnTvEventListener(OnTvEventListener listener) {
        mState.set("OnTvEventListener", listener);
    }

    public static TvManager getInstance() {
        return sInstance;
    }

    public AudioManager getAudioManager() {
        return mAudio;
    }

    public PictureManager getPictureManager() {
        return mPicture;
    }

    public TvPlayer getPlayerManager() {
        return mPlayer;
    }

    public ChannelManager getChannelManager() {
        return mChannel;
    }

    public ThreeDimensionManager getThreeDimensionManager() {
        return mThreeDimension;
    }

    public PipManager getPipManager() {
        return mPip;
    }

    public PvrManager getPvrManager() {
        return mPvr;
    }

    public TimerManager getTimerManager() {
        return mTimer;
    }

    public ParentalcontrolManager getParentalcontrolManager() {
        return mParentalcontrol;
    }

    public MhlManager getMhlManager() {
        return mMhl;
    }

    public com.mstar.android.tvapi.dtv.dvb.isdb.GingaManager getGingaManager() {
        return mGinga;
    }

    public DatabaseManager getDatabaseManager() {
        return mDatabase;
    }

    public boolean setVideoMute(boolean mute, EnumScreenMuteType type, int delay, EnumInputSource source) throws TvCommonException {
        mState.set("VideoMute", mute, type, delay, source);
        return true;
    }

    public EnumInputSource getCurrentInputSource() throws TvCommonException {
        return mState.get("InputSource", EnumInputSource.E_INPUT_SOURCE_NONE);
    }

    public EnumInputSource getPreviousInputSource() throws TvCommonException {
        return mState.get("PreviousInputSource", EnumInputSource.E_INPUT_SOURCE_NONE);
    }

    public boolean setInputSource(EnumInputSource source) throws TvCommonException {
        mState.set("PreviousInputSource", getCurrentInputSource()); mState.set("InputSource", source); return true;
    }

    public void disableTvosIr() throws TvCommonException {
        mState.set("TvosIr", false);
    }

    public int[] getSourceList() throws TvCommonException {
        int[] sources = new int[EnumInputSource.E_INPUT_SOURCE_NUM.ordinal()]; for (int i = 0; i < sources.length; i++) sources[i] = i; return sources;
    }

    public short[] setTvosCommonCommand(String command) throws TvCommonException {
        // Answers only GetInputSourceStatus, setting 1 at the current source's ordinal; with no
        // source set, E_INPUT_SOURCE_NONE's ordinal 15 is past the 14 slots, so all stay 0.
        if (!"GetInputSourceStatus".equals(command)) throw new TvCommonException("unknown command " + command); short[] status = new short[EnumInputSource.E_INPUT_SOURCE_NUM.ordinal()]; int current = getCurrentInputSource().ordinal(); if (current < status.length) status[current] = 1; return status;
    }

    public EnumLanguage getCurrentLanguageIndex(String code) throws TvCommonException {
        switch (String.valueOf(code)) { case "chi": case "zho": case "zh": return EnumLanguage.E_CHINESE; case "eng": case "en": return EnumLanguage.E_ENGLISH; default: throw new TvCommonException("unknown language " + code); }
    }

    public void finalizeAllManager() throws TvCommonException {
        // Only swaps in a fresh TvManager; holders of the old one keep its state.
        sInstance = new TvManager();
    }
}
