package com.android.server.policy;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.FactoryTest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import java.util.ArrayList;
import java.util.Map;

public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    /**
     * Gates extra debug logging of focused-window and inset details.
     */
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    boolean mBootCompleted;
    Context mContext;
    private int mFolderTypeFeature;
    Handler mHandler;
    private WindowManagerPolicy.WindowState mInputMethod;
    PhoneWindowManager mPolicy;
    SamsungWindowManagerPolicy.SamsungWindowManagerFuncs mSamsungWindowManagerFuncs;
    /**
     * Guards mServiceConnectionMap and every bind or unbind decision made from it.
     */
    final Object mScreenshotLock;
    /**
     * Maps each live screenshot-effect connection to the runnable that unbinds it.
     */
    Map<ServiceConnection, ScreenshotRunnable> mServiceConnectionMap;
    SystemKeyManager mSystemKeyPolicy;
    TspStateManager mTspStatePolicy;
    private int mUnrestrictedScreenHeight;
    private int mUnrestrictedScreenWidth;

    /**
     * Defaults before the constructor runs are shot type 1, sweep direction 1, display 0, origin 1
     * and no bundle.
     */
    private static class ScreenshotInfo {
        private Bundle mBundle = null;
        private int mScreenshotDisplay = 0;
        private int mScreenshotOrigin = 1;
        private int mShotType = 1;
        private int mSweepDirection = 1;

        ScreenshotInfo(int shotType, int direction, int screenshotDisplay, int origin) {
            this.mShotType = shotType;
            this.mSweepDirection = direction;
            this.mScreenshotDisplay = screenshotDisplay;
            this.mScreenshotOrigin = origin;
        }

        public int getScreenshotDisplay() {
            return this.mScreenshotDisplay;
        }

        public int getScreenshotOrigin() {
            return this.mScreenshotOrigin;
        }

        public int getShotType() {
            return this.mShotType;
        }

        public int getSweepDirection() {
            return this.mSweepDirection;
        }

        public Bundle getBundle() {
            return this.mBundle;
        }

        public void setScreenshotDisplay(int screenshotDisplay) {
            this.mScreenshotDisplay = screenshotDisplay;
        }

        public void setScreenshotOrigin(int screenshotOrigin) {
            this.mScreenshotOrigin = screenshotOrigin;
        }

        public void setShotType(int shotType) {
            this.mShotType = shotType;
        }

        public void setSweepDirection(int sweepDirection) {
            this.mSweepDirection = sweepDirection;
        }

        public void setBundle(Bundle bundle) {
            this.mBundle = bundle;
        }
    }

    /**
     * Unbinds its connection only if the connection is still mapped.
     */
    class ScreenshotRunnable implements Runnable {
        ServiceConnection mConn;

        public ScreenshotRunnable(ServiceConnection service) {
            this.mConn = null;
            this.mConn = service;
        }

        @Override
        public void run() {
            // Checking the map under the same lock as the reply handler means the service is
            // unbound at most once, however the two race.
            synchronized (SamsungPhoneWindowManager.this.mScreenshotLock) {
                if (SamsungPhoneWindowManager.this.mServiceConnectionMap.containsKey(this.mConn)) {
                    SamsungPhoneWindowManager.this.mContext.unbindService(this.mConn);
                    SamsungPhoneWindowManager.this.mServiceConnectionMap.remove(this.mConn);
                }
            }
        }
    }

    private class SFinderLaunchPolicy {
        private static final String TAG = "SFinderLaunchPolicy";
        private final String FEATURE_NAME = "com.sec.feature.findo";
        private final String SFINDER_CLS = "com.samsung.android.app.galaxyfinder.GalaxyFinderActivity";
        private final String SFINDER_PKG = "com.samsung.android.app.galaxyfinder";
        private String[] mDeniedActivities;
        private boolean mFeatureCached;
        private boolean mFeatureEnabled;
        private Runnable mLaunchSFinder;
        private Intent mSFinderIntent;

        private SFinderLaunchPolicy() {
            this.mFeatureCached = false;
            this.mFeatureEnabled = false;
            // Entries are compared with ComponentName.toShortString(), so they use its
            // "{package/class}" form, braces included.
            this.mDeniedActivities = new String[]{"{com.android.phone/com.android.phone.UsimDownload}"};
            this.mLaunchSFinder = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The top activity is read again when the runnable runs, so it may differ
                        // from the one isDeniedActivity checked.
                        ComponentName top = SamsungPhoneWindowManager.this.mSystemKeyPolicy.getCurrentTopActivity();
                        if (top != null) {
                            Slog.d(SFinderLaunchPolicy.TAG, "mStartSFinder: top=" + top.toShortString());
                            // The intent is shared between launches, and each run overwrites the
                            // previous componentname extra.
                            SFinderLaunchPolicy.this.mSFinderIntent.putExtra("componentname", top.toString());
                            SamsungPhoneWindowManager.this.mPolicy.startActivityAsUser(SFinderLaunchPolicy.this.mSFinderIntent, UserHandle.CURRENT);
                            return;
                        }
                        Slog.d(SFinderLaunchPolicy.TAG, "mStartSFinder: Unknown top activity!");
                    } catch (Exception e) {
                        Slog.e(SFinderLaunchPolicy.TAG, "mStartSFinder: Cannot launch activity : " + e);
                    }
                }
            };
            this.mSFinderIntent = new Intent();
            this.mSFinderIntent.setComponent(new ComponentName("com.samsung.android.app.galaxyfinder", "com.samsung.android.app.galaxyfinder.GalaxyFinderActivity"));
            this.mSFinderIntent.putExtra("callername", 0);
        }

        /**
         * Returns false only when there is no context. The feature flag is read from the package
         * manager once and kept for the life of this object.
         */
        private boolean ensureFeatureCached() {
            if (SamsungPhoneWindowManager.this.mContext == null) {
                return false;
            }
            if (!this.mFeatureCached) {
                this.mFeatureEnabled = SamsungPhoneWindowManager.this.mContext.getPackageManager().hasSystemFeature("com.sec.feature.findo");
                this.mFeatureCached = true;
            }
            return true;
        }

        private boolean isDeniedActivity() {
            ComponentName top = SamsungPhoneWindowManager.this.mSystemKeyPolicy.getCurrentTopActivity();
            // An unknown top activity counts as denied.
            if (top == null) {
                return true;
            }
            String topCmp = top.toShortString();
            for (String dNm : this.mDeniedActivities) {
                if (dNm.equals(topCmp)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A launch needs boot completed, the feature present, a top activity not denied, a
         * provisioned device, an unlocked keyguard, and neither factory nor automatic test mode.
         * Each refusal logs all the inputs.
         */
        private boolean isLaunchable() {
            boolean featureCached = ensureFeatureCached();
            if (featureCached && SamsungPhoneWindowManager.this.mBootCompleted) {
                boolean denied = isDeniedActivity();
                boolean provisioned = SamsungPhoneWindowManager.this.isDeviceProvisioned();
                boolean kgLocked = SamsungPhoneWindowManager.this.mPolicy.isKeyguardLocked();
                boolean factoryMode = FactoryTest.isFactoryMode();
                boolean automaticTestMode = FactoryTest.isAutomaticTestMode(SamsungPhoneWindowManager.this.mContext);
                if (this.mFeatureEnabled && !denied && provisioned && !kgLocked && !factoryMode && !FactoryTest.isAutomaticTestMode(SamsungPhoneWindowManager.this.mContext)) {
                    return true;
                }
                Slog.d(TAG, "isLaunchable mFeatureEnabled=" + this.mFeatureEnabled + " isDeniedActivity=" + denied + " isDeviceProvisioned=" + provisioned + " isKeyguardLocked=" + kgLocked + " isFactoryMode=" + factoryMode + " isAutomaticTestMode=" + automaticTestMode);
                return false;
            }
            Slog.d(TAG, "isLaunchable: mBootCompleted=" + SamsungPhoneWindowManager.this.mBootCompleted + " ensureFeatureCached=" + featureCached);
            return false;
        }

        /**
         * Returns whether the feature exists, not whether a launch was posted. It is true even
         * when isLaunchable refused.
         */
        private boolean launch() {
            if (!ensureFeatureCached()) {
                return false;
            }
            if (isLaunchable()) {
                // Removing before posting keeps at most one pending launch, however often this is
                // called before the handler runs.
                SamsungPhoneWindowManager.this.mHandler.removeCallbacks(this.mLaunchSFinder);
                SamsungPhoneWindowManager.this.mHandler.post(this.mLaunchSFinder);
            }
            return this.mFeatureEnabled;
        }
    }

    private class SamsungPolicyHandler extends Handler {
        private static final int MSG_ENDCALL_DELAYED_PRESS = 3;
        private static final int MSG_RECONFIGURE_DEFAULT_DISPLAY = 2;
        private static final int MSG_REQUEST_TRAVERSAL_BY_PWM = 60;
        private static final int MSG_SET_IN_TOUCH_MODE = 1;

        @Override
        public void handleMessage(Message msg) {
            // Only message 2 is acted on; it reconfigures display 0. Every other what value is
            // dropped.
            switch (msg.what) {
                case 2:
                    SamsungPhoneWindowManager.this.mSamsungWindowManagerFuncs.reconfigureDisplay(0);
                    return;
                default:
                    return;
            }
        }
    }

    class SettingsObserver extends ContentObserver {
        SettingsObserver(Handler handler) {
            super(handler);
        }

        void observe() {
            ContentResolver resolver = SamsungPhoneWindowManager.this.mContext.getContentResolver();
            // any_screen_running is reset to 0 for the current user (-2) each time observation
            // starts. Observers with -1 watch all users, and those with -2 only the current one.
            Settings.System.putIntForUser(resolver, "any_screen_running", 0, -2);
            resolver.registerContentObserver(Settings.System.getUriFor("any_screen_enabled"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("one_handed_op_wakeup_type"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("double_tab_launch"), false, this, -1);
            resolver.registerContentObserver(Settings.Global.getUriFor("navigation_bar_gesture_while_hidden"), false, this, -1);
            resolver.registerContentObserver(Settings.Global.getUriFor("navigation_bar_gesture_hint"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("mobile_keyboard"), false, this, -1);
            // mobile_keyboard is reset to 0 for user 0 after its observer is registered, so that
            // write also triggers updateSettings.
            Settings.System.putIntForUser(resolver, "mobile_keyboard", 0, 0);
            resolver.registerContentObserver(Settings.System.getUriFor("direct_access"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("access_control_use"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("access_control_enabled"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("send_emergency_message"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("lcd_curtain"), false, this, -1);
            resolver.registerContentObserver(Settings.Secure.getUriFor("accessibility_enabled"), false, this, -1);
            resolver.registerContentObserver(Settings.Secure.getUriFor("car_mode_global_navi_bar_position"), false, this, -2);
            resolver.registerContentObserver(Settings.Secure.getUriFor("car_mode_on"), false, this, -2);
            resolver.registerContentObserver(Settings.Secure.getUriFor("car_mode_blocking_system_key"), false, this, -2);
            resolver.registerContentObserver(Settings.Secure.getUriFor("car_mode_not_support_bixby"), false, this, -2);
            // folder_sounds_enabled is watched only when mFolderTypeFeature is non-zero.
            if (SamsungPhoneWindowManager.this.mFolderTypeFeature != 0) {
                resolver.registerContentObserver(Settings.System.getUriFor("folder_sounds_enabled"), false, this, -1);
            }
            resolver.registerContentObserver(Settings.System.getUriFor("pen_attach_detach_vibration"), false, this, -1);
            resolver.registerContentObserver(Settings.System.getUriFor("reduce_animations"), false, this, -1);
            resolver.registerContentObserver(Settings.Secure.getUriFor("floating_noti_package_list"), false, this, -1);
            // Applies the current values once at start instead of waiting for a first change.
            SamsungPhoneWindowManager.this.updateSettings();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The uri is ignored, so a change to any watched setting reruns the whole update.
            SamsungPhoneWindowManager.this.updateSettings();
        }
    }

    private class ServiceConnectionForScreenshotEffect implements ServiceConnection {
        private ScreenshotInfo mScreenshotInfo;

        ServiceConnectionForScreenshotEffect(ScreenshotInfo info) {
            this.mScreenshotInfo = info;
        }

        public void onServiceDisconnected(ComponentName arg0) {
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            ArrayList<Integer> floatingWindowInfo = new ArrayList<>();
            Rect statusbar = new Rect();
            Rect safeInset = new Rect();
            boolean statusbarVisibility;
            boolean navigationbarVisibility;
            // Bar visibility and focused-window info are read under the window manager lock. That
            // lock is released before mScreenshotLock is taken, so this method never holds both.
            synchronized (SamsungPhoneWindowManager.this.mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                statusbarVisibility = SamsungPhoneWindowManager.this.isStatusBarVisibleLw();
                navigationbarVisibility = SamsungPhoneWindowManager.this.isNavigationBarVisibleLw();
                SamsungPhoneWindowManager.this.mSamsungWindowManagerFuncs.getFocusedWindowInfoForScreenshotLw(floatingWindowInfo, statusbar, safeInset);
            }
            synchronized (SamsungPhoneWindowManager.this.mScreenshotLock) {
                // The connection may already have been unbound by its ScreenshotRunnable. Only a
                // connection still in the map gets a request, so a late bind after the timeout
                // sends nothing.
                if (SamsungPhoneWindowManager.this.mServiceConnectionMap.containsKey(this)) {
                    Messenger messenger = new Messenger(service);
                    // Shot type 100 asks for a capture of the focused floating window. With no
                    // window info it falls back to type 1, the full-screen default. This must run
                    // before Message.obtain, which copies the shot type into what.
                    if (this.mScreenshotInfo.getShotType() == 100) {
                        if (SamsungPhoneWindowManager.SAFE_DEBUG) {
                            Log.d("SamsungPhoneWindowManager", "print arrayList focusedWindowInfo=" + floatingWindowInfo + " mFocusedWindow=" + SamsungPhoneWindowManager.this.mPolicy.mFocusedWindow);
                        }
                        if (floatingWindowInfo.isEmpty()) {
                            Log.d("SamsungPhoneWindowManager", "change shotType to fullscreen");
                            this.mScreenshotInfo.setShotType(1);
                        }
                    }
                    Message msg = Message.obtain(null, this.mScreenshotInfo.getShotType());
                    // Unbinds the service once the screenshot effect replies
                    Handler h = new Handler(SamsungPhoneWindowManager.this.mHandler.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // Map membership decides who unbinds. Whichever of this reply handler
                            // and the ScreenshotRunnable takes the lock first unbinds and removes
                            // the entry, and the other then finds nothing. Removing the callback
                            // also stops the pending timeout from running.
                            synchronized (SamsungPhoneWindowManager.this.mScreenshotLock) {
                                ScreenshotRunnable sr = SamsungPhoneWindowManager.this.mServiceConnectionMap.get(ServiceConnectionForScreenshotEffect.this);
                                if (sr != null) {
                                    SamsungPhoneWindowManager.this.mContext.unbindService(ServiceConnectionForScreenshotEffect.this);
                                    SamsungPhoneWindowManager.this.mHandler.removeCallbacks(sr);
                                    SamsungPhoneWindowManager.this.mServiceConnectionMap.remove(ServiceConnectionForScreenshotEffect.this);
                                }
                            }
                        }
                    };
                    msg.replyTo = new Messenger(h);
                    // Each flag is 1 when its bar is visible and 0 otherwise. For example, status
                    // bar shown and navigation bar hidden gives arg1=1, arg2=0.
                    msg.arg2 = 0;
                    msg.arg1 = 0;
                    if (statusbarVisibility) {
                        msg.arg1 = 1;
                    }
                    if (navigationbarVisibility) {
                        msg.arg2 = 1;
                    }
                    int rotation = SamsungPhoneWindowManager.this.mPolicy.mDisplay.getRotation();
                    Bundle data = new Bundle();
                    data.putInt("statusBarHeight", statusbar.top);
                    data.putInt("navigationBarHeight", SamsungPhoneWindowManager.this.mPolicy.getNavigationBarHeight(rotation, SamsungPhoneWindowManager.this.mPolicy.mUiMode));
                    data.putInt("sweepDirection", this.mScreenshotInfo.getSweepDirection());
                    data.putInt("capturedDisplay", this.mScreenshotInfo.getScreenshotDisplay());
                    data.putInt("capturedOrigin", this.mScreenshotInfo.getScreenshotOrigin());
                    // An all-zero inset is not sent, so the inset keys appear only when at least
                    // one edge is non-zero.
                    if (!safeInset.equals(new Rect())) {
                        data.putInt("safeInsetLeft", safeInset.left);
                        data.putInt("safeInsetTop", safeInset.top);
                        data.putInt("safeInsetRight", safeInset.right);
                        data.putInt("safeInsetBottom", safeInset.bottom);
                        if (SamsungPhoneWindowManager.SAFE_DEBUG) {
                            Slog.d("SamsungPhoneWindowManager", "Send the safeInset info for screenshot, safeInsetLeft=" + safeInset.left + ", safeInsetTop=" + safeInset.top + ", safeInsetRight=" + safeInset.right + ", safeInsetBottom=" + safeInset.bottom);
                        }
                    }
                    // The shared bundle may be null, in which case the key holds null.
                    data.putBundle("captureSharedBundle", this.mScreenshotInfo.getBundle());
                    // Read again after the possible fallback, so the window list is attached only
                    // when type 100 survived.
                    if (this.mScreenshotInfo.getShotType() == 100) {
                        data.putIntegerArrayList("windowCapture", floatingWindowInfo);
                    }
                    msg.setData(data);
                    // If sending fails, no reply ever arrives. The ScreenshotRunnable mapped to
                    // this connection is then the only thing left that can unbind it.
                    try {
                        messenger.send(msg);
                    } catch (RemoteException e) {
                    }
                }
            }
        }
    }

    /**
     * Defers takeScreenshot with fixed parameters so it can be posted to a handler.
     */
    private class TakeScreenShotRunnable implements Runnable {
        private ScreenshotInfo mScreenshotInfo;

        TakeScreenShotRunnable(ScreenshotInfo screenshotInfo) {
            this.mScreenshotInfo = screenshotInfo;
        }

        @Override
        public void run() {
            SamsungPhoneWindowManager.this.takeScreenshot(this.mScreenshotInfo);
        }
    }

    @Override
    public void updateTspInputMethodPolicy(WindowManagerPolicy.WindowState win, boolean force) {
        if (TspStateManagerPolicy.FEATURE_ENABLED) {
            // With force set and win focused, the input method policy is applied using
            // mInputMethod. Otherwise, including force with an unfocused win, the focused window's
            // policy is refreshed if there is one.
            if (force && win == this.mPolicy.mFocusedWindow) {
                this.mTspStatePolicy.updateInputMethodPolicy(this.mInputMethod);
            } else if (this.mPolicy.mFocusedWindow != null) {
                this.mTspStatePolicy.updateWindowPolicy(this.mPolicy.mFocusedWindow, null);
            }
        }
    }

    @Override
    public void updateTspWindowPolicy(WindowManagerPolicy.WindowState win) {
        // Only the focused window updates the touch policy; null or unfocused windows are ignored.
        if (TspStateManagerPolicy.FEATURE_ENABLED && win != null && win == this.mPolicy.mFocusedWindow) {
            this.mTspStatePolicy.updateWindowPolicy(win, null);
        }
    }

    /**
     * True only for a window with no app token, with fullscreen attrs, and with a frame exactly
     * the unrestricted screen size. For example, a 1080x2210 frame on a 1080x2220 unrestricted
     * screen returns false.
     */
    public boolean useFocusedWindowOverNavColorWinLw(WindowManagerPolicy.WindowState win, WindowManagerPolicy.WindowState targetInputWindow) {
        if (win == null || win.getAppToken() != null || !win.getAttrs().isFullscreen(true) || win.getFrameLw().width() != this.mUnrestrictedScreenWidth || win.getFrameLw().height() != this.mUnrestrictedScreenHeight) {
            return false;
        }
        // An input-method target is rejected while the target input window is itself an input
        // method window.
        if (win.isInputMethodTarget() && targetInputWindow != null && targetInputWindow.isInputMethodWindow()) {
            return false;
        }
        // The window must not hide the navigation bar
        if ((PolicyControl.getSystemUiVisibility(win, null) & 2) != 0) {
            return false;
        }
        return true;
    }

    /**
     * The unchecked cast to T lets any Throwable, checked ones included, be thrown without being
     * declared. The declared return type is never actually returned.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
