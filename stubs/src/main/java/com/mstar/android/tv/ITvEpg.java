/*
 * Stand-in for ITvEpg, the TV-chip vendor's binder interface of the EPG (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.mstar.android.tvapi.common.vo.PresentFollowingEventInfo;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscEpgEventInfo;
import com.mstar.android.tvapi.dtv.atsc.vo.AtscProgramInfo;
import com.mstar.android.tvapi.dtv.vo.DtvEitInfo;
import com.mstar.android.tvapi.dtv.vo.EpgEventInfo;
import java.util.List;

public interface ITvEpg extends IInterface {
    AtscEpgEventInfo getEventInfoByTime(int channelId, int serviceType, int serviceNo, int eitSrcType, long epgTime) throws RemoteException;

    AtscEpgEventInfo getEventExtendInfoByTime(int channelId, int serviceType, int serviceNo, int eitSrcType, long epgTime) throws RemoteException;

    void addingEpgPriority(AtscProgramInfo programInfo, int addingPriority) throws RemoteException;

    boolean resetEPGProgPriority() throws RemoteException;

    int getEventCount(int channelId, int serviceType, int serviceNo, int eitSrcType, long epgTime) throws RemoteException;

    boolean beginToGetEventInformation(int programId, int channelId, int serviceType, int serviceNo) throws RemoteException;

    void endToGetEventInformation() throws RemoteException;

    AtscEpgEventInfo getFirstEventInformation(long epgTime) throws RemoteException;

    AtscEpgEventInfo getNextEventInformation() throws RemoteException;

    int getEpgEventOffsetTime(long timeUtc, boolean fStartTime) throws RemoteException;

    DtvEitInfo getEitInfo(boolean bPresent) throws RemoteException;

    List<EpgEventInfo> getEventInfo(int eStatus, int option, long epgTime, int maxEventInfoCount) throws RemoteException;

    String getEventDescriptor(int eStatus, int option, long epgTime, int descType) throws RemoteException;

    PresentFollowingEventInfo getPresentFollowingEventInfo(int eStatus, int option, boolean fpresent, int descType) throws RemoteException;

    abstract class Stub extends Binder implements ITvEpg {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvEpg";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * An AIDL-generated Stub wraps a binder from another process in a Proxy. This one only
         * returns the object that queryLocalInterface finds in the same process, so a remote
         * ITvEpg binder gives null here.
         */
        public static ITvEpg asInterface(IBinder obj) {
            return obj == null ? null : (ITvEpg) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
