package com.android.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.SemPackageManager;
import android.location.INSLocationManager;
import android.location.LocationRequest;
import android.location.provider.ProviderRequest;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.WorkSource;
import android.util.ArraySet;
import android.util.Log;

import com.android.server.power.stats.KernelWakelockReader;
import com.android.server.power.stats.KernelWakelockStats;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NSLocationMonitor {

    private static final String TAG = "NSLocationMonitor";

    /**
     * Receives connect and disconnect events from both service connections; the argument is the
     * ComponentName's string form, so an implementation can tell the monitor service from the
     * manager service only by that string.
     */
    public interface ServiceCallback {
        void onServiceConnected(String componentName);
        void onServiceDisconnected(String componentName);
    }

    /*
     * For NS-FLP
     */
    private static final String NSFLP_PACKAGE = "com.sec.location.nsflp2";
    protected static final String NSFLP_MONITOR_SERVICE =
            "com.sec.location.nsflp2.nsmonitor.NSMonitorService";
    protected static final String NSFLP_MANAGER_SERVICE =
            "com.sec.location.nsflp2.nsmonitor.NSLocationManager";

    private static final String NSFLP_FEATURE = "com.sec.feature.nsflp";
    // NS-FLP Feature Level
    private static final int SUPPORT_LOCATION_MONITOR = 210;
    /**
     * Feature levels compare as plain integers: 210 and up enables the monitor service and all
     * sendMessage traffic, 340 and up also binds the manager service, and the last-location report
     * needs a level from 310 up to but not including 400.
     */
    private static final int SUPPORT_PERMISSION_MONITOR = 310;
    private static final int DEPRECATED_PERMISSION_MONITOR = 400;
    private static final int SUPPORT_FREEZE_MANAGER = 340;
    // Location request messages sent to the monitor service
    private static final int MSG_LOCATION_REQUEST = 1;
    private static final int MSG_LOCATION_REMOVE = 2;
    private static final int MSG_GET_LAST_LOCATION = 5;
    private static final int MSG_RECEIVER_WAKELOCK = 6;
    // Location setting message sent to the monitor service
    private static final int MSG_SETTING_CHANGED = 203;
    // Messages for Measurement callback sent to the monitor service
    protected static final int MSG_REGISTER_MEASUREMENT_CALLBACK = 201;
    protected static final int MSG_UNREGISTER_MEASUREMENT_CALLBACK = 202;
    // Messages for Blacklist exchanged with the monitor service
    private static final int BLACKLIST_CHANGED = 11;
    /**
     * BLACKLIST_CHANGED is used in both directions: setDataFromNSFLP merges an incoming package
     * map under it, and sendMessage edits mLocBlacklist locally before forwarding an outgoing
     * message with this code.
     */
    private static final int WHITELIST_CHANGED = 12;
    private static final int LOCATION_LISTENER_BLACKLIST_CHANGED = 13;
    private static final int THROTTLING_WHITELIST_CHANGED = 14;
    private static final int STATUS_LISTENER_BLACKLIST_CHANGED = 15;
    private static final int MEASUREMENT_LISTENER_BLACKLIST_CHANGED = 16;
    private static final int MSG_MONITOR_SERVICE_CONNECTED = 500;

    private static final int PAUSE_PROVIDER_NSFLP = 0;
    private static final int RESUME_PROVIDER_WITH_WORKSOURCE_NSFLP = 1;
    private static final int RESUME_PROVIDER_WITHOUT_WORKSOURCE_NSFLP = 2;
    private static final String GPS_BLACKLIST = "gpsblacklist";
    private static final String GPS_WHITELIST = "gpswhitelist";
    private static final String THROTTLING_WHITELIST = "throttlingwhitelist";
    private static final long HIGH_POWER_INTERVAL_MS = 300000;
    /**
     * Version stored for a package that sendMessage adds to mLocBlacklist, as opposed to the
     * versions that arrive in maps from NS-FLP.
     */
    private static final int BLACKLIST_DEFAULT_VERSION = -1;

    /**
     * Only these three provider names get seeded entries in initialize and are accepted by
     * updateRequestInfo.
     */
    private static final Set<String> mValidProviderList = new HashSet<>(
            Arrays.asList("gps", "network", "fused"));

    private final Context mContext;
    private final ServiceCallback mServiceCallback;
    /**
     * Each of the three listener sets is replaced wholesale by setDataFromNSFLP and emptied when
     * the monitor service disconnects.
     */
    private final HashSet<String> mLocListenerBlacklist = new HashSet<>();
    private final HashSet<String> mStatusListenerBlacklist = new HashSet<>();
    private final HashSet<String> mMeasurementListenerBlacklist = new HashSet<>();
    /**
     * Keyed by provider name; seeded in initialize and overwritten by updateRequestInfo, so
     * getProviderRequest returns null for names outside mValidProviderList or whenever the feature
     * level is below 210.
     */
    private final HashMap<String, ProviderRequest> mProviderRequestMap = new HashMap<>();
    private final HashMap<String, WorkSource> mWorkSourceMap = new HashMap<>();
    /**
     * Package name to version; getLocBlacklist hands out this same map, and updates from
     * sendMessage and addToLocationList hold its monitor.
     */
    private final HashMap<String, Integer> mLocBlacklist = new HashMap<>();
    private final HashMap<String, Integer> mLocWhitelist = new HashMap<>();
    /**
     * Absent keys read as not paused in isProviderPaused.
     */
    private final Map<String, Boolean> mProviderPaused = new HashMap<>();
    private final ArraySet<String> mBackgroundThrottlePackageWhitelistByNsflp = new ArraySet<>();
    /**
     * Elapsed-realtime timestamps of each monitor connect and disconnect; both lists only grow for
     * the lifetime of this object and are sent with every connection message.
     */
    private ArrayList<Long> mConnectedHistory = new ArrayList<>();
    private ArrayList<Long> mDisconnectedHistory = new ArrayList<>();
    /**
     * Elapsed realtime at construction, sent to the monitor service on each connection.
     */
    private final long mSystemRunningTime;

    /**
     * Stays 0 when the NS-FLP system feature is absent, which makes every level check fail and
     * sendMessage drop all messages.
     */
    private int mFeatureLevel = 0;
    private boolean mNSLocationManagerBound = false;
    private INSLocationManager mNsLocationManager;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected of the monitor
     * connection; sendMessage checks it before sending.
     */
    private Messenger mMonitorService = null;
    private boolean mMonitorBound = false;
    private PackageManager mPackageManager;

    public NSLocationMonitor(Context context, ServiceCallback serviceCallback) {
        mContext = context;
        mServiceCallback = serviceCallback;

        mSystemRunningTime = SystemClock.elapsedRealtime();

        // initialize reads the feature level and starts the binds, so the connection callbacks
        // below can fire after construction returns.
        initialize();
    }

    /**
     * Returns the live set, not a copy, so readers see later replacements from setDataFromNSFLP
     * and the clear on disconnect.
     */
    protected Set<String> getBackgroundThrottleWhitelistByNsflp() {
        return mBackgroundThrottlePackageWhitelistByNsflp;
    }

    /**
     * Returns null when the manager service is unbound (feature level below 340 or after a
     * disconnect) or when the remote call throws any exception, so callers must handle null.
     */
    protected Map getGPSUsingApps() {
        Log.i(TAG, "getGPSUsingApps() called");

        if (mNSLocationManagerBound && mNsLocationManager != null) {
            try {
                return mNsLocationManager.getGPSUsingApps();
            } catch (Exception e) {
                Log.e(TAG, "failed to getGPSUsingApps due to  " + e.toString() + ", return null");
                return null;
            }
        } else {
            Log.w(TAG, "mNSLocationManager is not connected, return null");
        }
        return null;
    }

    /**
     * return long : active since time of the wakeup source
     * -1 : matching line has too few fields
     * -2 : active since value is not a number
     * -3 : no matching wakeup source, file has at most one line
     * -4 : failed to read the wakeup sources
     * -5 : failed to close the wakeup sources
     * -6 : no matching wakeup source
     * */
    protected long getKernelActiveSinceTime(String tag) {
        BufferedReader br = null;
        long result;
        try {
            // The path is the program.root system property followed by /d/wakeup_sources, which
            // with the empty default is /d/wakeup_sources; the file is scanned line by line for
            // the first line containing the tag as a substring.
            br = new BufferedReader(new FileReader(System.getProperty("program.root", "") + "/d/wakeup_sources"));
            String line;
            // count includes the first line, so a file holding a single line that does not match
            // yields -3 rather than -6.
            int count = 0;
            boolean found = false;
            result = 0;
            while ((line = br.readLine()) != null) {
                count++;

                if (line.contains(tag)) {
                    // Fields are split on runs of tabs and the sixth field, index 5, is parsed;
                    // for a line a\tb\tc\td\te\t1234 the result is 1234, while a line with only
                    // five fields gives -1.
                    String[] values_str = line.split("[\\t]+");
                    if (values_str.length < 6) {
                        result = -1;
                    } else {
                        try {
                            result = Long.valueOf(values_str[5]);
                        } catch(NumberFormatException e) {
                            // not a number
                            result = -2;
                        }
                    }
                    found = true;
                    // Stops at the first matching line, so a tag that is a substring of several
                    // source names returns the earliest one in the file.
                    break;
                }
            }

            if (!found) {
                if (count <= 1) {
                    result = -3;
                } else {
                    result = -6;
                }
            }

        } catch (IOException e) {
            result = -4;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e2) {
                    // Returning from finally replaces whatever result was computed, so a close
                    // failure reports -5 even after a successful read.
                    return -5;
                }
            }
        }
        return result;
    }

    /**
     * return long : time consumption of wakelock
     * -1 : cannot read kernel wake lock
     * -2 : target kernel wake lock has no entry
     * -3 : cannot find target kernel wake lock
     * */
    protected long getKernelWakelockTime(String tag) {
        // Reads kernel wakelock stats into a fresh KernelWakelockStats; a null or empty result
        // maps to -1.
        KernelWakelockReader kwr = new KernelWakelockReader();
        KernelWakelockStats stats = new KernelWakelockStats();
        Set<Map.Entry<String, KernelWakelockStats.Entry>> ents;

        stats = kwr.readKernelWakelockStats(stats);
        if (stats == null || stats.isEmpty()) {
            return -1;
        }
        ents = stats.entrySet();
        // The first entry in the map's iteration order whose name contains the tag decides the
        // result: its totalTimeUs is returned as is, and a null entry for that name gives -2.
        for (Map.Entry<String, KernelWakelockStats.Entry> ent : ents) {
            String name = ent.getKey();
            if (null != name && name.contains(tag)) {
                KernelWakelockStats.Entry wl = ent.getValue();
                if (null == wl) {
                    return -2;
                }
                return wl.totalTimeUs;
            }
        }
        return -3;
    }

    /**
     * Returns the same map instance that sendMessage and addToLocationList update while holding
     * its monitor.
     */
    protected HashMap<String, Integer> getLocBlacklist() {
        return mLocBlacklist;
    }

    protected HashMap<String, Integer> getLocWhitelist() {
        return mLocWhitelist;
    }

    /**
     * Null for providers not seeded in initialize, which is every name at feature levels below
     * 210.
     */
    protected ProviderRequest getProviderRequest(String provider) {
        return mProviderRequestMap.get(provider);
    }

    protected Set<String> getValidProviders() {
        return mValidProviderList;
    }

    protected WorkSource getWorkSource(String provider) {
        return mWorkSourceMap.get(provider);
    }

    protected boolean isBackgroundThrottlePackageByNsflp(String packageName) {
        return mBackgroundThrottlePackageWhitelistByNsflp.contains(packageName);
    }

    protected boolean isLocListenerBlacklist(String listenerId) {
        return mLocListenerBlacklist.contains(listenerId);
    }

    protected boolean isMeasurementListenerBlacklist(String listenerId) {
        return mMeasurementListenerBlacklist.contains(listenerId);
    }

    /**
     * Boolean.TRUE.equals treats a missing or null entry as not paused.
     */
    protected boolean isProviderPaused(String provider) {
        return Boolean.TRUE.equals(mProviderPaused.get(provider));
    }

    protected boolean isStatusListenerBlacklist(String listenerId) {
        return mStatusListenerBlacklist.contains(listenerId);
    }

    protected void sendGetLastLocationInfo(LocationRequest request, String packageName, int pid, int uid) {
        // Example: level 340 passes, while 209, 300 and 400 all return without sending.
        if (mFeatureLevel < SUPPORT_PERMISSION_MONITOR || mFeatureLevel >= DEPRECATED_PERMISSION_MONITOR) {
            Log.v(TAG, "Not support the monitor service for permission monitor");
            return;
        }

        Bundle messageData = new Bundle();
        messageData.putString("packageName", packageName);
        messageData.putString("provider", request.getProvider());
        messageData.putLong("interval", request.getInterval());
        messageData.putInt("quality", request.getQuality());
        messageData.putInt("pid", pid);
        messageData.putInt("uid", uid);

        Message msg = Message.obtain();
        msg.what = MSG_GET_LAST_LOCATION;
        msg.obj = messageData;
        sendMessage(msg);
    }

    /**
     * Returns false for a null message, a feature level below 210, a blacklist edit that changes
     * nothing, or a RemoteException; it returns true when the message is sent and also when no
     * monitor Messenger is bound, in which case nothing is sent.
     */
    protected boolean sendMessage(Message msg) {
        if (msg == null) {
            Log.i(TAG, "sendMessage msg is null");
            return false;
        }
        if (mFeatureLevel < SUPPORT_LOCATION_MONITOR) {
            Log.i(TAG, "sendMessage, nsFlpFeatureLevel is " + mFeatureLevel);
            return false;
        }

        if (mMonitorService != null) {
            // Before forwarding BLACKLIST_CHANGED, the local blacklist is edited to match the
            // request, and the message is dropped when that edit would change nothing.
            if (msg.what == BLACKLIST_CHANGED) {
                boolean exist = false;
                String includepkg = null;
                Bundle messageData = (Bundle) msg.obj;
                String packageName = messageData.getString("packageName");
                boolean blEnabled = messageData.getBoolean("enable");
                synchronized (mLocBlacklist) {
                    for (String pkg : mLocBlacklist.keySet()) {
                        // Matching is by substring: a stored key com.example matches packageName
                        // com.example.app, and the first such key in iteration order is used.
                        if (packageName.contains(pkg)) {
                            includepkg = pkg;
                            exist = true;
                            break;
                        }
                    }
                    // An enable value of false adds the package with version -1 unless some key
                    // already matches; true removes the matching key, which may be shorter than
                    // packageName, and returns false if none matches.
                    if (!blEnabled) {
                        if (exist) {
                            Log.i(TAG, packageName + " is already included in mLocBlacklist");
                            return false;
                        }
                        Log.i(TAG, packageName + "is added to mLocBlacklist");
                        mLocBlacklist.put(packageName, BLACKLIST_DEFAULT_VERSION);
                    } else {
                        if (!exist || (includepkg == null)) {
                            Log.i(TAG, packageName + " is not included in mLocBlacklist");
                            return false;
                        }
                        Log.i(TAG, packageName + " is included in mLocBlacklist, so remove it");
                        mLocBlacklist.remove(includepkg);
                    }
                }
            }

            try {
                // Messenger.send does not wait for the service to handle the message.
                mMonitorService.send(msg);
            } catch (RemoteException e) {
                Log.e(TAG, e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * No feature-level check here; sendMessage still drops the message below level 210.
     */
    protected void sendRegisterMeasurementInfo(IBinder binder, String packageName, int uid, int pid) {
        if (binder == null) {
            Log.d(TAG, "sendAddListenerInfo, binder is null");
            return;
        }

        Bundle messageData = new Bundle();
        messageData.putString("packageName", packageName);
        messageData.putInt("uid", uid);
        messageData.putInt("pid", pid);
        // The listener id is the hex identity hash of the binder, so the unregister message for
        // the same binder object carries the same id as this register message.
        messageData.putString("listenerId", Integer.toHexString(System.identityHashCode(binder)));

        Message msg = Message.obtain();
        msg.what = MSG_REGISTER_MEASUREMENT_CALLBACK;
        msg.obj = messageData;
        sendMessage(msg);
    }

    protected void sendRemoveInfo(String packageName, String listenerId, int pid, int uid) {
        if (mFeatureLevel < SUPPORT_LOCATION_MONITOR) {
            Log.v(TAG, "Not support the monitor service");
            return;
        }

        Bundle messageData = new Bundle();
        messageData.putString("packageName", packageName);
        // This bundle key is lowercase listenerid, as in sendRequestInfo, while the measurement
        // messages use listenerId.
        messageData.putString("listenerid", listenerId);
        messageData.putInt("pid", pid);
        messageData.putInt("uid", uid);

        Message msg = Message.obtain();
        msg.what = MSG_LOCATION_REMOVE;
        msg.obj = messageData;
        sendMessage(msg);
    }

    protected void sendRequestInfo(LocationRequest request,
                                          LocationManagerService.Receiver receiver,
                                          int pid,
                                          int uid,
                                          String packageName,
                                          Throwable stacktrace) {
        if (mFeatureLevel < SUPPORT_LOCATION_MONITOR) {
            Log.v(TAG, "Not support the monitor service");
            return;
        }

        // Same id format as the measurement messages: the hex identity hash, here of the receiver
        // object.
        String listenerId = Integer.toHexString(System.identityHashCode(receiver));
        boolean listenerType = receiver.isListener();

        Bundle messageData = new Bundle();
        messageData.putString("packageName", packageName);
        messageData.putString("provider", request.getProvider());
        messageData.putString("listenerid", listenerId);
        messageData.putLong("interval", request.getInterval());
        messageData.putInt("quality", request.getQuality());
        messageData.putInt("pid", pid);
        messageData.putInt("uid", uid);
        messageData.putSerializable("throwable", stacktrace);
        messageData.putBoolean("listenerType", listenerType);

        Message msg = Message.obtain();
        msg.what = MSG_LOCATION_REQUEST;
        msg.obj = messageData;
        sendMessage(msg);
    }

    /**
     * Package-private and without its own level check; sendMessage applies the level 210 gate.
     */
    void sendSettingChangedInfo(int uid, int pid, boolean enabled) {
        Log.i(TAG, "setLocationenabledForUser, uid=" + uid + " / pid=" + pid);

        Bundle messageData = new Bundle();
        messageData.putInt("uid", uid);
        messageData.putInt("pid", pid);
        messageData.putBoolean("enabled", enabled);

        Message msg = Message.obtain();
        msg.what = MSG_SETTING_CHANGED;
        msg.obj = messageData;
        sendMessage(msg);
    }

    protected void sendUnregisterMeasurementInfo(IBinder binder) {
        if (binder == null) {
            Log.d(TAG, "sendRemoveListenerInfo, binder is null");
            return;
        }

        Bundle messageData = new Bundle();
        messageData.putString("listenerId", Integer.toHexString(System.identityHashCode(binder)));

        Message msg = Message.obtain();
        msg.what = MSG_UNREGISTER_MEASUREMENT_CALLBACK;
        msg.obj = messageData;
        sendMessage(msg);
    }

    protected void setDataFromNSFLP(int msgType, Bundle data) {
        // Binder.getCallingUid reports the uid of the process making the current binder call;
        // outside a binder call it returns this process's own uid.
        int uid = Binder.getCallingUid();
        // only the NS-FLP uid may push these lists
        if (uid != 5013) {
            Log.e(TAG, "Not allowed to access setDataFromNSFLP function");
            return;
        }
        Log.i(TAG, "setDataFromNSFLP, type = " + msgType);
        switch (msgType) {
            // Black- and whitelist updates are merged into the existing maps with putAll, so
            // entries are added or their versions overwritten but never removed here.
            case BLACKLIST_CHANGED:
                addToLocationList(GPS_BLACKLIST, data);
                Log.i(TAG, "size of mLocBlacklist = " + mLocBlacklist.size());
                break;
            case WHITELIST_CHANGED:
                addToLocationList(GPS_WHITELIST, data);
                Log.i(TAG, "size of mLocWhitelist = " + mLocWhitelist.size());
                break;
            case LOCATION_LISTENER_BLACKLIST_CHANGED:
                Log.i(TAG, "setData for mLocListenerBlacklist");
                ArrayList<String> listenerIdsloc = data.getStringArrayList("loclistenerblacklist");
                // Listener blacklists are replaced: the set is cleared first, so a missing list in
                // the bundle leaves it empty.
                mLocListenerBlacklist.clear();
                if (listenerIdsloc != null) {
                    mLocListenerBlacklist.addAll(listenerIdsloc);
                    Log.i(TAG, "size of mLocListenerBlacklist = " + mLocListenerBlacklist.size());
                }
                break;
            case STATUS_LISTENER_BLACKLIST_CHANGED:
                Log.i(TAG, "setData for mStatusListenerBlacklist");
                ArrayList<String> listenerIdsstatus = data.getStringArrayList("statuslistenerblacklist");
                mStatusListenerBlacklist.clear();
                if (listenerIdsstatus != null) {
                    mStatusListenerBlacklist.addAll(listenerIdsstatus);
                    Log.i(TAG, "size of mStatusListenerBlacklist = " + mStatusListenerBlacklist.size());
                }
                break;
            case MEASUREMENT_LISTENER_BLACKLIST_CHANGED:
                Log.i(TAG, "setData for mMeasurementListenerBlacklist");
                ArrayList<String> listenerIdsmeasurement = data.getStringArrayList("measurementlistenerblacklist");
                mMeasurementListenerBlacklist.clear();
                if (listenerIdsmeasurement != null) {
                    mMeasurementListenerBlacklist.addAll(listenerIdsmeasurement);
                    Log.i(TAG, "size of mMeasurementListenerBlacklist = " + mMeasurementListenerBlacklist.size());
                }
                break;
            // The throttling whitelist is also replaced wholesale, read from the bundle under the
            // key throttlingwhitelist.
            case THROTTLING_WHITELIST_CHANGED:
                addBackgroundThrottlingWhitelistByNsflp(THROTTLING_WHITELIST, data);
                Log.i(TAG, "size of Throttling Whitelist: " + mBackgroundThrottlePackageWhitelistByNsflp.size());
                break;
            default:
                break;
        }
    }

    protected void updateProviderPaused(boolean paused, String provider) {
        mProviderPaused.put(provider, paused);
    }

    /**
     * Returns false, storing nothing, when the feature level is below 210 or the provider is not
     * gps, network or fused; otherwise the request and work source overwrite the previous ones.
     */
    protected boolean updateRequestInfo(String providerName, ProviderRequest newRequest, WorkSource ws) {
        if (mFeatureLevel < SUPPORT_LOCATION_MONITOR || !mValidProviderList.contains(providerName)) {
            return false;
        }
        mProviderRequestMap.put(providerName, newRequest);
        mWorkSourceMap.put(providerName, ws);
        return true;
    }

    private void addBackgroundThrottlingWhitelistByNsflp(String whitelistName, Bundle data) {
        // Reads the list under the given key as a Serializable ArrayList and makes it the whole
        // content of the set.
        ArrayList<String> blacklist = (ArrayList<String>) data.getSerializable(whitelistName);
        mBackgroundThrottlePackageWhitelistByNsflp.clear();
        mBackgroundThrottlePackageWhitelistByNsflp.addAll(blacklist);

        for (String pkg : mBackgroundThrottlePackageWhitelistByNsflp) {
            Log.i(TAG, pkg);
        }
    }

    private void addToLocationList(String listName, Bundle data) {
        // A missing key yields null and leaves both maps untouched; listName selects the target
        // map, and only the blacklist merge takes the map's lock, the same lock sendMessage holds.
        HashMap<String, Integer> list = (HashMap<String, Integer>) data.getSerializable(listName);
        if (list != null) {
            switch (listName) {
                case GPS_BLACKLIST:
                    synchronized (mLocBlacklist) {
                        mLocBlacklist.putAll(list);
                    }
                    break;
                case GPS_WHITELIST:
                    mLocWhitelist.putAll(list);
                    break;
                default:
                    break;
            }
        }
    }

    private void initialize() {
        mPackageManager = mContext.getPackageManager();

        // Without the NS-FLP system feature, mFeatureLevel stays 0 and neither service is bound.
        if (mPackageManager.hasSystemFeature(NSFLP_FEATURE)) {
            // Feature level of the NS-FLP package, read from the system feature.
            mFeatureLevel = SemPackageManager.semGetSystemFeatureLevel(mPackageManager, NSFLP_FEATURE);

            Log.i(TAG, "NS-FLP Feature available, nsFlpFeatureLevel = " + mFeatureLevel);
        }

        if (mFeatureLevel >= SUPPORT_LOCATION_MONITOR) {
            Log.i(TAG, "Try to bind NSMonitorService");
            final ComponentName componentName = new ComponentName(NSFLP_PACKAGE,
                                                                  NSFLP_MONITOR_SERVICE);
            final Intent intent = new Intent().setComponent(componentName);
            // BIND_AUTO_CREATE creates the service if it is not running; the Messenger arrives
            // later through mMonitorServiceConnection.
            mContext.bindService(intent,
                                 mMonitorServiceConnection,
                                 Context.BIND_AUTO_CREATE
                                 | 0x04000000);

            // Seeding happens only at level 210 and up, so below that level getProviderRequest and
            // getWorkSource return null and isProviderPaused returns false.
            for (String provider: mValidProviderList) {
                mProviderRequestMap.put(provider, ProviderRequest.EMPTY_REQUEST);
                mWorkSourceMap.put(provider, new WorkSource());
                mProviderPaused.put(provider, false);
            }

            // The manager service, used by getGPSUsingApps, is bound only from level 340.
            if (mFeatureLevel >= SUPPORT_FREEZE_MANAGER) {
                Log.d(TAG, "Try to bind NSManagerService");
                final ComponentName compName = new ComponentName(NSFLP_PACKAGE,
                                                                 NSFLP_MANAGER_SERVICE);
                final Intent managerIntent = new Intent().setComponent(compName);
                mContext.bindService(managerIntent,
                                     mManagerServiceConnection,
                                     Context.BIND_AUTO_CREATE
                                     | 0x04000000);
            } else {
                Log.e(TAG, "Not binding the ManagerService by featureLevel, " + mFeatureLevel);
            }
        } else {
            Log.e(TAG, "Not binding the MonitorService by featureLevel, " + mFeatureLevel);
        }
    }

    /**
     * Tracks the Messenger to the monitor service; mMonitorService being non-null is what lets
     * sendMessage deliver.
     */
    private ServiceConnection mMonitorServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "MonitorService is connected, " + name);
            mMonitorService = new Messenger(service);
            mMonitorBound = true;
            // The connect time is appended before the bundle is built, so the history sent
            // includes this connection.
            mConnectedHistory.add(SystemClock.elapsedRealtime());

            Bundle messageData = new Bundle();
            messageData.putLong("systemRunning", mSystemRunningTime);
            messageData.putSerializable("connectedHistory", mConnectedHistory);
            messageData.putSerializable("disconnectedHistory", mDisconnectedHistory);

            Message msg = Message.obtain();
            msg.what = MSG_MONITOR_SERVICE_CONNECTED;
            msg.obj = messageData;
            // Goes through sendMessage, which now sees the new Messenger; the feature level was
            // already at least 210 for this bind to have been made.
            sendMessage(msg);

            mServiceCallback.onServiceConnected(name.toString());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "MonitorService has unexpectedly disconnected, " + name);
            mMonitorBound = false;
            mMonitorService = null;

            // Only the listener sets and the throttle whitelist are emptied on disconnect;
            // mLocBlacklist, mLocWhitelist and the per-provider maps keep their contents.
            mLocListenerBlacklist.clear();
            mStatusListenerBlacklist.clear();
            mMeasurementListenerBlacklist.clear();
            mBackgroundThrottlePackageWhitelistByNsflp.clear();

            mDisconnectedHistory.add(SystemClock.elapsedRealtime());

            mServiceCallback.onServiceDisconnected(name.toString());
        }
    };

    /**
     * Holds the AIDL proxy used by getGPSUsingApps; the bound flag and the proxy are set and
     * cleared together.
     */
    private ServiceConnection mManagerServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "ManagerService is connected, " + name);
            mNsLocationManager = INSLocationManager.Stub.asInterface(service);
            mNSLocationManagerBound = true;

            // Both connections report through the same callback, told apart only by the component
            // name string.
            mServiceCallback.onServiceConnected(name.toString());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "ManagerService has unexpectedly disconnected, " + name);
            mNSLocationManagerBound = false;
            mNsLocationManager = null;

            mServiceCallback.onServiceDisconnected(name.toString());
        }
    };
}
