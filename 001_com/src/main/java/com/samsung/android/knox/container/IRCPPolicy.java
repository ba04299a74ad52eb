package com.samsung.android.knox.container;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.knox.ContextInfo;

import java.util.List;

/**
 * Binder contract of the container's remote content policy service ("mum_container_rcp_policy"),
 * written from its caller (the enterprise migration): whether the listed apps may move the named
 * data kind out of the container. In-process: asInterface hands back the local service object.
 */
public interface IRCPPolicy extends IInterface {
    boolean setAllowChangeDataSyncPolicy(ContextInfo cxtInfo, List<String> appNames, String property, boolean allow)
            throws RemoteException;

    abstract class Stub extends Binder implements IRCPPolicy {
        public static final String DESCRIPTOR = "com.samsung.android.knox.container.IRCPPolicy";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRCPPolicy asInterface(IBinder binder) {
            return binder == null ? null : (IRCPPolicy) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
