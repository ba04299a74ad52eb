/*
 * Stand-in for the knox SDK's firewall client: an admin's requests to the firewall service
 * ("firewall") and the values a rule is made of. When no firewall service runs, requests get
 * null answers and no rules.
 */
package com.samsung.android.knox.net.firewall;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.samsung.android.knox.ContextInfo;

public class Firewall {
    private static final String TAG = "Firewall";

    public enum AddressType { IPV4, IPV6 }

    public enum Direction { INPUT, OUTPUT, FORWARD, ALL }

    public enum PortLocation { LOCAL, REMOTE, ALL }

    public enum NetworkInterface { ALL_NETWORKS, WIFI_DATA_ONLY, MOBILE_DATA_ONLY }

    public enum Protocol { TCP, UDP, ALL }

    private final ContextInfo mContextInfo;

    public Firewall(ContextInfo contextInfo) {
        mContextInfo = contextInfo;
    }

    private static IFirewall service() {
        // This gives null for a firewall service in another process, since the stub asInterface
        // does not wrap such a binder in a proxy; requests then get null or empty answers.
        return IFirewall.Stub.asInterface(ServiceManager.getService("firewall"));
    }

    public FirewallResponse enableFirewall(boolean enable) {
        IFirewall service = service();
        try {
            return service == null ? null : service.enableFirewall(mContextInfo, enable);
        } catch (RemoteException e) {
            Log.w(TAG, "enableFirewall", e);
            return null;
        }
    }

    public FirewallResponse[] removeRules(FirewallRule[] rules) {
        IFirewall service = service();
        try {
            return service == null ? null : service.removeRules(mContextInfo, rules);
        } catch (RemoteException e) {
            Log.w(TAG, "removeRules", e);
            return null;
        }
    }

    public FirewallRule[] getRules(int types, FirewallRule.Status status) {
        IFirewall service = service();
        try {
            return service == null ? new FirewallRule[0] : service.getRules(mContextInfo, types, status);
        } catch (RemoteException e) {
            Log.w(TAG, "getRules", e);
            return new FirewallRule[0];
        }
    }
}
