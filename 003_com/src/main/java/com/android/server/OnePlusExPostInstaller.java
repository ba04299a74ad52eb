/*
 * Silently installs APK files bundled in per-vendor directories on the system partitions, using
 * PackageInstaller sessions. prepareToInstall posts work to the BackgroundThread handler: it waits
 * for internal storage, then scans each candidate directory with the vendor name appended. An APK
 * is streamed into a session and committed if it is neither recorded in a secure setting nor
 * installed, or if it is newer than the installed copy. Commit results arrive as broadcasts on the
 * same handler; successful packages are appended to the setting. An in-flight counter and package
 * map block duplicate work, and the receiver is unregistered when the counter reaches zero.
 */
package com.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Slog;

import com.android.internal.os.BackgroundThread;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import libcore.io.IoUtils;

public final class OnePlusExPostInstaller {

    private static final String TAG = "OnePlusExPostInstaller";
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE;
    /**
     * Verbose logging is off unless this persistent system property is set to true.
     */
    private static final boolean DEBUG_LOGV = SystemProperties.getBoolean("persist.debug.oneplusex.all", false);
    /**
     * The Settings.Secure key holds a list such as "a.b, c.d, ". onReceive appends to it and
     * installAPKs reads it to skip packages that were already installed once.
     */
    private static final String VENDOR_APP_INSTALLED = "vendor_app_installed";
    /**
     * Commit callbacks are broadcast with this action. The receiver filters on it and only accepts
     * senders holding INSTALL_PACKAGES.
     */
    private static final String ACTION_INSTALL_COMMIT =
        "com.ixlalor.exservice.INTENT_PACKAGE_INSTALL_COMMIT";

    /**
     * This value is used when a callback lacks EXTRA_STATUS. It matches no success or pending
     * status, so such a callback is handled like a failure.
     */
    private static final int PACKAGE_INSTALLER_STATUS_UNDEFINED = -1000;
    /**
     * Each entry has the vendor name appended and is passed through onDevice before it is checked.
     * The entries are scanned in this order.
     */
    private static final String[] POST_INSTALL_APPS_PATH = {
        "/system/vendor/etc/apps/",
        "/system/etc/apps/",
        "/system_ext/etc/apps/",
        "/product/etc/apps/",
        "/odm/etc/apps/",
        "/vendor/etc/apps/",
        "op1/",
    };
    private PackageManager mPackageManager;
    private PackageInstaller mPackageInstaller;
    private PackageInstaller.Session mSession;
    private Context mContext;
    private int mPackageVerifierEnable = 0;
    /**
     * This counts sessions that have started but whose final commit result has not arrived. While
     * it is nonzero, prepareToInstall schedules nothing and listAPKs scans nothing.
     */
    private int mPackageInstallState = 0;
    private boolean mIsPkgInstallReceiverRegistered = false;
    /**
     * The keys mark packages with an open install. The stored value is the counter at start and is
     * not read back.
     */
    private HashMap<String, Integer> mInstallingPkgMap = new HashMap<>();

    public OnePlusExPostInstaller() {
        mPackageVerifierEnable = 0;
        mPackageInstallState = 0;
        mIsPkgInstallReceiverRegistered = false;
    }

    /**
     * A call made while installs are still pending only replaces the stored context and schedules
     * no scan.
     */
    public void prepareToInstall(final Context context, final String vendorName) {
        if (DEBUG_LOGV) Slog.d(TAG, "prepareToInstall: " + vendorName);
        this.mContext = context;
        if (mPackageInstallState == 0) {
            BackgroundThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        waitStorageMounted();
                        for (String aPath : POST_INSTALL_APPS_PATH) {
                            listAPKs(aPath + vendorName);
                        }
                    } catch (Exception ex) {
                        Slog.w(TAG, "prepareToInstall error.", ex);
                    }
                }
            });
        }
    }

    /**
     * Polls vold.internalSD.mount once a second. If the property never reads 1, the loop sleeps 21
     * times and exits with time at 21, which logs the not-ready warning.
     */
    private void waitStorageMounted() {
        int time = 0;

        if (DEBUG_LOGV) Slog.v(TAG, "[waitStorageMounted]+");
        try {
            do {
                // When storage is already mounted, time stays 0, so the finally block logs
                // nothing.
                if (SystemProperties.getInt("vold.internalSD.mount", 0) == 1) break;
                Thread.sleep(1000);
                time++;
                if (DEBUG_LOGV) Slog.v(TAG, "installAPKs: wait internalSD ready for " + time + " s.");
            } while (time <= 20);
            // Only reached past 20 s when the storage never came up
            if (time > 20) {
                Slog.w(TAG, "installAPKs: internal sd is not ready for " + time + " s. Skip install.");
                return;
            }
        } catch (Exception ex) {
            // An interrupted sleep lands here and is only logged.
            if (DEBUG_LOGV) Slog.v(TAG, "waitStorageMounted error: " + ex);
        } finally {
            if (DEBUG_ONEPLUS && time > 0) Slog.v(TAG, "installAPKs: wait internalSD ready for totally " + time + " s.");
        }
        if (DEBUG_LOGV) Slog.v(TAG, "[waitStorageMounted]-");
    }

    private void listAPKs(String apkPath) throws Exception {
        if (DEBUG_LOGV) Slog.d(TAG, "listAPKs: " + apkPath);
        File path = new File(onDevice(apkPath));

        if (path.isDirectory() && mPackageInstallState == 0) {
            // These managers are fetched here and reused by installAPKs and shouldUpdateAPK.
            mPackageManager = mContext.getPackageManager();
            mPackageInstaller = mPackageManager.getPackageInstaller();
            File[] apkFiles = path.listFiles();

            // Subdirectories are skipped. An exception thrown by installAPKs ends the scan of the
            // remaining files and is caught in prepareToInstall.
            for (File apkFile : apkFiles) {
                if (apkFile.exists() && apkFile.isFile()) {
                    if (DEBUG_LOGV) Slog.v(TAG, "[listAPKs]: apkFile = " + apkFile.getAbsolutePath());
                    installAPKs(apkFile);
                    // When a file path contains this marker, the persistent retail-mode property
                    // is also set to true.
                    if (apkFile.toString().indexOf("OPRetailMode") != -1) {
                        SystemProperties.set("persist.sys.retailmode", "true");
                    }
                }
            }
        }
    }

    
    private void installAPKs(File apkFile) throws Exception {
        String apkFilePath = apkFile.getAbsolutePath();
        String strAppInstalled = Settings.Secure.getString(mContext.getContentResolver(),VENDOR_APP_INSTALLED);
        PackageInfo info = mPackageManager.getPackageArchiveInfo(apkFilePath, 0);

        if(info == null){
            Slog.w(TAG, "[installAPKs]: PackageInfo is not valid on " + apkFilePath);
            return;
        }

        // Because && binds tighter than ||, this reads as (not recorded and not installed) or
        // newer than installed. The ", " prefix matches whole entries only: in ", a.b, c.d, ",
        // searching for ", c.d, " succeeds, while a package named "b" does not match "a.b".
        if (!(strAppInstalled != null && (", " + strAppInstalled).contains(", " + info.packageName + ", "))
                &&!(mPackageManager.isPackageAvailable(info.packageName))
                || shouldUpdateAPK(info)) {
            String pkgName = info.packageName;
            // This skips a package whose earlier session is still awaiting its commit result.
            if(mInstallingPkgMap.containsKey(pkgName)){
                if (DEBUG_ONEPLUS) Slog.d(TAG, "[installAPKs]: '" + pkgName +"' is on installing progress");
                return;
            }
            if (DEBUG_ONEPLUS) Slog.d(TAG, "[installAPKs]: " + apkFilePath);
            int sessionId = -1;
            InputStream in = null;
            OutputStream out = null;
            try {
                // The receiver must be registered before commit, or the result broadcast would be
                // missed.
                registerPkgInstallReceiver();
                // The counter and map are updated before the session exists, so the catch block
                // below undoes them on failure.
                mPackageInstallState++;
                mInstallingPkgMap.put(pkgName, mPackageInstallState);
                PackageInstaller.SessionParams params = new
                PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                params.setAppPackageName(pkgName);
                sessionId = mPackageInstaller.createSession(params);
                mSession = mPackageInstaller.openSession(sessionId);
                in = new FileInputStream(apkFile);
                // The APK is written as one entry, with its full length declared up front.
                out = mSession.openWrite("SilentPackageInstaller", 0, apkFile.length());
                byte[] buffer = new byte[65536];
                int c;
                while ((c = in.read(buffer)) != -1) {
                    out.write(buffer, 0, c);
                }
                // The written bytes are flushed to storage before the session is committed.
                mSession.fsync(out);
            } catch (Exception e) {
                // The session is abandoned, and the counter is decremented only if this call's map
                // entry was actually removed. The exception is then rethrown.
                if (sessionId != -1) {
                    mPackageInstaller.abandonSession(sessionId);
                }
                if (mInstallingPkgMap.remove(pkgName) != null) {
                    mPackageInstallState--;
                }
                throw e;
            } finally {
                IoUtils.closeQuietly(out);
                IoUtils.closeQuietly(in);
            }
            // The outcome arrives later through the broadcast; only the local session handle is
            // closed here.
            mSession.commit(getCommitCallback(sessionId,pkgName));
            mSession.close();
        }
    }

    /**
     * Returns true only when the package is installed and the archive's versionCode is strictly
     * greater. For example, installed 3 and archive 5 gives true, while equal versions give false.
     * Any exception gives false.
     */
    private boolean shouldUpdateAPK(PackageInfo info) {
        boolean result = false;

        try {
            String pkgName = info.packageName;

            if(!(mPackageManager.isPackageAvailable(pkgName))){
                return false;
            }

            int apkVersion = info.versionCode;
            int installedPkgVersion =
                mPackageManager.getPackageInfo(pkgName, 0).versionCode;

            if(apkVersion > installedPkgVersion){
                result = true;
                Slog.i(TAG, "We should update ["+ pkgName +"] from "+ installedPkgVersion +" to "+ apkVersion);
            }else{
                if (DEBUG_LOGV) Slog.v(TAG, "Package["+ pkgName +"]: installed='"+ installedPkgVersion +"', "
                        + " preloaded='"+ apkVersion +"'");
            }
        } catch (Exception ex) {
            result = false;
            Slog.w(TAG, "shouldUpdateAPK error:", ex);
        }

        return result;
    }

    /**
     * Using the session id as request code gives each session its own PendingIntent. FLAG_MUTABLE
     * lets the installer add the status extras to the broadcast.
     */
    private IntentSender getCommitCallback(int sessionId, String pkgName) {
        Intent commitIntent = new Intent(ACTION_INSTALL_COMMIT);
        commitIntent.putExtra("pkgName",pkgName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast( mContext, sessionId,
                commitIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        return pendingIntent.getIntentSender();
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Slog.d(TAG, "onReceive: " + intent);

            int callbackStatus = intent.getIntExtra(PackageInstaller.EXTRA_STATUS,
                    PACKAGE_INSTALLER_STATUS_UNDEFINED);
            String pkgName = intent.getStringExtra("pkgName");
            // The entry is appended with a trailing ", " to match the check in installAPKs. For
            // example, null becomes "a.b, ", and a later install turns it into "a.b, c.d, ".
            if(callbackStatus == PackageInstaller.STATUS_SUCCESS && pkgName != null) {
                String strAppInstalled = Settings.Secure.getString(mContext.getContentResolver(),
                        VENDOR_APP_INSTALLED);
                if (strAppInstalled == null) {
                    strAppInstalled = pkgName + ", ";
                } else {
                    strAppInstalled += pkgName + ", ";
                }

                Settings.Secure.putString(mContext.getContentResolver(), VENDOR_APP_INSTALLED, strAppInstalled);

                if (DEBUG_ONEPLUS) Slog.d(TAG, "[" + pkgName +"] has been installed.");
                mPackageInstallState--;
                if(mInstallingPkgMap.containsKey(pkgName)){
                    mInstallingPkgMap.remove(pkgName);
                }

                if (DEBUG_LOGV)
                    Slog.d(TAG, "done: pkgName = '" + pkgName+ "', mPackageInstallState = " + mPackageInstallState);
            } else if (callbackStatus != PackageInstaller.STATUS_PENDING_USER_ACTION && pkgName != null
                    && mInstallingPkgMap.remove(pkgName) != null) {
                mPackageInstallState--;
            }

            // When no installs remain, the receiver is unregistered. It will be registered again
            // by the next install.
            if (mPackageInstallState == 0) {
                if (DEBUG_ONEPLUS) Slog.d(TAG, "All Done : "+
                        Settings.Secure.getString(mContext.getContentResolver(), VENDOR_APP_INSTALLED));
                ungisterPkgInstallReceiver();
            }
        }
    };

    /**
     * The flag prevents double registration. The receiver runs on the BackgroundThread handler,
     * the same thread that performs the scan.
     */
    private void registerPkgInstallReceiver() {

        if (DEBUG_LOGV) Slog.d(TAG, "registerPkgInstallReceiver");

        if (!mIsPkgInstallReceiverRegistered) {
            String action = ACTION_INSTALL_COMMIT;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            mContext.registerReceiver(mBroadcastReceiver, intentFilter,
                    android.Manifest.permission.INSTALL_PACKAGES, BackgroundThread.getHandler());
            mIsPkgInstallReceiverRegistered = true;
            if (DEBUG_LOGV) Slog.e(TAG, "mIsPkgInstallReceiverRegistered: " + mIsPkgInstallReceiverRegistered);
        }
    }

    /**
     * Unregistration errors are only logged. The last session handle is abandoned and the flag is
     * cleared, so a later install registers the receiver afresh.
     */
    private void ungisterPkgInstallReceiver() {
        if (DEBUG_LOGV) Slog.d(TAG, "ungisterPkgInstallReceiver");

        if (mIsPkgInstallReceiverRegistered) {
            try {
                mContext.unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                Slog.d(TAG, "failed unregister receiver, e=" + e);
            }
            if (mSession != null) {
                mSession.abandon();
            }
            mIsPkgInstallReceiverRegistered = false;
            if (DEBUG_LOGV) Slog.e(TAG, "mIsPkgInstallReceiverRegistered: " + mIsPkgInstallReceiverRegistered);
        }
    }
}
