/*
 * Stand-in for the OEM framework's binder interface of the "opservice" system service.
 */
package com.ixlalor.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.ixlalor.appboot.AppControlMode;
import com.ixlalor.frontmonitor.IFrontListener;
import com.ixlalor.highpower.HighPowerApp;
import java.util.List;

/**
 * Declares the service's calls and a Stub base for a local implementation; unlike a standard AIDL
 * Stub it has no onTransact dispatch, so calls from other processes never reach these methods.
 */
public interface IOnePlusService extends IInterface {
    String DESCRIPTOR = "com.ixlalor.os.IOnePlusService";

    List<HighPowerApp> getBgPowerHungryList() throws RemoteException;

    void stopBgPowerHungryApp(String pkg, int powerLevel) throws RemoteException;

    void enableTheme(String category) throws RemoteException;

    void disableTheme(String category) throws RemoteException;

    void processEnableThemeCategory(String category, String secondaryCategory) throws RemoteException;

    void processDisableThemeCategory(String category, String secondaryCategory) throws RemoteException;

    void changeFont(int userID, int fontID) throws RemoteException;

    List<AppControlMode> getAllAppControlModes(int mode) throws RemoteException;

    int getAppControlMode(String packageName, int mode) throws RemoteException;

    int setAppControlMode(String packageName, int mode, int value) throws RemoteException;

    int getAppControlState(int mode) throws RemoteException;

    int setAppControlState(int mode, int on) throws RemoteException;

    void notifySurfaceFlingerUpdate() throws RemoteException;

    boolean isInConfigList(int type, String verifyStr) throws RemoteException;

    boolean isInSpecialTesting() throws RemoteException;

    String getGameShakeConfig(String pkg) throws RemoteException;

    List<String> getGameMultiTouchList() throws RemoteException;

    void flingEvent(String pkgName, int duration) throws RemoteException;

    void resume(String reason) throws RemoteException;

    int getDynamicVsyncConfig(String pkgName) throws RemoteException;

    void updateVelocity(String pkgName, float currVelocity, double distance) throws RemoteException;

    void noteStartVideo(int uid, int pid) throws RemoteException;

    void noteStopVideo(int uid, int pid) throws RemoteException;

    void noteStartAudio(int uid, int pid) throws RemoteException;

    void noteStopAudio(int uid, int pid) throws RemoteException;

    void noteBluetoothConnectedChanged(String packageName, boolean using) throws RemoteException;

    void noteRfcommSocketToServiceRecord(int uid, int pid) throws RemoteException;

    void reportSyspropChanged() throws RemoteException;

    boolean checkPreLoadCacheEnable(String packageName) throws RemoteException;

    List<String> getWhiteList() throws RemoteException;

    List<String> getBlackList() throws RemoteException;

    void registerFrontActivityListener(IFrontListener listener) throws RemoteException;

    void unregisterFrontActivityListener(IFrontListener listener) throws RemoteException;

    boolean isFullscreenScene() throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOnePlusService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, where a standard AIDL Stub wraps it in a
         * Proxy; a null binder also gives null.
         */
        public static IOnePlusService asInterface(IBinder obj) {
            return obj == null ? null : (IOnePlusService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
