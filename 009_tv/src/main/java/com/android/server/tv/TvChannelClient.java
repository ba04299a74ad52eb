/*
 * Implements the ITvChannel binder interface by forwarding channel, tuning, subtitle and audio
 * requests to the TvManager, AtvManager and DtvManager singletons. Int arguments arriving over the
 * binder are bounds-checked and turned into enum constants with values()[index]. Before starting a
 * scan, tuning calls make sure the hardware input source is ATV or DTV, switching it through
 * TvManager when it differs, and then record the requested phase in tv_tuning_status. Library
 * TvCommonExceptions are caught and printed, and the method falls back to a default such as 0,
 * false, null or a chosen enum ordinal. Channel switch mode, antenna type and country are written
 * to or read from the DataBaseDesk obtained at construction.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.server.tv.DataBaseDesk.EN_MS_CHANNEL_SWITCH_MODE;
import com.mstar.android.tv.ITvChannel;
import com.mstar.android.tvapi.atv.AtvManager;
import com.mstar.android.tvapi.atv.vo.EnumAtvManualTuneMode;
import com.mstar.android.tvapi.atv.vo.EnumAutoScanState;
import com.mstar.android.tvapi.atv.vo.EnumGetProgramCtrl;
import com.mstar.android.tvapi.atv.vo.EnumGetProgramInfo;
import com.mstar.android.tvapi.atv.vo.EnumSetProgramCtrl;
import com.mstar.android.tvapi.atv.vo.EnumSetProgramInfo;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.AtvSystemStandard;
import com.mstar.android.tvapi.common.vo.EnumAtvAudioModeType;
import com.mstar.android.tvapi.common.vo.EnumAvdVideoStandardType;
import com.mstar.android.tvapi.common.vo.EnumFavoriteId;
import com.mstar.android.tvapi.common.vo.EnumFirstServiceInputType;
import com.mstar.android.tvapi.common.vo.EnumFirstServiceType;
import com.mstar.android.tvapi.common.vo.EnumProgramAttribute;
import com.mstar.android.tvapi.common.vo.EnumProgramCountType;
import com.mstar.android.tvapi.common.vo.EnumProgramInfoType;
import com.mstar.android.tvapi.common.vo.EnumProgramLoopType;
import com.mstar.android.tvapi.common.vo.ProgramInfo;
import com.mstar.android.tvapi.common.vo.ProgramInfoQueryCriteria;
import com.mstar.android.tvapi.common.vo.TvOsType;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumCountry;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumInputSource;
import com.mstar.android.tvapi.common.vo.TvOsType.EnumLanguage;
import com.mstar.android.tvapi.dtv.common.DtvManager;
import com.mstar.android.tvapi.dtv.common.SubtitleManager;
import com.mstar.android.tvapi.dtv.vo.DtvAudioInfo;
import com.mstar.android.tvapi.dtv.vo.DtvSubtitleInfo;
import com.mstar.android.tvapi.dtv.vo.RfInfo;

public class TvChannelClient extends ITvChannel.Stub {

    /**
     * Settings store used for the country, antenna type and channel switch mode; it comes from the
     * DataBaseDeskImpl singleton rather than from the constructor's database argument.
     */
    private DataBaseDesk db;
    private static final String TAG = "TvChannelClient";

    /**
     * Set back to 0 by changeToFirstService; the current channel reported to callers always comes
     * from the channel manager instead.
     */
    private int curChannelNumber = 0;
    private int prevChannelNumber = 0;
    /**
     * Largest ATV channel number accepted by getCurrentChannelNumber; a value above it or below 0
     * on the ATV source is replaced by this value.
     */
    public static final int max_atv_count = 255;
    /**
     * Largest DTV channel number accepted by getCurrentChannelNumber on any non-ATV source;
     * out-of-range values become this value.
     */
    public static final int max_dtv_count = 1000;
    /**
     * Last tuning phase requested through this object, updated by the start, pause, resume and
     * stop methods; it reflects what was asked for, not a state read back from the tuner.
     */
    private TV_TS_STATUS tv_tuning_status = TV_TS_STATUS.E_TS_NONE;

    private short curDtvRoute = (short) 0;

    /**
     * Service categories whose ordinal is passed as the service type to selectProgram;
     * setAtvChannel sends E_SERVICETYPE_ATV, ordinal 0.
     */
    public enum MEMBER_SERVICETYPE {
        E_SERVICETYPE_ATV,
        E_SERVICETYPE_DTV,
        E_SERVICETYPE_RADIO,
        E_SERVICETYPE_DATA,
        E_SERVICETYPE_UNITED_TV,
        E_SERVICETYPE_INVALID
    };

    /**
     * Phases stored in tv_tuning_status: LEFT and RIGHT for ATV manual seeks down and up, separate
     * auto and pause states for ATV and DTV, and E_TS_NONE once a scan is stopped.
     */
    public enum TV_TS_STATUS {
        E_TS_NONE,
        E_TS_ATV_MANU_TUNING_LEFT,
        E_TS_ATV_MANU_TUNING_RIGHT,
        E_TS_ATV_AUTO_TUNING,
        E_TS_ATV_SCAN_PAUSING,
        E_TS_DTV_MANU_TUNING,
        E_TS_DTV_AUTO_TUNING,
        E_TS_DTV_FULL_TUNING,
        E_TS_DTV_SCAN_PAUSING
    };

    /**
     * Only the context is used, to look up the database singleton; the handler is not kept.
     */
    public TvChannelClient(Context context, TvHanlder mHandler, DataBaseDeskImpl database) {
        db = DataBaseDeskImpl.getDataBaseMgrInstance(context);
    }

    /**
     * Returns the ordinal of the active input source, or the ordinal of E_INPUT_SOURCE_STORAGE
     * when TvManager is missing or throws, so callers comparing against ATV or DTV see a mismatch
     * in those cases.
     */
    private int getCurrentInputSource() {
        EnumInputSource inputSrc = EnumInputSource.E_INPUT_SOURCE_STORAGE;

        try {
            if(TvManager.getInstance() != null){
                inputSrc = TvManager.getInstance().getCurrentInputSource();
            }
        } catch (TvCommonException e1) {
            e1.printStackTrace();
        }
        int inputSource = inputSrc.ordinal();
        Log.d(TAG, "getCurrentInputSource, return int " + inputSource);
        return inputSource;
    }
    
    /**
     * Guards every values()[index] lookup in this class so that an out-of-range binder argument is
     * skipped instead of raising ArrayIndexOutOfBoundsException; for example with 3 constants,
     * indexes 0 to 2 pass and 3 or -1 fail.
     */
    private static boolean isValidIndex(int index, int length) {
        return index >= 0 && index < length;
    }

    /**
     * Switches the input source to ATV only when it is not already ATV, avoiding a needless source
     * change before each tuning request.
     */
    private void makeSourceAtv() {
        if (getCurrentInputSource() != EnumInputSource.E_INPUT_SOURCE_ATV.ordinal()) {
            Log.d("Tvapp", "makeSourceAtv");

            setInputSource(EnumInputSource.E_INPUT_SOURCE_ATV);
        }
    }
  
    /**
     * Starts an ATV manual seek with the given event interval and frequency; eMode is an ordinal
     * of EnumAtvManualTuneMode and is ignored for the start call when out of range.
     */
    public boolean startAtvManualTuning(int EventIntervalMs, int Frequency,
            int eMode) throws RemoteException {
    
        makeSourceAtv();
        Log.d(TAG ,"startAtvManualTuning, EventIntervalMs is " + EventIntervalMs + " Frequency is " + Frequency + " eMode is " + eMode);      
        // Checked again after makeSourceAtv: if the source still is not ATV it is set once more,
        // the thread waits one second, and the first ATV service is selected before tuning starts.
        if (getCurrentInputSource() != EnumInputSource.E_INPUT_SOURCE_ATV.ordinal()) {
            setInputSource(EnumInputSource.E_INPUT_SOURCE_ATV);
            try {
                Thread.sleep(1000);
                changeToFirstService(EnumFirstServiceInputType.E_FIRST_SERVICE_ATV.ordinal(),
                        EnumFirstServiceType.E_DEFAULT.ordinal());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        boolean result = false;
    
        try {
            // Both a scan manager and a valid mode are needed; otherwise result stays false but
            // the status below is still updated from eMode.
            if(AtvManager.getAtvScanManager() != null
                    && isValidIndex(eMode, EnumAtvManualTuneMode.values().length)){
                result = AtvManager.getAtvScanManager().setManualTuningStart(EventIntervalMs, Frequency,
                    EnumAtvManualTuneMode.values()[eMode]);
            }

            // Only the two one-step search modes change the status, up mapping to RIGHT and down
            // to LEFT; other modes leave tv_tuning_status as it was.
            if (eMode == EnumAtvManualTuneMode.E_MANUAL_TUNE_MODE_SEARCH_ONE_TO_UP.ordinal()) {
                tv_tuning_status = TV_TS_STATUS.E_TS_ATV_MANU_TUNING_RIGHT;
            } else if (eMode == EnumAtvManualTuneMode.E_MANUAL_TUNE_MODE_SEARCH_ONE_TO_DOWN
                    .ordinal()) {
                tv_tuning_status = TV_TS_STATUS.E_TS_ATV_MANU_TUNING_LEFT;
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shared by both makeSource helpers and the tuning methods; does nothing when TvManager is
     * unavailable and only logs a library exception.
     */
    private void setInputSource(EnumInputSource eInputSourceAtv) {
        Log.d(TAG ,"setInputSource , paras eInputSourceAtv is " + eInputSourceAtv);  
        try {
            if(TvManager.getInstance() != null){
                TvManager.getInstance().setInputSource(eInputSourceAtv);
            }            
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

 
    /**
     * Both arguments are ordinals, of EnumFirstServiceInputType and EnumFirstServiceType; the call
     * is made only when both are in range, and the method returns false whatever happens.
     */
    public boolean changeToFirstService(int enInputType, int enServiceType)
            throws RemoteException {
        Log.d(TAG ,"changeToFirstService, paras enInputType is " + enInputType + " enServiceType is " + enServiceType);        
        curChannelNumber = 0;

        try {
            if(TvManager.getInstance() != null
                    && isValidIndex(enInputType, EnumFirstServiceInputType.values().length)
                    && isValidIndex(enServiceType, EnumFirstServiceType.values().length)){
                TvManager.getInstance().getChannelManager().changeToFirstService(EnumFirstServiceInputType
                    .values()[enInputType], EnumFirstServiceType.values()[enServiceType]);
            }
            
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Status is reset to E_TS_NONE before the end call, so it reads as idle even if the scan
     * manager is missing or throws.
     */
    public void stopAtvManualTuning() throws RemoteException {
        Log.d(TAG ,"stopAtvManualTuning");        
        tv_tuning_status = TV_TS_STATUS.E_TS_NONE;
        try {
            if(AtvManager.getAtvScanManager() != null){
                AtvManager.getAtvScanManager().setManualTuningEnd();
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Auto-scans ATV between FrequencyStart and FrequencyEnd using the non-NTSC scan state; like
     * manual tuning it re-checks the source, but waits 500 ms and does not select a first service.
     */
    public boolean startAtvAutoTuning(int EventIntervalMs, int FrequencyStart, int FrequencyEnd)
            throws RemoteException {
        makeSourceAtv();
         Log.d(TAG ,"startAtvAutoTuning, paras EventIntervalMs is " + EventIntervalMs + " FrequencyStart is " + FrequencyStart + " FrequencyEnd is " + FrequencyEnd);        
        boolean result = false;
        if (getCurrentInputSource() != EnumInputSource.E_INPUT_SOURCE_ATV.ordinal()) {
            setInputSource(EnumInputSource.E_INPUT_SOURCE_ATV);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            if(AtvManager.getAtvScanManager() != null){
                result = AtvManager.getAtvScanManager().setAutoTuningStart(EventIntervalMs, FrequencyStart,
                    FrequencyEnd, EnumAutoScanState.E_NONE_NTSC_AUTO_SCAN);
            }
            // Reached whenever no exception occurs, including when the scan manager is null and
            // result stays false.
            tv_tuning_status = TV_TS_STATUS.E_TS_ATV_AUTO_TUNING;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Direct-tunes an ATV channel given as a major and minor number via startNtscDirectTune, after
     * the same source check and 500 ms wait as the auto scan, and records the ATV auto-tuning
     * status.
     */
    public void startATSCAtvManualTuning(int major, int minor) throws RemoteException {
        makeSourceAtv();
        Log.d(TAG ,"startAtvManualTuning, major number is " + major);    
        if (getCurrentInputSource() != EnumInputSource.E_INPUT_SOURCE_ATV.ordinal()) {
            setInputSource(EnumInputSource.E_INPUT_SOURCE_ATV);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            if(AtvManager.getAtvScanManager() != null){
                AtvManager.getAtvScanManager().startNtscDirectTune(major, minor);
            }
            tv_tuning_status = TV_TS_STATUS.E_TS_ATV_AUTO_TUNING;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a program to a favorite list; favoriteId is matched against EnumFavoriteId.getValue()
     * rather than an ordinal, and programType is narrowed to short.
     */
    public void addProgramToFavorite(int favoriteId, int programNo, int programType, int programId)
            throws RemoteException {
        Log.d(TAG ,"addProgramToFavorite, paras favoriteId is " + favoriteId + " programNo is " + programNo + " programType is " + programType + " programId is " + programId);           
         try {
            EnumFavoriteId enumFavoriteId = null;
            // Linear search for the constant whose value equals favoriteId; if none matches,
            // enumFavoriteId stays null and is passed on as is.
            for (EnumFavoriteId en : EnumFavoriteId.values()) {
                if (en.getValue() == favoriteId) {
                    enumFavoriteId = en;
                    break;
                }
            }     
            if (TvManager.getInstance() != null) {
                TvManager.getInstance().getChannelManager().addProgramToFavorite(enumFavoriteId, programNo, (short) programType, programId);
            }  
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

       /**
        * Current ATV tuner frequency as reported by the scan manager, or 0 when the manager is
        * unavailable or throws.
        */
       public int getAtvCurrentFrequency() throws RemoteException {
           int pll = 0;
           try{
               if(AtvManager.getAtvScanManager() != null){
                    pll = AtvManager.getAtvScanManager().getCurrentFrequency();
               }
            } catch (TvCommonException e){
               e.printStackTrace();
           }
           return pll;
       }

       /**
        * Cmd is an ordinal of EnumGetProgramInfo; out-of-range Cmd or a missing scan manager
        * returns 0, otherwise the library's value for program u16Program.
        */
       public int getAtvProgramInfo(int Cmd, int u16Program) throws RemoteException {
           Log.d(TAG ,"getAtvProgramInfo, paras Cmd is " + Cmd + " u16Program is " + u16Program);       
           int res = 0;

           try {
               if(AtvManager.getAtvScanManager() != null
                       && isValidIndex(Cmd, EnumGetProgramInfo.values().length)){
                    res = AtvManager.getAtvScanManager()
                    .getAtvProgramInfo(EnumGetProgramInfo.values()[Cmd],u16Program);
               }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        Log.d(TAG ,"getAtvProgramInfo, return int " + res);  
        return res;
    }

 
    /**
     * Reads the audio standard raw value stored for the current channel and converts it to an
     * EnumAtvSystemStandard ordinal with getOrdinalThroughValue.
     */
    public int getAtvSoundSystem() throws RemoteException {
        int soundindx = 0, index = 0;
        int curNum = getCurrentChannelNumber();
        try {
            if(AtvManager.getAtvScanManager() != null){
                soundindx = AtvManager.getAtvScanManager().getAtvProgramInfo(
                        EnumGetProgramInfo.E_GET_AUDIO_STANDARD, curNum);
            }
            index = AtvSystemStandard.EnumAtvSystemStandard.getOrdinalThroughValue(soundindx);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        Log.d(TAG ,"getAtvSoundSystem, return int " + index);  
        // A -1 ordinal from the conversion is reported as 0, so callers always get a non-negative
        // index.
        return index == -1 ? 0 : index;
    }

    /**
     * Raw video standard value stored for the current channel, with no conversion; 0 when the scan
     * manager is missing or throws.
     */
    public int getAtvVideoSystem() throws RemoteException {
        int curNum = getCurrentChannelNumber(), res = 0;
        try {
            if(AtvManager.getAtvScanManager() != null){
                res = AtvManager.getAtvScanManager().getAtvProgramInfo(
                        EnumGetProgramInfo.E_GET_VIDEO_STANDARD_OF_PROGRAM, curNum);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        Log.d(TAG ,"getAtvVideoSystem, return int " + res);  
        return res;
    }

    /**
     * Reads the current channel number from the channel manager and limits it according to the
     * input source.
     */
    public int getCurrentChannelNumber() throws RemoteException {
     
        int res = 0;
        try {
            if(TvManager.getInstance() != null){
                 res = TvManager.getInstance().getChannelManager().getCurrChannelNumber();
            }
           
            // Out-of-range numbers are clamped to the maximum for the current source
            if (getCurrentInputSource() == EnumInputSource.E_INPUT_SOURCE_ATV.ordinal()) {
                // Example: on ATV a reported 300 or -1 becomes 255; on any other source 1200
                // becomes 1000 while 500 is kept.
                if (res > max_atv_count || res < 0) {
                    Log.d("Mapp", "getatvCurrentChannelNumber error:" + res);
                    res = max_atv_count;
                }
            } else {
                if (res > max_dtv_count || res < 0) {
                    Log.d("Mapp", "getdtvCurrentChannelNumber error:" + res);
                    res = max_dtv_count;
                }
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        Log.d(TAG ,"getCurrentChannelNumber, return int " + res);  
        return res;
    }

 
    /**
     * Ends ATV auto-tuning and marks the status idle when no exception occurs; returns the
     * library's result, or false without a scan manager.
     */
    public boolean stopAtvAutoTuning() throws RemoteException {
        Log.d(TAG , "stopAtvAutoTuning");
        boolean result = false;
        try {
            if(AtvManager.getAtvScanManager() != null){
                result = AtvManager.getAtvScanManager().setAutoTuningEnd();
            }
            tv_tuning_status = TV_TS_STATUS.E_TS_NONE;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    } 

        /**
         * Pauses ATV auto-tuning and records E_TS_ATV_SCAN_PAUSING; resumeAtvAutoTuning undoes it
         * by recording E_TS_ATV_AUTO_TUNING.
         */
        public boolean pauseAtvAutoTuning() throws RemoteException {
        Log.d(TAG , "pauseAtvAutoTuning");  
        boolean result = false;
        try {
            if(AtvManager.getAtvScanManager() != null){
                result = AtvManager.getAtvScanManager().setAutoTuningPause();
            }
            tv_tuning_status = TV_TS_STATUS.E_TS_ATV_SCAN_PAUSING;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

        public boolean resumeAtvAutoTuning() throws RemoteException {
        Log.d(TAG , "resumeAtvAutoTuning");
        boolean result = false;
        try {
            if(AtvManager.getAtvScanManager() != null){
                result = AtvManager.getAtvScanManager().setAutoTuningResume();
            }
            tv_tuning_status = TV_TS_STATUS.E_TS_ATV_AUTO_TUNING;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

           /**
            * Selects program u32Number with the given service type ordinal narrowed to short and a
            * fixed third argument of 0; the return value is always false.
            */
           private boolean programSel(int u32Number, int u8ServiceType) {
           Log.d("TuningService", "programSel:" + u32Number + "u8ServiceType" + u8ServiceType);
           try {
               if(TvManager.getInstance() != null){
                    TvManager.getInstance().getChannelManager().selectProgram(u32Number, (short) u8ServiceType, 0);
               }
           } catch (TvCommonException e) {
               e.printStackTrace();
           }
           return false;
       }

 
 
       /**
        * Selects an ATV channel through programSel; the return value is always 0, whatever the
        * selection does.
        */
       public int setAtvChannel(int ChannelNumber) throws RemoteException {
           Log.d(TAG ,"setAtvChannel, paras ChannelNumber is " + ChannelNumber);  
           programSel(ChannelNumber, MEMBER_SERVICETYPE.E_SERVICETYPE_ATV.ordinal());
           return 0;
       }
 
       /**
        * eSoundSystem is a raw system standard value, not an ordinal; it is turned into an ordinal
        * first, and values that do not map to a valid index are ignored, yet the method returns
        * true in every case.
        */
       public boolean setAtvForceSoundSystem(int eSoundSystem) throws RemoteException {
        Log.d(TAG ,"setAtvForceSoundSystem , paras eSoundSystem is " + eSoundSystem);
        try {
            int soundOrdinal = AtvSystemStandard.EnumAtvSystemStandard.getOrdinalThroughValue(eSoundSystem);
            if(TvManager.getInstance() != null
                    && isValidIndex(soundOrdinal, AtvSystemStandard.EnumAtvSystemStandard.values().length)){
                TvManager.getInstance().getAudioManager().setAtvSoundSystem(AtvSystemStandard.EnumAtvSystemStandard
                    .values()[soundOrdinal]);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Forces the ATV decoder to the video standard at ordinal eVideoSystem and stores the same raw
     * number as the current program's video standard.
     */
    public boolean setAtvForceVedioSystem(int eVideoSystem) throws RemoteException {
        Log.d(TAG ,"setAtvForceVedioSystem , paras eVideoSystem is " + eVideoSystem);       
        // The current channel is read before validation, so an invalid eVideoSystem still causes
        // the channel manager query.
        int curNum = getCurrentChannelNumber(), res = eVideoSystem;
        try {
            if (!isValidIndex(eVideoSystem, EnumAvdVideoStandardType.values().length)) {
                return false;
            }
            if(AtvManager.getAtvPlayerManager() != null){
                 AtvManager.getAtvPlayerManager().forceVideoStandard(
                    EnumAvdVideoStandardType.values()[eVideoSystem]);
            }

            // The decoder has already been forced at this point, so a missing scan manager returns
            // false with the standard applied but not saved on the program.
            if(AtvManager.getAtvScanManager() == null){
                return false;
            }
            return AtvManager.getAtvScanManager().setAtvProgramInfo(
                    EnumSetProgramInfo.E_SET_VIDEO_STANDARD_OF_PROGRAM, curNum, res);

        } catch (TvCommonException e) {
            e.printStackTrace();
            return false;
        }
    }

      /**
       * Cmd is an ordinal of EnumSetProgramInfo; the library's boolean result is mapped to 1 or 0,
       * and 0 is also returned for invalid Cmd or a missing scan manager.
       */
      public int setAtvProgramInfo(int Cmd, int Program, int Param2) throws RemoteException {
          Log.d(TAG ,"setAtvProgramInfo, paras Cmd is " + Cmd + " Program is " + Program + " Param2 is " + Param2);     
          int res = 0;
          try {
              if(AtvManager.getAtvScanManager() != null
                      && isValidIndex(Cmd, EnumSetProgramInfo.values().length)){
                    res = AtvManager.getAtvScanManager().setAtvProgramInfo( EnumSetProgramInfo.values()[Cmd], Program, Param2) ? 1 : 0;
              }

          } catch (TvCommonException e) {
              e.printStackTrace();
          }

          return res;
      }

    /**
     * Closes DTV subtitles; false when the subtitle manager cannot be obtained, is null, or the
     * close call throws.
     */
    public boolean closeSubtitle() throws RemoteException {
        Log.d(TAG ,"closeSubtitle");
        SubtitleManager sm = null;
        try {
            sm = DtvManager.getSubtitleManager();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        if(sm != null){
            try {
                return sm.closeSubtitle();
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
            return false;
        }else {
            return false;
        }
    }

    /**
     * Mirror of addProgramToFavorite, using the same value-based lookup of the favorite list.
     */
    public void deleteProgramFromFavorite(int favoriteId, int programNo, int programType, int programId)
            throws RemoteException {
        Log.d(TAG ,"deleteProgramFromFavorite, paras favoriteId is " + favoriteId + " programNo is " + programNo + " programType is " + programType + " programId is " + programId);   
        EnumFavoriteId enumFavoriteId = null;
        for (EnumFavoriteId en : EnumFavoriteId.values()) {
            if (en.getValue() == favoriteId) {
                enumFavoriteId = en;
                break;
            }
        }
        try {
            if (TvManager.getInstance() != null) {
                TvManager.getInstance().getChannelManager().deleteProgramFromFavorite(enumFavoriteId, programNo, (short) programType, programId);
            }  
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to DTV if needed, starts a DVB-C auto scan and records E_TS_DTV_AUTO_TUNING; the
     * return value is always false, so callers cannot tell success from it.
     */
    public boolean startDtvAutoScan() throws RemoteException {
        makeSourceDtv();
        Log.d(TAG ,"startDtvAutoScan"); 
        try {
            if(DtvManager.getDvbcScanManager() != null){
                DtvManager.getDvbcScanManager().startAutoScan();
            }   
            tv_tuning_status = TV_TS_STATUS.E_TS_DTV_AUTO_TUNING;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * DTV counterpart of makeSourceAtv; also called by the manual scan methods and by
     * switchMSrvDtvRouteCmd.
     */
    private void makeSourceDtv() {

        if (getCurrentInputSource() != EnumInputSource.E_INPUT_SOURCE_DTV.ordinal()) {
            Log.d("Tvapp", "makeSourceDtv");
            setInputSource(EnumInputSource.E_INPUT_SOURCE_DTV);
        }
    }

    /**
     * Starts a DVB-C full scan but records E_TS_DTV_AUTO_TUNING, the same status as the auto scan;
     * returns false in every case.
     */
    public boolean startDtvFullScan() throws RemoteException {
        makeSourceDtv();
        Log.d(TAG ,"startDtvFullScan");  
        try {
            if(DtvManager.getDvbcScanManager() != null){
                DtvManager.getDvbcScanManager().startFullScan();
            }
            tv_tuning_status = TV_TS_STATUS.E_TS_DTV_AUTO_TUNING;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a single space when there are no ATV programs or programNo is at or beyond the
     * count, and null when the scan manager is missing or throws.
     */
    public String getAtvStationName(int programNo) throws RemoteException {
        String sn = null;
        // E_COUNT_ATV's ordinal is passed because getProgramCount expects an ordinal of
        // EnumProgramCountType.
        int atvProgCount = getProgramCount(EnumProgramCountType.E_COUNT_ATV.ordinal());
        if (atvProgCount == 0 || programNo >= atvProgCount) {
            Log.e("TvApp", "getAtvStationName null");
            return " ";
        }

        try {
             if(AtvManager.getAtvScanManager() != null){
                sn = AtvManager.getAtvScanManager().getAtvStationName(programNo);
             }
             
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return sn;
    }


    /**
     * programCountType is an ordinal of EnumProgramCountType; 0 is returned when it is out of
     * range, TvManager is missing, or the query throws.
     */
    public int getProgramCount(int programCountType) throws RemoteException {
        int pc = 0;
        try {
           if(TvManager.getInstance() != null
                   && isValidIndex(programCountType, EnumProgramCountType.values().length)){
                 pc = TvManager.getInstance().getChannelManager().getProgramCount(EnumProgramCountType.values()[programCountType]);
           }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
         Log.d("TuningService", "getProgramCount:" + pc);  
         return pc;
    }

    /**
     * Passes the track index straight to the DVB player manager with no range check here.
     */
    public void switchAudioTrack(int track) throws RemoteException {
        Log.d(TAG ,"switchAudioTrack , paras track is " + track);  

        try {
            if(DtvManager.getDvbPlayerManager() != null){
                DtvManager.getDvbPlayerManager().switchAudioTrack(track);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * memberCountry is an ordinal of EnumCountry.
     */
    public void setSystemCountry(int memberCountry) throws RemoteException {
        Log.d(TAG ,"setSystemCountry , paras memberCountry is " + memberCountry);  
        EnumCountry mc = EnumCountry.E_UK;
        try {
            // Only China, Taiwan and Brazil are passed on; any other country falls back to UK
            switch (isValidIndex(memberCountry, TvOsType.EnumCountry.values().length)
                    ? TvOsType.EnumCountry.values()[memberCountry] : TvOsType.EnumCountry.E_UK){
                case E_CHINA :
                case E_TAIWAN :
                case E_BRAZIL :{
                    // Example: the ordinal of E_BRAZIL keeps E_BRAZIL, the ordinal of any other
                    // listed country yields E_UK, and an out-of-range value such as -1 switches on
                    // E_UK and also ends in E_UK through the default branch.
                    mc = TvOsType.EnumCountry.values()[memberCountry];
                    break;
                }
                default : {
                    mc = TvOsType.EnumCountry.E_UK;
                    break;
                }
            }
            if(DtvManager.getDvbPlayerManager() != null){
                // Indexing values() with mc.ordinal() yields mc itself.
                DtvManager.getDvbPlayerManager().setCountry(TvOsType.EnumCountry
                    .values()[mc.ordinal()]);
            }
            
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cmd is an ordinal of EnumSetProgramCtrl; the two parameters are passed unchanged and the
     * return value is always 0.
     */
    public int setProgramCtrl(int Cmd, int u16Param2, int u16Param3) throws RemoteException {
        Log.d(TAG ,"setProgramCtrl, paras Cmd is " + Cmd + " u16Param2 is " + u16Param2 + " u16Param3 is " + u16Param3);    
        try {
            if(AtvManager.getAtvScanManager() != null
                    && isValidIndex(Cmd, EnumSetProgramCtrl.values().length)){
                AtvManager.getAtvScanManager().setProgramControl(EnumSetProgramCtrl.values()[Cmd], u16Param2, u16Param3);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sets the attribute at ordinal enpa to true for the given program; there is no way to clear
     * it through this method.
     */
    public void setProgramAttribute(int enpa, int programNo, int programType, int programId) throws RemoteException {
        Log.d(TAG ,"setProgramAttribute, paras enpa is " + enpa + " programNo is " + programNo + " programType is " + programType + " programId is " + programId);   
        try {
            boolean bv = true;
            if(TvManager.getInstance() != null
                    && isValidIndex(enpa, EnumProgramAttribute.values().length)){
                TvManager.getInstance().getChannelManager().setProgramAttribute(EnumProgramAttribute.values()[enpa], programNo, (short) programType, programId, bv);
            } 
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to the previous program looping over all programs; returns true even when TvManager is
     * missing or throws.
     */
    public boolean programDown() throws RemoteException {
        Log.d(TAG ,"programDown");
        
        try {
                if(TvManager.getInstance() != null){
                    TvManager.getInstance().getChannelManager().programDown(EnumProgramLoopType.E_PROG_LOOP_ALL);
                }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Moves to the next program with the same looping rule and unconditional true result as
     * programDown.
     */
    public boolean programUp() throws RemoteException {
        Log.d(TAG ,"programUp"); 

        try {
                if(TvManager.getInstance() != null){
                    TvManager.getInstance().getChannelManager().programUp(EnumProgramLoopType.E_PROG_LOOP_ALL);
                } 
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens the subtitle at index; false when the subtitle manager is unavailable or the call
     * throws.
     */
    public boolean openSubtitle(int index) throws RemoteException {
        Log.d(TAG ,"openSubtitle , paras index is " + index); 
        SubtitleManager sm = null;
        try {
            sm = DtvManager.getSubtitleManager();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        if(sm != null){
            try {
                return sm.openSubtitle(index);
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
            return false;
        }

        return false;
    }

    /**
     * True only when TvManager and its player manager exist and report a stable signal; any
     * failure gives false.
     */
    public boolean isSignalStabled() throws RemoteException {
        Log.d(TAG ,"isSignalStabled"); 
        if (TvManager.getInstance() != null) {
            if(TvManager.getInstance().getPlayerManager() != null){
                try {
                    return TvManager.getInstance().getPlayerManager().isSignalStable();
                } catch (TvCommonException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Ordinal of the detected video standard, or -1 when TvManager is missing or throws.
     */
    public int getVideoStandard() throws RemoteException {
        int videoStandard = -1;

        try {
            if (TvManager.getInstance() != null) {
                videoStandard =  TvManager.getInstance().getPlayerManager().getVideoStandard().ordinal();
            }
            Log.d(TAG ,"getVideoStandard, return int " + videoStandard);  
            return videoStandard;    
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        return videoStandard;
    }

    /**
     * enpa is an ordinal of EnumProgramAttribute; returns false when it is out of range, TvManager
     * is missing, or the query throws.
     */
    public boolean getProgramAttribute(int enpa, int programNo, int programType, int programId) throws RemoteException{
        Log.d(TAG ,"getProgramAttribute, paras enpa is " + enpa + " programNo is " + programNo + " programType is " + programType + " programId is " + programId); 
        boolean bres = false;

        try {
             if(TvManager.getInstance() != null
                     && isValidIndex(enpa, EnumProgramAttribute.values().length)){
                 bres = TvManager.getInstance().getChannelManager().getProgramAttribute(EnumProgramAttribute.values()[enpa], programNo, (short)programType, programId);
             }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
            
        return bres;
    }

    /**
     * Cmd is an ordinal of EnumGetProgramCtrl; the library's value is returned, or 0 when Cmd is
     * invalid, the scan manager is missing, or the query throws.
     */
    public int getProgramCtrl(int Cmd, int u16Param2, int u16Param3) throws RemoteException{
        Log.d(TAG ,"getProgramCtrl, paras Cmd is " + Cmd + " u16Param2 is " + u16Param2 + " u16Param3 is " + u16Param3); 
        int res = 0;
        
        try {
            if(AtvManager.getAtvScanManager() != null
                    && isValidIndex(Cmd, EnumGetProgramCtrl.values().length)){
                res = AtvManager.getAtvScanManager().getProgramControl(EnumGetProgramCtrl.values()[Cmd], u16Param2, u16Param3);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        Log.d(TAG ,"getProgramCtrl, return int " + res);
        return res;
    }

    /**
     * Ordinal of the current ATV MTS mode; falls back to the mono ordinal when TvManager is
     * missing or throws.
     */
    public int getSIFMtsMode() throws RemoteException {
        if(TvManager.getInstance() != null){
            try {
                return TvManager.getInstance().getAudioManager().getAtvMtsMode().ordinal();
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
        }
        int mtsMode = EnumAtvAudioModeType.E_ATV_AUDIOMODE_MONO.ordinal();
        Log.d(TAG ,"getSIFMtsMode, return int " + mtsMode);
        return mtsMode;
    }

    /**
     * Country is read from the database rather than from the player, so it reflects the stored
     * setting, not what setSystemCountry last passed to the player.
     */
    public int getSystemCountry() throws RemoteException {
       int country = db.queryCountry();
       Log.d(TAG ,"getSystemCountry, return int " + country);    
       return country;
    }

    /**
     * Returns the subtitle info from the subtitle manager, or null when the manager cannot be
     * obtained or the query throws.
     */
    public DtvSubtitleInfo getSubtitleInfo() throws RemoteException {
        DtvSubtitleInfo tv = null;
        SubtitleManager sm = null;
        try {
            sm = DtvManager.getSubtitleManager();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        if(sm !=null){
            try {
                tv = sm.getSubtitleInfo();
                // Reads fields of tv directly, so a null result from getSubtitleInfo would throw
                // NullPointerException here.
                Log.d(TAG ,"getSubtitleInfo(), return DtvSubtitleInfo currentSubtitleIndex = " +tv.currentSubtitleIndex + ", subtitleServiceNumber = " + tv.subtitleServiceNumber + ", subtitleOn = " + tv.subtitleOn);
                return tv;
            } catch (TvCommonException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Switches to DTV if needed and tunes the given frequency in kHz; returns true even if the
     * player manager is missing or throws.
     */
    public boolean setDtvManualScanByFreq(int FrequencyKHz) throws RemoteException{
        makeSourceDtv();
        Log.d(TAG ,"setDtvManualScanByFreq , paras FrequencyKHz is " + FrequencyKHz); 
        try {
            if(DtvManager.getDvbPlayerManager() != null){
                DtvManager.getDvbPlayerManager().setManualTuneByFreq(FrequencyKHz);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Like the frequency variant but tunes by RF channel number, narrowed to short.
     */
    public boolean setDtvManualScanByRF(int RFNum) throws RemoteException{
        makeSourceDtv();
        Log.d(TAG ,"setDtvManualScanByRF, paras RFNum is " + RFNum); 
        try {
            if(DtvManager.getDvbPlayerManager() != null){
                DtvManager.getDvbPlayerManager().setManualTuneByRf((short) RFNum);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Pauses the DVB-C scan and records E_TS_DTV_SCAN_PAUSING; the return value is always false.
     */
    public boolean pauseDtvScan() throws RemoteException{
        Log.d(TAG ,"pauseDtvScan"); 
        try {
            if(DtvManager.getDvbcScanManager() != null){
                DtvManager.getDvbcScanManager().pauseScan();
            }
            tv_tuning_status = TV_TS_STATUS.E_TS_DTV_SCAN_PAUSING;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts playback of the current DTV program; the return value is always false.
     */
    public boolean playDtvCurrentProgram() throws RemoteException {
        Log.d(TAG ,"playDtvCurrentProgram");
        try {
            if(DtvManager.getDvbPlayerManager() != null){
                DtvManager.getDvbPlayerManager().playCurrentProgram();
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resumes the DVB-C scan and records E_TS_DTV_AUTO_TUNING, whichever kind of DTV scan was
     * paused.
     */
    public boolean resumeDtvScan() throws RemoteException {
        Log.d(TAG, "resumeDtvScan");
        try {
            if(DtvManager.getDvbcScanManager() != null){
                DtvManager.getDvbcScanManager().resumeScan();
            }
            tv_tuning_status = TV_TS_STATUS.E_TS_DTV_AUTO_TUNING;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Applies the antenna type as a DTV route first, which may switch the source to DTV, and then
     * persists it in the database.
     */
    public void setDtvAntennaType(int type) throws RemoteException {
        Log.d(TAG ,"setDtvAntennaType , paras type is " + type);
        switchMSrvDtvRouteCmd((short)type);
        db.updateAntennaType(type);
    }

    /**
     * Switches to DTV if needed, starts a DVB-C manual scan and records E_TS_DTV_MANU_TUNING;
     * returns false in every case.
     */
    public boolean startDtvManualScan() throws RemoteException {
        makeSourceDtv();
        Log.d(TAG ,"startDtvManualScan"); 
        try {
            if(DtvManager.getDvbcScanManager() != null){
                DtvManager.getDvbcScanManager().startManualScan();
            }
            tv_tuning_status = TV_TS_STATUS.E_TS_DTV_MANU_TUNING;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Stops the DVB-C scan and marks the status idle when no exception occurs; returns false in
     * every case.
     */
    public boolean stopDtvScan() throws RemoteException {
        Log.d(TAG ,"stopDtvScan");
         try {
            if(DtvManager.getDvbcScanManager() != null){
                DtvManager.getDvbcScanManager().stopScan();
            }
            tv_tuning_status = TV_TS_STATUS.E_TS_NONE;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Ordinal of the language matching languageCode; -1 when TvManager is missing, and the
     * E_CHINESE ordinal when the lookup throws.
     */
    public int getCurrentLanguageIndex(String languageCode) throws RemoteException {
            Log.d(TAG ,"getCurrentLanguageIndex, paras languageCode is " + languageCode);
        try {
            int res = -1;
            if(TvManager.getInstance() != null){
                 res = TvManager.getInstance().getCurrentLanguageIndex(languageCode).ordinal();
                 Log.d(TAG ,"getCurrentLanguageIndex, return int " + res);
            }
            return res;
        } catch (TvCommonException e){
            e.printStackTrace();
            int res = EnumLanguage.E_CHINESE.ordinal();
            Log.d(TAG ,"getCurrentLanguageIndex, return int " + res);
            return res;
        }
    }

       /**
        * Sets whether the ATV player freezes the last picture during a channel change;
        * setChannelSwitchMode drives the same flag.
        */
       public void setChannelChangeFreezeMode(boolean freezeMode) throws RemoteException {
           Log.d(TAG ,"setChannelChangeFreezeMode, paras freezeMode is " + freezeMode);
           try {
                if(AtvManager.getAtvPlayerManager() != null){
                    AtvManager.getAtvPlayerManager().setChannelChangeFreezeMode(freezeMode);
                }
           } catch (TvCommonException e) {
               e.printStackTrace();
           }
       }

      
        /**
         * The three listener registration methods register nothing and always return false.
         */
        public boolean registerOnTvPlayerEventListener(int listener) throws RemoteException {
        return false;
    }

    public boolean registerOnDtvPlayerEventListener(int listener) throws RemoteException {
        return false;
    }

    public boolean registerOnAtvPlayerEventListener(int listener) throws RemoteException {
        return false;
    }

    /**
     * Switches the source to DTV if needed, then selects the DTV route narrowed to short; returns
     * false in every case.
     */
    public boolean switchMSrvDtvRouteCmd(int dtvRoute) throws RemoteException {
        makeSourceDtv();
        Log.d(TAG ,"switchMSrvDtvRouteCmd, paras dtvRoute is " + dtvRoute); 
         try {
            if(DtvManager.getDvbPlayerManager() != null){
                DtvManager.getDvbPlayerManager().switchDtvRoute((short) dtvRoute);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * rfSignalInfoType is an ordinal of RfInfo.EnumInfoType; null is returned when it is out of
     * range, the player manager is missing, or the query throws.
     */
    public RfInfo getRfInfo(int rfSignalInfoType, int rfChNo) throws RemoteException {
        Log.d(TAG ,"getRfInfo, paras rfSignalInfoType is " + rfSignalInfoType + " rfChNo is " + rfChNo); 
        RfInfo result = null;
        try {
            if(DtvManager.getDvbPlayerManager() != null
                    && isValidIndex(rfSignalInfoType, RfInfo.EnumInfoType.values().length)){
                result = DtvManager.getDvbPlayerManager().getRfInfo(RfInfo.EnumInfoType
                    .values()[rfSignalInfoType], rfChNo);
            }
            if (result != null) {
                Log.d(TAG ,"getRfInfo, return RfInfo frequency = " + result.frequency + ", isVHF = " + result.isVHF + ", rfName = " + result.rfName + ", rfPhyNum = " + result.rfPhyNum);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * eMode is an ordinal of EN_MS_CHANNEL_SWITCH_MODE; an invalid value returns false without
     * touching the database.
     */
    public boolean setChannelSwitchMode(int eMode) throws RemoteException {
        if (!isValidIndex(eMode, EN_MS_CHANNEL_SWITCH_MODE.values().length)) {
            return false;
        }
        EN_MS_CHANNEL_SWITCH_MODE mode = EN_MS_CHANNEL_SWITCH_MODE.values()[eMode];

        // The mode is persisted before the player is updated, so it is stored even if the freeze
        // call below fails.
        db.updateChSwMode(mode);

        // Black screen turns the ATV freeze off; every other mode turns it on, so the picture
        // freezes during channel changes.
        if (eMode == EN_MS_CHANNEL_SWITCH_MODE.MS_CHANNEL_SWM_BLACKSCREEN.ordinal()) {
            try {
                if(AtvManager.getAtvPlayerManager() != null){
                    AtvManager.getAtvPlayerManager().setChannelChangeFreezeMode(false);
                }
            } catch (TvCommonException e) {
                e.printStackTrace();
            }

        } else {
            try {
                if(AtvManager.getAtvPlayerManager() != null){
                    AtvManager.getAtvPlayerManager().setChannelChangeFreezeMode(true);
                }
            } catch (TvCommonException e) {
               e.printStackTrace();
            }

        }
        return true;
    }

    /**
     * Reads the stored mode, so it reports what setChannelSwitchMode saved, not the player's
     * current freeze flag.
     */
    public int getChannelSwitchMode() throws RemoteException{
        return db.queryChSwMode().ordinal();
    }

    /**
     * criteria must not be null because its queryIndex is logged first; eProgramInfoType is an
     * ordinal of EnumProgramInfoType, and null is returned when it is invalid or the query fails.
     */
    public ProgramInfo getProgramInfo(ProgramInfoQueryCriteria criteria, int eProgramInfoType)
        throws RemoteException{
        Log.d(TAG ,"getProgramInfo, paras ProgramInfoQueryCriteria is " + criteria.queryIndex + " EnumProgramInfoType is " + eProgramInfoType); 
        ProgramInfo programInfo = null;
        try {
            if(TvManager.getInstance() != null
                    && isValidIndex(eProgramInfoType, EnumProgramInfoType.values().length)){
                 programInfo = TvManager.getInstance().getChannelManager().getProgramInfo(criteria, EnumProgramInfoType.values()[eProgramInfoType]);
            }  
        } catch(TvCommonException e) {
            e.printStackTrace();
        }

        return programInfo;
    }

    /**
     * Returns the program's name, or an empty string when TvManager is missing or throws; progType
     * and progId are both narrowed to short.
     */
    public String getProgramName(int progNo, int progType, int progId)
        throws RemoteException {
        Log.d(TAG ,"getProgramName, paras progNo is " + progNo + " progType is " + progType + " progId is " + progId); 
        String programName = "";

        try {
                if(TvManager.getInstance() != null){
                    programName = TvManager.getInstance().getChannelManager().getProgramName(progNo, (short)progType, (short)progId);
                }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return programName;
    }

    /**
     * Audio info of the current DTV program, or null when the player manager is missing or throws.
     */
    public DtvAudioInfo getAudioInfo(){
        try {
            if(DtvManager.getDvbPlayerManager() != null){
               return  DtvManager.getDvbPlayerManager().getAudioInfo();
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return null;
    }
}
