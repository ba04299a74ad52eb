/*
 * Binder service that forwards channel-list, V-chip rating, closed-caption and antenna requests to
 * the native TV managers, converting int arguments into the managers' enum and short types.
 * Channel-list calls go through TvManager's channel manager and return false or null when no
 * TvManager instance exists. Rating-lock setters first store the choice through the shared
 * DataBaseDeskImpl and then push it to the ATSC player with setVChipGuideline, so the stored value
 * and the player can differ when the push throws. A caught TvCommonException is printed and never
 * rethrown, so callers only see the default return value.
 */
package com.android.server.tv;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.mstar.android.tv.ITvIsdbChannel;
import com.mstar.android.tvapi.atv.AtvManager;
import com.mstar.android.tvapi.atv.vo.EnumCommonCommand;
import com.mstar.android.tvapi.common.ChannelManager;
import com.mstar.android.tvapi.common.TvManager;
import com.mstar.android.tvapi.common.exception.TvCommonException;
import com.mstar.android.tvapi.common.vo.EnumAntennaType;
import com.mstar.android.tvapi.common.vo.EnumDBType;
import com.mstar.android.tvapi.common.vo.EnumMedium;
import com.mstar.android.tvapi.common.vo.ProgramInfo;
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

public class TvIsdbChannelClient extends ITvIsdbChannel.Stub {
    private static final String TAG = "TvIsdbChannelClient";
    private ChannelManager channelManager;
    /**
     * Shared database helper, bound once in the constructor; the rating-lock getters read it back
     * instead of asking the player.
     */
    private DataBaseDeskImpl database;

    /**
     * Only the database is bound here; TvManager and DtvManager are looked up again on every call,
     * so a manager that becomes available later is still used.
     */
    public TvIsdbChannelClient(Context context) {
        this.database = DataBaseDeskImpl.getDataBaseMgrInstance(context);
    }

    /**
     * Returns false when there is no TvManager instance, when the channel manager reports failure,
     * or when it throws.
     */
    public boolean deleteAllMainList() throws RemoteException {
        boolean bRet = false;
        try {
            if(TvManager.getInstance() == null)
                return bRet;
            bRet = TvManager.getInstance().getChannelManager().deleteAllMainList();
            return bRet;
        } catch (TvCommonException e) {
            e.printStackTrace();;
        }
        return bRet;
    }

    public boolean deleteDtvMainList() throws RemoteException {
        boolean isDeleted = false;
        try {
            if(TvManager.getInstance() == null)
                return isDeleted;
            isDeleted = TvManager.getInstance().getChannelManager().deleteDtvMainList();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    public boolean deleteAtvMainList() throws RemoteException {
        boolean isDeleted = false;
        try {
            if(TvManager.getInstance() == null)
                return isDeleted;
            isDeleted = TvManager.getInstance().getChannelManager().deleteAtvMainList();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * rfCh is narrowed to short, so values above 32767 wrap around; for example 32768 arrives as
     * -32768.
     */
    public boolean deleteChannelInformationByRf(int rfCh) throws RemoteException {
        boolean bRet = false;
        try {
            if(TvManager.getInstance() == null)
                return bRet;
            bRet = TvManager.getInstance().getChannelManager()
                    .deleteChannelInformationByRf((short) rfCh);
        } catch (TvCommonException e) {
            e.printStackTrace();;
        }
        return bRet;
    }

    /**
     * Null covers both a missing TvManager and a thrown TvCommonException, so a caller cannot tell
     * them apart.
     */
    public AtscMainListChannelInformation getCurrentChannelInformation() throws RemoteException {
        AtscMainListChannelInformation object = null;
        try {
            if(TvManager.getInstance()==null)
                return object;
            object = TvManager.getInstance().getChannelManager().getCurrentChannelInformation();
            return object;
        } catch (TvCommonException e) {
            e.printStackTrace();;
        }
        return object;
    }

    /**
     * The result of the channel manager's changeProgramList; false also stands for a missing
     * TvManager or an exception.
     */
    public boolean changeProgramList() throws RemoteException {
        boolean isDeleted = false;
        try {
            if(TvManager.getInstance()==null)
                return isDeleted;
            isDeleted = TvManager.getInstance().getChannelManager().changeProgramList();
        } catch (TvCommonException e) {
            e.printStackTrace();;
        }
        return isDeleted;
    }

    public ProgramInfo getCurrentProgramInfo() throws RemoteException {
        ProgramInfo info = null;
        try {
            if(TvManager.getInstance()==null)
                return info;
            info = TvManager.getInstance().getChannelManager().getCurrentProgramInfo();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * The service type is narrowed to short and the third selectProgram argument is always 0;
     * false is returned when TvManager is absent or the call throws.
     */
    public boolean programSel(int u32Number, int u8ServiceType) {
        Log.d("TuningService", "programSel:" + u32Number + "u8ServiceType" + u8ServiceType);
        try {
            if(TvManager.getInstance() != null)
                return TvManager.getInstance().getChannelManager()
                    .selectProgram(u32Number, (short) u8ServiceType, 0);
        } catch (TvCommonException e) {
            e.printStackTrace();;
        }
        return false;
    }

    /**
     * Does nothing at all when no TvManager instance exists, and gives no sign of it.
     */
    public void setProgramName(int majorNumber, int minorNumber, String programName)
            throws RemoteException {
        try {
            if(TvManager.getInstance() != null)
                TvManager.getInstance().getChannelManager()
                    .setProgramName(majorNumber, minorNumber, programName);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    public boolean changeDtvToManualFirstService(int rfCh) throws RemoteException {
        boolean bRet = false;
        try {
            if (TvManager.getInstance() == null)
                return bRet;
            bRet = TvManager.getInstance().getChannelManager()
                    .changeDtvToManualFirstService(rfCh);
            return bRet;
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Walks every stored RRT dimension and resets to 0 each rating pair whose rR5RatingPair_id is
     * 1, in both the database and the player, then bumps the stored version and always returns
     * true.
     */
    public boolean resetRRTSetting() throws RemoteException {
        List<Regin5DimensionInformation> listRegin = database.queryRRT5Dimension();
        for(int index=0;index<listRegin.size();index++){
            // The pairs are looked up with the dimension's own index and values_Defined, but the
            // writes below use the loop positions index and title as coordinates.
            List<RR5RatingPair> listPair = database.queryRR5RatingPair(listRegin.get(index).index, listRegin.get(index).values_Defined);
            for(int title=0;title < listPair.size() ;title++){
                // Worked case: a matching pair at position 3 of the dimension at position 2 yields
                // updateRR5RatingPair(3, 2, 0) and setVChipGuideline(E_DYNAMIC, 2, 3, 0).
                if(listPair.get(title).rR5RatingPair_id == 1){
                    database.updateRR5RatingPair(title, index,0);
                    // The try sits inside the loop, so one failed player push leaves the rest of
                    // the reset running.
                    try {
                        DtvManager.getAtscPlayerManager().setVChipGuideline((short)EnumVChipRatingType.E_DYNAMIC.ordinal(),(short)index, (short)title, (short)0);
                    } catch (TvCommonException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Runs after all pairs are handled, even when some player pushes threw.
        database.updateVersionNo();
        return true;
    }

    /**
     * Both Canada getters read the stored lock and never query the player.
     */
    public int getCanadaEngRatingLock() throws RemoteException {
        return database.queryCanadaEngRatingLock();
    }

    public int getCanadaFreRatingLock() throws RemoteException {
        return database.queryCanadaFreRatingLock();
    }

    /**
     * Null when the player throws.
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
            return null;
        }
    }

    public UsaMpaaRatingType getUsaMpaaRatingLock() throws RemoteException {
        return database.queryVchipMpaaItem();
    }

    public UsaTvRatingInformation getUsaTvRatingLock() throws RemoteException {
        return database.queryVchipSetting();
    }

    /**
     * The rating type goes as the first guideline parameter, the other two as 0; true is returned
     * even if the push throws, so the database may hold a value the player never got.
     */
    public boolean setCanadaEngRatingLock(int enRatingType) throws RemoteException {
        database.updateCanadaEngRatingLock(enRatingType);
        try {
                    DtvManager.getAtscPlayerManager().setVChipGuideline(
                            (short) EnumVChipRatingType.E_CANADA_ENG.ordinal(),
                            (short) enRatingType, (short) 0, (short) 0);
            } catch (TvCommonException e) {
                e.printStackTrace();
            }
            return true;

    }

    public boolean setCanadaFreRatingLock(int freRatingType) throws RemoteException {
        database.updateCanadaFreRatingLock(freRatingType);
        try {
                DtvManager.getAtscPlayerManager().setVChipGuideline(
                        (short) EnumVChipRatingType.E_CANADA_FRE.ordinal(),
                        (short) freRatingType, (short) 0, (short) 0);
        } catch (TvCommonException e) {
            e.printStackTrace();;
        }
        return true;
    }

    /**
     * The second parameter is the ordinal of the MPAA rating enum and the third is 1 when isNr is
     * set, else 0; for example an NR lock sends (E_US_MPAA, ordinal, 1, 0).
     */
    public boolean setUsaMpaaRatingLock(UsaMpaaRatingType usaMpaaRatingType) throws RemoteException {
        database.updateVchipMpaaItem(usaMpaaRatingType);
        try {
            DtvManager.getAtscPlayerManager().setVChipGuideline(
                    (short) EnumVChipRatingType.E_US_MPAA.ordinal(),
                    (short) usaMpaaRatingType.enUaMpaaRatingType.ordinal(),
                    (short) (usaMpaaRatingType.isNr ? 1 : 0), (short) 0);

        } catch (TvCommonException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Packs each age group's lock flags into one int mask, stores all six masks, then pushes each
     * one to the player and returns false if any push threw.
     */
    public boolean setUsaTvRatingLock(UsaTvRatingInformation usaTvRatingInfo) throws RemoteException {

        // Bit layout: bit 0 is the _ALL_ lock, bit 1 the Y7 FV lock, bits 2 to 5 the V, S, L and D
        // locks. Each flag adds a distinct power of two, so += works like a bitwise OR.
        int tv_y = (usaTvRatingInfo.bTV_Y_ALL_Lock ? (1 << 0) : (0 << 0));

        int tv_y7 = usaTvRatingInfo.bTV_Y7_ALL_Lock ? (1 << 0) : (0 << 0);
                tv_y7 += usaTvRatingInfo.bTV_Y7_FV_Lock ? (1 << 1) : (0 << 1);

                // TV-Y and TV-G only carry the _ALL_ bit, so their masks are 0 or 1.
                int tv_g = usaTvRatingInfo.bTV_G_ALL_Lock ? (1 << 0) : (0 << 0);

                // Example: PG with _ALL_ and S locked gives 1 + 8 = 9.
                int tv_pg = usaTvRatingInfo.bTV_PG_ALL_Lock ? (1 << 0) : (0 << 0);
                tv_pg += usaTvRatingInfo.bTV_PG_V_Lock ? (1 << 2) : (0 << 2);
                tv_pg += usaTvRatingInfo.bTV_PG_S_Lock ? (1 << 3) : (0 << 3);
                tv_pg += usaTvRatingInfo.bTV_PG_L_Lock ? (1 << 4) : (0 << 4);
                tv_pg += usaTvRatingInfo.bTV_PG_D_Lock ? (1 << 5) : (0 << 5);

                int tv_14 = usaTvRatingInfo.bTV_14_ALL_Lock ? (1 << 0) : (0 << 0);
                tv_14 += usaTvRatingInfo.bTV_14_V_Lock ? (1 << 2) : (0 << 2);
                tv_14 += usaTvRatingInfo.bTV_14_S_Lock ? (1 << 3) : (0 << 3);
                tv_14 += usaTvRatingInfo.bTV_14_L_Lock ? (1 << 4) : (0 << 4);
                tv_14 += usaTvRatingInfo.bTV_14_D_Lock ? (1 << 5) : (0 << 5);

                // TV-MA has no _D_ flag, so its mask uses at most bits 0, 2, 3 and 4, up to 29.
                int tv_ma = usaTvRatingInfo.bTV_MA_ALL_Lock ? (1 << 0) : (0 << 0);
                tv_ma += usaTvRatingInfo.bTV_MA_V_Lock ? (1 << 2) : (0 << 2);
                tv_ma += usaTvRatingInfo.bTV_MA_S_Lock ? (1 << 3) : (0 << 3);
                tv_ma += usaTvRatingInfo.bTV_MA_L_Lock ? (1 << 4) : (0 << 4);

                // The order Y, Y7, G, PG, 14, MA fixes which rank each mask is sent as in the loop
                // below.
                int[] values = {tv_y,
                        tv_y7,
                        tv_g,
                        tv_pg,
                        tv_14,
                        tv_ma
                };

                // Saved before any push, so the stored masks stay even if the player rejects some
                // of them.
                database.updateVchipSetting(values);

                boolean applied = true;
                // values[i] is sent as rank i + 1; for example the PG mask at index 3 goes as rank
                // 4. A failure is recorded but the loop still tries the remaining ranks.
                for (int i = 0; i < EnumUsaTvRatingType.E_US_TV_RATING_NUM.ordinal(); i++) {
                    try {
                        DtvManager.getAtscPlayerManager().setVChipGuideline(
                                (short) EnumVChipRatingType.E_US_TV.ordinal(), (short)(i + 1),
                                (short) values[i], (short) 0);
                    } catch (TvCommonException e) {
                        e.printStackTrace();
                        applied = false;
                    }

                }

        return applied;

    }

    /**
     * Raw pass-through; all four ints are narrowed to short with no range check.
     */
    public boolean setVChipGuideline(int ratingType, int para1, int para2, int para3)
            throws RemoteException {
         try {
            return DtvManager.getAtscPlayerManager().setVChipGuideline((short)ratingType, (short)para1, (short)para2,(short) para3);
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

    @Override
    public boolean getVChipInputSourceBlockStatus(int enInputSource)
            throws RemoteException {
        return false;
    }

    @Override
    public void setVChipInputSourceBlockStatus(int enInputSource, boolean enable)
            throws RemoteException {

    }

    /**
     * Null covers a missing TvManager, a failed lookup and an exception alike.
     */
    public ProgramInfo getProgramInfo(int queryIndex) throws RemoteException {
        try {
            if(TvManager.getInstance()==null)
                return null;
            return TvManager.getInstance().getChannelManager().getProgramInfo(queryIndex);
        } catch (TvCommonException e) {
            e.printStackTrace();;
        }
        return null;
    }

    /**
     * type indexes EnumAntennaType.values(); an out-of-range value throws
     * ArrayIndexOutOfBoundsException, which is not caught here.
     */
    public void setDtvAntennaType(int type) throws RemoteException {
        Log.d(TAG, "setDtvAntennaType , paras type is " + type);
        try {
            DtvManager.getAtscPlayerManager().setAntennaType(EnumAntennaType.values()[type]);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * age indexes EnumUsaTvRatingType.values() and rank is narrowed to short; false when the
     * player throws.
     */
    public boolean setUsaTvGuideline(int age, int rank) throws RemoteException {
        try {
            return DtvManager.getAtscPlayerManager().setUsaTvGuideline(EnumUsaTvRatingType.values()[age], (short)rank);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * rank indexes the MPAA rating enum's values(), so it must be a valid ordinal.
     */
    public boolean setUsaMpaaGuideline(int rank, boolean isNr) throws RemoteException {
        try {
            return DtvManager.getAtscPlayerManager().setUsaMpaaGuideline(UsaMpaaRatingType.EnumUsaMpaaRatingType.values()[rank], isNr);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * rank is an ordinal of EnumCanadaEngRatingType; out-of-range values are not caught.
     */
    public boolean setCanadaEngGuideline(int rank) throws RemoteException {
        try {
            return DtvManager.getAtscPlayerManager().setCanadaEngGuideline(EnumCanadaEngRatingType.values()[rank]);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * rank is an ordinal of EnumCanadaFreRatingType, handled the same way as the English variant.
     */
    public boolean setCanadaFreGuideline(int rank) throws RemoteException {
        try {
            return DtvManager.getAtscPlayerManager().setCanadaFreGuideline(EnumCanadaFreRatingType.values()[rank]);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All three values are narrowed to short before the player call.
     */
    public boolean setDynamicGuideline(int grad, int rank, int value) throws RemoteException {
        try {
            return DtvManager.getAtscPlayerManager().setDynamicGuideline((short)grad, (short)rank, (short)value);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getBlockUnlockUnrated() throws RemoteException {
        return database.queryBlockUnlockUnrated();
    }

    /**
     * The player receives the inverse of the flag: enable true sends false to
     * enterPassToUnlockUnratedByUser.
     */
    public void setBlockUnlockUnrated(boolean enable) throws RemoteException {
        database.updateBlockUnlockUnrated(enable);
        try {
            DtvManager.getAtscPlayerManager().enterPassToUnlockUnratedByUser(!enable);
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

    /**
     * The database takes (title, index) while the player takes (index, title), the same crossing
     * resetRRTSetting uses; the player push happens even if storing had no effect.
     */
    public void setRR5RatingPair(int title, int index, int value) {
        database.updateRR5RatingPair(title, index, value);
        try {
            DtvManager.getAtscPlayerManager().setVChipGuideline((short) EnumVChipRatingType.E_DYNAMIC.ordinal(), (short) index, (short) title, (short) value);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * index and count go straight to the database query, as resetRRTSetting does with a
     * dimension's index and values_Defined.
     */
    public List<RR5RatingPair> getRR5RatingPair(int index, int count) {
        return database.queryRR5RatingPair(index, count);
    }

    public int getBlockSysLockMode() {
        return database.queryBlockSysLockMode();
    }

    /**
     * A value of 1 sends false to enterPassToUnlockByUser; any other value, including 0, sends
     * true.
     */
    public void setBlockSysLockMode(int value) {
        database.updateBlockSysLockMode(value);
        try {
            DtvManager.getAtscPlayerManager().enterPassToUnlockByUser(value == 1 ? false : true);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * The three closed-caption calls return false when the player throws.
     */
    public boolean startCc() {
        try {
            return DtvManager.getAtscPlayerManager().startCc();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean stopCc() {
        try {
            return DtvManager.getAtscPlayerManager().stopCc();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean doesCcExist() {
        try {
            return DtvManager.getAtscPlayerManager().doesCcExist();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setCcMode(int mode) {
        try {
            DtvManager.getAtscPlayerManager().setCcMode(mode);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 means the player threw, as opposed to a mode it reported.
     */
    public int getCcMode() {
        try {
            return DtvManager.getAtscPlayerManager().getCcMode();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Null when the player throws.
     */
    public AtscScanChannelNotify getTSUpdateInfo(int index) {
        try {
            return DtvManager.getAtscPlayerManager().getTSUpdateInfo(index);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * command indexes EnumCommonCommand.values(); the call is skipped silently when there is no
     * ATV scan manager.
     */
    public void commondCmd(int command, int programNo, int param3)throws RemoteException{
        Log.d(TAG, "commondCmd");
        try {
            if(AtvManager.getAtvScanManager() != null)
                AtvManager.getAtvScanManager().commondCmd(EnumCommonCommand.values()[command], programNo, param3);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the antenna enum's ordinal, or -1 when the scan manager is missing or throws.
     */
    public int getNtscAntenna() throws RemoteException {
        int res = -1;
        try {
            if(AtvManager.getAtvScanManager() != null)
                res = AtvManager.getAtvScanManager().getNtscAntenna().ordinal();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * db indexes EnumMedium.values(), so it must be one of that enum's ordinals.
     */
    public void setNtscAntenna(int db) {
        try {
            AtvManager.getAtvScanManager().setNtscAntenna(EnumMedium.values()[db]);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * db indexes EnumDBType.values() before the scan manager connects.
     */
    public void connectDatabase(int db) {
        try {
            AtvManager.getAtvScanManager().connectDatabase(EnumDBType.values()[db]);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * The backup flag goes straight to the channel manager; false covers a missing TvManager or an
     * exception.
     */
    public boolean genMixProgList(boolean backup){
        boolean ret = false;
        try {
            if(TvManager.getInstance() == null)
                return ret;
            ret = TvManager.getInstance().getChannelManager().genMixProgList(backup);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same conversion as setDtvAntennaType, without the log line.
     */
    public void setAntennaType(int enAntennaType){
        try {
            DtvManager.getAtscPlayerManager().setAntennaType(EnumAntennaType.values()[enAntennaType]);
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from the DVB player manager and returns -1 when it throws.
     */
    public int getAntennaType(){
        int ret = -1;
        try {
            ret = DtvManager.getDvbPlayerManager().getAntennaType();
        } catch (TvCommonException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
