/*
 * Stand-in for com.mstar.android.tvapi.dtv.common.EpgManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's EPG, filled from the broadcast (none here).
 */
package com.mstar.android.tvapi.dtv.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import android.text.format.Time;
import com.mstar.android.tvapi.common.vo.PresentFollowingEventInfo;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscEpgEventInfo;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscProgramInfo;
import com.mstar.android.tvapi.dtv.vo.DtvEitInfo;
import com.mstar.android.tvapi.dtv.vo.DtvType;
import com.mstar.android.tvapi.dtv.vo.EpgEventInfo;
import java.util.List;

/**
 * Every getter asks a TvState for a key, passing the query arguments along with a fresh default:
 * an empty AtscEpgEventInfo, DtvEitInfo or PresentFollowingEventInfo, an empty list, 0 or an empty
 * string. Every other method only hands its name and arguments to set, and
 * beginToGetEventInformation returns true without reading any EPG data.
 */
public class EpgManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public void addingEpgPriority(AtscProgramInfo program, int priority) throws TvCommonException {
        mState.set("addingEpgPriority", new Object[] {program, priority});
    }

    public boolean beginToGetEventInformation(int programId, int channelId, int serviceType, int serviceNo) throws TvCommonException {
        mState.set("beginToGetEventInformation", new Object[] {programId, channelId, serviceType, serviceNo});
        return true;
    }

    public void endToGetEventInformation() throws TvCommonException {
        mState.set("endToGetEventInformation", new Object[] {});
    }

    public DtvEitInfo getEitInfo(boolean present) throws TvCommonException {
        return mState.get("EitInfo", new DtvEitInfo(), present);
    }

    public int getEpgEventOffsetTime(Time time, boolean start) throws TvCommonException {
        return mState.get("EpgEventOffsetTime", 0, time, start);
    }

    public int getEventCount(int channelId, int serviceType, int serviceNo, int source, Time time) throws TvCommonException {
        return mState.get("EventCount", 0, channelId, serviceType, serviceNo, source, time);
    }

    public AtscEpgEventInfo getEventExtendInfoByTime(int channelId, int serviceType, int serviceNo, int source, Time time) throws TvCommonException {
        return mState.get("EventExtendInfo", new AtscEpgEventInfo(), channelId, serviceType, serviceNo, source, time);
    }

    public List<EpgEventInfo> getEventInfo(short status, int option, Time time, int max) throws TvCommonException {
        return mState.get("EventInfo", new java.util.ArrayList<>(), status, option, time, max);
    }

    public AtscEpgEventInfo getEventInfoByTime(int channelId, int serviceType, int serviceNo, int source, Time time) throws TvCommonException {
        return mState.get("EventInfoByTime", new AtscEpgEventInfo(), channelId, serviceType, serviceNo, source, time);
    }

    public AtscEpgEventInfo getFirstEventInformation(Time time) throws TvCommonException {
        return mState.get("FirstEventInformation", new AtscEpgEventInfo(), time);
    }

    public AtscEpgEventInfo getNextEventInformation() throws TvCommonException {
        return mState.get("NextEventInformation", new AtscEpgEventInfo());
    }

    public void resetEpgProgramPriority() throws TvCommonException {
        mState.set("resetEpgProgramPriority", new Object[] {});
    }

    public String getEventDescriptor(short status, int option, Time time, DtvType.EnumEpgDescriptionType type) throws TvCommonException {
        return mState.get("EventDescriptor", "", status, option, time, type);
    }

    public PresentFollowingEventInfo getPresentFollowingEventInfo(short status, int option, boolean present, DtvType.EnumEpgDescriptionType type) throws TvCommonException {
        return mState.get("PresentFollowingEventInfo", new PresentFollowingEventInfo(), status, option, present, type);
    }
}
