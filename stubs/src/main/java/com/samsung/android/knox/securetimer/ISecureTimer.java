/*
 * Unlike an AIDL-generated stub, Stub has no onTransact, so calls from another process never reach
 * these methods.
 */
package com.samsung.android.knox.securetimer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import java.util.List;

/**
 * Stand-in for the knox framework's binder contract of the secure timer ("knox_securetimer"). In-process only: asInterface hands back the local service object.
 */
public interface ISecureTimer extends IInterface {
    boolean setSecureTimerEnabled(boolean enable) throws RemoteException;

    boolean isSecureTimerEnabled() throws RemoteException;

    boolean setTimer(long milliseconds, String tag) throws RemoteException;

    boolean cancelTimer(String tag) throws RemoteException;

    long getRemainingTime(String tag) throws RemoteException;

    List<TimerInfo> getTimers() throws RemoteException;

    long getReferenceTime() throws RemoteException;

    String getVersion() throws RemoteException;

    abstract class Stub extends Binder implements ISecureTimer {
        public static final String DESCRIPTOR = "com.samsung.android.knox.securetimer.ISecureTimer";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecureTimer asInterface(IBinder binder) {
            return binder == null ? null : (ISecureTimer) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
