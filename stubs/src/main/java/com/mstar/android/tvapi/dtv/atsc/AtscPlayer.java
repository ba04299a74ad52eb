/*
 * Stand-in for com.mstar.android.tvapi.dtv.atsc.AtscPlayer, part of the TV-chip vendor's TV API (the chip and its framework
 * are not rebuilt). The chip's ATSC player: captions, V-chip guidelines and locks.
 */
package com.mstar.android.tvapi.dtv.atsc;

import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EnumAntennaType;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscScanChannelNotify;
import com.mstar.android.tvapi.dtv.atsc.vo.EnumCanadaEngRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.EnumCanadaFreRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.EnumUsaTvRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.Region5RatingInformation;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaMpaaRatingType;

/**
 * Keeps captions, guidelines and unlocks in a TvState instead of the chip: each setter returns
 * true, startCc and stopCc only flip a stored flag, and the guidelines set here never change
 * getCurrentVChipBlockStatus, which stays false unless VChipBlockStatus is stored.
 */
public class AtscPlayer {
    private final com.mstar.android.tvapi.common.TvState mState = new com.mstar.android.tvapi.common.TvState();

    public boolean doesCcExist() throws TvCommonException {
        return mState.get("CcExist", false);
    }

    public void enterPassToUnlockByUser(boolean unlock) throws TvCommonException {
        mState.set("UnlockByUser", unlock);
    }

    public void enterPassToUnlockUnratedByUser(boolean unlock) throws TvCommonException {
        mState.set("UnlockUnratedByUser", unlock);
    }

    public int getCcMode() throws TvCommonException {
        return mState.get("CcMode", 0);
    }

    public void setCcMode(int mode) throws TvCommonException {
        mState.set("CcMode", mode);
    }

    public String getCurrentRatingInformation() throws TvCommonException {
        return mState.get("RatingInformation", "");
    }

    public boolean getCurrentVChipBlockStatus() throws TvCommonException {
        return mState.get("VChipBlockStatus", false);
    }

    public Region5RatingInformation getRRTInformation() throws TvCommonException {
        return mState.get("RRTInformation", new Region5RatingInformation());
    }

    public AtscScanChannelNotify getTSUpdateInfo(int index) throws TvCommonException {
        // Keys the stored notify by index; an index never stored gives a new AtscScanChannelNotify
        // on each call.
        return mState.get("TSUpdateInfo", new AtscScanChannelNotify(), index);
    }

    public boolean setAntennaType(EnumAntennaType type) throws TvCommonException {
        mState.set("AntennaType", type);
        return true;
    }

    public boolean setCanadaEngGuideline(EnumCanadaEngRatingType type) throws TvCommonException {
        mState.set("CanadaEngGuideline", type);
        return true;
    }

    public boolean setCanadaFreGuideline(EnumCanadaFreRatingType type) throws TvCommonException {
        mState.set("CanadaFreGuideline", type);
        return true;
    }

    public boolean setDynamicGuideline(short region, short dimension, short input) throws TvCommonException {
        mState.set("DynamicGuideline", region, dimension, input);
        return true;
    }

    public boolean setUsaTvGuideline(EnumUsaTvRatingType type, short rank) throws TvCommonException {
        mState.set("UsaTvGuideline", type, rank);
        return true;
    }

    public boolean setUsaMpaaGuideline(UsaMpaaRatingType.EnumUsaMpaaRatingType type, boolean nr) throws TvCommonException {
        mState.set("UsaMpaaGuideline", type, nr);
        return true;
    }

    public boolean setVChipGuideline(short ratingType, short row, short column, short value) throws TvCommonException {
        mState.set("VChipGuideline", ratingType, row, column, value);
        return true;
    }

    public boolean startCc() throws TvCommonException {
        mState.set("Cc", true);
        return true;
    }

    public boolean stopCc() throws TvCommonException {
        mState.set("Cc", false);
        return true;
    }
}
