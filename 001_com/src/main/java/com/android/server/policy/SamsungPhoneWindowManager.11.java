package com.android.server.policy;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Debug;
import android.os.FactoryTest;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManagerInternal;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;
import android.widget.Toast;
import com.android.server.wm.DisplayFrames;
import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.rune.CoreRune;

public class SamsungPhoneWindowManager implements SamsungWindowManagerPolicy {

    static final boolean SAFE_DEBUG = Debug.semIsProductDev();

    private int mCarModeBarPosition;
    private int mCarModeSize;

    Context mContext;
    private Intent mFlipFolderOpenedIntent;
    private String mFolderCloseSound;
    private String mFolderOpenSound;
    private boolean mFolderSoundEnable;
    private int mFolderTypeFeature;
    private boolean mForceTouchScreenNotYetOn;
    Handler mHandler;
    boolean mIsAvailableSVoice;
    boolean mIsEasyModeEnabled;
    private boolean mIsMobileKeyboardEnabled;
    final Object mLock = new Object();
    private Toast mMobileKeyboardAlertToast;
    private int mMobileKeyboardHeight;
    NavBarForceTouchPolicyManager mNavBarForceTouchPolicy;
    private final Runnable mNotifyCPFolderType;
    PhoneWindowManager mPolicy;
    PowerManager mPowerManager;
    PowerManagerInternal mPowerManagerInternal;

    Intent mSVoiceIntent;
    SystemKeyManager mSystemKeyPolicy;
    Vibrator mVibrator;
    private final Runnable mVolumeDownLongPress;

    public void launchSVoice() {
        if (this.mIsAvailableSVoice) {
            Slog.i("SamsungPhoneWindowManager", "launch svoice");
            this.mPolicy.sendCloseSystemWindows("homekey");
            boolean isSecure = false;
            if (this.mPolicy.isKeyguardLocked()) {
                isSecure = this.mPolicy.isKeyguardSecure(this.mPolicy.mCurrentUserId);
            }
            // The same intent object is reused, so both extras are rewritten on every launch and
            // no value from an earlier call remains. When the keyguard is not locked, isSecure
            // stays false and auto listening is on.
            this.mSVoiceIntent.putExtra("isSecure", isSecure);
            Intent intent = this.mSVoiceIntent;
            boolean autoListen = false;
            if (!isSecure) {
                autoListen = true;
            }
            intent.putExtra("AUTO_LISTEN", autoListen);
            this.mSVoiceIntent.addFlags(268435456);
            try {
                this.mPolicy.startActivityAsUser(this.mSVoiceIntent, UserHandle.CURRENT);
            } catch (ActivityNotFoundException e) {
                Slog.w("SamsungPhoneWindowManager", "No activity to launch svoice.", e);
            }
        } else {
            Slog.w("SamsungPhoneWindowManager", "Not available svoice.");
        }
    }

    public void layoutWindowLw(WindowManagerPolicy.WindowState win, DisplayFrames displayFrames, Rect outFrame, Rect outContentFrame, Rect outVisibleFrame, Rect outDecorFrame, Rect outStableFrame, Rect outOutsetFrame) {
        WindowManager.LayoutParams attrs = win.getAttrs();
        if (win.isDefaultDisplay()) {
            // Only default-display windows of these types are adjusted; every other window leaves
            // all out-rects as the caller passed them.
            if (attrs.type == 2011 || attrs.type == 2400) {
                if (isMobileKeyboardEnabled()) {
                    int navBarHeight = this.mPolicy.getNavigationBarHeight(displayFrames.mRotation, this.mPolicy.mUiMode);
                    if ((attrs.samsungFlags & 2048) != 0) {
                        int bottom = outFrame.bottom;
                        int keyboardHeight = this.mMobileKeyboardHeight;
                        // The bottom edges grow by the keyboard height minus the nav bar height:
                        // keyboard 600 and nav bar 144 move each bottom down by 456. A keyboard
                        // shorter than the nav bar shrinks the frames instead.
                        outFrame.bottom = (keyboardHeight - navBarHeight) + bottom;
                        outContentFrame.bottom += keyboardHeight - navBarHeight;
                        outVisibleFrame.bottom += keyboardHeight - navBarHeight;
                        outDecorFrame.bottom += keyboardHeight - navBarHeight;
                        outStableFrame.bottom += keyboardHeight - navBarHeight;
                    }
                }
                // This runs after the keyboard extension, so a visible car mode bar overrides the
                // extended stable and decor bottoms with the restricted overscan bottom.
                if (isCarModeBarVisible()) {
                    outStableFrame.bottom = displayFrames.mRestrictedOverscan.top + displayFrames.mRestrictedOverscan.height();
                    outDecorFrame.bottom = outStableFrame.bottom;
                }
            } else if (attrs.type == 2271) {
                Rect frame = displayFrames.mOverscan;
                if (this.mPolicy.mHasNavigationBar && this.mPolicy.mNavigationBar != null) {
                    frame = displayFrames.mRestrictedOverscan;
                    if (isCarModeBarVisible()) {
                        // Works on a copy so the shared mRestrictedOverscan rect is not changed.
                        // Position 0 widens the frame to the left, 1 to the right and 2 downward;
                        // any other value keeps the restricted overscan as is.
                        Rect carModeBarFrame = new Rect(displayFrames.mRestrictedOverscan);
                        int position = this.mCarModeBarPosition;
                        if (position != 0) {
                            if (position != 1) {
                                if (position == 2) {
                                    carModeBarFrame.bottom += this.mCarModeSize;
                                }
                            } else {
                                carModeBarFrame.right += this.mCarModeSize;
                            }
                        } else {
                            carModeBarFrame.left -= this.mCarModeSize;
                        }
                        frame = carModeBarFrame;
                    }
                }
                outFrame.set(frame);
                outContentFrame.set(frame);
                outVisibleFrame.set(frame);
                outDecorFrame.set(frame);
                // Copies outFrame after it has been set, so the outset matches the final frame.
                // The stable frame is left untouched for this type.
                outOutsetFrame.set(outFrame);
            } else if (attrs.type == 2014) {
                if (isCarModeBarVisible()) {
                    // Only the frame, content and visible rects cover the whole unrestricted area;
                    // decor and stable keep their values. Right and bottom are left plus width and
                    // top plus height, which equal the unrestricted right and bottom.
                    outVisibleFrame.left = displayFrames.mUnrestricted.left;
                    outContentFrame.left = outVisibleFrame.left;
                    outFrame.left = outContentFrame.left;
                    outVisibleFrame.top = displayFrames.mUnrestricted.top;
                    outContentFrame.top = outVisibleFrame.top;
                    outFrame.top = outContentFrame.top;
                    outVisibleFrame.right = displayFrames.mUnrestricted.left + displayFrames.mUnrestricted.width();
                    outContentFrame.right = outVisibleFrame.right;
                    outFrame.right = outContentFrame.right;
                    outVisibleFrame.bottom = displayFrames.mUnrestricted.top + displayFrames.mUnrestricted.height();
                    outContentFrame.bottom = outVisibleFrame.bottom;
                    outFrame.bottom = outContentFrame.bottom;
                }
            } else if (attrs.type == 2602) {
                // This type always fills the unrestricted area in all five rects, whatever the car
                // mode or keyboard state.
                outStableFrame.left = displayFrames.mUnrestricted.left;
                outDecorFrame.left = outStableFrame.left;
                outVisibleFrame.left = outDecorFrame.left;
                outContentFrame.left = outVisibleFrame.left;
                outFrame.left = outContentFrame.left;
                outStableFrame.top = displayFrames.mUnrestricted.top;
                outDecorFrame.top = outStableFrame.top;
                outVisibleFrame.top = outDecorFrame.top;
                outContentFrame.top = outVisibleFrame.top;
                outFrame.top = outContentFrame.top;
                outStableFrame.right = displayFrames.mUnrestricted.left + displayFrames.mUnrestricted.width();
                outDecorFrame.right = outStableFrame.right;
                outVisibleFrame.right = outDecorFrame.right;
                outContentFrame.right = outVisibleFrame.right;
                outFrame.right = outContentFrame.right;
                outStableFrame.bottom = displayFrames.mUnrestricted.top + displayFrames.mUnrestricted.height();
                outDecorFrame.bottom = outStableFrame.bottom;
                outVisibleFrame.bottom = outDecorFrame.bottom;
                outContentFrame.bottom = outVisibleFrame.bottom;
                outFrame.bottom = outContentFrame.bottom;
            }
        }
    }

    public int needSensorRunningLp() {
        int result;
        // Returns 2 while the proximity sensor reads positive and 0 otherwise; the check runs
        // under mLock.
        synchronized (this.mLock) {
            result = 0;
            if (this.mPowerManagerInternal.isProximityPositive()) {
                Slog.w("SamsungPhoneWindowManager", "Blocked OrientationListener.enable by ScreenOffByProximity, Callers=" + Debug.getCallers(6));
                result = 2;
            }
        }
        return result;
    }

    @Override
    public boolean notifyBeforeQuickAccess(int keycode, float x, float y) {
        Intent intent = null;
        boolean ret = false;
        if (keycode != 4) {
            if (keycode == 5) {
                if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
                    if (!this.mPolicy.isScreenOn()) {
                        if (SAFE_DEBUG) {
                            Slog.d("SamsungPhoneWindowManager", "notifyBeforeQuickAccess: Screen not yet on");
                        }
                        // Remembers that the press came with the screen off, so the matching
                        // release (keycode 6) takes the sleep path rather than onForceReleased.
                        this.mForceTouchScreenNotYetOn = true;
                        this.mVibrator.vibrate(VibrationEffect.semCreateHaptic(50038, -1, VibrationEffect.SemMagnitudeType.TYPE_FORCE));
                        this.mNavBarForceTouchPolicy.onForcePressedSleep();
                    } else {
                        boolean delivered = false;
                        if (this.mPolicy.isUserSetupComplete()) {
                            delivered = this.mNavBarForceTouchPolicy.onForcePressed((int) x, (int) y);
                        }
                        // The non-short-circuit OR always runs both sides, so the system key query
                        // is made even when the press was delivered.
                        ret = delivered | this.mSystemKeyPolicy.isSystemKeyEventRequested(3);
                    }
                }
            } else if (keycode == 6) {
                if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
                    if (this.mForceTouchScreenNotYetOn) {
                        this.mForceTouchScreenNotYetOn = false;
                        this.mNavBarForceTouchPolicy.onForceReleasedSleep(true);
                    } else {
                        boolean delivered = false;
                        if (this.mPolicy.isUserSetupComplete()) {
                            delivered = this.mNavBarForceTouchPolicy.onForceReleased((int) x, (int) y);
                        }
                        ret = delivered | this.mSystemKeyPolicy.isSystemKeyEventRequested(3);
                    }
                }
            } else if (!(keycode == 8 || keycode == 9 || keycode == 10 || keycode == 11)) {
                if (keycode != 12) {
                    switch (keycode) {
                        case 13:
                        case 14:
                            if (CoreRune.FW_NAVBAR_FORCE_TOUCH) {
                                this.mForceTouchScreenNotYetOn = false;
                                // Passes true only for keycode 13; both codes clear the screen-off
                                // flag so a later release is not treated as a sleep release.
                                this.mNavBarForceTouchPolicy.onForceReleasedSleep(keycode == 13);
                                Settings.System.putIntForUser(this.mContext.getContentResolver(), "aod_home_force_pressed", 1, -2);
                                break;
                            }
                            break;
                    }
                }
            } else {
                intent = new Intent("com.samsung.android.app.aodservice.intent.action.CHANGE_AOD_MODE");
                intent.putExtra("info", keycode);
                intent.putExtra("location", new float[]{x, y});
                intent.addFlags(32);
                this.mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT, "com.samsung.android.app.aodservice.permission.BROADCAST_RECEIVER");
            }
        } else {
            intent = new Intent("com.samsung.android.spay.quickpay");
            intent.addFlags(32);
            this.mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT, "com.samsung.android.spay.permission.SIMPLE_PAY");
        }
        if (SAFE_DEBUG) {
            Log.d("SamsungPhoneWindowManager", "notifyBeforeQuickAccess: info=" + keycode + " x=" + x + " y=" + y + ", ret=" + ret + ", intent=" + intent);
        }
        // Only the keycode 5 and 6 paths can return true; the broadcast paths always return false
        // and keep the intent for the debug log only.
        return ret;
    }

    public void notifyCpFolderTypeChangeIfNeeded(Context context) {
        if (this.mFolderTypeFeature != 0) {
            this.mHandler.post(this.mNotifyCPFolderType);
        }
    }

    public boolean notifyLidSwitchChanged(long whenNanos, boolean lidOpen) {
        String soundPath;
        boostWakeUp();
        int folderType = this.mFolderTypeFeature;
        if (folderType == 1 && lidOpen) {
            // A lid opening on folder type 1 cancels any pending volume-down long press.
            this.mHandler.removeCallbacks(this.mVolumeDownLongPress);
        }
        if (folderType == 2) {
            this.mPolicy.mKeyguardDelegate.changeLidState(lidOpen);
        }
        this.mFlipFolderOpenedIntent.putExtra("flipOpen", lidOpen);
        if (SAFE_DEBUG) {
            Slog.d("SamsungPhoneWindowManager", "Flip Folder open = " + lidOpen + " , broadcasted.");
        }
        // Sticky and sent to all users, so receivers registered later still get the last lid
        // state.
        this.mContext.sendStickyBroadcastAsUser(this.mFlipFolderOpenedIntent, UserHandle.ALL);
        if (this.mFolderSoundEnable) {
            if (lidOpen) {
                soundPath = this.mFolderOpenSound;
            } else {
                soundPath = this.mFolderCloseSound;
            }
            if (SAFE_DEBUG) {
                Slog.d("SamsungPhoneWindowManager", "Folder open/close soundPath = " + soundPath);
            }
            // A null path for the current direction skips the sound without error.
            if (soundPath != null) {
                playSound(soundPath);
            }
        }
        if (!lidOpen) {
            this.mHandler.sendEmptyMessage(1);
        }
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SamsungPhoneWindowManager.this.mPolicy.updateOrientationListenerLp();
                SamsungPhoneWindowManager.this.mPolicy.updateRotation(true);
            }
        }, this.mFolderTypeFeature == 2 ? lidOpen ? 0 : 500 : 0);
        // Home is launched only when a type 1 folder closes and none of the factory, OTA or LGT
        // conditions hold and preload install has finished.
        if (this.mFolderTypeFeature == 1 && !lidOpen && !FactoryTest.isRunningFactoryApp() && !FactoryTest.isFactoryBinary() && !isDomesticOtaStart() && !isEnabledLGTPolicy() && isPreloadInstallComplete()) {
            this.mPolicy.launchHomeFromHotKey();
        }
        // Opening always wakes the device; closing wakes it too when the lid does not control
        // sleep.
        if (lidOpen || !this.mPolicy.mLidControlsSleep) {
            this.mPolicy.wakeUp(SystemClock.uptimeMillis(), this.mPolicy.mAllowTheaterModeWakeFromLidSwitch, 5);
            this.mPowerManager.userActivity(SystemClock.uptimeMillis(), false);
        }
        return true;
    }

    @Override
    public void notifyMobileKeyboardCoverChanged(boolean persist, boolean isDisabled) {
        boolean enabled;
        // This feature flag stops the method before anything is stored, so not even the setting is
        // written.
        if (SemCscFeature.getInstance().getBoolean("CscFeature_Common_DisableNfcHwKeypad")) {
            Slog.w("SamsungPhoneWindowManager", "Mobile Keyboard is disabled by SemCscFeature.");
            return;
        }
        boolean requested = true;
        if (isDisabled) {
            requested = false;
        }
        if (persist) {
            // Stores the requested state under user 0 before the easy mode and setup checks, so
            // the setting can say enabled while the keyboard stays disabled.
            Settings.System.putIntForUser(this.mContext.getContentResolver(), "mobile_keyboard", requested ? 1 : 0, 0);
        }
        if (!requested) {
            enabled = requested;
        } else if (this.mIsEasyModeEnabled) {
            enabled = false;
            if (persist) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cancels the previous alert so repeated attempts do not stack toasts.
                        if (SamsungPhoneWindowManager.this.mMobileKeyboardAlertToast != null) {
                            SamsungPhoneWindowManager.this.mMobileKeyboardAlertToast.cancel();
                        }
                        Context context = new ContextThemeWrapper(SamsungPhoneWindowManager.this.mContext, 16974123);
                        SamsungPhoneWindowManager.this.mMobileKeyboardAlertToast = Toast.makeText(context, String.format(context.getResources().getString(17042040), context.getResources().getString(17040100)), 1);
                        SamsungPhoneWindowManager.this.mMobileKeyboardAlertToast.setGravity(17, 0, 0);
                        SamsungPhoneWindowManager.this.mMobileKeyboardAlertToast.show();
                    }
                }, 0);
            }
        } else {
            enabled = requested;
            // Until user setup completes, the keyboard stays disabled whatever was requested.
            if (!this.mPolicy.isUserSetupComplete()) {
                enabled = false;
            }
        }
        // The orientation update and handler message fire only when the effective state changes,
        // so repeated calls with the same state do nothing more.
        if (this.mIsMobileKeyboardEnabled != enabled) {
            if (SAFE_DEBUG) {
                Slog.d("SamsungPhoneWindowManager", "notifyMobileKeyboardCoverChanged isEnabled=" + enabled);
            }
            this.mIsMobileKeyboardEnabled = enabled;
            this.mPolicy.updateOrientationListenerLp();
            this.mHandler.sendEmptyMessage(2);
        }
        if (persist) {
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 100);
        }
    }
}
