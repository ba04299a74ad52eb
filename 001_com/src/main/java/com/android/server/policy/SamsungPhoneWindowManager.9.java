package com.android.server.policy;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.FactoryTest;
import android.os.Handler;
import android.os.IVoIPInterface;
import android.os.PowerManager;
import android.os.PowerManagerInternal;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Slog;
import android.view.KeyEvent;
import com.android.internal.widget.LockPatternUtils;
import com.samsung.android.cover.CoverState;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.custom.ProKioskManager;
import com.samsung.android.rune.CoreRune;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    private long mActiveKeyCurTime;
    private final Runnable mActiveKeyPress;
    private boolean mActiveKeyTriggered;
    private Map<Integer, Set<String>> mBlockedHwKeys;
    private WindowManagerPolicy.WindowState mCarModeBar;
    private boolean mCarModeBlockingSystemKey;
    private boolean mCarModeEnabled;
    private boolean mCarModeNotSupportBixby;
    Context mContext;
    CoverState mCoverState;
    boolean mDoubleTapEnabled;
    int mDoubleTapLaunchBehavior;
    ComponentName mDoubleTapLaunchComponentName;
    private int mFolderTypeFeature;
    Handler mHandler;
    boolean mIsDirectAccessEnabled;
    private boolean mIsDoublePressedUserKey;
    private boolean mIsGearVrDocked;
    KeyCombinationManager mKeyCombinationPolicy;
    LockPatternUtils mLockPatternUtils;
    private int mLockTaskModeState;
    NavBarForceTouchPolicyManager mNavBarForceTouchPolicy;
    PhoneWindowManager mPolicy;
    PowerManagerInternal mPowerManagerInternal;
    private ProKioskManager mProKioskManager;
    private boolean mProKioskReEnableVolumeUpKey;
    SystemKeyManager mSystemKeyPolicy;
    TelephonyManager mTelephonyManager;
    PowerManager.WakeLock mTorchlightWakeLock;
    private final Runnable mVolumeDownLongPress;

    public int interceptKeyBeforeQueueing(KeyEvent event, int policyFlags) {
        // 0x20000000 marks the device as interactive
        boolean interactive = (536870912 & policyFlags) != 0;
        boolean down = event.getAction() == 0;
        int keyCode = event.getKeyCode();
        if (this.mPolicy.mSystemKeyRequested) {
            this.mPolicy.mSystemKeyRequested = false;
        }
        if (this.mLockTaskModeState == 1 && keyCode == 187 && !isRecentsAllowed(ActivityManager.semGetCurrentUser())) {
            Log.d("SamsungPhoneWindowManager", "Key was blocked by LOCK_TASK_MODE_LOCKED");
            return 2;
        } else if (isMirrorLinkEnabled() && (keyCode == 24 || keyCode == 25 || keyCode == 1015)) {
            Log.d("SamsungPhoneWindowManager", "Key was blocked by MirrorLink:" + event);
            return 2;
        } else {
            // The broadcast comes after the lock-task and MirrorLink checks, so keys blocked there
            // are never broadcast. It comes before the MDM check, so MDM-blocked keys are still
            // broadcast.
            broadcastHardKeyIntent(event);
            if (!(this.mBlockedHwKeys == null || this.mBlockedHwKeys.isEmpty())) {
                boolean allowed;
                // The full hardware-key check (argument true) runs only for the first down outside
                // ProKiosk. Key-ups, repeats and ProKiosk downs use the reduced check, so a key
                // release is judged the same way wherever it comes from.
                if (event.getAction() != 0 || event.getRepeatCount() != 0) {
                    allowed = isHardwareKeyAllowed(keyCode, false);
                } else if (this.mProKioskManager != null && this.mProKioskManager.getProKioskState()) {
                    allowed = isHardwareKeyAllowed(keyCode, false);
                    // In ProKiosk, volume up can be re-enabled even when the MDM list blocks it.
                    if (keyCode == 24 && this.mProKioskReEnableVolumeUpKey) {
                        allowed = true;
                    }
                } else {
                    allowed = isHardwareKeyAllowed(keyCode, true);
                }
                if (!allowed) {
                    Log.d("SamsungPhoneWindowManager", "MDM: key is blocked");
                    return 2;
                }
            }
            // Runs after the MDM check, so blocked keys never reach key-combination tracking.
            this.mKeyCombinationPolicy.interceptKeyCombinationBeforeQueueing(event, policyFlags);
            // Home is exempt from interaction control.
            if (keyCode != 3 && isInteractionControlEnabled(keyCode)) {
                if (SAFE_DEBUG) {
                    Log.d("SamsungPhoneWindowManager", "interceptKeyTq : Key was blocked by access control");
                }
                return 2;
            } else if ((keyCode == 4 || keyCode == 125) && this.mPolicy.mGearVrManagerInternal != null && this.mPolicy.mGearVrManagerInternal.isGearVrInputDevice(event.getDevice()) && ((this.mPolicy.mFocusedWindow == null || !"com.samsung.android.hmt.vrsvc".equals(this.mPolicy.mFocusedWindow.getAttrs().packageName)) && isVSVisible())) {
                return 2;
            } else {
                if (keyCode != 3) {
                    if (keyCode != 1015) {
                        if (keyCode != 1078) {
                            if (keyCode != 1082) {
                                switch (keyCode) {
                                    case 24:
                                        // Volume up answers a ringing VoIP call only on devices
                                        // with a navigation bar and only when volume-key answer
                                        // mode is on. If the service is missing or throws, the key
                                        // continues as a normal volume key.
                                        if (this.mPolicy.mHasNavigationBar && down && isVoIPRinging() && isVolumeKeyAnswerCallMode()) {
                                            try {
                                                IVoIPInterface service = getVoIPInterfaceService();
                                                if (service == null) {
                                                    Log.d("SamsungPhoneWindowManager", "Unable to find IVoIPInterface interface");
                                                } else {
                                                    service.answerVoIPCall();
                                                    Log.d("SamsungPhoneWindowManager", "VU; while ringing: Answer VoIPcall!");
                                                    return 2;
                                                }
                                            } catch (RemoteException e) {
                                                Log.w("SamsungPhoneWindowManager", "RemoteException from getVoIPInterfaceService()", e);
                                            }
                                        }
                                        break;
                                    case 25:
                                        // Only for folder type 1. On a down with lid state 0 the
                                        // torch wake lock is taken and the long-press action is
                                        // scheduled after 3000 ms. On release, or with any other
                                        // lid state, the pending action is cancelled and the wake
                                        // lock is released if held.
                                        if (this.mFolderTypeFeature == 1) {
                                            if (this.mPolicy.mLidState != 0 || !down) {
                                                this.mHandler.removeCallbacks(this.mVolumeDownLongPress);
                                                if (this.mTorchlightWakeLock.isHeld()) {
                                                    this.mTorchlightWakeLock.release();
                                                    break;
                                                }
                                            } else {
                                                this.mTorchlightWakeLock.acquire();
                                                this.mHandler.removeCallbacks(this.mVolumeDownLongPress);
                                                this.mHandler.postDelayed(this.mVolumeDownLongPress, 3000);
                                                break;
                                            }
                                        }
                                        break;
                                    case 26:
                                        if (isMirrorLinkEnabled()) {
                                            Slog.d("SamsungPhoneWindowManager", "Power key is blocked by MirrorLink");
                                            return 2;
                                        } else if ((!isGearVrDocked() || isGearVrTetheredDocked()) && (!isGearVrTetheredDocked() || !isGearVrMounted())) {
                                            // With a system-key request registered, power is
                                            // passed with result 4; otherwise 8.
                                            if (this.mSystemKeyPolicy.isSystemKeyEventRequested(keyCode)) {
                                                Log.d("SamsungPhoneWindowManager", "systemKeyEventRequested ADD_PASS");
                                                return 4;
                                            }
                                            Log.d("SamsungPhoneWindowManager", "systemKeyEventRequested REMOVE_PASS");
                                            return 8;
                                        } else {
                                            Slog.d("SamsungPhoneWindowManager", "Power Key is blocked by VR");
                                            return 2;
                                        }
                                    case 1062:
                                    case 1063:
                                        return 2;
                                    default:
                                        break;
                                }
                                // Volume-key app switching takes over volume keys only on a down
                                // while ProKiosk and its volume-key app state are both on. The up
                                // falls through to return 1.
                                if (this.mProKioskManager != null && this.mProKioskManager.getProKioskState() && this.mProKioskManager.getVolumeKeyAppState() && down && (keyCode == 25 || keyCode == 24)) {
                                    if (this.mPolicy.isGlobalActionsDialogShowing()) {
                                        Log.d("SamsungPhoneWindowManager", "Knox Custom: GlobalActions dialog showing; not doing Volume Key app switching");
                                        // With the global actions dialog up, only volume up is
                                        // forwarded, and only when its power option is hidden.
                                        // Everything else is consumed.
                                        if (keyCode != 24 || !this.mPolicy.isGlobalActionsDialogPowerOptionHidden()) {
                                            return 2;
                                        }
                                        Log.d("SamsungPhoneWindowManager", "Knox Custom: GlobalActions dialog showing; forward the key for Power option display");
                                        return 1;
                                    }
                                    Log.d("SamsungPhoneWindowManager", "Knox Custom: Volume Key app switching starting");
                                    List<String> proKioskVolumeKeyAppsList = this.mProKioskManager.getVolumeKeyAppsList();
                                    if (proKioskVolumeKeyAppsList == null || proKioskVolumeKeyAppsList.size() == 0) {
                                        Log.d("SamsungPhoneWindowManager", "Knox Custom: no apps in list");
                                    } else {
                                        Log.d("SamsungPhoneWindowManager", "Knox Custom: " + proKioskVolumeKeyAppsList.size() + " apps in list");
                                        ActivityManager activityManager = (ActivityManager) this.mContext.getSystemService(Context.ACTIVITY_SERVICE);
                                        PackageManager packageManager = this.mContext.getPackageManager();
                                        ArrayList<String> arrayList = new ArrayList<>();
                                        // Only packages that have a launch intent stay in the
                                        // cycle, so installed but non-launchable entries are
                                        // skipped.
                                        for (String packageName : proKioskVolumeKeyAppsList) {
                                            if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                                                Log.d("SamsungPhoneWindowManager", "Knox Custom: " + packageName + " available");
                                                arrayList.add(packageName);
                                            } else {
                                                Log.d("SamsungPhoneWindowManager", "Knox Custom: " + packageName + " not available");
                                            }
                                        }
                                        if (arrayList.size() == 0) {
                                            Log.d("SamsungPhoneWindowManager", "Knox Custom: no available apps");
                                        } else {
                                            // The foreground package is the top activity of the
                                            // first running task returned.
                                            String foregroundPackage = ((ActivityManager.RunningTaskInfo) activityManager.getRunningTasks(Integer.MAX_VALUE).get(0)).topActivity.getPackageName().toString();
                                            Log.d("SamsungPhoneWindowManager", "Knox Custom: " + foregroundPackage + " in foreground");
                                            int foundIndex = -1;
                                            // There is no break, so if a package appears more than
                                            // once the last matching index wins.
                                            for (int index = 0; index < arrayList.size(); index++) {
                                                if (foregroundPackage.equalsIgnoreCase((String) arrayList.get(index))) {
                                                    Log.d("SamsungPhoneWindowManager", "Knox Custom: " + foregroundPackage + " found at index " + index);
                                                    foundIndex = index;
                                                }
                                            }
                                            if (foundIndex == -1) {
                                                Log.d("SamsungPhoneWindowManager", "Knox Custom: " + foregroundPackage + " not found in list; use first");
                                            }
                                            // Wrap-around example with available apps [A, B, C]:
                                            // if B is in front (index 1), volume down goes to A
                                            // and volume up goes to C. If the front app is not in
                                            // the list (index -1), volume down picks the last app
                                            // (C) and volume up picks the first (A).
                                            String targetPackage = foregroundPackage;
                                            if (keyCode == 25) {
                                                // Covers both "not found" (-1) and "first in list"
                                                // (0), so volume down wraps to the last entry.
                                                if (foundIndex <= 0) {
                                                    targetPackage = arrayList.get(arrayList.size() - 1);
                                                } else {
                                                    targetPackage = arrayList.get(foundIndex - 1);
                                                }
                                            } else if (keyCode == 24) {
                                                // When the index is -1 this is always true for a
                                                // non-empty list, so volume up lands on index 0.
                                                if (foundIndex < arrayList.size() - 1) {
                                                    targetPackage = arrayList.get(foundIndex + 1);
                                                } else {
                                                    targetPackage = arrayList.get(0);
                                                }
                                            }
                                            // Skips relaunching when the chosen app is already in
                                            // front, for example with a one-app list.
                                            if (targetPackage.equalsIgnoreCase(foregroundPackage)) {
                                                Log.d("SamsungPhoneWindowManager", "Knox Custom: " + foregroundPackage + " already in foreground");
                                            } else {
                                                Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(targetPackage);
                                                Log.d("SamsungPhoneWindowManager", "Knox Custom: switching to " + targetPackage);
                                                if (launchIntentForPackage != null) {
                                                    launchIntentForPackage.addFlags(272629760);
                                                    try {
                                                        this.mPolicy.startActivityAsUser(launchIntentForPackage, UserHandle.CURRENT);
                                                    } catch (ActivityNotFoundException e2) {
                                                        Slog.w("SamsungPhoneWindowManager", "No activity to launch Knox Custom switching.", e2);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    Log.d("SamsungPhoneWindowManager", "Knox Custom: Volume Key app switching done");
                                    return 2;
                                }
                                return 1;
                            } else if (interactive) {
                                if (this.mPowerManagerInternal.isProximityPositive()) {
                                    // The telephony service is fetched lazily on first use here
                                    // and then reused.
                                    if (this.mTelephonyManager == null) {
                                        this.mTelephonyManager = (TelephonyManager) this.mContext.getSystemService("phone");
                                    }
                                    // Call state 2 is off-hook in the telephony API. During a call
                                    // with the proximity sensor covered, the key returns 34 so the
                                    // screen is not woken.
                                    if (this.mTelephonyManager.getCallState() == 2) {
                                        Slog.d("SamsungPhoneWindowManager", "no wakeup(prox and inCall)");
                                        return 34;
                                    }
                                }
                                return 1;
                            } else {
                                return 4;
                            }
                        } else if (down) {
                            Slog.i("SamsungPhoneWindowManager", "Press KEYCODE_DOUBLE_TAP");
                            // The memo service starts only when the DeX state is not 2 and the
                            // per-user screen_off_memo setting is non-zero.
                            if (!(this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2 || Settings.System.getIntForUser(this.mContext.getContentResolver(), "screen_off_memo", 0, -2) == 0)) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName("com.samsung.android.app.notes", "com.samsung.android.app.notes.screenoffmemo.ScreenOffMemoService"));
                                intent.putExtra("pen_intent_com", "pen_doubletab");
                                UserHandle userHandle = UserHandle.CURRENT;
                                // In kiosk mode the service runs as the kiosk user instead of the
                                // current user.
                                if (SemPersonaManager.isKioskModeEnabled(this.mContext)) {
                                    userHandle = new UserHandle(getPersonaManager().getKioskId());
                                }
                                this.mContext.startServiceAsUser(intent, userHandle);
                            }
                        }
                        // This key is consumed on both down and up, whether or not the service was
                        // started.
                        return 2;
                    }
                    // Flag 0x1 asks for a wake-up
                    boolean wakeKey = (policyFlags & 1) != 0 || event.isWakeKey();
                    // A non-wake key is consumed while the device is not interactive.
                    if (!wakeKey && !interactive) {
                        return 2;
                    }
                    // Timing example: a down at t=1000 schedules the press action for 1500 and
                    // sets mActiveKeyCurTime to 1500. An up at t=1100 with nothing triggered
                    // reschedules it for 1270. Any event that arrives after the up and before the
                    // action runs only marks a double press.
                    if (isSupportActiveDouble()) {
                        this.mActiveKeyCurTime = event.getEventTime();
                        if (!this.mActiveKeyTriggered) {
                            if (!down) {
                                this.mActiveKeyTriggered = true;
                                this.mActiveKeyCurTime += 170;
                                // Removing before posting keeps at most one pending press action,
                                // so a new event resets the timer instead of queueing a second
                                // run.
                                this.mHandler.removeCallbacks(this.mActiveKeyPress);
                                this.mHandler.postDelayed(this.mActiveKeyPress, 170);
                            } else {
                                this.mActiveKeyCurTime += 500;
                                this.mHandler.removeCallbacks(this.mActiveKeyPress);
                                this.mHandler.postDelayed(this.mActiveKeyPress, 500);
                            }
                        } else {
                            this.mIsDoublePressedUserKey = true;
                        }
                        return 36;
                    }
                    return 4;
                } else if (this.mIsGearVrDocked && isGearVrHomeKeyBlocked()) {
                    Slog.d("SamsungPhoneWindowManager", "Home Key is blocked by VR");
                    return 2;
                } else {
                    if (CoreRune.FW_NAVBAR_FORCE_TOUCH && !interactive && down && (event.getFlags() & 1048576) != 0) {
                        if (SAFE_DEBUG) {
                            Slog.d("SamsungPhoneWindowManager", "interceptKeyBeforeQueueing: onForcePressedSleep");
                        }
                        this.mNavBarForceTouchPolicy.onForcePressedSleep();
                    }
                    if (!interactive && down) {
                        ComponentName componentName = this.mDoubleTapLaunchComponentName;
                    }
                    int result = 1;
                    // A home down while interactive with the proximity sensor covered returns 18
                    // instead of 1.
                    if (interactive && this.mPowerManagerInternal.isProximityPositive() && down) {
                        result = 18;
                    }
                    Log.d("SamsungPhoneWindowManager", "sec interceptKeyTq home s_result=" + result);
                    return result;
                }
            }
        }
    }

    public boolean isAnyKeyMode() {
        // Any value of 1 or more counts as on; a missing setting counts as off.
        return Settings.System.getInt(this.mContext.getContentResolver(), "anykey_mode", 0) >= 1;
    }

    public boolean isBlockedPowerKey() {
        ComponentName currentTopActivity = this.mSystemKeyPolicy.getCurrentTopActivity();
        // The power key is treated as blocked either when the factory test requires it or while
        // the hard-key test screen is on top.
        if (FactoryTest.needBlockingPowerKey() || (currentTopActivity != null && currentTopActivity.getClassName().equals("com.sec.factory.app.ui.UIHardKey"))) {
            if (SAFE_DEBUG) {
                Slog.d("SamsungPhoneWindowManager", "Skip power key behavior by FactoryTest application");
            }
            return true;
        }
        return false;
    }

    public boolean isDoubleTapLaunchEnabled(boolean checkBehaviorOnly, KeyEvent keyEvent) {
        boolean equals = "1".equals(SystemProperties.get("service.camera.running", "0"));
        // Behaviour-only mode checks launch behaviour 3 and ignores the tracked key state. A
        // running camera counts as enabled in both modes.
        if (checkBehaviorOnly) {
            if (this.mDoubleTapLaunchBehavior == 3 || equals) {
                return true;
            }
            return false;
        }
        if (CoreRune.FW_VZW_SETUP_WIZARD && isVzwSetupRunning()) {
            Log.i("SamsungPhoneWindowManager", "home double tap is blocked while Verizon Setup Wizard Running");
            return false;
        }
        // Down sets the flag and up clears it, unless the up carries the force-touch flag. With no
        // navigation bar or a null event, the last stored value is used.
        if (this.mPolicy.hasNavigationBar() && keyEvent != null) {
            if (keyEvent.getAction() == 0) {
                this.mDoubleTapEnabled = true;
            } else if (keyEvent.getAction() == 1) {
                if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
                    this.mDoubleTapEnabled = (keyEvent.getFlags() & 1048576) != 0;
                } else {
                    this.mDoubleTapEnabled = false;
                }
            }
        }
        return (this.mDoubleTapLaunchBehavior == 1 || equals) && this.mDoubleTapEnabled;
    }

    public boolean isAccessiblityEnabled() {
        return this.mPolicy.mAccessibilityManager.isEnabled();
    }

    @Override
    public boolean isCoverOpen() {
        CoverState coverState = this.mCoverState;
        // With no cover state the cover is reported open.
        if (coverState != null) {
            return coverState.getSwitchState();
        }
        return true;
    }

    public boolean isDeviceProvisioned() {
        return Settings.Global.getInt(this.mContext.getContentResolver(), "device_provisioned", 0) != 0;
    }

    public boolean isDirectAccessEnabled(boolean ignoreSetupWizard) {
        // Before provisioning this returns true regardless of the stored flag, unless the Verizon
        // setup wizard check applies. ignoreSetupWizard skips that check.
        if (!CoreRune.FW_VZW_SETUP_WIZARD || ignoreSetupWizard || !isVzwSetupWizardRunning(isDeviceProvisioned())) {
            return this.mIsDirectAccessEnabled || !isDeviceProvisioned();
        }
        Log.i("SamsungPhoneWindowManager", "block to trigger accessiblity when Verizon Setup Wizard Running");
        return false;
    }

    public boolean isDomesticOtaStart() {
        return "true".equals(SystemProperties.get("ril.domesticOtaStart"));
    }

    public boolean isCarModeEnabled() {
        return this.mCarModeEnabled;
    }

    public boolean isCarModeNotSupportBixby() {
        return this.mCarModeNotSupportBixby;
    }

    public boolean isCarModeBarVisible() {
        WindowManagerPolicy.WindowState windowState = this.mCarModeBar;
        return windowState != null && windowState.isVisibleLw();
    }

    public boolean isCarModeBlockingSystemKey() {
        return this.mCarModeBlockingSystemKey;
    }

    public boolean isCarrierLocked() {
        int currentUser = ActivityManager.getCurrentUser();
        // Any one of the three locks is enough.
        return this.mLockPatternUtils.isCarrierLockPlusEnabled(currentUser) || this.mLockPatternUtils.isFMMLockEnabled(currentUser) || this.mLockPatternUtils.isRMMLockEnabled(currentUser);
    }

    public boolean isActivitiesAvailable(Intent intent) {
        PackageManager packageManager = this.mContext.getPackageManager();
        // A missing package manager counts as no matching activity.
        return packageManager != null && packageManager.queryIntentActivities(intent, 327680).size() > 0;
    }

    @Override
    public boolean isAodVisibleWithDozeMode() {
        // True only when the AOD policy feature is on, the display state is 3, and a visible
        // status bar carries the given Samsung flag.
        return CoreRune.FW_MANAGE_AOD_POLICY && this.mPolicy.mDisplay.getState() == 3 && this.mPolicy.mStatusBar != null && this.mPolicy.mStatusBar.isVisibleLw() && (this.mPolicy.mStatusBar.getAttrs().samsungFlags & 262144) != 0;
    }
}
