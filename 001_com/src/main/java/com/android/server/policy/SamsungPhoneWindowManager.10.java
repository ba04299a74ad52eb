package com.android.server.policy;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.ActivityOptions;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Debug;
import android.os.Handler;
import android.os.IVoIPInterface;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.dreams.IDreamManager;
import android.util.Log;
import android.util.Slog;
import android.view.inputmethod.InputMethodManager;
import com.samsung.android.cover.CoverState;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.restriction.IRestrictionPolicy;
import com.samsung.android.rune.CoreRune;
import java.util.List;

public class SamsungPhoneWindowManager
  implements SamsungWindowManagerPolicy
{
  static final boolean SAFE_DEBUG = Debug.semIsProductDev();
  Context mContext;
  CoverState mCoverState;
  int mDoubleTapLaunchBehavior;
  ComponentName mDoubleTapLaunchComponentName;
  Intent mDoubleTapLaunchIntent;
  IDreamManager mDreamManager;

  private int mFolderTypeFeature;
  private WindowManagerPolicy.WindowState mGameToolsOverlayWindow;
  private WindowManagerPolicy.WindowState mGameToolsWindow;
  Handler mHandler;
  boolean mIsAvailableDoubleTapLaunch;
  boolean mIsDirectAccessEnabled;
  private boolean mIsGearVrDocked;
  private boolean mIsGearVrMounted;
  private boolean mIsGearVrTetheredDocked;
  boolean mIsInteractionControlEnabled;
  boolean mIsInteractionControlTurnedOn;
  private boolean mIsMobileKeyboardEnabled;
  KeyCombinationManager mKeyCombinationPolicy;
  private KeyguardManager mKeyguardManager;
  private int mLockTaskModeState;
  private boolean mNavBarHideSettingEnabled;
  private int mOneHandOpEnabled;
  private int mOneHandOpTriggeredType;
  PhoneWindowManager mPolicy;
  boolean mReducedAnimationEnabled;
  boolean mRequestedToApplyAodPolicy;
  private SFinderLaunchPolicy mSFinderLaunchPolicy;
  SamsungWindowManagerPolicy.SamsungWindowManagerFuncs mSamsungWindowManagerFuncs;
  SystemKeyManager mSystemKeyPolicy;
  Runnable mWakeAndUnlockRunning;
  private boolean mWakeAndUnlockTriggered;

  public boolean isDozeDream() {
    // Display states 3 and 4 are the doze states
    boolean dozeMode = this.mPolicy.mDisplay != null && (this.mPolicy.mDisplay.getState() == 3 || this.mPolicy.mDisplay.getState() == 4) ? true : false;
    // The dream manager is fetched lazily and fetched again on later calls while it is still null.
    if(this.mDreamManager == null) {
      this.mDreamManager = PhoneWindowManager.getDreamManager();
    }

    try {
      // Both a running dream and a doze display state are required; a remote failure reports not
      // dozing.
      if(this.mDreamManager == null || !this.mDreamManager.isDreaming() || !dozeMode) {
        return false;
      }

      if(PhoneWindowManager.DEBUG_INPUT) {
        Log.d("SamsungPhoneWindowManager", "interceptKeyTi dozeMode = " + dozeMode);
      }

      return true;
    }
    catch(RemoteException e) {
      Slog.e("SamsungPhoneWindowManager", "RemoteException when checking if dreaming", e);
      return false;
    }
  }

  public boolean isDualLcdFolderType(Context context) {
    boolean result;
    if(this.mFolderTypeFeature == 2) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

  public boolean isEnabledLGTPolicy() {
    String salesCode = SystemProperties.get("ro.csc.sales_code");
    if("LGT".equals(salesCode) || "LUC".equals(salesCode) || "LUO".equals(salesCode)) {
      // Within these sales codes, either an OTA start with SIM type "18" or the missing-phone lock
      // setting enables the policy.
      if(this.isDomesticOtaStart() && "18".equals(SystemProperties.get("ril.simtype"))) {
        return true;
      }

      if("lock".equals(Settings.System.getString(this.mContext.getContentResolver(), "missing_phone_lock"))) {
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean isForceHideByViewCover() {
    boolean result;
    if(this.isSupportAndAttachedViewCover()) {
      // Hides only when a supported view cover is attached and its switchState is false.
      result = !this.mCoverState.switchState ? true : false;
    }
    else {
      result = false;
    }

    return result;
  }

  boolean isGameToolsOverlayVisibleLw() {
    boolean result;
    if(this.mGameToolsOverlayWindow != null && this.mGameToolsOverlayWindow.isVisibleLw()) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

  boolean isGameToolsVisibleLw() {
    boolean result;
    if(this.mGameToolsWindow != null && this.mGameToolsWindow.isVisibleLw()) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

  public boolean isGearVrDocked() {
    return this.mIsGearVrDocked;
  }

  public boolean isGearVrMounted() {
    return this.mIsGearVrMounted;
  }

  public boolean isGearVrSupport() {
    boolean result = this.mPolicy.mGearVrManagerInternal != null?this.mPolicy.mGearVrManagerInternal.hasHmtFeature():false;
    return result;
  }

  public boolean isGearVrTetheredDocked() {
    return this.mIsGearVrTetheredDocked;
  }

  public boolean isInputEventForDexModeTi(int source) {
    boolean result = true;
    int dexModeTi = this.mPolicy.mMultiDisplayPolicy.getDexModeTi();
    // True when dexModeTi is 1, or when it is 2 and the source is 2; for example dexModeTi 2 with
    // source 1 gives false.
    if((dexModeTi != 2 || source != 2) && dexModeTi != 1) {
      result = false;
    }

    return result;
  }

  public boolean isInteractionControlEnabled(int keyCode) {
    // -2 is UserHandle.USER_CURRENT; this refreshes mIsDirectAccessEnabled as a side effect of
    // every call.
    int directAccess = Settings.System.getIntForUser(this.mContext.getContentResolver(), "direct_access", 0, -2);
    this.mIsDirectAccessEnabled = directAccess != 0;
    // Keyboard keys on folder-type devices follow the keyboard block setting
    if(this.mFolderTypeFeature != 0 && keyCode >= 7 && keyCode <= 18) {
      boolean keyboardBlock = Settings.System.getIntForUser(this.mContext.getContentResolver(), "access_control_keyboard_block", 0, -2) != 0;
      return this.mIsInteractionControlEnabled && keyboardBlock;
    }

    switch(keyCode) {
      case 24:
      case 25: {
        // Volume and power blocking default to on, so a missing setting blocks these keys whenever
        // interaction control is enabled.
        boolean volumeButton = Settings.System.getIntForUser(this.mContext.getContentResolver(), "access_control_volume_button", 1, -2) != 0;
        return this.mIsInteractionControlEnabled && volumeButton;
      }
      case 26: {
        boolean powerButton = Settings.System.getIntForUser(this.mContext.getContentResolver(), "access_control_power_button", 1, -2) != 0;
        return this.mIsInteractionControlEnabled && powerButton;
      }
      default:
        return this.mIsInteractionControlEnabled;
    }
  }

  public boolean isInteractionControlTurnedOn() {
    return this.mIsInteractionControlTurnedOn;
  }

  public boolean isKeyCombinationTriggered() {
    return this.mKeyCombinationPolicy.isKeyCombinationTriggered();
  }

  public boolean isLockTaskModeEnabled() {
    // Any nonzero lock task state counts as enabled.
    boolean result = this.mLockTaskModeState == 0 ? false : true;
    return result;
  }

  public boolean isMetaKeyEventRequested() {
    return this.mSystemKeyPolicy.isMetaKeyEventRequested();
  }

  @Override
  public boolean isMetaKeyEventRequested(ComponentName name) {
    return this.mSystemKeyPolicy.isMetaKeyEventRequested(name);
  }

  boolean isMobileKeyboardEnabled() {
    return this.mIsMobileKeyboardEnabled;
  }

  @Override
  public boolean isNavBarHideSettingEnabled() {
    return this.mNavBarHideSettingEnabled;
  }

  @Override
  public boolean isNavigationBarVisibleLw() {
    boolean result = this.mPolicy.mNavigationBar == null || !this.mPolicy.mNavigationBar.isVisibleLw() ? false : true;
    return result;
  }

  public boolean isOneHandOpEnabled() {
    boolean result = this.mOneHandOpEnabled == 1 ? true : false;
    return result;
  }

  public boolean isOneHandOpTriggeredByHomeKey() {
    // Requires one-hand operation to be enabled as well as the triggered type to be 1.
    boolean result = this.mOneHandOpEnabled != 1 || this.mOneHandOpTriggeredType != 1 ? false : true;
    return result;
  }

  public boolean isOneTouchReportEnabled() {
    try {
      if(!CoreRune.FW_FIFTH_TAP_POWER_LAUNCH_ONE_TOUCH_REPORT) {
        return false;
      }

      PackageManager packageManager = this.mContext.getPackageManager();
      boolean fromPlayStore;
      try {
        // Any failure looking up the installer, such as the package not being installed, disables
        // the feature.
        fromPlayStore = "com.android.vending".equalsIgnoreCase(packageManager.getInstallerPackageName("go.police.report"));
      }
      catch(Exception e) {
        return false;
      }

      if(!fromPlayStore) {
        return false;
      }

      boolean enabled = false;
      ContentResolver contentResolver = this.mContext.getContentResolver();
      if(contentResolver != null) {
        Cursor cursor = contentResolver.query(Uri.parse("content://go.police.provider.report"), null, null, null, null);
        if(cursor != null) {
          try {
            // The report app is enabled only once the customer has agreed
            if(cursor.moveToFirst()) {
              int columnIndex = cursor.getColumnIndex("customer_agreement");
              if(columnIndex != -1) {
                enabled = 1 == cursor.getInt(columnIndex);
              }
            }
          }
          catch(Exception e) {
            e.printStackTrace();
            enabled = false;
          }
          finally {
            cursor.close();
          }
        }
      }

      return enabled;
    }
    catch(Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  boolean isPreloadInstallComplete() {
    // A missing property defaults to "2", so an absent value counts as complete.
    boolean complete = SystemProperties.get("persist.sys.storage_preload", "2").equals("2");
    Log.d("SamsungPhoneWindowManager", "isPreloadInstallComplete = " + complete);
    return complete;
  }

  @Override
  public boolean isReducedAnimationEnabled() {
    return this.mReducedAnimationEnabled;
  }

  boolean isRequestedToApplyAodPolicy() {
    return this.mRequestedToApplyAodPolicy;
  }

  @Override
  public boolean isScreenCaptureEnabled(boolean showMsg) {
    // In kiosk mode the kiosk restriction alone decides, and a remote failure counts as disabled.
    if(SemPersonaManager.isKioskModeEnabled(this.mContext)) {
      boolean enabled;
      IRestrictionPolicy policy = IRestrictionPolicy.Stub.asInterface(ServiceManager.getService("restriction_policy"));
      try {
        enabled = policy.isScreenCaptureEnabledEx(this.getPersonaManager().getKioskId(), showMsg);
      }
      catch(RemoteException e) {
        enabled = false;
      }

      return enabled;
    }

    List knoxIds = this.getPersonaManager().getKnoxIds(true);
    if(this.getPersonaService() != null && knoxIds != null && knoxIds.size() > 0) {
      IRestrictionPolicy policy = IRestrictionPolicy.Stub.asInterface(ServiceManager.getService("restriction_policy"));
      // Any Knox container that has a window and forbids capture disables capture; a remote
      // failure for one id skips only that id.
      for(int i = 0; i < knoxIds.size(); ++i) {
        try {
          boolean knoxWindowExist = this.getPersonaService().isKnoxWindowExist((Integer) knoxIds.get(i), 0, -1);
          Slog.d("SamsungPhoneWindowManager", "knoxMultiWindowExist: " + knoxWindowExist);
          if(knoxWindowExist && !policy.isScreenCaptureEnabledEx((Integer) knoxIds.get(i), showMsg)) {
            Slog.d("SamsungPhoneWindowManager", "KnoxMultiwindowExist. isScreenCaptureEnabled() returns false");
            return false;
          }
        }
        catch(RemoteException e) {
          continue;
        }
        catch(IndexOutOfBoundsException e) {
          Slog.d("SamsungPhoneWindowManager", "getting informations for Knox : failed");
          return false;
        }
      }
    }

    // Checked only after the Knox containers allow capture; with no EDM capture stays enabled.
    if(this.getEDM() != null && !this.getEDM().getRestrictionPolicy().isScreenCaptureEnabledInternal(showMsg)) {
      Slog.d("SamsungPhoneWindowManager", "mEDM.getRestrictionPolicy().isScreenCaptureEnabled() return false");
      return false;
    }

    return true;
  }

  public boolean isStatusBarVisibleLw() {
    boolean result;
    // A status bar that is still animating counts as not visible.
    if(this.mPolicy.mStatusBar != null && this.mPolicy.mStatusBar.isVisibleLw() && !this.mPolicy.mStatusBar.isAnimatingLw()) {
      result = true;
    }
    else {
      result = false;
    }

    return result;
  }

  @Override
  public boolean isSystemKeyEventRequested(int keyCode, ComponentName name) {
    return this.mSystemKeyPolicy.isSystemKeyEventRequested(keyCode, name);
  }

  public boolean isTphoneRelaxMode() {
    boolean relaxModeSupported = CoreRune.FW_TPHONE_RELAX_MODE;
    boolean result = false;
    if(!relaxModeSupported) {
      return result;
    }

    if(Settings.System.getInt(this.mContext.getContentResolver(), "skt_phone20_relax_mode", 0) != 1) {
      return result;
    }

    result = true;
    return result;
  }

  public boolean isTripleTapHomeLaunchEnabled() {
    boolean vzwSetupWizard = CoreRune.FW_VZW_SETUP_WIZARD;
    boolean result = false;
    // Blocked while the Verizon setup wizard runs, even if one-hand operation would allow it.
    if(vzwSetupWizard && isVzwSetupWizardRunning(this.isDeviceProvisioned())) {
      Log.i("SamsungPhoneWindowManager", "block to trigger accessiblity when Verizon Setup Wizard Running");
      return result;
    }

    if(this.isOneHandOpTriggeredByHomeKey()) {
      result = true;
    }
    else if(!this.mPolicy.hasNavigationBar()) {
      result = this.isDirectAccessEnabled(true);
    }

    return result;
  }

  public boolean isVSVisible() {
    return this.mSamsungWindowManagerFuncs.isVSVisible();
  }

  boolean isVoIPRinging() {
    boolean ringing = false;
    try {
      IVoIPInterface voIPInterfaceService = this.getVoIPInterfaceService();
      // A missing service or a remote failure reports not ringing.
      if(voIPInterfaceService != null) {
        ringing = voIPInterfaceService.isVoIPRinging();
      }
      else {
        Log.w("SamsungPhoneWindowManager", "Unable to find IVoIPInterface interface");
      }
    }
    catch(RemoteException e) {
      Log.w("SamsungPhoneWindowManager", "RemoteException from getVoIPInterfaceService()", e);
    }

    return ringing;
  }

  public boolean isVolumeKeyAnswerCallMode() {
    // Any mode value of 1 or higher enables answering with the volume keys.
    boolean result = Settings.System.getInt(this.mContext.getContentResolver(), "volumekey_mode", 0) >= 1 ? true : false;
    return result;
  }

  @Override
  public void keyguardGoingAwayWithWakeAndUnlock() {
    Slog.d("SamsungPhoneWindowManager", "WakeAndUnlock triggered");
    this.mWakeAndUnlockTriggered = true;
    // Cancelling first leaves at most one pending wake-and-unlock runnable, which runs 1000 ms
    // after the most recent call.
    this.cancelWakeAndUnlockPendingAction();
    this.mHandler.postDelayed(this.mWakeAndUnlockRunning, 1000);
  }

  public void launchDoubleTap(int keyCode) {
    Slog.d("SamsungPhoneWindowManager", "launch double tap, doubleTapLaunchBehavior=" + this.mDoubleTapLaunchBehavior);
    // Power (26) launches only with behavior 3 and Home (3) only with behavior 1; any other key
    // code passes this check.
    if(keyCode == 26 && this.mDoubleTapLaunchBehavior != 3 || keyCode == 3 && this.mDoubleTapLaunchBehavior != 1) {
      Slog.d("SamsungPhoneWindowManager", "doubleTapLaunchBehavior is false, keyCode=" + keyCode);
      return;
    }

    if(!this.isDeviceProvisioned()) {
      Slog.w("SamsungPhoneWindowManager", "Device is not provisioned");
      return;
    }

    // A missing component falls back to launchSVoice before the availability check, so that
    // fallback ignores mIsAvailableDoubleTapLaunch.
    if(this.mDoubleTapLaunchComponentName == null) {
      this.launchSVoice();
      return;
    }

    if(!this.mIsAvailableDoubleTapLaunch) {
      Slog.w("SamsungPhoneWindowManager", "Device is not available double tap");
      return;
    }

    Slog.i("SamsungPhoneWindowManager", "launch double tap");
    if(this.mKeyguardManager == null) {
      this.mKeyguardManager = (KeyguardManager)this.mContext.getSystemService("keyguard");
    }

    // Counts as a secure lock only when the keyguard is locked, secure for the current user and
    // the device reports locked; the DPM camera check applies only then.
    boolean isSecureLock = this.mPolicy.isKeyguardLocked() && this.mPolicy.isKeyguardSecure(this.mPolicy.mCurrentUserId) && this.mKeyguardManager.isDeviceLocked() ? true : false;
    if(isSecureLock) {
      int disabledFeatures = this.getDevicePolicyManager().getKeyguardDisabledFeatures(null, ActivityManager.getCurrentUser());
      // Bit 2 is DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA; when it is set, nothing
      // launches over a secure lock.
      if((disabledFeatures & 2) != 0) {
        Slog.w("SamsungPhoneWindowManager", "Camera disabled by DPM policy");
        return;
      }
    }

    this.mDoubleTapLaunchIntent.putExtra("isSecure", isSecureLock);
    this.mDoubleTapLaunchIntent.setComponent(this.mDoubleTapLaunchComponentName);
    // setFlags replaces every flag left on the reused intent by an earlier launch, so only the
    // flags added below apply; putExtra above likewise overwrites the previous isSecure value.
    this.mDoubleTapLaunchIntent.setFlags(0x10000000);
    if(this.mDoubleTapLaunchComponentName.equals(this.mSystemKeyPolicy.getCurrentTopActivity()) && !this.mPolicy.isKeyguardShowingAndNotOccluded() && this.mPolicy.isScreenOn()) {
      // The target is already on top with the screen on and no keyguard showing, so
      // RESET_TASK_IF_NEEDED brings the existing task forward.
      this.mDoubleTapLaunchIntent.addFlags(0x200000);
    }
    else {
      if(SAFE_DEBUG) {
        Slog.d("SamsungPhoneWindowManager", "Add cleartask flag by policy. isShowing=" + this.mPolicy.isKeyguardShowingAndNotOccluded() + " isScreenOn=" + this.mPolicy.isScreenOn() + " isSecureLock=" + isSecureLock);
      }

      // Adds CLEAR_TOP and SINGLE_TOP, despite the log's wording; this is the only branch that
      // sets the SINGLE_TOP bit tested below.
      this.mDoubleTapLaunchIntent.addFlags(0x24000000);
    }

    try {
      // True only when the else branch above ran, so the occlusion wait is requested only for the
      // CLEAR_TOP launch.
      if((this.mDoubleTapLaunchIntent.getFlags() & 0x20000000) != 0) {
        ActivityManagerNative.getDefault().requestWaitingForOccluding();
      }
    }
    catch(RemoteException e) {
    }

    try {
      if(this.mPolicy.isUserSetupComplete()) {
        ActivityOptions options = ActivityOptions.makeBasic();
        ActivityManagerNative.getDefault().startActivityAsUser(null, this.mContext.getBasePackageName(), this.mDoubleTapLaunchIntent, this.mDoubleTapLaunchIntent.resolveTypeIfNeeded(this.mContext.getContentResolver()), null, null, 0, 0x10000000, null, options.toBundle(), UserHandle.CURRENT.getIdentifier());
      }
      else {
        Slog.i("SamsungPhoneWindowManager", "Not starting activity because user setup is in progress, doubleTapLaunchIntent" + this.mDoubleTapLaunchIntent);
      }
    }
    catch(ActivityNotFoundException e) {
      Slog.w("SamsungPhoneWindowManager", "No activity to launch double tap", e);
    }
    catch(RemoteException e) {
      Slog.w("SamsungPhoneWindowManager", "Unable to start camera activity", e);
    }

    // Runs even when the launch was skipped during setup or failed, so system windows close and
    // the keyboard hides on every call past the early returns.
    this.mPolicy.sendCloseSystemWindows("reason");
    InputMethodManager inputMethodManager = InputMethodManager.getInstance();
    if(inputMethodManager == null) {
      return;
    }

    inputMethodManager.forceHideSoftInput();
  }

  public void launchHomeForDesktopMode() {
    this.mPolicy.launchHomeFromHotKey(true, false, 2);
  }

  public boolean launchSFinderIfPossible() {
    boolean launched = this.mSFinderLaunchPolicy != null && this.mSFinderLaunchPolicy.launch() ? true : false;
    return launched;
  }
}
