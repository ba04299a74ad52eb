/*
 * Publishes a binder service through which one fixed package adds and removes the share, login and
 * payment settings kept by three business singletons, and exposes the read-side checks of those
 * singletons to in-process callers through the interface methods. onStart must run first: it reads
 * a build flag from ParamService, starts a foreground handler thread that builds the
 * OpSystemConfig singleton from that flag, and only then registers the binder. Every binder add or
 * remove first checks that the caller's uid is the platform package's uid. The binder also returns
 * the app info customizations of the active locale and serves a dumpsys report.
 */
package com.ixlalor.android.server.heytapbusiness;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManagerInternal;
import android.content.pm.ParceledListSlice;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.os.ServiceManager;
import android.util.Slog;
import android.util.SparseArray;

import com.android.internal.util.DumpUtils;
import com.android.server.LocalServices;
import com.ixlalor.android.heytapbusiness.IOpHeytapBusinessManager;
import com.ixlalor.android.heytapbusiness.appinfocustomization.AppInfoCustomization;
import com.ixlalor.android.server.heytapbusiness.fastapp.login.LoginBuiness;
import com.ixlalor.android.server.heytapbusiness.fastapp.share.ShareBusiness;
import com.ixlalor.android.server.heytapbusiness.fastapp.wechatpay.WeChatPayBusiness;
import com.ixlalor.os.IParamService;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;

/**
 * the service for heytap business manager
 *
 */
public class OpHeytapBusinessManagerService implements IOpHeytapBusinessManagerService {

    /**
     * Gates only the start-up info log; the build flag logs and the permission denial warning are
     * written on every build.
     */
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String TAG = "OpHeytapBusiness";

    /**
     * The only package whose uid may call the binder's add and remove methods; it is checked on
     * each call in enforceCallerInstantPlatform.
     */
    private static final String PKG_NAME_INSTANT_PLATFORM = "com.nearme.instant.platform";

    // Build flag
    private static final int PARAM_ENC_TARGET_SW_ID = 24;
    /**
     * Maps the integer read from ParamService to the name that OpSystemConfig uses as its locale.
     * A value missing from this table becomes "NULL", and "default" makes OpSystemConfig choose
     * between "china" and "global" on its own.
     */
    private static final SparseArray<String> BUILD_FLAG_NAMES;
    static {
        BUILD_FLAG_NAMES = new SparseArray<>();
        BUILD_FLAG_NAMES.put(0, "default");
        BUILD_FLAG_NAMES.put(1, "global");
        BUILD_FLAG_NAMES.put(2, "china");
        BUILD_FLAG_NAMES.put(3, "india");
        BUILD_FLAG_NAMES.put(4, "europe");
        BUILD_FLAG_NAMES.put(5, "northamerica");
        BUILD_FLAG_NAMES.put(101, "tmo");
        BUILD_FLAG_NAMES.put(102, "spint");
        BUILD_FLAG_NAMES.put(103, "verizon");
        BUILD_FLAG_NAMES.put(104, "att");
        BUILD_FLAG_NAMES.put(105, "visible");
    }

    /**
     * Stays Integer.MIN_VALUE with the name "NULL" when ParamService can't be reached or throws,
     * and both are then passed to OpSystemConfig unchanged.
     */
    private int mBuildFlag = Integer.MIN_VALUE;
    private String mBuildFlagName = "NULL";
    /**
     * Supplies the user id for the caller check and the context for the dump permission check.
     */
    private Context mContext;

    /**
     * Runs the one-off OpSystemConfig construction, which scans directories and parses XML, so
     * onStart does not wait on that file I/O.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;


    /** @hide */
    public OpHeytapBusinessManagerService(Context context) {
        mContext = context;
    }

    /** @hide */
    public void onStart() {
        // The flag must be set before the post below. The posted task and every later
        // OpSystemConfig.getInstance call pass mBuildFlag and mBuildFlagName, and the singleton
        // keeps only the first call's values.
        initBuildFlag();
        mHandlerThread = new HandlerThread("HeytapBusiness", Process.THREAD_PRIORITY_FOREGROUND);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        // Builds the config singleton ahead of use. If a binder call reaches getInstance first,
        // that call builds it with the same two fields, so the outcome is the same.
        mHandler.post(() -> OpSystemConfig.getInstance(mBuildFlag, mBuildFlagName));

        // A registration failure is logged and swallowed, so onStart still returns normally.
        try {
            if (DEBUG) Slog.i(TAG, "Start heytap business service");
            ServiceManager.addService("heytapbusiness", mBinder);
        } catch (Throwable e) {
            Slog.e(TAG, "Failed to start heytap business service!", e);
        }
    }

    /** @hide */
    public void onSystemReady() {

    }

    /**
     * Local interface calls such as this one do no caller check and answer straight from the
     * business singleton. Edits to the same settings arrive only through the guarded binder below.
     */
    @Override
    public boolean shouldRunShareBusiness(String fastAppPkgName) {
        return ShareBusiness.getInstance().shouldRunBusiness(fastAppPkgName);
    }

    @Override
    public PackageInfo runShareBusiness(String fastAppPkgName) {
        return ShareBusiness.getInstance().runBusiness(fastAppPkgName);
    }

    @Override
    public boolean shouldRunLoginBusiness(String resultPkg) {
        return LoginBuiness.getInstance().shouldRunBusiness(resultPkg);
    }

    @Override
    public String runLoginBusiness(String callerPkg) {
        return LoginBuiness.getInstance().runBusiness(callerPkg);
    }

    @Override
    public boolean shouldRunWeChatPayBusiness(String originAppCmp) {
        return WeChatPayBusiness.getInstance().shouldRunBusiness(originAppCmp);
    }

    @Override
    public ComponentName runWeChatPayBusiness(String originAppCmp) {
        return WeChatPayBusiness.getInstance().runBusiness(originAppCmp);
    }

    /**
     * Reads the flag synchronously. With value 3, for example, mBuildFlagName becomes "india",
     * while an unmapped value such as 7 gives "NULL". A null service leaves both fields at their
     * initial values.
     */
    private void initBuildFlag() {
        try {
            IParamService paramService = getParamService();
            if (paramService != null) {
                mBuildFlag = paramService.getParamIntSYNC(PARAM_ENC_TARGET_SW_ID);
                mBuildFlagName = BUILD_FLAG_NAMES.get(mBuildFlag, "NULL");
                Slog.d(TAG, "Custom flag value is "
                        + mBuildFlag + "(" + mBuildFlagName  + ")");
            }
        } catch (Exception e) {
            Slog.e(TAG, "Exception while getting build flag value: " + e);
        }
    }

    /**
     * Returns null when the lookup throws, and asInterface turns a null binder into null, so the
     * caller must handle a null result.
     */
    private IParamService getParamService() {
        IParamService paramService = null;
        try {
            IBinder b = ServiceManager.getService("ParamService");
            Slog.d(TAG, "param service=" + b);
            paramService = IParamService.Stub.asInterface(b);
        } catch (Exception e) {
            Slog.e(TAG, "Exception while getting param service: " + e);
        }
        return paramService;
    }

    /**
     * Each add or remove method rejects a wrong caller before it touches any settings. The edits
     * go to the same singletons that the local methods read.
     */
    private IBinder mBinder = new IOpHeytapBusinessManager.Stub() {
        @Override
        public void addMiniProgramShare(String shareAppPkgName, String fastApp, String fastAppSign) {
            enforceCallerInstantPlatform(mContext.getUserId(), "addMiniProgramShare");
            // The share package is wrapped as a one-element array, so each call registers the fast
            // app and its signature for exactly one share package.
            ShareBusiness.getInstance().addSettings(fastApp, fastAppSign,
                    null/* any signture */, new String[]{shareAppPkgName});
        }

        @Override
        public void removeMiniProgramShare(String shareAppPkgName, String fastApp, String fastAppSign) {
            enforceCallerInstantPlatform(mContext.getUserId(), "removeMiniProgramShare");
            ShareBusiness.getInstance().removeSettings(fastApp, fastAppSign,
                    null/* any signture */, new String[]{shareAppPkgName});
        }

        @Override
        public void addFastAppThirdLogin(String callerPkg, String replacePkg) {
            enforceCallerInstantPlatform(mContext.getUserId(), "addFastAppThirdLogin");
            // callerPkg and replacePkg go in the two positions where the share methods pass the
            // fast app and its signature, together with an empty package array.
            LoginBuiness.getInstance().addSettings(callerPkg, replacePkg,
                    null/* any signture */, new String[0]/* any package*/);
        }

        @Override
        public void removeFastAppThirdLogin(String callerPkg, String replacePkg) {
            enforceCallerInstantPlatform(mContext.getUserId(), "removeFastAppThirdLogin");
            LoginBuiness.getInstance().removeSettings(callerPkg, replacePkg,
                    null/* any signture */, new String[0]/* any package*/);
        }

        @Override
        public void addFastAppWechatPay(String originAppCmp, String fastAppCmp) {
            enforceCallerInstantPlatform(mContext.getUserId(), "addFastAppWechatPay");
            WeChatPayBusiness.getInstance().addSettings(originAppCmp, fastAppCmp,
                    null/* any signature */, new String[0]/* any package*/);
        }

        @Override
        public void removeFastAppWechatPay(String originAppCpn, String fastAppCpn) {
            enforceCallerInstantPlatform(mContext.getUserId(), "removeFastAppWechatPay");
            WeChatPayBusiness.getInstance().removeSettings(originAppCpn, fastAppCpn,
                    null/* any signture */, new String[0]/* any package*/);
        }

        // OpSystemConfig returns null rather than an empty list when the active locale has no
        // customizations. Null is mapped to an empty slice here so callers always receive a list.
        @Override
        public ParceledListSlice<AppInfoCustomization> getAppInfoCustomizations() {
            List<AppInfoCustomization> appInfoCustomizations
                    = OpSystemConfig.getInstance(mBuildFlag, mBuildFlagName).getAppInfoCustomizations();
            if (appInfoCustomizations == null) {
                return ParceledListSlice.emptyList();
            } else {
                return new ParceledListSlice<>(appInfoCustomizations);
            }
        }

        // Compares the binder caller's uid with the uid of PKG_NAME_INSTANT_PLATFORM in the user
        // of this service's context. When they differ, it logs and throws SecurityException, so
        // the settings change that follows never runs for any other caller.
        private void enforceCallerInstantPlatform(int userId, String func) {
            PackageManagerInternal pmi
                    = LocalServices.getService(PackageManagerInternal.class);
            int expectedUid = pmi.getPackageUid(PKG_NAME_INSTANT_PLATFORM, 0, userId);
            if (Binder.getCallingUid() != expectedUid) {
                String msg = "Permission Denial: " + func
                        + " from pid=" + Binder.getCallingPid()
                        + " and uid=" + Binder.getCallingUid()
                        + ", expected caller is " + PKG_NAME_INSTANT_PLATFORM;
                Slog.w(TAG, msg);
                throw new SecurityException(msg);
            }
        }

        /**
         * @hide
         */
        @Override
        public void dump(FileDescriptor fd, PrintWriter pw, String args[]) {
            // Returns at once when DumpUtils reports that dump permission is missing.
            if (!DumpUtils.checkDumpPermission(mContext, TAG, pw)) return;
            // No arguments and "-a" print the same full report: the three business dumps, then the
            // configuration. Two or more arguments print nothing at all.
            if (args.length == 0) {
                pw.println("dumpsys heytapbusiness");
                ShareBusiness.getInstance().dump(pw);
                pw.println();
                LoginBuiness.getInstance().dump(pw);
                pw.println();
                WeChatPayBusiness.getInstance().dump(pw);
                pw.println();
                OpSystemConfig.getInstance(mBuildFlag, mBuildFlagName).dump(pw);
            } else if (args.length == 1) {
                String cmd = args[0];
                if ("-a".equals(cmd)) {
                    pw.println("dumpsys heytapbusiness");
                    ShareBusiness.getInstance().dump(pw);
                    pw.println();
                    LoginBuiness.getInstance().dump(pw);
                    pw.println();
                    WeChatPayBusiness.getInstance().dump(pw);
                    pw.println();
                    OpSystemConfig.getInstance(mBuildFlag, mBuildFlagName).dump(pw);
                } else if ("-h".equals(cmd)) {
                    pw.println("Heytap business manager dump options:");
                    pw.println("  [-h] [cmd] ...");
                    pw.println("    -h: print this help");
                    pw.println("  cmd may be one of:");
                    pw.println("    s(or share): print settings of sharing");
                    pw.println("    l(or login): print settings of login");
                    pw.println("    wp(or wechatpay): print settings of wechat pay");
                    pw.println("    c(or configuration): print settings of configuration");
                } else if ("s".equals(cmd) || "share".equals(cmd)) {
                    pw.println("dumpsys heytapbusiness share");
                    ShareBusiness.getInstance().dump(pw);
                } else if ("l".equals(cmd) || "login".equals(cmd)) {
                    pw.println("dumpsys heytapbusiness login");
                    LoginBuiness.getInstance().dump(pw);
                } else if ("wp".equals(cmd) || "wechatpay".equals(cmd)) {
                    pw.println("dumpsys heytapbusiness wechatpay");
                    WeChatPayBusiness.getInstance().dump(pw);
                } else if ("c".equals(cmd) || "configuration".equals(cmd)) {
                    pw.println("dumpsys heytapbusiness configuration");
                    OpSystemConfig.getInstance(mBuildFlag, mBuildFlagName).dump(pw);
                } else {
                    // Any other single argument only prints a pointer to -h.
                    pw.println("Unknown cmd: " + cmd + "; use -h for help");
                }
            }
        }
    };
}
