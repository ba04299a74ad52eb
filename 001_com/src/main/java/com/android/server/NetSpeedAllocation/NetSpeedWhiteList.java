package com.android.server.NetSpeedAllocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The apps the background speed limiter leaves alone: those that use no network bandwidth (system
 * uids, and apps without the INTERNET permission), whose foreground changes are ignored, and the
 * apps that must not be limited (music and other streaming apps), a list that the SCPM policy agent
 * keeps in the global setting "netspeed_unlimit_whitelist" (package names, comma separated). A
 * change of that setting makes the policy handler reload the list (MSG_CHECK_SPCM_PARAMETERES).
 */
public class NetSpeedWhiteList {
    static final String UNLIMIT_WHITELIST_SETTING = "netspeed_unlimit_whitelist";
    private final Context mContext;
    private final Set<String> mUnlimitPackages = new HashSet<>();

    public NetSpeedWhiteList(Context context, Handler handler) {
        mContext = context;
        updateSCPMParametersFromDB();
        mContext.getContentResolver().registerContentObserver(Settings.Global.getUriFor(UNLIMIT_WHITELIST_SETTING),
                false, new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        handler.sendEmptyMessage(NetSpeedPolicy.MSG_CHECK_SPCM_PARAMETERES);
                    }
                });
    }

    /** Reloads the apps that must not be limited from the SCPM setting. */
    public synchronized void updateSCPMParametersFromDB() {
        mUnlimitPackages.clear();
        String list = Settings.Global.getString(mContext.getContentResolver(), UNLIMIT_WHITELIST_SETTING);
        if (!TextUtils.isEmpty(list)) {
            for (String pkg : list.split(",")) {
                if (!pkg.trim().isEmpty()) {
                    mUnlimitPackages.add(pkg.trim());
                }
            }
        }
    }

    /** True for system uids and for apps that may not use the network at all. */
    public boolean isWhitelistNONetworkBandwidth(int uid) {
        if (UserHandle.getAppId(uid) < Process.FIRST_APPLICATION_UID) {
            return true;
        }
        PackageManager pm = mContext.getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        if (packages == null) {
            return false;
        }
        for (String pkg : packages) {
            if (pm.checkPermission(Manifest.permission.INTERNET, pkg) == PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public synchronized boolean isWhitelistUnlimitNetwork(String packageName, int uid) {
        if (packageName != null && mUnlimitPackages.contains(packageName)) {
            return true;
        }
        String[] packages = mContext.getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String pkg : packages) {
                if (mUnlimitPackages.contains(pkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void dump(PrintWriter pw) {
        pw.println("NetSpeedWhiteList unlimited: " + Arrays.toString(mUnlimitPackages.toArray()));
    }
}
