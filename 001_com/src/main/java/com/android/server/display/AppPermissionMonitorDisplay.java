/*
 * Decides whether a Knox-style user enforces app permission rules for an app, and reports
 * screen-capture-type access to a permission monitor service. checkingEnforcing gates
 * isEnforcedInUser, which then defers to isWhitelistedAppInUser and checkUser to produce either an
 * allowed user id or -1. sendNotificationForAppPermissionMonitor uses a small time-stamped LRU
 * cache keyed by "uid_pid" so each caller is reported at most once per interval, then checks the
 * monitor property bit and forwards the event to a lazily bound binder service.
 */
package com.android.server.display;

import android.content.pm.ApplicationInfo;
import android.content.pm.SemApplicationInfo;
import android.os.IPermissionMonitor;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;
import android.util.LruCache;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.seams.ISEAMS;

public class AppPermissionMonitorDisplay {
    private static final int APM_FLAG_SCNCAP = 1048576;
    private static final int APP_UID = 10000;
    private static final int CACHE_SIZE = 10;
    private static final String DEFAULT_MONITOR = "1048647";
    private static final String LOG_TAG_APM = "DisplayManagerService_APM : ";
    private static final long TIME_INTERVAL = 60000;
    private IPermissionMonitor mAPM;
    private String mAppPermMonitor;
    /**
     * Maps "uid_pid" to the time of the last notification; with only 10 slots, older callers are
     * evicted and may be notified again before TIME_INTERVAL passes.
     */
    private LruCache<String, Long> mCallingCacheDisplay = new LruCache(10);
    private ContextInfo mContextInfo = new ContextInfo(android.os.Process.myUid());
    private final boolean mIsAppPermissionMonitorSupported;
    private boolean mIsMonitoredFeature;
    private ISEAMS mSEAMS = ISEAMS.Stub.asInterface(ServiceManager.getService("SEAMService"));

    public AppPermissionMonitorDisplay() {
        this.mIsAppPermissionMonitorSupported = SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_APP_PERMISSION_MONITOR");
    }

    /**
     * Returns true when the caller was seen within the interval; otherwise records now as its new
     * timestamp and returns false, so the first call reports and the next calls within a minute
     * are suppressed.
     */
    private boolean isCalledPackage(String callerUid_pid) {
        long now = System.currentTimeMillis();
        if (!isExpired(callerUid_pid, now)) {
            return true;
        }
        this.mCallingCacheDisplay.put(callerUid_pid, Long.valueOf(now));
        return false;
    }

    private boolean isExpired(String caller, long now) {
        boolean expired = false;
        Long time = this.mCallingCacheDisplay.get(caller);
        if (time == null) {
            return true;
        }
        // An entry dated at least a minute in the future also counts as expired, so a wall clock
        // moved backwards cannot suppress a caller indefinitely.
        if (now - time.longValue() >= TIME_INTERVAL || time.longValue() - now >= TIME_INTERVAL) {
            expired = true;
        }
        return expired;
    }

    /**
     * The key is a comma-separated list of user ids; for example, uid 150 with key "0,150" returns
     * 150, while uid 95 returns -1.
     */
    public int checkUser(int uid, String key) {
        String[] uids = key.split(",");
        if (uids != null) {
            for (int i = 0; i < uids.length; i++) {
                if (uid == Integer.parseInt(uids[i])) {
                    return uid;
                }
            }
        }
        return -1;
    }

    boolean checkingEnforcing(int uid) {
        if (!SemPersonaManager.isKnoxId(uid) || !SemPersonaManager.isPremiumContainer(uid) || SemPersonaManager.isBBCContainer(uid) || SemPersonaManager.isSecureFolderId(uid)) {
            return false;
        }
        try {
            // Only the status value 3 from the service counts as enforcing; a missing service or
            // any exception yields false.
            if (this.mSEAMS == null || this.mSEAMS.getAPMStatus(this.mContextInfo, uid) != 3) {
                return false;
            }
            Log.e(LOG_TAG_APM, "Enforcing User");
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG_APM, "Enforcing User :" + e);
            return false;
        }
    }

    /**
     * Returns 0 for user 0, negative ids or non-enforcing users; otherwise the whitelist result,
     * which is userId when allowed and -1 when blocked.
     */
    public int isEnforcedInUser(ApplicationInfo ai, int userId) {
        if (userId <= 0 || !checkingEnforcing(userId)) {
            return 0;
        }
        return isWhitelistedAppInUser(ai, userId);
    }

    public int isWhitelistedAppInUser(ApplicationInfo ai, int userId) {
        // Apps below the first application uid are always allowed in the user.
        if (ai.uid < 10000) {
            return userId;
        }
        String whitelist;
        // An "apm" app with a whitelist is allowed only if userId appears in that list; an "apm"
        // app without one, or any "untrusted" app, is blocked.
        if (ai.seInfo.contains("apm") && SemApplicationInfo.apmWL(ai) != null) {
            whitelist = SemApplicationInfo.apmWL(ai);
            return checkUser(userId, whitelist);
        } else if (ai.seInfo.contains("untrusted") || ai.seInfo.contains("apm")) {
            return -1;
        } else {
            return userId;
        }
    }

    public void sendNotificationForAppPermissionMonitor(int callingPid, int callingUid) {
        String callerUid_pid = String.valueOf(callingUid) + "_" + String.valueOf(callingPid);
        if (this.mIsAppPermissionMonitorSupported && !isCalledPackage(callerUid_pid)) {
            // The property is reread on each non-suppressed call, so changes take effect without a
            // restart.
            this.mAppPermMonitor = SystemProperties.get("persist.app.permission.monitor", DEFAULT_MONITOR);
            try {
                // Notification goes out only when the APM_FLAG_SCNCAP bit is set in the parsed
                // property value.
                this.mIsMonitoredFeature = (Integer.parseInt(this.mAppPermMonitor) & 1048576) > 0;
            } catch (NumberFormatException nfe) {
                Log.e(LOG_TAG_APM, "Exception notify permission monitor service about access from APM_FLAG_SCNCAP nfe = " + nfe.toString());
            }
            if (this.mIsMonitoredFeature && callingUid >= 10000) {
                try {
                    // The service is looked up once and reused; if it is absent, the resulting
                    // NullPointerException is caught and logged.
                    if (this.mAPM == null) {
                        this.mAPM = IPermissionMonitor.Stub.asInterface(ServiceManager.getService("permission.monitor"));
                    }
                    this.mAPM.sendAPMNotification(callingUid, callingPid, 1048576);
                } catch (RemoteException re) {
                    Log.e(LOG_TAG_APM, "Exception notify permission monitor service about access from APM_FLAG_SCNCAP re = " + re.toString());
                } catch (NullPointerException ex) {
                    Log.e(LOG_TAG_APM, "Exception notify permission monitor service about access from APM_FLAG_SCNCAP ex = " + ex.toString());
                }
            }
        }
    }
}
