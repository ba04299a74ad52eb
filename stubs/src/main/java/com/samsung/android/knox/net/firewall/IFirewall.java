package com.samsung.android.knox.net.firewall;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import com.samsung.android.knox.ContextInfo;

/**
 * Stand-in for the knox framework's binder contract of the firewall service ("firewall"), the
 * members its callers use. In-process only: asInterface hands back the local service object.
 */
public interface IFirewall extends IInterface {
    FirewallResponse[] addRules(ContextInfo contextInfo, FirewallRule[] rules) throws RemoteException;

    FirewallResponse[] removeRules(ContextInfo contextInfo, FirewallRule[] rules) throws RemoteException;

    /** The admin's rules of the types in the bitmask (1 allow, 2 deny, 4 redirect, 8 redirect exception) with the status, or any status for null. */
    FirewallRule[] getRules(ContextInfo contextInfo, int types, FirewallRule.Status status) throws RemoteException;

    FirewallResponse enableFirewall(ContextInfo contextInfo, boolean enable) throws RemoteException;

    boolean isFirewallEnabled(ContextInfo contextInfo) throws RemoteException;

    abstract class Stub extends Binder implements IFirewall {
        public static final String DESCRIPTOR = "com.samsung.android.knox.net.firewall.IFirewall";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFirewall asInterface(IBinder binder) {
            return binder == null ? null : (IFirewall) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
