/*
 * Stand-in for ITvChannel, the TV-chip vendor's binder interface of channel control (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.mstar.android.tvapi.common.vo.ProgramInfo;
import com.mstar.android.tvapi.common.vo.ProgramInfoQueryCriteria;
import com.mstar.android.tvapi.dtv.vo.DtvAudioInfo;
import com.mstar.android.tvapi.dtv.vo.DtvSubtitleInfo;
import com.mstar.android.tvapi.dtv.vo.RfInfo;

/**
 * Declares the tuning, scan, program, subtitle and audio calls of TV channel control that a
 * service implements, and a Stub base that attaches itself as the local interface.
 */
public interface ITvChannel extends IInterface {
    boolean startAtvManualTuning(int EventIntervalMs, int Frequency, int eMode) throws RemoteException;

    boolean changeToFirstService(int enInputType, int enServiceType) throws RemoteException;

    void stopAtvManualTuning() throws RemoteException;

    boolean startAtvAutoTuning(int EventIntervalMs, int FrequencyStart, int FrequencyEnd) throws RemoteException;

    void startATSCAtvManualTuning(int major, int minor) throws RemoteException;

    void addProgramToFavorite(int favoriteId, int programNo, int programType, int programId) throws RemoteException;

    int getAtvCurrentFrequency() throws RemoteException;

    int getAtvProgramInfo(int Cmd, int u16Program) throws RemoteException;

    int getAtvSoundSystem() throws RemoteException;

    int getAtvVideoSystem() throws RemoteException;

    int getCurrentChannelNumber() throws RemoteException;

    boolean stopAtvAutoTuning() throws RemoteException;

    boolean pauseAtvAutoTuning() throws RemoteException;

    boolean resumeAtvAutoTuning() throws RemoteException;

    int setAtvChannel(int ChannelNumber) throws RemoteException;

    boolean setAtvForceSoundSystem(int eSoundSystem) throws RemoteException;

    boolean setAtvForceVedioSystem(int eVideoSystem) throws RemoteException;

    int setAtvProgramInfo(int Cmd, int Program, int Param2) throws RemoteException;

    boolean closeSubtitle() throws RemoteException;

    void deleteProgramFromFavorite(int favoriteId, int programNo, int programType, int programId) throws RemoteException;

    boolean startDtvAutoScan() throws RemoteException;

    boolean startDtvFullScan() throws RemoteException;

    String getAtvStationName(int programNo) throws RemoteException;

    int getProgramCount(int programCountType) throws RemoteException;

    void switchAudioTrack(int track) throws RemoteException;

    void setSystemCountry(int memberCountry) throws RemoteException;

    int setProgramCtrl(int Cmd, int u16Param2, int u16Param3) throws RemoteException;

    void setProgramAttribute(int enpa, int programNo, int programType, int programId) throws RemoteException;

    boolean programDown() throws RemoteException;

    boolean programUp() throws RemoteException;

    boolean openSubtitle(int index) throws RemoteException;

    boolean isSignalStabled() throws RemoteException;

    int getVideoStandard() throws RemoteException;

    boolean getProgramAttribute(int enpa, int programNo, int programType, int programId) throws RemoteException;

    int getProgramCtrl(int Cmd, int u16Param2, int u16Param3) throws RemoteException;

    int getSIFMtsMode() throws RemoteException;

    int getSystemCountry() throws RemoteException;

    DtvSubtitleInfo getSubtitleInfo() throws RemoteException;

    boolean setDtvManualScanByFreq(int FrequencyKHz) throws RemoteException;

    boolean setDtvManualScanByRF(int RFNum) throws RemoteException;

    boolean pauseDtvScan() throws RemoteException;

    boolean playDtvCurrentProgram() throws RemoteException;

    boolean resumeDtvScan() throws RemoteException;

    void setDtvAntennaType(int type) throws RemoteException;

    boolean startDtvManualScan() throws RemoteException;

    boolean stopDtvScan() throws RemoteException;

    int getCurrentLanguageIndex(String languageCode) throws RemoteException;

    void setChannelChangeFreezeMode(boolean freezeMode) throws RemoteException;

    boolean registerOnTvPlayerEventListener(int listener) throws RemoteException;

    boolean registerOnDtvPlayerEventListener(int listener) throws RemoteException;

    boolean registerOnAtvPlayerEventListener(int listener) throws RemoteException;

    boolean switchMSrvDtvRouteCmd(int dtvRoute) throws RemoteException;

    RfInfo getRfInfo(int rfSignalInfoType, int rfChNo) throws RemoteException;

    boolean setChannelSwitchMode(int eMode) throws RemoteException;

    int getChannelSwitchMode() throws RemoteException;

    ProgramInfo getProgramInfo(ProgramInfoQueryCriteria criteria, int eProgramInfoType) throws RemoteException;

    String getProgramName(int progNo, int progType, int progId) throws RemoteException;

    DtvAudioInfo getAudioInfo() throws RemoteException;

    /**
     * Unlike a standard AIDL Stub, no onTransact override follows, so transactions from another
     * process never reach these methods.
     */
    abstract class Stub extends Binder implements ITvChannel {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvChannel";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, where a standard AIDL Stub would wrap it
         * in a Proxy; only a Stub in this process is returned, and a null binder gives null.
         */
        public static ITvChannel asInterface(IBinder obj) {
            return obj == null ? null : (ITvChannel) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
