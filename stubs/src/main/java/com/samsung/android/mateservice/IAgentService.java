/*
 * asInterface returns the local object in-process and a Proxy otherwise. The proxy writes the
 * token, the action, and then either 1 followed by the Bundle or 0 for null, and onTransact reads
 * them in that order. It sends one-way, so the caller neither waits nor sees the callee's
 * exceptions.
 */
package com.samsung.android.mateservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface of the agent app's AgentService
 * (com.samsung.android.mateagent/.interact.AgentService), which the friends service binds and
 * hands system actions to. The agent app itself is outside the project.
 */
public interface IAgentService extends IInterface {
    void executeSysAction(int action, Bundle args) throws RemoteException;

    public static abstract class Stub extends Binder implements IAgentService {
        private static final String DESCRIPTOR = "com.samsung.android.mateservice.IAgentService";
        static final int TRANSACTION_executeSysAction = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAgentService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAgentService) {
                return (IAgentService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_executeSysAction: {
                    data.enforceInterface(DESCRIPTOR);
                    int action = data.readInt();
                    Bundle args = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    executeSysAction(action, args);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAgentService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void executeSysAction(int action, Bundle args) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(action);
                    if (args != null) { _data.writeInt(1); args.writeToParcel(_data, 0); } else { _data.writeInt(0); }
                    mRemote.transact(Stub.TRANSACTION_executeSysAction, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
