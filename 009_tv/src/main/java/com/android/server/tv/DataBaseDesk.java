/*
 * Declares the store for the TV settings that persist: country and antenna, the channel-switch
 * mode, 3D settings per input source, Canadian and US rating locks, the RRT5 rating tables, a
 * version counter and input blocking. The settings come in query/update pairs, and
 * DataBaseDeskImpl implements them over SQLite. The channel-switch mode is stored as its enum
 * ordinal, so the declaration order of its constants is part of the stored data.
 */
package com.android.server.tv;

import com.mstar.android.tvapi.dtv.atsc.vo.RR5RatingPair;
import com.mstar.android.tvapi.dtv.atsc.vo.Regin5DimensionInformation;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaMpaaRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaTvRatingInformation;

import java.util.List;

/**
 * The TV settings the clients keep across restarts: system setting, 3D mode per input source and the
 * V-chip and RRT5 locks.
 */
public interface DataBaseDesk {
    /** Channel switch behaviour: a black screen, or the last picture frozen until the new one. */
    enum EN_MS_CHANNEL_SWITCH_MODE {
        /**
         * Stored by ordinal, so BLACKSCREEN is 0 and FREEZE is 1; the column default of 0
         * therefore reads back as BLACKSCREEN.
         */
        MS_CHANNEL_SWM_BLACKSCREEN,
        MS_CHANNEL_SWM_FREEZE,
    }

    /** Aspect ratios, in the order of the video_arc labels. */
    enum MAPI_VIDEO_ARC_Type {
        /**
         * Ordinals run in declaration order, from E_AR_DEFAULT at 0 to E_AR_DotByDot at 9.
         */
        E_AR_DEFAULT,
        E_AR_16x9,
        E_AR_4x3,
        E_AR_AUTO,
        E_AR_Panorama,
        E_AR_JustScan,
        E_AR_Zoom1,
        E_AR_Zoom2,
        E_AR_14x9,
        E_AR_DotByDot,
    }

    enum EN_ThreeD_Video_SELFADAPTIVE_DETECT {
        DB_ThreeD_Video_SELF_ADAPTIVE_DETECT_OFF,
        DB_ThreeD_Video_SELF_ADAPTIVE_DETECT_RIGHT_NOW,
        DB_ThreeD_Video_SELF_ADAPTIVE_DETECT_WHEN_SOURCE_CHANGE,
    }

    enum EN_ThreeD_Video_DISPLAYFORMAT {
        DB_ThreeD_Video_DISPLAYFORMAT_NONE,
        DB_ThreeD_Video_DISPLAYFORMAT_SIDE_BY_SIDE,
        DB_ThreeD_Video_DISPLAYFORMAT_TOP_BOTTOM,
        DB_ThreeD_Video_DISPLAYFORMAT_FRAME_PACKING,
        DB_ThreeD_Video_DISPLAYFORMAT_LINE_ALTERNATIVE,
        DB_ThreeD_Video_DISPLAYFORMAT_2DTO3D,
        DB_ThreeD_Video_DISPLAYFORMAT_AUTO,
        DB_ThreeD_Video_DISPLAYFORMAT_CHECK_BOARD,
        DB_ThreeD_Video_DISPLAYFORMAT_PIXEL_ALTERNATIVE,
        DB_ThreeD_Video_DISPLAYFORMAT_FRAME_ALTERNATIVE,
    }

    enum EN_ThreeD_Video_3DTO2D {
        DB_ThreeD_Video_3DTO2D_NONE,
        DB_ThreeD_Video_3DTO2D_SIDE_BY_SIDE,
        DB_ThreeD_Video_3DTO2D_TOP_BOTTOM,
        DB_ThreeD_Video_3DTO2D_FRAME_PACKING,
        DB_ThreeD_Video_3DTO2D_LINE_ALTERNATIVE,
        DB_ThreeD_Video_3DTO2D_FRAME_ALTERNATIVE,
        DB_ThreeD_Video_3DTO2D_AUTO,
    }

    enum EN_ThreeD_Video_3DOUTPUTASPECT {
        DB_ThreeD_Video_3DOUTPUTASPECT_FULLSCREEN,
        DB_ThreeD_Video_3DOUTPUTASPECT_CENTER,
        DB_ThreeD_Video_3DOUTPUTASPECT_AUTOADAPTED,
    }

    enum EN_ThreeD_Video_LRVIEWSWITCH {
        DB_ThreeD_Video_LRVIEWSWITCH_EXCHANGE,
        DB_ThreeD_Video_LRVIEWSWITCH_NOTEXCHANGE,
    }

    /**
     * This interface declares a read for the country but no update for it.
     */
    int queryCountry();

    /**
     * This interface declares an update for the antenna type but no query for it.
     */
    void updateAntennaType(int type);

    void updateChSwMode(EN_MS_CHANNEL_SWITCH_MODE mode);

    EN_MS_CHANNEL_SWITCH_MODE queryChSwMode();

    /**
     * field selects the column and inputSource selects the row; the implementation creates a
     * missing row for that source on first write.
     */
    void updateVideo3DMode(DataBaseDeskImpl.S3D_TABLE_FIELD field, int value, int inputSource);

    int queryVideo3DMode(DataBaseDeskImpl.S3D_TABLE_FIELD field, int inputSource);

    int queryCanadaEngRatingLock();

    void updateCanadaEngRatingLock(int rating);

    int queryCanadaFreRatingLock();

    void updateCanadaFreRatingLock(int rating);

    UsaMpaaRatingType queryVchipMpaaItem();

    void updateVchipMpaaItem(UsaMpaaRatingType item);

    UsaTvRatingInformation queryVchipSetting();

    /**
     * Takes one lock bitmask per US TV rating, six in all, and queryVchipSetting unpacks them back
     * into booleans.
     */
    void updateVchipSetting(int[] masks);

    boolean queryBlockUnlockUnrated();

    void updateBlockUnlockUnrated(boolean unlock);

    /**
     * Gives the number of RRT5 dimensions; the implementation counts the entries of
     * queryRRT5Dimension.
     */
    int queryRRT5NoDimension();

    List<Regin5DimensionInformation> queryRRT5Dimension();

    /**
     * Returns pairs 0 to count-1 of the given dimension.
     */
    List<RR5RatingPair> queryRR5RatingPair(int dimension, int count);

    /**
     * The argument order puts pair before dimension, the reverse of queryRR5RatingPair.
     */
    void updateRR5RatingPair(int pair, int dimension, int value);

    /**
     * Adds one to the stored version number.
     */
    void updateVersionNo();

    int queryBlockSysLockMode();

    void updateBlockSysLockMode(int mode);

    /**
     * The flags are kept as one comma-separated text value and come back as a new array.
     */
    int[] queryInputBlockFlag();

    void updateInputBlockFlag(int[] flags);
}
