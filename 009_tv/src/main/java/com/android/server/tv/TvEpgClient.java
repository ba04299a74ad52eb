/*
 * Exposes electronic programme guide queries over binder by forwarding each call to the EpgManager
 * that DtvManager returns, fetched anew on every call. Millisecond timestamps from callers are
 * turned into android.text.format.Time objects before they reach the manager. When the manager is
 * absent or throws TvCommonException, the stack trace is printed and a fallback is returned: null,
 * 0, -1, false, or true for the priority reset. The class keeps no state of its own, so any
 * position held between begin, first, next and end event calls lives in the manager.
 */
package com.android.server.tv;

import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;

import com.mstar.android.tv.ITvEpg;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.PresentFollowingEventInfo;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscEpgEventInfo;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscProgramInfo;
import com.mstar.android.tvapi.dtv.common.DtvManager;
import com.mstar.android.tvapi.dtv.common.EpgManager;
import com.mstar.android.tvapi.dtv.vo.DtvEitInfo;
import com.mstar.android.tvapi.dtv.vo.DtvType;
import com.mstar.android.tvapi.dtv.vo.EpgEventInfo;

import java.util.List;

/**
 * Binder stub whose methods look up the manager per call instead of caching it, so a manager that
 * appears after construction is still used.
 */
public class TvEpgClient extends ITvEpg.Stub {
    private static final String TAG = "TvEpgClient";

    public AtscEpgEventInfo getEventInfoByTime(int channelId, int serviceType, int serviceNo,
            int eitSrcType, long epgTime) throws RemoteException {
        // Time.set(long) reads epgTime as milliseconds since the epoch and fills the date fields
        // the manager expects.
        Time epgTime2 = new Time();
        epgTime2.set(epgTime);
        // Stays null if the manager is missing or throws, so a null reply covers both "no event"
        // and "failure".
        AtscEpgEventInfo result = null;
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager != null) {
                result = epgManager.getEventInfoByTime(channelId, serviceType, serviceNo, eitSrcType,
                        epgTime2);
            }
            if (result != null) {
                // Guarded by the null check because every logged value is a field read on result.
                Log.d(TAG, "getEventInfoByTime, return AtscEpgEventInfo durationTime = "
                        + result.durationTime + ", endTime = "
                        + result.endTime + ", sExtendedText = " + result.sExtendedText
                        + ", sName = " + result.sName
                        + ", startTime = " + result.startTime + ", bHasCCInfo = " + result.bHasCCInfo
                        + ", enStrStatus = " + result.enStrStatus + ", stRating = " + result.stRating);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

    public AtscEpgEventInfo getEventExtendInfoByTime(int channelId, int serviceType, int serviceNo,
            int eitSrcType, long epgTime) throws RemoteException {
        // Logs the raw arguments before conversion, which helps compare the request with the reply
        // logged below.
        Log.d(TAG, "getEventExtendInfoByTime, paras majorNumber = " + channelId
                + ", minorNumber = " + serviceType + ", serviceNumber = " + serviceNo
                + ", programId = " + eitSrcType + ", baseTime = " + epgTime);
        Time epgTime2 = new Time();
        epgTime2.set(epgTime);
        // Same fallback rule as getEventInfoByTime: null unless the manager returns an event.
        AtscEpgEventInfo result = null;
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager != null) {
                result = epgManager.getEventExtendInfoByTime(channelId, serviceType, serviceNo,
                        eitSrcType, epgTime2);
            }
            if (result != null) {
                Log.d(TAG, "getEventInfoByTime, return AtscEpgEventInfo durationTime = "
                        + result.durationTime + ", endTime = "
                        + result.endTime + ", sExtendedText = " + result.sExtendedText
                        + ", sName = " + result.sName
                        + ", startTime = " + result.startTime + ", bHasCCInfo = " + result.bHasCCInfo
                        + ", enStrStatus = " + result.enStrStatus + ", stRating = " + result.stRating);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Nothing is returned, so a missing manager or a thrown exception is invisible to the caller
     * apart from the printed trace.
     */
    public void addingEpgPriority(AtscProgramInfo programInfo, int addingPriority)
            throws RemoteException {
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager != null) {
                epgManager.addingEpgPriority(programInfo, addingPriority);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    public boolean resetEPGProgPriority() throws RemoteException {
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager != null) {
                epgManager.resetEpgProgramPriority();
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        // True is returned on every path, including a missing manager or an exception, so the
        // reply cannot signal failure.
        return true;
    }

    public int getEventCount(int channelId, int serviceType, int serviceNo, int eitSrcType,
            long epgTime) throws RemoteException {
        Time epgTime2 = new Time();
        epgTime2.set(epgTime);
        // Both a missing manager and an exception yield 0, which a caller cannot tell apart from a
        // time with no events.
        int result = 0;
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager == null) {
                return 0;
            }
            result = epgManager.getEventCount(channelId, serviceType, serviceNo, eitSrcType,
                    epgTime2);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean beginToGetEventInformation(int programId, int channelId, int serviceType,
            int serviceNo) throws RemoteException {
        // False covers a missing manager, an exception and a manager that reports false.
        boolean result = false;
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager == null) {
                return false;
            }
            result = epgManager.beginToGetEventInformation(programId, channelId, serviceType,
                    serviceNo);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns nothing; with no manager the call is skipped without notice.
     */
    public void endToGetEventInformation() throws RemoteException {
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager != null) {
                epgManager.endToGetEventInformation();
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the start time is passed; which programme is scanned comes from the manager, not from
     * this method.
     */
    public AtscEpgEventInfo getFirstEventInformation(long epgTime) throws RemoteException {
        Time epgTime2 = new Time();
        epgTime2.set(epgTime);
        AtscEpgEventInfo result = null;
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager == null) {
                return null;
            }
            result = epgManager.getFirstEventInformation(epgTime2);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Takes no arguments, so the event returned depends entirely on what the manager kept from
     * earlier calls.
     */
    public AtscEpgEventInfo getNextEventInformation() throws RemoteException {
        AtscEpgEventInfo result = null;
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager == null) {
                return null;
            }
            result = epgManager.getNextEventInformation();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int getEpgEventOffsetTime(long timeUtc, boolean fStartTime) throws RemoteException {
        Time timeUtc2 = new Time();
        timeUtc2.set(timeUtc);
        // -1 is the reply both for a missing manager and for an exception, as well as for whatever
        // the manager itself returns.
        int result = -1;
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager == null) {
                return -1;
            }
            // fStartTime is passed through unchanged; this method does not interpret it.
            result = epgManager.getEpgEventOffsetTime(timeUtc2, fStartTime);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

    public DtvEitInfo getEitInfo(boolean bPresent) throws RemoteException {
        DtvEitInfo result = null;
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager == null) {
                return null;
            }
            // bPresent is passed straight to the manager, which chooses what EIT data to return
            // for it.
            result = epgManager.getEitInfo(bPresent);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return result;
    }

    public List<EpgEventInfo> getEventInfo(int eStatus, int option, long epgTime,
            int maxEventInfoCount) throws RemoteException {
        Time epgTime2 = new Time();
        epgTime2.set(epgTime);
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager == null) {
                return null;
            }
            // The cast keeps only the low 16 bits of eStatus, so 65537 reaches the manager as 1
            // and 32768 as -32768.
            return epgManager.getEventInfo((short) eStatus, option, epgTime2, maxEventInfoCount);
        } catch (TvCommonException e) {
            e.printStackTrace();
            // Here the fallback is returned inside the catch block rather than through a shared
            // result variable.
            return null;
        }
    }

    public String getEventDescriptor(int eStatus, int option, long epgTime, int descType)
            throws RemoteException {
        Time epgTime2 = new Time();
        epgTime2.set(epgTime);
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager == null) {
                return null;
            }
            // descType is used as an ordinal index into the enum's values() array; the range check
            // turns -1 or types.length into a null reply instead of an
            // ArrayIndexOutOfBoundsException.
            DtvType.EnumEpgDescriptionType[] types = DtvType.EnumEpgDescriptionType.values();
            if (descType < 0 || descType >= types.length) {
                return null;
            }
            DtvType.EnumEpgDescriptionType type;
            type = types[descType];
            // eStatus is narrowed to short here as well, with the same truncation as in
            // getEventInfo.
            return epgManager.getEventDescriptor((short) eStatus, option, epgTime2,
                    type);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other event queries, no time is converted; fpresent is passed through for the
     * manager to use.
     */
    public PresentFollowingEventInfo getPresentFollowingEventInfo(int eStatus, int option,
            boolean fpresent, int descType) throws RemoteException {
        try {
            EpgManager epgManager = null;
            epgManager = DtvManager.getEpgManager();
            if (epgManager == null) {
                return null;
            }
            // Same ordinal lookup and bounds rule as getEventDescriptor.
            DtvType.EnumEpgDescriptionType[] types = DtvType.EnumEpgDescriptionType.values();
            if (descType < 0 || descType >= types.length) {
                return null;
            }
            DtvType.EnumEpgDescriptionType type;
            type = types[descType];
            return epgManager.getPresentFollowingEventInfo((short) eStatus, option, fpresent,
                    type);
        } catch (TvCommonException e) {
            e.printStackTrace();
            return null;
        }
    }

}
