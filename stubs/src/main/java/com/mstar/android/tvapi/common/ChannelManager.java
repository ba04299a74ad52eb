/*
 * Stand-in for com.mstar.android.tvapi.common.ChannelManager, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's channel list: current channel, favourites, names and attributes.
 */
package com.mstar.android.tvapi.common;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EnumFavoriteId;
import com.mstar.android.tvapi.common.vo.EnumFirstServiceInputType;
import com.mstar.android.tvapi.common.vo.EnumFirstServiceType;
import com.mstar.android.tvapi.common.vo.EnumProgramAttribute;
import com.mstar.android.tvapi.common.vo.EnumProgramCountType;
import com.mstar.android.tvapi.common.vo.EnumProgramInfoType;
import com.mstar.android.tvapi.common.vo.EnumProgramLoopType;
import com.mstar.android.tvapi.common.vo.ProgramInfo;
import com.mstar.android.tvapi.common.vo.ProgramInfoQueryCriteria;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscMainListChannelInformation;

public class ChannelManager {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public void addProgramToFavorite(EnumFavoriteId favorite, int programNo, short programType, int programId) throws TvCommonException {
        // Membership is marked with true under the favourite and program keys.
        // deleteProgramFromFavorite writes null there rather than removing the entry.
        mState.set("Favorite", favorite, programNo, programType, programId, true);
    }

    public void deleteProgramFromFavorite(EnumFavoriteId favorite, int programNo, short programType, int programId) throws TvCommonException {
        mState.set("Favorite", favorite, programNo, programType, programId, null);
    }

    public boolean changeDtvToManualFirstService(int rf) throws TvCommonException {
        mState.set("changeDtvToManualFirstService", new Object[] {rf});
        return true;
    }

    public boolean changeProgramList() throws TvCommonException {
        mState.set("changeProgramList", new Object[] {});
        return true;
    }

    public boolean changeToFirstService(EnumFirstServiceInputType inputType, EnumFirstServiceType serviceType) throws TvCommonException {
        mState.set("changeToFirstService", new Object[] {inputType, serviceType});
        return true;
    }

    public boolean deleteAllMainList() throws TvCommonException {
        mState.set("deleteAllMainList", new Object[] {});
        return true;
    }

    public boolean deleteAtvMainList() throws TvCommonException {
        mState.set("deleteAtvMainList", new Object[] {});
        return true;
    }

    public boolean deleteDtvMainList() throws TvCommonException {
        mState.set("deleteDtvMainList", new Object[] {});
        return true;
    }

    public boolean deleteChannelInformationByRf(short rf) throws TvCommonException {
        mState.set("deleteChannelInformationByRf", new Object[] {rf});
        return true;
    }

    public boolean genMixProgList(boolean backup) throws TvCommonException {
        mState.set("genMixProgList", new Object[] {backup});
        return true;
    }

    public int getCurrChannelNumber() throws TvCommonException {
        return mState.get("CurrChannelNumber", 0);
    }

    public AtscMainListChannelInformation getCurrentChannelInformation() throws TvCommonException {
        return mState.get("CurrentChannelInformation", new AtscMainListChannelInformation());
    }

    public ProgramInfo getCurrentProgramInfo() throws TvCommonException {
        return mState.get("CurrentProgramInfo", new ProgramInfo());
    }

    public boolean getProgramAttribute(EnumProgramAttribute attribute, int programNo, short programType, int programId) throws TvCommonException {
        return mState.get("ProgramAttribute", false, attribute, programNo, programType, programId);
    }

    public boolean setProgramAttribute(EnumProgramAttribute attribute, int programNo, short programType, int programId, boolean value) throws TvCommonException {
        mState.set("ProgramAttribute", attribute, programNo, programType, programId, value);
        return true;
    }

    public int getProgramCount(EnumProgramCountType type) throws TvCommonException {
        return mState.get("ProgramCount", 0, type);
    }

    public ProgramInfo getProgramInfo(ProgramInfoQueryCriteria criteria, EnumProgramInfoType type) throws TvCommonException {
        return mState.get("ProgramInfo", new ProgramInfo(), criteria, type);
    }

    public ProgramInfo getProgramInfo(int index) throws TvCommonException {
        return mState.get("ProgramInfo", new ProgramInfo(), index);
    }

    public String getProgramName(int programNo, short programType, short programId) throws TvCommonException {
        return mState.get("ProgramName", "", programNo, programType, programId);
    }

    public boolean setProgramName(int majorNumber, int minorNumber, String name) throws TvCommonException {
        mState.set("ProgramName", majorNumber, minorNumber, name);
        return true;
    }

    /**
     * minorNumber is ignored and only the major number becomes the current channel, so 7-1 and 7-2
     * both read back as 7.
     */
    public boolean selectProgram(int majorNumber, int minorNumber) throws TvCommonException {
        mState.set("CurrChannelNumber", majorNumber); return true;
    }

    /**
     * serviceType and programId are ignored and only the number is stored.
     */
    public boolean selectProgram(int number, short serviceType, int programId) throws TvCommonException {
        mState.set("CurrChannelNumber", number); return true;
    }

    /**
     * The loop type and the channel list are ignored. The stored number only goes up by one, so 5
     * becomes 6, and programDown takes 0 to -1.
     */
    public boolean programUp(EnumProgramLoopType loop) throws TvCommonException {
        mState.set("CurrChannelNumber", getCurrChannelNumber() + 1); return true;
    }

    public boolean programDown(EnumProgramLoopType loop) throws TvCommonException {
        mState.set("CurrChannelNumber", getCurrChannelNumber() - 1); return true;
    }
}
