/*
 * Registers scene controllers as named remote actions on an IOIMCServiceManager, installs their
 * function rules at boot, and reapplies the answer-without-UI rule when the user switches.
 * registerOIMCRemoteActions must run before registerOIMCRulesForBoot, because the boot rules reuse
 * the button and auto-brightness controllers it stores in static fields and skip them while those
 * fields are null. Each of these methods runs inside a single try block, so an exception stops the
 * remaining steps and is only logged. setupReceiver adds a user-switch receiver that runs the rule
 * adjustment on a new thread.
 */
package com.ixlalor.server;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemProperties;
import android.util.OpFeatures;
import android.util.Slog;

import com.ixlalor.android.server.display.OpOIMCColorManager;
import com.ixlalor.android.server.scene.ESportMode;
import com.ixlalor.android.server.scene.GameModeObserver;
import com.ixlalor.android.server.scene.OemSceneActivityController;
import com.ixlalor.android.server.scene.OemSceneAdModeController;
import com.ixlalor.android.server.scene.OemSceneAnswerWithoutUIController;
import com.ixlalor.android.server.scene.OemSceneAudioController;
import com.ixlalor.android.server.scene.OemSceneAutoBrightnessController;
import com.ixlalor.android.server.scene.OemSceneButtonController;
import com.ixlalor.android.server.scene.OemSceneCallBlock;
import com.ixlalor.android.server.scene.OemSceneFloatingWindowController;
import com.ixlalor.android.server.scene.OemSceneLightsController;
import com.ixlalor.android.server.scene.OemSceneTouchPanelController;
import com.ixlalor.android.server.scene.OemSceneVibrationController;
import com.ixlalor.android.server.scene.OemSceneXLinearVibrationMotorController;
import com.ixlalor.android.server.scene.ZenModeObserver;
import com.ixlalor.core.oimc.IOIMCServiceManager;

public class  OIMCManagerUtil {

    static final String TAG = "OIMCManagerUtil";
    static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /**
     * True only when the property is exactly "1"; a missing or empty property gives false.
     */
    private static final boolean HAS_HW_KEYS =
            ("1".equals(SystemProperties.get("qemu.hw.mainkeys")));

    /**
     * Controllers are kept in static fields so that later calls in this class can reuse the
     * instances obtained during registration.
     */
    private static OemSceneAutoBrightnessController sOemSceneAutoBrightnessController;
    private static OemSceneButtonController sOemSceneButtonController;
    private static OemSceneVibrationController sOemSceneVibrationController;
    private static OemSceneActivityController sOemSceneActivityController;
    private static OemSceneLightsController sOemSceneLightsController;
    private static OemSceneFloatingWindowController sOemSceneFloatingWindowController;
    private static OemSceneAudioController sOemSceneAudioController;
    private static OemSceneCallBlock sOemSceneCallBlock;
    private static ESportMode sESportMode;
    private static OemSceneAnswerWithoutUIController sOemSceneAnswerWithoutUIController;

    /**
     * Maps "on" to 1, "off" to 2 and "config" to 3. Any other text gives -1, and a null argument
     * throws NullPointerException from the string switch.
     */
    public static int toFuncAction(String action) {
        switch (action) {
            case "on":
                return 1;
            case "off":
                return 2;
            case "config":
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Each controller is fetched and registered under a fixed name, guarded by a null check, an
     * IN_USING flag or a feature check. Because all steps share one try block, an exception at any
     * step leaves every later action unregistered.
     */
    public static void registerOIMCRemoteActions(IOIMCServiceManager service, Context context) {
         try {
            // The button controller is obtained only behind this feature check; when the check
            // fails, sOemSceneButtonController stays null and registerOIMCRulesForBoot skips its
            // rule update.
            if (OpFeatures.isSupport(new int[]{10})) {
                sOemSceneButtonController = OemSceneButtonController.getInstance(context);
                if (sOemSceneButtonController != null) {
                    service.registerRemoteAction("KeyBlocking",
                            sOemSceneButtonController);
                }
            }

            // Registered without a null check, unlike most of the controllers below.
            service.registerRemoteAction("ZenModeObserver",
                    ZenModeObserver.getInstance());

            // The activity, vibration, lights, floating-window and audio controllers each register
            // a sub-object returned by the controller rather than the controller itself.
            sOemSceneActivityController = OemSceneActivityController.getInstance(context);
            if (sOemSceneActivityController != null) {
                service.registerRemoteAction("AllowWhiteActivity",
                        sOemSceneActivityController.getAllowWhiteActivity());
            }
            
            sOemSceneVibrationController = OemSceneVibrationController.getInstance(context);
            if (sOemSceneVibrationController != null) {
                service.registerRemoteAction("AllowWhiteVibration",
                        sOemSceneVibrationController.getAllowWhiteVibration());
            }

            sOemSceneLightsController = OemSceneLightsController.getInstance(context);
            if (sOemSceneLightsController != null) {
                service.registerRemoteAction("ZenModeLedController",
                        sOemSceneLightsController.getZenModeLedController());
            }

            sOemSceneFloatingWindowController
                    = OemSceneFloatingWindowController.getInstance(context);
            if (sOemSceneFloatingWindowController != null) {
                service.registerRemoteAction("FloatingWindowController",
                        sOemSceneFloatingWindowController.getFloatingWindowController());
            }

            sOemSceneAudioController = OemSceneAudioController.getInstance(context);
            if (sOemSceneAudioController != null) {
                service.registerRemoteAction("AudioProcessesController",
                        sOemSceneAudioController.getAudioProcessesController());
            }

            sOemSceneCallBlock = OemSceneCallBlock.getInstance();
            if (sOemSceneCallBlock != null) {
                service.registerRemoteAction("NotifyFor3PtyCallsBlocking",
                        sOemSceneCallBlock);
            }

            sESportMode = ESportMode.getInstance(context);
            if (sESportMode != null) {
                service.registerRemoteAction("ESportMode",
                        sESportMode);
            }

            // One color manager instance supplies five actions, each taken from one of its fields.
            OpOIMCColorManager mOPOIMCColorManager = new OpOIMCColorManager(context);
            service.registerRemoteAction("GrayColor",
                    mOPOIMCColorManager.mGrayColor);
            service.registerRemoteAction("ColorBalance",
                    mOPOIMCColorManager.mColorBalance);
            service.registerRemoteAction("ColorDisable",
                    mOPOIMCColorManager.mColorDisable);
            service.registerRemoteAction("PaperColor",
                    mOPOIMCColorManager.mPaperColor);
            service.registerRemoteAction("gooleMatrix",
                    mOPOIMCColorManager.mGoogleMatrix);

            GameModeObserver mGamemodeObserver = GameModeObserver.getInstance();
            if (mGamemodeObserver != null) {
                service.registerRemoteAction("GameModeObserver",
                        mGamemodeObserver);
            }

            // Controllers with an IN_USING flag are fetched only when that flag is set; the same
            // flags gate their rule updates in registerOIMCRulesForBoot.
            if (OemSceneAdModeController.IN_USING) {
                OemSceneAdModeController mOemSceneAdModeController
                        = OemSceneAdModeController.getInstance(context);
                if (mOemSceneAdModeController != null) {
                    service.registerRemoteAction("AdModeController",
                            mOemSceneAdModeController);
                }
            }

            if (OemSceneXLinearVibrationMotorController.IN_USING) {
                OemSceneXLinearVibrationMotorController mOemSceneXLinearVibrationMotorController
                        = OemSceneXLinearVibrationMotorController.getInstance(context);
                if (mOemSceneXLinearVibrationMotorController != null) {
                    service.registerRemoteAction("XLVMotorController",
                            mOemSceneXLinearVibrationMotorController);
                }
            }

            if (OemSceneTouchPanelController.IN_USING) {
                service.registerRemoteAction("TouchPanelController",
                        OemSceneTouchPanelController.getInstance());
            }

            // Stored so that registerOIMCRulesForBoot can call updateFunctionRule(0) on it.
            sOemSceneAutoBrightnessController = OemSceneAutoBrightnessController.getInstance(context);
            if (sOemSceneAutoBrightnessController != null) {
                service.registerRemoteAction("TurnOffAutoBacklight",
                        sOemSceneAutoBrightnessController);
            }
        } catch (Exception e) {
            Slog.e(TAG, "registerOIMCFunctions error " + e);
        }
    }

    /**
     * Applies initial rules through the controllers and relies on the statics set by
     * registerOIMCRemoteActions; while those are still null, the button and brightness steps are
     * skipped.
     */
    public static void registerOIMCRulesForBoot(IOIMCServiceManager service, Context context) {
        try {
            if (sOemSceneButtonController != null) {
                sOemSceneButtonController
                        .updateFunctionRule(0);
            }

            // Uses the same feature check as the button registration, so the global key-blocking
            // rule is added only where that controller was eligible.
            if (OpFeatures.isSupport(new int[]{10})) {
                service.addFuncRuleGlobal(OemSceneButtonController.RULE_KEYBLOCKING_ZENMODE);
            }

            // Registers the content observer before computing the rule for the current user. The
            // instance is used directly, so any exception here reaches the catch, and the later
            // ad-mode, motor, brightness and touch-panel steps do not run.
            sOemSceneAnswerWithoutUIController
            = OemSceneAnswerWithoutUIController.getInstance(context);
            sOemSceneAnswerWithoutUIController.registerAnswerWithoutUIContentObServer();
            sOemSceneAnswerWithoutUIController
                    .addOrRemoveRule(ActivityManager.getCurrentUser());

            if (OemSceneAdModeController.IN_USING) {
                OemSceneAdModeController mOemSceneAdModeController
                        = OemSceneAdModeController.getInstance(context);
                if (mOemSceneAdModeController != null) {
                    mOemSceneAdModeController.updateFunctionRule();
                }
            }

            if (OemSceneXLinearVibrationMotorController.IN_USING) {
                OemSceneXLinearVibrationMotorController mOemSceneXLinearVibrationMotorController
                        = OemSceneXLinearVibrationMotorController.getInstance(context);
                if (mOemSceneXLinearVibrationMotorController != null) {
                    mOemSceneXLinearVibrationMotorController.updateFunctionRule();
                }
            }

            if (sOemSceneAutoBrightnessController != null) {
                sOemSceneAutoBrightnessController
                        .updateFunctionRule(0);
            }

            if (OemSceneTouchPanelController.IN_USING) {
                OemSceneTouchPanelController touchPanel = OemSceneTouchPanelController.getInstance();
                touchPanel.updateFunctionRule();
            }

        } catch (Exception e) {
            Slog.e(TAG, "registerOIMCRules error " + e);
        }
    }

    /**
     * Runs on a worker thread after a user switch. It re-fetches the controller, registers its
     * observer again, and adds or removes its rule for the new user id, logging rather than
     * throwing on error.
     */
    public static void adjustOIMCRulesForSwitch(Context context, int user) {
        try{
            sOemSceneAnswerWithoutUIController
                    = OemSceneAnswerWithoutUIController.getInstance(context);
            if (sOemSceneAnswerWithoutUIController != null) {
                sOemSceneAnswerWithoutUIController.registerAnswerWithoutUIContentObServer();
                sOemSceneAnswerWithoutUIController.addOrRemoveRule(user);
            }
        } catch (Exception e) {
            Slog.e(TAG, "registerOIMCRules error " + e);
        }
    }

    /**
     * Only ACTION_USER_SWITCHED is handled; other actions fall through the switch, and a null
     * action throws inside the try and is printed.
     */
    private static BroadcastReceiver mUserSwitchReceiver = new BroadcastReceiver() {
        @Override
            public void onReceive(final Context context, Intent intent) {
            try {
                // A missing extra defaults to user 0.
                final int user = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, 0);
                Slog.i(TAG, "onReceive action " + intent.getAction() + " user = " + user);
                String action = intent.getAction();
                switch (action) {
                    case Intent.ACTION_USER_SWITCHED: {
                        // The adjustment runs on a fresh thread, so onReceive returns without
                        // doing the observer and rule work itself.
                        new Thread(new Runnable() {
                            public void run() {
                                adjustOIMCRulesForSwitch(context, user);
                            }
                        }).start();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Listens only for user switches, at system-high priority. OIMCManager.systemReady calls this
     * after the actions and boot rules are in place, so any switch seen afterwards adjusts rules
     * that are already installed.
     */
    public static void setupReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_SWITCHED);
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(mUserSwitchReceiver, intentFilter);
    }
}
