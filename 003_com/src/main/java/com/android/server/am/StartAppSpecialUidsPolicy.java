/*
 * Decides, for a requested start of an app component, whether a fixed set of exemption rules lets
 * it pass or a power rule blocks it. The verdict and a reason string are written into the passed
 * StartAppRecord. A lazily created singleton keeps the uids it compares against: the default
 * dialer, SMS, assistant and NFC uids, refreshed from settings observers and a preferred-activity
 * broadcast, and a launcher uid set rebuilt on package broadcasts. High-power, accessibility and
 * hidden-launcher sets are fed by other callers through the add, remove and update methods, and
 * screen on/off broadcasts keep a flag that the block rule reads. The default and launcher data
 * are first loaded by a task posted to the control class's handler ten seconds after construction,
 * so checks made before then see empty sets and zero uids.
 */
package com.android.server.am;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.telecom.DefaultDialerManager;

import com.android.internal.app.AssistUtils;
import com.android.internal.telephony.SmsApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StartAppSpecialUidsPolicy {
    /**
     * checkCallerAndCallee copies each of these strings into mRecord.reason next to the verdict,
     * naming the rule that decided; only BLOCK_REASON_HIGH_POWER_USAGE goes with a Block verdict.
     */
    protected static final String PASS_REASON_SPECIAL_APP_NAME = "SpecialUidsPolicy: callee is a special app";// mSpecialAppName
    protected static final String PASS_REASON_HIDE_LAUNCHER_APP = "SpecialUidsPolicy: callee is a hide launcher app";// mHideLaucherApp
	protected static final String PASS_REASON_CALLER_SYSTEM = "SpecialUidsPolicy: caller is a system app";// mAppRecordManagerService.isSystemApp()
    protected static final String PASS_REASON_SAME_UID = "SpecialUidsPolicy: callee has same uid as caller's";// callerUid == calleeUid
    protected static final String PASS_REASON_SPECIAL_UID_DIALER = "SpecialUidsPolicy: caller is a dialer app";// mDefaultDialerUid
    protected static final String PASS_REASON_SPECIAL_UID_SMS = "SpecialUidsPolicy: caller is a sms app";// mDefaultSMSUid
    protected static final String PASS_REASON_SPECIAL_UID_LAUNCHER = "SpecialUidsPolicy: caller is a launcher app";// mLauncherAppUids
    protected static final String PASS_REASON_SPECIAL_UID_NFC = "SpecialUidsPolicy: caller is a nfc app";// mNFCUid
    protected static final String PASS_REASON_SPECIAL_UID_ASSISTANT = "SpecialUidsPolicy: caller is a assistant app";//mAssistantUid
    protected static final String PASS_REASON_SPECIAL_UID_ACCESSIBILITY = "SpecialUidsPolicy: caller is a accessibility app";// mAccessibilityServiceUids
    protected static final String BLOCK_REASON_HIGH_POWER_USAGE = "SpecialUidsPolicy: callee is a high power usage app";// mHighPowerUsageUids

    /**
     * Single shared instance created by getInstance; the constructor is private.
     */
    private static StartAppSpecialUidsPolicy mInstance;
    private Context mContext;
    private ContentObserver mSettingsObserver;
    private ArrayList<String> mSpecialAppName;
    private ContentResolver mSettingsResolver;
    private PackageManager mPackageManager;
    private AppRecordManagerService mAppRecordManagerService;
    private AssistUtils mAssistUtils;
    private Set<Integer> mHighPowerUsageUids;
    /**
     * True between a SCREEN_OFF broadcast and the next SCREEN_ON. It starts false, so the
     * high-power block in checkCallerAndCallee cannot fire until the first SCREEN_OFF is received.
     */
    private boolean currentScreenOff;
    private Set<Integer> mLauncherAppUids;
    /**
     * These default-app uids hold 0 until setSpecialCallerUids stores a resolved uid. They keep
     * their last value whenever a later lookup returns -1.
     */
    private int mDefaultDialerUid;
    private int mDefaultSMSUid;
    private int mAssistantUid;
    private int mNFCUid;
    /**
     * Static, so uids added through addHideLauncherApp are seen by every caller of the static
     * methods; addHideLauncherApp and isHideLauncherApp both lock on the set itself.
     */
    private static HashSet<Integer> mHideLaucherApp = new HashSet<>();
    private Set<Integer> mAccessibilityServiceUids;

    /**
     * Lazily creates the singleton on the first call; the context passed on later calls is ignored
     * because the existing instance is returned unchanged.
     */
    public static StartAppSpecialUidsPolicy getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StartAppSpecialUidsPolicy(context);
        }
        return mInstance;
    }

    private StartAppSpecialUidsPolicy(Context context) {
        OnePlusStartAppControl.getInstance();
        // A change to any of the four watched secure settings recomputes all four default uids;
        // the callbacks run on the control class's handler.
        mSettingsObserver = new ContentObserver(OnePlusStartAppControl.mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                setSpecialCallerUids();
            }
        };

        // checkPackageWithSpecialName matches these entries as substrings of the callee package,
        // not as equal names: for example, a callee named com.example.mailbox contains "mail" and
        // passes.
        mSpecialAppName = new ArrayList<String>(Arrays.asList("com.ixlalor", "cts", "clock", "alarm", "calendar", "plan",
                "mail", "test", "com.nearme.gamecenter"));
        // Any package add, remove, change or replace rebuilds the whole launcher uid set rather
        // than patching a single entry.
        mReceiverPkg = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                case Intent.ACTION_PACKAGE_ADDED:
                case Intent.ACTION_PACKAGE_REMOVED:
                case Intent.ACTION_PACKAGE_CHANGED:
                case Intent.ACTION_PACKAGE_REPLACED:
                    updateLauncherAppUids();
                    break;
                default:
                    break;
                }
            }

        };
        // Screen broadcasts only flip currentScreenOff; a preferred-activity change recomputes the
        // default caller uids.
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_ON:
                    currentScreenOff = false;
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    currentScreenOff = true;
                    break;
                case Intent.ACTION_PREFERRED_ACTIVITY_CHANGED:
                    setSpecialCallerUids();
                    break;
                default:
                    break;
                }
            }
        };

        mContext = context;
        mSettingsResolver = context.getContentResolver();
        mPackageManager = context.getPackageManager();
        mAppRecordManagerService = AppRecordManagerService.getInstance();
        mAssistUtils = new AssistUtils(mContext);
        // The uid sets are synchronized wrappers because broadcast receivers and outside callers
        // write them while checkCallerAndCallee reads them. Such a wrapper locks on itself, which
        // the bulk swaps in updateLauncherAppUids and updateAccessibilityServiceUid rely on.
        mHighPowerUsageUids = Collections.synchronizedSet(new HashSet<Integer>());
        mLauncherAppUids = Collections.synchronizedSet(new HashSet<Integer>());
        mAccessibilityServiceUids = Collections.synchronizedSet(new HashSet<Integer>());

        IntentFilter filterPkg = new IntentFilter();
        filterPkg.addAction(Intent.ACTION_PACKAGE_ADDED);
        filterPkg.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filterPkg.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filterPkg.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        filterPkg.addDataScheme("package");
        mContext.registerReceiver(mReceiverPkg, filterPkg);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_PREFERRED_ACTIVITY_CHANGED);
        mContext.registerReceiver(mReceiver, filter);

        // Registered for USER_ALL, so a change under any user triggers the observer.
        mSettingsResolver.registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.DIALER_DEFAULT_APPLICATION), false, mSettingsObserver,
                UserHandle.USER_ALL);
        mSettingsResolver.registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.SMS_DEFAULT_APPLICATION), false, mSettingsObserver,
                UserHandle.USER_ALL);
        mSettingsResolver.registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.ASSISTANT), false, mSettingsObserver,
                UserHandle.USER_ALL);
        mSettingsResolver.registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.NFC_PAYMENT_DEFAULT_COMPONENT), false,
                mSettingsObserver, UserHandle.USER_ALL);

        // Inside the task the order is: default uids, then launcher uids, then a log dump of the
        // state. Only the default-app lookup is guarded, so an exception from
        // updateLauncherAppUids is not caught here.
        OnePlusStartAppControl.mHandler.postDelayed(() -> {
                try {
                    setSpecialCallerUids();
                } catch (RuntimeException e) {
                    // a default-app lookup that fails must not end the app-boot thread
                    OnePlusStartAppControl.log("setSpecialCallerUids # " + e);
                }
                updateLauncherAppUids();
                dump();
        }, 10000);

    }

    /**
     * Resolves the package of each default app and maps it to a uid through the control class. A
     * field is written only when the lookup gives a uid other than -1, so an unresolved default
     * keeps the previous value. A null SMS or assistant component, or a missing NFC adapter,
     * leaves that field untouched.
     */
    private void setSpecialCallerUids() {
        String packageName;
		int uid;

        packageName = DefaultDialerManager.getDefaultDialerApplication(mContext);
        uid = OnePlusStartAppControl.getInstance().getUidFromPackageName(packageName);
        if (uid != -1)
            mDefaultDialerUid = uid;
        ComponentName name = SmsApplication.getDefaultSmsApplication(mContext, true);
        if (name != null) {
            packageName = name.getPackageName();
            uid = OnePlusStartAppControl.getInstance().getUidFromPackageName(packageName);
            if (uid != -1)
                mDefaultSMSUid = uid;
        }
        name = mAssistUtils.getAssistComponentForUser(UserHandle.USER_CURRENT);
        if (name != null) {
            packageName = name.getPackageName();
            uid = OnePlusStartAppControl.getInstance().getUidFromPackageName(packageName);
            if (uid != -1)
                mAssistantUid = uid;
        }
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(mContext);
        if (nfc != null) {
            Context nfcContext = nfc.getContext();
            if (nfcContext != null) {
                packageName = nfcContext.getPackageName();
                uid = OnePlusStartAppControl.getInstance().getUidFromPackageName(packageName);
                // The NFC uid comes from the adapter context's package. When that maps to the
                // system uid it is not stored, and mNFCUid keeps its previous value.
                if (uid != -1 && uid != Process.SYSTEM_UID)
                    mNFCUid = uid;
            }
        }
    }

    // Update all launcher uids.
	private void updateLauncherAppUids() {
		// Builds the new set first, then swaps it in under the set's own lock, the same lock that
		// contains() takes, so a concurrent check sees either the old or the new contents and
		// never the cleared set in between. Only application uids (10000 and above) are kept: a
		// home app with uid 10087 is added, one with uid 1000 is dropped.
		Set<Integer> uids = new HashSet<Integer>();
		int uid = -1;
		List<ResolveInfo> homeActivities = new ArrayList<ResolveInfo>();
		mPackageManager.getHomeActivities(homeActivities);
		for (ResolveInfo resolveInfo : homeActivities) {
			uid = OnePlusStartAppControl.getInstance().getUidFromPackageName(resolveInfo.activityInfo.packageName);
			if (uid >= 10000)
				uids.add(uid);
		}
		synchronized (mLauncherAppUids) {
			mLauncherAppUids.clear();
			mLauncherAppUids.addAll(uids);
		}
	}

    /**
     * Adds a single uid to the launcher set, or with checkSpecialPackageRemove drops one, when its
     * package declares a home filter; a uid of -1 is skipped before any package lookup.
     */
    private void checkSpecialPackageAdd(int uid) {
        if (uid != -1 && isLauncherUid(uid)) {
            mLauncherAppUids.add(uid);
        }
    }

    private void checkSpecialPackageRemove(int uid) {
        if (uid != -1 && isLauncherUid(uid)) {
            mLauncherAppUids.remove(new Integer(uid));
        }
    }

    /**
     * A uid counts as a launcher when its package has any intent filter carrying both ACTION_MAIN
     * and CATEGORY_HOME. The record service maps the uid to a single package name, and only that
     * package's filters are checked.
     */
    private boolean isLauncherUid(int uid) {
        String pkgName = mAppRecordManagerService.getPackageNameFromUid(uid);
        List<IntentFilter> filters = mPackageManager.getAllIntentFilters(pkgName);
        for (IntentFilter intentFilter : filters) {
            if (intentFilter.hasCategory(Intent.CATEGORY_HOME) && intentFilter.hasAction(Intent.ACTION_MAIN)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first list entry found anywhere in the name. packageName must be
     * non-null, which checkCallerAndCallee checks before calling.
     */
    private boolean checkPackageWithSpecialName(String packageName) {
        for (String name : mSpecialAppName) {
            if (packageName.contains(name)) {
                return true;
            }
        }
        return false;
    }

	/**
	 * Overload for starts with no service record, where the sync-list exception for system callers
	 * cannot apply.
	 */
	public void checkCallerAndCallee(String callerPackage, String calleePackage, int callerUid, int calleeUid,
			StartType startType, StartAppRecorder.StartAppRecord mRecord) {
		checkCallerAndCallee(callerPackage, calleePackage, callerUid, calleeUid, startType, mRecord, null);
	}

	/**
	 * Rules are tried in a fixed order, and the first match writes canStart and reason, then
	 * returns; when none matches, mRecord is left as the caller passed it. All pass rules come
	 * before the single block rule, so an exempt caller starting a high-power callee with the
	 * screen off still passes.
	 */
	public void checkCallerAndCallee(String callerPackage, String calleePackage, int callerUid, int calleeUid,
            StartType startType, StartAppRecorder.StartAppRecord mRecord, ServiceRecord calleeInfo) {
        // A system caller passes for every start type except Receiver, unless it starts a Service
        // whose class name is in the sync list; such a call falls through to the later rules.
        if (mAppRecordManagerService.isSystemApp(callerPackage) && startType != StartType.Receiver) {
            boolean isPass = true;
            if (startType == StartType.Service && calleeInfo != null
                    && calleeInfo.serviceInfo != null
                    && OnePlusStartAppControl.getInstance().isInSyncList(calleeInfo.serviceInfo.name)) {// Services in the sync list are not passed for system callers
                isPass = false;
            }
            if (isPass) {
                mRecord.canStart = StartAppRecorder.CanStart.Pass;
                mRecord.reason = PASS_REASON_CALLER_SYSTEM;
                return;
            }
        }
        if (calleePackage != null && checkPackageWithSpecialName(calleePackage)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_SPECIAL_APP_NAME;
            return;
        }
        // Same-uid starts pass, except a Job whose callee uid is not running. For example, caller
        // and callee both 10050 with type Job and isUidNotRunning true skip this rule and
        // continue.
        if (callerUid == calleeUid
                && (startType != StartType.Job || !OnePlusStartAppControl.getInstance().isUidNotRunning(calleeUid))) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_SAME_UID;
            return;
        }
        if (isHideLauncherApp(calleeUid)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_HIDE_LAUNCHER_APP;
            return;
        }
        // Launcher callers are exempt only for Activity starts; a launcher starting a service goes
        // on to the remaining rules.
        if (mLauncherAppUids.contains(callerUid)
                && (startType == StartType.Activity)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_SPECIAL_UID_LAUNCHER;
            return;
        }
        // The dialer, SMS, assistant and NFC rules compare only the caller uid and apply to every
        // start type, unlike the launcher rule.
        if (mDefaultDialerUid == callerUid) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_SPECIAL_UID_DIALER;
            return;
        }
        if (mDefaultSMSUid == callerUid) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_SPECIAL_UID_SMS;
            return;
        }
        if (mAssistantUid == callerUid) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_SPECIAL_UID_ASSISTANT;
            return;
        }
        if (mNFCUid == callerUid) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_SPECIAL_UID_NFC;
            return;
        }
        if (mAccessibilityServiceUids.contains(callerUid)) {
            mRecord.canStart = StartAppRecorder.CanStart.Pass;
            mRecord.reason = PASS_REASON_SPECIAL_UID_ACCESSIBILITY;
            return;
        }
        // The only block rule needs three things: the callee is in the high-power set, the screen
        // is off, and the start is not an Activity. With the screen on, or for an activity, the
        // record is left unchanged.
        if (mHighPowerUsageUids.contains(calleeUid)
                && currentScreenOff
                && startType != StartType.Activity) {
            mRecord.canStart = StartAppRecorder.CanStart.Block;
            mRecord.reason = BLOCK_REASON_HIGH_POWER_USAGE;
            return;
        }
    }

    /**
     * Only application uids (10000 and above) are recorded; a call with uid 1000 is ignored, and
     * removal applies the same bound.
     */
    protected void addHighPowerUsageUid(int uid) {
        if (uid >= 10000)
            mHighPowerUsageUids.add(uid);
    }

    protected void removeHighPowerUsageUid(int uid) {
        if (uid >= 10000)
            mHighPowerUsageUids.remove(new Integer(uid));
    }

    /**
     * Same 10000 bound as the high-power set; updateAccessibilityServiceUid, by contrast, copies
     * the given set as it is.
     */
    protected void addAccessibilityServiceUid(int uid) {
        if (uid >= 10000)
            mAccessibilityServiceUids.add(uid);
    }

    protected void removeAccessibilityServiceUid(int uid) {
        if (uid >= 10000)
            mAccessibilityServiceUids.remove(new Integer(uid));
    }

    /**
     * This class only ever adds entries, so once a uid is added, a start of that callee passes the
     * hidden-launcher rule from then on.
     */
    public static void addHideLauncherApp(int uid) {
        synchronized (mHideLaucherApp) {
            mHideLaucherApp.add(uid);
        }
    }

    public static boolean isHideLauncherApp(int uid) {
        synchronized (mHideLaucherApp) {
            return mHideLaucherApp.contains(uid);
        }
    }

    /**
     * Logs every tracked set and uid through the control class's log; the startup task calls it
     * after the first load.
     */
    protected void dump() {
        OnePlusStartAppControl.log("dump # mHighPowerUsageUids:" + mHighPowerUsageUids);
        synchronized (mLauncherAppUids) {
            OnePlusStartAppControl.log("dump # mLauncherAppUids:" + mLauncherAppUids);
        }
        OnePlusStartAppControl.log("dump # mDefaultSMSUid:" + mDefaultSMSUid);
        OnePlusStartAppControl.log("dump # mDefaultDialerUid:" + mDefaultDialerUid);
        OnePlusStartAppControl.log("dump # mAssistantUid:" + mAssistantUid);
        OnePlusStartAppControl.log("dump # mNFCUid:" + mNFCUid);
        OnePlusStartAppControl.log("dump # mHideLaucherApp:" + mHideLaucherApp);
        OnePlusStartAppControl.log("dump # mAccessibilityServiceUids:" + mAccessibilityServiceUids);
    }

    /**
     * Replaces the whole set under its own lock, so a contains() in checkCallerAndCallee never
     * sees it half-filled; no uid bound is applied here.
     */
    protected void updateAccessibilityServiceUid(Set<Integer> uids){
        synchronized (mAccessibilityServiceUids) {
            mAccessibilityServiceUids.clear();
            mAccessibilityServiceUids.addAll(uids);
        }
    }

    /**
     * Kind of component being started. checkCallerAndCallee gives Activity, Service, Receiver and
     * Job their own conditions, while Provider meets only the general rules.
     */
    public enum StartType {
        Activity("activity"),
        Service("service"),
        Receiver("receiver"),
        Provider("provider"),
        Job("job");

        public final String label;

        /**
         * Filled once in the static block from each constant's label, so getStartType is an exact,
         * case-sensitive lookup: "service" gives Service, while "Service" or any unknown label
         * gives null.
         */
        private static final Map<String, StartType> BY_LABEL = new HashMap<>();

        static {
            for (StartType e : values()) {
                BY_LABEL.put(e.label, e);
            }
        }

        StartType(String typeLabel) {
            label = typeLabel;
        }

        public static StartType getStartType(String label) {
            return BY_LABEL.get(label);
        }
    }
    /**
     * Held in fields so the receivers registered in the constructor stay referenced by this
     * object.
     */
    private BroadcastReceiver mReceiverPkg;
    private BroadcastReceiver mReceiver;
}
