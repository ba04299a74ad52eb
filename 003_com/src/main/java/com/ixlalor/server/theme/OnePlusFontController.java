/*
 * Applies a per-user font choice system-wide by copying the activity manager's current
 * Configuration, writing the font user, font id and a bumped sequence into its extra
 * configuration, letting OpFontHelperInjector adjust it, and pushing it back through
 * updateConfiguration. initForFontCtrl must run first: it stores the context, starts a background
 * HandlerThread, registers a locked-boot-complete receiver and only then sets the init flag that
 * the public entry points calling checkEnvAndPermission depend on. On that boot broadcast a
 * handler message reads the persisted font property and replays changeFontForUser for the current
 * user. Debuggable builds also accept a broadcast that drives font changes from intent extras.
 */
package com.ixlalor.server.theme;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageManager;
import android.content.res.Configuration;
import android.content.res.OnePlusExtraConfiguration;
import android.content.res.OpConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Slog;

import com.android.server.am.IOpFontController;
import com.ixlalor.theme.OpFontHelperInjector;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

public class OnePlusFontController implements IOpFontController {
    private static final String TAG = "OPDFontCtrl";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private Context mContext;
    /**
     * Set only after the handler and boot receiver are in place; if either throws, it stays false
     * and the guarded entry points return without acting.
     */
    private boolean init = false;

    private static volatile OnePlusFontController sInstance = null;

    ////////////////////////////////////////////////////////////////
    //                       Constructor
    ///////////////////////////////////////////////////////////////

    public OnePlusFontController() {
        if (DEBUG) {
            Slog.d(TAG, "OnePlusFontController Construct.");
        }
    }

    @Override
    public void initForFontCtrl(Context context) {
        logd("OnePlusFontController initForFontCtrl Called.");
        try {
            // The context is stored and the handler created before the boot receiver is
            // registered, because the receiver ignores broadcasts while either is still null.
            this.mContext = context;
            initHandler();
            scheduleRestoreFontWhenBootComplete(context);
            this.init = true;
            // init is already true here, so a failure in the debug setup is logged but does not
            // disable font changes.
            if (DEBUG) {
                prepareDebugEnv(context);
            }
        } catch (Exception e) {
            loge("initForFontCtrl", e);
        }
    }

    ////////////////////////////////////////////////////////////////
    //                        Public API
    ///////////////////////////////////////////////////////////////

    @Override
    public void changeFontForUser(int userID, int fontID) {
        if (!checkEnvAndPermission()) {
            logd("checkEnvAndPermission false");
            return;
        }
        try {
            Slog.i(TAG, String.format(Locale.getDefault(), "Change Font U %d , F %d", userID, fontID));
            // A new Configuration is built from the current one and only that copy is edited and
            // dispatched.
            Configuration configuration = getAm().getConfiguration();
            Configuration newConf = new Configuration(configuration);
            // The sequence is incremented on every call, so two calls with the same user and font
            // still produce differing extra configurations.
            OnePlusFontController.modifyOpFontConfig(OpConfiguration.getExtraConfiguration(newConf), userID, fontID);
            OpFontHelperInjector.changeFont(newConf, 33554432);
            dispatchNewConfigs(newConf);
        } catch (Exception e) {
            loge("changeFontForUser Exception", e);
        }
    }

    @Override
    public void onFactoryReset() {
        if (!checkEnvAndPermission()) {
            return;
        }

        logd("handleFactoryReset.");
        handleFactoryReset();
    }

    @Override
    public void onPreparingForOTA() {
        if (!checkEnvAndPermission()) {
            return;
        }

        logd("onPreparingForOTA.");
    }

    @Override
    public void onOTACompleted() {
        if (!checkEnvAndPermission()) {
            return;
        }

        logd("onOTACompleted.");
    }

    @Override
    public void handleUserChange() {
        if (!checkEnvAndPermission()) {
            return;
        }
        logd("handleUserChange.");
    }

    @Override
    public Set<Integer> getFontIDsForUser(int userID) {
        logd("getFontIDsForUser " + userID);
        return OpFontHelperInjector.getFontIDsForUser(userID);
    }

    @Override
    public void dumpInfos() {
        if (DEBUG) {
            // Removing a pending dump first means repeated calls before the handler runs leave a
            // single queued dump.
            mHandler.removeMessages(MSG_DUMP);
            mHandler.sendEmptyMessage(MSG_DUMP);
        }
    }

    ///////////////////////////////////////////////////////////////
    //                        Internal Utils
    //////////////////////////////////////////////////////////////

    private boolean checkEnvAndPermission() {
        // checkPermission currently returns true, so the result is decided by init alone.
        return init && checkPermission();
    }

    private boolean checkPermission() {
        return true;
    }

    private void initHandler() {
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        // The handler runs on its own looper, so the boot restore and dump work happen off the
        // thread that posted them.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_NULL:
                        break;
                    case MSG_DUMP:
                        handleDump();
                        break;
                    case MSG_NOTIFY_ZYGOTE:
                        handleNotifyZygote();
                        break;
                    case MSG_RESTORE_AFTER_BOOT:
                        restoreUserFontAfterReboot();
                        break;
                    default:
                        logd("No Matched Case");
                        break;
                }
            }
        };
    }

    /**
     * Message codes compared only inside this handler; unknown codes fall through to the default
     * log.
     */
    private static final int MSG_NULL = 602860;
    private static final int MSG_DUMP = 602861;
    private static final int MSG_NOTIFY_ZYGOTE = 602862;
    private static final int MSG_RESTORE_AFTER_BOOT = 602863;

    /**
     * Mutates the given object in place; the caller dispatches the configuration that owns it.
     */
    private static void modifyOpFontConfig(OnePlusExtraConfiguration opDeltaConfig, int userID, int fontID) {
        opDeltaConfig.mFontUserId = userID;
        opDeltaConfig.mFontSeq++;
        opDeltaConfig.mFontID = fontID;
    }

    private void scheduleRestoreFontWhenBootComplete(Context context) {
        context.registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (OnePlusFontController.this.mContext != null && OnePlusFontController.this.mHandler != null) {
                            // Dropping any queued restore and posting at the front means a
                            // repeated broadcast triggers one restore, run ahead of other pending
                            // messages.
                            OnePlusFontController.this.mHandler.removeMessages(MSG_RESTORE_AFTER_BOOT);
                            Message msg = Message.obtain(OnePlusFontController.this.mHandler, MSG_RESTORE_AFTER_BOOT);
                            OnePlusFontController.this.mHandler.sendMessageAtFrontOfQueue(msg);
                        }
                    }
                }, new IntentFilter(Intent.ACTION_LOCKED_BOOT_COMPLETED)
        );
    }

    private void restoreUserFontAfterReboot() {
        try {
            // Falls back to font id 1 when the property is unset or not an integer.
            int fontID = SystemProperties.getInt("persist.sys.font", 1);
            int userID = ActivityManager.getCurrentUser();
            logd("Restore User Font After Reboot");
            // Goes through the same init check as external callers; if init is still false, the
            // restore does nothing.
            changeFontForUser(userID, fontID);
        } catch (Exception e) {
            logd("Restore Exception " + e.getCause());
            e.printStackTrace();
        }
    }

    private IActivityManager getAm() {
        // SDK levels above 25 use ActivityManager.getService; older levels use
        // ActivityManagerNative.getDefault.
        return (Build.VERSION.SDK_INT > 25) ? ActivityManager.getService() : ActivityManagerNative.getDefault();
    }

    private void dispatchNewConfigs(Configuration configs) {
        try {
            IActivityManager am = getAm();
            // On older SDK levels the call is made by reflection instead of the direct interface
            // method.
            if (Build.VERSION.SDK_INT > 25) {
                am.updateConfiguration(configs);
            } else {
                updateConfigurationReflect(am, configs);
            }
            logd("dispatchNewConfigs completed");
        } catch (RemoteException err) {
            loge("dispatchNewConfigs ", err);
        }
    }

    private static void updateConfigurationReflect(IActivityManager am, Configuration cfg) {
        if (am != null && cfg != null) {
            try {
                Class cls = am.getClass();
                if (cls != null) {
                    // getMethod finds only public methods on the runtime class; a missing method
                    // or failed invoke is caught below and only logged, so dispatchNewConfigs
                    // still logs completion.
                    Method m = cls.getMethod("updateConfiguration",
                            Configuration.class);
                    if (m != null) {
                        m.invoke(am, cfg);
                    }
                }
            } catch (Exception e) {
                logd("update Cfg Reflect " + e);
            }
        } else {
            logd("Null ActivityManager/Configuration.");
        }
    }

    /**
     * Looks up the binder registered as "package" and wraps it as an IPackageManager proxy.
     */
    public static IPackageManager getPackageManager() {
        IBinder b = ServiceManager.getService("package");
        return IPackageManager.Stub.asInterface(b);
    }

    private void handleDump() {
        logd("handleDump");
    }

    private void handleNotifyZygote() {
        logd("handleNotifyZygote");
    }

    private void handleFactoryReset() {
        logd("handleFactoryReset");
        // Factory reset handling is left entirely to OpFontHelperInjector.
        OpFontHelperInjector.handleFactoryReset();
    }

    // Simple Debug Workflow
    private void prepareDebugEnv(Context ctx) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logd("Debug CMD Received-------------------");
                try {
                    // A missing "opfontid" extra gives font 0, and a missing "userid" extra gives
                    // the current user.
                    int fontID = intent.getIntExtra("opfontid", 0);
                    int userID = intent.getIntExtra("userid", ActivityManager.getCurrentUser());
                    // Any exception from the change is swallowed, so a bad debug intent leaves no
                    // error in the log.
                    changeFontForUser(userID, fontID);
                } catch (Exception e) {

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("oneplus.intent.action.opfont");
        ctx.registerReceiver(receiver, intentFilter);


    }

    //////////////////////////////////////////////////////////////////////////////////////
    //                                        Log Utils
    /////////////////////////////////////////////////////////////////////////////////////

    protected static void logd(String content) {
        if (DEBUG) {
            Slog.d(TAG, content);
        }
    }

    protected static void loge(String content, Throwable e) {
        // Unlike logd, errors are logged on every build, with ":" and the throwable's message
        // appended when one is given.
        Slog.e(TAG, content + ((e != null) ? ":" + e.getMessage() : ""));
    }

}
