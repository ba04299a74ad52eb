/*
 * Runs a landscape "quick reply" mode: a listed messaging app is kept in a freeform task of fixed
 * width on one side of the screen, and a listed input method is held to a strip on the other side
 * beside small system overlay buttons. Window and activity callbacks read the shared running flag
 * and the static size fields, and hand all view, task and process work to OpQuickReplyHandler,
 * whose thread owns every overlay view. The singleton needs setAMandWM and setDisplayFrames, then
 * systemReady, which creates the handler, reads settings and computes sizes, and only after that
 * bootComplete, which passes that handler to the online config observer. Sizes scale from the
 * shorter screen side relative to 1080 px and are recomputed on configuration changes.
 * mQuickReplyRunningApps and the package-list swaps share mQuickReplyLock.
 */
package com.android.server.wm;

import android.app.ActivityTaskManager;
import android.app.WindowConfiguration;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Slog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.ToastPresenter;

import com.android.internal.inputmethod.InputMethodInfoSafeList;
import com.android.internal.view.IInputMethodManager;
import com.android.server.LocalServices;
import com.android.server.am.ActivityManagerService;
import com.android.server.inputmethod.InputMethodManagerInternal;
import com.android.server.policy.OpPhoneWindowManagerInjector;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpQuickReply implements IOpQuickReply {
    private static final String TAG = "OpQuickReply";

    /**
     * Created lazily by getInstance under the class lock; the public constructor does not register
     * itself here.
     */
    private static OpQuickReply sInstance;
    /**
     * Written only by setQuickReplyRunning and read from the window manager, binder and handler
     * threads without a lock.
     */
    private boolean mIsQuickReplyRunning = false;
    /**
     * True only while tryExitQuickReply is switching the tracked records back to fullscreen, so
     * callers can tell an exit is in progress.
     */
    private boolean mIsQuickReplyExiting = false;

    private WindowManager mWindowManager;
    private Context mContext;
    private WindowManagerService mWMS;
    private ActivityManagerService mAMS;
    private SettingsObserver mSettingsObserver;
    private InputMethodManagerInternal mInputMethodManagerInternal;

    private OpQuickReplyHandler mOpQuickReplyHandler;
    private WindowManager.LayoutParams mWindowLayoutParams;
    private WindowManager.LayoutParams mImSettingsWindowLP;
    private WindowManager.LayoutParams mImSwitchWindowLP;
    /**
     * updateIMEcontrolParam returns early while this is null, so the IME controls window has no
     * computed position until setDisplayFrames has been called.
     */
    public DisplayFrames mDisplayFrames;

    /**
     * -1 guarantees that the first updateAllParam never matches the cached size. Height always
     * holds the longer side and width the shorter one, whatever the rotation: 2400x1080 and
     * 1080x2400 both give height 2400 and width 1080.
     */
    private int mScreenHeight = -1;
    private int mScreenWidth = -1;
    /**
     * The last record passed to setResumedApp. exitQuickReply checks its uid, and the exit message
     * uses its token and record.
     */
    private ActivityRecord mResumedApp;
    /**
     * Every record resumed while the mode runs, so that tryExitQuickReply can take all of them out
     * of freeform. Guarded by mQuickReplyLock.
     */
    private ArrayList<ActivityRecord> mQuickReplyRunningApps = new ArrayList<ActivityRecord>();
    /**
     * Mirrors the setting op_quickreply_ime_adjust. While it is false, isQuickReplyIME is always
     * false, so no IME is limited or killed, and getQuickReplyList(1) returns null.
     */
    private boolean mImeAdjustEnabled = true;
    private IInputMethodManager mInputMethodManager;
    /**
     * Static, so every instance shares it. It guards mQuickReplyRunningApps and the swap of the
     * package lists in resolveQuickReplyConfigFromJSON.
     */
    private static Object mQuickReplyLock = new Object();
    private ConfigObserver mQuickReplyConfigObserver;
    /**
     * Remembered by getQuickReplyOrientation for the case where the rotation is neither 90 nor
     * 270; the constructor seeds it.
     */
    private int mLastOrientation;

    /**
     * The first caller's context wins; later calls return the same object and ignore their
     * argument.
     */
    public static OpQuickReply getInstance(Context context) {
        synchronized(OpQuickReply.class) {
            if (sInstance == null) {
                sInstance = new OpQuickReply(context);
            }
            return sInstance;
        }
    }

    /**
     * Stores only the context. The handler, sizes and services come later from setAMandWM and
     * systemReady.
     */
    public OpQuickReply(Context context) {
        mContext = context;
        mLastOrientation = Configuration.ORIENTATION_PORTRAIT;
    }

    public float getIMDimAmount() {
        return IM_DIM_AMOUNT;
    }

    public void setDisplayFrames(DisplayFrames displayFrames) {
        mDisplayFrames = displayFrames;
    }

    public boolean isQuickReplyRunning() {
        return mIsQuickReplyRunning;
    }

    public boolean isQuickReplyExiting() {
        return mIsQuickReplyExiting;
    }

    /**
     * Exact string match against the current camera list, whose entries have the form
     * "package/activity" and which resolveQuickReplyConfigFromJSON may replace.
     */
    public boolean isInCameraActivityList(String packageName) {
        return sOemImCameraActivityList.contains(packageName);
    }

    private boolean isInIMEPackageList(String targetIME) {
        return sOemIMEPackageList.contains(targetIME);
    }

    public void setAMandWM(ActivityManagerService ams, WindowManagerService wms) {
        mAMS = ams;
        mWMS = wms;
    }

    /**
     * True for three fixed package names only; any other name, including null, gives false.
     */
    public boolean isForceShowStatusBar(String packageName) {
        if ("com.tencent.mobileqq".equals(packageName) ||
                "com.tencent.tim".equals(packageName) ||
                "com.tencent.mm".equals(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Only a false value acts: if the mode is running with a known resumed app, that app's task is
     * sent to the back and an exit is requested. Clearing the calling identity makes both the task
     * move and the uid check inside exitQuickReply see this process instead of the binder caller.
     */
    public void setKeyguardDone(boolean done) {
        final long origId = Binder.clearCallingIdentity();
        try {
            if (!done && mIsQuickReplyRunning && mResumedApp != null) {
                mAMS.moveActivityTaskToBack(mResumedApp.token, true);
                exitQuickReply();
            }
        } catch (Exception e) {
            Slog.w(TAG, "setKeyguardDone fail: ", e);
        } finally {
            Binder.restoreCallingIdentity(origId);
        }
    }

    /**
     * setQuickReplyResumed first recomputes the running flag from the focused app, so the branch
     * below sees the new state. While running, each new record is tracked once. Otherwise the mode
     * is torn down for earlier records. A null record throws inside the try and is only logged.
     */
    public void setResumedApp(ActivityRecord r) {
        try {
            if (Build.IS_DEBUGGABLE) {
                Slog.i(TAG, "setResumedApp app=" + r);
            }
            setQuickReplyResumed(r.token, r.packageName);
            if (mIsQuickReplyRunning) {
                // trace the new quick reply app, mainly for freeform app, or IM app start other app
                synchronized (mQuickReplyLock) {
                    if (!mQuickReplyRunningApps.contains(r)) {
                        // Records from the force-config package list get forceNewConfig set once,
                        // when they are first tracked.
                        if (sOemImForceConfigPackageList.contains(r.packageName)) {
                            if (Build.IS_DEBUGGABLE) {
                                Slog.i(TAG, "set force config for " + r);
                            }
                            ActivityRecordExt.of(r).forceNewConfig = true;
                        }
                        mQuickReplyRunningApps.add(r);
                    }
                }
            } else {
                tryExitQuickReply(r);
            }
            // Assigned last on purpose: tryExitQuickReply needs the previous resumed app to decide
            // whether anything ran before.
            mResumedApp = r;
        } catch (Exception e) {
            Slog.w(TAG, "setResumedApp fail: ", e);
        }
    }

    /**
     * Acts only when some app was resumed before, the mode is off and the new record is not a
     * listed IME, so showing the keyboard never ends the mode. The list is copied under the lock
     * and walked without it, so setResumedApp can still add records meanwhile. Only the copied
     * entries are removed afterwards, so records added during the walk stay tracked.
     */
    private void tryExitQuickReply(ActivityRecord r) {
        if (mResumedApp != null && !mIsQuickReplyRunning && !isQuickReplyIME(r.packageName)) {
            // exit quick reply,either go to home screen or switch to other fullscreen stack
            mIsQuickReplyExiting = true;
            // exit freeform mode for all apps
            final ArrayList<ActivityRecord> runningApps;
            synchronized (mQuickReplyLock) {
                runningApps = new ArrayList<ActivityRecord>(mQuickReplyRunningApps);
            }
            for (ActivityRecord appRecord : runningApps) {
                try {
                    // A record counts as freeform when either the record itself or its task is in
                    // freeform mode; the whole root task is then switched to fullscreen.
                    Task task = appRecord != null ? appRecord.getTask() : null;
                    if ((appRecord != null && appRecord.inFreeformWindowingMode()) ||
                            (task != null && task.inFreeformWindowingMode())) {
                        Task rootTask = appRecord.getRootTask();
                        rootTask.setWindowingMode(WindowConfiguration.WINDOWING_MODE_FULLSCREEN);
                        Slog.i(TAG, "exitFreeformMode for: " + appRecord + " task=" + task);
                    }
                } catch (Exception e) {
                    Slog.w(TAG, "exitFreeformMode fail to exit freeform for: " + mResumedApp, e);
                }
            }
            synchronized (mQuickReplyLock) {
                mQuickReplyRunningApps.removeAll(runningApps);
            }
            // Cleared even if some records failed to leave freeform, because each failure is
            // caught and logged inside the loop.
            mIsQuickReplyExiting = false;
        }
    }

    /**
     * Runs on the window manager side and only posts messages. shouldLimitIMELw may already post a
     * visibility message, so one focus change can queue two. The 100 ms delay lets the new IM
     * window settle before the task is resized.
     */
    public void focusChangedLw(WindowState lastFocus, WindowState newFocus) {
        if (newFocus != null) {
            if (shouldLimitIMELw(getImePackage(), newFocus) && !isFloatingIMEwinLw(newFocus)) {
                mOpQuickReplyHandler.obtainMessage(OpQuickReplyHandler.MSG_OEM_UPDATE_IME_CONTROLS_VIS,
                        View.VISIBLE).sendToTarget();
            }
            // refresh the IM bounds when an IM window gets focus
            if (mIsQuickReplyRunning && isQuickReplyIM(newFocus.getOwningPackage())) {
                mOpQuickReplyHandler.sendEmptyMessageDelayed(OpQuickReplyHandler.MSG_OEM_UPDATE_IM_BOUND, 100);
            }
        }
    }

    /**
     * Active only while the mode runs with a listed IME. An IME child counts as focused when the
     * focus window belongs to the IME package, has no activity, and its width plus the tolerance
     * exceeds the IME width: with width 1080 and tolerance 300, a frame 800 wide gives 1100 >
     * 1080. A child or a floating IME hides the controls. Only a focused child returns false,
     * which makes updateIMEFrameIfNeeded skip the frame limit.
     */
    private boolean shouldLimitIMELw(String imeName, WindowState focus) {
        // Limit again if sub window is focused or IME window move to middle part
        if (mIsQuickReplyRunning && isQuickReplyIME(imeName)) {
            // A null focus makes both tests false, so the controls are shown and the method
            // returns true.
            boolean isImeChildfocused = focus != null && focus.getOwningPackage().equals(imeName)
                    && focus.mActivityRecord == null
                    && focus.getFrame().width() + sIMESubWinTolerence > sIMELimitWidth;
            boolean isIMEfloating = focus != null && isFloatingIMEwinLw(focus);
            if (isImeChildfocused || isIMEfloating) {
                mOpQuickReplyHandler.obtainMessage(OpQuickReplyHandler.MSG_OEM_UPDATE_IME_CONTROLS_VIS,
                        View.INVISIBLE).sendToTarget();
            } else if (!isIMEfloating) {
                mOpQuickReplyHandler.obtainMessage(OpQuickReplyHandler.MSG_OEM_UPDATE_IME_CONTROLS_VIS,
                        View.VISIBLE).sendToTarget();
            }
            return !isImeChildfocused;
        }
        return false;
    }

    /**
     * The IME counts as floating when its window on the focus's display has non-zero touchable
     * insets, belongs to a listed IME, and its content inset top exceeds the IME width minus the
     * floating tolerance. With 1080 and 100, a top inset of 1000 is above 980, so the IME is
     * floating.
     */
    private boolean isFloatingIMEwinLw(WindowState focus) {
        WindowState imeWin = focus.getDisplayContent().mInputMethodWindow;
        return imeWin != null && imeWin.mTouchableInsets != 0 &&
                isQuickReplyIME(imeWin.mAttrs.packageName) &&
                imeWin.mGivenContentInsets.top > sIMELimitWidth - sIMEFloatingWinTolerance;
    }

    /**
     * Must run before anything posts to mOpQuickReplyHandler. The thread runs at urgent display
     * priority, and the settings observer is built on the same handler, so its onChange runs on
     * that thread. updateAllParam runs on the caller's thread.
     */
    private void init() {
        IBinder b = ServiceManager.getService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager = IInputMethodManager.Stub.asInterface(b);

        HandlerThread opQuickReplyThread = new HandlerThread("OpQuickReplyThread",
                Process.THREAD_PRIORITY_URGENT_DISPLAY);
        opQuickReplyThread.start();
        mOpQuickReplyHandler = new OpQuickReplyHandler(opQuickReplyThread.getLooper());

        mSettingsObserver = new SettingsObserver(mOpQuickReplyHandler);
        updateAllParam();
    }

    /**
     * Computes every pixel size from the shorter side divided by 1080. A 1440 px shorter side
     * gives a scale of 1.333, so the IM width is round(815 × 1.333) = 1087, the button size 128
     * and the IME width 1440. A longer side of 2160 or less zeroes the IME margins and uses fixed
     * 48 px button margins. Larger screens let updateIMEMarginBottom decide the bottom margin.
     */
    private void updateAllParam() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Returning here also skips rebuilding the layout params below, so a resend on an
        // unchanged display keeps the current x positions, alpha and IME height.
        if (screenHeight == mScreenHeight && screenWidth == mScreenWidth) return; // no need to update
        mScreenHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        mScreenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);

        sIMELimitWidth = mScreenWidth;
        float scale = mScreenWidth/1080.0f;
        sIMLimitWidth = Math.round(IM_LIMIT_WIDTH_BASE * scale);
        sIMButtonSize = Math.round(IM_BUTTON_SIZE_BASE * scale);
        sIMEButtonSize = Math.round(IME_BUTTON_SIZE_BASE * scale);
        sIMButtonMarginTop = Math.round(IM_BUTTON_MARGIN_TOP_BASE * scale);
        sIMButtonMarginRight = Math.round(IM_BUTTON_MARGIN_RIGHT_BASE * scale);
        sIMButtonMarginMid = Math.round(IM_BUTTON_MARGIN_MID_BASE * scale);
        sIMEMarginRight = Math.round(IME_MARGIN_RIGHT_BASE * scale);
        sIMEMarginLeft = Math.round(IME_MARGIN_LEFT_BASE * scale);
        sIMEMarginBottom = Math.round(IME_MARGIN_BOTTOM_BASE * scale);
        sIMESubWinTolerence = Math.round(IME_SUB_WIN_TOLERANCE_BASE * scale);
        sIMEFloatingWinTolerance = Math.round(IME_FLOATING_WIN_TOLERANCE_BASE * scale);

        if (mScreenHeight <= 2160) {
            sIMEMarginBottom = 0;
            sIMEMarginLeft = 0;
            sIMEMarginRight = 0;
            sIMButtonMarginMid = 48;
            sIMButtonMarginRight = 48;
            sIMButtonMarginTop = 48;
        } else {
            updateIMEMarginBottom(false);
        }

        // override IM/IME widths from system properties
        int overrideImWidth = SystemProperties.getInt("persist.override.quickreply.imwidth",0);
        int overrideImeWidth = SystemProperties.getInt("persist.override.quickreply.imewidth",0);
        if (overrideImeWidth > 0) {
            sIMELimitWidth = overrideImeWidth;
            Slog.d(TAG, "Override IME width to " + sIMELimitWidth);
        }
        if (overrideImWidth > 0) {
            sIMLimitWidth = overrideImWidth;
            Slog.d(TAG, "Override IM width to " + sIMLimitWidth);
        }
        // The final IME width, overrides included, is published as a system property.
        SystemProperties.set("persist.sys.quickreply.imewidth", sIMELimitWidth + "");
        if (Build.IS_DEBUGGABLE) {
            Slog.d(TAG, "Update sIMLimitWidth=" + sIMLimitWidth
                    + " sIMELimitWidth=" + sIMELimitWidth);
        }

        // Base params for all four overlays: wrap content, not focusable, transparent, and gravity
        // top-left, so x and y are absolute pixel offsets from the screen's top-left corner.
        mWindowLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                0,0,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                PixelFormat.TRANSPARENT);
        mWindowLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Only y is set here; updateIMButtonParam fills in x for each button from the current side
        // and app bounds.
        mWindowLayoutParams.y = sIMButtonMarginTop;
        mWindowLayoutParams.windowAnimations = 84934692;
        mWindowLayoutParams.setTitle("QuickReplyGoFull");
        mWindowLayoutParams.privateFlags |= 0x12;
        mWindowLayoutParams.setFitInsetsTypes(0);

        // The settings and switch windows copy the base params and change only the title. All four
        // titles contain "QuickReply", which isQuickReplyIMEWin matches.
        mImSettingsWindowLP = new WindowManager.LayoutParams();
        mImSettingsWindowLP.copyFrom(mWindowLayoutParams);
        mImSettingsWindowLP.setTitle("QuickReplyGoSettings");

        mImSwitchWindowLP = new WindowManager.LayoutParams();
        mImSwitchWindowLP.copyFrom(mWindowLayoutParams);
        mImSwitchWindowLP.setTitle("QuickReplySwitch");

        // The IME controls use the input-method-dialog type; isQuickReplyIMEWin accepts that type
        // as well as system alert.
        mImeControlsWindowLP = new WindowManager.LayoutParams();
        mImeControlsWindowLP.copyFrom(mWindowLayoutParams);
        mImeControlsWindowLP.type = WindowManager.LayoutParams.TYPE_INPUT_METHOD_DIALOG;
        mImeControlsWindowLP.setTitle("QuickReplyIMEcontrols");

        // Does nothing until setDisplayFrames has supplied display frames.
        updateIMEcontrolParam();
    }

    /**
     * Heights below 300 are replaced by the shorter screen side before the margin is taken off.
     * For example, a height of 200 on a 1080 px side with a 40 px margin becomes 1080 − 40 = 1040.
     * With gesture navigation, mNavHeightOffset is subtracted instead. Any other case, including a
     * hidden IME, removes the controls.
     */
    public void notifyImeVisibilityChanged(boolean imeVisible, int imeHeight) {
        if (imeVisible && mIsQuickReplyRunning && isQuickReplyIME(getImePackage())) {
            if (imeHeight < 300) {
                imeHeight = mScreenWidth;
            }
            if (OpPhoneWindowManagerInjector.isGestureButtonWithoutHideBarEnabled()) {
                mOpQuickReplyHandler.obtainMessage(OpQuickReplyHandler.MSG_OEM_ADD_IME_CONTROLS_BUTTON,
                        (imeHeight - mNavHeightOffset)).sendToTarget();
            } else {
                mOpQuickReplyHandler.obtainMessage(OpQuickReplyHandler.MSG_OEM_ADD_IME_CONTROLS_BUTTON,
                        (imeHeight - sIMEMarginBottom)).sendToTarget();
            }
        } else {
            mOpQuickReplyHandler.sendEmptyMessage(OpQuickReplyHandler.MSG_OEM_REMOVE_IME_CONTROLS_BUTTON);
        }
    }

    /**
     * Number of "unsupported IME" toasts shown per package, persisted as "pkg:count;" text in
     * quickreply_ime_unsupported and reloaded by loadImeRecord.
     */
    private final ArrayMap<String, Integer> mUnsupportedImeList = new ArrayMap<>();
    /**
     * UIDs killed in the most recent killIMEs pass; each pass clears it first.
     */
    private ArrayList<Integer> mImeKilledList = new ArrayList<Integer>();
    /**
     * Warns when an IME that is neither on the quick reply list nor on the self-support list comes
     * up. The count is checked once before posting and again on the handler thread, so queued
     * duplicates stop at three toasts per package.
     */
    public void notifyImeShow(String imePkgName) {
        if (mImeAdjustEnabled && !isQuickReplyIME(imePkgName)
                && !sSelfSupportIMEPackageList.contains(imePkgName)) {
            // The IME is not supported by quick reply
            final Integer notifyCount;
            synchronized (mUnsupportedImeList) {
                notifyCount = mUnsupportedImeList.get(imePkgName);
            }
            if (notifyCount == null || notifyCount < 3) {
                mOpQuickReplyHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final Integer currentCount = mUnsupportedImeList.get(imePkgName);
                        if (currentCount != null && currentCount >= 3) {
                            return;
                        }
                        // The toast uses a custom text view and the show-for-all-users flag, and
                        // is placed at the top center with a zero y offset.
                        Toast toast = new Toast(mContext);
                        View view = ToastPresenter.getTextToastView(
                                mContext, mContext.getString(84869457));
                        toast.setView(view);
                        toast.getWindowParams().privateFlags
                                |= WindowManager.LayoutParams.SYSTEM_FLAG_SHOW_FOR_ALL_USERS;
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0 , TOAST_OFFSET_Y);
                        toast.show();
                        synchronized (mUnsupportedImeList) {
                            // The first toast stores 1, and each later one stores the previous
                            // count plus one.
                            mUnsupportedImeList.put(imePkgName, currentCount == null ? 1 : currentCount + 1);
                        }
                        // The whole map is rewritten on each toast. For counts {a:1, b:3} the
                        // stored text is "a:1;b:3;".
                        String imeNotifyRecord = "";
                        for (int i = 0; i < mUnsupportedImeList.size(); i++) {
                            final String imeName = mUnsupportedImeList.keyAt(i);
                            imeNotifyRecord = imeNotifyRecord + imeName + ":" + mUnsupportedImeList.get(imeName) + ";";
                        }
                        if (Build.IS_DEBUGGABLE) {
                            Slog.d(TAG, "notifyImeShow save record:" + imeNotifyRecord);
                        }
                        Settings.System.putString(mContext.getContentResolver(), "quickreply_ime_unsupported", imeNotifyRecord);
                    }
                });
            }
        }
    }

    /**
     * Only a real change dismisses the IME, kills listed IMEs, adds or removes the buttons and
     * sets the property. Turning off also drops any pending add, so the 1500 ms portrait retry
     * cannot bring the buttons back. While running, every call, changed or not, schedules a
     * task-bound refresh in 500 ms.
     */
    public void setQuickReplyRunning(final boolean isRunning) {
        if (mIsQuickReplyRunning != isRunning) {
            mIsQuickReplyRunning = isRunning;
            // Posted so that the IME dismissal and process kills run on the handler thread after
            // the flag has changed, in both directions.
            mOpQuickReplyHandler.post(new Runnable() {
                @Override
                public void run(){
                    OpQuickReply.this.dismissInputMethod();
                    OpQuickReply.this.killIMEs();
                }
            });
            if (mIsQuickReplyRunning) {
                mOpQuickReplyHandler.sendEmptyMessage(OpQuickReplyHandler.MSG_OEM_ADD_BUTTON);
            } else {
                mOpQuickReplyHandler.removeMessages(OpQuickReplyHandler.MSG_OEM_ADD_BUTTON);
                mOpQuickReplyHandler.sendEmptyMessage(OpQuickReplyHandler.MSG_OEM_REMOVE_BUTTON);
            }
            SystemProperties.set("sys.quickreplay.running", isRunning ? "1" : "0");
            Slog.i(TAG, "setQuickReplyRunning to " + isRunning + " " + Debug.getCallers(10));
        }
        if (mIsQuickReplyRunning) {
            mOpQuickReplyHandler.sendEmptyMessageDelayed(OpQuickReplyHandler.MSG_OEM_UPDATE_IM_BOUND, 500);
        }
    }

    /**
     * Runs on the handler thread. Each of the three views is created only while its field is null,
     * so repeated add messages are harmless. updateIMButtonParam runs before each inflate so the
     * new window gets its x at once. Every touch listener returns true, so it consumes all events,
     * not just ACTION_DOWN.
     */
    private void addIMButton() {
        if (mQuickReplyFullBtnView == null) {
            // full screen button
            mWindowLayoutParams.alpha = 1.0f;
            updateIMButtonParam();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mQuickReplyFullBtnView = inflater.inflate(84607114, null);
            mQuickReplyFullBtnView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Slog.i(TAG, "click to full button app=" + mResumedApp);
                            // When a touch arrives on the handler thread outside any binder call,
                            // the calling uid is this process's own, which passes the check in
                            // exitQuickReply when that process runs as the system uid.
                            exitQuickReply();
                        }
                    } catch (Exception e) {
                        Slog.w(TAG, "click to full button fail: ", e);
                    }
                    return true;
                }
            });

            // Runs once, after the first layout: it replaces the scaled button size with the
            // measured width and then unregisters. Positions use the new size only on the next
            // updateIMButtonParam.
            mQuickReplyFullBtnView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mQuickReplyFullBtnView != null) {
                                mQuickReplyFullBtnView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                sIMButtonSize = mQuickReplyFullBtnView.getMeasuredWidth();
                                if (Build.IS_DEBUGGABLE) {
                                    Slog.d(TAG, "sIMButtonSize = " + sIMButtonSize);
                                }
                            }
                        }
                    });
            getWindowManager().addView(mQuickReplyFullBtnView, mWindowLayoutParams);
        }
        if (mQuickReplySettingsBtnView == null) {
            // quick reply settings
            mImSettingsWindowLP.alpha = 1.0f;
            updateIMButtonParam();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mQuickReplySettingsBtnView = inflater.inflate(84607115, null);
            mQuickReplySettingsBtnView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // The IME is dismissed on the handler thread, and the exit is queued
                            // there as well.
                            mOpQuickReplyHandler.post(new Runnable() {
                            @Override
                                    public void run() {
                                        OpQuickReply.this.dismissInputMethod();
                                    }
                            });
                            Slog.i(TAG, "click to go settings");
                            exitQuickReply();
                            Intent intent = new Intent(INTENT_ACTION_QUICK_REPLY_SETTINGS);
                            intent.setPackage(PACKAGE_SETTINGS);
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from a plain context, not from an activity; CLEAR_TOP reuses an
                            // existing settings screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(intent);
                        };
                    } catch (Exception e) {
                        Slog.w(TAG, "click to go settings fail: ", e);
                    }
                    return true;
                }
            });
            getWindowManager().addView(mQuickReplySettingsBtnView, mImSettingsWindowLP);
        }
        if (mQuickReplySwitchBtnView == null) {
            // ime switch
            updateIMButtonParam();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            mQuickReplySwitchBtnView = inflater.inflate(84607116, null);
            mQuickReplySwitchBtnView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Slog.i(TAG, "click to go switch from " + mIMEposition);
                            // Any value other than LEFT, CENTER included, becomes LEFT, so the
                            // switch only ever alternates between the two sides.
                            if (mIMEposition == IME_POSITION_LEFT) {
                                mIMEposition = IME_POSITION_RIGHT;
                            } else {
                                mIMEposition = IME_POSITION_LEFT;
                            }
                            mOpQuickReplyHandler.sendEmptyMessage(OpQuickReplyHandler.MSG_OEM_HANDLE_SWITCH_IM_BUTTON);
                            Settings.System.putInt(mContext.getContentResolver(),
                                    "quickreply_ime_position", mIMEposition);

                            // 0 means "no dragged position", so after a switch
                            // updateIMEcontrolParam falls back to the default x for the new side.
                            mImeControlsBtnX = 0;
                            Settings.System.putInt(mContext.getContentResolver(),
                                    "quickreply_imbutton_x", mImeControlsBtnX);
                        }
                    } catch (Exception e) {
                        Slog.w(TAG, "click to go switch fail: ", e);
                    }
                    return true;
                }
            });
            getWindowManager().addView(mQuickReplySwitchBtnView, mImSwitchWindowLP);
        }
    }

    /**
     * Only the system uid or the resumed app's uid may request an exit; the log line is written
     * even when the request is refused. Removing a pending exit message before sending a new one
     * collapses several quick requests into one exit.
     */
    public void exitQuickReply() {
        final int callingPid = Binder.getCallingPid();
        final int callingUid = Binder.getCallingUid();
        // Only system or the resumed app may exit quick reply.
        if (callingUid == Process.SYSTEM_UID ||
                (mResumedApp != null && callingUid == mResumedApp.getUid())) {
            mOpQuickReplyHandler.removeMessages(OpQuickReplyHandler.MSG_OEM_HANDLE_EXIT_QUICK_REPLY);
            mOpQuickReplyHandler.sendEmptyMessage(OpQuickReplyHandler.MSG_OEM_HANDLE_EXIT_QUICK_REPLY);
        }
        Slog.i(TAG, "exitQuickReply pid="+callingPid + " uid=" + callingUid);
    }

    /**
     * IME controls go first; removeIMEcontrolsButton also cancels the pending dim message. The
     * getParent check keeps a view that is not attached from being passed to removeView. Each
     * field is nulled so that addIMButton creates fresh views next time.
     */
    private void removeAllButton() {
        removeIMEcontrolsButton();
        if (mQuickReplyFullBtnView != null) {
            if (mQuickReplyFullBtnView.getParent() != null) {
                getWindowManager().removeView(mQuickReplyFullBtnView);
            }
            mQuickReplyFullBtnView = null;
        }
        if (mQuickReplySettingsBtnView != null) {
            if (mQuickReplySettingsBtnView.getParent() != null) {
                getWindowManager().removeView(mQuickReplySettingsBtnView);
            }
            mQuickReplySettingsBtnView = null;
        }
        if (mQuickReplySwitchBtnView != null) {
            if (mQuickReplySwitchBtnView.getParent() != null) {
                getWindowManager().removeView(mQuickReplySwitchBtnView);
            }
            mQuickReplySwitchBtnView = null;
        }
    }

    /**
     * Null when there is no global configuration. getAppBounds may also return null, and callers
     * fall back in that case.
     */
    private Rect getAppBounds() {
        final Configuration globalConfig = mAMS.mActivityTaskManager.getGlobalConfiguration();
        final Rect appBounds = globalConfig == null
                ? null : globalConfig.windowConfiguration.getAppBounds();
        return appBounds;
    }

    /**
     * mIMEposition is the IME's side, so the IM task goes to the opposite edge and always starts
     * at top 0. With app bounds 0..2400 × 0..1080 and an IM width of 815, LEFT gives [1585, 0,
     * 2400, 1080] and RIGHT or CENTER gives [0, 0, 815, 1080]. Without app bounds the result is an
     * empty rect.
     */
    public Rect getImBound() {
        Rect bounds = new Rect();
        Rect appBounds = getAppBounds();
        if (appBounds != null) {
            if (mIMEposition == IME_POSITION_LEFT) {
                bounds.right = appBounds.right;
                bounds.top = 0;
                bounds.left = bounds.right - sIMLimitWidth;
                bounds.bottom = appBounds.bottom;
            } else {
                bounds.left = appBounds.left;
                bounds.top = 0;
                bounds.right = bounds.left + sIMLimitWidth;
                bounds.bottom = appBounds.bottom;
            }
        }
        return bounds;
    }

    /**
     * For RIGHT, x is the longer side clamped to the cutout-safe right, minus the right margin,
     * the IME width and the button size: 2400 − (40 + 1080 + 84) = 1196, with a drag range of
     * [safe left or 0, 1236]. For LEFT, x = safe left + 40 + 1080 = 1120, with a range of [1080,
     * 2316]. CENTER leaves x and the range unchanged. A dragged x other than 0 overrides the
     * default, and y puts the window above the IME height.
     */
    private void updateIMEcontrolParam() {
        if (mDisplayFrames == null) {
            return;
        }

        int imeHeight = mImeControlsWindowLP.height;
        if (mIMEposition == IME_POSITION_RIGHT) {
            mImeControlsWindowLP.x = mScreenHeight;
            if (mDisplayFrames.mDisplayCutoutSafe.right < mImeControlsWindowLP.x) {
                mImeControlsWindowLP.x = mDisplayFrames.mDisplayCutoutSafe.right;
            }
            if (mDisplayFrames.mDisplayCutoutSafe.right < mImeControlsWindowLP.x) {
                mImeControlsWindowLP.x = mDisplayFrames.mDisplayCutoutSafe.right;
            }
            mImeControlsWindowLP.x -= sIMEMarginRight + sIMELimitWidth + sIMEButtonSize;

            mImeControlsBtnXMax = mImeControlsWindowLP.x + sIMEMarginRight;
            mImeControlsBtnXMin = 0;
            if (mDisplayFrames.mDisplayCutoutSafe.left > mImeControlsBtnXMin) {
                mImeControlsBtnXMin = mDisplayFrames.mDisplayCutoutSafe.left;
            }
            if (mDisplayFrames.mDisplayCutoutSafe.left > mImeControlsBtnXMin) {
                mImeControlsBtnXMin = mDisplayFrames.mDisplayCutoutSafe.left;
            }
        } else if (mIMEposition == IME_POSITION_LEFT) {
            mImeControlsWindowLP.x = 0;
            if (mDisplayFrames.mDisplayCutoutSafe.left > mImeControlsWindowLP.x) {
                mImeControlsWindowLP.x = mDisplayFrames.mDisplayCutoutSafe.left;
            }
            if (mDisplayFrames.mDisplayCutoutSafe.left > mImeControlsWindowLP.x) {
                mImeControlsWindowLP.x = mDisplayFrames.mDisplayCutoutSafe.left;
            }
            mImeControlsWindowLP.x += sIMEMarginLeft + sIMELimitWidth;

            mImeControlsBtnXMin = mImeControlsWindowLP.x - sIMEMarginLeft;
            mImeControlsBtnXMax = mScreenHeight - sIMEButtonSize;
            if (mImeControlsBtnXMax > mDisplayFrames.mDisplayCutoutSafe.right - sIMEButtonSize) {
                mImeControlsBtnXMax = mDisplayFrames.mDisplayCutoutSafe.right - sIMEButtonSize;
            }
            if (mImeControlsBtnXMax > mDisplayFrames.mDisplayCutoutSafe.right - sIMEButtonSize) {
                mImeControlsBtnXMax = mDisplayFrames.mDisplayCutoutSafe.right - sIMEButtonSize;
            }
        }
        if (mImeControlsBtnX != 0) {
            mImeControlsWindowLP.x = mImeControlsBtnX;
        }
        // Uses the height stored by addIMEcontrolsButton. The shorter side 1080 minus a margin of
        // 40 minus a height of 1040 gives y = 0.
        mImeControlsWindowLP.y = mScreenWidth - sIMEMarginBottom - imeHeight;
        if (mQuickReplyImeBtnView != null && mQuickReplyImeBtnView.getParent() != null) {
            getWindowManager().updateViewLayout(mQuickReplyImeBtnView, mImeControlsWindowLP);
        }
    }

    /**
     * Reached only through the delayed alpha message, 5 s after the controls were added or last
     * touched, which dims them to 30 %.
     */
    private void setIMEButtonAlpha()  {
        mImeControlsWindowLP.alpha = 0.3f;
        if (mQuickReplyImeBtnView != null && mQuickReplyImeBtnView.getParent() != null) {
            getWindowManager().updateViewLayout(mQuickReplyImeBtnView, mImeControlsWindowLP);
        }
    }

    /**
     * LEFT lays the buttons out left to right from the app's left edge. With margin 60, size 96
     * and gap 48 this gives settings at 60, full at 204 and switch at 348. Otherwise the full
     * button sits at the right edge minus (2 × 96 + 60 + 48): 2100 on a 2400 edge, with settings
     * at 2244 and switch at 1956. Only attached views are updated.
     */
    private void updateIMButtonParam() {
        Rect appBounds = getAppBounds();
        if (mIMEposition == IME_POSITION_LEFT) {
            mImSettingsWindowLP.x = sIMButtonMarginRight;
            if (appBounds != null) {
                mImSettingsWindowLP.x += appBounds.left;
            }
            mWindowLayoutParams.x = mImSettingsWindowLP.x + sIMButtonSize + sIMButtonMarginMid;
            mImSwitchWindowLP.x = mWindowLayoutParams.x + sIMButtonSize + sIMButtonMarginMid;
        } else {
            if (appBounds != null) {
                mWindowLayoutParams.x = appBounds.right -
                        (sIMButtonSize*2 + sIMButtonMarginRight + sIMButtonMarginMid);
            } else {
                mWindowLayoutParams.x = mScreenHeight -
                        (sIMButtonSize*2 + sIMButtonMarginRight + sIMButtonMarginMid);
            }
            mImSettingsWindowLP.x = mWindowLayoutParams.x + sIMButtonSize + sIMButtonMarginMid;
            mImSwitchWindowLP.x = mWindowLayoutParams.x - sIMButtonSize - sIMButtonMarginMid;
        }

        if (mQuickReplyFullBtnView != null && mQuickReplyFullBtnView.getParent() != null) {
            getWindowManager().updateViewLayout(mQuickReplyFullBtnView, mWindowLayoutParams);
        }
        if (mQuickReplySettingsBtnView != null && mQuickReplySettingsBtnView.getParent() != null) {
            getWindowManager().updateViewLayout(mQuickReplySettingsBtnView, mImSettingsWindowLP);
        }
        if (mQuickReplySwitchBtnView != null && mQuickReplySwitchBtnView.getParent() != null) {
            getWindowManager().updateViewLayout(mQuickReplySwitchBtnView, mImSwitchWindowLP);
        }
    }

    /**
     * The handler exists only after systemReady, hence the null check. The parameter update is
     * sent without delay and the bound update with 100 ms, so the task resize uses the newly
     * computed sizes.
     */
    public void onConfigChanged() {
        if (mOpQuickReplyHandler != null) {
            mOpQuickReplyHandler.sendEmptyMessageDelayed(OpQuickReplyHandler.MSG_OEM_UPDATE_IM_BOUND, 100);
            mOpQuickReplyHandler.sendEmptyMessage(OpQuickReplyHandler.MSG_OEM_UPDATE_ALL_PARAM);
        }
    }

    /**
     * Resizes only when the resumed app's package is on the IM lists; the freeform and camera
     * checks of the record overload are not applied here. The task is given the getImBound
     * rectangle, and then both overlay groups are repositioned. A missing task or a failed resize
     * is only logged.
     */
    private void updateIMstack() {
        try {
            if (mResumedApp != null && isQuickReplyIM(mResumedApp.packageName)) { // for onConfig changed
                final Task task = mResumedApp.getTask();
                mAMS.resizeTask(task.mTaskId, getImBound(), ActivityTaskManager.RESIZE_MODE_SYSTEM);
            }
            updateIMEcontrolParam();
            updateIMButtonParam();
        } catch (Exception e) {
            Slog.w(TAG, "updateIMstack: mIMEposition=" + mIMEposition + " fail. ", e);
        }
    }

    /**
     * The height is stored first, because updateIMEcontrolParam derives y from it. The layout is
     * chosen by the current side, which is why switching sides removes and re-adds the view. A
     * view that already exists is only repositioned.
     */
    private void addIMEcontrolsButton(int imeHeight) {
        // quick reply buttons for IM positions
        mImeControlsWindowLP.height = imeHeight;
        if (mQuickReplyImeBtnView == null) {
            updateIMEcontrolParam();
            mImeControlsWindowLP.alpha = 1.0f;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            if (mIMEposition == IME_POSITION_RIGHT) {
                mQuickReplyImeBtnView = inflater.inflate(84607117, null);
            } else {
                mQuickReplyImeBtnView = inflater.inflate(84607118, null);
            }

            mQuickReplyImeLayout = (FrameLayout) mQuickReplyImeBtnView.findViewById(84410732);
            mQuickReplyImeBtnCenter = (FrameLayout) mQuickReplyImeBtnView.findViewById(84410728);
            mQuickReplyImeBtnCenter.setOnTouchListener(new View.OnTouchListener() {
                private int initialX;
                private float initialTouchX;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mImeControlsWindowLP.alpha = 1.0f;
                            mOpQuickReplyHandler.removeMessages(OpQuickReplyHandler.MSG_OEM_SET_IME_BUTTON_ALPHA);
                            initialX = mImeControlsWindowLP.x;
                            mImeControlsBtnX = initialX;
                            initialTouchX = event.getRawX();
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // The final x is persisted on lift or cancel, and the 5 s dim is
                            // rescheduled from that moment.
                            mImeControlsBtnX = mImeControlsWindowLP.x;
                            Settings.System.putInt(mContext.getContentResolver(),
                                    "quickreply_imbutton_x",
                                    mImeControlsBtnX);

                            mOpQuickReplyHandler.removeMessages(OpQuickReplyHandler.MSG_OEM_SET_IME_BUTTON_ALPHA);
                            mOpQuickReplyHandler.sendEmptyMessageDelayed(
                                    OpQuickReplyHandler.MSG_OEM_SET_IME_BUTTON_ALPHA, 5000);
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            mImeControlsBtnX = initialX + (int) (event.getRawX() - initialTouchX);
                            if (mImeControlsBtnX > mImeControlsBtnXMax) {
                                mImeControlsBtnX = mImeControlsBtnXMax;
                            } else if (mImeControlsBtnX < mImeControlsBtnXMin) {
                                mImeControlsBtnX = mImeControlsBtnXMin;
                            }
                            updateIMEcontrolParam();
                            return true;
                    }
                    Slog.d(TAG, "Unsupported Touch event ");
                    return false;
                }
            });

            // Measures the inflated controls once and overwrites the scaled button size, which
            // later position and IME frame calculations use.
            mQuickReplyImeBtnView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (mQuickReplyImeBtnView != null) {
                                mQuickReplyImeBtnView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                sIMEButtonSize = mQuickReplyImeBtnView.getMeasuredWidth();
                                if (Build.IS_DEBUGGABLE) {
                                    Slog.d(TAG, "sIMEButtonSize = " + sIMEButtonSize);
                                }
                            }
                        }
                    });
            getWindowManager().addView(mQuickReplyImeBtnView, mImeControlsWindowLP);
            // A freshly added controls window starts fully opaque and is dimmed after 5 s unless
            // touched.
            mOpQuickReplyHandler.removeMessages(OpQuickReplyHandler.MSG_OEM_SET_IME_BUTTON_ALPHA);
            mOpQuickReplyHandler.sendEmptyMessageDelayed(OpQuickReplyHandler.MSG_OEM_SET_IME_BUTTON_ALPHA, 5000);
        }else { // onConfig changed
            updateIMEcontrolParam();
        }
    }

    private void removeIMEcontrolsButton() {
        mOpQuickReplyHandler.removeMessages(OpQuickReplyHandler.MSG_OEM_SET_IME_BUTTON_ALPHA);
        if (mQuickReplyImeBtnView != null) {
            if (mQuickReplyImeBtnView.getParent() != null) {
                getWindowManager().removeView(mQuickReplyImeBtnView);
            }
            mQuickReplyImeBtnView= null;
        }
    }

    /**
     * Only an attached view is changed, and only when the visibility actually differs, which
     * avoids redundant updates and logs.
     */
    private void updateImeVis(int vis) {
        if (mQuickReplyImeBtnView != null && mQuickReplyImeBtnView.getParent() != null) {
            if (mQuickReplyImeBtnView.getVisibility() != vis) {
                mQuickReplyImeBtnView.setVisibility(vis);
                Slog.d(TAG, "updateImeBtnVis to " + vis);
            }
        }
    }

    /**
     * Every overlay view is created, moved and removed on this handler's looper thread. That
     * thread therefore owns the view hierarchies and is the thread their touch events are
     * delivered on.
     */
    private class OpQuickReplyHandler extends Handler {
        static final int MSG_OEM_ADD_BUTTON = 1;
        static final int MSG_OEM_REMOVE_BUTTON = 2;

        static final int MSG_OEM_ADD_IME_CONTROLS_BUTTON = 3;
        static final int MSG_OEM_REMOVE_IME_CONTROLS_BUTTON = 4;
        static final int MSG_OEM_SET_IME_BUTTON_ALPHA = 5;
        static final int MSG_OEM_UPDATE_IM_BOUND = 6;

        static final int MSG_OEM_UPDATE_IME_CONTROLS_VIS = 7;
        static final int MSG_OEM_HANDLE_SWITCH_IM_BUTTON = 8;
        static final int MSG_OEM_UPDATE_ALL_PARAM = 9;
        static final int MSG_OEM_HANDLE_EXIT_QUICK_REPLY = 10;

        public OpQuickReplyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // While the global orientation is still portrait, the add is retried every 1500 ms
                // until the orientation changes or the mode stops. Removing any pending retry
                // first keeps at most one retry queued.
                case MSG_OEM_ADD_BUTTON:{
                    Slog.i(TAG, "handling MSG_OEM_ADD_BUTTON " + mQuickReplyFullBtnView);
                    if (mIsQuickReplyRunning) {
                        final Configuration globalConfig = mAMS.mActivityTaskManager.getGlobalConfiguration();
                        if (globalConfig != null && globalConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mOpQuickReplyHandler.removeMessages(MSG_OEM_ADD_BUTTON);
                            mOpQuickReplyHandler.sendEmptyMessageDelayed(MSG_OEM_ADD_BUTTON, 1500);
                        } else {
                            addIMButton();
                        }
                    }
                } break;
                case MSG_OEM_REMOVE_BUTTON: {
                    Slog.i(TAG, "handling MSG_OEM_REMOVE_BUTTON");
                    removeAllButton();
                } break;
                case MSG_OEM_ADD_IME_CONTROLS_BUTTON:{
                    // The height arrives boxed as msg.obj; a missing value gives 0.
                    int imeHeight = msg.obj != null ? (int) msg.obj : 0;
                    Slog.i(TAG, "handling MSG_OEM_ADD_IME_CONTROLS_BUTTON imeHeight=" + imeHeight);
                    addIMEcontrolsButton(imeHeight);
                } break;
                case MSG_OEM_REMOVE_IME_CONTROLS_BUTTON:{
                    removeIMEcontrolsButton();
                } break;
                case MSG_OEM_SET_IME_BUTTON_ALPHA:{
                    setIMEButtonAlpha();
                } break;
                case MSG_OEM_UPDATE_IM_BOUND:{
                    updateIMstack();
                } break;
                case MSG_OEM_UPDATE_IME_CONTROLS_VIS:{
                    // A missing value hides the controls.
                    int vis = msg.obj != null ? (int) msg.obj : View.INVISIBLE;
                    updateImeVis(vis);
                } break;
                // Visible controls are rebuilt so the layout for the new side is inflated, and the
                // task resize follows 100 ms later. Without controls, the task and buttons are
                // updated at once.
                case MSG_OEM_HANDLE_SWITCH_IM_BUTTON:{
                    Slog.i(TAG, "handling MSG_OEM_HANDLE_SWITCH_IM_BUTTON");
                    if (mQuickReplyImeBtnView != null) {
                        removeIMEcontrolsButton();
                        addIMEcontrolsButton(mImeControlsWindowLP.height);
                        mOpQuickReplyHandler.sendEmptyMessageDelayed(MSG_OEM_UPDATE_IM_BOUND, 100);
                    } else {
                        updateIMstack();
                    }
                } break;
                // updateIMEMarginBottom runs after updateAllParam, so the bottom margin it sets is
                // the one that stays in place, even when updateAllParam returned early.
                case MSG_OEM_UPDATE_ALL_PARAM:{
                    updateAllParam();
                    updateIMEMarginBottom(true);
                } break;
                // The order matters: the quick reply flag on the resumed record is cleared first,
                // then the mode is turned off, which removes the buttons and kills the IMEs.
                // tryExitQuickReply runs last because it acts only when the mode is off. A null
                // resumed app throws and is only logged.
                case MSG_OEM_HANDLE_EXIT_QUICK_REPLY:{
                    if (mIsQuickReplyRunning) {
                        try {
                            acquireBoost();
                            exitQuickReply(mResumedApp.token);
                            setQuickReplyRunning(false);
                            tryExitQuickReply(mResumedApp);
                        } catch (Exception e) {
                            Slog.w(TAG, "exitQuickReply fail: ", e);
                        }
                    }
                } break;
                default: break;
            }
        }
    }

    /**
     * Null means not added. These fields are written and read on the handler thread, and
     * removeAllButton resets them.
     */
    View mQuickReplyFullBtnView;
    View mQuickReplySettingsBtnView;
    View mQuickReplySwitchBtnView;
    View mQuickReplyImeBtnView;
    FrameLayout mQuickReplyImeLayout;
    FrameLayout mQuickReplyImeBtnCenter;

    /**
     * Starts from persist.quickreply.imeside and is replaced in systemReady by the
     * quickreply_ime_position setting, which defaults to RIGHT. The first updateAllParam inside
     * init therefore still sees the property value. Elsewhere CENTER behaves like RIGHT, except
     * that updateIMEcontrolParam leaves x unchanged for it.
     */
    private int mIMEposition = SystemProperties.getInt("persist.quickreply.imeside", 0);
    public static final int IME_POSITION_RIGHT = 0;
    public static final int IME_POSITION_CENTER = 1;
    public static final int IME_POSITION_LEFT = 2;
    public static final float IM_DIM_AMOUNT = 0.4f;

    // base width/size before scaling to the screen width
    public static final int IM_LIMIT_WIDTH_BASE = 815;
    public static final int IM_BUTTON_SIZE_BASE = 96;
    public static final int IME_BUTTON_SIZE_BASE = 84;
    public static final int IM_BUTTON_MARGIN_TOP_BASE = 42;
    public static final int IM_BUTTON_MARGIN_RIGHT_BASE = 60;
    public static final int IM_BUTTON_MARGIN_MID_BASE = 48;

    /**
     * Public, mutable and shared. updateAllParam, the size overrides, the layout listeners and
     * updateIMEMarginBottom all overwrite them.
     */
    public static int sIMLimitWidth = IM_LIMIT_WIDTH_BASE;
    public static int sIMButtonSize = IM_BUTTON_SIZE_BASE;
    public static int sIMEButtonSize = IME_BUTTON_SIZE_BASE;
    public static int sIMButtonMarginTop = IM_BUTTON_MARGIN_TOP_BASE;
    public static int sIMButtonMarginRight = IM_BUTTON_MARGIN_RIGHT_BASE;
    public static int sIMButtonMarginMid = IM_BUTTON_MARGIN_MID_BASE;
    public static final int IME_MARGIN_RIGHT_BASE = 40;
    public static final int IME_MARGIN_LEFT_BASE = 40;
    public static final int IME_MARGIN_BOTTOM_BASE = 40;
    /**
     * Stays at 1080 until updateAllParam sets it to the shorter screen side or to the override
     * property.
     */
    public static int sIMELimitWidth = 1080;
    public static int sIMEMarginRight = IME_MARGIN_RIGHT_BASE;
    public static int sIMEMarginLeft = IME_MARGIN_LEFT_BASE;
    public static int sIMEMarginBottom = IME_MARGIN_BOTTOM_BASE;
    public static final int IME_SUB_WIN_TOLERANCE_BASE = 300;
    public static final int IME_FLOATING_WIN_TOLERANCE_BASE = 100;
    /**
     * Used only by the IME child test in shouldLimitIMELw and by the floating test in
     * isFloatingIMEwinLw.
     */
    public static int sIMESubWinTolerence = IME_SUB_WIN_TOLERANCE_BASE;
    public static int sIMEFloatingWinTolerance = IME_FLOATING_WIN_TOLERANCE_BASE;

    /**
     * Built in updateAllParam. Its height keeps the last IME height passed to
     * addIMEcontrolsButton, and the switch handler reuses that height.
     */
    private WindowManager.LayoutParams mImeControlsWindowLP;
    private static final int TOAST_OFFSET_Y = 0;
    /**
     * 0 means no dragged position. The value is persisted as quickreply_imbutton_x and reloaded in
     * systemReady.
     */
    private int mImeControlsBtnX;
    private int mImeControlsBtnXMin ;
    private int mImeControlsBtnXMax;

    /**
     * Returns the field itself, not a copy: 0 gives the fixed IM list, 1 gives the IME list while
     * adjustment is enabled, and everything else gives null.
     */
    public List<String> getQuickReplyList(int which) {
        switch (which) {
            case 0:
                return OEM_IM_PACKAGE_LIST;
            case 1:
                return mImeAdjustEnabled ? sOemIMEPackageList : null;
            default:
                Slog.d(TAG, "List not found ");
                return null;
        }
    }

    /**
     * Replaced by updateSettings from op_quickreply_im_list split on ';'. IM packages outside the
     * system list count only when they appear here.
     */
    private List<String> mImEnabledList = Arrays.asList("");

    /**
     * These packages count as quick reply apps whatever the user's enabled list says.
     */
    private static final List<String> OEM_SYSTEM_SUPPORT_PACKAGE_LIST = Arrays.asList(
            "com.google.android.packageinstaller", "com.android.packageinstaller",
            "com.google.android.permissioncontroller", "com.android.permissioncontroller",
            "com.ixlalor.applocker", "com.android.systemui");
    /**
     * Includes every system package above, plus messaging packages that also need the user's
     * enabled list.
     */
    private static final List<String> OEM_IM_PACKAGE_LIST = Arrays.asList(
            "com.google.android.packageinstaller", "com.android.packageinstaller",
            "com.google.android.permissioncontroller", "com.android.permissioncontroller",
            "com.ixlalor.applocker", "com.android.systemui",
            "com.whatsapp", "com.instagram.android",
            "com.tencent.mm", "com.tencent.mobileqq",
            "com.facebook.mlite", "com.tencent.mobileqqi",
            "com.tencent.qqlite", "com.tencent.tim",
            "org.telegram.messenger", "org.thunderdog.challegram",
            "com.whatsapp.w4b");
    /**
     * May be replaced by the online config. It drives isQuickReplyIME, and killIMEs kills the IMEs
     * on it.
     */
    public static List<String> sOemIMEPackageList = Arrays.asList(
            "com.baidu.input_yijia", "com.android.inputmethod.latin",
            "com.google.android.inputmethod.pinyin",
            "com.google.android.apps.handwriting.ime",
            "com.google.android.inputmethod.latin", "com.touchtype.swiftkey",
            "com.jb.emoji.gokeyboard", "com.jb.gokeyboard",
            "com.cootek.smartinputv5", "abc.apple.emoji.theme.gif.keyboard",
            "com.emoji.keyboard.touchpal", "com.grammarly.android.keyboard",
            "com.syntellia.fleksy.keyboard","com.gamelounge.chroomakeyboard");
    /**
     * IMEs that handle the layout themselves; notifyImeShow shows no toast for them.
     */
    public static List<String> sSelfSupportIMEPackageList =
            Arrays.asList("com.iflytek.inputmethod.oneplus", "com.baidu.input");
    /**
     * Entries have the form "package/activity" and are matched as substrings of an activity
     * token's string, so such activities never count as quick reply windows. The online config can
     * replace the list.
     */
    public static List<String> sOemImCameraActivityList = Arrays.asList(
            "com.tencent.mm/.plugin.mmsight.ui.SightCaptureUI",
            "com.tencent.mm/.plugin.recordvideo.activity.MMRecordUI",
            "com.tencent.tim/com.tencent.av.ui.AVActivity",
            "com.tencent.mobileqqi/com.tencent.av.ui.AVActivity",
            "com.tencent.mm/.plugin.voip.ui.VideoActivity",
            "com.instagram.android/com.instagram.modal.TransparentModalActivity");

    public static List<String> sOemImForceConfigPackageList = Arrays.asList(
            "com.instagram.android");
    private static final String QUICK_REPLY_CONFIG_NAME = "Quick_Reply_Config";
    private static final String INTENT_ACTION_QUICK_REPLY_SETTINGS =
            "com.ixlalor.action.QUICK_REPLY_SETTINGS";
    private static final String PACKAGE_SETTINGS = "com.android.settings";
    /**
     * Set to 0 by updateIMEMarginBottom when gesture navigation is on, and subtracted from the IME
     * height in notifyImeVisibilityChanged.
     */
    private int mNavHeightOffset;

    /**
     * Everything up to and including the first ':' is dropped, so an affinity such as
     * "abc:com.x.y" is checked as "com.x.y". A null name matches neither list and gives false.
     */
    public boolean isQuickReplyIM(String packageName) {
        String pkgName = packageName;
        if (pkgName != null && pkgName.contains(":")) {
            pkgName = pkgName.substring(pkgName.indexOf(':') + 1);
            if (Build.IS_DEBUGGABLE) {
                Slog.d(TAG, "App affinity is " + pkgName);
            }
        }
        return OEM_SYSTEM_SUPPORT_PACKAGE_LIST.contains(pkgName) ||
                (OEM_IM_PACKAGE_LIST.contains(pkgName) && mImEnabledList.contains(pkgName));
    }

    /**
     * Only freeform records with a token can qualify. After the package check, a token whose
     * string contains any camera-list entry is excluded.
     */
    public boolean isQuickReplyIM(ActivityRecord winToken) {
        if (winToken != null && winToken.token != null &&
                winToken.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
            if (!isQuickReplyIM(winToken.packageName)) { // need to check package first
                return false;
            }
            boolean isCameraActivity = false;
            for (String name : sOemImCameraActivityList) {
                if (winToken.token.toString().contains(name)) {
                    isCameraActivity = true;
                    break;
                }
            }
            return !isCameraActivity;
        }
        return false;
    }

    /**
     * Needs systemReady to have run, since the observer is given mOpQuickReplyHandler. The
     * observer is registered only once, but the current config is read on every call.
     */
    public void bootComplete() {
        Slog.i(TAG, "bootComplete");
        if (mQuickReplyConfigObserver == null) {
            mQuickReplyConfigObserver = new ConfigObserver(mContext, mOpQuickReplyHandler,
                    new QuickReplyConfigUpdater(), QUICK_REPLY_CONFIG_NAME);
            mQuickReplyConfigObserver.register();
        }
        ConfigGrabber configGrabber = new ConfigGrabber(mContext, QUICK_REPLY_CONFIG_NAME);
        resolveQuickReplyConfigFromJSON(configGrabber.grabConfig());
    }

    class QuickReplyConfigUpdater implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(JSONArray configJSONArray) {
            resolveQuickReplyConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Collects the values under two known names and ignores entries with any other name. Any JSON
     * error aborts before the swap, so the current lists survive unchanged. An empty result for
     * one list keeps that list, so the config can replace a list but never clear it.
     */
    private void resolveQuickReplyConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) return;
        try {
            Slog.v(TAG, "[OnlineConfig] update config start");
            ArrayList<String> quickReplyImeList = new ArrayList<String>();
            ArrayList<String> quickReplyCameraActivityList = new ArrayList<String>();
            for (int index = 0; index < jsonArray.length(); ++index) {
                JSONObject json = jsonArray.getJSONObject(index);
                if ("op_quick_reply_ime_package_config".equals(json.getString("name"))) {
                    JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    final int size = defaultEnabledAppListJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        String pkg = defaultEnabledAppListJsonArray.getString(i);
                        quickReplyImeList.add(pkg);
                        if (Build.IS_DEBUGGABLE) {
                            Slog.d(TAG, "Add ime package config pkg:" + pkg);
                        }
                    }
                } else if ("op_quick_reply_camera_activity_config".equals(json.getString("name"))) {
                    JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    final int size = defaultEnabledAppListJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        String name = defaultEnabledAppListJsonArray.getString(i);
                        quickReplyCameraActivityList.add(name);
                        if (Build.IS_DEBUGGABLE) {
                            Slog.d(TAG, "Add camera activity config name:" + name);
                        }
                    }
                }
            }
            // keep the current lists when the config provides none
            synchronized(mQuickReplyLock) {
                if (quickReplyImeList.size() > 0) {
                    sOemIMEPackageList = quickReplyImeList;
                }
                if (quickReplyCameraActivityList.size() > 0) {
                    sOemImCameraActivityList = quickReplyCameraActivityList;
                }
            }
            Slog.v(TAG, "[OnlineConfig] update config complete");
        } catch (JSONException e) {
            Slog.e(TAG, "[OnlineConfig] QuickReplyConfigUpdater, error message:"
                    + e.getMessage());
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] QuickReplyConfigUpdater, error message:"
                    + e.getMessage());
        }
    }

    /**
     * A visible portrait home task while the mode runs requests an exit, and the method then
     * continues. A focused quick reply app follows the display rotation: 270 gives reverse
     * landscape, 90 gives landscape, and any other rotation reuses the last landscape choice. An
     * IM record that is not flagged is held in portrait, and anything else gives UNSET.
     */
    public int getQuickReplyOrientation(Task homeStack, ActivityRecord focusedApp) {
        if (mIsQuickReplyRunning && homeStack != null &&
                homeStack.isVisible() && homeStack.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // exit quick reply
            Slog.i(TAG, "ExitQuickReply due to HOME is showing");
            exitQuickReply();
        }

        if (focusedApp != null && isQuickReplyIM(focusedApp)) {
            if (ActivityRecordExt.of(focusedApp).mIsQuickReplyApp) {
                if (mWMS.getDefaultDisplayRotation() == Surface.ROTATION_270) {
                    mLastOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                } else if (mWMS.getDefaultDisplayRotation() == Surface.ROTATION_90) {
                    mLastOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else {
                    return mLastOrientation;
                }
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        return ActivityInfo.SCREEN_ORIENTATION_UNSET;
    }

    /**
     * Posted at the front of the queue so the kill runs before any message already queued. It
     * applies only while the mode runs and only to IMEs on the list.
     */
    public void killApplicationProcess(ActivityTaskManagerService service, ActivityInfo aInfo) {
        if (mIsQuickReplyRunning && aInfo != null && aInfo.applicationInfo != null) {
            if (isQuickReplyIME(aInfo.applicationInfo.packageName)) {
                mOpQuickReplyHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        Slog.d(TAG, "kill IME before start it");
                        mAMS.killApplicationProcess(
                                aInfo.applicationInfo.packageName, aInfo.applicationInfo.uid);
                    }
                });
            }
        }
    }

    public boolean isQuickReplyIME(String packageName) {
        return mImeAdjustEnabled && sOemIMEPackageList.contains(packageName);
    }

    /**
     * Recognises this class's own overlay windows: a system-uid window of the IME dialog or system
     * alert type whose title contains "QuickReply".
     */
    public boolean isQuickReplyIMEWin(WindowState win) {
        if (win != null &&
                (win.getAttrs().type == WindowManager.LayoutParams.TYPE_INPUT_METHOD_DIALOG ||
                win.getAttrs().type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) &&
                win.getOwningUid() == Process.SYSTEM_UID &&
                win.getAttrs().getTitle().toString().contains("QuickReply")) {
            return true;
        }
        return false;
    }

    /**
     * True only while running, for an activity's base or attached-dialog window in freeform mode
     * on a display rotated 90 or 270, whose package is on the IM lists.
     */
    public boolean isQuickReplyIMWin(WindowState win) {
        if (win == null) return false;
        final int rotation = win.getDisplayContent().getRotation();
        return (mIsQuickReplyRunning && win.mActivityRecord != null &&
                (win.mAttrs.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                        || win.mAttrs.type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG) &&
                win.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM &&
                rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180 &&
                isQuickReplyIM(win.mAttrs.packageName));
    }

    private void clearIMEKilledList() {
        mImeKilledList.clear();
    }

    /**
     * Answers only for the most recent killIMEs pass.
     */
    public boolean isInIMEKilledList(int uid) {
        return mImeKilledList.contains(uid);
    }

    private void addToIMEKilledList(int uid) {
        mImeKilledList.add(uid);
    }

    private void acquireBoost() {
    }

    /**
     * The order matters: the property is reset, init creates the handler and sizes, and settings
     * are read next. The saved drag x and IME side are loaded after init, then the toast counts.
     */
    public void systemReady() {
        SystemProperties.set("sys.quickreplay.running", "0");
        init();
        updateSettings();
        mImeControlsBtnX = Settings.System.getInt(mContext.getContentResolver(), "quickreply_imbutton_x", 0);
        mIMEposition = Settings.System.getInt(mContext.getContentResolver(), "quickreply_ime_position", IME_POSITION_RIGHT);
        loadImeRecord();
    }

    /**
     * Parses "pkg:count;" pairs as written by notifyImeShow. Entries that do not split into
     * exactly two parts are skipped.
     */
    private void loadImeRecord() {
        String imeRecord = Settings.System.getString(mContext.getContentResolver(), "quickreply_ime_unsupported");
        if (imeRecord == null) return;
        String[] splitIme = imeRecord.split(";");
        for(String imes : splitIme) {
            String[] splitCount =imes.split(":");
            if (splitCount.length == 2) {
                mUnsupportedImeList.put(splitCount[0], Integer.parseInt(splitCount[1]));
                if (Build.IS_DEBUGGABLE) {
                    Slog.d(TAG, "loadImeRecord pkg=" +splitCount[0] + " count=" + splitCount[1]);
                }
            }
        }
    }

    /**
     * Fetched lazily from the context and cached for every later add, update and remove.
     */
    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Registered for all users in the constructor. Because it is built on the handler, each change
     * to either key re-reads both settings on the handler thread.
     */
    private final class SettingsObserver extends ContentObserver {

        SettingsObserver(OpQuickReplyHandler handler) {
            super(handler);
            final ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(Settings.System.getUriFor("op_quickreply_im_list"),
                    false, this, UserHandle.USER_ALL);
            resolver.registerContentObserver(Settings.System.getUriFor("op_quickreply_ime_adjust"),
                    false, this, UserHandle.USER_ALL);
        }

        @Override
        public void onChange(boolean selfChange) {
            updateSettings();
        }
    }

    /**
     * Adjustment defaults to enabled. Each change of it kills the listed IMEs at once. A missing
     * IM list setting keeps the previous list.
     */
    private void updateSettings() {
        final ContentResolver resolver = mContext.getContentResolver();
        final boolean imeAdjustEnabled = Settings.System.getInt(resolver, "op_quickreply_ime_adjust", 1) != 0;
        if (mImeAdjustEnabled != imeAdjustEnabled) {
            mImeAdjustEnabled = imeAdjustEnabled;
            killIMEs();
            Slog.d(TAG, "updateSettings(), mImeAdjustEnabled=" + mImeAdjustEnabled);
        }
        final String imList = Settings.System.getString(resolver, "op_quickreply_im_list");
        if (imList != null) {
            if (Build.IS_DEBUGGABLE) {
                Slog.d(TAG, "updateSettings(), imList=" + imList);
            }
            mImEnabledList = Arrays.asList(imList.split(";"));
        }
    }

    /**
     * The internal input method service is looked up lazily and cached; if it is unavailable,
     * nothing is hidden.
     */
    private void dismissInputMethod() {
        Slog.i(TAG, "dismissInputMethod");
        if (mInputMethodManagerInternal == null) {
            mInputMethodManagerInternal = LocalServices
                .getService(InputMethodManagerInternal.class);
        }
        if (mInputMethodManagerInternal != null) {
            mInputMethodManagerInternal.hideAllInputMethods(3, Display.DEFAULT_DISPLAY);
        }
    }

    /**
     * While the limit applies, all four frames get the same horizontal span of sIMELimitWidth
     * beside the controls window, and their bottom is raised by the IME margin. RIGHT starts after
     * the controls: 1196 + 84 = 1280 to 2360. LEFT ends at the controls' x: 1120 − 1080 = 40 to
     * 1120. shouldLimitIMELw also posts a visibility message on each call.
     */
    public void updateIMEFrameIfNeeded(String inputMethodName, WindowState focusedWindow, Rect vf, Rect cf, Rect df, Rect pf) {
        if (shouldLimitIMELw(inputMethodName, focusedWindow)) {
            final int width = sIMELimitWidth;// Limit the IME width
            final int pos = mIMEposition;// position  of IME
            final int imeControlsX = mImeControlsWindowLP.x; // the left of the placeHolder space;
            if (Build.IS_DEBUGGABLE) {
                Slog.v(TAG, " mFocusedWindow=" + focusedWindow + " width=" + width + " pos=" + pos);
            }
            if (pos == IME_POSITION_RIGHT) {
                pf.left = imeControlsX + sIMEButtonSize;
                df.left = pf.left;
                cf.left = pf.left;
                vf.left = pf.left;
                pf.right = pf.left + width;
                df.right = pf.right;
                cf.right = pf.right;
                vf.right = pf.right;
            } else {
                pf.right = imeControlsX;
                df.right = pf.right;
                cf.right = pf.right;
                vf.right = pf.right;
                pf.left = pf.right - width;
                df.left = pf.left;
                cf.left = pf.left;
                vf.left = pf.left;
            }
            pf.bottom = pf.bottom - sIMEMarginBottom;
            df.bottom = pf.bottom;
            cf.bottom = pf.bottom;
            vf.bottom = pf.bottom;
        }
    }

    /**
     * Only while running: this class's overlays, windows of one fixed package and IME child
     * windows join the display's tap-excluded set. The contains check keeps each window in it
     * once.
     */
    public void checkAndAddWindow(WindowState win, DisplayContent displayContent) {
        if (isQuickReplyRunning() && (isQuickReplyIMEWin(win) ||
                "com.ixlalor.permissionutil".equals(win.getOwningPackage()) ||
                (win.isChildWindow() && win.mIsImWindow)) &&
                !DisplayContentExt.of(displayContent).mTapExcludedWindows.contains(win)) {
            if (Build.IS_DEBUGGABLE) {
                Slog.d(TAG, "Add tapExcludedWindows for " + win);
            }
            // Exclude quick reply, permission and IME child windows from outside-tap handling.
            DisplayContentExt.of(displayContent).mTapExcludedWindows.add(win);
        }
    }

    /**
     * No running check here, so windows added during the mode are still taken out after it ends.
     */
    public void checkAndRemoveWindow(WindowState win, DisplayContent displayContent) {
        if ((isQuickReplyIMEWin(win) ||
                "com.ixlalor.permissionutil".equals(win.getOwningPackage()) ||
                (win.isChildWindow() && win.mIsImWindow)) &&
                DisplayContentExt.of(displayContent).mTapExcludedWindows.contains(win)) {
            if (Build.IS_DEBUGGABLE) {
                Slog.d(TAG, "Remove tapExcludedWindows for " + win);
            }
            DisplayContentExt.of(displayContent).mTapExcludedWindows.remove(win);
        }
    }

    /**
     * Returns the owning package of the current IME window, or an empty string when there is none.
     */
    private String getImePackage(){
        return mWMS.mRoot.getCurrentInputMethodWindow() != null ?
                mWMS.mRoot.getCurrentInputMethodWindow().getOwningPackage() : "";
    }

    /**
     * Under the global lock, clears the record's quick reply flag and reconfigures the default
     * display. On the next orientation query, getQuickReplyOrientation then returns portrait for
     * that IM record instead of following the rotation.
     */
    private void exitQuickReply(IBinder token) {
        synchronized (mWMS.mGlobalLock) {
            if (token == null) {
                return;
            }

            final ActivityRecord appToken = ActivityRecord.forTokenLocked(token);
            if (appToken != null) {
                ActivityRecordExt.of(appToken).mIsQuickReplyApp = false;
            }
            final DisplayContent displayContent =  mWMS.getDefaultDisplayContentLocked();
            if (displayContent != null) {
                displayContent.reconfigureDisplayLocked();
            }
        }
    }

    /**
     * Needs init's input method manager. The current IME is killed first when it is listed and is
     * not the focused app's own package. Then every installed listed IME is killed except the
     * focused app's package and the one just killed. A missing focused display throws inside the
     * try and is only logged.
     */
    private void killIMEs() {
        if (mInputMethodManager == null) {
            Slog.w(TAG, "InputMethodManager is null");
            return ;
        }
        try {
            WindowState ws = mWMS.mRoot.getCurrentInputMethodWindow();
            String tartgetIME = ws != null ? ws.getOwningPackage() : "";
            int tartgetIMEuid = ws != null ? ws.getOwningUid() : 0;
            DisplayContent topFocusedDisplay = mWMS.mRoot.getTopFocusedDisplayContent();
            ActivityRecord focusedApp = topFocusedDisplay.mFocusedApp;

            acquireBoost();
            if (Build.IS_DEBUGGABLE) {
                Slog.w(TAG, "killIMEs start");
            }

            // Cleared before killing, so isInIMEKilledList reflects only this pass.
            clearIMEKilledList();
            if (isInIMEPackageList(tartgetIME) &&
                    (focusedApp == null || !tartgetIME.equals(focusedApp.packageName))) {
                addToIMEKilledList(tartgetIMEuid);
                mAMS.killApplicationProcess(tartgetIME, tartgetIMEuid);
                Slog.w(TAG, "killIMEs for freeform app killing target:"
                        + tartgetIME + " mFocusedApp=" + focusedApp);
            }

            List<InputMethodInfo> inputMethods =
                    InputMethodInfoSafeList.extractFrom(mInputMethodManager.getInputMethodList(UserHandle.myUserId(), 0));
            for (InputMethodInfo inputMethodInfo : inputMethods) {
                ApplicationInfo applicationInfo = inputMethodInfo.getServiceInfo().applicationInfo;
                String imePkg = applicationInfo.packageName;
                if (isInIMEPackageList(imePkg) && (focusedApp == null ||
                        !imePkg.equals(focusedApp.packageName)) && !tartgetIME.equals(imePkg)) {
                    addToIMEKilledList(applicationInfo.uid);
                    mAMS.killApplicationProcess(imePkg, applicationInfo.uid);
                    Slog.w(TAG, "killIMEs for freeform app killing:" + imePkg);
                }
            }
        } catch(Exception e) {
            Slog.w(TAG, "killIMEs failed:", e);
        }
    }

    /**
     * Decides from the top focused display's focused app, not from the package passed in. A null
     * token returns before any state changes. The focused record's flag and the running state are
     * set together while the global lock is held.
     */
    private void setQuickReplyResumed(IBinder token, String packageName) {
        synchronized (mWMS.mGlobalLock) {
            DisplayContent topFocusedDisplay = mWMS.mRoot.getTopFocusedDisplayContent();
            ActivityRecord focusedApp = topFocusedDisplay.mFocusedApp;
            Slog.d(TAG, "setQuickReplyResumed focusedApp "
                    + focusedApp
                    + " pkgName " + (focusedApp != null ? focusedApp.packageName : "null"));
            if (token == null) {
                return;
            }
            boolean isQuickReplyRunning = false;

            if (focusedApp != null) {
                isQuickReplyRunning = isQuickReplyIM(focusedApp);
                ActivityRecordExt.of(focusedApp).mIsQuickReplyApp = isQuickReplyRunning;
            }
            setQuickReplyRunning(isQuickReplyRunning);
        }
    }

    /**
     * A forced call recomputes the margin from the scale, for example round(40 × 1440/1080) = 53.
     * With gesture navigation, the margin becomes the navigation bar height from the current
     * user's resources, read under the global lock, and mNavHeightOffset is set to 0.
     */
    private void updateIMEMarginBottom(boolean force) {
        Slog.d(TAG, "updateIMEMarginBottom force: " + force);
        if (force) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
            int screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            float scale = screenWidth / 1080.0f;
            sIMEMarginBottom = Math.round(IME_MARGIN_BOTTOM_BASE * scale);
        }
        if (OpPhoneWindowManagerInjector.isGestureButtonWithoutHideBarEnabled()) {
            final Resources res;
            synchronized (mWMS.mGlobalLock) {
                res = mWMS.getDefaultDisplayContentLocked().getDisplayPolicy()
                        .getCurrentUserResources();
            }
            int navBarHeight = res.getDimensionPixelSize(17105329);
            sIMEMarginBottom = navBarHeight;
            mNavHeightOffset = 0;
            Slog.d(TAG, "NavHeightOffset " + mNavHeightOffset);
        }
        Slog.d(TAG, "updated IMEMarginBottom: " + sIMEMarginBottom);
    }
}
