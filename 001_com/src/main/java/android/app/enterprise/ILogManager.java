/*
 * Defines a remote interface for switching logging on and off, reading and setting a log level,
 * and copying logs into a file descriptor, plus the Binder code that carries each call across
 * processes. A caller gets an ILogManager from asInterface, which returns a local Stub subclass
 * directly or wraps a remote IBinder in a Proxy. Each Proxy method writes the interface token and
 * its arguments into a Parcel, sends them with a fixed transaction code, then reads back any
 * exception and the int or boolean result. On the receiving side, Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the abstract method a concrete service
 * implements, and writes the reply. Codes and argument order on both sides must stay in step.
 */
package android.app.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface ILogManager extends IInterface
{
    int copyLogs(final ParcelFileDescriptor descriptor) throws RemoteException;
    
    int disableLogging(final int value) throws RemoteException;
    
    int enableLogging(final int value) throws RemoteException;
    
    int getLogLevel(final int value) throws RemoteException;
    
    boolean isLoggingEnabled(final int value) throws RemoteException;
    
    int setLogLevel(final int value, final int level) throws RemoteException;
    
    /**
     * Base class for the service side: a subclass supplies the six methods, and onTransact routes
     * each incoming code to one of them.
     */
    public abstract static class Stub extends Binder implements ILogManager
    {
        private static final String DESCRIPTOR = "android.app.enterprise.ILogManager";
        /**
         * Each code must equal the one the matching Proxy method passes to transact; changing one
         * here alone breaks callers built against the old value.
         */
        static final int TRANSACTION_copyLogs = 6;
        static final int TRANSACTION_disableLogging = 2;
        static final int TRANSACTION_enableLogging = 1;
        static final int TRANSACTION_getLogLevel = 4;
        static final int TRANSACTION_isLoggingEnabled = 5;
        static final int TRANSACTION_setLogLevel = 3;
        
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // asInterface can skip the Proxy when caller and service share a process.
            this.attachInterface(this, "android.app.enterprise.ILogManager");
        }
        
        /**
         * Returns null for a null binder, and the object itself when the binder lives in this
         * process and implements ILogManager. Otherwise it returns a new Proxy, so callers use the
         * same interface either way.
         */
        public static ILogManager asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("android.app.enterprise.ILogManager");
            if (queryLocalInterface != null && queryLocalInterface instanceof ILogManager) {
                return (ILogManager)queryLocalInterface;
            }
            return new ILogManager.Stub.Proxy(binder);
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        /**
         * Any code not handled below falls through to Binder's default handling.
         */
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            ParcelFileDescriptor parcelFileDescriptor = null;
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                case 1598968902: {
                    reply.writeString("android.app.enterprise.ILogManager");
                    return true;
                }
                case 1: {
                    // Throws if the token the Proxy wrote does not match this descriptor; it also
                    // consumes the token, so the next read gets the first argument.
                    data.enforceInterface("android.app.enterprise.ILogManager");
                    final int enableLogging = this.enableLogging(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(enableLogging);
                    return true;
                }
                case 2: {
                    data.enforceInterface("android.app.enterprise.ILogManager");
                    final int disableLogging = this.disableLogging(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(disableLogging);
                    return true;
                }
                case 3: {
                    data.enforceInterface("android.app.enterprise.ILogManager");
                    // The first readInt is value and the second is level, matching the write order
                    // in Proxy.setLogLevel; Java evaluates arguments left to right, so that order
                    // holds.
                    final int setLogLevel = this.setLogLevel(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(setLogLevel);
                    return true;
                }
                case 4: {
                    data.enforceInterface("android.app.enterprise.ILogManager");
                    final int logLevel = this.getLogLevel(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(logLevel);
                    return true;
                }
                case 5: {
                    data.enforceInterface("android.app.enterprise.ILogManager");
                    final boolean loggingEnabled = this.isLoggingEnabled(data.readInt());
                    reply.writeNoException();
                    // Booleans travel as an int: true becomes 1, false 0, and the Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(loggingEnabled ? 1 : 0);
                    return true;
                }
                case 6: {
                    data.enforceInterface("android.app.enterprise.ILogManager");
                    // A leading int says whether a descriptor follows: zero leaves it null and
                    // copyLogs receives null, while nonzero means the descriptor was written after
                    // the marker.
                    if (data.readInt() != 0) {
                        parcelFileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    }
                    final int copyLogs = this.copyLogs(parcelFileDescriptor);
                    reply.writeNoException();
                    reply.writeInt(copyLogs);
                    return true;
                }
            }
        }
        
        /**
         * Client side used for a binder from another process: it turns each method call into a
         * transact on mRemote and decodes the reply.
         */
        private static class Proxy implements ILogManager
        {
            private IBinder mRemote;
            
            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }
            
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            public int copyLogs(final ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                // Both parcels are taken from a pool and handed back in the finally block even
                // when transact or readException throws, so no call keeps a parcel.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.app.enterprise.ILogManager");
                    // Writes 1 and then the descriptor, or only 0 for null, matching the marker
                    // check in onTransact case 6.
                    if (parcelFileDescriptor != null) {
                        data.writeInt(1);
                        parcelFileDescriptor.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes a blocking two-way call that waits for the reply.
                    this.mRemote.transact(6, data, reply, 0);
                    // Rethrows any exception the service side recorded in the reply; the int
                    // result is read only when none was recorded.
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public int disableLogging(final int value) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.app.enterprise.ILogManager");
                    data.writeInt(value);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public int enableLogging(final int value) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.app.enterprise.ILogManager");
                    data.writeInt(value);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            /**
             * Reports the same string that is written as the interface token, without contacting
             * the remote side.
             */
            public String getInterfaceDescriptor() {
                return "android.app.enterprise.ILogManager";
            }
            
            public int getLogLevel(final int value) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.app.enterprise.ILogManager");
                    data.writeInt(value);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public boolean isLoggingEnabled(final int value) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                boolean enabled = false;
                try {
                    data.writeInterfaceToken("android.app.enterprise.ILogManager");
                    data.writeInt(value);
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    final int result = reply.readInt();
                    // Any nonzero int counts as true, so a reply of 1 from onTransact case 5 gives
                    // true and 0 gives false.
                    if (result != 0) {
                        enabled = true;
                    }
                    return enabled;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            public int setLogLevel(final int value, final int level) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.app.enterprise.ILogManager");
                    // value must be written before level because onTransact reads them in that
                    // order.
                    data.writeInt(value);
                    data.writeInt(level);
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
