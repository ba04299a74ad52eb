/*
 * Stand-in for com.mstar.android.tvapi.atv.AtvScanManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's ATV tuner: scans, program info and controls.
 */
package com.mstar.android.tvapi.atv;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.atv.vo.EnumAtvManualTuneMode;
import com.mstar.android.tvapi.atv.vo.EnumAutoScanState;
import com.mstar.android.tvapi.atv.vo.EnumCommonCommand;
import com.mstar.android.tvapi.atv.vo.EnumGetProgramCtrl;
import com.mstar.android.tvapi.atv.vo.EnumGetProgramInfo;
import com.mstar.android.tvapi.atv.vo.EnumSetProgramCtrl;
import com.mstar.android.tvapi.atv.vo.EnumSetProgramInfo;
import com.mstar.android.tvapi.common.vo.EnumDBType;
import com.mstar.android.tvapi.common.vo.EnumMedium;

/**
 * Unlike the vendor tuner, nothing here reaches the chip, and no scan takes place.
 */
public class AtvScanManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public boolean commondCmd(EnumCommonCommand command, int programNo, int param) throws TvCommonException {
        mState.set("commondCmd", new Object[] {command, programNo, param});
        return true;
    }

    public boolean connectDatabase(EnumDBType db) throws TvCommonException {
        mState.set("Database", db);
        return true;
    }

    public int getAtvProgramInfo(EnumGetProgramInfo info, int program) throws TvCommonException {
        // substring(6) drops the E_GET_ prefix, so E_GET_AUDIO_STANDARD uses the same key as
        // E_SET_AUDIO_STANDARD in setAtvProgramInfo.
        return mState.get("AtvProgramInfo", 0, info.name().substring(6), program);
    }

    public boolean setAtvProgramInfo(EnumSetProgramInfo info, int program, int value) throws TvCommonException {
        mState.set("AtvProgramInfo", info.name().substring(6), program, value); return true;
    }

    public String getAtvStationName(int programNo) throws TvCommonException {
        return mState.get("AtvStationName", "", programNo);
    }

    public int getCurrentFrequency() throws TvCommonException {
        return mState.get("CurrentFrequency", 0);
    }

    public EnumMedium getNtscAntenna() throws TvCommonException {
        return mState.get("NtscAntenna", EnumMedium.values()[0]);
    }

    public boolean setNtscAntenna(EnumMedium medium) throws TvCommonException {
        mState.set("NtscAntenna", medium);
        return true;
    }

    /**
     * param3 is ignored here, though setProgramControl stores it as the value.
     */
    public int getProgramControl(EnumGetProgramCtrl control, int param2, int param3) throws TvCommonException {
        return mState.get("ProgramControl", 0, control.name().substring(6), param2);
    }

    public boolean setProgramControl(EnumSetProgramCtrl control, int param2, int param3) throws TvCommonException {
        mState.set("ProgramControl", control.name().substring(6), param2, param3); return true;
    }

    /**
     * Only the start frequency is kept. The interval, end frequency and scan state are ignored.
     */
    public boolean setAutoTuningStart(int interval, int frequencyStart, int frequencyEnd, EnumAutoScanState state) throws TvCommonException {
        mState.set("CurrentFrequency", frequencyStart); return true;
    }

    public boolean setAutoTuningEnd() throws TvCommonException {
        mState.set("setAutoTuningEnd", new Object[] {});
        return true;
    }

    public boolean setAutoTuningPause() throws TvCommonException {
        mState.set("setAutoTuningPause", new Object[] {});
        return true;
    }

    public boolean setAutoTuningResume() throws TvCommonException {
        mState.set("setAutoTuningResume", new Object[] {});
        return true;
    }

    public boolean setManualTuningStart(int interval, int frequency, EnumAtvManualTuneMode mode) throws TvCommonException {
        mState.set("CurrentFrequency", frequency); return true;
    }

    public void setManualTuningEnd() throws TvCommonException {
        mState.set("setManualTuningEnd", new Object[] {});
    }

    public boolean startNtscDirectTune(int major, int minor) throws TvCommonException {
        mState.set("startNtscDirectTune", new Object[] {major, minor});
        return true;
    }
}
