/*
 * Turns automatic screen brightness off while a scene action runs and turns it back on afterwards.
 * onStart switches the current user's brightness mode from automatic to manual and sets a restore
 * flag kept in Settings.System; onStop reads that flag and writes automatic again. Two content
 * observers watch the brightness mode and the block switch. The brightness-mode observer uses two
 * in-memory flags to tell this class's own writes apart from user changes, and a user change
 * clears the restore flag so onStop will not override the user's choice. The constructor also
 * finishes a restore left pending from before a restart, and a user-switch observer keeps mUser
 * current.
 */
package com.ixlalor.android.server.scene;

import android.app.ActivityManager;
import android.app.UserSwitchObserver;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.ixlalor.core.oimc.IOIMCRemoteAction;
import com.ixlalor.core.oimc.OIMCRule;
import com.ixlalor.server.OIMCManager;

/**
 * OemSceneManagerService Controller: OemSceneAutoBrightnessController.
 * @hide
 */
public class OemSceneAutoBrightnessController extends IOIMCRemoteAction.Stub {
    private static final String TAG = "OemSceneAutoBrightnessController";
    private static final boolean DBG = Build.IS_DEBUGGABLE;

    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds this controller, and both content observers deliver onChange there.
     */
    private Handler mHandler = new Handler();

    private BlockAutoBackLightSettingsContentObserver mBlockAutoBackLightSettingsContentObserver;
    private AutoBackLightSettingsContentObserver mAutoBackLightSettingsContentObserver;
    /** avoid banging the auto brightness */
    private boolean mIsAutoBackSettingChangedByUs = false;
    /** flag to ignore first auto brightness setting change when boot */
    private boolean mIsAutoBackSettingChangedByUsWhenBoot = false;

    private static final int MSG_BLOCK_AUTO_BACK_LIGHT_SETTING_CHANGED = 1;

    /**
     * Watched for all users; a change only re-runs updateFunctionRule for the current mUser.
     */
    private static final Uri URI_BLOCK_AUTO_BACKLIGHT_SETTING = Settings.System
            .getUriFor("game_mode_close_automatic_brightness");
    /**
     * String values of the restore-flag setting; anything other than "1", including an unset
     * setting, reads as not set.
     */
    private static final String VALUE_ON = "1";
    private static final String VALUE_OFF = "0";
    private static final Uri URI_AUTO_BACKLIGHT_SETTING = Settings.System
            .getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);

    /**
     * Lazily creates one shared instance on the first call; later calls ignore their context and
     * return that instance.
     */
    public static OemSceneAutoBrightnessController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OemSceneAutoBrightnessController(context);
        }
        return sInstance;
    }

    private static OemSceneAutoBrightnessController sInstance = null;

    public OemSceneAutoBrightnessController(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();

        try {
            // Each completed user switch passes the new user id to updateFunctionRule; a failed
            // registration is only logged, and the observers below are still registered.
            ActivityManager.getService().registerUserSwitchObserver(
                    new UserSwitchObserver() {
                        @Override
                        public void onUserSwitchComplete(int newUserId) throws RemoteException {
                            updateFunctionRule(newUserId);
                        }
                    },
                    OemSceneAutoBrightnessController.class.getName());
        } catch (RemoteException e) {
            Log.e(TAG, e.getMessage());
        }

        // observer for block auto backlight setting switch.
        mBlockAutoBackLightSettingsContentObserver = new BlockAutoBackLightSettingsContentObserver(
                mContext, mHandler);
        // Registered with USER_ALL and notifyForDescendants false, so a change to this exact URI
        // for any user triggers onChange.
        mResolver
                .registerContentObserver(URI_BLOCK_AUTO_BACKLIGHT_SETTING,
                        false, mBlockAutoBackLightSettingsContentObserver,
                        UserHandle.USER_ALL);

        // add for backlight auto mode switch observer.
        mAutoBackLightSettingsContentObserver = new AutoBackLightSettingsContentObserver(
                mContext, mHandler);
        mResolver.registerContentObserver(URI_AUTO_BACKLIGHT_SETTING, false,
                mAutoBackLightSettingsContentObserver, UserHandle.USER_ALL);

        // boot, we should try to restore the auto backlight settings to ON
        if (getNeedToRestoreAutoBacklight()) {
            // The restore flag lives in Settings.System, so it outlasts a restart that happened
            // while the scene had auto brightness off, and the mode is restored here. An unset
            // mode reads as MANUAL and is restored too.
            if (Settings.System.getIntForUser(mResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                    UserHandle.USER_CURRENT) != Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                /** flag to ignore first auto brightness setting change when boot,
                 *  make sure setNeedToRestoreAutoBacklight(false)
                 */
                mIsAutoBackSettingChangedByUsWhenBoot = true;

                Settings.System.putIntForUser(mContext.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                        UserHandle.USER_CURRENT);
            }

            // Cleared even when the mode was already automatic, so the next onStop finds nothing
            // pending.
            setNeedToRestoreAutoBacklight(false);
        }
    }

    /**
     * block auto backlight setting changed listener
     */
    public class BlockAutoBackLightSettingsContentObserver extends ContentObserver {
        public BlockAutoBackLightSettingsContentObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean updateSetting) {
            if (DBG) Log.d(TAG, "[scene] Block auto backlight Settings changed!");
            // Passes the unchanged mUser, so updateFunctionRule only logs and reassigns it and
            // removes no rule.
            updateFunctionRule(mUser);
        }
    }

    /**
     * auto backlight setting changed listener
     */
    public class AutoBackLightSettingsContentObserver extends ContentObserver {
        public AutoBackLightSettingsContentObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean updateSetting) {
            // The boot flag is checked first, and each notification consumes at most one flag;
            // only a change that neither flag accounts for is treated as the user's own.
            if (DBG) Log.d(TAG, "[scene] Auto backlight Settings changed!");

            /** flag to ignore first auto brightness setting change when boot */
            if (mIsAutoBackSettingChangedByUsWhenBoot) {
                mIsAutoBackSettingChangedByUsWhenBoot = false;
            } else if (mIsAutoBackSettingChangedByUs) {
            /** avoid banging the auto brightness */
                mIsAutoBackSettingChangedByUs = false;
            } else {
                // A user who toggles the brightness mode during the scene cancels the pending
                // restore. Example: the scene starts with auto on and the flag becomes "1"; the
                // user turns auto on again, the flag becomes "0", and onStop then writes nothing.
                if (getNeedToRestoreAutoBacklight()) {
                    setNeedToRestoreAutoBacklight(false);
                }
            }
        }
    }

    /**
     * Removes RULE_DISABLE_AUTOBACKLIGHT for the previously recorded user whenever the id changes,
     * then records the new id. If the removal throws, the exception is logged and mUser stays
     * unchanged, because the assignment comes after the call.
     */
    public void updateFunctionRule(int user) {
        try {
            if (DBG) Log.d(TAG, "[scene] mUser = " + mUser + ", update for user = " + user);
            if (mUser != user) {
                if (DBG) Log.d(TAG, "[scene] removeFuncRule for blocking auto brightness " + mUser);
                OIMCManager.removeFuncRule(OIMCRule.RULE_DISABLE_AUTOBACKLIGHT, mUser);
            }
            mUser = user;
        }
        catch (Exception e) {
            Log.e(TAG, "updateFunctionRule error " + e);
        }
    }

    private int mUser = -1;
    /**
     * @hide
     */
    @Override
    public int onStart(String[] params) {
        if (DBG) Log.d(TAG, "[scene] TurnOffAutoBacklight: start");
        setupAutoBrightnessMode(true);
        return 0;
    }

    /**
     * @hide
     */
    @Override
    public int onStop(String[] params) {
        if (DBG) Log.d(TAG, "[scene] TurnOffAutoBacklight: stop");
        setupAutoBrightnessMode(false);
        return 0;
    }

    /**
     * @hide
     */
    @Override
    public int onConfig(String config) {
        // Configuration strings are ignored; this only logs.
        if (DBG) Log.d(TAG, "[scene] TurnOffAutoBacklight: config");
        return 0;
    }

    private void setupAutoBrightnessMode(boolean isOn){
        if (isOn) {
            // Reads the current user's mode with MANUAL as the default, so an unset mode counts as
            // manual and is left alone.
            boolean needToDisableAutoBacklight = Settings.System.getIntForUser(
                    mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                    UserHandle.USER_CURRENT) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            if (DBG) Log.d(TAG, "[scene] needToDisableAutoBacklight: " + needToDisableAutoBacklight);
            if (needToDisableAutoBacklight) {
                // Setting mIsAutoBackSettingChangedByUs makes the brightness-mode observer skip
                // the notification from this write. Without it, the observer would treat the write
                // as a user change and clear the restore flag that was just set.
                Settings.System.putIntForUser(mContext.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                                UserHandle.USER_CURRENT);

                /** avoid banging the auto brightness */
                mIsAutoBackSettingChangedByUs = true;
                setNeedToRestoreAutoBacklight(true);
            } else {
                // When auto was already off, the flag is cleared so onStop does not turn on an
                // auto mode the user never had. Example: mode MANUAL at start gives flag "0", and
                // onStop writes nothing.
                setNeedToRestoreAutoBacklight(false);
            }
        }
        else {
            if (DBG) Log.d(TAG, "[scene] needToRestoreAutoBacklight? "
                    + getNeedToRestoreAutoBacklight());
            // Restores only when onStart disabled auto mode and no user change has cleared the
            // flag since then.
            if (getNeedToRestoreAutoBacklight()) {
                Settings.System.putIntForUser(mContext.getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                                UserHandle.USER_CURRENT);

                /** avoid banging the auto brightness */
                mIsAutoBackSettingChangedByUs = true;
                setNeedToRestoreAutoBacklight(false);
            }
        }
    }

    /**
     * Both flag accessors use USER_CURRENT, so the flag belongs to whichever user is in the
     * foreground at call time.
     */
    private boolean getNeedToRestoreAutoBacklight() {
        return VALUE_ON.equals(Settings.System.getStringForUser(mResolver,
                "game_mode_need_to_restore_automatic_brightness",
                UserHandle.USER_CURRENT));
    }

    private void setNeedToRestoreAutoBacklight(boolean value) {
        Settings.System.putStringForUser(mContext.getContentResolver(),
                "game_mode_need_to_restore_automatic_brightness",
                value ? VALUE_ON : VALUE_OFF, UserHandle.USER_CURRENT);
    }

    private boolean getGameModeAutoBrightnessBlocked() {
        return VALUE_ON.equals(Settings.System.getStringForUser(mResolver,
                "game_mode_close_automatic_brightness",
                UserHandle.USER_CURRENT));
    }
}
