/*
 * Stand-in for the OEM framework's binder interface of the "opscenecallblock" system service.
 */
package com.ixlalor.android.scene;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioAttributes;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.service.notification.StatusBarNotification;

/**
 * Declares the binder calls of the call-block service. asInterface gives null for a binder from
 * another process, whereas an AIDL-generated Stub wraps that binder in a proxy. No onTransact here
 * dispatches incoming calls.
 */
public interface IOnePlusSceneCallBlock extends IInterface {
    String DESCRIPTOR = "com.ixlalor.android.scene.IOnePlusSceneCallBlock";

    boolean isCallBlockedWithUid(String pkgName, int userId, Intent intent, ResolveInfo rInfo, int callingUid, boolean isFromSystemUI) throws RemoteException;

    boolean isMutedByCallBlocker(String pkgName, AudioAttributes aa) throws RemoteException;

    boolean isVibratorUsageMutedByCallBlocker(String contextPkgName, int usageHint, String pkgName) throws RemoteException;

    boolean isUsageMutedByCallBlocker(String pkgName, int audioUsage) throws RemoteException;

    boolean isStreamMutedByCallBlocker(String pkgName, int streamType) throws RemoteException;

    boolean isBlockDisplayOverApp(int type, String pkgName) throws RemoteException;

    boolean isNotificationMutedByCallBlocker(String pkgName, int userId, StatusBarNotification sbn) throws RemoteException;

    boolean isNotificationMutedByESport(StatusBarNotification sbn) throws RemoteException;

    void updatePis() throws RemoteException;

    boolean needUpdate(Intent intent) throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOnePlusSceneCallBlock {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOnePlusSceneCallBlock asInterface(IBinder obj) {
            return obj == null ? null : (IOnePlusSceneCallBlock) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
