/*
 * Stand-in for the OEM framework's binder interface of the "heytapbusiness" system service.
 */
package com.ixlalor.android.heytapbusiness;

import android.content.pm.ParceledListSlice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.ixlalor.android.heytapbusiness.appinfocustomization.AppInfoCustomization;

public interface IOpHeytapBusinessManager extends IInterface {
    String DESCRIPTOR = "com.ixlalor.android.heytapbusiness.IOpHeytapBusinessManager";

    void addMiniProgramShare(String shareAppPkgName, String fastApp, String fastAppSign) throws RemoteException;

    void removeMiniProgramShare(String shareAppPkgName, String fastApp, String fastAppSign) throws RemoteException;

    void addFastAppThirdLogin(String callerPkg, String replacePkg) throws RemoteException;

    void removeFastAppThirdLogin(String callerPkg, String replacePkg) throws RemoteException;

    void addFastAppWechatPay(String originAppCmp, String fastAppCmp) throws RemoteException;

    void removeFastAppWechatPay(String originAppCpn, String fastAppCpn) throws RemoteException;

    ParceledListSlice<AppInfoCustomization> getAppInfoCustomizations() throws RemoteException;

    /** The service side; calls from this process reach the object itself. */
    abstract class Stub extends Binder implements IOpHeytapBusinessManager {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpHeytapBusinessManager asInterface(IBinder obj) {
            // A remote binder gives null here, unlike a generated AIDL Stub, which wraps it in a
            // Proxy; lacking onTransact, incoming remote calls are not dispatched.
            return obj == null ? null : (IOpHeytapBusinessManager) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
