/*
 * Serves the ATSC channel and parental-control calls of a binder interface by forwarding them to
 * the native TV layer. Channel-list and program calls go through TvManager's channel manager and
 * report false or null when TvManager has no instance or the call throws TvCommonException. V-chip
 * and guideline calls go through DtvManager's ATSC player manager instead. Rating-lock setters
 * first persist the choice through the database helper and then push it to the player with
 * setVChipGuideline, while the matching getters read only the database, so a stored value can
 * differ from the player's when a push fails. Each TvCommonException is printed and swallowed.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.mstar.android.tv.ITvAtscChannel;
import com.mstar.android.tvapi.common.ChannelManager;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EnumAntennaType;
import com.mstar.android.tvapi.common.vo.ProgramInfo;
import com.mstar.android.tvapi.dtv.atsc.AtscPlayer;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscMainListChannelInformation;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscScanChannelNotify;
import com.mstar.android.tvapi.dtv.atsc.vo.EnumCanadaEngRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.EnumCanadaFreRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.EnumUsaTvRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.EnumVChipRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.RR5RatingPair;
import com.mstar.android.tvapi.dtv.atsc.vo.Regin5DimensionInformation;
import com.mstar.android.tvapi.dtv.atsc.vo.Region5RatingInformation;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaMpaaRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaTvRatingInformation;
import com.mstar.android.tvapi.dtv.common.DtvManager;

import java.util.List;

public class TvAtscChannelClient extends ITvAtscChannel.Stub {
    private static final String TAG = "TvAtscChannelClient";
    private ChannelManager channelManager;
    private AtscPlayer matscplayer;
    /**
     * Persisted parental-control settings; the lock getters below answer from here, not from the
     * player.
     */
    private DataBaseDeskImpl database;

    public TvAtscChannelClient(Context context) {
        // The helper is obtained once per client from the given context and reused by every
        // database-backed method.
        database = DataBaseDeskImpl.getDataBaseMgrInstance(context);
    }

    /**
     * Returns false both when TvManager has no instance and when the channel manager throws, so a
     * caller cannot tell a failed delete from an absent TV service.
     */
    public boolean deleteAllMainList() throws RemoteException {
        try {
            if (TvManager.getInstance() == null)
                return false;
            else
                return TvManager.getInstance().getChannelManager().deleteAllMainList();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same null-check-and-forward pattern as deleteAllMainList, limited to the digital list.
     */
    public boolean deleteDtvMainList() throws RemoteException {
        try {
            if (TvManager.getInstance() == null)
                return false;
            else
                return TvManager.getInstance().getChannelManager().deleteDtvMainList();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same pattern again, limited to the analog list.
     */
    public boolean deleteAtvMainList() throws RemoteException {
        try {
            if (TvManager.getInstance() == null)
                return false;
            else
                return TvManager.getInstance().getChannelManager().deleteAtvMainList();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteChannelInformationByRf(int rfCh) throws RemoteException {
        try {
            if (TvManager.getInstance() == null)
                return false;
            else
                return TvManager.getInstance().getChannelManager()
                        .deleteChannelInformationByRf((short) rfCh);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Yields null when TvManager is absent or the lookup throws, so callers must null-check the
     * result.
     */
    public AtscMainListChannelInformation getCurrentChannelInformation() throws RemoteException {
        try {
            if (TvManager.getInstance() == null) {
                return null;
            } else {
                return TvManager.getInstance().getChannelManager().getCurrentChannelInformation();
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean changeProgramList() throws RemoteException {
        try {
            if (TvManager.getInstance() == null)
                return false;
            else
                return TvManager.getInstance().getChannelManager().changeProgramList();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public ProgramInfo getCurrentProgramInfo() throws RemoteException {
        try {
            if (TvManager.getInstance() == null) {
                return null;
            } else {
                return TvManager.getInstance().getChannelManager().getCurrentProgramInfo();
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Major and minor numbers are passed through unchanged; the result is the channel manager's
     * own success flag.
     */
    public boolean programSel(int majorNumber, int minorNumber) throws RemoteException {
        try {
            if (TvManager.getInstance() == null) {
                return false;
            } else {
                return TvManager.getInstance().getChannelManager().selectProgram(majorNumber, minorNumber);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Being void, this does nothing at all when TvManager has no instance, and a failure is
     * visible only in the log.
     */
    public void setProgramName(int majorNumber, int minorNumber, String programName) throws RemoteException {
        try {
            if (TvManager.getInstance() != null) {
                TvManager.getInstance().getChannelManager().setProgramName(majorNumber, minorNumber, programName);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike deleteChannelInformationByRf, the RF value is passed as a full int without narrowing.
     */
    public boolean changeDtvToManualFirstService(int rf) throws RemoteException {
        try {
            if (TvManager.getInstance() == null)
                return false;
            else
                return TvManager.getInstance().getChannelManager().changeDtvToManualFirstService(rf);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the stored lock level only; the player is not consulted.
     */
    public int getCanadaEngRatingLock() throws RemoteException {
        return database.queryCanadaEngRatingLock();
    }

    public int getCanadaFreRatingLock() throws RemoteException {
        return database.queryCanadaFreRatingLock();
    }

    /**
     * Returns null when the player manager throws.
     */
    public String getCurrentRatingInformation() throws RemoteException {
        try {
            return DtvManager.getAtscPlayerManager().getCurrentRatingInformation();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Region5RatingInformation getRRTInformation() throws RemoteException {
        try {
            return DtvManager.getAtscPlayerManager().getRRTInformation();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return null;
    }

    public UsaMpaaRatingType getUsaMpaaRatingLock() throws RemoteException {
        return database.queryVchipMpaaItem();
    }

    public UsaTvRatingInformation getUsaTvRatingLock() throws RemoteException {
        return database.queryVchipSetting();
    }

    /**
     * Clears every dynamic (region 5) rating lock to zero in both the database and the player,
     * then bumps the stored version number; always returns true.
     */
    public boolean resetRRTSetting() throws RemoteException {
        int value = 0;
        List<Regin5DimensionInformation> listRegin =  database.queryRRT5Dimension();
        // Dimension position i is used as the region index in both the database update and the
        // player call.
        for(int i=0;i<listRegin.size();i++){
            List<RR5RatingPair> listPair = database.queryRR5RatingPair(listRegin.get(i).index, listRegin.get(i).values_Defined);
            for(int j=0;j<listPair.size();j++){
                // Only pairs whose rR5RatingPair_id equals 1 are touched; for example, if
                // dimension 0 has three pairs and only the second has id 1, a single update for
                // (j=1, i=0) is made.
                if(listPair.get(j).rR5RatingPair_id == 1){
                    database.updateRR5RatingPair(j,i,value);
                    try {
                        // A player failure for one pair is logged and the loop continues, so the
                        // database may be cleared where the player is not.
                        DtvManager.getAtscPlayerManager().setVChipGuideline((short)EnumVChipRatingType.E_DYNAMIC.ordinal(), (short)i, (short)j, (short)value);
                    } catch (TvCommonException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after all pairs are processed, even if some player calls failed.
        database.updateVersionNo();
        return true;
    }

    /**
     * Stores the level, then sends it as the age argument with both controls zero; e.g. type 3
     * becomes setVChipGuideline(E_CANADA_ENG ordinal, 3, 0, 0). Returns true even when the push
     * throws.
     */
    public boolean setCanadaEngRatingLock(int enRatingType) throws RemoteException {
        database.updateCanadaEngRatingLock(enRatingType);
        try {
            DtvManager.getAtscPlayerManager().setVChipGuideline((short)EnumVChipRatingType.E_CANADA_ENG.ordinal(), (short)enRatingType, (short)0, (short)0);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same store-then-push sequence as the English lock, using the French rating type.
     */
    public boolean setCanadaFreRatingLock(int freRatingType) throws RemoteException {
        database.updateCanadaFreRatingLock(freRatingType);
        try {
            DtvManager.getAtscPlayerManager().setVChipGuideline((short)EnumVChipRatingType.E_CANADA_FRE.ordinal(), (short)freRatingType, (short)0, (short)0);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean setUsaMpaaRatingLock(UsaMpaaRatingType usaMpaaRatingType) throws RemoteException {
        database.updateVchipMpaaItem(usaMpaaRatingType);
        try {
            // The rating's enum ordinal becomes the age argument and the NR flag becomes control 1
            // or 0; e.g. ordinal 2 with isNr true sends (E_US_MPAA ordinal, 2, 1, 0).
            DtvManager.getAtscPlayerManager().setVChipGuideline((short)EnumVChipRatingType.E_US_MPAA.ordinal(), (short)usaMpaaRatingType.enUaMpaaRatingType.ordinal(), (short)(usaMpaaRatingType.isNr?1:0), (short)0);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean setUsaTvRatingLock(UsaTvRatingInformation msg) throws RemoteException {
        // Each rating's lock flags are packed into a bit mask: bit 0 = ALL, then the content flags
        int tv_y_all = msg.bTV_Y_ALL_Lock?1:0;

        int tv_y7_all = msg.bTV_Y7_ALL_Lock?1:0;
        int tv_y7_fv = msg.bTV_Y7_FV_Lock?1:0;
        // Y7 uses bit 1 for the fantasy-violence flag, so ALL plus FV gives 1 + 2 = 3.
        int tv_y7 = (tv_y7_all <<0) + (tv_y7_fv <<1);

        int tv_g = msg.bTV_G_ALL_Lock?1:0;

        int tv_pg_all = msg.bTV_PG_ALL_Lock?1:0;
        int tv_pg_v = msg.bTV_PG_V_Lock?1:0;
        int tv_pg_s = msg.bTV_PG_S_Lock?1:0;
        int tv_pg_l = msg.bTV_PG_L_Lock?1:0;
        int tv_pg_d = msg.bTV_PG_D_Lock?1:0;
        // PG, 14 and MA leave bit 1 clear and put V, S, L, D at bits 2 to 5; e.g. ALL, V and L
        // locked gives 1 + 4 + 16 = 21.
        int tv_pg = (tv_pg_all <<0) + (tv_pg_v <<2) + (tv_pg_s <<3) + (tv_pg_l <<4) + (tv_pg_d <<5);

        int tv_14_all = msg.bTV_14_ALL_Lock?1:0;
        int tv_14_v = msg.bTV_14_V_Lock?1:0;
        int tv_14_s = msg.bTV_14_S_Lock?1:0;
        int tv_14_l = msg.bTV_14_L_Lock?1:0;
        int tv_14_d = msg.bTV_14_D_Lock?1:0;
        int tv_14 = (tv_14_all <<0) + (tv_14_v <<2) + (tv_14_s <<3) + (tv_14_l <<4) + (tv_14_d <<5);

        int tv_ma_all = msg.bTV_MA_ALL_Lock?1:0;
        int tv_ma_v = msg.bTV_MA_V_Lock?1:0;
        int tv_ma_s = msg.bTV_MA_S_Lock?1:0;
        int tv_ma_l = msg.bTV_MA_L_Lock?1:0;
        // MA has no D flag, so bit 5 is never set; all four locked gives 1 + 4 + 8 + 16 = 29.
        int tv_ma = (tv_ma_all <<0) + (tv_ma_v <<2) + (tv_ma_s <<3) + (tv_ma_l <<4);

        // The order here is the order sent to the player: buf[0] is TV-Y and buf[5] is TV-MA.
        int[] buf = {tv_y_all,tv_y7,tv_g,tv_pg,tv_14,tv_ma};
        database.updateVchipSetting(buf);
        boolean applied = true;
        // The loop length comes from the rating-type enum, and entry i is sent as age i + 1, so
        // buf[0] goes as age 1 and buf[5] as age 6.
        for(int i = 0; i < EnumUsaTvRatingType.E_US_TV_RATING_NUM.ordinal(); ++i){
            try {
                DtvManager.getAtscPlayerManager().setVChipGuideline((short) EnumVChipRatingType.E_US_TV.ordinal(), (short)(i+1), (short)buf[i], (short)0);
            } catch (TvCommonException e) {
                e.printStackTrace();
                // Later entries are still sent after a failure; the database has already been
                // updated regardless.
                applied = false;
            }
        }

        // False means at least one player push threw, not that the stored setting was rejected.
        return applied;
    }

    /**
     * All four arguments are narrowed to short before reaching the player.
     */
    public boolean setVChipGuideline(int atscvchiptype, int age, int control, int control_ech) throws RemoteException {
        try {
            return DtvManager.getAtscPlayerManager().setVChipGuideline((short) atscvchiptype, (short) age, (short) control, (short) control_ech);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getCurrentVChipBlockStatus() throws RemoteException {
        try {
            return DtvManager.getAtscPlayerManager().getCurrentVChipBlockStatus();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getVChipInputSourceBlockStatus(int input_source) throws RemoteException {
        return false;
    }

    public void setVChipInputSourceBlockStatus(int input_source, boolean flag) throws RemoteException {
    }

    /**
     * The query index is passed through as an int; null covers both an absent TvManager and a
     * thrown exception.
     */
    public ProgramInfo getProgramInfo(int u8_query_index) throws RemoteException {
        try {
            if (TvManager.getInstance() == null) {
                return null;
            } else {
                return TvManager.getInstance().getChannelManager().getProgramInfo(u8_query_index);
            }
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setDtvAntennaType(int type) throws RemoteException {
        Log.d(TAG, "setDtvAntennaType , paras type is " + type);
        try {
            // type must be a valid EnumAntennaType ordinal; any other value throws
            // ArrayIndexOutOfBoundsException, which this catch does not handle.
            DtvManager.getAtscPlayerManager().setAntennaType(EnumAntennaType.values()[type]);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    public boolean setUsaTvGuideline(int enAge, int rank) throws RemoteException {
        try {
            // enAge is an EnumUsaTvRatingType ordinal and must be in range for the same reason;
            // rank is narrowed to short.
            return DtvManager.getAtscPlayerManager().setUsaTvGuideline(EnumUsaTvRatingType.values()[enAge], (short)rank);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setUsaMpaaGuideline(int rank, boolean isNr) throws RemoteException {
        try {
            // rank indexes the MPAA rating enum directly, so it must be a valid ordinal.
            return DtvManager.getAtscPlayerManager().setUsaMpaaGuideline(UsaMpaaRatingType.EnumUsaMpaaRatingType.values()[rank], isNr);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setCanadaEngGuideline(int rank) throws RemoteException {
        try {
            // rank must be a valid Canadian English rating ordinal.
            return DtvManager.getAtscPlayerManager().setCanadaEngGuideline(EnumCanadaEngRatingType.values()[rank]);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setCanadaFreGuideline(int rank) throws RemoteException {
        try {
            // rank must be a valid Canadian French rating ordinal.
            return DtvManager.getAtscPlayerManager().setCanadaFreGuideline(EnumCanadaFreRatingType.values()[rank]);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean setDynamicGuideline(int regionId, int dimensionId, int inputRatingLevel) throws RemoteException {
        try {
            // Region, dimension and level are each narrowed to short.
            return DtvManager.getAtscPlayerManager().setDynamicGuideline((short)regionId, (short)dimensionId, (short)inputRatingLevel);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Answers from the stored flag only.
     */
    public boolean getBlockUnlockUnrated() throws RemoteException {
        return database.queryBlockUnlockUnrated();
    }

    public void setBlockUnlockUnrated(boolean flag) throws RemoteException {
        database.updateBlockUnlockUnrated(flag);
        try {
            // The player receives the inverse of the stored flag: storing true sends false, and
            // storing false sends true.
            DtvManager.getAtscPlayerManager().enterPassToUnlockUnratedByUser(!flag);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    public int getRRT5NoDimension() {
        return database.queryRRT5NoDimension();
    }

    public List<Regin5DimensionInformation> getRRT5Dimension() {
        return database.queryRRT5Dimension();
    }

    public void setRR5RatingPair(int rR5RatingPair_id, int index, int values_Defined) {
        // The same values go to the database and, below, to the player.
        database.updateRR5RatingPair(rR5RatingPair_id,index,values_Defined);
        try {
            // rR5RatingPair_id is sent as the player's dimension argument and index as its region,
            // matching how resetRRTSetting passes j and i.
            DtvManager.getAtscPlayerManager().setVChipGuideline((short)EnumVChipRatingType.E_DYNAMIC.ordinal(), (short)index, (short)rR5RatingPair_id, (short)values_Defined);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads pairs from the database only; the player is not queried.
     */
    public List<RR5RatingPair> getRR5RatingPair(int index, int values_Defined_bit) {
        return database.queryRR5RatingPair(index,values_Defined_bit);
    }

    public int getBlockSysLockMode() {
        return database.queryBlockSysLockMode();
    }

    /**
     * Stores the mode first, then tells the player whether unlocking by password is enabled.
     */
    public void setBlockSysLockMode(int blockSysLockMode) {
        database.updateBlockSysLockMode(blockSysLockMode);
        try {
            // Any mode other than 1 sends true; e.g. 0 sends true and 1 sends false.
            DtvManager.getAtscPlayerManager().enterPassToUnlockByUser(blockSysLockMode!=1);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    public AtscScanChannelNotify getTSUpdateInfo(int u8_index_size) {
        try {
            // u8_index_size is passed through; null is returned when the player manager throws.
            return DtvManager.getAtscPlayerManager().getTSUpdateInfo(u8_index_size);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int[] getInputBlockFlag() {
        return database.queryInputBlockFlag();
    }

    /**
     * Only persists the flags; unlike the rating setters, nothing is pushed to the player.
     */
    public void setInputBlockFlag(int[] buf) {
        database.updateInputBlockFlag(buf);
    }
}
