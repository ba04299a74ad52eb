/*
 * Stand-in for ITvPipPop, the TV-chip vendor's binder interface of PIP/POP (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.mstar.android.tvapi.common.vo.VideoWindowType;
import java.util.ArrayList;

public interface ITvPipPop extends IInterface {
    void close() throws RemoteException;

    boolean checkPipSupport(int eMainInputSrc, int eSubInputSrc) throws RemoteException;

    boolean checkPipSupportOnSubSrc(int eMainInputSrc) throws RemoteException;

    int enablePipTV(int eMainInputSrc, int eSubInputSrc, VideoWindowType dispWin) throws RemoteException;

    boolean setPipSubwindow(VideoWindowType dispWin) throws RemoteException;

    int enablePipMM(int eMainInputSrc, VideoWindowType dispWin) throws RemoteException;

    boolean disablePip() throws RemoteException;

    ArrayList<Integer> getSourceList() throws RemoteException;

    int[] getSubWindowSourceList(boolean ispip) throws RemoteException;

    void setPipDisplayFocusWindow(int enScalerWindow) throws RemoteException;

    boolean checkPopSupport(int eMainInputSrc, int eSubInputSrc) throws RemoteException;

    int enablePopTV(int eMainInputSrc, int eSubInputSrc) throws RemoteException;

    int enablePopMM(int eMainInputSrc) throws RemoteException;

    boolean disablePop() throws RemoteException;

    boolean checkTravelingModeSupport(int eMainInputSrc, int eSubInputSrc) throws RemoteException;

    int enableTravelingModeTV(int eMainInputSrc, int eSubInputSrc) throws RemoteException;

    int enableTravelingModeMM(int eMainInputSrc) throws RemoteException;

    boolean disableTravelingMode() throws RemoteException;

    boolean getIsPipOn() throws RemoteException;

    boolean setPipOnFlag(boolean pipOnFlag) throws RemoteException;

    boolean enable3dDualView(int eMainInputSrc, int eSubInputSrc, VideoWindowType tvOsMainWin, VideoWindowType tvOsSubWin) throws RemoteException;

    boolean disable3dDualView() throws RemoteException;

    boolean isPipModeEnabled() throws RemoteException;

    int getPipMode() throws RemoteException;

    int[] getMainWindowSourceList() throws RemoteException;

    abstract class Stub extends Binder implements ITvPipPop {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvPipPop";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * An AIDL-generated asInterface falls back to a Proxy for a binder in another process.
         * This stub returns only the local object, so a remote binder gives null.
         */
        public static ITvPipPop asInterface(IBinder obj) {
            return obj == null ? null : (ITvPipPop) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
