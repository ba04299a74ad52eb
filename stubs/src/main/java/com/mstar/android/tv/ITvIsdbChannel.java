/*
 * Stand-in for ITvIsdbChannel, the TV-chip vendor's binder interface of ISDB channels (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.mstar.android.tvapi.common.vo.ProgramInfo;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscMainListChannelInformation;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscScanChannelNotify;
import com.mstar.android.tvapi.dtv.atsc.vo.RR5RatingPair;
import com.mstar.android.tvapi.dtv.atsc.vo.Regin5DimensionInformation;
import com.mstar.android.tvapi.dtv.atsc.vo.Region5RatingInformation;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaMpaaRatingType;
import com.mstar.android.tvapi.dtv.atsc.vo.UsaTvRatingInformation;
import java.util.List;

public interface ITvIsdbChannel extends IInterface {
    boolean deleteAllMainList() throws RemoteException;

    boolean deleteDtvMainList() throws RemoteException;

    boolean deleteAtvMainList() throws RemoteException;

    boolean deleteChannelInformationByRf(int rfCh) throws RemoteException;

    AtscMainListChannelInformation getCurrentChannelInformation() throws RemoteException;

    boolean changeProgramList() throws RemoteException;

    ProgramInfo getCurrentProgramInfo() throws RemoteException;

    boolean programSel(int u32Number, int u8ServiceType) throws RemoteException;

    void setProgramName(int majorNumber, int minorNumber, String programName) throws RemoteException;

    boolean changeDtvToManualFirstService(int rfCh) throws RemoteException;

    boolean resetRRTSetting() throws RemoteException;

    int getCanadaEngRatingLock() throws RemoteException;

    int getCanadaFreRatingLock() throws RemoteException;

    String getCurrentRatingInformation() throws RemoteException;

    Region5RatingInformation getRRTInformation() throws RemoteException;

    UsaMpaaRatingType getUsaMpaaRatingLock() throws RemoteException;

    UsaTvRatingInformation getUsaTvRatingLock() throws RemoteException;

    boolean setCanadaEngRatingLock(int enRatingType) throws RemoteException;

    boolean setCanadaFreRatingLock(int freRatingType) throws RemoteException;

    boolean setUsaMpaaRatingLock(UsaMpaaRatingType usaMpaaRatingType) throws RemoteException;

    boolean setUsaTvRatingLock(UsaTvRatingInformation usaTvRatingInfo) throws RemoteException;

    boolean setVChipGuideline(int ratingType, int para1, int para2, int para3) throws RemoteException;

    boolean getCurrentVChipBlockStatus() throws RemoteException;

    boolean getVChipInputSourceBlockStatus(int enInputSource) throws RemoteException;

    void setVChipInputSourceBlockStatus(int enInputSource, boolean enable) throws RemoteException;

    ProgramInfo getProgramInfo(int queryIndex) throws RemoteException;

    void setDtvAntennaType(int type) throws RemoteException;

    boolean setUsaTvGuideline(int age, int rank) throws RemoteException;

    boolean setUsaMpaaGuideline(int rank, boolean isNr) throws RemoteException;

    boolean setCanadaEngGuideline(int rank) throws RemoteException;

    boolean setCanadaFreGuideline(int rank) throws RemoteException;

    boolean setDynamicGuideline(int grad, int rank, int value) throws RemoteException;

    boolean getBlockUnlockUnrated() throws RemoteException;

    void setBlockUnlockUnrated(boolean enable) throws RemoteException;

    int getRRT5NoDimension() throws RemoteException;

    List<Regin5DimensionInformation> getRRT5Dimension() throws RemoteException;

    void setRR5RatingPair(int title, int index, int value) throws RemoteException;

    List<RR5RatingPair> getRR5RatingPair(int index, int count) throws RemoteException;

    int getBlockSysLockMode() throws RemoteException;

    void setBlockSysLockMode(int value) throws RemoteException;

    boolean startCc() throws RemoteException;

    boolean stopCc() throws RemoteException;

    boolean doesCcExist() throws RemoteException;

    void setCcMode(int mode) throws RemoteException;

    int getCcMode() throws RemoteException;

    AtscScanChannelNotify getTSUpdateInfo(int index) throws RemoteException;

    void commondCmd(int command, int programNo, int param3) throws RemoteException;

    int getNtscAntenna() throws RemoteException;

    void setNtscAntenna(int db) throws RemoteException;

    void connectDatabase(int db) throws RemoteException;

    boolean genMixProgList(boolean backup) throws RemoteException;

    void setAntennaType(int enAntennaType) throws RemoteException;

    int getAntennaType() throws RemoteException;

    /**
     * This Stub does not override onTransact, unlike an AIDL-generated Stub. Transactions that
     * arrive over binder from another process therefore go to Binder's default handling and never
     * reach the methods declared above.
     */
    abstract class Stub extends Binder implements ITvIsdbChannel {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvIsdbChannel";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Unlike AIDL's asInterface, this builds no Proxy when queryLocalInterface finds nothing,
         * so callers get null for any binder that is not a local ITvIsdbChannel, just as for a
         * null argument.
         */
        public static ITvIsdbChannel asInterface(IBinder obj) {
            return obj == null ? null : (ITvIsdbChannel) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
