/*
 * Stand-in for ITvParentalControl, the TV-chip vendor's binder interface of parental control (the vendor
 * framework is not rebuilt). It declares the methods the project's service implements; Stub
 * hands out the local object, as a binder in the same process does.
 */
package com.mstar.android.tv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITvParentalControl extends IInterface {
    int getParentalControlRating() throws RemoteException;

    void setParentalControlRating(int rating) throws RemoteException;

    int getParentalPassword() throws RemoteException;

    void setParentalPassword(int psw) throws RemoteException;

    boolean isSystemLock() throws RemoteException;

    void setSystemLock(boolean islocked) throws RemoteException;

    abstract class Stub extends Binder implements ITvParentalControl {
        private static final String DESCRIPTOR = "com.mstar.android.tv.ITvParentalControl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITvParentalControl asInterface(IBinder obj) {
            return obj == null ? null : (ITvParentalControl) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
