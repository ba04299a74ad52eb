/*
 * Serves the device-admin firewall policy binder: it stores per-admin HTTP proxy rules in the
 * FirewallTable rows and turns the active one into a nat redirect, limits market apps to Wi-Fi
 * through filter chains, and moves legacy stored rules into the newer firewall service. Every
 * iptables or ip6tables command is built as a string and posted to one HandlerThread, where
 * CommandsHandler runs it through netd. Commands therefore run in posting order, but only after
 * the posting method has returned. Boot and user-added broadcasts rebuild market rules, load the
 * hostname caches and reapply enabled proxies. Per container and user, the first enabled proxy row
 * decides which admin's redirect is live, and static SparseArrays keyed by admin uid map hostnames
 * to resolved IPs and back.
 */
package com.android.server.enterprise.firewall;

import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.IFirewallPolicy;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.UserInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.IConnectivityManager;
import android.net.INetd;
import android.net.NetdExt;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.INetworkManagementService;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.system.GaiException;
import android.system.OsConstants;
import android.system.StructAddrinfo;
import android.util.Patterns;
import android.util.SparseArray;

import com.android.server.enterprise.EnterpriseContainerSubscriber;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.adapterlayer.PackageManagerAdapter;
import com.android.server.enterprise.log.Log;
import com.android.server.enterprise.storage.EdmStorageDefs;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.net.firewall.IFirewall;
import com.sec.enterprise.firewall.FirewallResponse;
import com.sec.enterprise.firewall.FirewallRule;
import com.sec.enterprise.firewall.FirewallRuleTranslator;
import com.sec.enterprise.firewall.FirewallRuleValidator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import libcore.io.Libcore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the binder stub and as the admin and container lifecycle callback. Public entry points
 * first pass the ContextInfo through enforceFirewallPermission and use the returned object from
 * then on.
 */
public class FirewallPolicy extends IFirewallPolicy.Stub implements EnterpriseServiceCallback, EnterpriseContainerSubscriber {
    private static final String ALLOW_TYPE = "allow";
    private static final String DENY_TYPE = "deny";
    private static final String HTTP_PROXY_TYPE = "proxy";
    /**
     * Network interface names accepted by validateNetworkInterface for app-scoped rules; the match
     * must be exact, so "*" has to be given literally.
     */
    private static final String[] INTERFACE_TYPES;
    private static final String IP6TABLES = "/system/bin/ip6tables";
    private static final String IPTABLES = "/system/bin/iptables";
    /**
     * Address-type code that makes validateHostAndPort check only a port location word (remote,
     * local or *) instead of a host:port pair.
     */
    private static final int LOCATION = 4;
    /**
     * Value stored in the RESTRICTION table's MarketNetworkType column for an unrestricted market;
     * getNetworkForMarket folds every value other than MARKET_WIFI_ONLY into this one.
     */
    private static final int MARKET_ALL_NETWORKS = 0;
    /**
     * Chain name handed to the command builder for market rules. The chain that
     * createChainForMarket creates and hooks into OUTPUT carries an extra -output suffix.
     */
    private static final String MARKET_IPTABLES_CHAIN = "samsung_market_policy";
    private static final String[] MARKET_PACKAGE_NAMES;
    private static final int MARKET_WIFI_ONLY = 1;
    private static final String NETD_SERVICE_NAME = "netd";
    /**
     * refreshProxyRules scans container ids from 0 up to this count minus one, so with 2 it visits
     * containers 0 and 1 for every user.
     */
    static final int NUM_OF_CONTAINER = 2;
    public static final String REDIRECT_EXCEPTION_CHAIN = "samsung_exceptions";
    private static final String REDIRECT_EXCEPTION_TYPE = "redirect_exception";
    private static final String REROUTE_TYPE = "reroute";
    private static final String TAG = "FirewallPolicy";
    /**
     * Written by HostnameResolver on its background thread and cleared at the start of each
     * lookup; updateHostnameIps reads the resolver's own field instead.
     */
    private static InetAddress[] allIpsInfo = null;
    /**
     * getChain indexes this array by rule type, so the order set in the static block fixes which
     * chain each type uses; index 3 is the nat chain for proxy redirects.
     */
    public static final String[] iptablesChains;
    /**
     * Static, so once createIptablesChains has run, later proxy calls in this process skip chain
     * creation. cleanChain flushes the chain but leaves this flag set.
     */
    private static boolean isIptChainsCreated = false;
    /**
     * Per admin uid: hostname to the list of IPs it resolved to. It is kept in step with
     * mIpToHostnameMapping by loadHostnameMapFromDb and updateHostnameIps.
     */
    private static SparseArray<HashMap<String, ArrayList<String>>> mHostnameToIpListMapping = null;
    /**
     * Per admin uid: resolved IP back to its hostname. updateHostnameMap uses it to find which
     * stored rules came from a hostname.
     */
    private static SparseArray<HashMap<String, String>> mIpToHostnameMapping = null;
    private static boolean mIsHostnameHashMapCreated = false;
    /**
     * Set by the constructor and cleared by performMigration only once every legacy row converts
     * or none remain; while it is set, each performMigration call tries again.
     */
    private static boolean mMigrationNeeded = false;
    private final String ACTION_USER_ADDED = "android.intent.action.USER_ADDED";
    private BroadcastReceiver mBootReceiver = new BootReceiver();
    private FirewallIptCommandBuilder mCommandBuilder;
    private CommandsHandler mCommandsHandler;
    private IConnectivityManager mCon;
    Context mContext;
    private EnterpriseDeviceManager mEDM;
    EdmStorageProvider mEdmStorageProvider;
    private IFirewall mFirewallService;
    /**
     * Updated by updateHostnameMap from the active network state. runSingleIptablesCommand drops
     * commands flagged online-only while this is false.
     */
    private boolean mIsOnline = false;
    /**
     * Monitor shared by updateHostnameIps, which waits on it, and HostnameResolver, which notifies
     * it after a lookup ends.
     */
    private final Object mLocker = new Object();
    private INetworkManagementService mNetd;
    private INetd mNetdService = null;
    private PackageManagerAdapter mPackageManagerAdapter;
    private IFirewall mService;
    private UserManager mUserManager;
    /**
     * Reference count of market-restriction users of the market chain. It is raised by
     * createChainForMarket and lowered by removeChainForMarket, and it never goes below zero.
     */
    private int marketChainsCreated;

    class CommandsHandler extends Handler {
        public CommandsHandler(Looper looper) {
            super(looper);
        }

        /**
         * The bundle carries the full command line, and netd runs it as a shell command. The
         * caller's identity is cleared around the binder call so netd sees this system service as
         * the caller, not the admin app that triggered the command.
         */
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String command = bundle.getString("command");
            int type = bundle.getInt("type", -1);
            // Connects lazily on the first command. connectNativeNetdService nulls the field again
            // on a RemoteException, so a later message retries the connection.
            if (FirewallPolicy.this.mNetdService == null) {
                FirewallPolicy.this.connectNativeNetdService();
            }
            long identity = Binder.clearCallingIdentity();
            try {
                NetdExt.runShellCommand(command);
            } catch (RemoteException e) {
                Log.e(FirewallPolicy.TAG, "CommandsHandler.handleMessage() - RemoteException in runShellCommand.", e);
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
    }

    class BootReceiver extends BroadcastReceiver {
        BootReceiver() {
        }

        /**
         * LOCKED_BOOT_COMPLETED reinstalls market restrictions and loads the hostname caches once.
         * Both that action and USER_ADDED then rebuild proxy redirects, because the nat rules do
         * not survive a reboot and a new user may have enabled proxy rows.
         */
        public void onReceive(Context context, Intent intent) {
            StringBuilder append = new StringBuilder().append("Received intent: ");
            Log.i(FirewallPolicy.TAG, append.append(intent.getAction()).toString());
            if ("android.intent.action.LOCKED_BOOT_COMPLETED".equals(intent.getAction())) {
                FirewallPolicy.this.applyNetworkForMarketOnBoot();
                if (!FirewallPolicy.mIsHostnameHashMapCreated) {
                    FirewallPolicy.this.loadHostnameMapFromDb(-1, true);
                }
            }
            if ("android.intent.action.LOCKED_BOOT_COMPLETED".equals(intent.getAction()) || "android.intent.action.USER_ADDED".equals(intent.getAction())) {
                try {
                    // Fetches and caches the network-management and connectivity binders before
                    // the proxy refresh. Any exception is caught so a failure cannot break
                    // broadcast delivery.
                    FirewallPolicy.this.getNetworkManagementService();
                    FirewallPolicy.this.getConnectivityManagerService();
                    FirewallPolicy.this.refreshProxyRules();
                } catch (Exception ex) {
                    Log.e(FirewallPolicy.TAG, "mBootReceiver.onReceive() - mBootReceiver exception: ", ex);
                }
            }
        }
    }

    /**
     * Runs one blocking DNS lookup off the calling thread. Completion is reported through
     * mFinishResolving plus a notify on mLocker, which updateHostnameIps waits for.
     */
    private class HostnameResolver extends AsyncTask<String, Void, Void> {
        private boolean mFinishResolving;
        private volatile InetAddress[] mResolvedIps;

        public HostnameResolver() {
            this.mFinishResolving = false;
        }

        /**
         * Resolves every address of args[0]. On UnknownHostException mResolvedIps stays null,
         * which callers read as no result. The finally block sets the finished flag before the
         * notify so a waiter that wakes always sees it.
         */
        protected Void doInBackground(String... args) {
            String hostName = args[0];
            FirewallPolicy.allIpsInfo = null;
            try {
                this.mResolvedIps = InetAddress.getAllByName(hostName);
                FirewallPolicy.allIpsInfo = this.mResolvedIps;
            } catch (UnknownHostException e) {
                Log.e(FirewallPolicy.TAG, "HostnameResolver.doInBackground() - Couldn't create user context", e);
            } finally {
                this.mFinishResolving = true;
            }
            // The notify must hold mLocker. The waiter holds the lock from execute() until wait(),
            // so this block cannot run before the waiter is waiting.
            synchronized (FirewallPolicy.this.mLocker) {
                FirewallPolicy.this.mLocker.notify();
            }
            return null;
        }

        protected boolean isFinished() {
            return this.mFinishResolving;
        }

        protected InetAddress[] getResolvedIps() {
            return this.mResolvedIps;
        }
    }

    static {
        // Indexes 0 to 3 follow the rule-type numbers that getChain accepts; index 4 is never
        // returned by getChain.
        String[] strArr = new String[5];
        strArr[0] = "samsung_reroute";
        strArr[1] = "samsung_allow";
        strArr[2] = "samsung_deny";
        strArr[3] = "samsung_proxy";
        strArr[4] = "samsung_log";
        iptablesChains = strArr;
        MARKET_PACKAGE_NAMES = new String[]{"com.android.vending"};
        strArr = new String[3];
        strArr[0] = "wifi";
        strArr[1] = "data";
        strArr[2] = "*";
        INTERFACE_TYPES = strArr;
    }

    /**
     * Registers for boot and user-added broadcasts, resets the static hostname caches to empty,
     * and marks migration as pending. The HandlerThread is started before the handler is built, so
     * every posted command has a live looper.
     */
    public FirewallPolicy(Context context) {
        this.mContext = context;
        this.mUserManager = (UserManager) this.mContext.getSystemService("user");
        this.mPackageManagerAdapter = PackageManagerAdapter.getInstance(this.mContext);
        this.mEdmStorageProvider = new EdmStorageProvider(this.mContext);
        this.mCommandBuilder = new FirewallIptCommandBuilder();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.LOCKED_BOOT_COMPLETED");
        iFilter.addAction("android.intent.action.USER_ADDED");
        this.mContext.registerReceiver(this.mBootReceiver, iFilter);
        mHostnameToIpListMapping = new SparseArray();
        mIpToHostnameMapping = new SparseArray();
        mIsHostnameHashMapCreated = false;
        mMigrationNeeded = true;
        HandlerThread t = new HandlerThread("FirewallPolicyService");
        t.start();
        this.mCommandsHandler = new CommandsHandler(t.getLooper());
    }

    /**
     * Looks up the stored rules value for this admin and type and reports a duplicate only when
     * that value equals newRule exactly. The JSON text of the rule is what gets compared.
     */
    private boolean checkDuplicateRule(int containerId, String newRule, String type, int uid) {
        boolean retValue = false;
        ContentValues where = new ContentValues();
        where.put("adminUid", Integer.valueOf(uid));
        where.put("rules =? ", newRule);
        where.put("type =? ", type);
        if (newRule.equals(this.mEdmStorageProvider.getString("FirewallTable", "rules", where))) {
            retValue = true;
        }
        return retValue;
    }

    /**
     * With no table, the filter chain is flushed in both iptables and ip6tables; with a table,
     * only IPv4 is flushed in that table. A null chain does nothing, and the chain itself is never
     * deleted here.
     */
    private void cleanChain(int uid, String chain, String table) {
        Log.i(TAG, "cleanChain()");
        if (chain != null) {
            StringBuilder sb;
            if (table == null) {
                sb = new StringBuilder();
                runSingleIptablesCommand(sb.append(IPTABLES).append(" -F ").append(chain).toString());
                sb = new StringBuilder();
                runSingleIptablesCommand(sb.append(IP6TABLES).append(" -F ").append(chain).toString());
            } else {
                sb = new StringBuilder();
                runSingleIptablesCommand(sb.append(IPTABLES).append(" -t ").append(table).append(" -F ").append(chain).toString());
            }
        }
    }

    /**
     * Deletes every FirewallTable row of the given type for the admin's container-scoped id in the
     * caller's user. It always returns true, because the row count is not checked.
     */
    private boolean cleanInDb(int containerId, int uid, String type) {
        HashMap<String, String> where = new HashMap();
        where.put("adminUid", String.valueOf(EdmStorageProvider.translateToAdminLUID(uid, containerId)));
        where.put("type", type);
        this.mEdmStorageProvider.removeByFieldsAsUser("FirewallTable", containerId, where, UserHandle.getUserId(uid));
        return true;
    }

    /**
     * Flushes, then creates the chain. If the chain exists, the flush empties it and -N fails; if
     * it does not, the flush fails and -N creates it. Either way the chain ends up present and
     * empty. The returned string is always empty because the commands run later on the handler
     * thread.
     */
    private String createSingleIptablesChain(int uid, String chain, String table) {
        if (table == null) {
            runSingleIptablesCommand(new StringBuilder().append(IPTABLES).append(" -F ").append(chain).toString());
            return runSingleIptablesCommand(new StringBuilder().append(IPTABLES).append(" -N ").append(chain).toString());
        }
        runSingleIptablesCommand(new StringBuilder().append(IPTABLES).append(" -t ").append(table).append(" -F ").append(chain).toString());
        return runSingleIptablesCommand(new StringBuilder().append(IPTABLES).append(" -t ").append(table).append(" -N ").append(chain).toString());
    }

    /**
     * Same flush-then-create pattern as createSingleIptablesChain, for the IPv6 filter table only.
     */
    private String createSingleIp6tablesChain(int uid, String chain) {
        runSingleIptablesCommand(new StringBuilder().append(IP6TABLES).append(" -F ").append(chain).toString());
        return runSingleIptablesCommand(new StringBuilder().append(IP6TABLES).append(" -N ").append(chain).toString());
    }

    /**
     * Creates the proxy chain in the nat table and appends a jump to it from nat OUTPUT, so
     * redirects apply to locally sent packets. The flag is set right away, before the posted
     * commands have run.
     */
    private void createIptablesChains(int uid) {
        createSingleIptablesChain(uid, iptablesChains[3], "nat");
        ArrayList<String> commands = new ArrayList();
        commands.add(new StringBuilder().append(IPTABLES).append(" -t nat -A OUTPUT -j ").append(iptablesChains[3]).toString());
        runIptablesCommands(uid, commands);
        isIptChainsCreated = true;
    }

    /**
     * Maps rule types 0 to 3 onto iptablesChains; for example 3 gives the proxy chain. Any other
     * type gives an empty string.
     */
    private String getChain(int type) {
        if (type != 0 && type != 1 && type != 2 && type != 3) {
            return "";
        }
        return iptablesChains[type];
    }

    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy");
        }
        return this.mEDM;
    }

    /**
     * Returns the identifier of every user known to UserManager, with the caller's identity
     * cleared so the query runs with this service's rights.
     */
    private ArrayList<Integer> getAllUsers() {
        long oldId = Binder.clearCallingIdentity();
        List<UserInfo> us = this.mUserManager.getUsers();
        ArrayList<Integer> userIds = new ArrayList();
        for (UserInfo user : us) {
            userIds.add(Integer.valueOf(user.getUserHandle().getIdentifier()));
        }
        Binder.restoreCallingIdentity(oldId);
        return userIds;
    }

    /**
     * Builds a package context in another user with the caller's identity cleared. If the package
     * is not found, it falls back to the service's own context, so callers always get a usable
     * Context.
     */
    private Context createContextForSpecifiedUser(String pkgName, int flags, int userId) {
        long oldId = Binder.clearCallingIdentity();
        Context ctx;
        try {
            ctx = this.mContext.createPackageContextAsUser(pkgName, flags, new UserHandle(userId));
            return ctx;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "createContextForSpecifiedUser() - Couldn't create user context", e);
            ctx = this.mContext;
            return ctx;
        } finally {
            Binder.restoreCallingIdentity(oldId);
        }
    }

    /**
     * Uses a system package context for the given user, so the PackageManager answers for that
     * user. It returns the app's uid in that user, or -1 when the package is not installed there.
     */
    private int getAppUidForUser(String packageName, int userId) {
        int appUid = -1;
        Context ctx = createContextForSpecifiedUser("android", 0, userId);
        try {
            appUid = ctx.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "getAppUidForUser() - Package Name not found error. ", e);
        }
        return appUid;
    }

    /**
     * Looks the package up only in the service's own user; -1 when it is absent there.
     */
    private int getAppUid(String packageName) {
        int appUid = -1;
        PackageManager pManager = this.mContext.getPackageManager();
        try {
            return pManager.getApplicationInfo(packageName, 0).uid;
        } catch (NameNotFoundException e) {
            Log.e(TAG, "getAppUid() - Package Name not found error = ", e);
            return appUid;
        }
    }

    /**
     * For "*", "" or " " the single element is the caller's user id, not an app uid; for example,
     * uid 1010123 gives 10. A named package must exist in the service's own user, or null is
     * returned. If it does exist, the element is its uid in the caller's user, which may be -1
     * when that user lacks it.
     */
    private int[] getAppUids(String packageName, int uid) {
        long oldId = Binder.clearCallingIdentity();
        int[] appUids = null;
        if (packageName.equals("*") || packageName.equals("") || packageName.equals(" ")) {
            appUids = new int[1];
            appUids[0] = UserHandle.getUserId(uid);
        } else {
            int appUidFromPNameWithoutContainer = getAppUid(packageName);
            if (packageName.length() <= 0 || appUidFromPNameWithoutContainer != -1) {
                appUids = new int[1];
                appUids[0] = getAppUidForUser(packageName, UserHandle.getUserId(uid));
            }
        }
        Binder.restoreCallingIdentity(oldId);
        return appUids;
    }

    /**
     * Lists packages installed in the container, with the caller's identity cleared for the query.
     * It keeps those that hold INTERNET, where a result of 0 means granted. The permission check
     * itself runs through the service's own PackageManager by package name.
     */
    private List<String> getNetworkAppsList(int containerId) {
        List<String> applist = new ArrayList();
        PackageManager pManager = this.mContext.getPackageManager();
        long oldId = Binder.clearCallingIdentity();
        List<ApplicationInfo> installedApps = this.mPackageManagerAdapter.getInstalledApplications(0, containerId);
        Binder.restoreCallingIdentity(oldId);
        if (installedApps != null) {
            for (ApplicationInfo info : installedApps) {
                if (pManager.checkPermission("android.permission.INTERNET", info.packageName) == 0) {
                    applist.add(info.packageName);
                }
            }
        }
        return applist;
    }

    /**
     * Adds, as operation 1, an action-6 rule on the data interface for the package's uid in the
     * market chain, with IPv4 and IPv6 commands queued together. A missing package or a uid below
     * zero returns quietly.
     */
    private void applyMarketIptablesRules(int containerId, String packageName, int uid) {
        Log.i(TAG, new StringBuilder().append("applyMarketIptablesRules(containerId = ").append(containerId).append(")").toString());
        int[] appUids = getAppUids(packageName, uid);
        if (appUids == null) {
            return;
        }
        int appUid = appUids[0];
        if (appUid < 0) {
            Log.i(TAG, "applyMarketIptablesRules() - Package name not found in the container");
            return;
        }
        FirewallRuleAction ruleAction = new FirewallRuleAction();
        ruleAction.setAction(6);
        com.android.server.enterprise.firewall.FirewallRule frule = new com.android.server.enterprise.firewall.FirewallRule("filter", MARKET_IPTABLES_CHAIN, "out", "", "", "", "", "data", 1, appUid, ruleAction);
        List<String> commands = this.mCommandBuilder.createIptCommands(frule);
        commands.addAll(this.mCommandBuilder.createIpt6Commands(frule));
        if (commands != null) {
            runIptablesCommands(containerId, commands);
        }
    }

    /**
     * Builds the same rule as applyMarketIptablesRules but with operation 2. The builder emits
     * matching delete commands only while every other field is identical to the add.
     */
    private void removeMarketIptablesRules(int containerId, String packageName, int uid) {
        Log.i(TAG, new StringBuilder().append("removeMarketIptablesRules(containerId = ").append(containerId).append(", packageName = ").append(packageName).append(")").toString());
        int[] appUids = getAppUids(packageName, uid);
        if (appUids == null) {
            return;
        }
        int appUid = appUids[0];
        if (appUid < 0) {
            Log.e(TAG, "removeMarketIptablesRules() - Package name not found in the container");
            return;
        }
        FirewallRuleAction ruleAction = new FirewallRuleAction();
        ruleAction.setAction(6);
        com.android.server.enterprise.firewall.FirewallRule frule = new com.android.server.enterprise.firewall.FirewallRule("filter", MARKET_IPTABLES_CHAIN, "out", "", "", "", "", "data", 2, appUid, ruleAction);
        List<String> commands = this.mCommandBuilder.createIptCommands(frule);
        if (commands != null) {
            commands.addAll(this.mCommandBuilder.createIpt6Commands(frule));
            runIptablesCommands(containerId, commands);
        } else {
            Log.i(TAG, "removeMarketIptablesRules() : createIptCommands has failed.");
        }
        Log.d(TAG, "removeMarketIptablesRules - END");
    }

    /**
     * Reference-counted setup. The first user creates the chain in both families and inserts the
     * jump at position 1 of OUTPUT, so it is checked before other OUTPUT rules. Later users only
     * bump the count; for example, two Wi-Fi-only admins leave the count at 2 and the chain
     * created once.
     */
    private void createChainForMarket(int containerId) {
        Log.i(TAG, new StringBuilder().append("createChainForMarket(containerId = ").append(containerId).append(")").toString());
        if (this.marketChainsCreated == 0) {
            createSingleIptablesChain(containerId, "samsung_market_policy-output", null);
            createSingleIp6tablesChain(containerId, "samsung_market_policy-output");
            ArrayList<String> commands = new ArrayList();
            commands.add("/system/bin/iptables -I OUTPUT 1 -j samsung_market_policy-output");
            commands.add("/system/bin/ip6tables -I OUTPUT 1 -j samsung_market_policy-output");
            runIptablesCommands(containerId, commands);
            this.marketChainsCreated += 1;
        } else if (this.marketChainsCreated > 0) {
            this.marketChainsCreated += 1;
        }
    }

    /**
     * When the count is 1 the chain is torn down in the order iptables requires: flush it, remove
     * the OUTPUT jumps, then -X, which fails on a chain that is still referenced or non-empty.
     * Higher counts only decrement, and a count of 0 does nothing.
     */
    private void removeChainForMarket(int containerId) {
        Log.i(TAG, new StringBuilder().append("removeChainForMarket(containerId = ").append(containerId).append(")").toString());
        if (this.marketChainsCreated == 1) {
            cleanChain(containerId, "samsung_market_policy-output", null);
            ArrayList<String> commands = new ArrayList();
            commands.add("/system/bin/iptables -D OUTPUT -j samsung_market_policy-output");
            commands.add("/system/bin/ip6tables -D OUTPUT -j samsung_market_policy-output");
            runIptablesCommands(containerId, commands);
            runSingleIptablesCommand("/system/bin/iptables -X samsung_market_policy-output");
            runSingleIptablesCommand("/system/bin/ip6tables -X samsung_market_policy-output");
            this.marketChainsCreated -= 1;
        } else if (this.marketChainsCreated > 1) {
            this.marketChainsCreated -= 1;
        }
    }

    /**
     * Caches the connectivity binder after the first successful lookup; it returns null while that
     * service is not registered.
     */
    private IConnectivityManager getConnectivityManagerService() {
        IBinder b = ServiceManager.getService("connectivity");
        if (!(b == null || this.mCon != null || b == null)) {
            this.mCon = IConnectivityManager.Stub.asInterface(b);
        }
        return this.mCon;
    }

    /**
     * Caches the network-management binder the same way as the connectivity getter.
     */
    private INetworkManagementService getNetworkManagementService() {
        IBinder b = ServiceManager.getService("network_management");
        if (!(b == null || this.mNetd != null || b == null)) {
            this.mNetd = INetworkManagementService.Stub.asInterface(b);
        }
        return this.mNetd;
    }

    /**
     * mFirewallService and mService are filled by separate lazy getters from the same service
     * name, so either one may be set while the other is still null.
     */
    private IFirewall getFirewallService() {
        if (this.mFirewallService == null) {
            this.mFirewallService = IFirewall.Stub.asInterface(ServiceManager.getService("firewall"));
        }
        return this.mFirewallService;
    }

    private IFirewall getService() {
        if (this.mService == null) {
            this.mService = IFirewall.Stub.asInterface(ServiceManager.getService("firewall"));
        }
        return this.mService;
    }

    /**
     * Maps stored type strings to rule types. Any string other than allow, deny or reroute becomes
     * REDIRECT_EXCEPTION, so "proxy" would map there as well.
     */
    private FirewallRule.RuleType getRuletype(String typeString) {
        if (typeString.equals(ALLOW_TYPE)) {
            return FirewallRule.RuleType.ALLOW;
        }
        if (typeString.equals(DENY_TYPE)) {
            return FirewallRule.RuleType.DENY;
        }
        if (typeString.equals(REROUTE_TYPE)) {
            return FirewallRule.RuleType.REDIRECT;
        }
        return FirewallRule.RuleType.REDIRECT_EXCEPTION;
    }

    /**
     * Splits off the text before the first ':' as the host. "*" or a value that fails hostname
     * validation is translated whole. A valid hostname is replaced by "*" to build one template,
     * which is then copied once per IP from getIpList. For example, "host.test:80;remote" with two
     * cached IPs yields two rules that differ only in IP. It returns null for a null rule, an
     * unresolvable hostname or an InvalidParameterException.
     */
    private ArrayList<FirewallRule> resolveRule(String rule, int adminUid, FirewallRule.RuleType ruleType) {
        ArrayList<FirewallRule> newRules = new ArrayList();
        ContextInfo cxtInfo = new ContextInfo(adminUid);
        if (rule == null) {
            return null;
        }
        List<String> hostNameIps = null;
        FirewallRule fr = null;
        String[] tokens = rule.split(":");
        String hostname = tokens[0];
        try {
            if ("*".equals(hostname) || !FirewallRuleValidator.validateHostName(hostname)) {
                newRules.add(FirewallRuleTranslator.translateRule(rule, ruleType));
            } else {
                hostNameIps = getIpList(hostname, cxtInfo);
                StringBuilder ruleValue = new StringBuilder();
                ruleValue.append("*");
                for (int i = 1; i < tokens.length; i += 1) {
                    ruleValue.append(new StringBuilder().append(":").append(tokens[i]).toString());
                }
                if (hostNameIps == null) {
                    return null;
                }
                fr = FirewallRuleTranslator.translateRule(ruleValue.toString(), ruleType);
                for (String ip : hostNameIps) {
                    newRules.add(changeRuleIp(fr, ip));
                }
            }
            return newRules;
        } catch (InvalidParameterException ex) {
            Log.e(TAG, "resolveRule() - error.", ex);
            return null;
        }
    }

    /**
     * Flattens a stored JSON rule into the colon and semicolon text that the translator parses.
     * Reroute gives originHost:originPort;destHost:destPort, and app rules add
     * ;packageName;networkInterface. Allow and deny give host:port;portLocation, and for app rules
     * deny adds package and interface while allow adds only the interface. Other types give
     * host:port. A JSON type that is neither default nor app yields "", and a missing key yields
     * null.
     */
    private String convertJsonToStringRule(String rule, String ruleType) {
        String strRule = "";
        try {
            JSONObject jsonRule = new JSONObject(rule);
            if (ruleType.equals(REROUTE_TYPE)) {
                String type = jsonRule.getString("type");
                if (type != null && type.equals("default")) {
                    strRule = new StringBuilder().append(jsonRule.getString("originHost")).append(":").append(jsonRule.getString("originPort")).append(";").append(jsonRule.getString("destHost")).append(":").append(jsonRule.getString("destPort")).toString();
                } else if (type != null && type.equals("app")) {
                    strRule = new StringBuilder().append(jsonRule.getString("originHost")).append(":").append(jsonRule.getString("originPort")).append(";").append(jsonRule.getString("destHost")).append(":").append(jsonRule.getString("destPort")).append(";").append(jsonRule.getString("packageName")).append(";").append(jsonRule.getString("networkInterface")).toString();
                }
            } else if (ruleType.equals(ALLOW_TYPE) || ruleType.equals(DENY_TYPE)) {
                String jsonType = jsonRule.getString("type");
                if (jsonType != null && jsonType.equals("default")) {
                    strRule = new StringBuilder().append(jsonRule.getString("host")).append(":").append(jsonRule.getString("port")).append(";").append(jsonRule.getString("portLocation")).toString();
                } else if (jsonType != null && jsonType.equals("app")) {
                    if (ruleType.equals(DENY_TYPE)) {
                        strRule = new StringBuilder().append(jsonRule.getString("host")).append(":").append(jsonRule.getString("port")).append(";").append(jsonRule.getString("portLocation")).append(";").append(jsonRule.getString("packageName")).append(";").append(jsonRule.getString("networkInterface")).toString();
                    } else if (ruleType.equals(ALLOW_TYPE)) {
                        strRule = new StringBuilder().append(jsonRule.getString("host")).append(":").append(jsonRule.getString("port")).append(";").append(jsonRule.getString("portLocation")).append(";").append(jsonRule.getString("networkInterface")).toString();
                    }
                }
            } else {
                strRule = new StringBuilder().append(jsonRule.getString("host")).append(":").append(jsonRule.getString("port")).toString();
            }
            return strRule;
        } catch (JSONException e) {
            Log.e(TAG, "convertJsonToStringRule() - JSONException", e);
            return null;
        }
    }

    /**
     * Resolves the text rule, converts each result to the newer rule class and submits them in one
     * addRules call as the admin. It returns true only if no response is FAILED, so an empty
     * resolved list counts as success. A null service, null resolution or RemoteException returns
     * false.
     */
    private boolean addToNewFirewall(String rule, int uid, FirewallRule.RuleType ruleType) {
        Log.i(TAG, "addToNewFirewall()");
        ArrayList<FirewallRule> newRules = resolveRule(rule, uid, ruleType);
        ContextInfo cxtInfo = new ContextInfo(uid);
        if (newRules == null) {
            return false;
        }
        com.samsung.android.knox.net.firewall.FirewallRule[] rules = new com.samsung.android.knox.net.firewall.FirewallRule[newRules.size()];
        for (int i = 0; i < newRules.size(); i += 1) {
            rules[i] = newRules.get(i).convertToNew();
        }
        if (getFirewallService() != null) {
            com.samsung.android.knox.net.firewall.FirewallResponse[] responses;
            try {
                responses = this.mFirewallService.addRules(cxtInfo, rules);
            } catch (RemoteException e) {
                Log.e(TAG, "addToNewFirewall() - Error in addRules for new Firewall.", e);
                return false;
            }
            FirewallResponse[] rp = new FirewallResponse[responses.length];
            for (int j = 0; j < responses.length; j += 1) {
                rp[j] = FirewallResponse.convertToOld(responses[j]);
            }
            boolean res = true;
            for (int k = 0; k < rp.length; k += 1) {
                res &= !rp[k].getResult().equals(FirewallResponse.Result.FAILED);
            }
            return res;
        }
        return false;
    }

    /**
     * Only allow, deny, reroute and redirect-exception rows are migrated; rows of any other type,
     * such as proxy, return true and stay in the table. A row is deleted only after the new
     * firewall accepts it, so failed rows remain for the next attempt.
     */
    private boolean convertRule(ContentValues values) {
        int adminUid = values.getAsInteger("adminUid").intValue();
        String type = values.getAsString("type");
        String rule = values.getAsString("rules");
        if (type == null || rule == null) {
            return false;
        }
        if (type.equals(ALLOW_TYPE) || type.equals(DENY_TYPE) || type.equals(REROUTE_TYPE) || type.equals(REDIRECT_EXCEPTION_TYPE)) {
            String newRule = convertJsonToStringRule(rule, type);
            if (newRule == null) {
                return false;
            }
            if (addToNewFirewall(newRule, adminUid, getRuletype(type))) {
                Log.i(TAG, "convertRule() - deleting from FirewallTable");
                this.mEdmStorageProvider.delete("FirewallTable", values);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Stores each rule's JSON text under the container-scoped admin id, with enabled as the text
     * "true" or "false" and timestamp 0. Duplicates are skipped without error. The first storage
     * failure returns false, and rows already written stay.
     */
    private boolean addRulesToDb(int containerId, ArrayList<JSONObject> rule, int uid, String type, boolean enabled) {
        Log.i(TAG, "addRulesToDb()");
        int ruleIndex = -1;
        Iterator ruleIterator = rule.iterator();
        while (ruleIterator.hasNext()) {
            ruleIndex += 1;
            String ruleStr = ((JSONObject) ruleIterator.next()).toString();
            if (!checkDuplicateRule(containerId, ruleStr, type, uid)) {
                ContentValues values = new ContentValues();
                values.put("adminUid", Long.valueOf(EdmStorageProvider.translateToAdminLUID(uid, containerId)));
                values.put("rules", ruleStr);
                if (enabled) {
                    values.put("enabled", "true");
                } else {
                    values.put("enabled", "false");
                }
                values.put("type", type);
                values.put("timestamp", Integer.valueOf(0));
                if (!this.mEdmStorageProvider.putValuesNoUpdate("FirewallTable", values)) {
                    Log.e(TAG, "addRulesToDb() - error in putValues");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes one row per rule, but only the count from the last removal decides the result: true
     * exactly when that removal hit one row. An empty list returns false.
     */
    private boolean removeRulesFromDb(int containerId, ArrayList<JSONObject> rule, int uid, String type) {
        Log.e(TAG, "removeRulesFromDb()");
        int rows = 0;
        HashMap<String, String> values = new HashMap();
        for (JSONObject rules : rule) {
            values.put("adminUid", String.valueOf(EdmStorageProvider.translateToAdminLUID(uid, containerId)));
            values.put("rules", rules.toString());
            values.put("type", type);
            rows = this.mEdmStorageProvider.removeByFieldsAsUser("FirewallTable", containerId, values, UserHandle.getUserId(uid));
            values.clear();
        }
        if (rows == 1) {
            return true;
        }
        return false;
    }

    private String removeRuleUid(String rule) {
        return rule.substring(0, rule.lastIndexOf(";"));
    }

    /**
     * Returns the text after the last ';', which is the adminUid column value appended by
     * getRulesFromDb; with no ';' the whole string comes back.
     */
    private String getUidFromRule(String rule) {
        return rule.substring(rule.lastIndexOf(";") + 1, rule.length());
    }

    private List<String> removeRuleUid(List<String> uidRule) {
        Log.i(TAG, "removeRuleUid()");
        ArrayList<String> rules = new ArrayList();
        for (String rule : uidRule) {
            rules.add(removeRuleUid(rule));
        }
        return rules;
    }

    /**
     * Reads every row of this type for the container-scoped admin id in the caller's user. Each
     * row becomes the flattened text rule plus ';' and its adminUid column. The cursor is closed
     * on every path, and an SQLException leaves the rules read so far.
     */
    private ArrayList<String> getRulesFromDb(int containerId, int uid, String type) {
        Cursor cursor = null;
        Log.d(TAG, new StringBuilder().append("getRulesFromDb() - containerId=").append(containerId).append(" uid=").append(uid).append(" type=").append(type).toString());
        HashMap<String, String> where = new HashMap();
        int userId = UserHandle.getUserId(uid);
        where.put("type =? ", type);
        where.put("adminUid =? ", String.valueOf(EdmStorageProvider.translateToAdminLUID(uid, containerId)));
        ArrayList<String> translatedRules = new ArrayList();
        try {
            cursor = this.mEdmStorageProvider.getStringListAsUser("FirewallTable", containerId, new String[]{"rules", "adminUid"}, where, null, userId);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String rule = cursor.getString(cursor.getColumnIndex("rules"));
                    rule = new StringBuilder().append(convertJsonToStringRule(rule, type)).append(";").append(cursor.getString(cursor.getColumnIndex("adminUid"))).toString();
                    translatedRules.add(rule);
                    cursor.moveToNext();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SQLException e) {
            Log.e(TAG, "getRulesFromDb() - Exception occurred accessing Enterprise db.", e);
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return translatedRules;
    }

    /**
     * A rule reaches iptables only when the caller is the admin whose proxy is currently enabled.
     * Otherwise it is only stored, with enabled false. Action 1 stores then installs, action 2
     * deletes then removes, and any other action fails. If the JSON cannot be built, the list
     * stays empty: an add then succeeds without storing anything, and a remove fails.
     */
    private boolean applyProxyRules(ContextInfo cxtInfo, String hostname, String port, int action, String type) {
        Log.i(TAG, "applyProxyRules()");
        cxtInfo = enforceFirewallPermission(cxtInfo);
        int uid = cxtInfo.mCallerUid;
        int containerId = cxtInfo.mContainerId;
        int lastUid = getLastUidForProxy(containerId, UserHandle.getUserId(uid));
        ArrayList<JSONObject> listRules = new ArrayList();
        boolean addMemoryRule = false;
        if (lastUid == uid) {
            addMemoryRule = true;
        } else {
            Log.i(TAG, "applyProxyRules() - wrong uid");
        }
        if (hostname == null || hostname.length() == 0 || port == null || port.length() == 0) {
            Log.i(TAG, "applyProxyRules() - hostname or port invalid");
            return false;
        }
        try {
            JSONObject json = new JSONObject();
            json.accumulate("host", hostname);
            json.accumulate("port", port);
            listRules.add(json);
        } catch (JSONException e) {
            Log.e(TAG, "applyProxyRules() - JSONException");
        }
        if (action == 1) {
            if (addRulesToDb(containerId, listRules, uid, type, addMemoryRule)) {
                if (addMemoryRule) {
                    return applyProxyRulesToIptables(containerId, hostname, port, action, type, uid);
                }
                return true;
            }
            Log.e(TAG, "applyProxyRules() - addRulesToDb() returned false!");
            return false;
        } else if (action == 2) {
            if (removeRulesFromDb(containerId, listRules, uid, type)) {
                if (addMemoryRule) {
                    return applyProxyRulesToIptables(containerId, hostname, port, action, type, uid);
                }
                return true;
            }
            Log.e(TAG, "applyProxyRules() - removeRulesFromDb() returned false!");
            return false;
        }
        Log.i(TAG, "applyProxyRules() - wrong action");
        return false;
    }

    /**
     * Makes sure the nat proxy chain exists, then builds a redirect (action 3) of outgoing TCP to
     * hostname:port. For the proxy type, "80" is passed as the layer-7 field; other types leave it
     * empty. getAppUids with "*" supplies the caller's user id as the rule's uid. Only the first
     * generated command is posted, and the method returns true once the inputs pass its checks.
     */
    private boolean applyProxyRulesToIptables(int containerId, String hostname, String port, int action, String type, int uid) {
        List<String> listRules = new ArrayList();
        String l7proto = "";
        Log.i(TAG, "applyProxyRulesToIptables()");
        if (!isIptChainsCreated) {
            createIptablesChains(containerId);
        }
        if (hostname == null || hostname.length() == 0 || port == null || port.length() == 0) {
            Log.i(TAG, "applyProxyRules() - hostname or port invalid");
            return false;
        }
        if (HTTP_PROXY_TYPE.equals(type)) {
            l7proto = "80";
        }
        int[] appUids = getAppUids("*", uid);
        if (appUids == null) {
            Log.i(TAG, "applyProxyRules() - appUids is null");
            return false;
        }
        FirewallRuleAction rAction = new FirewallRuleAction();
        rAction.setAction(3);
        rAction.setIpAddress(hostname);
        rAction.setPort(port);
        com.android.server.enterprise.firewall.FirewallRule rule = new com.android.server.enterprise.firewall.FirewallRule("nat", getChain(3), "out", "", l7proto, "tcp", "remote", "", action, appUids[0], rAction);
        listRules = this.mCommandBuilder.createIptCommands(rule);
        if (listRules != null && listRules.size() > 0) {
            runSingleIptablesCommand(listRules.get(0));
        }
        return true;
    }

    /**
     * Posts each command in order and returns one result per command; each result is the empty
     * string from runSingleIptablesCommand.
     */
    private List<String> runIptablesCommands(int uid, List<String> commands) {
        return runIptablesCommands(uid, commands, false, -1);
    }

    private List<String> runIptablesCommands(int uid, List<String> commands, boolean onlineOnly, int messageType) {
        List<String> resultCommands = new ArrayList();
        if (commands != null) {
            for (String command : commands) {
                resultCommands.add(runSingleIptablesCommand(command, onlineOnly, messageType));
            }
        }
        return resultCommands;
    }

    private String runSingleIptablesCommand(String command) {
        return runSingleIptablesCommand(command, false, -1);
    }

    private String runSingleIptablesCommand(String command, boolean onlineOnly, int messageType) {
        return runSingleIptablesCommand(command, onlineOnly, messageType, false);
    }

    /**
     * Queues the command for CommandsHandler unless it is online-only and the device is offline; a
     * null handler also drops it. The return value is always "", since execution happens later on
     * the handler thread.
     */
    private String runSingleIptablesCommand(String command, boolean onlineOnly, int messageType, boolean getResult) {
        List<String> listCommand = new ArrayList();
        for (String value : command.split(" ")) {
            listCommand.add(value);
        }
        if (!onlineOnly || this.mIsOnline) {
            Message m = new Message();
            Bundle data = new Bundle();
            data.putString("command", command);
            data.putInt("type", messageType);
            m.setData(data);
            if (this.mCommandsHandler != null) {
                this.mCommandsHandler.sendMessage(m);
            }
        }
        return "";
    }

    /**
     * Looks up the netd binder and pings it. A RemoteException clears the field so the next
     * command retries, while a binder that answers not-alive is kept and only logged.
     */
    private void connectNativeNetdService() {
        boolean active = false;
        try {
            this.mNetdService = INetd.Stub.asInterface(ServiceManager.getService("netd"));
            if (this.mNetdService == null) {
                return;
            }
            active = this.mNetdService.isAlive();
        } catch (RemoteException e) {
            Log.e(TAG, "connectNativeNetdService() - RemoteException", e);
            this.mNetdService = null;
        }
        if (!active) {
            Log.e(TAG, "Can't connect to NativeNetdService netd");
        }
    }

    /**
     * Synchronized on this, like the other market methods, so chain reference counts change one
     * caller at a time. It reads the caller's own stored setting: Wi-Fi only adds a chain
     * reference and the rules, and all networks removes the rules and drops one reference. -1,
     * meaning no stored value, changes nothing.
     */
    private void applyNetworkForMarket(ContextInfo cxtInfo) {
        synchronized (this) {
            Log.i(TAG, "applyNetworkForMarket()");
            if (getNetworkForMarket(cxtInfo, false) == MARKET_WIFI_ONLY) {
                createChainForMarket(cxtInfo.mContainerId);
                for (String packageName : MARKET_PACKAGE_NAMES) {
                    applyMarketIptablesRules(cxtInfo.mContainerId, packageName, cxtInfo.mCallerUid);
                }
            } else if (getNetworkForMarket(cxtInfo, false) == MARKET_ALL_NETWORKS) {
                String[] strArr = MARKET_PACKAGE_NAMES;
                int i = strArr.length;
                for (int i2 = 0; i2 < i; i2 += 1) {
                    removeMarketIptablesRules(cxtInfo.mContainerId, MARKET_PACKAGE_NAMES[i2], cxtInfo.mCallerUid);
                }
                removeChainForMarket(cxtInfo.mContainerId);
            }
        }
    }

    /**
     * Rebuilds market restrictions after boot from every admin whose stored setting is Wi-Fi only.
     * Each such admin adds one chain reference and its rules in container 0, so the reference
     * count then equals the number of those admins.
     */
    private void applyNetworkForMarketOnBoot() {
        synchronized (this) {
            Log.i(TAG, "applyNetworkForMarketOnBoot()");
            ContentValues values = new ContentValues();
            values.put("MarketNetworkType", Integer.valueOf(MARKET_WIFI_ONLY));
            List<Integer> marketRestrictions = this.mEdmStorageProvider.getIntList("RESTRICTION", "adminUid", values);
            for (Integer restrictionAdmin : marketRestrictions) {
                int adminUid = restrictionAdmin;
                createChainForMarket(0);
                for (String packageName : MARKET_PACKAGE_NAMES) {
                    applyMarketIptablesRules(0, packageName, adminUid);
                }
            }
        }
    }

    /**
     * Reads the process's standard output to end of stream, adding '\n' after every line. An
     * IOException returns whatever was read before it.
     */
    private String getCommandResult(Process process) {
        StringBuilder commandResult = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                commandResult.append(line + '\n');
            }
        } catch (IOException e) {
            Log.e(TAG, "getCommandResult() - IOException.", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    Log.e(TAG, "getCommandResult() - IOException on getCommandResult", e2);
                }
            }
        }
        return commandResult.toString();
    }

    /**
     * Checks that the caller is an active admin holding the firewall permission and returns the
     * ContextInfo to use from then on.
     */
    private ContextInfo enforceFirewallPermission(ContextInfo cxtInfo) {
        return getEDM().enforceActiveAdminPermissionByContext(cxtInfo, "android.permission.sec.MDM_FIREWALL");
    }

    /**
     * Picks the admin of the first enabled proxy row for the container and user, converting the
     * stored container-scoped id back to an admin uid. It returns -1 when no row is enabled or the
     * query throws SQLException.
     */
    private int getLastUidForProxy(int containerId, int userId) {
        int uidvalue = -1;
        Cursor cursor = null;
        try {
            HashMap<String, String> where = new HashMap();
            where.put("type =? ", HTTP_PROXY_TYPE);
            where.put("enabled =? ", "true");
            cursor = this.mEdmStorageProvider.getStringListAsUser("FirewallTable", containerId, new String[]{"adminUid"}, where, null, userId);
            if (cursor.moveToFirst()) {
                uidvalue = EdmStorageProvider.getAdminUidFromLUID(new Long(cursor.getString(cursor.getColumnIndex("adminUid"))).longValue());
            }
        } catch (SQLException e) {
            Log.e(TAG, "getLastUidForProxy() - Exception occurred accessing Enterprise db.", e);
            uidvalue = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.d(TAG, "getLastUidForProxy() uid = " + uidvalue);
        return uidvalue;
    }

    /**
     * Sets enabled and a fresh timestamp on all of the caller's proxy rows. If any row changed, it
     * also turns off every other admin's enabled proxy rows in the same container and user, so at
     * most one admin stays enabled there. It returns false when the caller has no proxy rows.
     */
    private boolean setProxyRulesEnableOnDb(int containerId, boolean enabledbv, int uid) {
        Log.i(TAG, "setProxyRulesEnableOnDb()");
        ContentValues values = new ContentValues();
        HashMap<String, String> where = new HashMap();
        where.put("adminUid =? ", String.valueOf(EdmStorageProvider.translateToAdminLUID(uid, containerId)));
        where.put("type =? ", HTTP_PROXY_TYPE);
        values.put("enabled", String.valueOf(enabledbv));
        values.put("timestamp", Long.valueOf(new Date().getTime()));
        if (this.mEdmStorageProvider.update("FirewallTable", values, where) > 0) {
            values = new ContentValues();
            where = new HashMap();
            values.put("enabled", "false");
            where.put(new StringBuilder().append("adminUid IN (SELECT adminUid  from admin where containerId=? AND userID=").append(UserHandle.getUserId(uid)).append(")").toString(), String.valueOf(containerId));
            where.put("adminUid !=? ", String.valueOf(EdmStorageProvider.translateToAdminLUID(uid, containerId)));
            where.put("enabled =? ", "true");
            where.put("type =? ", HTTP_PROXY_TYPE);
            this.mEdmStorageProvider.update("FirewallTable", values, where);
            return true;
        }
        return false;
    }

    /**
     * Flushes the nat proxy chain once, then, for containers 0 and 1 and every user, force-enables
     * the admin that getLastUidForProxy reports. Commands run in posting order, so the flush lands
     * before the re-added redirects.
     */
    private boolean refreshProxyRules() {
        ArrayList<Integer> ids = getAllUsers();
        cleanChain(0, iptablesChains[3], "nat");
        for (int container = 0; container < NUM_OF_CONTAINER; container += 1) {
            for (int i = 0; i < ids.size(); i += 1) {
                int enabledUid = getLastUidForProxy(container, ids.get(i).intValue());
                if (-1 != enabledUid) {
                    enableProxyWithUid(container, true, enabledUid);
                }
            }
        }
        return true;
    }

    /**
     * Copies a rule with a new IP. Direction and port location are copied only for allow and deny,
     * and target IP and port only for redirect, so fields that do not belong to a type are never
     * carried over.
     */
    private FirewallRule changeRuleIp(FirewallRule oldRule, String ipAddress) {
        Log.i(TAG, "changeRuleIp()");
        FirewallRule newRule = new FirewallRule(oldRule.getRuleType(), oldRule.getAddressType());
        if ((FirewallRule.RuleType.ALLOW.equals(oldRule.getRuleType()) || FirewallRule.RuleType.DENY.equals(oldRule.getRuleType())) && oldRule.getDirection() != null) {
            newRule.setDirection(oldRule.getDirection());
        }
        if (oldRule.getNetworkInterface() != null) {
            newRule.setNetworkInterface(oldRule.getNetworkInterface());
        }
        if (oldRule.getApplication() != null) {
            newRule.setApplication(oldRule.getApplication());
        }
        if ((FirewallRule.RuleType.ALLOW.equals(oldRule.getRuleType()) || FirewallRule.RuleType.DENY.equals(oldRule.getRuleType())) && oldRule.getPortLocation() != null) {
            newRule.setPortLocation(oldRule.getPortLocation());
        }
        if (oldRule.getPortNumber() != null) {
            newRule.setPortNumber(oldRule.getPortNumber());
        }
        if (oldRule.getProtocol() != null) {
            newRule.setProtocol(oldRule.getProtocol());
        }
        if (FirewallRule.RuleType.REDIRECT.equals(oldRule.getRuleType()) && oldRule.getTargetIpAddress() != null) {
            newRule.setTargetIpAddress(oldRule.getTargetIpAddress());
        }
        if (FirewallRule.RuleType.REDIRECT.equals(oldRule.getRuleType()) && oldRule.getTargetPortNumber() != null) {
            newRule.setTargetPortNumber(oldRule.getTargetPortNumber());
        }
        newRule.setIpAddress(ipAddress);
        return newRule;
    }

    /**
     * Public form that keeps the conflict check by passing disable as false.
     */
    public boolean enableProxy(ContextInfo contextInfo, boolean status) {
        return enableProxy(contextInfo, status, false);
    }

    /**
     * With disable false, enabling fails when another admin's proxy is active or the caller's is
     * already on; with disable true, used by refreshProxyRules, that check is skipped. Enabling
     * marks the caller's rows, takes its first rule, splits it at ':' into host and port, removes
     * any existing redirect unless forced, and adds the redirect. Disabling turns the rows off,
     * and if the caller was active, removes its redirect and rebuilds the chain from the rows
     * still enabled.
     */
    public boolean enableProxy(ContextInfo cxtInfo, boolean status, boolean disable) {
        Log.i(TAG, "enableProxy(status = " + String.valueOf(status) + ")");
        cxtInfo = enforceFirewallPermission(cxtInfo);
        int uid = cxtInfo.mCallerUid;
        int containerId = cxtInfo.mContainerId;
        int userId = UserHandle.getUserId(uid);
        int enabledUid = getLastUidForProxy(containerId, userId);
        if (status && ((enabledUid != uid && enabledUid != -1) || (status && isEnabledProxy(cxtInfo)))) {
            if (!disable) {
                return false;
            }
        }
        if (!setProxyRulesEnableOnDb(containerId, status, uid)) {
            return false;
        }
        if (status) {
            if ((enabledUid != -1 || !status) && enabledUid != uid && !disable) {
                return true;
            }
            if (!setProxyRulesEnableOnDb(containerId, true, uid)) {
                return false;
            }
            ArrayList<String> listRules = getRulesFromDb(containerId, uid, HTTP_PROXY_TYPE);
            if (listRules.size() > 0) {
                int uidRule = Integer.parseInt(getUidFromRule(listRules.get(0)));
                String proxyRule = removeRuleUid(listRules).get(0);
                if (proxyRule != null && proxyRule.length() > 0) {
                    String[] strRule = proxyRule.split(":");
                    if (!disable) {
                        applyProxyRulesToIptables(containerId, strRule[0], strRule[1], 2, HTTP_PROXY_TYPE, uidRule);
                    }
                    applyProxyRulesToIptables(containerId, strRule[0], strRule[1], 1, HTTP_PROXY_TYPE, uidRule);
                }
            }
        } else {
            Log.i(TAG, "enableProxy() - Disabling proxy");
            int currentEnabledUid = getLastUidForProxy(containerId, userId);
            Log.i(TAG, "enableProxy() - Disabling proxy enabledUid " + currentEnabledUid + " UID " + uid);
            if (!setProxyRulesEnableOnDb(containerId, false, uid)) {
                return false;
            }
            Log.i(TAG, "enableProxy() - setProxyRulesEnableOnDb true ");
            if (enabledUid == uid) {
                disableProxyOnIptables(cxtInfo);
                refreshProxyRules();
            }
        }
        return true;
    }

    /**
     * enabledUid is taken before the permission check, so if the check returns a different caller
     * uid nothing is removed. Otherwise the caller's first proxy rule has its redirect deleted. It
     * returns true on every path.
     */
    private boolean disableProxyOnIptables(ContextInfo cxtInfo) {
        int enabledUid = cxtInfo.mCallerUid;
        Log.i(TAG, "disableProxyOnIptables()");
        cxtInfo = enforceFirewallPermission(cxtInfo);
        int uid = cxtInfo.mCallerUid;
        int containerId = cxtInfo.mContainerId;
        if (enabledUid != uid) {
            return true;
        }
        ArrayList<String> listRules = getRulesFromDb(containerId, enabledUid, HTTP_PROXY_TYPE);
        if (listRules.size() <= 0) {
            return true;
        }
        int uidRule = Integer.parseInt(getUidFromRule(listRules.get(0)));
        String proxyRule = removeRuleUid(listRules).get(0);
        if (proxyRule == null || proxyRule.length() <= 0) {
            return true;
        }
        String[] strRule = proxyRule.split(":");
        applyProxyRulesToIptables(containerId, strRule[0], strRule[1], 2, HTTP_PROXY_TYPE, uid);
        return true;
    }

    /**
     * Forced enable for a given container, skipping the check that another admin already holds the
     * proxy.
     */
    public boolean enableProxyWithUid(int containerId, boolean status, int callerUid) {
        return enableProxy(new ContextInfo(callerUid, containerId), status, true);
    }

    /**
     * Same forced enable, fixed to container 0.
     */
    public boolean enableProxyWithUid(boolean status, int callerUid) {
        return enableProxy(new ContextInfo(callerUid, 0), status, true);
    }

    /**
     * The host:port pair is validated as address type 3, which needs a literal IP and a plain
     * port. Old rows are cleared and the new one added. If the caller was active, cleanProxyRules
     * deletes its rows, so applyProxyRules finds no active admin and stores the new row disabled.
     * enableProxy then turns it on and installs the redirect.
     */
    public boolean setProxyRules(ContextInfo cxtInfo, String hostname, String port) {
        Log.i(TAG, "setProxyRules()");
        cxtInfo = enforceFirewallPermission(cxtInfo);
        int uid = cxtInfo.mCallerUid;
        int containerId = cxtInfo.mContainerId;
        List<String> addressTypes = new ArrayList();
        addressTypes.add(new StringBuilder().append(hostname).append(":").append(port).toString());
        if (!validateParameters(3, addressTypes, UserHandle.getUserId(uid))) {
            return false;
        }
        int enabledUid = getLastUidForProxy(containerId, UserHandle.getUserId(uid));
        if (!cleanProxyRules(cxtInfo, 3) || !applyProxyRules(cxtInfo, hostname, port, 1, HTTP_PROXY_TYPE)) {
            return false;
        }
        if (enabledUid != uid) {
            return true;
        }
        enableProxy(cxtInfo, true);
        return true;
    }

    /**
     * Only address type 3 is handled; any other type returns false after the permission check,
     * with nothing changed. A caller uid of -1 falls back to the binder calling uid. If the caller
     * held the active proxy, the chain is rebuilt so its redirect goes away.
     */
    public boolean cleanProxyRules(ContextInfo cxtInfo, int addressType) {
        Log.i(TAG, "cleanProxyRules()");
        cxtInfo = enforceFirewallPermission(cxtInfo);
        int uid = cxtInfo.mCallerUid;
        int containerId = cxtInfo.mContainerId;
        int callerUid = uid == -1 ? Binder.getCallingUid() : uid;
        int enabledUid = getLastUidForProxy(containerId, UserHandle.getUserId(callerUid));
        if (addressType != 3) {
            return false;
        }
        cleanInDb(containerId, callerUid, HTTP_PROXY_TYPE);
        if (enabledUid == callerUid) {
            refreshProxyRules();
        }
        return true;
    }

    /**
     * Only type 3 returns data: the caller's stored proxy rules without the admin suffix. Any
     * other type gives an empty list.
     */
    public List<String> getRules(ContextInfo cxtInfo, int addressType) {
        cxtInfo = enforceFirewallPermission(cxtInfo);
        int containerId = cxtInfo.mContainerId;
        int uid = cxtInfo.mCallerUid;
        if (addressType == 3) {
            return removeRuleUid(getRulesFromDb(containerId, uid, HTTP_PROXY_TYPE));
        }
        return new ArrayList();
    }

    /**
     * True only when the caller is the admin whose proxy row is the enabled one for its container
     * and user.
     */
    public boolean isEnabledProxy(ContextInfo cxtInfo) {
        cxtInfo = enforceFirewallPermission(cxtInfo);
        int enabledUid = getLastUidForProxy(cxtInfo.mContainerId, UserHandle.getUserId(cxtInfo.mCallerUid));
        Log.d(TAG, "isEnabledProxy() - cxtInfo.mCallerUid=" + cxtInfo.mCallerUid + "enabledUid " + enabledUid);
        if (cxtInfo.mCallerUid == enabledUid) {
            return true;
        }
        return false;
    }

    /**
     * The address must pass validateDomain, and when it has at most two dash-separated parts, none
     * may read as an IP for this type. For example, "*" with type 7 passes validateDomain, but
     * validateIp accepts "*" for type 7, so it is not treated as a domain.
     */
    private boolean isDomain(String address, int type) {
        boolean haveDomain = true & validateDomain(address);
        String[] tokens = address.split("-");
        if (tokens.length <= 2) {
            for (String ip : tokens) {
                haveDomain &= !validateIp(ip.trim(), type);
            }
        }
        return haveDomain;
    }

    /**
     * Anything that passes validateDomain is never IPv6. Otherwise every dash-separated part must
     * parse as a numeric IPv6 address; for example, "fe80::1-fe80::2" gives true and "::1" gives
     * true.
     */
    private boolean isIpv6(String address) {
        int i = 0;
        String[] tokens = address.split("-");
        if (!validateDomain(address)) {
            boolean haveDomain = true;
            int length = tokens.length;
            while (i < length) {
                if (!parseNumericAddressNoThrow(tokens[i])) {
                    haveDomain = false;
                }
                i += 1;
            }
            return haveDomain;
        }
        return false;
    }

    /**
     * Accepts "*" and otherwise needs: at most 255 chars, a letter in the first label, no empty
     * labels, labels of at most 63 chars using letters, digits and hyphens, and no label starting
     * or ending with a hyphen. For example, "a..b" splits into "a", "" and "b", and the empty
     * label fails the pattern.
     */
    private boolean validateDomain(String hostName) {
        boolean testName = false;
        if (hostName == null) {
            return false;
        }
        if ("*".equals(hostName)) {
            return true;
        }
        if (hostName.length() > 255) {
            return false;
        }
        String[] tokens = hostName.split("\\.");
        int idx = 0;
        while (idx < tokens[0].length()) {
            char character = tokens[0].charAt(idx);
            if ((character >= 'a' && character <= 'z') || (character >= 'A' && character <= 'Z')) {
                testName = true;
                break;
            }
            idx++;
        }
        if (!testName) {
            return false;
        }
        int dotCount = 0;
        idx = 0;
        while (idx < hostName.length()) {
            if (hostName.charAt(idx) == '.') {
                dotCount++;
            }
            idx++;
        }
        // split drops trailing empty strings, so "a.b." gives 2 labels but 2 dots, and this check
        // rejects the trailing dot.
        if (dotCount >= tokens.length) {
            return false;
        }
        for (String token : tokens) {
            if (token.length() > 63) {
                return false;
            }
        }
        for (String token : tokens) {
            if (!token.matches("^[A-Za-z0-9-]+$")) {
                return false;
            }
            if (token.charAt(0) == '-') {
                return false;
            }
            if (token.charAt(token.length() - 1) == '-') {
                return false;
            }
        }
        return true;
    }

    /**
     * Type 7 also accepts the literal "*" as an IP wildcard; other types need a real IPv4 or IPv6
     * address.
     */
    private boolean validateIp(String ip, int type) {
        if (ip == null) {
            return false;
        }
        boolean validIp = validateIp(ip);
        if (type == 7) {
            return validIp | "*".equals(ip);
        }
        return validIp;
    }

    /**
     * Tries the IPv4 pattern first and otherwise falls back to the numeric IPv6 check.
     */
    private boolean validateIp(String ip) {
        if (ip != null) {
            return Patterns.IP_ADDRESS.matcher(ip).matches() ? true : isIpv6(ip);
        } else {
            return false;
        }
    }

    private boolean validateNetworkInterface(String networkInterface) {
        for (String networkInterfaceType : INTERFACE_TYPES) {
            if (networkInterface.equals(networkInterfaceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * "*" is always accepted. Any other package must be installed in the container and hold
     * INTERNET, so an app without network access cannot be named in a rule.
     */
    private boolean validatePackageName(String packageName, int containerId) {
        List<String> installedApps = getNetworkAppsList(containerId);
        installedApps.add("*");
        for (String pack : installedApps) {
            if (pack.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private boolean validateHostAndPort(int addressType, String rule) {
        String ep = "\\b(?:(?:6553[0-5]|655[0-2][0-9]|65[0-4][0-9]{2}|6[0-4][0-9]{3}|[1-5]?[0-9]{1,4}))|\\*";
        switch (addressType) {
            case 3:
                ep = "\\b(?:(?:6553[0-5]|655[0-2][0-9]|65[0-4][0-9]{2}|6[0-4][0-9]{3}|[1-5]?[0-9]{1,4}))";
                break;
            case LOCATION:
                boolean r = rule.matches("^(remote|local|\\*)$");
                Log.d("TAG", "LOCATION: " + rule + " > " + r);
                return r;
            default:
                break;
        }
        int posMatch = rule.lastIndexOf(58);
        if (posMatch <= 0 || posMatch >= rule.length()) {
            Log.d("TAG", rule + " > " + false);
            return false;
        }
        String address = rule.substring(0, posMatch);
        if (address.startsWith("[") && address.endsWith("]")) {
            address = address.substring(1, address.length() - 1);
        }
        boolean isDomain = isDomain(address, addressType);
        String[] ips = null;
        int separatorsNo = 0;
        if (!isDomain) {
            String[] tokens = address.split("-");
            // A range may not mix an IPv4 end with an IPv6 end.
            if (tokens.length == 2 && isIpv6(tokens[0]) != isIpv6(tokens[1])) {
                return false;
            }
            for (int idx = 0; idx < address.length(); idx += 1) {
                if (address.charAt(idx) == '-') {
                    separatorsNo += 1;
                }
            }
            if (separatorsNo > 1 || tokens.length > 2 || (tokens.length == 2 && addressType == 3)) {
                Log.d("TAG", rule + " > " + false);
                return false;
            }
            ips = tokens;
        } else if (addressType == 3 || addressType == 7) {
            return false;
        } else {
            ips = new String[1];
            ips[0] = address;
        }
        String port = rule.substring(posMatch + 1);
        String[] ports = port.split("-");
        separatorsNo = 0;
        for (int index = 0; index < port.length(); index += 1) {
            if (port.charAt(index) == '-') {
                separatorsNo += 1;
            }
        }
        if (ports == null) {
            Log.d("TAG", rule + " > " + false);
            return false;
        } else if (separatorsNo > 1 || ports.length > 2 || (ports.length == 2 && addressType == 3)) {
            Log.d("TAG", rule + " > " + false);
            return false;
        } else {
            if (ips != null && !isDomain) {
                for (String ip : ips) {
                    if (!validateIp(ip, addressType)) {
                        Log.d("TAG", rule + " > " + false);
                        return false;
                    }
                }
            }
            for (String singlePort : ports) {
                if (!singlePort.matches(ep)) {
                    Log.d("TAG", rule + " > " + false);
                    return false;
                }
            }
            Log.d("TAG", rule + " > " + true);
            return true;
        }
    }

    private boolean validateParameters(int addressType, List<String> rule, int containerId) {
        if (rule == null || rule.isEmpty()) {
            return false;
        }
        boolean result = true;
        for (String ruleStr : rule) {
            if (ruleStr == null) {
                return false;
            }
            String[] values;
            switch (addressType) {
                case 0:
                    if (!ruleStr.contains(";")) {
                        return false;
                    }
                    values = ruleStr.split(";");
                    if (values.length == 2) {
                        result = (result & validateHostAndPort(addressType, values[0])) & validateHostAndPort(3, values[1]);
                    } else if (values.length == 4) {
                        result = (((result & validateHostAndPort(addressType, values[0])) & validateHostAndPort(3, values[1])) & validatePackageName(values[2], containerId)) & validateNetworkInterface(values[3]);
                    } else {
                        return false;
                    }
                    break;
                case 1:
                    values = ruleStr.split(";");
                    if (values.length == 2) {
                        result = (result & validateHostAndPort(addressType, values[0])) & validateHostAndPort(4, values[1]);
                    } else if (values.length == 3) {
                        result = ((result & validateHostAndPort(addressType, values[0])) & validateHostAndPort(4, values[1])) & validateNetworkInterface(values[2]);
                    } else {
                        return false;
                    }
                    break;
                case 2:
                    values = ruleStr.split(";");
                    if (values.length == 2) {
                        result = (result & validateHostAndPort(addressType, values[0])) & validateHostAndPort(4, values[1]);
                    } else if (values.length == 4) {
                        result = (((result & validateHostAndPort(addressType, values[0])) & validateHostAndPort(4, values[1])) & validatePackageName(values[2], containerId)) & validateNetworkInterface(values[3]);
                    } else {
                        return false;
                    }
                    break;
                case 3:
                case 7:
                    result &= validateHostAndPort(addressType, ruleStr);
                    break;
                default:
                    return false;
            }
        }
        return result;
    }

    /**
     * With get true, the result is Wi-Fi only if any admin stored that value for the caller's
     * container and user. With get false, it is the caller's own stored value. A missing value
     * gives -1, and any other stored number folds to all networks.
     */
    public int getNetworkForMarket(ContextInfo cxtInfo, boolean get) {
        int networkForMarket;
        synchronized (this) {
            cxtInfo = enforceFirewallPermission(cxtInfo);
            try {
                if (get) {
                    networkForMarket = this.mEdmStorageProvider.getIntListAsUser(cxtInfo.mContainerId, "RESTRICTION", "MarketNetworkType", UserHandle.getUserId(cxtInfo.mCallerUid)).contains(Integer.valueOf(MARKET_WIFI_ONLY)) ? MARKET_WIFI_ONLY : MARKET_ALL_NETWORKS;
                } else {
                    networkForMarket = this.mEdmStorageProvider.getInt(cxtInfo.mCallerUid, cxtInfo.mContainerId, "RESTRICTION", "MarketNetworkType");
                }
            } catch (SettingNotFoundException e) {
                Log.i(TAG, "getNetworkForMarket() - No Admin data was found");
                return -1;
            }
            if (networkForMarket != MARKET_WIFI_ONLY) {
                networkForMarket = MARKET_ALL_NETWORKS;
            }
        }
        return networkForMarket;
    }

    /**
     * The stored value replaces the first read; if that direct read throws, the first read stays,
     * which is -1 when nothing was stored. Only 0 and 1 are accepted. Rules are re-applied only
     * when the old or new value is Wi-Fi only, so moving from none to all networks just stores.
     * For example, a first call with 1 reads -1, stores 1, and applyNetworkForMarket adds one
     * chain reference and the rules.
     */
    public boolean setNetworkForMarket(ContextInfo cxtInfo, int netType) {
        synchronized (this) {
            boolean result = true;
            cxtInfo = enforceFirewallPermission(cxtInfo);
            int currentNetType = getNetworkForMarket(cxtInfo, false);
            try {
                currentNetType = this.mEdmStorageProvider.getInt(cxtInfo.mCallerUid, cxtInfo.mContainerId, "RESTRICTION", "MarketNetworkType");
            } catch (Exception e) {
                Log.e(TAG, "setNetworkForMarket() - exception", e);
            }
            if (currentNetType != netType) {
                if (!(netType == MARKET_WIFI_ONLY || netType == MARKET_ALL_NETWORKS)) {
                    result = false;
                }
                if (result) {
                    result = this.mEdmStorageProvider.putInt(cxtInfo.mCallerUid, cxtInfo.mContainerId, "RESTRICTION", "MarketNetworkType", netType);
                    if (netType == MARKET_WIFI_ONLY || currentNetType == MARKET_WIFI_ONLY) {
                        applyNetworkForMarket(cxtInfo);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Runs only while migration is pending and a network is connected, since converting hostname
     * rules resolves them through DNS. It converts every FirewallTable row, then enables the new
     * firewall for each admin that had an enabled row. The flag is cleared only when everything
     * succeeded, and any exception leaves it set for the next call.
     */
    public void performMigration() {
        if (mMigrationNeeded && getConnectivityManagerService() != null) {
            try {
                NetworkInfo activeNetworkInfo = this.mCon.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    Set<Integer> adminSet = new HashSet();
                    boolean result = true;
                    List<ContentValues> enterpriseValues = this.mEdmStorageProvider.getValues("FirewallTable", null, null);
                    if (enterpriseValues == null || enterpriseValues.isEmpty()) {
                        mMigrationNeeded = false;
                    } else {
                        for (ContentValues cv : enterpriseValues) {
                            // Removing id and timestamp means the values that convertRule hands to
                            // delete hold only adminUid, rules, type and enabled.
                            cv.remove("timestamp");
                            cv.remove("id");
                            int adminUid = cv.getAsInteger("adminUid").intValue();
                            if (cv.getAsBoolean("enabled").booleanValue()) {
                                adminSet.add(Integer.valueOf(adminUid));
                            }
                            result &= convertRule(cv);
                        }
                        Iterator adminIterator = adminSet.iterator();
                        while (adminIterator.hasNext()) {
                            boolean performSuccess;
                            int uid = ((Integer) adminIterator.next()).intValue();
                            ContextInfo cxtInfo = new ContextInfo(uid);
                            IFirewall service = getService();
                            if (service != null) {
                                try {
                                    this.mService.enableFirewall(cxtInfo, true);
                                    performSuccess = true;
                                } catch (RemoteException e) {
                                    Log.e(TAG, "performMigration() - RemoteException in enableFirewall. ", e);
                                    performSuccess = false;
                                }
                                result &= performSuccess;
                            }
                        }
                        if (result) {
                            mMigrationNeeded = false;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "performMigration() - checkOnline exception", ex);
            }
        }
    }

    /**
     * When connected, re-resolves every hostname-derived rule for each admin. Rules whose IP maps
     * back to a hostname are removed from the new firewall and re-added once per freshly resolved
     * IP. Being offline, or any exception, sets mIsOnline to false.
     */
    public void updateHostnameMap() {
        Log.i(TAG, "updateHostnameMap()");
        if (!mIsHostnameHashMapCreated) {
            loadHostnameMapFromDb(-1, true);
        }
        if (getConnectivityManagerService() != null) {
            try {
                NetworkInfo activeNetworkInfo = this.mCon.getActiveNetworkInfo();
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    this.mIsOnline = false;
                    return;
                }
                this.mIsOnline = true;
                Iterator adminIterator = getAllAdmins().iterator();
                while (true) {
                    if (!adminIterator.hasNext()) {
                        return;
                    }
                    int adminUid = ((Integer) adminIterator.next()).intValue();
                    ContextInfo cxtInfo = new ContextInfo(adminUid);
                    // Admins are skipped only when the service answers that their firewall is off;
                    // if the service is missing, the code goes on, and a missing rules service
                    // then makes rules null so the admin is skipped.
                    if (getFirewallService() == null || this.mFirewallService.isFirewallEnabled(cxtInfo)) {
                        FirewallRule[] rules = null;
                        if (getService() != null) {
                            // Mask 15 is the value this service passes to fetch the admin's rules,
                            // which are then converted to the older rule class for editing.
                            com.samsung.android.knox.net.firewall.FirewallRule[] currentRules = this.mService.getRules(cxtInfo, 15, null);
                            rules = new FirewallRule[currentRules.length];
                            for (int j = 0; j < currentRules.length; j++) {
                                rules[j] = FirewallRule.convertToOld(currentRules[j]);
                            }
                        }
                        if (rules == null) {
                            continue;
                        } else {
                            HashMap<String, ArrayList<FirewallRule>> rulesPerHostname = new HashMap();
                            List<FirewallRule> rulesToChange = new ArrayList();
                            for (FirewallRule rule : rules) {
                                String hostname = getHostnameFromIp(rule.getIpAddress(), cxtInfo);
                                if (hostname != null) {
                                    if (rulesPerHostname.get(hostname) == null) {
                                        rulesPerHostname.put(hostname, new ArrayList());
                                    }
                                    // tmpRule is a faithful copy, IP included, so the removeRules
                                    // call below targets exactly the stored rule.
                                    FirewallRule tmpRule = new FirewallRule(rule.getRuleType(), rule.getAddressType());
                                    if (rule.getIpAddress() != null) {
                                        tmpRule.setIpAddress(rule.getIpAddress());
                                    }
                                    if (rule.getPortNumber() != null) {
                                        tmpRule.setPortNumber(rule.getPortNumber());
                                    }
                                    if ((FirewallRule.RuleType.ALLOW.equals(rule.getRuleType()) || FirewallRule.RuleType.DENY.equals(rule.getRuleType())) && rule.getPortLocation() != null) {
                                        tmpRule.setPortLocation(rule.getPortLocation());
                                    }
                                    if (rule.getApplication() != null) {
                                        tmpRule.setApplication(rule.getApplication());
                                    }
                                    if (rule.getNetworkInterface() != null) {
                                        tmpRule.setNetworkInterface(rule.getNetworkInterface());
                                    }
                                    if ((FirewallRule.RuleType.ALLOW.equals(rule.getRuleType()) || FirewallRule.RuleType.DENY.equals(rule.getRuleType())) && rule.getDirection() != null) {
                                        tmpRule.setDirection(rule.getDirection());
                                    }
                                    if (rule.getProtocol() != null) {
                                        tmpRule.setProtocol(rule.getProtocol());
                                    }
                                    if (FirewallRule.RuleType.REDIRECT.equals(rule.getRuleType()) && rule.getTargetIpAddress() != null) {
                                        tmpRule.setTargetIpAddress(rule.getTargetIpAddress());
                                    }
                                    if (FirewallRule.RuleType.REDIRECT.equals(rule.getRuleType()) && rule.getTargetPortNumber() != null) {
                                        tmpRule.setTargetPortNumber(rule.getTargetPortNumber());
                                    }
                                    rulesToChange.add(tmpRule);
                                    // The original rule becomes a "*" template. Rules for one
                                    // hostname that differed only by IP can then collapse into a
                                    // single template, as far as contains() finds them equal, and
                                    // each template is expanded again below.
                                    rule.setIpAddress("*");
                                    if (!((ArrayList) rulesPerHostname.get(hostname)).contains(rule)) {
                                        ((ArrayList) rulesPerHostname.get(hostname)).add(rule);
                                    }
                                }
                            }
                            Iterator ruleIterator;
                            com.samsung.android.knox.net.firewall.FirewallRule[] convertedRules = new com.samsung.android.knox.net.firewall.FirewallRule[rulesToChange.size()];
                            for (int i = 0; i < rulesToChange.size(); i += 1) {
                                convertedRules[i] = rulesToChange.get(i).convertToNew();
                            }
                            if (convertedRules.length > 0) {
                                Log.i(TAG, "updateHostnameMap() - will remove rules in new Firewall");
                            }
                            if (getService() != null) {
                                this.mService.removeRules(cxtInfo, convertedRules);
                            }
                            List<FirewallRule> rulesToAdd = new ArrayList();
                            Iterator hostnameIterator = rulesPerHostname.entrySet().iterator();
                            while (hostnameIterator.hasNext()) {
                                Map.Entry<String, ArrayList<FirewallRule>> pairs = (Map.Entry) hostnameIterator.next();
                                ArrayList<FirewallRule> rulesContainingHostname = (ArrayList) pairs.getValue();
                                String hostnameToChange = pairs.getKey();
                                // updateHostnameIps rewrites the stored rows and caches before
                                // getIpList reads them. If resolution fails, the rows are deleted
                                // but the cache keeps the old list, so the old IPs are re-added.
                                updateHostnameIps(hostnameToChange, adminUid);
                                ArrayList<String> hostnameIps = getIpList(hostnameToChange, cxtInfo);
                                ruleIterator = rulesContainingHostname.iterator();
                                while (ruleIterator.hasNext()) {
                                    FirewallRule rule2 = (FirewallRule) ruleIterator.next();
                                    Iterator ipIterator = hostnameIps.iterator();
                                    while (ipIterator.hasNext()) {
                                        rulesToAdd.add(changeRuleIp(rule2, (String) ipIterator.next()));
                                    }
                                }
                            }
                            com.samsung.android.knox.net.firewall.FirewallRule[] convertedAddRules = new com.samsung.android.knox.net.firewall.FirewallRule[rulesToAdd.size()];
                            for (int k = 0; k < rulesToAdd.size(); k += 1) {
                                convertedAddRules[k] = rulesToAdd.get(k).convertToNew();
                            }
                            if (convertedAddRules.length > 0) {
                                Log.i(TAG, "updateHostnameMap() - will add rules in new Firewall");
                            }
                            if (getService() != null) {
                                this.mService.addRules(cxtInfo, convertedAddRules);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "updateHostnameMap() - error", ex);
                this.mIsOnline = false;
            }
        } else {
            this.mIsOnline = false;
        }
    }

    /**
     * initCall loads all admins' rows, creating maps only for admins that have rows and adding
     * into any maps already present. A single-admin call first replaces that admin's maps with
     * empty ones, so an admin with no rows still gets maps. Both paths mark the caches as created.
     */
    private void loadHostnameMapFromDb(int adminUid, boolean initCall) {
        Log.d(TAG, "FirewallPolicy.loadHostnameMapFromDb method - adminUid = " + adminUid + " allAdmins = " + initCall);
        ContentValues where = new ContentValues();
        if (!initCall) {
            where.put("adminUid", Integer.valueOf(adminUid));
            mHostnameToIpListMapping.put(adminUid, new HashMap());
            mIpToHostnameMapping.put(adminUid, new HashMap());
        }
        List<ContentValues> stringList = this.mEdmStorageProvider.getValues("FirewallHostnames", EdmStorageDefs.FIREWALL_HOSTNAMES_COLUMNS, where);
        if (stringList != null) {
            for (ContentValues cv : stringList) {
                String adminUidHostName = cv.getAsString("hostName");
                String adminUidIpAddress = cv.getAsString("ipAddress");
                int tmpAdminUid = cv.getAsInteger("adminUid").intValue();
                if (initCall) {
                    if (mHostnameToIpListMapping.get(tmpAdminUid) == null) {
                        mHostnameToIpListMapping.put(tmpAdminUid, new HashMap());
                    }
                    if (mIpToHostnameMapping.get(tmpAdminUid) == null) {
                        mIpToHostnameMapping.put(tmpAdminUid, new HashMap());
                    }
                }
                // Groups IPs under their hostname and points each IP back to its hostname; an IP
                // listed under two hostnames maps to whichever row was read last.
                if (((HashMap) mHostnameToIpListMapping.get(tmpAdminUid)).get(adminUidHostName) == null) {
                    ((HashMap) mHostnameToIpListMapping.get(tmpAdminUid)).put(adminUidHostName, new ArrayList());
                }
                ((ArrayList) ((HashMap) mHostnameToIpListMapping.get(tmpAdminUid)).get(adminUidHostName)).add(adminUidIpAddress);
                ((HashMap) mIpToHostnameMapping.get(tmpAdminUid)).put(adminUidIpAddress, adminUidHostName);
            }
        }
        mIsHostnameHashMapCreated = true;
    }

    /**
     * Blocks the calling thread until the background lookup finishes. The caller holds mLocker
     * from execute() until wait() releases it, so the task's notify cannot be lost. The flag is
     * set outside the lock, so the loop re-checks it and skips waiting when the lookup is already
     * done. The result is taken from the resolver task itself, not a return value.
     */
    private void updateHostnameIps(String hostname, int adminUid) {
        Log.i(TAG, "updateHostnameIps()");
        Log.d(TAG, "FirewallPolicy.updateHostnameIps method - adminUid = " + adminUid + " hostname = " + hostname);
        InetAddress[] resolvedIps = null;
        synchronized (this.mLocker) {
            HostnameResolver aRes = new HostnameResolver();
            aRes.execute(new String[]{hostname});
            try {
                while (!aRes.isFinished()) {
                    this.mLocker.wait();
                }
            } catch (InterruptedException ex) {
                Log.e(TAG, "updateHostnameIps() - error", ex);
            }
            resolvedIps = aRes.getResolvedIps();
        }
        // Needs the admin's reverse map to exist already, because it is dereferenced without a
        // null check; getIpList and getHostnameFromIp load it first. Stored rows for the hostname
        // are replaced even when resolution failed. IPs that dropped out stay in the reverse map.
        ContentValues where = new ContentValues();
        where.put("adminUid", Integer.valueOf(adminUid));
        where.put("hostName", hostname);
        this.mEdmStorageProvider.delete("FirewallHostnames", where);
        if (resolvedIps != null) {
            ArrayList<String> ipAddresses = new ArrayList();
            ContentValues values = new ContentValues();
            values.put("adminUid", Integer.valueOf(adminUid));
            values.put("hostName", hostname);
            int length = resolvedIps.length;
            for (int i = 0; i < length; i += 1) {
                InetAddress ia = resolvedIps[i];
                ipAddresses.add(ia.getHostAddress());
                ((HashMap) mIpToHostnameMapping.get(adminUid)).put(ia.getHostAddress(), hostname);
                values.put("ipAddress", ia.getHostAddress());
                this.mEdmStorageProvider.insert("FirewallHostnames", values);
            }
            ((HashMap) mHostnameToIpListMapping.get(adminUid)).put(hostname, ipAddresses);
        }
    }

    /**
     * AI_NUMERICHOST keeps getaddrinfo from making any DNS query, so only literal addresses parse.
     * Brackets are stripped only when a ':' is inside. The result is true only when the parsed
     * address is IPv6, and a GaiException gives false.
     */
    private static boolean parseNumericAddressNoThrow(String address) {
        if (address.startsWith("[") && address.endsWith("]") && address.indexOf(58) != -1) {
            address = address.substring(1, address.length() - 1);
        }
        StructAddrinfo hints = new StructAddrinfo();
        hints.ai_flags = OsConstants.AI_NUMERICHOST;
        InetAddress[] res = null;
        try {
            res = Libcore.os.android_getaddrinfo(address, hints, 0);
        } catch (GaiException e) {
            Log.i(TAG, "parseNumericAddressNoThrow() - Ignored GaiException");
        }
        return res != null && res[0] instanceof Inet6Address;
    }

    /**
     * Loads the admin's maps on first use; it returns null for an IP that did not come from a
     * cached hostname.
     */
    public String getHostnameFromIp(String ip, ContextInfo cxtInfo) {
        int uid = cxtInfo.mCallerUid;
        if (mIpToHostnameMapping.get(uid) == null) {
            loadHostnameMapFromDb(uid, false);
        }
        return (String) ((HashMap) mIpToHostnameMapping.get(uid)).get(ip);
    }

    /**
     * A hostname missing from the cache is resolved on the spot, which blocks until DNS answers.
     * The result can be null when that first lookup fails, which resolveRule treats as failure.
     */
    public ArrayList<String> getIpList(String hostname, ContextInfo cxtInfo) {
        int uid = cxtInfo.mCallerUid;
        if (mHostnameToIpListMapping.get(uid) == null) {
            loadHostnameMapFromDb(uid, false);
        }
        if (((HashMap) mHostnameToIpListMapping.get(uid)).get(hostname) == null) {
            updateHostnameIps(hostname, uid);
        }
        return (ArrayList) ((HashMap) mHostnameToIpListMapping.get(uid)).get(hostname);
    }

    /**
     * Collects every adminUid in the ADMIN table, whatever its container or user.
     */
    private ArrayList<Integer> getAllAdmins() {
        ArrayList<Integer> ids = new ArrayList();
        for (ContentValues values : this.mEdmStorageProvider.getValues("ADMIN", new String[]{"adminUid"}, new ContentValues())) {
            ids.add(values.getAsInteger("adminUid"));
        }
        return ids;
    }

    /**
     * Re-applies the parent admin's market setting, which reads the stored value for that
     * container and adds or removes the rules and chain reference to match.
     */
    public void onContainerRemoved(int containerId, int parentId) {
        Log.i(TAG, "FirewallPolicy.onContainerRemoved(" + containerId + "," + parentId + ")");
        applyNetworkForMarket(new ContextInfo(parentId, containerId));
    }

    /**
     * Clears the parent admin's proxy rows for the container before it goes, and rebuilds the
     * redirect chain if that admin's proxy was active.
     */
    public void onPreContainerRemoval(int containerId, int parentId) {
        Log.i(TAG, "FirewallPolicy.onPreContainerRemoval(" + containerId + "," + parentId + ")");
        ContextInfo contextInfo = new ContextInfo(parentId, containerId);
        cleanProxyRules(contextInfo, 3);
    }

    /**
     * No firewall state changes when an admin is added.
     */
    public void onAdminAdded(int uid) {
    }

    public void systemReady() {
    }

    /**
     * Only container 0 proxy rows are cleared here; container rows go through
     * onPreContainerRemoval.
     */
    public void onPreAdminRemoval(int uid) {
        Log.i(TAG, "onPreAdminRemoval(uid = " + uid + ")");
        cleanProxyRules(new ContextInfo(uid, 0), 3);
    }

    /**
     * Re-applies the removed admin's market setting in container 0.
     */
    public void onAdminRemoved(int uid) {
        applyNetworkForMarket(new ContextInfo(uid, 0));
    }

    public void onContainerCreation(int containerId, int parentId) {
        Log.i(TAG, "FirewallPolicy.onContainerCreation(" + containerId + "," + parentId + ")");
    }

    public void notifyToAddSystemService(String name, IBinder service) {
    }
}
