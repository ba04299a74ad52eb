/*
 * Stand-in for ITvAtscChannel, the TV-chip vendor's binder interface of ATSC channels (the vendor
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

/**
 * Declares the ATSC channel, program and rating-lock calls a service implements, and a Stub base
 * that attaches itself as the local interface.
 */
public interface ITvAtscChannel extends IInterface {
    boolean deleteAllMainList() throws RemoteException;

    boolean deleteDtvMainList() throws RemoteException;

    boolean deleteAtvMainList() throws RemoteException;

    boolean deleteChannelInformationByRf(int rfCh) throws RemoteException;

    AtscMainListChannelInformation getCurrentChannelInformation() throws RemoteException;

    boolean changeProgramList() throws RemoteException;

    ProgramInfo getCurrentProgramInfo() throws RemoteException;

    boolean programSel(int majorNumber, int minorNumber) throws RemoteException;

    void setProgramName(int majorNumber, int minorNumber, String programName) throws RemoteException;

    boolean changeDtvToManualFirstService(int rf) throws RemoteException;

    int getCanadaEngRatingLock() throws RemoteException;

    int getCanadaFreRatingLock() throws RemoteException;

    String getCurrentRatingInformation() throws RemoteException;

    Region5RatingInformation getRRTInformation() throws RemoteException;

    UsaMpaaRatingType getUsaMpaaRatingLock() throws RemoteException;

    UsaTvRatingInformation getUsaTvRatingLock() throws RemoteException;

    boolean resetRRTSetting() throws RemoteException;

    boolean setCanadaEngRatingLock(int enRatingType) throws RemoteException;

    boolean setCanadaFreRatingLock(int freRatingType) throws RemoteException;

    boolean setUsaMpaaRatingLock(UsaMpaaRatingType usaMpaaRatingType) throws RemoteException;

    boolean setUsaTvRatingLock(UsaTvRatingInformation msg) throws RemoteException;

    boolean setVChipGuideline(int atscvchiptype, int age, int control, int control_ech) throws RemoteException;

    boolean getCurrentVChipBlockStatus() throws RemoteException;

    boolean getVChipInputSourceBlockStatus(int input_source) throws RemoteException;

    void setVChipInputSourceBlockStatus(int input_source, boolean flag) throws RemoteException;

    ProgramInfo getProgramInfo(int u8_query_index) throws RemoteException;

    void setDtvAntennaType(int type) throws RemoteException;

    boolean setUsaTvGuideline(int enAge, int rank) throws RemoteException;

    boolean setUsaMpaaGuideline(int rank, boolean isNr) throws RemoteException;

    boolean setCanadaEngGuideline(int rank) throws RemoteException;

    boolean setCanadaFreGuideline(int rank) throws RemoteException;

    boolean setDynamicGuideline(int regionId, int dimensionId, int inputRatingLevel) throws RemoteException;

    boolean getBlockUnlockUnrated() throws RemoteException;

    void setBlockUnlockUnrated(boolean flag) throws RemoteException;

    int getRRT5NoDimension() throws RemoteException;

    List<Regin5DimensionInformation> getRRT5Dimension() throws RemoteException;

    void setRR5RatingPair(int rR5RatingPair_id, int index, int values_Defined) throws RemoteException;

    List<RR5RatingPair> getRR5RatingPair(int index, int values_Defined_bit) throws RemoteException;

    int getBlockSysLockMode() throws RemoteException;

    void setBlockSysLockMode(int blockSysLockMode) throws RemoteException;

    AtscScanChannelNotify getTSUpdateInfo(int u8_index_size) throws RemoteException;

    int[] getInputBlockFlag() throws RemoteException;

    void setInputBlockFlag(int[] buf) throws RemoteException;

    /**
     * Unlike a standard AIDL Stub, no onTransact override follows, so transactions from another
     * process never reach these methods.
     */
    abstract class Stub extends Binder implements ITvAtscChannel {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvAtscChannel";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, where a standard AIDL Stub would wrap it
         * in a Proxy; only a Stub in this process is returned, and a null binder gives null.
         */
        public static ITvAtscChannel asInterface(IBinder obj) {
            return obj == null ? null : (ITvAtscChannel) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
