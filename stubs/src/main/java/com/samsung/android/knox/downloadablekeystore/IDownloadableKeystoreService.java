package com.samsung.android.knox.downloadablekeystore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the binder contract of the downloadable keystore app (com.sec.downloadablekeystore),
 * bound by the TIMA keystore policy. No such app runs here; asInterface hands back a local object only.
 */
public interface IDownloadableKeystoreService extends IInterface {
    void startTimaKeystoreServices(int flags) throws RemoteException;

    abstract class Stub extends Binder implements IDownloadableKeystoreService {
        public static final String DESCRIPTOR = "com.samsung.android.knox.downloadablekeystore.IDownloadableKeystoreService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadableKeystoreService asInterface(IBinder binder) {
            return binder == null ? null : (IDownloadableKeystoreService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
