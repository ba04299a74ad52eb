package com.android.server.enterprise.vpn.knoxvpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.NetdExt;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.util.SparseArray;

import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileConfig;
import com.android.server.enterprise.vpn.knoxvpn.profile.VpnProfileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The proxy auto-config (PAC) support of the knox VPN profiles. The local proxy runs in the proxy
 * handler app ("com.knox.vpn.proxyhandler") of the profile's user: this side gives each profile a
 * local port, binds the handler while it serves a profile, hands it its commands (start, stop, new
 * script: "pac_operation" 0, 1, 2, with the profile, tunnel interface, script address and port) and
 * opens the port to the profile's apps.
 */
public class KnoxVpnPacProcessor {
    private static final String TAG = "KnoxVpnPacProcessor";
    static final String PROXY_HANDLER = "com.knox.vpn.proxyhandler";
    static final String ACTION_PAC = PROXY_HANDLER + ".PAC_SERVICE";
    /** The local ports of the proxies: this base plus the profile's id. */
    private static final int PORT_BASE = 20000;
    private static KnoxVpnPacProcessor sInstance;

    private final Context mContext;
    private final VpnProfileConfig mConfig = VpnProfileConfig.getInstance();
    /** profile -> {interface, script address, misc value} */
    private final Map<String, String[]> mProfiles = new HashMap<>();
    private final Map<String, Integer> mPorts = new HashMap<>();
    private final SparseArray<Handler> mHandlers = new SparseArray<>();
    private final List<String> mStatus = new ArrayList<>();

    /** The bound proxy handler of a user. */
    private final class Handler implements ServiceConnection {
        final int mUserId;
        IBinder mService;

        Handler(int userId) {
            mUserId = userId;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (KnoxVpnPacProcessor.this) {
                mService = service;
                mStatus.add("proxy handler of user " + mUserId + " connected at " + System.currentTimeMillis());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (KnoxVpnPacProcessor.this) {
                mService = null;
                mStatus.add("proxy handler of user " + mUserId + " disconnected at " + System.currentTimeMillis());
            }
        }
    }

    private KnoxVpnPacProcessor(Context context) {
        mContext = context;
    }

    public static synchronized KnoxVpnPacProcessor getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new KnoxVpnPacProcessor(context);
        }
        return sInstance;
    }

    private int userOf(String profileName) {
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        return info == null ? UserHandle.USER_SYSTEM : info.getPersonaId();
    }

    /** Hands the profile's user's proxy handler a command. */
    private void command(String profileName, int operation) {
        String[] pac = mProfiles.get(profileName);
        Intent intent = new Intent(ACTION_PAC).setPackage(PROXY_HANDLER).putExtra("pac_operation", operation)
                .putExtra("profileName", profileName).putExtra("port", getProxyPortForProfile(profileName));
        if (pac != null) {
            intent.putExtra("interface", pac[0]).putExtra("pacurl", pac[1]);
        }
        long token = Binder.clearCallingIdentity();
        try {
            mContext.startServiceAsUser(intent, UserHandle.of(userOf(profileName)));
        } catch (RuntimeException e) {
            Log.w(TAG, "proxy handler command " + operation + " for " + profileName, e);
        } finally {
            Binder.restoreCallingIdentity(token);
        }
    }

    /** Starts the profile's proxy on the tunnel with the script: binds the handler and gives the profile its port. */
    public synchronized void bindProxyService(String profileName, String interfaceName, Uri pacUrl) {
        int userId = userOf(profileName);
        mProfiles.put(profileName, new String[] {interfaceName, pacUrl == null ? null : pacUrl.toString(), null});
        VpnProfileInfo info = mConfig.getProfileEntry(profileName);
        mPorts.put(profileName, PORT_BASE + (info == null ? mPorts.size() : info.getProfileId()));
        if (mHandlers.get(userId) == null) {
            Handler handler = new Handler(userId);
            long token = Binder.clearCallingIdentity();
            try {
                if (mContext.bindServiceAsUser(new Intent(ACTION_PAC).setPackage(PROXY_HANDLER), handler, Context.BIND_AUTO_CREATE,
                        UserHandle.of(userId))) {
                    mHandlers.put(userId, handler);
                }
            } finally {
                Binder.restoreCallingIdentity(token);
            }
        }
        command(profileName, KnoxVpnConstants.START_PAC_SUPPORT);
    }

    public synchronized void setCurrentProxyScript(String profileName, String interfaceName, Uri pacUrl) {
        mProfiles.put(profileName, new String[] {interfaceName, pacUrl == null ? null : pacUrl.toString(), null});
        command(profileName, KnoxVpnConstants.SET_PROXY_SCRIPT);
    }

    public synchronized void setMiscValueForPacProfile(String profileName, String value) {
        String[] pac = mProfiles.get(profileName);
        if (pac != null) {
            pac[2] = value;
        }
    }

    public synchronized void resetInterfaceName(String profileName) {
        String[] pac = mProfiles.get(profileName);
        if (pac != null) {
            pac[0] = null;
        }
    }

    /** Stops the profile's proxy; the handler is let go when its user has no proxy left. */
    public synchronized void stopPacSupport(String profileName) {
        if (!mProfiles.containsKey(profileName)) {
            return;
        }
        command(profileName, KnoxVpnConstants.STOP_PAC_SUPPORT);
        int userId = userOf(profileName);
        mProfiles.remove(profileName);
        mPorts.remove(profileName);
        for (String other : mProfiles.keySet()) {
            if (userOf(other) == userId) {
                return;
            }
        }
        unBindPacService(userId);
    }

    public synchronized void unBindPacService(int userId) {
        Handler handler = mHandlers.get(userId);
        if (handler != null) {
            mHandlers.remove(userId);
            try {
                mContext.unbindService(handler);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unbind proxy handler of user " + userId, e);
            }
        }
    }

    /** The screen is unlocked: the proxies whose handler is not bound (a user's storage was locked) start again. */
    public synchronized void handleScreenunlock() {
        for (String profileName : new ArrayList<>(mProfiles.keySet())) {
            if (mHandlers.get(userOf(profileName)) == null) {
                String[] pac = mProfiles.get(profileName);
                bindProxyService(profileName, pac[0], pac[1] == null ? null : Uri.parse(pac[1]));
            }
        }
    }

    /** The profile's local proxy port, -1 without a proxy. */
    public synchronized int getProxyPortForProfile(String profileName) {
        Integer port = mPorts.get(profileName);
        return port == null ? -1 : port;
    }

    public synchronized boolean isProxyThreadRunning(String profileName) {
        Handler handler = mProfiles.containsKey(profileName) ? mHandlers.get(userOf(profileName)) : null;
        return handler != null && handler.mService != null;
    }

    public synchronized boolean isProxyThreadAlive(String profileName) {
        Handler handler = mProfiles.containsKey(profileName) ? mHandlers.get(userOf(profileName)) : null;
        return handler != null && handler.mService != null && handler.mService.isBinderAlive();
    }

    public synchronized String getProxythreadStatus(String profileName) {
        return !mProfiles.containsKey(profileName) ? "none" : isProxyThreadRunning(profileName) ? "running" : "binding";
    }

    /** The handlers' connection events, oldest first. */
    public synchronized List<String> getKnoxVpnProxyClientStatus() {
        return new ArrayList<>(mStatus);
    }

    /** Lets the targets (uids, or whole users) reach the local proxy port (operation 0), or takes that back (1). */
    public void updatePermissionForAppsToaccessLocalHost(String profileName, int operation, int port, HashMap<Integer, Boolean> targets) {
        String action = operation == KnoxVpnConstants.ADD_RULES ? "-I" : "-D";
        for (Map.Entry<Integer, Boolean> target : targets.entrySet()) {
            int id = target.getKey();
            String owner = target.getValue() ? id * KnoxVpnConstants.USERID_RANGE + "-" + ((id + 1) * KnoxVpnConstants.USERID_RANGE - 1)
                    : Integer.toString(id);
            for (String tool : new String[] {"/system/bin/iptables", "/system/bin/ip6tables"}) {
                try {
                    NetdExt.runShellCommand(tool + " -t filter " + action + " OUTPUT -o lo -p tcp --dport " + port + " -m owner --uid-owner "
                            + owner + " -j ACCEPT");
                } catch (RemoteException e) {
                    Log.w(TAG, "local proxy access of " + owner, e);
                }
            }
        }
    }
}
