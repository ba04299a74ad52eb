/*
 * Keeps a per-package navigation-bar hide policy in a concurrent map that is loaded from a
 * serialized file at init and written back by a background thread. setPolicy, which needs system
 * identity or the STATUS_BAR permission, records the new value, schedules a delayed save, and
 * kills the package when its stored value changed. getPolicy looks in the stored map first, then a
 * built-in default-off list, then a manifest metadata flag. init must run before the other public
 * methods because it creates the map, the handler and the save thread.
 */
package com.android.server.policy;

import android.app.ActivityManagerInternal;
import android.app.ApplicationExitInfo;
import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Slog;

import com.android.server.LocalServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import android.os.Build;

public class NavBarHidePolicyManager {
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String DIR_PATH = System.getProperty("program.root", "") + Environment.getDataDirectory() + "/system/navibarhidepolicy/0";
    private static final String FILE_NAME = "PackageMap";
    /**
     * Packages listed here get policy 0 from getPolicy until an explicit entry for them is stored
     * in mPolicies.
     */
    private static final List<String> POLICY_DEFAULT_OFF_PACKAGES = Arrays.asList(new String[]{"com.tencent.tmgp.sgame", "com.tencent.mm", "com.eg.android.AlipayGphone", "com.tencent.mobileqq", "com.baidu.searchbox", "com.baidu.searchbox_samsung", "com.pingan.lifeinsurance", "tv.xiaoka.live", "com.qq.reader", "com.nttdocomo.android.dhome"});
    /**
     * Manifest meta-data key read by getPolicy; when it is true the package resolves to policy 2.
     */
    private static final String POLICY_FIXED_OFF_METADATA = "com.samsung.android.non_immersive";
    private static final String SETTINGS_PACKAGE = "com.android.settings";
    private static final String TAG = NavBarHidePolicyManager.class.getSimpleName();
    private final int DELAY_SAVE_POLICIES = 2000;
    private final int MSG_SAVE_POLICIES = 1;
    private ActivityManagerInternal mActivityManagerInternal;
    private Context mContext;
    private PolicyHandler mHandler;
    /**
     * Maps package name to policy code: disable stores 0, enable stores 1. Only the file read by
     * loadPolicies can supply other values. The map is read by callers and serialized by the save
     * thread, hence the concurrent type.
     */
    ConcurrentHashMap<String, Integer> mPolicies;
    private SamsungPhoneWindowManager mSamsungPolicy;
    private PolicyThread mThread;

    /**
     * Runs on the looper of the thread that called init; it only turns a delayed save request into
     * a wake-up of the save thread.
     */
    private final class PolicyHandler extends Handler {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Wake the save thread
                synchronized (NavBarHidePolicyManager.this) {
                    NavBarHidePolicyManager.this.notifyAll();
                }
            }
        }
    }

    /**
     * Saves once as soon as it starts, then once per wake-up. The monitor is held while writing,
     * so notifyAll from the handler cannot interleave with a save.
     */
    private final class PolicyThread extends Thread {
        PolicyThread(String name) {
            super(name);
        }

        public void run() {
            // 10 is the platform's background thread priority, so file writes stay off the
            // foreground.
            Process.setThreadPriority(10);
            // Save the policies, then wait until the handler asks for the next save
            while (true) {
                synchronized (NavBarHidePolicyManager.this) {
                    NavBarHidePolicyManager.this.savePolicies();
                    try {
                        NavBarHidePolicyManager.this.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Leaves the empty map from init in place when the file is missing or cannot be read.
     */
    private void loadPolicies() {
        File file = new File(DIR_PATH + "/" + FILE_NAME);
        if (!file.exists()) {
            return;
        }
        FileInputStream f_str = null;
        ObjectInputStream d_str = null;
        try {
            f_str = new FileInputStream(file);
            d_str = new ObjectInputStream(f_str);
            // Replaces the whole map with the deserialized one rather than merging entries into
            // it.
            this.mPolicies = (ConcurrentHashMap) d_str.readObject();
        } catch (Exception e) {
            Slog.i(TAG, "loadPolicies: d_str.readObject() fail");
        } finally {
            if (f_str != null) {
                try {
                    f_str.close();
                } catch (IOException e) {
                    Slog.i(TAG, "loadPolicies: f_str.close() fail");
                }
            }
            if (d_str != null) {
                try {
                    d_str.close();
                } catch (IOException e) {
                    Slog.i(TAG, "loadPolicies: d_str.close() fail");
                }
            }
        }
    }

    private void savePolicies() {
        File dir = new File(DIR_PATH);
        if (!dir.exists()) {
            // Creates the directory on first save so the FileOutputStream below can open the file.
            dir.mkdirs();
        }
        File file = new File(DIR_PATH + "/" + FILE_NAME);
        FileOutputStream f_str = null;
        ObjectOutputStream d_str = null;
        try {
            f_str = new FileOutputStream(file);
            d_str = new ObjectOutputStream(f_str);
            d_str.writeObject(this.mPolicies);
        } catch (Exception e) {
            Slog.i(TAG, "savePolicies: d_str.writeObject() fail");
        } finally {
            if (f_str != null) {
                try {
                    f_str.close();
                } catch (IOException e) {
                    Slog.i(TAG, "savePolicies: f_str.close() fail");
                }
            }
            if (d_str != null) {
                try {
                    d_str.close();
                } catch (IOException e) {
                    Slog.i(TAG, "savePolicies: f_str.close() fail");
                }
            }
        }
    }

    /**
     * Debounces saves: only the last request within 2000 ms survives. For example, three setPolicy
     * calls at 0, 500 and 1000 ms lead to a single save at about 3000 ms.
     */
    private void scheduleSavePolicies() {
        if (this.mHandler.hasMessages(1)) {
            this.mHandler.removeMessages(1);
        }
        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(1), 2000);
    }

    /**
     * Lets the system caller through without a permission check; any other caller must hold
     * STATUS_BAR or gets a SecurityException naming its pid and uid.
     */
    private void checkCallerIsSystemOrPermission() {
        if (!isCallerSystem()) {
            if (this.mContext.checkCallingPermission("android.permission.STATUS_BAR") != 0) {
                throw new SecurityException("Permission Denial: pid=" + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid() + " requires " + "android.permission.STATUS_BAR");
            }
        }
    }

    private boolean isCallerSystem() {
        return isUidSystem(Binder.getCallingUid());
    }

    /**
     * App id 1000 is the system uid in every user, and uid 0 is root.
     */
    private boolean isUidSystem(int uid) {
        boolean isSystem = true;
        int appId = UserHandle.getAppId(uid);
        if (!(appId == 1000 || uid == 0)) {
            isSystem = false;
        }
        return isSystem;
    }

    /**
     * Looks up the activity manager service lazily on first use. It kills the package by app id in
     * all users.
     */
    private void killApplication(String pkg, int uid) {
        if (this.mActivityManagerInternal == null) {
            this.mActivityManagerInternal = LocalServices.getService(ActivityManagerInternal.class);
        }
        this.mActivityManagerInternal.killApplicationSync(pkg, UserHandle.getAppId(uid), UserHandle.USER_ALL, TAG, ApplicationExitInfo.REASON_OTHER);
    }

    /**
     * Returns 1 for a null package and when the package manager call fails.
     */
    public int getPolicy(String pkg, int uid) {
        if (pkg == null) {
            return 1;
        }
        // A stored entry overrides both the default-off list and the metadata flag. For example,
        // enabling a listed package makes this return 1.
        if (this.mPolicies.containsKey(pkg)) {
            return this.mPolicies.get(pkg).intValue();
        }
        if (POLICY_DEFAULT_OFF_PACKAGES.contains(pkg)) {
            return 0;
        }
        try {
            // Flag 128 asks for meta-data, which is looked up in the user that owns uid.
            ApplicationInfo info = AppGlobals.getPackageManager().getApplicationInfo(pkg, 128, UserHandle.getUserId(uid));
            if (info == null || info.metaData == null) {
                return 1;
            }
            // Returns 2 only when the key is present and true; otherwise returns 1.
            return info.metaData.getBoolean(POLICY_FIXED_OFF_METADATA, false) ? 2 : 1;
        } catch (RemoteException e) {
            Slog.i(TAG, "getPolicy: getApplicationInfo fail");
            return 1;
        }
    }

    /**
     * Loads saved policies before the thread starts, so the thread's first save writes back what
     * was read rather than an empty map.
     */
    public void init(Context context, SamsungPhoneWindowManager policy) {
        this.mContext = context;
        this.mSamsungPolicy = policy;
        this.mPolicies = new ConcurrentHashMap();
        loadPolicies();
        this.mHandler = new PolicyHandler();
        this.mThread = new PolicyThread("NavBarHidePolicyManagerThread");
        if (!this.mThread.isAlive()) {
            this.mThread.start();
        }
    }

    /**
     * A true hide stores 0 and a false hide stores 1; a save is scheduled even when nothing
     * changed.
     */
    public void setPolicy(String pkg, int uid, boolean hide) {
        checkCallerIsSystemOrPermission();
        // Runs the map update and the kill under this process's identity instead of the binder
        // caller's.
        long origId = Binder.clearCallingIdentity();
        try {
            boolean changed;
            if (hide) {
                changed = disable(pkg);
            } else {
                changed = enable(pkg);
            }
            Slog.d(TAG, "setPolicy: pkg=" + pkg + ", disable=" + hide + ", changed=" + changed + ", mPolicies.size=" + this.mPolicies.size());
            scheduleSavePolicies();
            // Only a real change kills the app. The settings package is never killed.
            if (changed) {
                if (!"com.android.settings".equals(pkg)) {
                    killApplication(pkg, uid);
                }
            }
        } finally {
            Binder.restoreCallingIdentity(origId);
        }
    }

    /**
     * Reports a change when the entry is absent or was 1. An existing 0 or 2 returns false, but 0
     * is still written.
     */
    private boolean disable(String pkg) {
        boolean changed = !this.mPolicies.containsKey(pkg) || this.mPolicies.get(pkg).intValue() == 1;
        this.mPolicies.put(pkg, Integer.valueOf(0));
        return changed;
    }

    /**
     * Reports a change when the entry is absent or holds anything but 1, including 2.
     */
    private boolean enable(String pkg) {
        boolean changed = !this.mPolicies.containsKey(pkg) || this.mPolicies.get(pkg).intValue() != 1;
        this.mPolicies.put(pkg, Integer.valueOf(1));
        return changed;
    }
}
