/*
 * Stand-in for the OEM framework's binder interface of the "oneplus_windowmanagerservice" system
 * service: window state observers, quick reply, app locker and fingerprint controls.
 */
package android.view;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IOpWindowManager extends IInterface {
    String DESCRIPTOR = "android.view.IOpWindowManager";

    List<String> getQuickReplyList(int num) throws RemoteException;

    void exitQuickReply() throws RemoteException;

    void registerOpWindowStateObserver(IOpWindowStateObserver observer) throws RemoteException;

    void unregisterOpWindowStateObserver(IOpWindowStateObserver observer) throws RemoteException;

    void notifyWindowStateChange(Bundle winStateInfo) throws RemoteException;

    List<String> getTaskPkgList(int taskId) throws RemoteException;

    boolean needOverrideStopActivityVisibility(IBinder token) throws RemoteException;

    void updateFingerprintEnabled() throws RemoteException;

    boolean needToAddNameForToast(String callingPkg) throws RemoteException;

    void updateForceDarkFlag(boolean lightStatus) throws RemoteException;

    void setKeyguardDone(boolean keyguardDone) throws RemoteException;

    void clearAppLockerPassedList() throws RemoteException;

    boolean isPackageInPassedList(String packageName) throws RemoteException;

    void addAppLockerPassedPackage(String packageName) throws RemoteException;

    boolean isKeyguardDone() throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOpWindowManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpWindowManager asInterface(IBinder obj) {
            // A binder from another process yields null here, because queryLocalInterface finds
            // nothing, unlike an AIDL-generated stub, which wraps it in a proxy; calls therefore
            // work only within this process.
            return obj == null ? null : (IOpWindowManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
