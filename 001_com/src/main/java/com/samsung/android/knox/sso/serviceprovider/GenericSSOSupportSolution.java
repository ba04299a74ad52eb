package com.samsung.android.knox.sso.serviceprovider;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.knox.sso.common.TokenInfo;
import com.samsung.android.knox.sso.common.UserInfo;

/**
 * Binder contract of a single sign-on vendor's service (the authenticator app that the generic SSO
 * service binds), written from its callers, GenericSSOService and EnterpriseIdentity. In-process:
 * asInterface hands back the local object.
 */
public interface GenericSSOSupportSolution extends IInterface {
    /** Hands the vendor the MDM's configuration for its authenticator; 0 when it is taken. */
    int pushAuthenticatorConfig(Bundle config) throws RemoteException;

    TokenInfo acquireToken(AuthenticationRequest request) throws RemoteException;

    TokenInfo acquireTokenByRefreshToken(AuthenticationRequest request) throws RemoteException;

    UserInfo acquireUserInfo(AuthenticationRequest request) throws RemoteException;

    WebServiceResponse acquireWebService(AuthenticationRequest request) throws RemoteException;

    /** Makes the user sign in again; the vendor's result code. */
    int forceAuthenticate(Bundle config) throws RemoteException;

    /** Forgets the client app's registration; the vendor's result code. */
    int unregister(Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements GenericSSOSupportSolution {
        public static final String DESCRIPTOR = "com.samsung.android.knox.sso.serviceprovider.GenericSSOSupportSolution";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static GenericSSOSupportSolution asInterface(IBinder binder) {
            return binder == null ? null : (GenericSSOSupportSolution) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
