package com.android.server.wm;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.android.server.am.ActivityManagerService;
import com.color.app.ColorAppSwitchConfig;

import java.util.ArrayList;

/**
 * Keeps the app switch rules that apps register (package, observer, config) and, as activities
 * are resumed and paused, tells each rule of the activity and app that enter and leave the front.
 * Observers are only called while the ads setting (Settings.Secure "op_ads_settings", on by
 * default) is on, except for the float assistant.
 */
public class OPAppSwitchManagerService {
    private static final String TAG = "OPAppSwitchManagerService";
    static final String SETTING_ADS = "op_ads_settings";
    private static OPAppSwitchManagerService sInstance;

    private final ArrayList<OPAppSwitchRuleInfo> mRules = new ArrayList<>();
    private final ArrayList<String> mStartedActivities = new ArrayList<>();
    private Context mContext;
    private ActivityRecord mLastResumed;

    public static synchronized OPAppSwitchManagerService getInstance() {
        if (sInstance == null) {
            sInstance = new OPAppSwitchManagerService();
        }
        return sInstance;
    }

    public void init(Context context, ActivityManagerService ams) {
        mContext = context;
    }

    public boolean getAdsSettings() {
        return mContext != null
                && Settings.Secure.getInt(mContext.getContentResolver(), SETTING_ADS, 1) != 0;
    }

    /** Adds a rule; false when the same package and observer fingerprint are registered already. */
    public boolean registerAppSwitchObserver(String pkgName, IOPAppSwitchObserver observer,
            ColorAppSwitchConfig config) {
        OPAppSwitchRuleInfo rule = OPAppSwitchRuleInfo.buildDynamicRuleInfo(mContext, pkgName, observer, config);
        synchronized (mRules) {
            if (mRules.contains(rule)) {
                return false;
            }
            rule.deathRecipient = () -> unregisterAppSwitchObserver(pkgName, config);
            try {
                IBinder binder = observer.asBinder();
                if (binder != null) {
                    binder.linkToDeath(rule.deathRecipient, 0);
                }
            } catch (RemoteException e) {
                return false;
            }
            mRules.add(rule);
        }
        return true;
    }

    public boolean unregisterAppSwitchObserver(String pkgName, ColorAppSwitchConfig config) {
        OPAppSwitchRuleInfo key = OPAppSwitchRuleInfo.buildDynamicRuleInfo(mContext, pkgName, null, config);
        synchronized (mRules) {
            int index = mRules.indexOf(key);
            if (index < 0) {
                return false;
            }
            OPAppSwitchRuleInfo rule = mRules.remove(index);
            IBinder binder = rule.observer == null ? null : rule.observer.asBinder();
            if (binder != null && rule.deathRecipient != null) {
                binder.unlinkToDeath(rule.deathRecipient, 0);
            }
        }
        return true;
    }

    /** r comes to the front: the activity enters, and its app too when it was not in front. */
    public void handleActivityResumed(ActivityRecord r) {
        boolean firstStart = !mStartedActivities.contains(r.shortComponentName);
        if (firstStart) {
            mStartedActivities.add(r.shortComponentName);
        }
        boolean appEnter = mLastResumed == null || !r.packageName.equals(mLastResumed.packageName);
        mLastResumed = r;
        for (OPAppSwitchRuleInfo rule : rules()) {
            rule.notifyActivityEnter(r, firstStart);
            if (appEnter) {
                rule.notifyAppEnter(r, firstStart);
            }
        }
    }

    /** r leaves the front for resuming: the activity exits, and its app too when resuming is another app. */
    public void handleActivityPaused(ActivityRecord r, ActivityRecord resuming) {
        boolean resumingFirstStart = resuming != null
                && !mStartedActivities.contains(resuming.shortComponentName);
        boolean appExit = resuming == null || !r.packageName.equals(resuming.packageName);
        for (OPAppSwitchRuleInfo rule : rules()) {
            rule.notifyActivityExit(r.mActivityComponent.getClassName(), resuming, resumingFirstStart);
            if (appExit) {
                rule.notifyAppExit(r.packageName, resuming, resumingFirstStart);
            }
        }
    }

    /** handleActivityResumed for callers outside wm (ActivityRecord is package-private in 15): by the activity's token. */
    public void handleActivityResumed(IBinder token) {
        ActivityRecord r = ActivityRecord.forToken(token);
        if (r != null) {
            handleActivityResumed(r);
        }
    }

    /** handleActivityPaused for callers outside wm: by the activities' tokens (resumingToken may be null). */
    public void handleActivityPaused(IBinder token, IBinder resumingToken) {
        ActivityRecord r = ActivityRecord.forToken(token);
        if (r != null) {
            handleActivityPaused(r, resumingToken == null ? null : ActivityRecord.forToken(resumingToken));
        }
    }

    private ArrayList<OPAppSwitchRuleInfo> rules() {
        synchronized (mRules) {
            return new ArrayList<>(mRules);
        }
    }
}
