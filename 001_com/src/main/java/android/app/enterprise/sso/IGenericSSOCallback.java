/*
 * Defines a callback interface that reports a request's outcome back to its holder: a TokenInfo or
 * a UserInfo on success, or an int error code on failure. asInterface returns the local Stub
 * subclass when it shares the process, or otherwise wraps the IBinder in a Proxy. Each Proxy
 * method writes its argument after the interface token and sends it with a fixed code.
 * Stub.onTransact checks the token, rebuilds the argument and calls the matching method on the
 * implementation. None of the three methods returns a value, so the reply carries only the
 * exception status.
 */
package android.app.enterprise.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.common.UserInfo;

public interface IGenericSSOCallback extends IInterface
{
    void onFail(final int errorCode) throws RemoteException;
    
    void tokenInfoSuccess(final TokenInfo tokenInfo) throws RemoteException;
    
    void userInfoSuccess(final UserInfo userInfo) throws RemoteException;
    
    /**
     * Base for the receiving side: a subclass implements the three methods, and onTransact routes
     * each incoming code to one of them.
     */
    public abstract static class Stub extends Binder implements IGenericSSOCallback
    {
        private static final String DESCRIPTOR = "android.app.enterprise.sso.IGenericSSOCallback";
        /**
         * These codes must match those passed to transact in the Proxy: 1 for tokenInfoSuccess, 2
         * for userInfoSuccess, 3 for onFail.
         */
        static final int TRANSACTION_onFail = 3;
        static final int TRANSACTION_tokenInfoSuccess = 1;
        static final int TRANSACTION_userInfoSuccess = 2;
        
        public Stub() {
            this.attachInterface(this, "android.app.enterprise.sso.IGenericSSOCallback");
        }
        
        /**
         * Returns null for a null binder, and the local object when queryLocalInterface finds one
         * implementing this interface. Otherwise it returns a new Proxy around the binder.
         */
        public static IGenericSSOCallback asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("android.app.enterprise.sso.IGenericSSOCallback");
            if (queryLocalInterface != null && queryLocalInterface instanceof IGenericSSOCallback) {
                return (IGenericSSOCallback)queryLocalInterface;
            }
            return new IGenericSSOCallback.Stub.Proxy(binder);
        }
        
        public IBinder asBinder() {
            return this;
        }
        
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Both start as null, so a 0 marker in the parcel passes null to the callback.
            UserInfo userInfo = null;
            TokenInfo tokenInfo = null;
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                // INTERFACE_TRANSACTION: answer with the interface descriptor
                case 1598968902: {
                    reply.writeString("android.app.enterprise.sso.IGenericSSOCallback");
                    return true;
                }
                case 1: {
                    data.enforceInterface("android.app.enterprise.sso.IGenericSSOCallback");
                    // The int marker written by the Proxy says whether a TokenInfo follows; the
                    // object is read through its CREATOR only when the marker is nonzero.
                    if (data.readInt() != 0) {
                        tokenInfo = TokenInfo.CREATOR.createFromParcel(data);
                    }
                    this.tokenInfoSuccess(tokenInfo);
                    // Writing a no-exception status lets the Proxy's readException return
                    // normally; no result follows because the method is void.
                    reply.writeNoException();
                    return true;
                }
                case 2: {
                    data.enforceInterface("android.app.enterprise.sso.IGenericSSOCallback");
                    if (data.readInt() != 0) {
                        userInfo = UserInfo.CREATOR.createFromParcel(data);
                    }
                    this.userInfoSuccess(userInfo);
                    reply.writeNoException();
                    return true;
                }
                case 3: {
                    data.enforceInterface("android.app.enterprise.sso.IGenericSSOCallback");
                    this.onFail(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
        }
        
        /**
         * Sender side used when the callback object lives in another process; with flags 0, each
         * call blocks until the other side's onTransact has replied.
         */
        private static class Proxy implements IGenericSSOCallback
        {
            private IBinder mRemote;
            
            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }
            
            public IBinder asBinder() {
                return this.mRemote;
            }
            
            public String getInterfaceDescriptor() {
                return "android.app.enterprise.sso.IGenericSSOCallback";
            }
            
            public void onFail(final int errorCode) throws RemoteException {
                // Both parcels are recycled in finally even if transact or readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.app.enterprise.sso.IGenericSSOCallback");
                    data.writeInt(errorCode);
                    this.mRemote.transact(3, data, reply, 0);
                    // Rethrows any exception the receiving side recorded; since the method is
                    // void, there is nothing else to read.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void tokenInfoSuccess(final TokenInfo tokenInfo) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.app.enterprise.sso.IGenericSSOCallback");
                    // A null tokenInfo is sent as a single 0; otherwise 1 is followed by the
                    // object's own fields, matching the marker check in onTransact case 1.
                    if (tokenInfo != null) {
                        data.writeInt(1);
                        tokenInfo.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void userInfoSuccess(final UserInfo userInfo) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.app.enterprise.sso.IGenericSSOCallback");
                    // Uses the same 0-or-1 marker as tokenInfoSuccess, which onTransact case 2
                    // reads back before it rebuilds the UserInfo.
                    if (userInfo != null) {
                        data.writeInt(1);
                        userInfo.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
