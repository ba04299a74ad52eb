/*
 * Turns a game-focused mode on and off. setEnable and the OIMC start and stop callbacks decide the
 * requested state. invokeEsportAPIs applies it by writing the per-user esport_mode_enabled
 * setting, restricting background data, notifying another manager and switching the telephony
 * side. setTelephonyEsportMode switches telephony through a reflected call on a service looked up
 * by name, and reschedules itself on the handler when that call throws. A receiver keeps telephony
 * off while Wi-Fi is connected and disables the whole mode at screen off. A user switch disables
 * it too. Three flags track the requested, applied and telephony-applied state.
 */
package com.ixlalor.android.server.scene;

import android.app.ActivityManager;
import android.app.UserSwitchObserver;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkPolicyManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.OpFeatures;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

import com.android.server.LocalServices;
import com.android.server.am.OnePlusDuallteManager;
import com.android.server.scene.OnePlusEsportApisController;
import com.android.server.wm.OemSceneModeAmHelper;
import com.android.server.wm.WindowManagerInternal;
import com.ixlalor.core.oimc.IOIMCRemoteAction;

import java.lang.reflect.Method;

public class ESportMode extends IOIMCRemoteAction.Stub {
    private static final String TAG = "ESportMode";
    private static final String VALUE_ON = "1";
    private static final String VALUE_OFF = "0";
    public static final String KEY_ESPORT_INTRO_SHOW_FLAG =
            "game_mode_show_fnatic_intr";
    public static final String KEY_BOOST_MODE_NO_DISTURB_SHOW_FLAG =
            "boost_mode_no_disturb_intro";
    public static final String KEY_BOOST_MODE_GAME_BOOST_SHOW_FLAG =
            "boost_mode_game_boost_intro";
    public static final int STATE_BOOST_MODE_NO_DISTURB = 0;
    public static final int STATE_BOOST_MODE_GAME_BOOST = 1;
    /**
     * Upper bound on consecutive failed telephony calls; once the count reaches it, no further
     * retry is posted.
     */
    private static final int MAX_PHONE_ES_RETRY_COUNT = 10;
    /**
     * Delay in milliseconds before a failed telephony call is retried, so a first failure leads to
     * at most nine retries, 3 s apart.
     */
    private static final int PHONE_ES_RETRY_DELAY = 3000;
    private static final boolean DBG = Build.IS_DEBUGGABLE;
    private Context mContext;
    /**
     * Bound to the constructing thread's looper; it carries the delayed telephony retries.
     */
    private Handler mHandler = new Handler();
    private ESportModeBroadcastReceiver mReceiver = new ESportModeBroadcastReceiver();
    private NetworkPolicyManager mPolicyManager;
    private IWindowManager mWindowManagerService;
    private WindowManagerInternal mWindowManagerInternal;
    private ESportGuider mESportGuider = null;

    private static boolean sTelEsportEnabled = false; // esport mode state last applied to telephony
    private static boolean sEsportEnabled = false; // esport mode state last applied
    private boolean mEnabled = false; // requested esport mode state
    private boolean mEverShownGuider = false;
    private static ESportMode sInstance = null;
    private static Object sIExtTelephony = null; // for invoking extphone API
    private boolean mTelephonyEsportEnabled = false; // state to apply to telephony on retry
    private int mTelephonyEsportRetryCount = 0; // keep count to try to recover from phone crash

    private ContentResolver mResolver;
    private int mUser = -1;

    /**
     * Each construction registers its own user-switch observer and receivers; getInstance creates
     * one instance and returns that same one afterwards.
     */
    public ESportMode(Context context) {
        mContext = context;
        mResolver = mContext.getContentResolver();

        mWindowManagerService = WindowManagerGlobal.getWindowManagerService();
        mWindowManagerInternal = LocalServices.getService(WindowManagerInternal.class);

        try {
            ActivityManager.getService().registerUserSwitchObserver(new UserSwitchObserver() {
                    @Override
                    public void onUserSwitchComplete(int newUserId) throws RemoteException {
                        // After a user switch the mode is turned off and the activity stack is
                        // told no esport package is active.
                        mEnabled = false;
                        OemSceneModeAmHelper.getSceneModeActivityStack().updateESportModePackage(mEnabled);
                        invokeEsportAPIs(mEnabled);
                    }
                }, ESportMode.class.getName());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mReceiver, intentFilter);

        mESportGuider = ESportGuider.getInstance(context);
        listenForConfigChanged();
    }

    public static ESportMode getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ESportMode(context);
        }
        return sInstance;
    }

    @Override
    public int onStart(String[] args) {
        if (DBG) Log.d(TAG, "[scene] ESportMode: start");
        // Applies the requested state only when it differs from the last applied one; with both
        // false at first start, nothing is called.
        if (sEsportEnabled != mEnabled) {
            invokeEsportAPIs(mEnabled);
        }
        return 0;
    }

    @Override
    public int onStop(String[] args) {
        if (DBG) Log.d(TAG, "[scene] ESportMode: stop");
        if (sEsportEnabled) {
            // Stopping clears the request as well, so a later onStart does not turn the mode back
            // on.
            mEnabled = false;
            invokeEsportAPIs(false);
        }
        return 0;
    }

    @Override
    public int onConfig(String config) {
        if (DBG) Log.d(TAG, "[scene] ESportMode: config");
        return 0;
    }

    /**
     * Reports the applied state, not the requested one, and false until an instance exists.
     */
    public static boolean isFnaticModeOn() {
        if (sInstance == null ) return false;
        return sInstance.sEsportEnabled;
    }

    /**
     * Gets the IExtTelephony interface of the "extphone" service through reflection.
     * @return IExtTelephony object, or null on failure
     */
    private static Object getIExtTelephony() {
        if (DBG) Log.d(TAG, "getIExtTelephony()");
        try {
            IBinder binder = ServiceManager.getService("extphone");
            Class<?> clazz = Class.forName("org.codeaurora.internal.IExtTelephony$Stub");
            Method asInterface = clazz.getMethod("asInterface", IBinder.class);
            sIExtTelephony = asInterface.invoke(null, binder);
        } catch (Exception e) {
            Log.e(TAG, "getIExtTelephony() exception: " + e);
            e.printStackTrace();
            return null;
        }
        return sIExtTelephony;
    }

    /**
     * Applies a state in a fixed order: per-user setting, applied flag, telephony, background
     * restriction, then the other manager. The applied flag is set before the telephony call, so a
     * connectivity broadcast handled afterwards sees the new state.
     */
    private void invokeEsportAPIs(boolean enabled) {
        if (DBG) Log.d(TAG, "[scene] ESportMode invokeEsportAPIs: " + enabled);

        Settings.System.putStringForUser(mResolver, "esport_mode_enabled",
                enabled ? "1" : "0", UserHandle.USER_CURRENT);

        // record the enable status
        sEsportEnabled = enabled;

        // While Wi-Fi is connected, telephony esport stays off even when the mode is enabled; the
        // receiver turns it on again when Wi-Fi drops.
        if (isWiFiConnected()) {
            setTelephonyEsportMode(false);
        } else {
            setTelephonyEsportMode(enabled);
        }

        OnePlusEsportApisController.getInstance().setRestrictBackground(enabled);

        // The manager singleton may be absent, in which case that notification is skipped.
        if (OnePlusDuallteManager.getInstance() != null) {
            OnePlusDuallteManager.getInstance().updateEsportModeStatus(enabled);
        }
    }

    /**
     * Returns false when the connectivity service or the Wi-Fi NetworkInfo is unavailable, which
     * makes callers enable telephony esport as if on mobile data.
     */
    private boolean isWiFiConnected() {
        ConnectivityManager manager =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            Log.e(TAG, "failed to get ConnectivityManager");
            return false;
        }

        NetworkInfo mWifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifiInfo == null) {
            Log.e(TAG, "failed to get NetworkInfo");
            return false;
        }

        return mWifiInfo.isConnected();
    }

    private void setTelephonyEsportMode(boolean enabled) {
        // A call matching the last telephony state is skipped only when no failure is pending;
        // after a failure the count is nonzero, so even the same state is sent again.
        if (sTelEsportEnabled == enabled && mTelephonyEsportRetryCount == 0) {
            return;
        }

        if (DBG) Log.d(TAG, "setTelephonyEsportMode to " + enabled);
        try {
            // Drops any pending retry first, so an older state cannot overwrite this newer request
            // after the delay.
            mHandler.removeCallbacks(mPhoneEsportRetryRunnable);
            sIExtTelephony = getIExtTelephony();
            if (DBG) Log.d(TAG, "got sIExtTelephony: " + sIExtTelephony);
            // If the service lookup returned null, this getClass call throws and the failure takes
            // the retry path below like any other exception.
            Method mNotifyEsportsMode = sIExtTelephony.getClass().getDeclaredMethod(
                    "generalSetter", String.class, Bundle.class);
            mNotifyEsportsMode.setAccessible(true);

            Bundle args = new Bundle();
            args.putBoolean("enable", enabled);
            mNotifyEsportsMode.invoke(sIExtTelephony, "notifyEsportsMode", args);
            // The telephony state is recorded only after the invoke returns without throwing.
            sTelEsportEnabled = enabled;

            // On debuggable builds, setting persist.debug.esport.crash to true forces the failure
            // path after a successful call, so the retry logic can be exercised; the count is then
            // not reset.
            if (DBG) {
                boolean debugPhoneCrash =
                        SystemProperties.getBoolean("persist.debug.esport.crash", false);
                if (debugPhoneCrash) {
                    Log.e(TAG, "debugging for phone crash");
                    throw new Exception();
                }
            }
            // Success ends any retry sequence, so the next call with the same state is skipped
            // again.
            mTelephonyEsportRetryCount = 0;
        } catch (Exception e) {
            Log.e(TAG, "exception : " + e);
            // Failures one to nine each post a retry; the tenth leaves the count at 10 and posts
            // nothing. Later calls are still sent once each, since only a success resets the
            // count.
            mTelephonyEsportRetryCount++;
            if (mTelephonyEsportRetryCount >= MAX_PHONE_ES_RETRY_COUNT) {
                Log.e(TAG,
                        "Useless recover for phone esport triggering too many times. Ignore.");
            } else {
                // The runnable reads this field, so the retry resends the most recent failed
                // state.
                mTelephonyEsportEnabled = enabled;
                mHandler.postDelayed(mPhoneEsportRetryRunnable, PHONE_ES_RETRY_DELAY);
            }
        }
    }

    /**
     * Runs on mHandler after the delay and re-enters setTelephonyEsportMode, which counts the
     * attempt again if it fails.
     */
    private Runnable mPhoneEsportRetryRunnable = new Runnable() {
        public void run() {
            Log.w(TAG, "Try to recover phone crash caused telephony esport invoking error");
            setTelephonyEsportMode(mTelephonyEsportEnabled);
        }
    };

    public class ESportModeBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(
                        intent.getAction())) {
                    // Connectivity changes only move the telephony side; the applied esport state
                    // and the setting stay as they are.
                    if (isWiFiConnected()) {
                        Log.v(TAG, "Wifi connected, force to disable telephony esport mode");
                        setTelephonyEsportMode(false);
                    } else if (sEsportEnabled) {
                        Log.v(TAG, "Wifi disconnected, need to re-enable telephony esport mode");
                        setTelephonyEsportMode(true);
                    }
                } else if (Intent.ACTION_SCREEN_OFF.equals(
                        intent.getAction())) {
                    // Screen off fully disables the mode and clears the request, so onStart will
                    // not reapply it.
                    mEnabled = false;
                    OemSceneModeAmHelper.getSceneModeActivityStack().updateESportModePackage(mEnabled);
                    invokeEsportAPIs(false);
                }
            }
        }
    }

    private void listenForConfigChanged() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        mContext.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, filter);
    }

    /**
     * isUserMode decides both whether the intro dialog may appear and whether the activity stack
     * is updated.
     */
    public void setEnable(boolean isEnabled, boolean isUserMode) {
        // Compares against the applied state, so a request equal to what is in effect does
        // nothing, not even showing the dialog.
        if (isEnabled == sEsportEnabled) return;
        boolean doNotShow = false;
        // With the feature check passing, both boost-mode flags must read "1" to suppress the
        // dialog; otherwise the single intro flag must. A missing value counts as not suppressed.
        if (OpFeatures.isSupport(new int[]{
                282 })) {
            String doNotShowDialog = Settings.System.getStringForUser(mResolver,
                    KEY_BOOST_MODE_NO_DISTURB_SHOW_FLAG, UserHandle.USER_CURRENT);
            String doNotShowDialog2 = Settings.System.getStringForUser(mResolver,
                    KEY_BOOST_MODE_GAME_BOOST_SHOW_FLAG, UserHandle.USER_CURRENT);
            doNotShow = !TextUtils.isEmpty(doNotShowDialog)
                    && doNotShowDialog.equals(VALUE_ON)
                    && !TextUtils.isEmpty(doNotShowDialog2)
                    && doNotShowDialog2.equals(VALUE_ON);
        } else {
            String doNotShowDialog = Settings.System.getStringForUser(mResolver,
                    KEY_ESPORT_INTRO_SHOW_FLAG, UserHandle.USER_CURRENT);
            doNotShow = !TextUtils.isEmpty(doNotShowDialog)
                    && doNotShowDialog.equals(VALUE_ON);
        }

        // The guider is closed on any change, including disabling.
        if (mESportGuider.isAcquired()) {
            mESportGuider.hide();
        }
        // Example: a user enable with both flags "1" gives doNotShow true and no dialog; with one
        // flag unset, the dialog shows.
        if (isUserMode && isEnabled && !doNotShow) {
            mESportGuider.setDismissListener(new ESportGuider.DismissListener() {
                @Override
                public void onDialogDismissed() {
                }
            });
            mESportGuider.show();
        }
        // Recorded before applying, so onStart later compares the applied state against this
        // value.
        mEnabled = isEnabled;
        if (isUserMode) {
            OemSceneModeAmHelper.getSceneModeActivityStack().updateESportModePackage(mEnabled);
        }
        invokeEsportAPIs(mEnabled);
    }
}
