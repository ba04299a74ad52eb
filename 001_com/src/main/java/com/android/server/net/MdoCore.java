/*
 * Implements a mobile-data-only mode on top of UrspCore. It keeps a global on/off state, a set of
 * rule UIDs whose traffic is bound to a cellular netId, and a separate blacklist UID set, all in
 * maps guarded by the service's policy lock. Each setter first updates the maps, then the network
 * management service, then persists through the service's writePolicy under the second lock, which
 * serializes through writePolicy(XmlSerializer) here. Turning the mode on requests a connection
 * and registers a connection listener that publishes the connected netId, or 0, to the network
 * management service and to app listeners. A VPN callback drops that request while any VPN is up,
 * and MdoNotification is started, stopped and refreshed along the way.
 */
package com.android.server.net;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.IUrspAppListener;
import android.net.IUrspConnectionListener;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.UrspManager;
import android.os.Binder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.ArraySet;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.android.internal.util.ArrayUtils;
import com.android.internal.util.IndentingPrintWriter;
import com.android.internal.util.XmlUtils;

import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class MdoCore extends UrspCore {
    private static final String TAG = "UrspService_MDO";

    // Mobile-data-only state and UID policies
    private boolean mMdoState = false;
    /**
     * NetId of the cellular network that currently serves the rule UIDs; 0 means none and is also
     * what gets pushed to the network management service when the mode is off.
     */
    private int mMdoNetId = 0;
    /**
     * Keyed by UID; a false rule deletes its key instead of storing false, so every stored value
     * is true and size() is the number of rule UIDs.
     */
    private SparseBooleanArray mMdoUidRule = new SparseBooleanArray();
    /**
     * Same put-true/delete-false layout as mMdoUidRule; entries added by addDefaultMdoBlacklist
     * are app IDs, while those from callers are whatever uid they pass.
     */
    private SparseBooleanArray mMdoBlackListUidRule = new SparseBooleanArray();
    private ConnectivityManager.NetworkCallback mVpnListenCallback;
    /**
     * True only while the VPN callback has released the mobile-data request; setUrspMode refuses
     * changes while it is set.
     */
    private boolean mIsVpnConnected = false;
    /**
     * VPN networks seen while the mode is on, so onLost restores the request only after the last
     * of them is gone.
     */
    private final ArraySet<Network> mVpnNetworks = new ArraySet<>();

    private final RemoteCallbackList<IUrspAppListener> mUrspAppListeners =
            new RemoteCallbackList<>();
    /**
     * Gates every sendBigData report; set at the end of systemReady.
     */
    private boolean mIsSystemReady = false;

    /**
     * Packages always placed on the blacklist, resolved to app IDs at systemReady and after each
     * clear; a package that is not installed is skipped.
     */
    private static final String[] mDefaultBlackListPkgName = {
            "com.samsung.android.fast"
    };

    private MdoNotification mMdoNotification;
    private ConnectivityManager mConnMgr;

    public MdoCore(UrspService urspService) {
        super(urspService);

        mVpnListenCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Log.d(TAG, "vpn onAvailable.");
                // The callback is registered only while the mode is on, and registration also
                // reports VPNs that were already up, so those are counted too.
                if (mMdoState) {
                    mVpnNetworks.add(network);
                }
                // Only the first VPN drops the request; later ones just join mVpnNetworks.
                if (mMdoState && !mIsVpnConnected) {
                    mIsVpnConnected = true;
                    Log.d(TAG, "vpn requestConnection false");
                    mUrspService.getUrspConnectivityController().requestConnection(false,
                            0, Binder.getCallingUid());
                    mMdoNotification.stopNotification();
                }
                super.onAvailable(network);
            }

            @Override
            public void onLost(Network network) {
                Log.d(TAG, "vpn onLost.");
                // This restores the mobile-data request only if this callback was the one that
                // dropped it and no VPN network is still up.
                mVpnNetworks.remove(network);
                if (mMdoState && mIsVpnConnected && mVpnNetworks.isEmpty()) {
                    mIsVpnConnected = false;
                    Log.d(TAG, "vpn requestConnection true");
                    mUrspService.getUrspConnectivityController().requestConnection(true,
                            0, Binder.getCallingUid());
                    mMdoNotification.startNotification();
                }
                super.onLost(network);
            }
        };

        // The uninstall broadcast is delivered on the service handler thread rather than the main
        // thread.
        mUrspService.getContext().registerReceiver(mUidRemovedReceiver, new IntentFilter(Intent.ACTION_UID_REMOVED),
                null, mUrspService.getHandler());

        mMdoNotification = new MdoNotification(urspService.getContext(), urspService);
        mMdoNotification.init();
    }

    private ConnectivityManager getConnectivityManager() {
        if (mConnMgr == null) {
            mConnMgr = (ConnectivityManager) mUrspService.getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
        }

        return mConnMgr;
    }

    // handle ACTION_UID_REMOVED:
    // remove the mdo uid rule and the blacklist rule if this UID was uninstalled
    private final BroadcastReceiver mUidRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default for a missing extra, so such broadcasts are ignored.
            final int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
            if (uid == -1) return;

            log("ACTION_UID_REMOVED for uid=" + uid);

            if (mMdoUidRule.get(uid, false)) {
                // Passes false so an uninstall is not reported; because the calling uid differs
                // from the removed uid, setUrspRule also tries to force-stop its package.
                setUrspRule(false, uid, false);
            }

            if (mMdoBlackListUidRule.get(uid, false)) {
                setUrspBlackListUidRule(false, uid, false);
            }
        }
    };

    /**
     * Clears the whole blacklist, then re-adds the defaults, so the default packages survive a
     * clear; each re-add writes the policy, and a final write follows.
     */
    private void clearUrspBlackListUidRule(boolean isNeedToSendBigData) {
        synchronized (mUrspService.getPolicyLocked()) {
            mMdoBlackListUidRule.clear();
        }

        if (mIsSystemReady && isNeedToSendBigData) {
            mUrspService.sendBigData(5, -1);
        }

        addDefaultMdoBlacklist();

        synchronized (mUrspService.getPoliciesSecondLocked()) {
            mUrspService.writePolicy();
        }
    }

    private void killApp(String packageName) {
        final Context context = mUrspService.getContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.forceStopPackage(packageName);
    }

    // Force-stop every app that has a mobile data only rule
    private void killApps() {
        String pkgName;
        int mdoUid;
        // Force-stops every package in the rule map, whether or not its rule just changed.
        for (int i = 0; i < mMdoUidRule.size(); i++) {
            mdoUid = mMdoUidRule.keyAt(i);
            pkgName = mUrspService.getPackageNameForUid(mdoUid);
            killApp(pkgName);
        }
    }

    // add default mdo blocked app list
    private void addDefaultMdoBlacklist() {
        final Context context = mUrspService.getContext();
        final PackageManager pm = context.getPackageManager();

        log("Apply default BlackList");

        for (String pkg : mDefaultBlackListPkgName) {
            log("package name: " + pkg);
            try {
                // info.uid includes the user; getAppId strips it so the entry covers every user,
                // e.g. uid 1010123 gives app ID 10123.
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                if (info != null) {
                    int appId = UserHandle.getAppId(info.uid);
                    log("Add blackList (" + appId + ")");
                    setUrspBlackListUidRule(true, appId, false);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "No ApplicationInfo for package: " + pkg);
            }
        }
    }

    @Override
    public void systemReady() {
        log("systemReady()");

        // Runs before mIsSystemReady is set, and each add passes false, so the defaults are never
        // reported.
        addDefaultMdoBlacklist();

        mIsSystemReady = true;
    }

    @Override
    public boolean getUrspMode() {
        synchronized (mUrspService.getPolicyLocked()) {
            return mMdoState;
        }
    }

    @Override
    public int getUrspNetId() {
        synchronized (mUrspService.getPolicyLocked()) {
            return mMdoNetId;
        }
    }

    @Override
    public void setUrspMode(boolean isUrspModeEnabled) {
        // While a VPN holds the request released, mode changes are dropped, including the disable
        // done by factoryReset.
        if (mIsVpnConnected) {
            log("setUrspMode() ignore. vpn connected.");
            return;
        }

        synchronized (mUrspService.getPolicyLocked()) {
            // An unchanged mode returns here, skipping the connection request, policy write and
            // killApps.
            if (isUrspModeEnabled == mMdoState) {
                return;
            }

            mMdoState = isUrspModeEnabled;

            /* Request to switch data connection */
            mUrspService.getUrspConnectivityController().requestConnection(mMdoState,
                    0, Binder.getCallingUid());

            if (mMdoState) {
                mUrspService.getUrspConnectivityController().registerUrspConnListener(
                        sUrspConnListener);
                // Resets VPN tracking before registering, so state left from an earlier session
                // cannot block the first onAvailable.
                mIsVpnConnected = false;
                mVpnNetworks.clear();

                // Matches VPN transports; NOT_VPN is removed because the builder adds it by
                // default, and setUids(null) lets a VPN for any UID match.
                NetworkRequest req = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                        .setUids(null)
                        .build();
                getConnectivityManager().registerNetworkCallback(req, mVpnListenCallback);

                mMdoNotification.startNotification();
            } else {
                // The netId is cleared and pushed before the listener goes away, so no stale netId
                // stays in the network management service.
                mMdoNetId = 0;
                mUrspService.getUrspNetworkManagementService().setUrspNetId(0, mMdoNetId);

                mUrspService.getUrspConnectivityController().unregisterUrspConnListener(
                        sUrspConnListener);

                getConnectivityManager().unregisterNetworkCallback(mVpnListenCallback);
                mIsVpnConnected = false;
                mVpnNetworks.clear();

                mMdoNotification.stopNotification();
            }
        }

        // The policy lock is released before the second lock is taken; neither method here holds
        // both at once.
        synchronized (mUrspService.getPoliciesSecondLocked()) {
            mUrspService.writePolicy();
        }

        // Runs on both enable and disable, so rule apps are restarted under the new routing state.
        killApps();
    }

    @Override
    public void setUrspNetId(int netId) {
        // Written without the policy lock, unlike the getter; app listeners are told the same
        // netId with rule slot 0.
        mMdoNetId = netId;
        mUrspService.getUrspNetworkManagementService().setUrspNetId(0, mMdoNetId);
        sendUrspAppBroadcast(mUrspAppListeners, 0, netId);
    }

    @Override
    public void setUrspRule(boolean isUrspUid, int uid) {
        setUrspRule(isUrspUid, uid, true);
    }

    @Override
    public void setUrspRule(boolean isUrspUid, int uid, boolean isNeedToSendBigData) {
        synchronized (mUrspService.getPolicyLocked()) {
            if (isUrspUid) {
                mMdoUidRule.put(uid, isUrspUid);
            } else {
                mMdoUidRule.delete(uid);
            }
        }

        // Called outside the policy lock, after the map change.
        mUrspService.getUrspNetworkManagementService().setUrspRule(0, uid, isUrspUid);

        synchronized (mUrspService.getPoliciesSecondLocked()) {
            mUrspService.writePolicy();
        }

        log("calling uid=" + Binder.getCallingUid() + ", uid=" + uid);
        // kill app when internal caller set URSP for given uid.
        // no kill when APP changed URSP by itself.
        if (Binder.getCallingUid() != uid) {
            String pkgName = mUrspService.getPackageNameForUid(uid);
            killApp(pkgName);
        }

        if (mIsSystemReady && isNeedToSendBigData) {
            // An add is reported as 1 and a removal as 2.
            int type = isUrspUid ? 1 : 2;
            mUrspService.sendBigData(type, uid);
        }

        mMdoNotification.updateNotification();
    }

    @Override
    public void setUrspRules(boolean isUrspUid, int[] uids) {
        for (final int uid : uids) {
            synchronized (mUrspService.getPolicyLocked()) {
                if (isUrspUid) {
                    mMdoUidRule.put(uid, isUrspUid);
                } else {
                    mMdoUidRule.delete(uid);
                }
            }

            mUrspService.getUrspNetworkManagementService().setUrspRule(0, uid, isUrspUid);
        }

        synchronized (mUrspService.getPoliciesSecondLocked()) {
            mUrspService.writePolicy();
        }

        killApps();
        mMdoNotification.updateNotification();
    }

    @Override
    public boolean isUrspRuleEnabled(int uid) {
        synchronized (mUrspService.getPolicyLocked()) {
            return mMdoUidRule.get(uid, false);
        }
    }

    @Override
    public int[] getAllUrspRule() {
        // Returns an empty array, never null, when no rule is set.
        int[] uidResults = {};

        synchronized (mUrspService.getPolicyLocked()) {
            for (int i = 0; i < mMdoUidRule.size(); i++) {
                int uid = mMdoUidRule.keyAt(i);
                if (mMdoUidRule.valueAt(i)) {
                    uidResults = ArrayUtils.appendInt(uidResults, uid);
                }
            }
        }

        return uidResults;
    }

    @Override
    public void clearUrspBlackListUidRule() {
        clearUrspBlackListUidRule(true);
    }

    @Override
    public void setUrspBlackListUidRule(boolean isUrspUid, int uid) {
        setUrspBlackListUidRule(isUrspUid, uid, true);
    }

    @Override
    public void setUrspBlackListUidRule(boolean isUrspUid, int uid, boolean isNeedToSendBigData) {
        synchronized (mUrspService.getPolicyLocked()) {
            if (isUrspUid) {
                mMdoBlackListUidRule.put(uid, isUrspUid);
            } else {
                mMdoBlackListUidRule.delete(uid);
            }
        }

        if (mIsSystemReady && isNeedToSendBigData) {
            int type = isUrspUid ? 3 : 4;
            mUrspService.sendBigData(type, uid);
        }

        synchronized (mUrspService.getPoliciesSecondLocked()) {
            mUrspService.writePolicy();
        }
    }

    @Override
    public int[] getAllUrspBlackListUidsRule() {
        int[] uidResults = {};

        synchronized (mUrspService.getPolicyLocked()) {
            for (int i = 0; i < mMdoBlackListUidRule.size(); i++) {
                int uid = mMdoBlackListUidRule.keyAt(i);
                if (mMdoBlackListUidRule.valueAt(i)) {
                    uidResults = ArrayUtils.appendInt(uidResults, uid);
                }
            }
        }

        return uidResults;
    }

    @Override
    public void dump(IndentingPrintWriter fout) {
        fout.print("Mobile data only: ");
        fout.println(mMdoState);

        fout.print("Mobile data only NetId: ");
        fout.println(mMdoNetId);

        fout.println("Mobile data only UIDs:");
        fout.increaseIndent();
        for (int i = 0; i < mMdoUidRule.size(); i++) {
            fout.print("UID=");
            fout.println(mMdoUidRule.keyAt(i));
        }
        fout.decreaseIndent();
        fout.println();

        fout.println("Mobile data only blacklist UIDs:");
        fout.increaseIndent();
        for (int i = 0; i < mMdoBlackListUidRule.size(); i++) {
            fout.print("UID=");
            fout.println(mMdoBlackListUidRule.keyAt(i));
        }
        fout.decreaseIndent();
        fout.println();
    }

    @Override
    public void writePolicy(FileOutputStream fileOutput, XmlSerializer out) {
        try {
            out.startTag(null, "mdo-policy");
            XmlUtils.writeBooleanAttribute(out, "mdo-state", mMdoState);
            // mdo uid
            for (int i = 0; i < mMdoUidRule.size(); i++) {
                final int uid = mMdoUidRule.keyAt(i);
                final boolean policy = mMdoUidRule.valueAt(i);
                // Skips false values, though the setters never store any.
                if (policy) {
                    out.startTag(null, "mdo-uid-policy");
                    XmlUtils.writeIntAttribute(out, "uid", uid);
                    XmlUtils.writeBooleanAttribute(out, "policy", policy);
                    out.endTag(null, "mdo-uid-policy");
                }
            }

            // mdo black list app
            for (int i = 0; i < mMdoBlackListUidRule.size(); i++) {
                final int uid = mMdoBlackListUidRule.keyAt(i);
                final boolean policy = mMdoBlackListUidRule.valueAt(i);
                if (policy) {
                    out.startTag(null, "mdo-blacklist-policy");
                    XmlUtils.writeIntAttribute(out, "uid", uid);
                    XmlUtils.writeBooleanAttribute(out, "policy", policy);
                    out.endTag(null, "mdo-blacklist-policy");
                }
            }

            out.endTag(null, "mdo-policy");
        } catch (IOException e) {
            log("fail to write policy file: " + e);
        }
    }

    @Override
    public void registerUrspAppListner(IUrspAppListener listener) {
        mUrspAppListeners.register(listener);
    }

    @Override
    public void unregisterUrspAppListner(IUrspAppListener listener) {
        mUrspAppListeners.unregister(listener);
    }

    @Override
    public void factoryReset() {
        setUrspMode(false);
        // The rule list is taken before removal, so setUrspRules deletes each uid and killApps
        // then finds an empty map.
        setUrspRules(false, getAllUrspRule());
        clearUrspBlackListUidRule(false);

        if (mIsSystemReady) {
            mUrspService.sendBigData(6, -1);
        }

        Message msg = mUrspService.getHandler().obtainMessage(10005);
        msg.arg1 = 0;
        msg.sendToTarget();
    }

    protected static void log(String s) {
        Log.d(TAG, s);
    }

    protected static void logn(String s) {
        Log.d(TAG, s);
    }

    /**
     * On each connection change, looks up the network's state as the system UID; a connected
     * network while the mode is on publishes its netId, and anything else publishes 0.
     */
    private IUrspConnectionListener sUrspConnListener =
            new IUrspConnectionListener.Stub() {
                @Override
                public void onDataConnectionStateChanged(int urspRule, int netId,
                        Network network) {
                    log(new StringBuilder()
                            .append("Connection state chagned, type: ")
                            .append(UrspManager.getRuleName(urspRule))
                            .append(", netId: ")
                            .append(netId)
                            .toString());

                    try {
                        NetworkInfo nwInfo = mUrspService.getConnectivityManager()
                                .getNetworkInfoForUid(network, Process.SYSTEM_UID, true);

                        if (mMdoState
                                && null != nwInfo && nwInfo.isAvailable() && nwInfo.isConnected()) {
                            log(new StringBuilder()
                                    .append("send MDO netId(" + netId + ") to NMS")
                                    .toString());

                            setUrspNetId(netId);
                        } else {
                            log(new StringBuilder()
                                    .append("send MDO netId(" + 0 + ") to NMS")
                                    .toString());

                            setUrspNetId(0);
                        }

                        mMdoNotification.updateNotification();
                    } catch (RemoteException e) {
                        // A RemoteException from the lookup is rethrown as a runtime failure, so
                        // no netId is published for that event.
                        throw e.rethrowFromSystemServer();
                    }
                }
            };
}
