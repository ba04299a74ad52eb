/*
 * Stand-in for netd's "network_management" binder (the network management service over the netd
 * daemon; Android 15's services no longer hold it, and netd is not rebuilt). It keeps the firewall's
 * uid rules per chain as they are set and answers from them; netd's OEM members are
 * NetworkManagementServiceExt, NetworkManagementServiceVpn and SemNetworkManagementService.
 */
package com.android.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;

public class NetworkManagementService extends INetworkManagementService.Default {
    private final Binder mBinder = new Binder();
    private final Map<Integer, SparseIntArray> mUidRules = new HashMap<>();

    public NetworkManagementService() {
        mBinder.attachInterface(this, "android.os.INetworkManagementService");
    }

    @Override
    public IBinder asBinder() {
        return mBinder;
    }

    @Override
    public synchronized void setFirewallUidRule(int chain, int uid, int rule) {
        mUidRules.computeIfAbsent(chain, c -> new SparseIntArray()).put(uid, rule);
    }

    /** The rule set for the uid in the chain (0, FIREWALL_RULE_DEFAULT, when none). */
    public synchronized int getFirewallUidRule(int chain, int uid) {
        SparseIntArray rules = mUidRules.get(chain);
        return rules == null ? 0 : rules.get(uid);
    }
}
