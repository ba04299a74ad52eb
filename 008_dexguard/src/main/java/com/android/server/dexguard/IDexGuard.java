/*
 * Defines the two-call binder protocol of the dexguard service. Stub is the service side: its
 * onTransact unmarshals each call and hands it to the implementation's dump or invoke. Proxy is
 * the client side: it marshals the arguments into a Parcel and blocks on transact. asInterface
 * chooses between the local object and a Proxy. Both sides must agree on the transaction codes and
 * on the order within each Parcel: the interface token, then the arguments, and in replies the
 * exception header before the result.
 */
package com.android.server.dexguard;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder interface of the "dexguard" system service, as IDexGuardClient calls it. */
public interface IDexGuard extends IInterface {
    /** Dumps the named modules (null: all) as one JSON object keyed by module name. */
    String dump(String[] modules) throws RemoteException;

    /** Runs an action ("dg." + name) with its parameters and returns the service's results. */
    Bundle invoke(String action, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IDexGuard {
        public static final String DESCRIPTOR = "com.android.server.dexguard.IDexGuard";
        /**
         * The method is chosen by its code, not its name, so invoke's +1 offset must match on both
         * the Stub and the Proxy.
         */
        static final int TRANSACTION_dump = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_invoke = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so callers in
            // the same process get it through asInterface without any marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the object itself when it is local and implements
         * IDexGuard; otherwise it returns a Proxy that forwards each call over the binder.
         */
        public static IDexGuard asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDexGuard) {
                return (IDexGuard) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The descriptor query is answered before any token check, because this
                // transaction carries no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_dump:
                    // enforceInterface reads the token the Proxy wrote first and checks it; a
                    // caller with a different token gets a SecurityException before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    String json = dump(data.createStringArray());
                    // The exception header must come before the result, because the Proxy's
                    // readException consumes it before reading the string.
                    reply.writeNoException();
                    reply.writeString(json);
                    return true;
                case TRANSACTION_invoke:
                    data.enforceInterface(DESCRIPTOR);
                    String action = data.readString();
                    // A leading int marks whether a Bundle follows: 0 means null and any other
                    // value means one is present. The Proxy writes 1 or 0 in the same way.
                    Bundle in = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle out = invoke(action, in);
                    reply.writeNoException();
                    if (out != null) {
                        reply.writeInt(1);
                        out.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    // Codes this interface does not define go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDexGuard {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String dump(String[] modules) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(modules);
                    // Flags 0 make this a synchronous call, so transact returns only once the
                    // service has filled the reply.
                    mRemote.transact(TRANSACTION_dump, data, reply, 0);
                    // If the service side reported an exception, readException rethrows it here
                    // instead of a result being returned.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle invoke(String action, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_invoke, data, reply, 0);
                    reply.readException();
                    // The reply mirrors the request encoding: a 1/0 flag, then the Bundle when the
                    // flag is 1.
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
