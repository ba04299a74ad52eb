/*
 * Runs a quick-pay shortcut inside the phone window policy. A key event posts a start message to a
 * private handler thread, which picks a payment app from a list parsed from a resource string
 * array and launches it. While that app's window has focus, a draggable floating button is added
 * over it so the user can switch between installed payment apps. Focus moving elsewhere, Home,
 * Recents or Back clears the selection and removes the button. An online config can replace list
 * entries, and initOpQuickPay must run before any other entry point because it sets the context,
 * handlers and list.
 */
package com.android.server.policy;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.OpFeatures;
import android.util.Slog;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.android.server.policy.keyguard.KeyguardServiceDelegate;
import com.android.server.wm.DisplayFrames;
import com.android.server.wm.OpAppLockerInjector;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.server.wm.OpWindowState;
import android.os.Process;
import android.os.IBinder;

/**
 * Policy callbacks such as key, focus and layout events arrive on the caller's thread, while
 * starting apps and showing the button run on the quick-pay handler thread, and relaunches run on
 * mHandler. The fields below are shared across these threads without locking.
 */
public class OpQuickPay implements IOpQuickPay {
    private static final String TAG = OpQuickPay.class.getSimpleName();
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;

    private static final String QUICK_PAY_PACKAGE_NAME = "com.ixlalor.quickpay";
    private static final String QUICK_PAY_CLASS_NAME = "com.ixlalor.quickpay.PayActivity";
    private static final String OP_QUICK_PAY_COMPONENT = "OP_QUICK_PAY_DEFAULT";
    private static final int KEY_ACTION_NOTHING = 0;
    private static final int KEY_ACTION_QUICK_PAY = 11;
    private static final String QUICKPAY_APPS_CONFIG_NAME = "QuickPay_APPS_Config";
    final static long OP_QUICK_PAY_BUTTON_TIMEOUT = 8000; // 8s

    /**
     * Selects one of two resource arrays for the app list and for the display names, and decides
     * which name-to-index table resolveQuickPayConfigFromJSON applies.
     */
    private static final boolean IS_CHINA = OpFeatures.isSupport(new int[]{0});
    /**
     * Reset in initOpQuickPay to the number of resource entries, including entries that fail to
     * parse. Most paths require mPaymentApps.size() to be at least this value, so a single skipped
     * entry disables them.
     */
    private static int sSupportQuickPayNum = 5;
    public static final int WECHAT_TRANSIT_QR_CODE = 2;

    /**
     * Positions normally match each entry's index field. updateQuickPayIfNeed replaces entries in
     * place and keeps their original index.
     */
    ArrayList<OPQuickPayConfig> mPaymentApps = new ArrayList<OPQuickPayConfig>();
    /**
     * Rebuilt on every getAvailablePayApps call and read at the same position as mPaymentApps, so
     * the name array must be at least as long as the app list.
     */
    ArrayList<String> mPaymentAppsName = new ArrayList<String>();
    /**
     * One launch target. Field 1 of its config string sets exactly one of isSDKstart, urlScheme or
     * className. tartgetClassName is matched against window titles to recognise the app's window.
     */
    class OPQuickPayConfig {
        int index;
        String packageName;
        String className;
        String urlScheme;
        boolean isSDKstart = false;
        String tartgetClassName;
        boolean isSystemUIstart = false;
        boolean isDefault = false;
        Drawable appIcon = null;
        String switchName;
    }

    WindowManager.LayoutParams mWindowParams;
    WindowManager mWindowManager = null;
    ImageButton mFloatingButton;
    ImageView mFloatingButtonBG;
    ObjectAnimator mScaleAnimation;
    AlertDialog mQuickPayAlertDialog;
    ValueAnimator mMoveEdgeAnimator;
    View mQuickPayBtnView;
    boolean mQuickPayEnabled = false;
    /**
     * True when the current session was started from the chooser dialog. In that case Back also
     * sends the user to the home screen.
     */
    boolean mQuickPayBtnLaunched = false;
    /**
     * Uptime deadline set 10000 ms after a start. notifyAppLaunchFailedLw retries only before it
     * passes.
     */
    long mQuickPayMaxWaitTime = 0;
    int mQuickPayDefault = KEY_ACTION_NOTHING;
    /**
     * Index into mPaymentApps of the running session, or -1 when none is active. The focus and key
     * handlers do nothing session-related while it is -1.
     */
    int mQuickPayWhich = -1;
    /**
     * Hex identity hash of the focused quick-pay window, or "" when none has been seen since the
     * last clear.
     */
    String mQuickPayFocusWin;
    /**
     * Process id of the first quick-pay window that got focus in this session, or 0 when not yet
     * recorded.
     */
    int mQuickPayFocusWinPid;
    /**
     * Saved button position. Both values 0 mean nothing is saved, and the button then uses the
     * bottom-right default.
     */
    int mQuickPayBtnX = 0;
    int mQuickPayBtnY = 0;
    /**
     * Filled by beginLayoutLw and used for the default button position and for snapping to an
     * edge.
     */
    int mScreenWidth, mScreenHeight;
    int mLongPressOnFingerprintBehavior;
    boolean mFingerprintForShotEnabled;

    Context mContext;
    Handler mHandler;
    int mCurrentUserId;
    OpPhoneWindowManager mOpPhoneWindowManager;
    OpQuickPayHandler mOpQuickPayHandler = null;
    ApplicationInfo applicationInfo = null;
    ActivityManager mActivityManager = null;
    private ConfigObserver mQuickPayConfigObserver;

    /**
     * Runs on its own looper thread, so app launches, button window changes and the initial online
     * config fetch stay off the policy caller's thread.
     */
    class OpQuickPayHandler extends Handler {
        static final int MSG_OEM_START_QUICK_PAY = 1;
        static final int MSG_OEM_ENABLE_QUICK_PAY_BUTTON = 2;
        static final int MSG_OEM_DISABLE_QUICK_PAY_BUTTON = 3;
        static final int MSG_OEM_GET_ONLINE_CONFIG = 4;

        public OpQuickPayHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_OEM_START_QUICK_PAY:
                // A nonzero arg1 marks a start from the F2 key, and startQuickPay treats that as a
                // forced unlock.
                startQuickPay(mQuickPayDefault, msg.arg1 != 0, false);
                break;

            case MSG_OEM_ENABLE_QUICK_PAY_BUTTON:
                IBinder appToken = null;
                try {
                    // obj carries the focused window's app token. If marking it fails, the error
                    // is logged and the button is still enabled.
                    appToken = (IBinder) msg.obj;
                    if (appToken != null) {
                        OpWindowState.addNoHistory(appToken);
                    }
                } catch (Exception ex) {
                    Slog.w(TAG, "Could not add NoHistory for " + appToken, ex);
                }
                enableQuickPayButton();
                break;

            case MSG_OEM_DISABLE_QUICK_PAY_BUTTON:
                disableQuickPayButton();
                break;

            case MSG_OEM_GET_ONLINE_CONFIG:
                // Fetches the named config synchronously on this thread and applies it in the same
                // way as observer updates.
                ConfigGrabber configGrabber = new ConfigGrabber(mContext, QUICKPAY_APPS_CONFIG_NAME);
                resolveQuickPayConfigFromJSON(configGrabber.grabConfig());
                break;
            }
        }
    }

    // ONLINE CONFIG UPDATER
    class QuickPayConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(JSONArray content) {
            resolveQuickPayConfigFromJSON(content);
        }
    }

    /**
     * Each resource entry is "package;target;default;mode". For example,
     * "pkg;com.x.Pay;default;class" gives className com.x.Pay, tartgetClassName "pkg/com.x.Pay"
     * and isDefault true. A mode other than "systemui" or "class" replaces tartgetClassName with
     * that string.
     */
    public void initOpQuickPay(Context context, Handler handler, int currentUserId) {
        mContext = context;
        mHandler = handler;
        mCurrentUserId = currentUserId;
        mOpPhoneWindowManager = (OpPhoneWindowManager)OpPhoneWindowManagerInjector.getInstance();

        ArrayList<String> compatibleList = new ArrayList<String>(Arrays.asList(mContext.getResources().getStringArray(IS_CHINA ? 84017206
                : 84017205)));
        // Counts every entry, including ones dropped below for having fewer than four fields.
        sSupportQuickPayNum = compatibleList.size();
        mPaymentApps = new ArrayList<OPQuickPayConfig>();
        for (int i = 0; i < compatibleList.size(); i++) {
            String config = compatibleList.get(i);
            String[] splitStr = config.split(";"); //packagename;classname;default;systemui/class/target
            if (splitStr.length >= 4) {
                OPQuickPayConfig tmp = new OPQuickPayConfig();
                tmp.index = i;
                tmp.packageName = splitStr[0];
                // "sdk" means the app is launched through the fixed quick-pay activity with an
                // index extra. A value containing "://" is opened as a URI, and anything else is
                // an activity class name.
                if (splitStr[1].equals("sdk")) {
                    tmp.isSDKstart = true;
                } else {
                    if (splitStr[1].contains("://")) {
                        tmp.urlScheme = splitStr[1];
                    } else {
                        tmp.className = splitStr[1];
                        tmp.tartgetClassName = tmp.packageName + "/" + tmp.className;
                    }
                }
                if ("default".equals(splitStr[2])) {
                    tmp.isDefault = true;
                }
                if ("systemui".equals(splitStr[3])) {
                    tmp.isSystemUIstart = true;
                } else {
                    if (!"class".equals(splitStr[3])) {
                        tmp.tartgetClassName = splitStr[3];
                    }
                }
                mPaymentApps.add(tmp);
            }
        }

        // The thread is created only once, so a repeated init reuses the existing handler.
        if (mOpQuickPayHandler == null) {
            HandlerThread quickPayThread = new HandlerThread("QuickPayThread");
            quickPayThread.start();
            mOpQuickPayHandler = new OpQuickPayHandler(quickPayThread.getLooper());
        }

        getWindowManager(); //get mWindowManager
        // Registers for later config pushes first, then posts a one-time fetch so the current
        // online config is applied on the quick-pay thread.
        mQuickPayConfigObserver = new ConfigObserver(mContext, mHandler, new QuickPayConfigUpdater(), QUICKPAY_APPS_CONFIG_NAME);
        mQuickPayConfigObserver.register();
        mOpQuickPayHandler.sendEmptyMessage(OpQuickPayHandler.MSG_OEM_GET_ONLINE_CONFIG);
    }

    /**
     * Retries a failed launch of the selected app from its launcher intent. It does so only within
     * the deadline, only while no quick-pay window has taken focus yet, and only when the failing
     * name (if given) contains the package name.
     */
    public void notifyAppLaunchFailedLw(final String name) {
        final int which = mQuickPayWhich;
        if (which != -1
            && mPaymentApps.size() >= sSupportQuickPayNum
            && SystemClock.uptimeMillis() < mQuickPayMaxWaitTime) {
            String pkg = mPaymentApps.get(which).packageName;
            Slog.d(TAG, "App Launch Failed, restart: " + name + " mQuickPayFocusWin=" + mQuickPayFocusWin);
            if (mQuickPayFocusWin != null && !mQuickPayFocusWin.isEmpty()) {
                return;
            }
            if (name != null && !name.contains(pkg)) {
                return;
            }
            // Clears the whole session, which sets mQuickPayWhich to -1. Later failures then fail
            // the first check, so each start gets at most one retry.
            clearQuickPaySwitch(true);
            final Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    applicationInfo = mContext.getPackageManager().getApplicationInfo(pkg, 0);
                    mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                } catch (Exception e) {
                    Slog.w(TAG, "notifyAppLaunchFailedLw: unable to getApplicationInfo ", e);
                }
                // Posted to mHandler, where the app's process is killed before the launcher intent
                // starts, so the retry begins in a new process. A failed kill is logged and the
                // launch still happens.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (applicationInfo != null && mActivityManager != null) {
                                ActivityManager.getService().killApplicationProcess(applicationInfo.processName, applicationInfo.uid);
                            }
                        } catch (Exception e) {
                            Slog.w(TAG, "notifyAppLaunchFailedLw: killApplicationProcess failed ", e);
                        }
                        mOpPhoneWindowManager.startActivityAsUser(intent, UserHandle.CURRENT);
                    }
                });
            }
        }
    }

    /**
     * Tracks focus while a session is active. A window counts as the quick-pay window when its
     * title contains the entry's tartgetClassName, for example the title "pkg/com.x.Pay" for
     * target "pkg/com.x.Pay".
     */
    public void focusChangedLw(WindowManagerPolicy.WindowState beforeFocus, WindowManagerPolicy.WindowState afterFocus) {
        if (mQuickPayWhich != -1 && mPaymentApps.size() >= sSupportQuickPayNum) {
            String title = afterFocus != null ? OpWindowState.getAttrs(afterFocus).getTitle().toString() : "";
            boolean isQuickPayWindow = (title != null && title.contains(mPaymentApps.get(mQuickPayWhich).tartgetClassName));
            // Status bar and system dialog windows, which include the chooser dialog, do not count
            // as leaving the app. Opening the chooser therefore keeps the session alive.
            boolean isFocusChanged = (afterFocus != null && !isQuickPayWindow
                    && OpWindowState.getAttrs(afterFocus).type != WindowManager.LayoutParams.TYPE_STATUS_BAR
                    && OpWindowState.getAttrs(afterFocus).type != WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            Slog.d(TAG, "focusChangedLw mQuickPayFocusWin=" + mQuickPayFocusWin
                    + " mQuickPayWhich=" + mQuickPayWhich
                    + " newFocus=" + afterFocus
                    + " lastFocus=" + beforeFocus
                    + " isFocusChanged=" + isFocusChanged
                    + " mQuickPayFocusWinPid=" + mQuickPayFocusWinPid);
            if (isQuickPayWindow) {
                if (afterFocus != null) {
                    // The first focused quick-pay window records its pid. A later one with a
                    // different pid means the app now runs in another process, so tracking is
                    // reset and the app is relaunched from its launcher intent on mHandler.
                    if (mQuickPayFocusWinPid == 0) {
                        mQuickPayFocusWinPid = OpWindowState.getWindowPid(afterFocus);
                    } else {
                        int focusWinPid = OpWindowState.getWindowPid(afterFocus);
                        if (mQuickPayFocusWinPid != focusWinPid) {
                            mQuickPayFocusWin = "";
                            mQuickPayFocusWinPid = 0;
                            final Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mPaymentApps.get(mQuickPayWhich).packageName);
                            if (intent != null) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Slog.d(TAG, "FocusWindow pid changed, restart: " + intent);
                                        mOpPhoneWindowManager.startActivityAsUser(intent, UserHandle.CURRENT);
                                    }
                                });
                            }
                        }
                    }
                    // When the focused quick-pay window differs from the recorded one, pending
                    // enable and disable messages are dropped and a fresh enable is posted with
                    // the window's app token. This shows the button once for each new quick-pay
                    // window.
                    String focusKey = Integer.toHexString(System.identityHashCode(afterFocus));
                    if (mQuickPayFocusWin == "" || (!focusKey.equals(mQuickPayFocusWin) && mOpQuickPayHandler != null)) {
                          mQuickPayFocusWin = focusKey;
                        mOpQuickPayHandler.removeMessages(OpQuickPayHandler.MSG_OEM_DISABLE_QUICK_PAY_BUTTON);
                        mOpQuickPayHandler.removeMessages(OpQuickPayHandler.MSG_OEM_ENABLE_QUICK_PAY_BUTTON);
                        mOpQuickPayHandler.obtainMessage(OpQuickPayHandler.MSG_OEM_ENABLE_QUICK_PAY_BUTTON,
                                OpWindowState.getAppToken(afterFocus)).sendToTarget();
                    }
                }
            } else if (isFocusChanged && mQuickPayFocusWin != "") {
                clearQuickPaySwitch(false);
            }
        }

    }

    /**
     * Uses the unrestricted frame, so the size covers the whole display area that layout sees.
     */
    public void beginLayoutLw(DisplayFrames displayFrames, int layoutMode) {
        mScreenWidth = displayFrames.mUnrestricted.width();
        mScreenHeight = displayFrames.mUnrestricted.height();
    }

    /**
     * Reloads the enable flag, default app index and fingerprint actions on every call. The saved
     * button position is read only while the in-memory position is still 0,0.
     */
    public void updateSettings(ContentResolver resolver) {
        mQuickPayEnabled = 0 != Settings.Secure.getInt(resolver, "op_quickpay_enable", 0);
        mQuickPayDefault = Settings.Secure.getInt(resolver, "op_quickpay_default_way", 0);
        Slog.i(TAG, "ScreenOff enabled=" + mQuickPayEnabled + " which=" + mQuickPayDefault);
        if (mQuickPayBtnX == 0 && mQuickPayBtnY == 0) {
            String loadXY = Settings.System.getString(resolver, "quickpay_button_xy");
            if (loadXY != null) {
                // The stored value is "x,y". For example, "900,1500" gives mQuickPayBtnX 900 and
                // mQuickPayBtnY 1500, and a value with fewer than two parts is ignored.
                String[] loadXYArray = loadXY.split(",");
                if (loadXYArray.length >= 2) {
                    mQuickPayBtnX = Integer.parseInt(loadXYArray[0]);
                    mQuickPayBtnY = Integer.parseInt(loadXYArray[1]);
                }
            }
            Slog.i(TAG, "loadXY=" + loadXY);
        }
        mLongPressOnFingerprintBehavior = Settings.System.getInt(resolver, "op_fingerprint_long_press_action", 0);
        mFingerprintForShotEnabled = Settings.System.getInt(resolver, "op_fingerprint_long_press_camera_shot", 0) != 0;
    }

    /**
     * Watches the four settings that updateSettings reads, for all users. The saved button
     * position key is not watched.
     */
    public void registerObserver(ContentResolver resolver, ContentObserver contentObserver) {
        resolver.registerContentObserver(Settings.Secure.getUriFor("op_quickpay_enable"),
                false, contentObserver, UserHandle.USER_ALL);
        resolver.registerContentObserver(Settings.Secure.getUriFor("op_quickpay_default_way"),
                false, contentObserver, UserHandle.USER_ALL);
        resolver.registerContentObserver(Settings.System.getUriFor("op_fingerprint_long_press_action"),
                false, contentObserver, UserHandle.USER_ALL);
        resolver.registerContentObserver(Settings.System.getUriFor("op_fingerprint_long_press_camera_shot"),
                false, contentObserver, UserHandle.USER_ALL);
    }

    /**
     * Returns 0 for F2 and F3, which it always consumes, and -1 for every other key. Home, Recents
     * and Back can cancel a session but still return -1, so they keep their normal behaviour.
     */
    public int interceptKeyBeforeQueueing(KeyEvent event, boolean down, boolean interactive,
            WindowManagerPolicy.WindowState win, KeyguardServiceDelegate delegate) {
        switch(event.getKeyCode()) {
        case KeyEvent.KEYCODE_HOME:
        case KeyEvent.KEYCODE_APP_SWITCH:
            if (mQuickPayWhich != -1 && down) {
                Slog.d(TAG, "Cancelled by " + event);
                clearQuickPaySwitch(true);
            }
            break;
        // When enabled and the focused window belongs to a specific camera package, F3 becomes a
        // virtual camera key instead of the configured action.
        case KeyEvent.KEYCODE_F3:
            if (down) {
                if (mFingerprintForShotEnabled && win != null
                        && "com.ixlalor.camera".equals(win.getOwningPackage())) {
                    mOpPhoneWindowManager.triggerVirtualKeypress(KeyEvent.KEYCODE_CAMERA);
                    return 0;
                }
                // quick pay from the fingerprint needs an interactive screen and the owner user
                if (mLongPressOnFingerprintBehavior == KEY_ACTION_QUICK_PAY
                        && (!interactive || mCurrentUserId != UserHandle.USER_OWNER)) {
                    return 0;
                }
                Slog.i(TAG, "long press on FP: " + mLongPressOnFingerprintBehavior);
                // Any non-zero behaviour gets long-press haptic feedback and is then dispatched,
                // and only behaviour 11 is handled here.
                if (KEY_ACTION_NOTHING != mLongPressOnFingerprintBehavior) {
                    mOpPhoneWindowManager.performHapticFeedback(Process.myUid(), mContext.getOpPackageName(), HapticFeedbackConstants.LONG_PRESS, false, "Quick Pay FP longpress", false);
                    performKeyAction(mLongPressOnFingerprintBehavior, event, delegate);
                }
            }
            return 0;
        case KeyEvent.KEYCODE_BACK:
            if (mQuickPayWhich != -1 && down) {
                Slog.d(TAG, "Cancelled by " + event + " focus=" + win);
                // Back inside a system dialog, such as the chooser, leaves the session untouched,
                // so it only closes the dialog.
                if (win != null && OpWindowState.getAttrs(win).type != WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG) {
                    // Goes home only when the button window is attached and the session was
                    // started from the chooser. Otherwise Back just clears the focus tracking.
                    if (mQuickPayBtnView != null && mQuickPayBtnView.getParent() != null) {
                        // back to home screen if the focused window is still quick pay window
                        if (mQuickPayBtnLaunched)
                            mOpPhoneWindowManager.launchHomeFromHotKey(Display.DEFAULT_DISPLAY, true, false);
                    }
                    clearQuickPaySwitch(false);
                }
            }
            break;
        // Starts quick pay only when the setting is enabled, the key is pressed down and the
        // screen is interactive.
        case KeyEvent.KEYCODE_F2:
            if (mQuickPayEnabled && down && interactive) {
                performKeyAction(KEY_ACTION_QUICK_PAY, event, delegate);
            }
            return 0;
        }
        return -1;
    }

    /**
     * Looks up the window manager lazily and caches it, and initOpQuickPay calls this once to fill
     * the cache.
     */
    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * F2 starts quick pay even while the keyguard is showing. Other keys start it only when no
     * keyguard delegate exists or the keyguard is hidden.
     */
    private void performKeyAction(int behavior, KeyEvent event, KeyguardServiceDelegate delegate) {
        switch(behavior) {
        case KEY_ACTION_QUICK_PAY:
            int code = event.getKeyCode();
            Slog.i(TAG, "KEY_ACTION_QUICK_PAY code=" + code);
            if (code == KeyEvent.KEYCODE_F2 || delegate == null || !delegate.isShowing()) {
                if (mOpQuickPayHandler != null) {
                    // Dropping any queued start first collapses repeated presses into one pending
                    // launch.
                    mOpQuickPayHandler.removeMessages(OpQuickPayHandler.MSG_OEM_START_QUICK_PAY);
                    mOpQuickPayHandler.obtainMessage(OpQuickPayHandler.MSG_OEM_START_QUICK_PAY, code == KeyEvent.KEYCODE_F2 ? 1 : 0, 0).sendToTarget();
                }
            } else {
                Slog.i(TAG, "Keyguard is showing, skip to start QuickPay.");
            }
            break;
        default:
            // Every behaviour other than quick pay is handed to the window manager's own
            // key-action handling.
            mOpPhoneWindowManager.performKeyAction(behavior, event);
            break;
        }
    }

    /**
     * Returns true only when the installed version is lower than the config version. Versions are
     * compared part by part, and missing parts count as 0. For example, "8.0.3" against "8.0.10"
     * compares 3 < 10 and returns true, while "8.1" against "8.1.0" is equal and returns false.
     */
    private boolean isNewConfig(String packageName, String configVersion) {
        if (isPackageAvailable(packageName) && configVersion != "") {
            try {
                PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
                String versionName = "";
                if (pinfo != null) {
                    versionName = pinfo.versionName;
                    String[] nowVersionArray = versionName.split("\\.");
                    String[] configVersionArray = configVersion.split("\\.");
                    int len = Math.max(nowVersionArray.length, configVersionArray.length);
                    for (int i = 0; i < len; ++i) {
                        // A non-numeric part throws here. The catch logs it and the method returns
                        // false, so that config entry is not applied.
                        int nowV = i < nowVersionArray.length ? Integer.parseInt(nowVersionArray[i]) : 0;
                        int newV = i < configVersionArray.length ? Integer.parseInt(configVersionArray[i]) : 0;

                        if (nowV < newV) {
                            return true;
                        } else if (nowV > newV) {
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                Slog.w(TAG, "isNewConfig fail ", e);
            }
        }
        return false;
    }

    /**
     * Each string in "value" has the four resource fields plus a version in field 4. An entry
     * replaces position index when the package currently stored there is installed at a lower
     * version.
     */
    private void updateQuickPayIfNeed(int index, JSONObject config) throws JSONException {
        JSONArray whiteAppListJsonArray = config.getJSONArray("value");
        for (int i = 0; i < whiteAppListJsonArray.length(); i++) {
            String appJsonString = whiteAppListJsonArray.getString(i);
            String[] splitStr = appJsonString.split(";");
            if (splitStr.length >= 5 && mPaymentApps.size() >= sSupportQuickPayNum
                    && isNewConfig(mPaymentApps.get(index).packageName, splitStr[4])) {
                // A new object is built, so the cached icon and display name are dropped.
                // getAvailablePayApps reloads them on its next call.
                OPQuickPayConfig tmp = new OPQuickPayConfig();
                tmp.index = mPaymentApps.get(index).index;
                tmp.packageName = splitStr[0];
                if (splitStr[1].equals("sdk")) {
                    tmp.isSDKstart = true;
                } else {
                    if (splitStr[1].contains("://")) {
                        tmp.urlScheme = splitStr[1];
                    } else {
                        tmp.className = splitStr[1];
                        tmp.tartgetClassName = tmp.packageName + "/" + tmp.className;
                    }
                }
                if ("default".equals(splitStr[2])) {
                    tmp.isDefault = true;
                }
                if ("systemui".equals(splitStr[3])) {
                    tmp.isSystemUIstart = true;
                } else {
                    if (!"class".equals(splitStr[3])) {
                        tmp.tartgetClassName = splitStr[3];
                    }
                }
                // Several matching strings in one array overwrite each other in order. Each check
                // uses the package stored at that moment, so the last applicable one wins.
                mPaymentApps.set(index, tmp);
                Slog.v(TAG, "update " + index + " to " + appJsonString);
            }
        }
    }

    /**
     * Maps each config object's name to a fixed list position. The table with six positions
     * applies only for the region build with exactly six resource entries.
     */
    private void resolveQuickPayConfigFromJSON(JSONArray onlineConfigArray) {
        if (onlineConfigArray != null) {
            try {
                // A malformed object, including one without a name, throws and stops the loop.
                // Entries applied before it stay in place.
                for (int i = 0; i < onlineConfigArray.length(); ++i) {
                    JSONObject tmp = onlineConfigArray.getJSONObject(i);
                    if (IS_CHINA && sSupportQuickPayNum == 6) {
                        if (tmp.getString("name").equals("op_quick_pay_wechat_qrcode_config")) {
                            updateQuickPayIfNeed(0, tmp);
                        } else if (tmp.getString("name").equals("op_quick_pay_wechat_transit_qrcode_config")) {
                            updateQuickPayIfNeed(1, tmp);
                        } else if (tmp.getString("name").equals("op_quick_pay_wechat_scanning_config")) {
                            updateQuickPayIfNeed(2, tmp);
                        } else if (tmp.getString("name").equals("op_quick_pay_alipay_qrcode_config")) {
                            updateQuickPayIfNeed(3, tmp);
                        } else if (tmp.getString("name").equals("op_quick_pay_alipay_scanning_config")) {
                            updateQuickPayIfNeed(4, tmp);
                        } else if (tmp.getString("name").equals("op_quick_pay_paytm_config")) {
                            updateQuickPayIfNeed(5, tmp);
                        }
                    } else {
                        if (tmp.getString("name").equals("op_quick_pay_wechat_qrcode_config")) {
                            updateQuickPayIfNeed(0, tmp);
                        } else if (tmp.getString("name").equals("op_quick_pay_wechat_scanning_config")) {
                            updateQuickPayIfNeed(1, tmp);
                        } else if (tmp.getString("name").equals("op_quick_pay_alipay_qrcode_config")) {
                            updateQuickPayIfNeed(2, tmp);
                        } else if (tmp.getString("name").equals("op_quick_pay_alipay_scanning_config")) {
                            updateQuickPayIfNeed(3, tmp);
                        } else if (tmp.getString("name").equals("op_quick_pay_paytm_config")) {
                            updateQuickPayIfNeed(4, tmp);
                        }
                    }
                }
                Slog.v(TAG, "[OnlineConfig] QuickPayConfigUpdater updated complete");
            } catch (JSONException e) {
                Slog.e(TAG, "[OnlineConfig] QuickPayConfigUpdater, error message:" + e.getMessage());
            } catch (Exception e) {
                Slog.e(TAG, "[OnlineConfig] QuickPayConfigUpdater, error message:" + e.getMessage());
            }
        }
    }

    /**
     * Runs only for the owner user with a complete list. If the requested package is unavailable,
     * it falls back to the first other available entry marked default. For example, if which=2 is
     * uninstalled and entries 0 and 3 are default with 0 installed, it launches 0.
     */
    private void startQuickPay(int which, boolean isForceUnlock, boolean fromButton) {
        try {
            if (mPaymentApps.size() >= sSupportQuickPayNum
                    && mCurrentUserId == UserHandle.USER_OWNER) {
                mQuickPayBtnLaunched = fromButton;
                Slog.d(TAG, "startQuickPay which=" + which + " unlocked=" + isForceUnlock + " fromButton=" + fromButton);
                boolean canStart = isPackageAvailable(mPaymentApps.get(which).packageName);
                if (!canStart) {
                    for (int i = 0; i < mPaymentApps.size(); i++) {
                        if (which != i) {
                            OPQuickPayConfig tmp = mPaymentApps.get(i);
                            if (tmp.isDefault && isPackageAvailable(tmp.packageName)) {
                                which = i;
                                canStart = true;
                                Slog.i(TAG, "startQuickPay new which=" + which);
                                break;
                            }
                        }
                    }
                }
                if (canStart) {
                    // Ends any previous session and removes its button before recording the new
                    // index and a deadline 10000 ms ahead.
                    clearQuickPaySwitch(true);
                    mQuickPayWhich = which;
                    mQuickPayMaxWaitTime = SystemClock.uptimeMillis() + 10000;
                    OPQuickPayConfig tmpConfig = mPaymentApps.get(which);
                    // mark the package as passed for the app locker
                    if (isForceUnlock) {
                        OpAppLockerInjector.addAppLockerPassedPackage(new StringBuilder().append(tmpConfig.packageName).append("0").toString());
                        mOpPhoneWindowManager.performHapticFeedback(Process.myUid(), mContext.getOpPackageName(), HapticFeedbackConstants.LONG_PRESS, false, "QuickPay start", false);
                    }
                    Intent intent = null;
                    // SDK entries open the fixed quick-pay activity with the index as an extra.
                    // Class entries open the activity directly or go through the system UI path.
                    // URI entries open a VIEW intent with CLEAR_TOP instead of CLEAR_TASK.
                    if (tmpConfig.isSDKstart) {
                        intent = new Intent();
                        intent.setClassName(QUICK_PAY_PACKAGE_NAME, QUICK_PAY_CLASS_NAME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra(OP_QUICK_PAY_COMPONENT, which);
                        mOpPhoneWindowManager.startActivityAsUser(intent, UserHandle.CURRENT);
                    } else {
                        if (tmpConfig.className != null) {
                            if (tmpConfig.isSystemUIstart) {
                                startQuickPayBySystemUI(which);
                            } else {
                                intent = new Intent();
                                intent.setClassName(tmpConfig.packageName, tmpConfig.className);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mOpPhoneWindowManager.startActivityAsUser(intent, UserHandle.CURRENT);
                            }
                        } else {
                            if (tmpConfig.urlScheme != null) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpConfig.urlScheme));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mOpPhoneWindowManager.startActivityAsUser(intent, UserHandle.CURRENT);
                            }
                        }
                    }
                } else {
                    // Shown when neither the requested app nor any default app is available. All
                    // exceptions in this method are logged and not rethrown.
                    Toast.makeText(mContext, 84869455, Toast.LENGTH_SHORT).show();
                    Slog.w(TAG, "startQuickPay have no installed app.");
                }
            }
        } catch (Exception e) {
            Slog.w(TAG, "startQuickPay failed " + e);
        }
    }

    /**
     * Obtains the window manager's status bar service if it is not yet held, and logs any failure
     * together with the requested index.
     */
    private void startQuickPayBySystemUI(int which) {
        Slog.i(TAG, "startQuickPayBySystemUI() which=" + which);
        try {
            if (mOpPhoneWindowManager.mStatusBarService == null) {
                mOpPhoneWindowManager.getStatusBarService();
            }
        } catch(Exception ex) {
            Log.w(TAG, "Failed to startQuickPay which="+which, ex);
        }
    }

    /**
     * Returns the available entries in list order and attaches each one's display name from the
     * position-matched name array. Each icon is loaded once, given square bounds from a dimension
     * resource, and cached on the entry.
     */
    private ArrayList<OPQuickPayConfig> getAvailablePayApps() {
        mPaymentAppsName = new ArrayList<String>(Arrays.asList(mContext.getResources().getStringArray(
                IS_CHINA ? 84017208
                : 84017207)));
        ArrayList<OPQuickPayConfig> dialoglist = new ArrayList<OPQuickPayConfig>();
        for (int i = 0; i < mPaymentApps.size(); i++) {
            OPQuickPayConfig app = mPaymentApps.get(i);
            if (isPackageAvailable(app.packageName)) {
                dialoglist.add(app);
                app.switchName = mPaymentAppsName.get(i);
                if (app.appIcon == null) {
                    Drawable icon = getApplicationIcon(app.packageName);
                    if (icon != null) {
                        int iconSize = mContext.getResources().getDimensionPixelSize(84279509);
                        icon.setBounds(0, 0, iconSize, iconSize);
                        app.appIcon = icon;
                    }
                }
            }
        }
        return dialoglist;
    }

    /**
     * Returns null when the package manager cannot resolve the icon, and getAvailablePayApps then
     * leaves the icon unset.
     */
    private Drawable getApplicationIcon(String packageName) {
        try {
            return mContext.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception e) {
            Log.d(TAG, "getApplicationIcon failed: " + packageName, e);
            return null;
        }
    }

    /**
     * True only when the package resolves and its application is enabled. A missing package or any
     * lookup error is logged and yields false.
     */
    private boolean isPackageAvailable(String packageName) {
        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo != null && applicationInfo.enabled) {
                return true;
            }
        } catch (Exception e) {
            Slog.w(TAG, "isPackageAvailable: failed Package: " + packageName, e);
        }
        Slog.w(TAG, "Package: " + packageName + " is not available.");
        return false;
    }

    /**
     * Adds the floating button only when at least two payment apps are available. The view is
     * built once and reused until disableQuickPayButton drops it.
     */
    private void enableQuickPayButton() {
        if (getAvailablePayApps().size() < 2) {
            return;
        }
        if (mQuickPayBtnView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mQuickPayBtnView = inflater.inflate(84607112, null);
            mFloatingButton = (ImageButton) mQuickPayBtnView.findViewById(84410726);
            mFloatingButtonBG = (ImageView) mQuickPayBtnView.findViewById(84410727);
            // A non-focusable system alert window does not take focus from the payment app, so
            // focusChangedLw keeps treating the app as focused.
            mWindowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            mWindowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            mWindowParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            mWindowParams.setTitle("QuickPayBall");
            mWindowParams.format = PixelFormat.TRANSPARENT;
            mWindowParams.windowAnimations = com.android.internal.R.style.Animation_Toast;
            mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
            int margin = mContext.getResources().getDimensionPixelSize(84279765);
            Drawable bg = mContext.getResources().getDrawable(84345507);
            // The window is 1.1 times the background drawable, which leaves room for the 1.1
            // scale-up on touch.
            mWindowParams.width = (int)(1.1*bg.getIntrinsicWidth()); //1.1 times larger than background
            mWindowParams.height = (int)(1.1*bg.getIntrinsicHeight());
            if (mQuickPayBtnX == 0 && mQuickPayBtnY == 0) {
                // The default position is the bottom-right corner inside the margin. For example,
                // a width of 1080, a margin of 30 and a window width of 150 give x = 900.
                mWindowParams.x = mScreenWidth - margin - mWindowParams.width;
                mWindowParams.y = mScreenHeight - margin - mWindowParams.height;
            } else {
                mWindowParams.x = mQuickPayBtnX;
                mWindowParams.y = mQuickPayBtnY;
            }
            mFloatingButton.setOnTouchListener(new View.OnTouchListener(){
                    private int initialX;
                    private int initialY;
                    private float initialTouchX;
                    private float initialTouchY;
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                        // Starts the press scale-up and records the window and raw touch positions
                        // that ACTION_MOVE offsets from.
                        case MotionEvent.ACTION_DOWN:
                            if (mScaleAnimation != null) mScaleAnimation.cancel();
                            mScaleAnimation = ObjectAnimator.ofPropertyValuesHolder(mFloatingButtonBG,
                                PropertyValuesHolder.ofFloat("scaleX", 1.1f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.1f));
                            mScaleAnimation.setDuration(225);
                            mScaleAnimation.start();
                            initialX = mWindowParams.x;
                            initialY = mWindowParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            if (mScaleAnimation != null) mScaleAnimation.cancel();
                            mScaleAnimation = ObjectAnimator.ofPropertyValuesHolder(mFloatingButtonBG,
                                PropertyValuesHolder.ofFloat("scaleX", 1.0f),
                                PropertyValuesHolder.ofFloat("scaleY", 1.0f));
                            mScaleAnimation.setDuration(225);
                            mScaleAnimation.start();
                            // Movement is measured on the window position, which ACTION_MOVE
                            // updates. A release under 10 px of total movement and under 250 ms
                            // counts as a tap and opens the chooser.
                            int distanceX = Math.abs(mWindowParams.x - initialX);
                            int distanceY = Math.abs(mWindowParams.y - initialY);
                            long dur = event.getEventTime() - event.getDownTime();
                            if ((distanceX + distanceY) < 10 && dur < 250) {
                                Slog.i(TAG, "show switch dialog mQuickPayWhich=" + mQuickPayWhich);
                                // Only one chooser exists at a time, because the dismiss listener
                                // clears the reference.
                                if (mQuickPayAlertDialog == null) {
                                    AlertDialog.Builder builder = null;
                                    final int resId;
                                    // Picks the dark dialog theme when the night UI mode is
                                    // active, and uses the same theme for the list rows.
                                    if ((mContext.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                                        resId = 84934675;
                                    } else {
                                        resId = 84934667;
                                    }
                                    builder = new AlertDialog.Builder(mContext, resId);
                                    builder.setTitle(84869456);
                                    final ArrayList<OPQuickPayConfig> availableApps = getAvailablePayApps();
                                    int nowWhich=0;
                                    String[] availableAppsList = new String[availableApps.size()];
                                    for (int i = 0; i < availableApps.size(); i++) {
                                        OPQuickPayConfig tmp = availableApps.get(i);
                                        // Pre-selects the row of the running app. If that app is
                                        // no longer available, the first row is selected.
                                        if (tmp.index == mQuickPayWhich) {
                                            nowWhich = i;
                                        }
                                        availableAppsList[i] = tmp.switchName;
                                    }
                                    final int nowWhichValue = nowWhich;
                                    Context themedContext = new ContextThemeWrapper(mContext, resId);
                                    ListAdapter listAdapter = new ArrayAdapter<String>(themedContext, 84607113, 84410725, availableAppsList) {
                                        @Override
                                        public View getView(final int position, View convertView, ViewGroup parent) {
                                            View view = super.getView(position, convertView, parent);
                                            // Marks the pre-selected row as checked and puts each
                                            // app's cached icon at the start of its row text.
                                            if (position == nowWhichValue) {
                                                CheckedTextView checkTextView = (CheckedTextView)view.findViewById(84410724);
                                                checkTextView.setChecked(true);
                                            }
                                            CheckedTextView checkTextView = (CheckedTextView)view.findViewById(84410725);
                                            checkTextView.setCompoundDrawablesRelative(availableApps.get(position).appIcon, null, null, null);
                                            return view;
                                        }
                                    };
                                    builder.setSingleChoiceItems(listAdapter, nowWhichValue, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Maps the chosen row back to the entry's list index
                                                // and starts it as a button launch, which replaces
                                                // the current session.
                                                startQuickPay(availableApps.get(which).index, false, true);
                                            }
                                        });
                                    mQuickPayAlertDialog = builder.create();
                                    // The system dialog type is one of the window types
                                    // focusChangedLw ignores, so opening the chooser does not end
                                    // the session.
                                    mQuickPayAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
                                    mQuickPayAlertDialog.getWindow().setTitle("QuickPayChooser");
                                    mQuickPayAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            public void onDismiss(final DialogInterface dialog) {
                                                mQuickPayAlertDialog = null;
                                            }
                                        });
                                    mQuickPayAlertDialog.show();
                                }
                            }
                            // snap to left or right side edge
                            int newX = (mWindowParams.x < mScreenWidth / 2) ? margin
                                   : (mScreenWidth - mWindowParams.width - margin);
                            mMoveEdgeAnimator = ValueAnimator.ofInt(mWindowParams.x, newX);
                            mMoveEdgeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        // Animation frames are applied only while the view is
                                        // still attached, so removing the button mid-animation
                                        // stops the position updates.
                                        if (mQuickPayBtnView != null && mQuickPayBtnView.getParent() != null) {
                                            mWindowParams.x = (Integer) animation.getAnimatedValue();
                                            getWindowManager().updateViewLayout(mQuickPayBtnView, mWindowParams);
                                        }
                                    }
                                });
                            mMoveEdgeAnimator.setDuration(225);
                            mMoveEdgeAnimator.start();
                            // The final target is stored and persisted as "x,y" at once, before
                            // the snap animation finishes.
                            mQuickPayBtnX = newX;
                            mQuickPayBtnY = mWindowParams.y;
                            Settings.System.putString(mContext.getContentResolver(), "quickpay_button_xy", mQuickPayBtnX + "," + mQuickPayBtnY);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // Moves the window by the raw touch offset since ACTION_DOWN. Layout
                            // updates are skipped when the view is detached.
                            mWindowParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            mWindowParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            if (mQuickPayBtnView != null && mQuickPayBtnView.getParent() != null) {
                                getWindowManager().updateViewLayout(mQuickPayBtnView, mWindowParams);
                            }
                            return true;
                    }
                    // Other touch actions are not consumed.
                    return false;
                }
            });
            getWindowManager().addView(mQuickPayBtnView, mWindowParams);
            Slog.i(TAG, "Ball enabled");
        }
    }

    /**
     * Drops the view reference after removing it, so the next enable builds a fresh window at the
     * current saved position. Any open chooser is dismissed as well.
     */
    private void disableQuickPayButton() {
        if (mQuickPayBtnView != null) {
            if (mQuickPayBtnView.getParent() != null)
                getWindowManager().removeView(mQuickPayBtnView);
            mQuickPayBtnView = null;
        }
        if (mQuickPayAlertDialog != null) {
            mQuickPayAlertDialog.dismiss();
        }
        Slog.i(TAG, "Ball disabled");
    }

    /**
     * With all=true the session ends. With all=false the selected app is kept and only the focus
     * tracking resets. Pending enables are cancelled before the disable is queued, so a queued
     * enable cannot re-add the button afterwards.
     */
    private void clearQuickPaySwitch(boolean all) {
        if (all) {
            mQuickPayWhich = -1;
        }
        mQuickPayFocusWin = "";
        mQuickPayFocusWinPid = 0;
        if (mOpQuickPayHandler != null) {
            mOpQuickPayHandler.removeMessages(OpQuickPayHandler.MSG_OEM_ENABLE_QUICK_PAY_BUTTON);
            mOpQuickPayHandler.sendEmptyMessage(OpQuickPayHandler.MSG_OEM_DISABLE_QUICK_PAY_BUTTON);
        }
    }

}
