package com.android.server.policy;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Debug;
import android.os.FactoryTest;
import android.os.Handler;
import android.os.IBinder;
import android.os.IVoIPInterface;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.util.Slog;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.internal.statusbar.IStatusBarService;
import com.android.server.statusbar.StatusBarManagerInternal;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.custom.ProKioskManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.samsung.android.multiwindow.MultiWindowLogger;
import com.samsung.android.multiwindow.MultiWindowManager.MetaKeyBoundsChecker;
import com.samsung.android.rune.CoreRune;
import java.util.Map;
import java.util.Set;

/**
 * Samsung key policy that runs alongside PhoneWindowManager (mPolicy). Its
 * interceptKeyBeforeDispatching screens each key before it is dispatched and returns -1 to drop
 * it, 0 to dispatch it, a positive delay in milliseconds to retry it later, or -2 when it has
 * neither taken nor requested the key.
 */
public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {
    static final boolean SAFE_DEBUG = Debug.semIsProductDev();
    /**
     * Set once a held back key has injected a menu key, so the matching back key-up is dropped.
     * Cleared on each new back press.
     */
    private boolean mBackKeyConsumed;
    private ComponentName mBixbyComponent;
    private String mBixbyMsg;
    Toast mBixbyToast;
    private Map<Integer, Set<String>> mBlockedHwKeys;
    Context mContext;
    private Thread mContextLoggingThread;
    /**
     * True between a 1045 key-down and either the matching 1046 key-up or the end of the 1000 ms
     * timeout.
     */
    private boolean mFingerPrintPending;
    private final Runnable mFingerPrintTimeoutRunnable;
    Handler mHandler;
    private boolean mHasFakeMenuKeyBack;
    KeyCombinationManager mKeyCombinationPolicy;
    MultiTapKeyManager mMultiTapKeyPolicy;
    PhoneWindowManager mPolicy;
    PowerManager mPowerManager;
    private ProKioskManager mProKioskManager;
    /**
     * One-shot pass: lets exactly one volume-up first down through the MDM key block in ProKiosk
     * mode, then clears itself.
     */
    private boolean mProKioskReEnableVolumeUpKey;
    SamsungWindowManagerPolicy.SamsungWindowManagerFuncs mSamsungWindowManagerFuncs;
    SystemKeyManager mSystemKeyPolicy;
    /**
     * Records that the 1015 key reached long-press, so its key-up does not also run the
     * short-press action.
     */
    private boolean mUserKeyLongPressed;

    /**
     * Carries a ScreenshotInfo onto mHandler, so takeScreenshot runs there and not on the key
     * dispatch path.
     */
    private class TakeScreenShotRunnable implements Runnable {
        private ScreenshotInfo mScreenshotInfo;

        public void run() {
            SamsungPhoneWindowManager.this.takeScreenshot(this.mScreenshotInfo);
        }

        TakeScreenShotRunnable(ScreenshotInfo info) {
            this.mScreenshotInfo = info;
        }
    }

    /**
     * Each call starts a new thread to send the usage broadcast. A previous thread that is still
     * alive is interrupted, and only the newest thread is kept in mContextLoggingThread.
     */
    public void insertLog(String feature, String extra) {
        if (this.mContextLoggingThread != null && this.mContextLoggingThread.isAlive()) {
            this.mContextLoggingThread.interrupt();
        }
        this.mContextLoggingThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Bundle params = new Bundle();
                    params.putString("tracking_id", "YOUR_TRACKING_ID");
                    params.putString("feature", feature);
                    params.putString("extra", extra);
                    Intent saPostIntent = new Intent();
                    saPostIntent.setAction("com.sec.android.diagmonagent.intent.USE_APP_FEATURE_SURVEY");
                    saPostIntent.putExtras(params);
                    saPostIntent.setPackage("com.sec.android.diagmonagent");
                    SamsungPhoneWindowManager.this.mContext.sendBroadcast(saPostIntent);
                } catch (Exception e) {
                    Log.d("SamsungPhoneWindowManager", "insertLog Exception");
                    e.printStackTrace();
                }
            }
        });
        this.mContextLoggingThread.start();
    }

    /**
     * Order matters: the ProKiosk volume-repeat block, then the MDM hardware key block, then the
     * key-combination delay, then per-key handling, then the multi-tap, requested-system-key and
     * home-restriction checks. Any earlier step that returns stops the later ones.
     */
    public long interceptKeyBeforeDispatching(WindowManagerPolicy.WindowState win, KeyEvent event, int policyFlags) {
        int keyCode = event.getKeyCode();
        int repeatCount = event.getRepeatCount();
        int flags = event.getFlags();
        // 0x20000000: the device was interactive when the key arrived
        boolean interactive = (policyFlags & 536870912) != 0;
        // Action 0 is ACTION_DOWN. Action 1, tested further down, is ACTION_UP.
        boolean down = event.getAction() == 0;
        boolean keyguardActive = this.mPolicy.isKeyguardLocked();
        int displayId = event.semGetDisplayId();
        boolean isDexEvent = isInputEventForDexModeTi(displayId);
        int dexType = isDexEvent ? 1 : 0;
        // Repeated volume keys are blocked while a ProKiosk volume key app is active
        if ((keyCode != 25 && keyCode != 24) || repeatCount == 0 || this.mProKioskManager == null || !this.mProKioskManager.getProKioskState() || !this.mProKioskManager.getVolumeKeyAppState()) {
            // Events with device id -1 (virtual or injected keys) skip the MDM block, as does any
            // key when the block map is null or empty.
            if (event.getDeviceId() != -1 && this.mBlockedHwKeys != null && !this.mBlockedHwKeys.isEmpty()) {
                boolean allowKey;
                // Only the first down of a press (repeat 0) is checked with true. Repeats and
                // key-ups use false. In ProKiosk mode even the first down uses false.
                if (event.getAction() == 0 && event.getRepeatCount() == 0) {
                    if (this.mProKioskManager != null && this.mProKioskManager.getProKioskState()) {
                        allowKey = isHardwareKeyAllowed(keyCode, false);
                        if (keyCode == 24 && this.mProKioskReEnableVolumeUpKey) {
                            allowKey = true;
                            this.mProKioskReEnableVolumeUpKey = false;
                        }
                    } else {
                        allowKey = isHardwareKeyAllowed(keyCode, true);
                    }
                } else {
                    allowKey = isHardwareKeyAllowed(keyCode, false);
                }
                if (!allowKey) {
                    if (SAFE_DEBUG) {
                        Log.d("SamsungPhoneWindowManager", "MDM: key is blocked");
                    }
                    return -1;
                }
            }
            long now = SystemClock.uptimeMillis();
            // If a key combination is still pending, the key is retried later rather than handled
            // now. Example: now = 5000 and awakenTime = 5150 gives a return of 150, so the event
            // is retried in 150 ms.
            long awakenTime = getKeyCombinationTime(flags);
            if (now < awakenTime) {
                return awakenTime - now;
            } else if (this.mKeyCombinationPolicy.isConsumedKeyCombination(event)) {
                return -1;
            } else {
                TelecomManager telecomManager;
                switch (keyCode) {
                    // HOME. The early-return checks below are tried in order, and only the first
                    // one that applies acts.
                    case 3:
                        telecomManager = getTelecommService();
                        // With an incoming call ringing and any-key answer on, the down accepts
                        // the call. Both down and up are dropped, so HOME does nothing else.
                        if (telecomManager != null && telecomManager.isRinging() && !isTphoneRelaxMode() && isAnyKeyMode()) {
                            if (down) {
                                Log.i("SamsungPhoneWindowManager", "ringing: Accept the call!");
                                telecomManager.acceptRingingCall();
                                if (CoreRune.FW_SA_LOGGING) {
                                    insertLog("VCHA", null);
                                }
                            }
                            Log.i("SamsungPhoneWindowManager", "Ignoring HOME; there's a ringing incoming call and set anykey mode");
                            return -1;
                        }
                        // In DeX, Meta+Home minimizes the freeform tasks on key-up. Both down and
                        // up are dropped, even when no freeform stack is visible.
                        if (isDexEvent && event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down && this.mPolicy.mWindowManagerInternal.isStackVisible(5)) {
                                this.mPolicy.mMultiWindowPolicy.minimizeAllFreeformTasks(displayId);
                            }
                            return -1;
                        }
                        if (getEDM() != null) {
                            RestrictionPolicy restrictpolicy = getEDM().getRestrictionPolicy();
                            if (restrictpolicy != null) {
                                // The argument is true only for the first down of a press, and
                                // false for repeats and the key-up.
                                if (!restrictpolicy.isHomeKeyEnabled(event.getAction() == 0 && event.getRepeatCount() == 0)) {
                                    Log.d("SamsungPhoneWindowManager", "home key disabled by edm");
                                    return -1;
                                }
                            }
                            if (getEDM().getPasswordPolicy().isChangeRequested() > 0 || getEDM().getBootBanner().isDodBannerVisible()) {
                                Log.d("SamsungPhoneWindowManager", "home key disabled by either pwd policy OR DoD Banner");
                                return -1;
                            }
                        }
                        if (getPersonaService() != null) {
                            int currentUserId = getPersonaService().getShownKeyguardOwner();
                            // While a Knox keyguard owner other than -1301 is shown on an
                            // unlocked, lit screen, every HOME event is dropped. The keyguard
                            // service is started only on key-up.
                            if (currentUserId != -1301 && this.mPolicy.isScreenOn() && !this.mPolicy.isKeyguardLocked()) {
                                if (event.getAction() == 1) {
                                    try {
                                        Log.e("SamsungPhoneWindowManager", "input home key, current send personaId : " + currentUserId);
                                        // One intent is reused: the extra stays the same and only
                                        // the component changes between the two starts.
                                        Intent semStartServiceForPersonaIntent = new Intent();
                                        semStartServiceForPersonaIntent.putExtra("KnoxKeyguardEventFlag", 8);
                                        if (SemPersonaManager.isSecureFolderId(currentUserId)) {
                                            semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.knox.securefolder", "com.samsung.knox.securefolder.keyguard.KnoxKeyguardService"));
                                            // The Secure Folder keyguard service is started as the
                                            // persona user. The desktop variant below is started
                                            // as the calling user.
                                            this.mContext.startServiceAsUser(semStartServiceForPersonaIntent, new UserHandle(currentUserId));
                                            if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                                semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.android.knox.containerdesktop", "com.samsung.android.knox.containerdesktop.sfkeyguard.KeyguardService"));
                                                this.mContext.startService(semStartServiceForPersonaIntent);
                                            }
                                        } else {
                                            semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.android.knox.containeragent", "com.samsung.android.knox.containeragent.knoxkeyguard.KeyguardService"));
                                            this.mContext.startService(semStartServiceForPersonaIntent);
                                            if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                                semStartServiceForPersonaIntent.setComponent(new ComponentName("com.samsung.android.knox.containerdesktop", "com.samsung.android.knox.containerdesktop.knoxkeyguard.KeyguardService"));
                                                this.mContext.startService(semStartServiceForPersonaIntent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("SamsungPhoneWindowManager", "start: threw an exception: " + e);
                                        e.printStackTrace();
                                    }
                                }
                                return -1;
                            }
                        }
                        try {
                            if (SemPersonaManager.isKioskModeEnabled(this.mContext) && getPasswordPolicy().isChangeRequestedAsUser(getPersonaManager().getKioskId()) > 0) {
                                Log.d("SamsungPhoneWindowManager", "home key disabled by pwd policy in COM case");
                                return -1;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (isMirrorLinkEnabled()) {
                            Slog.d("SamsungPhoneWindowManager", "Home key is blocked by MirrorLink");
                            return -1;
                        }
                        if (isCarModeBlockingSystemKey()) {
                            Slog.d("SamsungPhoneWindowManager", "Home key is blocked by car mode");
                            return -1;
                        }
                        if (isEnabledLGTPolicy()) {
                            Log.d("SamsungPhoneWindowManager", "Home key is blocked by policy");
                            return -1;
                        }
                        // A VoIP call is answered only on key-up. If the VoIP interface is missing
                        // or throws, HOME falls out of the switch unconsumed.
                        if (!down && isVoIPRinging() && isAnyKeyMode()) {
                            try {
                                IVoIPInterface mVoIPInterface = getVoIPInterfaceService();
                                if (mVoIPInterface == null) {
                                    Log.w("SamsungPhoneWindowManager", "Unable to find IVoIPInterface interface");
                                    break;
                                }
                                mVoIPInterface.answerVoIPCall();
                                Log.i("SamsungPhoneWindowManager", "HOME; while ringing: Answer the VoIPcall!");
                                return -1;
                            } catch (RemoteException e) {
                                Log.w("SamsungPhoneWindowManager", "RemoteException from getVoIPInterfaceService()", e);
                            }
                        }
                        break;
                    // BACK (4) and ESCAPE (111) share handling.
                    case 4:
                    case 111:
                        // Ctrl+Esc key-up injects MENU (82). Ctrl+Shift+Esc opens the home chooser
                        // as a new task (268435456 is FLAG_ACTIVITY_NEW_TASK), but not on a DeX
                        // display. Either way the key is dropped.
                        if (keyCode == 111 && !down && !isMetaKeyEventRequested() && event.isCtrlPressed()) {
                            if (event.isShiftPressed()) {
                                if (!isInputEventForDexModeTi(displayId)) {
                                    Log.d("SamsungPhoneWindowManager", "Open Task Manager");
                                    Intent taskManagerIntent = new Intent("android.intent.action.MAIN");
                                    taskManagerIntent.addCategory("android.intent.category.HOME");
                                    taskManagerIntent.addFlags(268435456);
                                    this.mPolicy.startActivityAsUser(taskManagerIntent, UserHandle.CURRENT);
                                }
                            } else {
                                injectionKeyEvent(82);
                            }
                            return -1;
                        }
                        // A long-pressed back key acts as a menu key
                        if (this.mHasFakeMenuKeyBack) {
                            if (!down) {
                                // Key-up: dropped only if this press already injected MENU,
                                // otherwise passed on.
                                if (isBackKeyConsumed()) {
                                    return -1;
                                }
                                break;
                            }
                            if (repeatCount == 0) {
                                this.mBackKeyConsumed = false;
                            }
                            // The eleventh down of one press (repeat 10) injects MENU once.
                            // mBackKeyConsumed stops later repeats from injecting again.
                            if (!this.mBackKeyConsumed && repeatCount == 10) {
                                this.mBackKeyConsumed = true;
                                injectionKeyEvent(82);
                            }
                        }
                        break;
                    // DPAD_UP. In DeX, Meta+Up acts only on the key-up of a freeform window
                    // (windowing mode 5), and both down and up are dropped.
                    case 19:
                        if (isDexEvent && event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down && win.getWindowingMode() == 5) {
                                if (event.isShiftPressed()) {
                                    Rect bounds;
                                    // The frame is copied under the window manager lock so the
                                    // bounds are read consistently.
                                    synchronized (this.mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                                        bounds = new Rect(win.getFrameLw());
                                    }
                                    Rect displayRect = new Rect();
                                    this.mPolicy.mDisplay.getRectSize(displayRect);
                                    // Meta+Shift+Up stretches the window down to the display
                                    // bottom and keeps its left, top and right. Example: frame
                                    // (100,50,600,400) on a 1080x1920 display becomes
                                    // (100,50,600,1920).
                                    Rect stretchedBounds = new Rect(bounds);
                                    stretchedBounds.bottom = displayRect.bottom;
                                    this.mPolicy.mMultiWindowPolicy.resizeFreeformTask(win.getAppToken(), stretchedBounds);
                                } else {
                                    // With no launch bounds for this key, the window leaves
                                    // freeform mode.
                                    if (this.mPolicy.mMultiWindowPolicy.getLaunchBoundsForMetaKeyEvent(win, keyCode) == null) {
                                        try {
                                            ActivityManager.getService().exitFreeformMode((IBinder) win.getAppToken());
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (CoreRune.MW_FREEFORM_USAGE_LOGGING) {
                                        String owningPackage = win.getOwningPackage();
                                        // The logger gets "" instead of null for the package name.
                                        if (owningPackage == null) {
                                            owningPackage = "";
                                        }
                                        MultiWindowLogger.insertLogForDeX(this.mContext, new String[]{"DMBY", "DMPA"}, new String[]{"MaximizedByArrowKey", owningPackage});
                                    }
                                }
                            }
                            return -1;
                        }
                        break;
                    // DPAD_DOWN. Minimize bounds minimize the window, invalid bounds do nothing,
                    // and any other bounds resize it.
                    case 20:
                        if (isDexEvent && event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down && win.getWindowingMode() == 5) {
                                Rect px = this.mPolicy.mMultiWindowPolicy.getLaunchBoundsForMetaKeyEvent(win, keyCode);
                                if (MetaKeyBoundsChecker.isMinimizeBounds(px)) {
                                    this.mPolicy.mMultiWindowPolicy.minimizeFreeform((IBinder) win.getAppToken());
                                } else if (!MetaKeyBoundsChecker.isInvalidBounds(px)) {
                                    this.mPolicy.mMultiWindowPolicy.resizeFreeformTask(win.getAppToken(), px);
                                }
                            }
                            return -1;
                        }
                        break;
                    // DPAD_LEFT and DPAD_RIGHT resize the freeform window to the bounds computed
                    // for that direction, unless those bounds are invalid.
                    case 21:
                    case 22:
                        if (isDexEvent && event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down && win.getWindowingMode() == 5) {
                                Rect bounds2 = this.mPolicy.mMultiWindowPolicy.getLaunchBoundsForMetaKeyEvent(win, keyCode);
                                if (!MetaKeyBoundsChecker.isInvalidBounds(bounds2)) {
                                    this.mPolicy.mMultiWindowPolicy.resizeFreeformTask(win.getAppToken(), bounds2);
                                }
                            }
                            return -1;
                        }
                        break;
                    // CAMERA is passed on unless the carrier lock, the LGT policy or the SIM lock
                    // applies.
                    case 27:
                        if (!isCarrierLocked() && !isEnabledLGTPolicy() && !this.mPolicy.mKeyguardDelegate.isSimLocked()) {
                            break;
                        }
                        if (SAFE_DEBUG) {
                            Log.d("SamsungPhoneWindowManager", "Key was blocked by sim or carrier status");
                        }
                        return -1;
                    // Meta+D key-up goes home on this display.
                    case 32:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            Log.d("SamsungPhoneWindowManager", "goto home by meta key");
                            this.mPolicy.handleShortPressOnHome(displayId);
                            return -1;
                        }
                        break;
                    case 34:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            Log.d("SamsungPhoneWindowManager", "launch SFinder");
                            launchSFinderIfPossible();
                            return -1;
                        }
                        break;
                    case 37:
                        if (!isMetaKeyEventRequested() && event.isMetaPressed()) {
                            if (!this.mPolicy.isUserSetupComplete() || this.mPolicy.mKeyguardDelegate.isSimLocked() || isEnabledLGTPolicy() || isCarrierLocked()) {
                                Slog.d("SamsungPhoneWindowManager", "no action about wink");
                                return -1;
                            }
                            Slog.d("SamsungPhoneWindowManager", "bixby is triggered(combination)");
                            if (this.mBixbyComponent == null) {
                                Slog.d("SamsungPhoneWindowManager", "BixbyComponent is not set");
                                return -1;
                            }
                            // checkBixbyToast runs first on the first down, so the mBixbyMsg tests
                            // below see the value it leaves. When a message is set, only the toast
                            // is shown and the service is not started.
                            if (event.getRepeatCount() == 0 && down) {
                                this.mPolicy.mBroadcastWakeLock.acquire();
                                checkBixbyToast(displayId);
                                if (this.mBixbyMsg != null && interactive) {
                                    // The toast is posted to the main looper because Toast needs a
                                    // Looper thread, which this dispatch thread may not have.
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        public void run() {
                                            Toast.makeText(SamsungPhoneWindowManager.this.mContext, SamsungPhoneWindowManager.this.mBixbyMsg, 0).show();
                                        }
                                    }, 0);
                                }
                            }
                            if (this.mBixbyMsg == null && (event.getRepeatCount() == 0 || event.isLongPress())) {
                                this.mPolicy.mBroadcastWakeLock.acquire();
                                Intent bixbyIntent = new Intent();
                                bixbyIntent.setComponent(this.mBixbyComponent);
                                // The event is copied with KeyEvent.obtain, so the intent does not
                                // hold the live event.
                                bixbyIntent.putExtra("KEYEVENT", KeyEvent.obtain(event));
                                bixbyIntent.putExtra("BIXBY_KEY_FW_VERSION", 2);
                                this.mContext.startServiceAsUser(bixbyIntent, UserHandle.OWNER);
                            }
                        }
                        // The broadcast wake lock is released on any key-up of this key that finds
                        // it held, whether or not Meta was pressed.
                        if (!down && this.mPolicy.mBroadcastWakeLock.isHeld()) {
                            this.mPolicy.mBroadcastWakeLock.release();
                        }
                        break;
                    case 39:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            Log.d("SamsungPhoneWindowManager", "launch Calendar");
                            launchCalendarIfPossible(displayId);
                            return -1;
                        }
                        break;
                    // Meta+L drops both down and up. The key-up locks the device, and in DexModeTi
                    // 2 it first puts it to sleep.
                    case 40:
                        if (event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down) {
                                Log.d("SamsungPhoneWindowManager", "window locked");
                                if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                    this.mPowerManager.goToSleep(event.getEventTime(), 11, 0);
                                }
                                this.mPolicy.lockNow(null);
                            }
                            return -1;
                        }
                        break;
                    case 45:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            Log.d("SamsungPhoneWindowManager", "launch Quick Setting");
                            IStatusBarService sbar = this.mPolicy.getStatusBarService();
                            if (sbar != null) {
                                try {
                                    if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                        sbar.expandSettingsPanelToType(null, dexType);
                                    } else {
                                        sbar.expandSettingsPanel(null);
                                    }
                                } catch (RemoteException e) {
                                }
                            }
                            return -1;
                        }
                        break;
                    // Meta+V key-up shows the volume panel: direction 0 (ADJUST_SAME) with flag 1
                    // (FLAG_SHOW_UI) shows the UI without changing the volume.
                    case 50:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            Log.d("SamsungPhoneWindowManager", "launch volume panel");
                            getAudioManager().adjustStreamVolume(AudioManager.semGetActiveStreamType(), 0, 1);
                            return -1;
                        }
                        break;
                    // Meta+X key-up removes the focused task. The task id is read under the window
                    // manager lock, and -1 means no focused task, in which case nothing is
                    // removed.
                    case 52:
                        if (!isMetaKeyEventRequested() && !down && event.isMetaPressed()) {
                            int focusedAppTaskId;
                            synchronized (this.mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                                focusedAppTaskId = this.mSamsungWindowManagerFuncs.getFocusedTaskIdLw();
                            }
                            if (focusedAppTaskId != -1) {
                                try {
                                    Log.d("SamsungPhoneWindowManager", "finish focused window");
                                    ActivityManagerNative.getDefault().removeTask(focusedAppTaskId);
                                } catch (RemoteException e) {
                                }
                            }
                            return -1;
                        }
                        break;
                    // Meta+Tab toggles recents on key-up, and both down and up are dropped.
                    case 61:
                        if (!isMetaKeyEventRequested() && event.isMetaPressed()) {
                            if (!down) {
                                Log.d("SamsungPhoneWindowManager", "toggle recentapp");
                                this.mPolicy.toggleRecentApps(dexType);
                            }
                            return -1;
                        }
                        break;
                    // Left and right META keys. In DeX, the key-up is sent to the desktop taskbar
                    // only while mPolicy has a pending meta action.
                    case 117:
                    case 118:
                        if (isDexEvent && !isMetaKeyEventRequested() && this.mPolicy.mPendingMetaAction && !down) {
                            try {
                                IStatusBarService barService = this.mPolicy.getStatusBarService();
                                if (barService != null) {
                                    barService.sendKeyEventToDesktopTaskbarToType(event, dexType);
                                }
                            } catch (RemoteException e) {
                                Slog.e("SamsungPhoneWindowManager", "RemoteException when sendKeyEventToDesktopTaskbar", e);
                            }
                            return -1;
                        }
                        break;
                    // Alt+SysRq key-up takes a screenshot of the focused task, or of the full
                    // screen when there is none. Display type 2 is used for DeX and 0 otherwise.
                    case 120:
                        if (!isMetaKeyEventRequested() && event.isAltPressed()) {
                            if (!down) {
                                int focusedTaskId;
                                int screenshotDisplayType;
                                if (isInputEventForDexModeTi(displayId)) {
                                    screenshotDisplayType = 2;
                                } else {
                                    screenshotDisplayType = 0;
                                }
                                synchronized (this.mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                                    focusedTaskId = this.mSamsungWindowManagerFuncs.getFocusedTaskIdLw();
                                }
                                if (focusedTaskId != -1) {
                                    Log.d("SamsungPhoneWindowManager", "window screenshot");
                                    this.mHandler.post(new TakeScreenShotRunnable(new ScreenshotInfo(100, 1, screenshotDisplayType, 1)));
                                } else {
                                    Log.d("SamsungPhoneWindowManager", "full screenshot");
                                    this.mHandler.post(new TakeScreenShotRunnable(new ScreenshotInfo(1, 1, screenshotDisplayType, 1)));
                                }
                            }
                            return -1;
                        }
                        break;
                    case 122:
                        if (isDexEvent && event.isMetaPressed() && !isMetaKeyEventRequested()) {
                            if (!down && this.mPolicy.mWindowManagerInternal.isStackVisible(5)) {
                                this.mPolicy.mMultiWindowPolicy.minimizeAllFreeformTasks(displayId);
                            }
                            return -1;
                        }
                        break;
                    // Gear VR recents open only on a repeated down that carries FLAG_LONG_PRESS
                    // (128) and comes from a Gear VR input device.
                    case 125:
                        if (isGearVrSupport() && isGearVrDocked() && isGearVrSupportRecents() && event.getRepeatCount() != 0 && (event.getFlags() & 128) != 0) {
                            if (isGearVrInputDevice(event.getDevice())) {
                                Log.d("SamsungPhoneWindowManager", "startGearVrRecents");
                                startGearVrRecents();
                                return -1;
                            }
                        }
                        break;
                    // Alt+F4 key-up removes the focused task, just as Meta+X does.
                    case 134:
                        if (!isMetaKeyEventRequested() && !down && event.isAltPressed()) {
                            int focusedAppTaskId;
                            synchronized (this.mPolicy.mWindowManagerFuncs.getWindowManagerLock()) {
                                focusedAppTaskId = this.mSamsungWindowManagerFuncs.getFocusedTaskIdLw();
                            }
                            if (focusedAppTaskId != -1) {
                                try {
                                    Log.d("SamsungPhoneWindowManager", "finish focused window");
                                    ActivityManagerNative.getDefault().removeTask(focusedAppTaskId);
                                } catch (RemoteException e) {
                                }
                            }
                            return -1;
                        }
                        break;
                    // APP_SWITCH (187) and 1001 share the recents handling. The checks below run
                    // in order.
                    case 187:
                    case 1001:
                        if (this.mProKioskManager != null && this.mProKioskManager.getProKioskState()) {
                            if (SAFE_DEBUG) {
                                Log.d("SamsungPhoneWindowManager", "Recent key is blocked in ProKiosk mode");
                            }
                            return -1;
                        }
                        if (getEDM() != null && (getEDM().getPasswordPolicy().isChangeRequested() > 0 || getEDM().getBootBanner().isDodBannerVisible())) {
                            Log.d("SamsungPhoneWindowManager", "recent apps key disabled by either pwd policy OR DoD Banner");
                            return -1;
                        }
                        if (getPersonaService() != null) {
                            int currentUserId = getPersonaService().getShownKeyguardOwner();
                            // In DeX, with a Knox keyguard owner shown, the key-up starts the
                            // keyguard service and returns -2. Every other event of that press
                            // returns -1.
                            if (isDexEvent && currentUserId != -1301) {
                                if (event.getAction() == 1) {
                                    try {
                                        Log.e("SamsungPhoneWindowManager", "input recent key, current send personaId : " + currentUserId);
                                        Intent semStartServiceForPersonaIntent2 = new Intent();
                                        semStartServiceForPersonaIntent2.putExtra("KnoxKeyguardEventFlag", 8);
                                        if (SemPersonaManager.isSecureFolderId(currentUserId)) {
                                            semStartServiceForPersonaIntent2.setComponent(new ComponentName("com.samsung.knox.securefolder", "com.samsung.knox.securefolder.keyguard.KnoxKeyguardService"));
                                            this.mContext.startServiceAsUser(semStartServiceForPersonaIntent2, new UserHandle(currentUserId));
                                            if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                                semStartServiceForPersonaIntent2.setComponent(new ComponentName("com.samsung.android.knox.containerdesktop", "com.samsung.android.knox.containerdesktop.sfkeyguard.KeyguardService"));
                                                this.mContext.startService(semStartServiceForPersonaIntent2);
                                            }
                                        } else {
                                            semStartServiceForPersonaIntent2.setComponent(new ComponentName("com.samsung.android.knox.containeragent", "com.samsung.android.knox.containeragent.knoxkeyguard.KeyguardService"));
                                            this.mContext.startService(semStartServiceForPersonaIntent2);
                                            if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                                semStartServiceForPersonaIntent2.setComponent(new ComponentName("com.samsung.android.knox.containerdesktop", "com.samsung.android.knox.containerdesktop.knoxkeyguard.KeyguardService"));
                                                this.mContext.startService(semStartServiceForPersonaIntent2);
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("SamsungPhoneWindowManager", "start: threw an exception: " + e);
                                        e.printStackTrace();
                                    }
                                    return -2;
                                }
                                return -1;
                            }
                            // Outside DeX, any shown Knox keyguard owner drops the recents key.
                            if (currentUserId != -1301) {
                                Log.d("SamsungPhoneWindowManager", "recent apps key disabled because of knox keyguard");
                                return -1;
                            }
                        }
                        try {
                            if (SemPersonaManager.isKioskModeEnabled(this.mContext)) {
                                UserInfo userInfo = getUserManager().getUserInfo(getPersonaManager().getKioskId());
                                // In kiosk mode, a pending password change or an admin-locked
                                // kiosk user drops the key. A RemoteException skips this check.
                                if (getPasswordPolicy().isChangeRequestedAsUser(getPersonaManager().getKioskId()) > 0 || (userInfo != null && userInfo.isAdminLocked())) {
                                    Log.d("SamsungPhoneWindowManager", "recent apps key disabled in COM specific case");
                                    return -1;
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (isMirrorLinkEnabled()) {
                            Slog.d("SamsungPhoneWindowManager", "Recent key is blocked by MirrorLink");
                            return -1;
                        } else if (isCarModeBlockingSystemKey()) {
                            Slog.d("SamsungPhoneWindowManager", "Recent key is blocked by car mode");
                            return -1;
                        } else if (isEnabledLGTPolicy()) {
                            if (SAFE_DEBUG) {
                                Log.d("SamsungPhoneWindowManager", "Recent key is blocked by policy");
                            }
                            return -1;
                        }
                        break;
                    // In DeX, both down and up are forwarded to the desktop taskbar with type 1
                    // for DexModeTi 2 and 0 otherwise, and are then dropped.
                    case 1002:
                        if (isDexEvent) {
                            try {
                                IStatusBarService barService = this.mPolicy.getStatusBarService();
                                if (barService != null) {
                                    if (this.mPolicy.mMultiDisplayPolicy.getDexModeTi() == 2) {
                                        barService.sendKeyEventToDesktopTaskbarToType(event, 1);
                                    } else {
                                        barService.sendKeyEventToDesktopTaskbarToType(event, 0);
                                    }
                                }
                            } catch (RemoteException e) {
                                Slog.e("SamsungPhoneWindowManager", "RemoteException when sendKeyEventToDesktopTaskbar", e);
                            }
                            return -1;
                        }
                        break;
                    case 1003:
                        // Only the first down with the keyguard unlocked toggles the panel and is
                        // dropped. Repeats and key-ups fall through.
                        if (down && !keyguardActive && repeatCount == 0) {
                            try {
                                IStatusBarService statusbar = this.mPolicy.getStatusBarService();
                                if (statusbar != null) {
                                    statusbar.togglePanel();
                                }
                            } catch (RemoteException e) {
                            }
                            return -1;
                        }
                        break;
                    case 1004:
                        // Key-up takes a full screenshot when the device is provisioned, the
                        // screen is on and capture is allowed. The key is still passed on.
                        if (!down && isDeviceProvisioned() && this.mPolicy.isScreenOn() && isScreenCaptureEnabled(true)) {
                            this.mHandler.post(new TakeScreenShotRunnable(new ScreenshotInfo(1, 1, isInputEventForDexModeTi(displayId) ? 2 : 0, 1)));
                        }
                        break;
                    case 1015:
                        // In kiosk mode the key only shows a toast and is dropped.
                        if (SemPersonaManager.isKioskModeEnabled(this.mContext)) {
                            Toast.makeText(this.mContext, this.mContext.getText(17040533).toString(), 0).show();
                            return -1;
                        }
                        if (down) {
                            // The first down of each press resets the long-press mark from the
                            // previous press.
                            if (event.getRepeatCount() == 0 && this.mUserKeyLongPressed) {
                                this.mUserKeyLongPressed = false;
                            }
                            if (event.isLongPress()) {
                                if (PhoneWindowManager.DEBUG_INPUT) {
                                    Slog.d("SamsungPhoneWindowManager", "User key longpress");
                                }
                                this.mUserKeyLongPressed = true;
                                if (handleUserKey(true)) {
                                    return -1;
                                }
                            }
                        } else if (!isUserKeyLongPressed() && handleUserKey(false)) {
                            return -1;
                        }
                        break;
                    case 1036:
                    case 1047:
                        // Outside factory and automatic test mode, the data key broadcasts on
                        // key-up. It is never dropped here.
                        if (!FactoryTest.isFactoryMode() && !FactoryTest.isAutomaticTestMode(this.mContext)) {
                            if (!down && repeatCount == 0) {
                                Slog.v("SamsungPhoneWindowManager", "3G key action");
                                this.mContext.sendBroadcastAsUser(new Intent("android.settings.DATA_NETWORK_KEY_PRESSED"), UserHandle.CURRENT);
                            }
                            break;
                        }
                        Slog.v("SamsungPhoneWindowManager", "Data key - no action in factory mode");
                        break;
                    case 1045:
                        // Each down restarts a 1000 ms window. Both 1045 and 1046 are always
                        // dropped.
                        if (down) {
                            this.mHandler.removeCallbacks(this.mFingerPrintTimeoutRunnable);
                            this.mFingerPrintPending = true;
                            this.mHandler.postDelayed(this.mFingerPrintTimeoutRunnable, 1000);
                        }
                        return -1;
                    case 1046:
                        // A 1046 key-up launches the fingerprint action only while the 1045 window
                        // is open, and it cancels the timeout.
                        if (!down && this.mFingerPrintPending) {
                            this.mFingerPrintPending = false;
                            this.mHandler.removeCallbacks(this.mFingerPrintTimeoutRunnable);
                            launchFingerPrint();
                        }
                        return -1;
                    case 1061:
                        // Toggles split screen on key-up when provisioned and unlocked. The key is
                        // always dropped.
                        if (!down && isDeviceProvisioned() && !keyguardActive) {
                            Log.d("SamsungPhoneWindowManager", "KEYCODE_MULTI_WINDOW key input");
                            StatusBarManagerInternal statusbarInternal = this.mPolicy.getStatusBarManagerInternal();
                            if (statusbarInternal != null) {
                                statusbarInternal.toggleSplitScreen();
                            }
                        }
                        return -1;
                    case 1064:
                        if (!down) {
                            launchSFinderIfPossible();
                        }
                        return -1;
                    case 1073:
                        if (isEnabledLGTPolicy()) {
                            if (SAFE_DEBUG) {
                                Log.d("SamsungPhoneWindowManager", "Key was blocked by carrier status");
                            }
                            return -1;
                        }
                        break;
                    case 1082:
                        // When setup, carrier, SIM or LGT blocks the wink key, it is dropped,
                        // except in factory mode, where handling continues.
                        if (!this.mPolicy.isUserSetupComplete() || isCarrierLocked() || this.mPolicy.mKeyguardDelegate.isSimLocked() || isEnabledLGTPolicy()) {
                            StringBuilder append = new StringBuilder().append("Do nothing regarding wink key event, mPolicy.isUserSetupComplete()").append(this.mPolicy.isUserSetupComplete()).append(", isCarrierLocked()=").append(isCarrierLocked()).append(", mPolicy.mKeyguardDelegate.isSimLocked()=").append(this.mPolicy.mKeyguardDelegate.isSimLocked()).append(", isEnabledLGTPolicy()=").append(isEnabledLGTPolicy());
                            Slog.d("SamsungPhoneWindowManager", append.toString());
                            if (!FactoryTest.isFactoryMode()) {
                                return -1;
                            }
                        }
                        // If an app requested this key, it skips the Bixby handling and reaches
                        // the requested-system-key return of 0 below.
                        if (this.mSystemKeyPolicy.isSystemKeyEventRequested(keyCode)) {
                            break;
                        }
                        if (this.mBixbyComponent == null) {
                            Slog.d("SamsungPhoneWindowManager", "BixbyComponent is not set");
                            return -1;
                        }
                        if (event.getRepeatCount() == 0 && down) {
                            checkBixbyToast(displayId);
                            if (this.mBixbyMsg != null && interactive) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    public void run() {
                                        // Any earlier Bixby toast is cancelled first so that only
                                        // one is shown.
                                        if (SamsungPhoneWindowManager.this.mBixbyToast != null) {
                                            SamsungPhoneWindowManager.this.mBixbyToast.cancel();
                                        }
                                        SamsungPhoneWindowManager.this.mBixbyToast = Toast.makeText(SamsungPhoneWindowManager.this.mContext, SamsungPhoneWindowManager.this.mBixbyMsg, 0);
                                        SamsungPhoneWindowManager.this.mBixbyToast.setShowForAllUsers();
                                        SamsungPhoneWindowManager.this.mBixbyToast.show();
                                    }
                                }, 0);
                            }
                        }
                        // The wake lock covers only the service start and is released right after
                        // it. The wink key is always dropped.
                        if (this.mBixbyMsg == null && (event.getRepeatCount() == 0 || event.isLongPress())) {
                            this.mPolicy.mBroadcastWakeLock.acquire();
                            Intent bixbyWinkIntent = new Intent();
                            bixbyWinkIntent.setComponent(this.mBixbyComponent);
                            bixbyWinkIntent.putExtra("KEYEVENT", KeyEvent.obtain(event));
                            bixbyWinkIntent.putExtra("BIXBY_KEY_FW_VERSION", 2);
                            this.mContext.startServiceAsUser(bixbyWinkIntent, UserHandle.OWNER);
                            this.mPolicy.mBroadcastWakeLock.release();
                        }
                        return -1;
                    default:
                        break;
                }
                boolean multiTapConsumed;
                // Only first events (repeat 0) from an interactive device on display 0 reach the
                // multi-tap manager. Because of the short-circuit order, the keyCode and !down
                // tests apply only after it has taken the event.
                if (repeatCount == 0 && interactive && displayId == 0 && this.mMultiTapKeyPolicy.dispatchMultiTapKeyEvent(event) && keyCode == 3 && !down) {
                    this.mPolicy.cancelPreloadRecentApps();
                    Log.d("SamsungPhoneWindowManager", "home pressed=" + this.mPolicy.mHomePressed + " home consumed=" + this.mPolicy.mHomeConsumed);
                    this.mPolicy.mHomePressed = false;
                    // A HOME key-up taken by the multi-tap manager clears mPolicy's home-pressed
                    // and home-consumed marks.
                    if (this.mPolicy.mHomeConsumed) {
                        this.mPolicy.mHomeConsumed = false;
                    }
                    multiTapConsumed = true;
                } else {
                    multiTapConsumed = false;
                }
                // A key an app requested as a system key is dispatched (0). The exception is a
                // status bar window without private flag 1024, where system windows are closed and
                // the key is dropped.
                if (this.mSystemKeyPolicy.isSystemKeyEventRequested(keyCode)) {
                    WindowManager.LayoutParams attrs = win != null ? win.getAttrs() : null;
                    // Type 2000 is the status bar window
                    if (attrs != null && attrs.type == 2000 && (attrs.privateFlags & 1024) == 0) {
                        this.mPolicy.sendCloseSystemWindows("reason");
                        return -1;
                    }
                    Log.d("SamsungPhoneWindowManager", "sec check systemkey before dispatching ");
                    return 0;
                }
                // HOME events that fell out of the switch get the EDM checks again here.
                if (keyCode == 3 && getEDM() != null) {
                    RestrictionPolicy pol = getEDM().getRestrictionPolicy();
                    if (pol != null) {
                        if (!pol.isHomeKeyEnabled(event.getAction() == 0 && event.getRepeatCount() == 0)) {
                            Log.d("SamsungPhoneWindowManager", "home key disabled by edm");
                            return -1;
                        }
                    }
                    if (getEDM().getPasswordPolicy().isChangeRequested() > 0 || getEDM().getBootBanner().isDodBannerVisible()) {
                        Log.d("SamsungPhoneWindowManager", "home key disabled by either pwd policy OR DoD Banner");
                        return -1;
                    }
                }
                // Only a HOME key-up taken by the multi-tap manager ends with -1. Every other key
                // that falls through ends with -2.
                if (multiTapConsumed) {
                    awakenTime = -1;
                } else {
                    awakenTime = -2;
                }
                return awakenTime;
            }
        } else if (SAFE_DEBUG) {
            Log.d("SamsungPhoneWindowManager", "knox: volume key is blocked");
            return -1;
        } else {
            return -1;
        }
    }
}
