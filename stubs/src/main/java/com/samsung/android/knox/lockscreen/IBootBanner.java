package com.samsung.android.knox.lockscreen;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the boot banner service ("bootbanner"). In-process only: asInterface hands back the local service object.
 */
public interface IBootBanner extends IInterface {
    boolean isDodBannerVisible(ContextInfo cxtInfo) throws RemoteException;

    abstract class Stub extends Binder implements IBootBanner {
        public static final String DESCRIPTOR = "com.samsung.android.knox.lockscreen.IBootBanner";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBootBanner asInterface(IBinder binder) {
            return binder == null ? null : (IBootBanner) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
