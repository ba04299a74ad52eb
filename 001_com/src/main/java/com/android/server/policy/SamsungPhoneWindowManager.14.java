package com.android.server.policy;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.UserInfo;
import android.os.Debug;
import android.os.Handler;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import com.samsung.android.cocktailbar.SemCocktailBarManager;
import com.samsung.android.knox.SemPersonaManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();

    /**
     * Timeout task for a single screenshot service connection, posted on mHandler when the bind
     * succeeds.
     */
    class ScreenshotRunnable implements Runnable {
        ServiceConnection mConn = null;

        public ScreenshotRunnable(ServiceConnection conn) {
            this.mConn = conn;
        }

        public void run() {
            // Holding mScreenshotLock and checking the map first means the unbind happens at most
            // once, even when the entry was already removed under the same lock.
            synchronized (SamsungPhoneWindowManager.this.mScreenshotLock) {
                if (SamsungPhoneWindowManager.this.mServiceConnectionMap.containsKey(this.mConn)) {
                    SamsungPhoneWindowManager.this.mContext.unbindService(this.mConn);
                    SamsungPhoneWindowManager.this.mServiceConnectionMap.remove(this.mConn);
                }
            }
        }
    }

    SystemKeyManager mSystemKeyPolicy;

    int mConventionalModeBarSizeOfTopWindow;
    Context mContext;
    int mDoubleTapLaunchBehavior = 0;
    ComponentName mDoubleTapLaunchComponentName = null;
    Intent mDoubleTapLaunchIntent;
    private SemCocktailBarManager mCocktailBarManager;
    private boolean mCarModeBlockingSystemKey;
    boolean mIsAvailableDoubleTapLaunch;
    boolean mIsInteractionControlTurnedOn;
    boolean mIsSafetyAssuranceEnabled;
    private boolean mPenNotifyVibrationChecked;
    private int mFolderTypeFeature = 0;
    private String mFolderOpenSound;
    private String mFolderCloseSound;
    private boolean mFolderSoundEnable = false;
    PhoneWindowManager mPolicy;
    private OneHandOpPolicyManager mOneHandOpPolicy;

    private int mOneHandOpEnabled;
    private int mOneHandOpTriggeredType;
    private boolean mGestureNavBarEnabled;
    private boolean mGestureHintEnabled;
    private int mCarModeBarHorizontalPosition;

    private boolean mTouchableAreaChanged;
    private boolean mShouldHideTransientNavBar;
    private boolean mShouldKeepTransientNavBarShowing;

    Map<ServiceConnection, ScreenshotRunnable> mServiceConnectionMap;

    final Object mScreenshotLock;
    boolean mBootCompleted;
    final Object mLock = new Object();
    Handler mHandler;
    private boolean mCarModeNotSupportBixby;
    private boolean mCarModeEnabled;
    boolean mIsEasyModeEnabled;
    boolean mReducedAnimationEnabled;
    boolean mIsInteractionControlEnabled;
    boolean mIsDirectAccessEnabled;

    /**
     * Returns false without starting anything unless one-hand operation is set to be triggered by
     * the home key.
     */
    boolean toggleOneHandOpByHomeKey() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("toggleOneHandOpByHomeKey() enabled=");
        stringBuilder.append(isOneHandOpTriggeredByHomeKey());
        Slog.d("SamsungPhoneWindowManager", stringBuilder.toString());
        if (!isOneHandOpTriggeredByHomeKey()) {
            return false;
        }
        this.mOneHandOpPolicy.startService(true);
        return true;
    }

    /**
     * Returns sysui with bit 16 (0x10) set or cleared. -17 is ~16, so "sysui &= -17" clears only
     * that bit. The rules run in order and later ones win: cocktail bar window type 2 clears it
     * unless the opaque window is an input method window, car mode clears it, and a
     * custom-aspect-ratio top window forces it on when mConventionalModeBarSizeOfTopWindow is
     * nonzero and off otherwise.
     */
    public int updateLightNavigationBarLw(int sysui, WindowManagerPolicy.WindowState opaque) {
        if (this.mCocktailBarManager == null) {
            // The manager is looked up on first use and cached. If the lookup yields null it is
            // retried on the next call, and the cocktail rule is skipped for this one.
            this.mCocktailBarManager = (SemCocktailBarManager) this.mContext.getSystemService("CocktailBarService");
        }
        if (this.mCocktailBarManager != null && this.mCocktailBarManager.getCocktailBarWindowType() == 2) {
            if (opaque != null) {
                if (!opaque.isInputMethodWindow()) {
                    sysui &= -17;
                }
            } else {
                sysui &= -17;
            }
        }
        if (isCarModeEnabled()) {
            sysui &= -17;
        }
        if (opaque != null && opaque.isCustomAspectRatioWindow()) {
            if (this.mConventionalModeBarSizeOfTopWindow != 0) {
                sysui |= 16;
            } else {
                sysui &= -17;
            }
        }
        return sysui;
    }

    public void updateSettings() {
        boolean z = false;
        ContentResolver resolver = this.mContext.getContentResolver();
        // All setting reads and field updates happen under mLock. Handler work is posted rather
        // than run inline.
        synchronized (this.mLock) {
            int oneHandOpEnabled = Settings.System.getIntForUser(resolver, "any_screen_enabled", 0, -2);
            // The service is started or stopped only on a change and only after boot completed. A
            // change stored before boot does not start the service from here unless the value
            // changes again.
            if (this.mOneHandOpEnabled != oneHandOpEnabled) {
                this.mOneHandOpEnabled = oneHandOpEnabled;
                if (this.mBootCompleted) {
                    if (isOneHandOpEnabled()) {
                        this.mOneHandOpPolicy.startService(false);
                    } else {
                        this.mOneHandOpPolicy.stopService();
                    }
                }
            }
            this.mOneHandOpTriggeredType = Settings.System.getIntForUser(resolver, "one_handed_op_wakeup_type", 1, -2);
            if (SAFE_DEBUG) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("updateSettings(), mOneHandOpEnabled=");
                stringBuilder.append(this.mOneHandOpEnabled);
                stringBuilder.append(", mOneHandOpTriggeredType=");
                stringBuilder.append(this.mOneHandOpTriggeredType);
                stringBuilder.append(", mBootCompleted=");
                stringBuilder.append(this.mBootCompleted);
                stringBuilder.append(", caller=");
                stringBuilder.append(Debug.getCallers(5));
                Slog.d("SamsungPhoneWindowManager", stringBuilder.toString());
            }
            String toppSettingsValue = Settings.System.getString(resolver, "double_tab_launch_component");
            if (toppSettingsValue != null) {
                // The value is "package/class". Example: "a.b/a.b.Main" gives ComponentName("a.b",
                // "a.b.Main"). Parts after the second are dropped, and values with fewer than two
                // parts leave the previous component in place. mDoubleTapLaunchIntent must already
                // be set here.
                String[] ary = toppSettingsValue.split("/");
                if (ary != null && ary.length >= 2) {
                    ComponentName toppAppName = new ComponentName(ary[0], ary[1]);
                    // Availability is rechecked only when the component actually changes.
                    if (!toppAppName.equals(this.mDoubleTapLaunchComponentName)) {
                        this.mDoubleTapLaunchComponentName = toppAppName;
                        this.mDoubleTapLaunchIntent.setComponent(this.mDoubleTapLaunchComponentName);
                        this.mIsAvailableDoubleTapLaunch = isActivitiesAvailable(this.mDoubleTapLaunchIntent);
                    }
                }
            }
            int doubleTapLaunchBehavior = Settings.System.getInt(resolver, "double_tab_launch", 0);
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("settings changed : new doubleTapLaunchBehavior=");
            stringBuilder2.append(doubleTapLaunchBehavior);
            stringBuilder2.append(" old doubleTapLaunchBehavior=");
            stringBuilder2.append(this.mDoubleTapLaunchBehavior);
            Log.d("SamsungPhoneWindowManager", stringBuilder2.toString());
            if (this.mDoubleTapLaunchBehavior != doubleTapLaunchBehavior) {
                this.mDoubleTapLaunchBehavior = doubleTapLaunchBehavior;
            }
            // The curtain counts only when lcd_curtain and accessibility_enabled are both 1. It is
            // evaluated after the double_tab_launch read, so it overrides mDoubleTapLaunchBehavior
            // with 3 until the next call rereads the setting.
            boolean isAccessCurtainOn = Settings.System.getIntForUser(resolver, "lcd_curtain", 0, -2) == 1 && Settings.Secure.getIntForUser(resolver, "accessibility_enabled", 0, -2) == 1;
            if (isAccessCurtainOn) {
                this.mPolicy.mDoublePressOnPowerBehavior = 101;
                this.mDoubleTapLaunchBehavior = 3;
            } else if (toppSettingsValue != null && this.mDoubleTapLaunchBehavior == 3) {
                this.mPolicy.mDoublePressOnPowerBehavior = 103;
            }
            boolean gestureNavEnabled = Settings.Global.getInt(this.mContext.getContentResolver(), "navigation_bar_gesture_while_hidden", 0) != 0;
            boolean gestureHintEnabled = Settings.Global.getInt(this.mContext.getContentResolver(), "navigation_bar_gesture_hint", 1) != 0;
            // Both gesture values are compared together. A change to either stores both, passes
            // them to PolicyControl, and posts the refresh runnable and message 2 to mHandler.
            if (!(this.mGestureNavBarEnabled == gestureNavEnabled && this.mGestureHintEnabled == gestureHintEnabled)) {
                z = true;
            }
            if (z) {
                this.mGestureNavBarEnabled = gestureNavEnabled;
                this.mGestureHintEnabled = gestureHintEnabled;
                StringBuilder stringBuilder3 = new StringBuilder();
                stringBuilder3.append("updateSettings: mGestureNavBarEnabled=");
                stringBuilder3.append(gestureNavEnabled);
                stringBuilder3.append(", mGestureHintEnabled=");
                stringBuilder3.append(gestureHintEnabled);
                Slog.d("SamsungPhoneWindowManager", stringBuilder3.toString());
                PolicyControl.setGestureNavBarAndHintEnabled(gestureNavEnabled, gestureHintEnabled);
                this.mHandler.post(new _$$Lambda$SamsungPhoneWindowManager$Ml_b_mFGtswh5h_Bcw7Gr6bpusk(this));
                this.mHandler.sendEmptyMessage(2);
            }
            boolean isMobileKeyboardEnabled = Settings.System.getIntForUser(resolver, "mobile_keyboard", 0, 0) == 0;
            this.mHandler.post(new _$$Lambda$SamsungPhoneWindowManager$OVgHLXF0oxbRsEpvN6sn8vCsbX8(this, isMobileKeyboardEnabled));
            this.mIsDirectAccessEnabled = Settings.System.getIntForUser(this.mContext.getContentResolver(), "direct_access", 0, -2) != 0;
            this.mIsInteractionControlTurnedOn = Settings.System.getIntForUser(resolver, "access_control_use", 0, -2) != 0;
            this.mIsInteractionControlEnabled = Settings.System.getIntForUser(resolver, "access_control_enabled", 0, -2) != 0;
            this.mIsSafetyAssuranceEnabled = Settings.System.getIntForUser(resolver, "send_emergency_message", 0, -2) != 0;
            int carModeGlobalNaviBarPosition = Settings.Secure.getIntForUser(resolver, "car_mode_global_navi_bar_position", 0, -2);
            // Only a changed car-mode nav bar position sends message 2. An unchanged value sends
            // nothing.
            if (carModeGlobalNaviBarPosition != this.mCarModeBarHorizontalPosition) {
                this.mCarModeBarHorizontalPosition = carModeGlobalNaviBarPosition;
                this.mHandler.sendEmptyMessage(2);
            }
            this.mCarModeEnabled = Settings.Secure.getInt(resolver, "car_mode_on", 0) == 1;
            this.mCarModeBlockingSystemKey = Settings.Secure.getInt(resolver, "car_mode_blocking_system_key", 0) == 1;
            this.mCarModeNotSupportBixby = Settings.Secure.getInt(resolver, "car_mode_not_support_bixby", 0) == 1;
            this.mPenNotifyVibrationChecked = Settings.System.getIntForUser(resolver, "pen_attach_detach_vibration", 1, -2) != 0;
            // Folder sound settings are read only when mFolderTypeFeature is nonzero. Otherwise
            // the fields keep their initial false and null values.
            if (this.mFolderTypeFeature != 0) {
                this.mFolderSoundEnable = Settings.System.getIntForUser(resolver, "folder_sounds_enabled", 0, -2) != 0;
                this.mFolderOpenSound = Settings.System.getStringForUser(resolver, "folder_open_sound", -2);
                this.mFolderCloseSound = Settings.System.getStringForUser(resolver, "folder_close_sound", -2);
            }
            this.mReducedAnimationEnabled = Settings.System.getIntForUser(resolver, "reduce_animations", 0, -2) != 0;
            this.mIsEasyModeEnabled = Settings.System.getIntForUser(resolver, "easy_mode_switch", 1, -2) == 0;
            if (this.mPolicy.mMultiWindowPolicy != null) {
                this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView = Settings.Secure.getStringForUser(resolver, "floating_noti_package_list", -2);
                // Smart popup binding changes only after system boot. It binds when unbound and
                // the package list is non-empty, and unbinds when bound and the list is the empty
                // string. A null list leaves the binding as it is.
                if (this.mPolicy.mSystemBooted) {
                    if (!this.mPolicy.mMultiWindowPolicy.mIsSmartPopUpServiceBind && this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView != null && !this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView.isEmpty()) {
                        this.mPolicy.mMultiWindowPolicy.bindSmartPopupView();
                    } else if (this.mPolicy.mMultiWindowPolicy.mIsSmartPopUpServiceBind && this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView != null && this.mPolicy.mMultiWindowPolicy.mPackageInSmartPopupView.isEmpty()) {
                        this.mPolicy.mMultiWindowPolicy.unBindSmartPopupView();
                    }
                }
            }
        }
    }

    public int updateSystemBarsLw(WindowManagerPolicy.WindowState win, WindowManagerPolicy.WindowState navBar, int rotation, int sysui) {
        // While game tools are visible and sysui has bit 27 (134217728 = 0x08000000) set, the
        // transient nav bar is kept showing. On the first call after that ends, the keep flag is
        // cleared, mShouldHideTransientNavBar is set and bit 29 (536870912 = 0x20000000) is added
        // once. Later calls return sysui unchanged.
        if (isGameToolsVisibleLw() && (134217728 & sysui) != 0) {
            this.mShouldKeepTransientNavBarShowing = true;
        } else if (this.mShouldKeepTransientNavBarShowing) {
            this.mShouldKeepTransientNavBarShowing = false;
            this.mShouldHideTransientNavBar = true;
            sysui |= 536870912;
        }
        return sysui;
    }

    public void updateSystemUiVisibilityLw() {
        WindowManagerPolicy.WindowState newFocus;
        if (this.mPolicy.mMultiDisplayPolicy != null) {
            newFocus = this.mPolicy.mMultiDisplayPolicy.getFocusedWindow(0);
        } else {
            newFocus = this.mPolicy.mFocusedWindow;
        }
        WindowManagerPolicy.WindowState topState = this.mPolicy.mTopFullscreenOpaqueWindowState;
    }

    @Override
    public void updateTopActivity(ComponentName componentName) {
        this.mSystemKeyPolicy.updateTopActivity(componentName);
    }

    public void updateTouchableArea(boolean hide) {
        // The file is written only when the state changes, so repeated calls with the same value
        // do nothing. The field is updated before the write, so a failed write is not retried by a
        // later call with the same value. The command is "set_touchable_area,1" or
        // "set_touchable_area,0".
        if (this.mTouchableAreaChanged != hide) {
            this.mTouchableAreaChanged = hide;
            StringBuilder cmdBuilder = new StringBuilder();
            cmdBuilder.append("set_touchable_area,");
            cmdBuilder.append(hide ? "1" : "0");
            String cmd = cmdBuilder.toString();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("updateTouchableArea =");
            stringBuilder.append(cmd);
            Slog.d("SamsungPhoneWindowManager", stringBuilder.toString());
            FileOutputStream fos = null;
            // Sends the command to the touchscreen driver's sysfs node
            try {
                File f = new File("/sys/class/sec/tsp/cmd");
                if (f.exists()) {
                    if (f.canWrite()) {
                        fos = new FileOutputStream(f);
                        fos.write(cmd.getBytes("UTF-8"));
                        fos.flush();
                    } else {
                        Slog.e("SamsungPhoneWindowManager", "The file is not writable");
                    }
                } else {
                    Slog.e("SamsungPhoneWindowManager", "The file is not exist.");
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex22) {
                        ex22.printStackTrace();
                    }
                }
            } catch (Throwable th) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ex222) {
                        ex222.printStackTrace();
                    }
                }
                throw th;
            }
        }
    }

    public void takeScreenshot(ScreenshotInfo info) {
        if (isScreenCaptureEnabled(true)) {
            synchronized (this.mScreenshotLock) {
                if (SAFE_DEBUG) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("takeScreenshot event=");
                    stringBuilder.append(info.getShotType());
                    stringBuilder.append(" sweepDirection=");
                    stringBuilder.append(info.getSweepDirection());
                    stringBuilder.append(" screenshotDisplay=");
                    stringBuilder.append(info.getScreenshotDisplay());
                    stringBuilder.append(" screenshotOrigin=");
                    stringBuilder.append(info.getScreenshotOrigin());
                    stringBuilder.append(" mapSize=");
                    stringBuilder.append(this.mServiceConnectionMap.size());
                    Slog.d("SamsungPhoneWindowManager", stringBuilder.toString());
                }
                UserHandle screenshotUser = UserHandle.CURRENT;
                // The target user changes only when the Knox version is "2.0". A focused Knox
                // workspace that is a premium container, or a secure folder id, gets its own
                // UserHandle. Any other id, or a null UserInfo, keeps the current user.
                if ("2.0".equals(SemPersonaManager.getKnoxInfo().getString("version"))) {
                    int userId = getPersonaManager().getFocusedKnoxId();
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("screenshot: current active user is ");
                    stringBuilder2.append(userId);
                    Slog.d("SamsungPhoneWindowManager", stringBuilder2.toString());
                    UserInfo currentUser = getUserManager().getUserInfo(userId);
                    screenshotUser = (currentUser == null || !((currentUser.isKnoxWorkspace() && currentUser.isPremiumContainer()) || SemPersonaManager.isSecureFolderId(userId))) ? UserHandle.CURRENT : new UserHandle(userId);
                    // Checked last, so kiosk mode overrides the focused-container choice.
                    if (SemPersonaManager.isKioskModeEnabled(this.mContext)) {
                        screenshotUser = new UserHandle(getPersonaManager().getKioskId());
                    }
                }
                // At most three screenshot connections may be outstanding. The map counts binds
                // not yet released, so a fourth request inside the 10-second window is dropped
                // with only a log line.
                if (this.mServiceConnectionMap.size() < 3) {
                    Intent intent = new Intent();
                    ComponentName cn;
                    // Display 2 goes to the desktop systemui screenshot service; every other value
                    // goes to systemui.
                    if (info.getScreenshotDisplay() == 2) {
                        cn = new ComponentName("com.samsung.desktopsystemui", "com.samsung.desktopsystemui.screenshot.TakeScreenshotService");
                        Slog.d("SamsungPhoneWindowManager", "takeScreenshot : start desktopsystemui.");
                        intent.setComponent(cn);
                    } else {
                        cn = new ComponentName("com.android.systemui", "com.android.systemui.screenshot.TakeScreenshotService");
                        Slog.d("SamsungPhoneWindowManager", "takeScreenshot : systemui.");
                        intent.setComponent(cn);
                    }
                    ServiceConnection conn = new ServiceConnectionForScreenshotEffect(info);
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("screenshot is taken for user ");
                    stringBuilder3.append(screenshotUser.getIdentifier());
                    Slog.d("SamsungPhoneWindowManager", stringBuilder3.toString());
                    // Only a successful bind is put in the map and gets a timeout. After 10000 ms
                    // the runnable unbinds the connection if its entry is still there.
                    if (this.mContext.bindServiceAsUser(intent, conn, 1, screenshotUser)) {
                        ScreenshotRunnable queueOnTimeout = new ScreenshotRunnable(conn);
                        this.mServiceConnectionMap.put(conn, queueOnTimeout);
                        this.mHandler.postDelayed(queueOnTimeout, 10000);
                    }
                } else {
                    Slog.d("SamsungPhoneWindowManager", "ConnectedScreenshotService is over 3, so do not take screenshot.");
                }
            }
            return;
        }
        if (SAFE_DEBUG) {
            Slog.d("SamsungPhoneWindowManager", "can not takescreenshot");
        }
    }
}
