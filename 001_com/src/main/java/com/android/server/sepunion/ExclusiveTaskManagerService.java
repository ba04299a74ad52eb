/*
 * Keeps tracked device settings mutually exclusive: turning one on switches off every setting
 * listed against it, and turning it off restores the settings it alone had forced off to their
 * saved values. ExclusiveTaskService maps ids to Secure, Global or System keys read from
 * task_action.conf and holds one TaskInfo per id. Its ExclusiveTaskObserver feeds each change
 * through onChangeLocked into updateTaskStateLocked. That method posts delayed database writes to
 * MainHandler and lists the ids it forces off in mOnChangeIgnoreList, so the echo of those writes
 * is skipped. Per-id PreProcess and PostProcess handlers add side effects such as broadcasts and
 * service starts, and the outer binder methods only delegate to the inner service.
 */
package com.android.server.sepunion;

import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.SemAccessibilityManager;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.android.sepunion.IExclusiveTaskManager;
import com.samsung.android.sepunion.Log;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Binder entry point that holds one ExclusiveTaskService, built in the constructor, and forwards
 * each IExclusiveTaskManager call to it. When that field is null it returns a fixed fallback
 * instead: -1, false or the array {-1}. The AbsSemSystemService lifecycle callbacks all have empty
 * bodies.
 */
public class ExclusiveTaskManagerService extends IExclusiveTaskManager.Stub implements AbsSemSystemService {

    public static final String BABYCRYING_START_BROADCAST = "com.samsung.settings.action.sound_detector.start";
    public static final String COMPONENT_NAME_ASSISTANT_MENU = "com.samsung.accessibility/.assistantmenu.serviceframework.AssistantMenuService";
    public static final String COMPONENT_NAME_INTERACTION_CONTROL = "com.samsung.accessibility/.interactioncontrol.AccessControlMainService";
    public static final String DOORBELL_START_BROADCAST = "com.samsung.settings.action.doorbell_detector.start";

    public static final String ONE_HAND_MODE_BROADCAST = "com.samsung.intent.action.ONEHAND_REDUCE_SCREEN_STATUS";

    /**
     * Secure setting keys; ColorLensPostProcess reads the lens type and opacity through the last
     * two of these when it enables the filter.
     */
    public static final String SETTINGS_KEY_COLOR_ADJUSTMENT_TYPE = "color_adjustment_type";
    public static final String SETTINGS_KEY_COLOR_LENS_OPACITY = "color_lens_opacity";
    public static final String SETTINGS_KEY_COLOR_LENS_SWITCH = "color_lens_switch";
    public static final String SETTINGS_KEY_COLOR_LENS_TYPE = "color_lens_type";
    private static final String TAG = ExclusiveTaskManagerService.class.getSimpleName();
    public static final String TURN_OFF_ALL_SOUND_BROADCAST = "android.settings.ALL_SOUND_MUTE";
    private Context mContext;
    /**
     * Whether the framework config asks for an on-screen navigation bar; set by
     * ExclusiveTaskService.init. When true, 2 instead of 0 becomes the off value of task id 36 in
     * CreateTaskArray, onChangeLocked and updateSettingDB_Internal.
     */
    private boolean mHasSoftNaviBar = false;
    /**
     * Assigned once in the constructor, but each delegating method still checks it for null before
     * use.
     */
    private ExclusiveTaskService mExclusiveTaskService = null;
    private static final boolean DEBUG_VERBOSE = false;

    /**
     * Post-process for task id 5 (Assist Menu in APP_LIST). State 1 starts the component named by
     * COMPONENT_NAME_ASSISTANT_MENU and any other state stops it, both through the application
     * context; it always returns 0.
     */
    public class AssistantPostProcess implements PostProcess {
        AssistantPostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(ComponentName.unflattenFromString("com.samsung.accessibility/.assistantmenu.serviceframework.AssistantMenuService"));
            if (state == 1) {
                context.getApplicationContext().startService(intent);
            } else {
                context.getApplicationContext().stopService(intent);
            }
            return 0;
        }
    }

    /**
     * Post-process for id 8. The start broadcast goes out on every call, for on and off alike,
     * before SoundDetectService is started for state 1 or stopped otherwise. The doorbell variant
     * below targets the same service class.
     */
    public class SoundDetectorBabyCryPostProcess implements PostProcess {
        SoundDetectorBabyCryPostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            context.sendBroadcast(new Intent("com.samsung.settings.action.sound_detector.start"));
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName("com.samsung.accessibility", "com.samsung.accessibility.sounddetector.service.SoundDetectService"));
            if (state == 1) {
                context.startService(intent);
            } else {
                context.stopService(intent);
            }
            return 0;
        }
    }

    /**
     * Post-process for id 9; it matches the id 8 handler except for the broadcast action it sends
     * first.
     */
    public class SoundDetectorDoorBellPostProcess implements PostProcess {
        SoundDetectorDoorBellPostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            context.sendBroadcast(new Intent("com.samsung.settings.action.doorbell_detector.start"));
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(new ComponentName("com.samsung.accessibility", "com.samsung.accessibility.sounddetector.service.SoundDetectService"));
            if (state == 1) {
                context.startService(intent);
            } else {
                context.stopService(intent);
            }
            return 0;
        }
    }

    /**
     * Post-process for id 6; it starts or stops the COMPONENT_NAME_INTERACTION_CONTROL service the
     * same way AssistantPostProcess handles its component.
     */
    public class InteractionControlPostProcess implements PostProcess {
        InteractionControlPostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setComponent(ComponentName.unflattenFromString("com.samsung.accessibility/.interactioncontrol.AccessControlMainService"));
            if (state == 1) {
                context.getApplicationContext().startService(intent);
            } else {
                context.getApplicationContext().stopService(intent);
            }
            return 0;
        }
    }

    /**
     * Post-process for id 14. It passes the raw state as the int extra mute (1 on enable, 0 on
     * disable) and sends the broadcast to every user through UserHandle.ALL.
     */
    public class TurnOffAllSoundPostProcess implements PostProcess {
        TurnOffAllSoundPostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            Intent broadcast = new Intent("android.settings.ALL_SOUND_MUTE");
            broadcast.putExtra("mute", state);
            context.sendBroadcastAsUser(broadcast, UserHandle.ALL);
            return 0;
        }
    }

    /**
     * Post-process for id 12. Enabling passes mode 5 when the greyscale_mode System setting is
     * non-zero and mode 1 otherwise. Disabling clears mode 1 only while the color_blind System
     * setting is 0; with color_blind set, the call is skipped and the display mode is left as it
     * is.
     */
    public class NegativePostProcess implements PostProcess {
        NegativePostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            boolean mEnable;
            boolean mIsGrayScale;
            if (state == 1) {
                mEnable = true;
            } else {
                mEnable = false;
            }
            if (Settings.System.getInt(context.getContentResolver(), "greyscale_mode", 0) != 0) {
                mIsGrayScale = true;
            } else {
                mIsGrayScale = false;
            }
            // Uses the outer service context rather than the context argument; in the shown
            // callers both are the same context handed to the constructor.
            AccessibilityManager a11yManager = AccessibilityManager.getInstance(ExclusiveTaskManagerService.this.mContext);
            int colorBlind = Settings.System.getInt(context.getContentResolver(), "color_blind", 0);
            if (mEnable || colorBlind == 0) {
                if (mEnable) {
                    if (mIsGrayScale) {
                        SemAccessibilityManager.semSetMdnieAccessibilityMode(a11yManager, 5, true);
                    } else {
                        SemAccessibilityManager.semSetMdnieAccessibilityMode(a11yManager, 1, true);
                    }
                } else {
                    SemAccessibilityManager.semSetMdnieAccessibilityMode(a11yManager, 1, false);
                }
            }
            return 0;
        }
    }

    /**
     * Post-process for id 13. Enabling passes mode 5 when high_contrast is set and mode 4 when it
     * is not, so with high_contrast on it requests the same mode 5 that NegativePostProcess
     * requests when greyscale_mode is on. Disabling always clears mode 4.
     */
    public class GrayScalePostProcess implements PostProcess {
        GrayScalePostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            boolean mEnable;
            boolean highContrast;
            if (Settings.System.getInt(context.getContentResolver(), "high_contrast", 0) != 0) {
                highContrast = true;
            } else {
                highContrast = false;
            }
            if (state == 1) {
                mEnable = true;
            } else {
                mEnable = false;
            }
            AccessibilityManager a11yManager = AccessibilityManager.getInstance(ExclusiveTaskManagerService.this.mContext);
            if (mEnable) {
                if (highContrast) {
                    SemAccessibilityManager.semSetMdnieAccessibilityMode(a11yManager, 5, true);
                } else {
                    SemAccessibilityManager.semSetMdnieAccessibilityMode(a11yManager, 4, true);
                }
            } else {
                SemAccessibilityManager.semSetMdnieAccessibilityMode(a11yManager, 4, false);
            }
            return 0;
        }
    }

    /**
     * Post-process for id 10. The guard skips exactly one case: disabling while high_contrast is
     * set, which leaves the colour-blind setting untouched. Enabling passes the Secure float
     * color_blind_user_parameter, or 0.0 when it is absent. Any other disable passes false with
     * 0.0.
     */
    public class ColorBlindPostProcess implements PostProcess {
        ColorBlindPostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            boolean mEnable;
            boolean highContrast = true;
            if (state == 1) {
                mEnable = true;
            } else {
                mEnable = false;
            }
            AccessibilityManager a11yManager = AccessibilityManager.getInstance(ExclusiveTaskManagerService.this.mContext);
            if (Settings.System.getInt(context.getContentResolver(), "high_contrast", 0) == 0) {
                highContrast = false;
            }
            if (!highContrast || mEnable) {
                if (mEnable) {
                    SemAccessibilityManager.semSetMdnieColorBlind(a11yManager, true, Settings.Secure.getFloat(context.getContentResolver(), "color_blind_user_parameter", 0.0f));
                    return 0;
                }
                SemAccessibilityManager.semSetMdnieColorBlind(a11yManager, false, 0.0f);
            }
            return 0;
        }
    }

    /**
     * Post-process for id 11. State 1 enables the filter with the Secure lens type and opacity,
     * each defaulting to 0; any other state disables it.
     */
    public class ColorLensPostProcess implements PostProcess {
        ColorLensPostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            AccessibilityManager a11yManager = AccessibilityManager.getInstance(ExclusiveTaskManagerService.this.mContext);
            if (state == 1) {
                SemAccessibilityManager.semEnableMdnieColorFilter(a11yManager, Settings.Secure.getInt(context.getContentResolver(), ExclusiveTaskManagerService.SETTINGS_KEY_COLOR_LENS_TYPE, 0), Settings.Secure.getInt(context.getContentResolver(), ExclusiveTaskManagerService.SETTINGS_KEY_COLOR_LENS_OPACITY, 0));
            } else {
                SemAccessibilityManager.semDisableMdnieColorFilter(a11yManager);
            }
            return 0;
        }
    }

    /**
     * Registered for both id 31 and id 32, each with its own instance. The boolean extra isEnable
     * is true only when state is 1.
     */
    public class AirMotionPostProcess implements PostProcess {
        AirMotionPostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            Intent intent = new Intent("com.sec.gesture.AIR_MOTION_SETTINGS_CHANGED");
            intent.putExtra("isEnable", state == 1);
            context.sendBroadcast(intent);
            return 0;
        }
    }

    /**
     * Post-process for id 39, run after its settings write. On enable the three Global animation
     * scales become 0.0, and reduce_animations is saved and then forced to 1. On disable the
     * scales return to 1, and reduce_animations is reset to 0 only if the saved value was 0, so a
     * value of 1 that was already there stays.
     */
    public class RemoveAnimationPostProcess implements PostProcess {
        /**
         * Holds the reduce_animations value saved at the last enable. It starts at 0, so a disable
         * that comes before any enable writes 0.
         */
        private int mPrevReduceAnimationValue;

        RemoveAnimationPostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            ContentResolver contentResolver = ExclusiveTaskManagerService.this.mContext.getContentResolver();
            String key = "window_animation_scale";
            String scale = state == 0 ? "1" : "0.0";
            Settings.Global.putString(contentResolver, key, scale);
            Settings.Global.putString(context.getContentResolver(), "transition_animation_scale", state == 0 ? "1" : "0.0");
            Settings.Global.putString(context.getContentResolver(), "animator_duration_scale", state == 0 ? "1" : "0.0");
            if (state == 1) {
                this.mPrevReduceAnimationValue = Settings.System.getInt(context.getContentResolver(), "reduce_animations", 0);
                Settings.System.putInt(ExclusiveTaskManagerService.this.mContext.getContentResolver(), "reduce_animations", 1);
            } else if (this.mPrevReduceAnimationValue == 0) {
                Settings.System.putInt(ExclusiveTaskManagerService.this.mContext.getContentResolver(), "reduce_animations", 0);
            }
            return 0;
        }
    }

    /**
     * Runs the same steps as RemoveAnimationPostProcess, but onChangeLocked calls it before
     * updateTaskStateLocked, passing 1 when the new value differs from the off value. It keeps its
     * own saved reduce_animations value, separate from the post-process instance.
     */
    public class RemoveAnimationPreProcess implements PreProcess {
        private int mPrevReduceAnimationValue;

        RemoveAnimationPreProcess() {
        }

        public int doPreProcess(Context context, int state) {
            ContentResolver contentResolver = ExclusiveTaskManagerService.this.mContext.getContentResolver();
            String key = "window_animation_scale";
            String scale = state == 0 ? "1" : "0.0";
            Settings.Global.putString(contentResolver, key, scale);
            Settings.Global.putString(context.getContentResolver(), "transition_animation_scale", state == 0 ? "1" : "0.0");
            Settings.Global.putString(context.getContentResolver(), "animator_duration_scale", state == 0 ? "1" : "0.0");
            if (state == 1) {
                this.mPrevReduceAnimationValue = Settings.System.getInt(context.getContentResolver(), "reduce_animations", 0);
                Settings.System.putInt(ExclusiveTaskManagerService.this.mContext.getContentResolver(), "reduce_animations", 1);
            } else if (this.mPrevReduceAnimationValue == 0) {
                Settings.System.putInt(ExclusiveTaskManagerService.this.mContext.getContentResolver(), "reduce_animations", 0);
            }
            return 0;
        }
    }

    /**
     * Post-process for id 24. It sends the raw state as the int extra is_enabled, using the
     * service context rather than the argument.
     */
    public class OneHandModePostProcess implements PostProcess {
        OneHandModePostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            Intent broadcast = new Intent("com.samsung.intent.action.ONEHAND_REDUCE_SCREEN_STATUS");
            broadcast.putExtra("is_enabled", state);
            ExclusiveTaskManagerService.this.mContext.sendBroadcast(broadcast);
            return 0;
        }
    }

    /**
     * Post-process for id 18. It ignores state, so every call sends the EDGE_APP_START broadcast.
     * Flag 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, so the broadcast also reaches receivers in
     * stopped packages.
     */
    public class EdgeScreenPostProcess implements PostProcess {
        EdgeScreenPostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            Intent intentIgnoreModule = new Intent("com.samsung.android.cocktailbar.intent.action.EDGE_APP_START");
            intentIgnoreModule.addFlags(32);
            context.sendBroadcast(intentIgnoreModule);
            return 0;
        }
    }

    /**
     * Post-process for id 38. For any non-zero state it writes 1 to both motion_merged_mute_pause
     * and surface_palm_touch, and for state 0 it writes 0 to both.
     */
    public class EasyMutePostProcess implements PostProcess {
        EasyMutePostProcess() {
        }

        public int doPostProcess(Context context, int state) {
            Settings.System.putInt(context.getContentResolver(), "motion_merged_mute_pause", state == 0 ? 0 : 1);
            Settings.System.putInt(context.getContentResolver(), "surface_palm_touch", state != 0 ? 1 : 0);
            return 0;
        }
    }

    /**
     * Post-process for id 56. State 0 sets UiModeManager night mode 1 (MODE_NIGHT_NO). Any other
     * state sets mode 2 (MODE_NIGHT_YES) when display_night_theme_scheduled is not 1, or when it
     * is 1 and isOnTime finds the clock inside the window. A scheduled theme outside its window
     * leaves the UI mode unchanged.
     */
    public class NightModePostProcess implements PostProcess {
        private final int GMT_OFFSET = (TimeZone.getDefault().getRawOffset() / 3600000);
        /**
         * Millisecond constants; isOnTime divides by ONE_MINUTE to turn the local clock into whole
         * minutes.
         */
        private final int ONE_HOUR = 3600000;
        private final int ONE_MINUTE = 60000;
        private final int ONE_SECOND = 1000;

        public int doPostProcess(Context context, int state) {
            boolean scheduled;
            UiModeManager uiManager = (UiModeManager) ExclusiveTaskManagerService.this.mContext.getSystemService("uimode");
            if (Settings.System.getInt(ExclusiveTaskManagerService.this.mContext.getContentResolver(), "display_night_theme_scheduled", 0) == 1) {
                scheduled = true;
            } else {
                scheduled = false;
            }
            if (state == 0) {
                uiManager.setNightMode(1);
            } else if (!scheduled || (scheduled && isOnTime(context))) {
                uiManager.setNightMode(2);
            }
            return 0;
        }

        /**
         * The settings hold minutes since local midnight, so the defaults 1140 and 420 are 19:00
         * and 07:00. Local time is UTC millis plus the zone's current offset, daylight saving
         * included. Dividing by 60000 and taking the remainder mod 1440 gives the minute of day.
         * With the defaults: 23:00 is 1380, which is at least 1140, so on; 06:00 is 360, at most
         * 420, so on; 12:00 is 720, so off.
         */
        public boolean isOnTime(Context context) {
            long rawTimeForOnMinute = Settings.System.getLong(context.getContentResolver(), "display_night_theme_on_time", 1140);
            long rawTimeForOffMinute = Settings.System.getLong(context.getContentResolver(), "display_night_theme_off_time", 420);
            long now = System.currentTimeMillis();
            long localNow = now + TimeZone.getDefault().getOffset(now);
            int currentMinute = (int) ((localNow / ONE_MINUTE) % 1440);
            if (rawTimeForOffMinute < rawTimeForOnMinute) {
                // the scheduled period wraps past midnight
                if (currentMinute >= rawTimeForOnMinute && currentMinute <= 1440) {
                    return true;
                }
                if (currentMinute >= 0 && currentMinute <= rawTimeForOffMinute) {
                    return true;
                }
            } else if (currentMinute >= rawTimeForOnMinute && currentMinute <= rawTimeForOffMinute) {
                return true;
            }
            return false;
        }
    }

    /**
     * Hook run by onChangeLocked before the task state is updated. The state argument is 0 or 1,
     * and the returned int is ignored.
     */
    public interface PreProcess {
        int doPreProcess(Context context, int state);
    }

    /**
     * Hook run by updateSettingDB_Internal after the database step, with the state just applied (0
     * or 1). The returned int is ignored.
     */
    public interface PostProcess {
        int doPostProcess(Context context, int state);
    }

    /**
     * Holds all exclusion state. Task ids index mActionList, mAppName and mTaskArray alike: 0 to
     * 58 are the fixed tasks named in APP_LIST, and getIdLocked appends ids from 59 upwards for
     * attributes outside the map. mLock serialises change handling, and the database writes this
     * class decides on are posted to MainHandler on the main looper.
     */
    private class ExclusiveTaskService {
        /**
         * Display names indexed by task id, used only in log lines and dump. The 59 entries cover
         * ids 0 to 58, which matches mUniqueId starting at 58.
         */
        private final String[] APP_LIST = {"VoiceAssist", "Switch", "MagWindow", "MagGesture", "MagNavi", "Assist Menu", "Interaction", "AutoClick", "BabyCry", "Doorbell", "ColorBlind", "Lens", "NegativeColor", "Grey", "MuteAll", "DirectAccess", "DarkScreen", "Edge(Feed)", "Edge(Screen)", "Edge(People)", "Edge(Task)", "Airview", "AirCmd", "Direct Input", "One Hand", "Palm Swipe", "AOD", "Multiwin", "Edge(Light)", "S-Capture", "S-Stay", "AirMotion(Wake)", "AirMotion(Engine)", "Night Clock", "Pinwindow", "Navi-Hide", "Cam Quick", "BlueLight", "EasyMute", "RemoveAni", "HighCont Font", "ShowButton", "Color(Dal.)", "Color(Inv.)", "LargePtr", "FlashNoti", "ScreenNoti", "HearingAid", "SoundBal", "MonoAudio", "TapHold", "Single Tap", "Noti remind", "TapDuration", "IgnoreRepeat", "Gesture Navi", "NightMode", "A11YMenu", "Select2Spk"};
        private final String A11Y_MENU_SERVICE = "com.google.android.accessibility.accessibilitymenu.AccessibilityMenuService";
        private final String A11Y_PACKAGE_NAME = "com.samsung.accessibility";
        private final String A11Y_SELECT2SPEAK_SERVICE = "com.google.android.accessibility.selecttospeak.SelectToSpeakService";
        /**
         * The System setting accreset_state holds 1 while a settings reset is running and 2 once
         * it is done. onChangeLocked acts only on those two values.
         */
        private final String DB_FOR_RESET_SETTINGS = "accreset_state";
        private final int DB_RESET_DONE = 2;
        private final int DB_RESET_STARTING = 1;
        private final String INTENT_NAME_UPDATE_MY_A11Y_NOTI = "com.samsung.accessibility.UPDATE_MY_A11Y_NOTI";
        private final String TAG = "ExclusiveTaskService";
        private final String TALKBACK_COMPONENT_NAME = "com.google.android.marvin.talkback.TalkBackService";
        private final String UNIVERSAL_SWITCH_COMPONENT_NAME = "com.samsung.accessibility.universalswitch.UniversalSwitchService";
        private final String VOICE_ASSISTANT_COMPONENT_NAME = "com.samsung.android.app.talkback.TalkBackService";
        /**
         * A name's position in this list is its table code: 0 Secure, 1 Global, 2 System. A type
         * name in the map file that is not listed here yields -1.
         */
        private final ArrayList<String> STR_TYPES = new ArrayList<>(Arrays.asList(new String[]{"SECURE", "GLOBAL", "SYSTEM"}));

        /**
         * One row of the action map. It records the table (an STR_TYPES index) and the key behind
         * a task id, and whether a change should make onChangeLocked start the UPDATE_MY_A11Y_NOTI
         * service.
         */
        private class ActionInfo {
            public String mAttribute;
            public int mDBType;
            public boolean mNeedToNotify;

            private ActionInfo() {
            }
        }

        /**
         * Observes every mapped key plus enabled_accessibility_services and accreset_state for all
         * users. Its Handler is MainHandler, so onChange runs on the main looper.
         */
        private final class ExclusiveTaskObserver extends ContentObserver {
            private ContentResolver mContentResolver;

            public ExclusiveTaskObserver(Handler handler, ContentResolver resolver) {
                super(handler);
                this.mContentResolver = resolver;
                registerObserver();
            }

            /**
             * Returns the current on value of a task. For ids 0, 1, 57, 58 and 10000 it searches
             * the enabled_accessibility_services string for the current user (-2) instead of
             * reading a numeric key. 57 looks for A11Y_MENU_SERVICE and 58 for
             * A11Y_SELECT2SPEAK_SERVICE. The others return 1 if the VOICE_ASSISTANT,
             * UNIVERSAL_SWITCH or TALKBACK component name appears. Every other id reads its mapped
             * key from the table given by dbType, defaulting to 0.
             */
            private int getValue(int dbType, int id) {
                int value = 0;
                if (id == 0 || id == 1 || id == 10000 || id == 57 || id == 58) {
                    String t2sStatus = Settings.Secure.getStringForUser(ExclusiveTaskService.this.mContext.getContentResolver(), "enabled_accessibility_services", -2);
                    if (t2sStatus == null) {
                        return 0;
                    }
                    if (id != 57) {
                        if (id != 58) {
                            if (t2sStatus.contains(ExclusiveTaskService.this.VOICE_ASSISTANT_COMPONENT_NAME) || t2sStatus.contains(ExclusiveTaskService.this.UNIVERSAL_SWITCH_COMPONENT_NAME) || t2sStatus.contains(ExclusiveTaskService.this.TALKBACK_COMPONENT_NAME)) {
                                return 1;
                            }
                            return 0;
                        } else if (t2sStatus.contains(ExclusiveTaskService.this.A11Y_SELECT2SPEAK_SERVICE)) {
                            value = 1;
                        }
                    } else if (t2sStatus.contains(ExclusiveTaskService.this.A11Y_MENU_SERVICE)) {
                        value = 1;
                    }
                    return value;
                } else if (dbType == 0) {
                    return Settings.Secure.getInt(ExclusiveTaskService.this.mContext.getContentResolver(), ExclusiveTaskService.this.mActionList.get(id).mAttribute, 0);
                } else {
                    if (dbType == 1) {
                        return Settings.Global.getInt(ExclusiveTaskService.this.mContext.getContentResolver(), ExclusiveTaskService.this.mActionList.get(id).mAttribute, 0);
                    }
                    return Settings.System.getInt(ExclusiveTaskService.this.mContext.getContentResolver(), ExclusiveTaskService.this.mActionList.get(id).mAttribute, 0);
                }
            }

            private void unregisterObserver() {
                this.mContentResolver.unregisterContentObserver(this);
            }

            /**
             * Ids accepted by isVTU, and entries whose table code is -1, get no key observer. The
             * two extra URIs are added last. User -1 is UserHandle.USER_ALL, so changes made for
             * any user are reported.
             */
            private void registerObserver() {
                int count = ExclusiveTaskService.this.mActionList.size();
                for (int s = 0; s < count; s++) {
                    if (!ExclusiveTaskService.this.isVTU(s)) {
                        ActionInfo info = ExclusiveTaskService.this.mActionList.get(s);
                        if (info.mDBType != -1) {
                            registerObserver_Internal(info.mDBType, info.mAttribute);
                        }
                    }
                }
                this.mContentResolver.registerContentObserver(Settings.Secure.getUriFor("enabled_accessibility_services"), false, this, -1);
                this.mContentResolver.registerContentObserver(Settings.System.getUriFor("accreset_state"), false, this, -1);
            }

            /**
             * Codes follow STR_TYPES, and any other code is dropped without registering.
             * notifyForDescendants is false, so only the exact key URI is watched.
             */
            private void registerObserver_Internal(int dbType, String attribute) {
                switch (dbType) {
                    case 0:
                        this.mContentResolver.registerContentObserver(Settings.Secure.getUriFor(attribute), false, this, -1);
                        return;
                    case 1:
                        this.mContentResolver.registerContentObserver(Settings.Global.getUriFor(attribute), false, this, -1);
                        return;
                    case 2:
                        this.mContentResolver.registerContentObserver(Settings.System.getUriFor(attribute), false, this, -1);
                        return;
                    default:
                        return;
                }
            }

            /**
             * Applies a decision from updateTaskStateLocked once its 300 ms delay is up. State is
             * 0 to force a task off or 1 to restore it, and value is the saved on value. Ids 0, 1,
             * 57 and 58 are switched through SemAccessibilityManager; every other id gets a
             * settings write and then its registered PostProcess, if any. The write fires the
             * observer again, so when forcing a task off the caller puts its id on
             * mOnChangeIgnoreList beforehand.
             */
            private void updateSettingDB_Internal(int index, int state, int value) {
                int backupNaviBar;
                ContentResolver mResolver = ExclusiveTaskService.this.mContext.getContentResolver();
                ActionInfo info = ExclusiveTaskService.this.mActionList.get(index);
                StringBuilder sb = new StringBuilder();
                sb.append("[ExclusiveTask]");
                sb.append("updateSettingDB_Internal : [");
                sb.append(ExclusiveTaskService.this.mAppName.get(index));
                sb.append("]=");
                sb.append(state);
                sb.append(" value=");
                sb.append(value);
                Log.d(ExclusiveTaskService.this.TAG, sb.toString());
                // When turning on, ids 0 and 1 first turn off service code 112 and then turn on
                // their own code; 57 and 58 skip that step. Id 0 uses code 16 when
                // mLastVTUServiceId is 10000 and code 32 otherwise, the same pairing getIdLocked
                // relies on.
                if (ExclusiveTaskService.this.isVTU(index) || index == 57 || index == 58) {
                    if (state == 1) {
                        AccessibilityManager a11yManager = AccessibilityManager.getInstance(ExclusiveTaskService.this.mContext);
                        if (index != 57 && index != 58) {
                            SemAccessibilityManager.semTurnOffAccessibilityService(a11yManager, 112);
                        }
                        // The returns below skip the PostProcess step at the end of the method;
                        // registerPostProcess registers none for ids 0, 1, 57 or 58.
                        switch (index) {
                            case 0:
                                if (ExclusiveTaskService.this.mLastVTUServiceId == 10000) {
                                    SemAccessibilityManager.semTurnOnAccessibilityService(a11yManager, 16);
                                    return;
                                } else {
                                    SemAccessibilityManager.semTurnOnAccessibilityService(a11yManager, 32);
                                    return;
                                }
                            case 1:
                                SemAccessibilityManager.semTurnOnAccessibilityService(a11yManager, 64);
                                return;
                            case 57:
                                SemAccessibilityManager.semTurnOnAccessibilityService(a11yManager, 2048);
                                return;
                            case 58:
                                SemAccessibilityManager.semTurnOnAccessibilityService(a11yManager, 4096);
                                return;
                            default:
                                return;
                        }
                    } else {
                        AccessibilityManager a11yManager2 = AccessibilityManager.getInstance(ExclusiveTaskService.this.mContext);
                        switch (index) {
                            case 0:
                                if (ExclusiveTaskService.this.mLastVTUServiceId == 10000) {
                                    SemAccessibilityManager.semTurnOffAccessibilityService(a11yManager2, 16);
                                    break;
                                } else {
                                    SemAccessibilityManager.semTurnOffAccessibilityService(a11yManager2, 32);
                                    break;
                                }
                            case 1:
                                SemAccessibilityManager.semTurnOffAccessibilityService(a11yManager2, 64);
                                break;
                            case 57:
                                SemAccessibilityManager.semTurnOffAccessibilityService(a11yManager2, 2048);
                                break;
                            case 58:
                                SemAccessibilityManager.semTurnOffAccessibilityService(a11yManager2, 4096);
                                break;
                        }
                    }
                } else {
                    // The off value is 0 for Secure and Global. For System it is also 0, except
                    // for id 36 on a device with a soft navigation bar, where it is 2, matching
                    // the off value onChangeLocked and CreateTaskArray use for that id.
                    int mSoftNaviBackUpMode = 0;
                    if (ExclusiveTaskManagerService.this.mHasSoftNaviBar && index == 36) {
                        mSoftNaviBackUpMode = 2;
                    }
                    if (info.mDBType == 0) {
                        if (state == 0) {
                            backupNaviBar = 0;
                        } else {
                            backupNaviBar = value;
                        }
                        Settings.Secure.putInt(mResolver, info.mAttribute, backupNaviBar);
                    } else if (info.mDBType == 1) {
                        if (state == 0) {
                            backupNaviBar = 0;
                        } else {
                            backupNaviBar = value;
                        }
                        Settings.Global.putInt(mResolver, info.mAttribute, backupNaviBar);
                    } else if (info.mDBType == 2) {
                        if (state == 0) {
                            backupNaviBar = mSoftNaviBackUpMode;
                        } else {
                            backupNaviBar = value;
                        }
                        Settings.System.putInt(mResolver, info.mAttribute, backupNaviBar);
                    }
                }
                // Runs after the write with the state just applied. For example, restoring id 24
                // sends is_enabled=1.
                if (ExclusiveTaskService.this.mPostProcessList.get(index) != null) {
                    ExclusiveTaskService.this.mPostProcessList.get(index).doPostProcess(ExclusiveTaskService.this.mContext, state);
                }
            }

            /**
             * Consumes one matching entry per call, so an id listed twice is skipped for two
             * notifications. Returns false for ids not on the list, including -1.
             */
            private boolean shouldIgnoreDBUpdate(int id) {
                int index = ExclusiveTaskService.this.mOnChangeIgnoreList.indexOf(id);
                if (index == -1) {
                    return false;
                }
                ExclusiveTaskService.this.mOnChangeIgnoreList.remove(index);
                return true;
            }

            /**
             * Posted through sendReplaceMsg 2 seconds after the latest force-off, so entries whose
             * echo never arrived cannot swallow a later genuine change.
             */
            private void clearIgnoreList() {
                ExclusiveTaskService.this.mOnChangeIgnoreList.clear();
            }

            /**
             * getIdLocked calls this while holding mLock; the registration itself happens later,
             * when MainHandler handles the message on the main looper.
             */
            private void addObserver(int dbType, String attribute) {
                ExclusiveTaskService.this.mMainHandler.obtainMessage(MainHandler.MSG_EXCLUSIVE_ADD_OBSERVER, dbType, -1, attribute).sendToTarget();
            }

            /**
             * Serialises change handling with updateTaskStateLocked and getId on the same lock.
             */
            public void onChange(boolean selfChange, Uri uri) {
                synchronized (ExclusiveTaskService.this.mLock) {
                    onChangeLocked(selfChange, uri);
                }
            }

            private void onChangeLocked(boolean selfChange, Uri uri) {
                int state;
                // strip the "content://settings/" prefix
                String uriToString = uri.toString().substring(19);
                StringTokenizer strTokens = new StringTokenizer(uriToString, "/");
                StringBuilder sb = new StringBuilder();
                sb.append("[ExclusiveTask]");
                sb.append("onChange selfChange=");
                sb.append(selfChange);
                sb.append("  uri=");
                sb.append(uri);
                Log.d(ExclusiveTaskService.this.TAG, sb.toString());
                boolean canProceed = false;
                int targetDBType = 2;
                // This key can change in ways that map to no tracked task, so the string is
                // compared with the last one handled and an identical value is dropped. A null
                // string always proceeds, and getId then returns -1.
                if (uriToString.contains("enabled_accessibility_services")) {
                    String currentStatus = Settings.Secure.getStringForUser(ExclusiveTaskService.this.mContext.getContentResolver(), "enabled_accessibility_services", -2);
                    if (currentStatus == null || !currentStatus.equals(ExclusiveTaskService.this.mLastAccessibilityServiceDBValue)) {
                        ExclusiveTaskService.this.mLastAccessibilityServiceDBValue = currentStatus;
                        canProceed = true;
                    }
                } else {
                    canProceed = true;
                }
                if (canProceed) {
                    // Value 1 marks a reset as started and stops here. Value 2 rebuilds mTaskArray
                    // from the current database and clears mNowDBReset. Any other value falls
                    // through to normal handling.
                    if (uriToString.contains("accreset_state")) {
                        switch (Settings.System.getInt(ExclusiveTaskService.this.mContext.getContentResolver(), "accreset_state", 0)) {
                            case 1:
                                Log.d(ExclusiveTaskService.this.TAG, "[ExclusiveTask]Reset Starting");
                                ExclusiveTaskService.this.mNowDBReset = true;
                                return;
                            case 2:
                                Log.d(ExclusiveTaskService.this.TAG, "[ExclusiveTask]Reset Done");
                                ExclusiveTaskService.this.RemakeTaskArray();
                                ExclusiveTaskService.this.mNowDBReset = false;
                                return;
                        }
                    }
                    String dbType = strTokens.nextToken();
                    if (dbType.equals("secure")) {
                        targetDBType = 0;
                    } else if (dbType.equals("global")) {
                        targetDBType = 1;
                    }
                    // name is null, so a key not yet in mActionList becomes a new id named APP
                    // followed by its number.
                    int id = getId(targetDBType, strTokens.nextToken(), null);
                    if (!shouldIgnoreDBUpdate(id)) {
                        // -1 means the change maps to no tracked task. For the accessibility
                        // string it can also mean the services changed without a tracked task
                        // flipping state.
                        if (id != -1) {
                            // A task counts as on whenever its value differs from the off value.
                            // For example, 0 gives state 0 and 3 gives state 1. Id 36 uses 2 as
                            // its off value when the device has a soft navigation bar.
                            int onValue = getValue(targetDBType, id);
                            int offValue = 0;
                            if (ExclusiveTaskManagerService.this.mHasSoftNaviBar && id == 36) {
                                offValue = 2;
                            }
                            if (ExclusiveTaskService.this.mPreProcessList.get(id) != null) {
                                // The pre-process receives the same 0 or 1 state that
                                // updateTaskStateLocked is given just below.
                                ExclusiveTaskService.this.mPreProcessList.get(id).doPreProcess(ExclusiveTaskService.this.mContext, onValue == offValue ? 0 : 1);
                            }
                            ExclusiveTaskService exclusiveTaskService = ExclusiveTaskService.this;
                            if (onValue == offValue) {
                                state = 0;
                            } else {
                                state = 1;
                            }
                            exclusiveTaskService.updateTaskStateLocked(id, state, onValue);
                            // mNeedToNotify comes from the fourth field of the map line. The
                            // explicit package keeps the action-only intent from resolving outside
                            // A11Y_PACKAGE_NAME.
                            if (ExclusiveTaskService.this.mActionList.get(id).mNeedToNotify) {
                                Intent intent = new Intent();
                                intent.setAction("com.samsung.accessibility.UPDATE_MY_A11Y_NOTI");
                                intent.setPackage("com.samsung.accessibility");
                                ExclusiveTaskService.this.mContext.startService(intent);
                                return;
                            }
                            return;
                        }
                        Log.v(ExclusiveTaskService.this.TAG, "[ExclusiveTask] Do nothing because the module is not managed by Exclusive Task.");
                    }
                }
            }
        }

        /**
         * Runs on the main looper. MSG_EXCLUSIVE_ADD_OBSERVER carries the table code in arg1 and
         * the key in obj. MSG_UPDATE_SETTING_DB_DELAYED carries the task id in arg1, the state in
         * arg2 and the saved value, boxed, in obj. MSG_CLEAR_IGNORE_LIST carries no payload.
         */
        private final class MainHandler extends Handler {
            private static final int MSG_CLEAR_IGNORE_LIST = 3;
            private static final int MSG_EXCLUSIVE_ADD_OBSERVER = 0;
            private static final int MSG_START_EXCLUSIVE_OBSERVER = 1;
            private static final int MSG_UPDATE_SETTING_DB_DELAYED = 2;

            public MainHandler(Looper looper) {
                super(looper);
            }

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_EXCLUSIVE_ADD_OBSERVER:
                        ExclusiveTaskService.this.mExclusiveTaskObserver.registerObserver_Internal(msg.arg1, (String) msg.obj);
                        return;
                    case MSG_START_EXCLUSIVE_OBSERVER:
                        ExclusiveTaskService serviceObj = (ExclusiveTaskService) msg.obj;
                        serviceObj.mExclusiveTaskObserver = new ExclusiveTaskObserver(serviceObj.mMainHandler, serviceObj.mContext.getContentResolver());
                        return;
                    case MSG_UPDATE_SETTING_DB_DELAYED:
                        ExclusiveTaskService.this.mExclusiveTaskObserver.updateSettingDB_Internal(msg.arg1, msg.arg2, ((Integer) msg.obj).intValue());
                        return;
                    case MSG_CLEAR_IGNORE_LIST:
                        ExclusiveTaskService.this.mExclusiveTaskObserver.clearIgnoreList();
                        return;
                    default:
                        return;
                }
            }
        }

        /**
         * Runtime record for one task id. mValue is the value seen when the task last changed
         * state, and it is written back when a forced-off task is released.
         */
        private class TaskInfo {
            /**
             * Ids whose switching on forced this task off. The task stays in state 100 until this
             * list is empty.
             */
            public ArrayList<Integer> mFrom;
            /**
             * The id this record tracks. It equals the record's position in mTaskArray, because
             * CreateTaskArray appends ids 0, 1, 2 and so on, in order, to an empty list.
             */
            public int mHostId;
            // 0 = off, 1 = on, 100 = forced off by the tasks in mFrom
            public int mState;
            public int mValue;

            private TaskInfo() {
            }
        }

        ArrayList<String> list = new ArrayList<>();
        /**
         * Indexed by task id. Filled from task_action.conf, then extended by getIdLocked for keys
         * that are not in the map.
         */
        private ArrayList<ActionInfo> mActionList = new ArrayList<>();
        private ArrayList<String> mAppName;
        /**
         * Maps a task id to the ids it forces off when it turns on. makeExtraExclusiveRelations
         * adds the reverse of each fixed pair.
         */
        private HashMap<Integer, ArrayList<Integer>> mAffectListChain = new HashMap<>();
        private Context mContext;
        private ExclusiveTaskObserver mExclusiveTaskObserver;
        /**
         * The last enabled_accessibility_services string handled, used to drop repeat
         * notifications; it starts as null.
         */
        private String mLastAccessibilityServiceDBValue;
        /**
         * getIdLocked sets this to 0 when VOICE_ASSISTANT_COMPONENT_NAME turned task 0 on and to
         * 10000 for TALKBACK_COMPONENT_NAME. CreateTaskArray stores whichever of ids 0 or 1 was on
         * at start, and -1 means unset. It selects the service code updateSettingDB_Internal uses
         * for id 0.
         */
        private int mLastVTUServiceId;
        /**
         * Java monitors are reentrant, so the nested getId and updateTaskStateLocked calls made
         * from onChangeLocked, which already holds this lock, do not block.
         */
        private final Object mLock = new Object();
        private final MainHandler mMainHandler;
        private ArrayList<String> mModuleList;
        /**
         * True between accreset_state values 1 and 2; while it is set, updateTaskStateLocked does
         * not write accessibility functions back on.
         */
        private boolean mNowDBReset;
        /**
         * Ids whose next notification is expected to be the echo of a forced-off write and must be
         * skipped. Each notification consumes one entry, and the whole list is cleared 2 seconds
         * after the last force-off.
         */
        private ArrayList<Integer> mOnChangeIgnoreList;
        private HashMap<Integer, PostProcess> mPostProcessList = new HashMap<>();
        private HashMap<Integer, PreProcess> mPreProcessList = new HashMap<>();
        private ArrayList<TaskInfo> mTaskArray;
        /**
         * The highest id handed out so far. It starts at 58, the last fixed id, so the first key
         * getIdLocked adds gets 59, which is also the next free mAppName index.
         */
        private int mUniqueId;

        /**
         * Runs first in the constructor. CreateActionMap fills mActionList, which the observer
         * registration and CreateTaskArray both read, and mHasSoftNaviBar must be known before
         * CreateTaskArray picks id 36's off value.
         */
        private void init(Context context) {
            this.mContext = context;
            this.mTaskArray = new ArrayList<>();
            this.mModuleList = new ArrayList<>();
            this.mUniqueId = 58;
            this.mOnChangeIgnoreList = new ArrayList<>();
            this.mLastVTUServiceId = -1;
            this.mNowDBReset = false;
            CreateActionMap();
            ExclusiveTaskManagerService.this.mHasSoftNaviBar = hasSoftwareNavigationBar();
        }

        /**
         * Looks up the framework bool config_showNavigationBar by name at run time and returns its
         * value.
         */
        private boolean hasSoftwareNavigationBar() {
            int resId = Resources.getSystem().getIdentifier("config_showNavigationBar", "bool", "android");
            return Resources.getSystem().getBoolean(resId);
        }

        /**
         * Each line adds one ActionInfo at position actionId of mActionList, so lines must come in
         * id order starting at 0; ArrayList.add throws for an id beyond the current size. A
         * missing file is logged as such. Any other failure, such as a non-numeric field or a
         * short line, ends parsing and keeps the entries read so far.
         */
        private void CreateActionMap() {
            FileReader fr = null;
            BufferedReader br = null;
            try {
                // The path is prefixed by the program.root system property when that property is
                // set.
                fr = new FileReader(System.getProperty("program.root", "") + "/system/etc/task_action.conf");
                br = new BufferedReader(fr);
                while (true) {
                    String strLine = br.readLine();
                    if (strLine == null) {
                        break;
                    }
                    // line format: actionId,DBTYPE,attribute,needToNotify[,DBTYPE,attribute,needToNotify...]
                    StringTokenizer strTokens = new StringTokenizer(strLine, ",");
                    int actionId = Integer.parseInt(strTokens.nextToken());
                    while (strTokens.hasMoreTokens()) {
                        ActionInfo info = new ActionInfo();
                        info.mDBType = this.STR_TYPES.indexOf(strTokens.nextToken());
                        info.mAttribute = strTokens.nextToken();
                        info.mNeedToNotify = Integer.parseInt(strTokens.nextToken()) == 1;
                        this.mActionList.add(actionId, info);
                    }
                }
            } catch (FileNotFoundException fe) {
                Log.e(this.TAG, "file does not exists");
            } catch (Exception e) {
                Log.d(this.TAG, "Fail to parse Task map");
            } finally {
                try {
                    if (fr != null) {
                        fr.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                } catch (IOException ee) {
                    // errors on close are ignored
                }
            }
        }

        /**
         * Order matters here. init loads the map, and the handler must exist before the observer
         * that posts through it. mAppName is filled before any logging reads it. CreateTaskArray
         * builds mTaskArray before makeExtraExclusiveRelations walks its size, and the hook maps
         * are filled last.
         */
        public ExclusiveTaskService(Context context) {
            init(context);
            this.mMainHandler = new MainHandler(this.mContext.getMainLooper());
            this.mAppName = new ArrayList<>();
            for (String temp : this.APP_LIST) {
                this.mAppName.add(temp);
            }
            // Constructing the observer registers it at once for every mapped key and the two
            // extra URIs.
            this.mExclusiveTaskObserver = new ExclusiveTaskObserver(this.mMainHandler, this.mContext.getContentResolver());
            CreateTaskArray();
            makeExclusiveRelations();
            makeExtraExclusiveRelations();
            registerPreProcess();
            registerPostProcess();
        }

        /**
         * Prints one entry per task: the name right-aligned in 20 columns, then X for off, O for
         * on or F for forced off, then the stored value. A forced task adds a second line naming
         * every task in mFrom. For example, grey forced off by colour blind prints Grey:F
         * [Value=1] followed by =>Due to [ColorBlind].
         */
        protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
            pw.println("\nTask Array");
            pw.println("==========================================================================");
            for (int i = 0; i < this.mTaskArray.size(); i++) {
                TaskInfo info = this.mTaskArray.get(i);
                pw.print(String.format("%20s", new Object[]{this.mAppName.get(info.mHostId)}));
                pw.print(":");
                switch (info.mState) {
                    case 0:
                        pw.print("X");
                        break;
                    case 1:
                        pw.print("O");
                        break;
                    case 100:
                        pw.print("F");
                        break;
                }
                pw.print("     [Value=");
                pw.print(info.mValue);
                pw.print("]");
                if (info.mState == 100) {
                    pw.print("\n       =>Due to [");
                }
                for (int j = 0; j < info.mFrom.size(); j++) {
                    pw.print(this.mAppName.get(info.mFrom.get(j).intValue()));
                    if (j != info.mFrom.size() - 1) {
                        pw.print(",");
                    }
                }
                if (info.mState == 100) {
                    pw.print("]\n");
                } else {
                    pw.println();
                }
            }
        }

        /**
         * Ids 0, 1 and 10000 are the ones whose state comes from enabled_accessibility_services
         * rather than a mapped key. registerObserver skips them, and updateSettingDB_Internal
         * switches them through SemAccessibilityManager.
         */
        private boolean isVTU(int id) {
            if (id == 0 || id == 1 || id == 10000) {
                return true;
            }
            return false;
        }

        /**
         * Ids 0 to 16 and 39 to 54 count as accessibility functions. Only these are held back when
         * a release happens during a settings reset.
         */
        private boolean isA11YFunction(int id) {
            if ((id >= 0 && id <= 16) || (id >= 39 && id <= 54)) {
                return true;
            }
            return false;
        }

        /**
         * Records the new state of task from, then walks every other task. When from turns on,
         * each task in from's exclusion list that is on gets a delayed write of 0, becomes forced
         * (100) and lists from in mFrom. A task that is already forced only gains from in mFrom,
         * and one that is off is left alone. When from turns off, from is dropped from each forced
         * task's mFrom, and a task whose list becomes empty returns to state 1 with a delayed
         * write of its saved value.
         */
        private void updateTaskStateLocked(int from, int state, int value) {
            StringBuilder sb = new StringBuilder();
            sb.append("[ExclusiveTask]");
            sb.append("updateTaskStateLocked aFrom=[");
            sb.append(this.mAppName.get(from));
            sb.append("] state=");
            sb.append(state);
            sb.append(" value=");
            sb.append(value);
            Log.d(this.TAG, sb.toString());
            updateTaskArray_Internal(from, state, value);
            synchronized (this.mLock) {
                int count = this.mTaskArray.size();
                int index = 0;
                while (index < count) {
                    boolean removedSelf = false;
                    TaskInfo info = this.mTaskArray.get(index);
                    int affectId = info.mHostId;
                    if (from != affectId) {
                        if (state != 1) {
                            int j = 0;
                            int fromSize = info.mFrom.size();
                            while (true) {
                                if (j >= fromSize) {
                                    break;
                                } else if (info.mFrom.get(j).intValue() != from || info.mState != 100) {
                                    j++;
                                } else {
                                    info.mFrom.remove(j);
                                    removedSelf = true;
                                    break;
                                }
                            }
                            // Example: id 5 forced by ids 0 and 1 has mFrom [0, 1]. Turning 0 off
                            // leaves [1], so id 5 stays forced and only the can-not-turn-on line
                            // is logged. Turning 1 off then empties the list and restores id 5.
                            if (info.mState == 100 && info.mFrom.size() == 0) {
                                info.mState = 1;
                                // A restored task no longer expects the echo of a forced write, so
                                // its pending ignore entry is dropped.
                                this.mOnChangeIgnoreList.remove((Object) Integer.valueOf(index));
                                // accessibility functions are not turned back on during a settings reset
                                removedSelf = !this.mNowDBReset || !isA11YFunction(info.mHostId);
                            }
                            if (removedSelf) {
                                this.mTaskArray.remove(index);
                                this.mTaskArray.add(index, info);
                                if (info.mState != 100 || info.mFrom.size() < 1) {
                                    // The restore is posted 300 ms later on MainHandler; arg2 1
                                    // means turn on, and obj carries the saved value.
                                    Message msg = this.mMainHandler.obtainMessage(MainHandler.MSG_UPDATE_SETTING_DB_DELAYED, affectId, 1, Integer.valueOf(info.mValue));
                                    this.mMainHandler.sendMessageDelayed(msg, 300);
                                } else {
                                    StringBuilder sb2 = new StringBuilder();
                                    sb2.append("[ExclusiveTask]");
                                    sb2.append("Can not turn on package [");
                                    sb2.append(this.mAppName.get(affectId));
                                    sb2.append("] because of other task");
                                    Log.d(this.TAG, sb2.toString());
                                }
                            }
                        } else if (!(this.mAffectListChain.get(Integer.valueOf(from)) == null || this.mAffectListChain.get(Integer.valueOf(from)).indexOf(Integer.valueOf(affectId)) == -1) && info.mState != 0) {
                            if (info.mState == 1) {
                                // The task was on: a write of 0 is posted for 300 ms later. Its id
                                // goes on the ignore list so the observer skips the resulting
                                // notification, unless both from and this task are accepted by
                                // isVTU. The 2-second clear timer restarts with every force-off.
                                Message msg = this.mMainHandler.obtainMessage(MainHandler.MSG_UPDATE_SETTING_DB_DELAYED, affectId, 0, Integer.valueOf(info.mValue));
                                this.mMainHandler.sendMessageDelayed(msg, 300);
                                info.mState = 100;
                                if (!isVTU(from) || !isVTU(index)) {
                                    this.mOnChangeIgnoreList.add(Integer.valueOf(index));
                                }
                                sendReplaceMsg(this.mMainHandler, MainHandler.MSG_CLEAR_IGNORE_LIST, 0, 0, null, 2000);
                            }
                            if (info.mFrom.indexOf(Integer.valueOf(from)) == -1) {
                                StringBuilder sb3 = new StringBuilder();
                                sb3.append("[ExclusiveTask]");
                                sb3.append("Add [");
                                sb3.append(this.mAppName.get(from));
                                sb3.append("] to fromList of [");
                                sb3.append(this.mAppName.get(affectId));
                                sb3.append("]");
                                Log.v(this.TAG, sb3.toString());
                                info.mFrom.add(Integer.valueOf(from));
                            }
                            // info is the same object that was edited in place, so removing it and
                            // adding it back keeps it at the same position.
                            this.mTaskArray.remove(index);
                            this.mTaskArray.add(index, info);
                        }
                    }
                    index += 1;
                }
            }
        }

        /**
         * Cancels any pending message with the same what before posting, so at most one is queued
         * and its deadline restarts. For example, force-offs at 0 ms and 1500 ms clear the ignore
         * list at 3500 ms rather than 2000 ms.
         */
        private void sendReplaceMsg(Handler hander, int what, int arg1, int arg2, Object obj, int delay) {
            hander.removeMessages(what);
            long time = SystemClock.uptimeMillis() + ((long) delay);
            hander.sendMessageAtTime(hander.obtainMessage(what, arg1, arg2, obj), time);
        }

        /**
         * Finds the record for hostId and changes it only when the state differs, storing the new
         * value and clearing mFrom. A forced task (100) that receives state 0 stays forced instead
         * of becoming plainly off. A forced task reported on becomes state 1 and loses its mFrom
         * list. When no record exists, a new one is appended.
         */
        private void updateTaskArray_Internal(int hostId, int state, int value) {
            int count = this.mTaskArray.size();
            if (hostId < count) {
                for (int index = 0; index < count; index++) {
                    TaskInfo info = this.mTaskArray.get(index);
                    if (info.mHostId == hostId) {
                        if (info.mState != 100 || state != 0) {
                            if (info.mState != state) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("[ExclusiveTask]");
                                sb.append(this.mAppName.get(hostId));
                                sb.append(" state is changed to ");
                                sb.append(state);
                                Log.v(this.TAG, sb.toString());
                                info.mState = state;
                                info.mValue = value;
                                info.mFrom.clear();
                                this.mTaskArray.remove(index);
                                this.mTaskArray.add(index, info);
                            }
                        } else {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append("[ExclusiveTask]");
                            sb2.append(this.mAppName.get(index));
                            sb2.append(" was turned off already.");
                            Log.v(this.TAG, sb2.toString());
                        }
                        return;
                    }
                }
            }
            TaskInfo info = new TaskInfo();
            info.mHostId = hostId;
            info.mState = state;
            info.mValue = value;
            info.mFrom = new ArrayList<>();
            this.mTaskArray.add(info);
        }

        /**
         * Rebuilds every record from the current database, dropping forced states and mFrom lists;
         * onChangeLocked calls it when accreset_state reports 2.
         */
        private void RemakeTaskArray() {
            this.mTaskArray.clear();
            CreateTaskArray();
        }

        /**
         * Seeds one record per mapped id, in id order. Ids 0 and 1 share one decision from the
         * current user's enabled_accessibility_services string. UNIVERSAL_SWITCH_COMPONENT_NAME
         * makes 1 on; otherwise TALKBACK_COMPONENT_NAME or VOICE_ASSISTANT_COMPONENT_NAME makes 0
         * on. Ids 57 and 58 follow their own component names. Every other id is on when its stored
         * value differs from its off value.
         */
        private void CreateTaskArray() {
            int count = this.mActionList.size();
            int dbType = 0;
            int vtuState = -1;
            String assistantStatus = Settings.Secure.getStringForUser(this.mContext.getContentResolver(), "enabled_accessibility_services", -2);
            if (assistantStatus != null) {
                if (assistantStatus.contains(this.UNIVERSAL_SWITCH_COMPONENT_NAME)) {
                    vtuState = 1;
                } else if (assistantStatus.contains(this.TALKBACK_COMPONENT_NAME)) {
                    vtuState = 0;
                } else if (assistantStatus.contains(this.VOICE_ASSISTANT_COMPONENT_NAME)) {
                    vtuState = 0;
                }
            }
            for (int index = 0; index < count; index++) {
                if (isVTU(index)) {
                    if (vtuState == index) {
                        updateTaskArray_Internal(index, 1, 1);
                        this.mLastVTUServiceId = index;
                    } else {
                        updateTaskArray_Internal(index, 0, 0);
                    }
                } else if (index == 57) {
                    if (assistantStatus != null && assistantStatus.contains(this.A11Y_MENU_SERVICE)) {
                        updateTaskArray_Internal(index, 1, 1);
                    } else {
                        updateTaskArray_Internal(index, 0, 0);
                    }
                } else if (index == 58) {
                    if (assistantStatus != null && assistantStatus.contains(this.A11Y_SELECT2SPEAK_SERVICE)) {
                        updateTaskArray_Internal(index, 1, 1);
                    } else {
                        updateTaskArray_Internal(index, 0, 0);
                    }
                } else {
                    ActionInfo info = this.mActionList.get(index);
                    if (info.mDBType == 0) {
                        dbType = Settings.Secure.getInt(this.mContext.getContentResolver(), info.mAttribute, 0);
                    } else if (info.mDBType == 1) {
                        dbType = Settings.Global.getInt(this.mContext.getContentResolver(), info.mAttribute, 0);
                    } else if (info.mDBType == 2) {
                        dbType = Settings.System.getInt(this.mContext.getContentResolver(), info.mAttribute, 0);
                    }
                    // Example: with a soft navigation bar, id 36 holding 2 is recorded as off, and
                    // holding 0 it is recorded as on with value 0.
                    int defaultValue = 0;
                    if (ExclusiveTaskManagerService.this.mHasSoftNaviBar && index == 36) {
                        defaultValue = 2;
                    }
                    updateTaskArray_Internal(index, dbType == defaultValue ? 0 : 1, dbType);
                }
            }
        }

        /**
         * Entry point for both onChangeLocked and binder callers. It can register a new id as a
         * side effect, so it runs under mLock.
         */
        public int getId(int dbType, String attr, String name) {
            synchronized (this.mLock) {
                return getIdLocked(dbType, attr, name);
            }
        }

        /**
         * For the accessibility string, compares the component names it contains with the recorded
         * states to find which tracked task flipped. The order is: 57, then 58, then id 1 newly
         * on, id 0 newly on, id 1 newly off, and finally the state of task 0.
         */
        private int getIdLocked(int dbType, String attr, String name) {
            if (attr.equals("enabled_accessibility_services")) {
                String t2sStatus = Settings.Secure.getStringForUser(this.mContext.getContentResolver(), "enabled_accessibility_services", -2);
                if (t2sStatus == null) {
                    Log.d(this.TAG, "[ExclusiveTask] failed to get Id of VTU.");
                    return -1;
                }
                boolean otherZoomUniversalSwicth = t2sStatus.contains(this.UNIVERSAL_SWITCH_COMPONENT_NAME);
                boolean othersTalkBack = t2sStatus.contains(this.TALKBACK_COMPONENT_NAME);
                boolean samsungTalkBack = t2sStatus.contains(this.VOICE_ASSISTANT_COMPONENT_NAME);
                boolean a11yMenu = t2sStatus.contains(this.A11Y_MENU_SERVICE);
                boolean selectToSpeak = t2sStatus.contains(this.A11Y_SELECT2SPEAK_SERVICE);
                // 57 is reported both when A11Y_MENU_SERVICE appears while its task is not on and
                // when it disappears while its task is on; 58 follows the same rule for
                // A11Y_SELECT2SPEAK_SERVICE.
                if ((a11yMenu && this.mTaskArray.get(57).mState != 1) || (!a11yMenu && this.mTaskArray.get(57).mState == 1)) {
                    return 57;
                }
                if ((selectToSpeak && this.mTaskArray.get(58).mState != 1) || (!selectToSpeak && this.mTaskArray.get(58).mState == 1)) {
                    return 58;
                }
                // Each call returns once, so a notification reports at most one task even if
                // several changed; an added component is checked before a removed one, and id 1
                // before id 0.
                if (otherZoomUniversalSwicth && this.mTaskArray.get(1).mState != 1) {
                    return 1;
                } else if (samsungTalkBack && this.mTaskArray.get(0).mState != 1) {
                    this.mLastVTUServiceId = 0;
                    return 0;
                } else if (othersTalkBack && this.mTaskArray.get(0).mState != 1) {
                    this.mLastVTUServiceId = 10000;
                    return 0;
                } else if (!otherZoomUniversalSwicth && this.mTaskArray.get(1).mState == 1) {
                    return 1;
                } else {
                    // Task 0 is on at this point. With neither of its components left, it is
                    // reported as turned off. With exactly one left, only mLastVTUServiceId is
                    // refreshed, and -1 means no task changed.
                    if (this.mTaskArray.get(0).mState != 1) {
                        return -1;
                    }
                    if (!samsungTalkBack && !othersTalkBack) {
                        this.mLastVTUServiceId = -1;
                        return 0;
                    } else if (!samsungTalkBack || !othersTalkBack) {
                        if (samsungTalkBack) {
                            this.mLastVTUServiceId = 0;
                        } else if (othersTalkBack) {
                            this.mLastVTUServiceId = 10000;
                        }
                        return -1;
                    } else {
                        // both screen readers are enabled: turn off the one that was on before
                        AccessibilityManager a11yManager = AccessibilityManager.getInstance(this.mContext);
                        // Uses the same code pairing as updateSettingDB_Internal. With
                        // mLastVTUServiceId at 0, code 32 is turned off and the record moves to
                        // 10000; otherwise code 16 is turned off and it moves to 0.
                        if (this.mLastVTUServiceId == 0) {
                            SemAccessibilityManager.semTurnOffAccessibilityService(a11yManager, 32);
                            this.mLastVTUServiceId = 10000;
                        } else {
                            SemAccessibilityManager.semTurnOffAccessibilityService(a11yManager, 16);
                            this.mLastVTUServiceId = 0;
                        }
                        return -1;
                    }
                }
            } else {
                // The search compares only the key name; entries whose table code is -1 are
                // skipped.
                int size = this.mActionList.size();
                for (int id = 0; id < size; id++) {
                    ActionInfo info = this.mActionList.get(id);
                    if (info.mDBType != -1 && info.mAttribute.equals(attr)) {
                        return id;
                    }
                }
                // Unknown key: registers an observer for it and assigns the next id, 59 on the
                // first call and then 60 and so on. It is named APP plus that number unless a name
                // was given, for example APP 59. Its current value is recorded, as on when
                // non-zero.
                this.mExclusiveTaskObserver.addObserver(dbType, attr);
                this.mUniqueId++;
                if (name == null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("APP ");
                    sb.append(this.mUniqueId);
                    name = sb.toString();
                }
                this.mAppName.add(name);
                ActionInfo info = new ActionInfo();
                info.mDBType = dbType;
                int value = 0;
                if (dbType == 0) {
                    value = Settings.Secure.getInt(this.mContext.getContentResolver(), attr, 0);
                    info.mAttribute = attr;
                } else if (dbType == 1) {
                    value = Settings.Global.getInt(this.mContext.getContentResolver(), attr, 0);
                    info.mAttribute = attr;
                } else {
                    value = Settings.System.getInt(this.mContext.getContentResolver(), attr, 0);
                    info.mAttribute = attr;
                }
                // Inserting at mUniqueId puts the entry at the end while mActionList holds exactly
                // the ids 0 to mUniqueId minus 1.
                this.mActionList.add(this.mUniqueId, info);
                updateTaskArray_Internal(this.mUniqueId, value == 0 ? 0 : 1, value);
                return this.mUniqueId;
            }
        }

        /**
         * Adds hostId to id's exclusion list, creating the list on first use. Returns false only
         * when hostId is already listed. Only this direction is added; hostId does not gain id.
         */
        public boolean addToAffectedList(int id, int hostId) {
            if (this.mAffectListChain.get(Integer.valueOf(id)) == null) {
                ArrayList<Integer> list = new ArrayList<>();
                list.add(Integer.valueOf(hostId));
                this.mAffectListChain.put(Integer.valueOf(id), list);
                return true;
            }
            ArrayList<Integer> list = this.mAffectListChain.get(Integer.valueOf(id));
            if (list.indexOf(Integer.valueOf(hostId)) != -1) {
                return false;
            }
            list.add(Integer.valueOf(hostId));
            this.mAffectListChain.replace(Integer.valueOf(id), list);
            return true;
        }

        /**
         * Returns false when id has no list or hostId is not in it; otherwise removes one
         * occurrence. The reverse entry under hostId is left as it is.
         */
        public boolean removeFromAffectedList(int id, int hostId) {
            if (this.mAffectListChain.get(Integer.valueOf(id)) == null) {
                return false;
            }
            ArrayList<Integer> list = this.mAffectListChain.get(Integer.valueOf(id));
            if (list.indexOf(Integer.valueOf(hostId)) == -1) {
                return false;
            }
            list.remove(list.indexOf(Integer.valueOf(hostId)));
            this.mAffectListChain.replace(Integer.valueOf(id), list);
            return true;
        }

        /**
         * Returns 1 without any change when id already has a list and overwrite is false.
         * Otherwise it replaces the list with a fresh copy of hostId and returns 0. Duplicates in
         * hostId are kept, and because the array is copied, later changes to it do not reach the
         * map.
         */
        public int setAffectedList(int id, int[] hostId, boolean overwrite) {
            if (this.mAffectListChain.get(Integer.valueOf(id)) != null) {
                if (!overwrite) {
                    return 1;
                }
                this.mAffectListChain.remove(Integer.valueOf(id));
            }
            ArrayList<Integer> list = new ArrayList<>();
            for (int host : hostId) {
                list.add(Integer.valueOf(host));
            }
            this.mAffectListChain.put(Integer.valueOf(id), list);
            return 0;
        }

        /**
         * Copies list into an array and overwrites id's entry through setAffectedList, so the
         * caller can clear and reuse the same ArrayList afterwards, as makeExclusiveRelations
         * does.
         */
        private void addAffectedList(int id, ArrayList<Integer> list) {
            int index = 0;
            int[] id_list = new int[list.size()];
            Iterator<Integer> it = list.iterator();
            while (it.hasNext()) {
                id_list[index] = it.next().intValue();
                index++;
            }
            setAffectedList(id, id_list, true);
        }

        /**
         * Returns a copy as an int array, or null when id has no list.
         */
        public int[] getAffectedList(int id) {
            if (this.mAffectListChain.get(Integer.valueOf(id)) == null) {
                return null;
            }
            ArrayList<Integer> list = this.mAffectListChain.get(Integer.valueOf(id));
            int count = list.size();
            int[] array = new int[count];
            for (int index = 0; index < count; index++) {
                array[index] = list.get(index).intValue();
            }
            return array;
        }

        /**
         * Marks task from as forced off by aFrom with value 1, without any settings write. Returns
         * false when from has no record or aFrom is already in its list.
         */
        public boolean updateTaskArrayForceOffForcibly(int from, int aFrom) {
            int count = this.mTaskArray.size();
            for (int index = 0; index < count; index++) {
                TaskInfo info = this.mTaskArray.get(index);
                if (info.mHostId == from) {
                    if (info.mFrom.indexOf(Integer.valueOf(aFrom)) != -1) {
                        return false;
                    }
                    info.mState = 100;
                    info.mValue = 1;
                    info.mFrom.add(Integer.valueOf(aFrom));
                    this.mTaskArray.remove(index);
                    this.mTaskArray.add(index, info);
                    return true;
                }
            }
            return false;
        }

        /**
         * Fixed exclusion lists: each addAffectedList(id, list) call names the task ids that id
         * forces off when it turns on; for example, 10 forces off 11 and 12. Several ids are added
         * only when the SEC_FLOATING_FEATURE_COMMON_SUPPORT_ACCESSIBILITY_CONFLICT feature is
         * false. These lists are one-way; makeExtraExclusiveRelations adds the reverse direction.
         */
        private void makeExclusiveRelations() {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(1);
            list.add(5);
            list.add(8);
            list.add(9);
            list.add(6);
            list.add(2);
            list.add(14);
            list.add(32);
            list.add(21);
            list.add(23);
            list.add(25);
            list.add(24);
            list.add(18);
            list.add(19);
            list.add(20);
            list.add(35);
            list.add(53);
            list.add(54);
            list.add(55);
            // Ids 30, 26 and 33 join id 0's list only when this floating feature reads false.
            if (!SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_ACCESSIBILITY_CONFLICT")) {
                list.add(30);
                list.add(26);
                list.add(33);
            }
            addAffectedList(0, list);
            list.clear();
            list.add(0);
            list.add(5);
            list.add(6);
            list.add(2);
            list.add(3);
            list.add(4);
            list.add(32);
            list.add(25);
            list.add(24);
            list.add(18);
            list.add(19);
            list.add(20);
            list.add(17);
            list.add(39);
            addAffectedList(1, list);
            list.clear();
            list.add(0);
            list.add(1);
            list.add(6);
            list.add(2);
            list.add(24);
            addAffectedList(5, list);
            list.clear();
            list.add(0);
            list.add(1);
            list.add(5);
            list.add(2);
            list.add(3);
            list.add(4);
            list.add(24);
            list.add(34);
            addAffectedList(6, list);
            list.clear();
            list.add(11);
            list.add(12);
            addAffectedList(10, list);
            list.clear();
            list.add(10);
            list.add(12);
            list.add(13);
            addAffectedList(11, list);
            list.clear();
            list.add(10);
            list.add(11);
            list.add(28);
            addAffectedList(12, list);
            list.clear();
            list.add(11);
            addAffectedList(13, list);
            list.clear();
            list.add(0);
            list.add(1);
            list.add(5);
            list.add(6);
            list.add(21);
            list.add(23);
            list.add(24);
            // Ids 29 and 26 join id 2's list only when the same feature reads false.
            if (!SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_ACCESSIBILITY_CONFLICT")) {
                list.add(29);
                list.add(26);
            }
            addAffectedList(2, list);
            list.clear();
            list.add(1);
            list.add(5);
            list.add(6);
            list.add(2);
            list.add(21);
            list.add(23);
            list.add(24);
            // With the feature false, ids 28 and 26 are added; ids 3 and 4 then receive the same
            // list, each as its own copy made before the clear.
            if (!SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_ACCESSIBILITY_CONFLICT")) {
                list.add(28);
                list.add(26);
            }
            addAffectedList(3, list);
            addAffectedList(4, list);
            list.clear();
            list.add(0);
            addAffectedList(14, list);
            list.clear();
            list.add(24);
            addAffectedList(7, list);
            list.clear();
            list.add(24);
            addAffectedList(15, list);
            list.clear();
            list.add(36);
            addAffectedList(16, list);
            list.clear();
            list.add(12);
            list.add(11);
            list.add(10);
            list.add(13);
            addAffectedList(37, list);
            list.clear();
            list.add(6);
            addAffectedList(38, list);
            list.clear();
            list.add(40);
            addAffectedList(56, list);
            list.clear();
        }

        // makes every exclusive relation symmetric
        private void makeExtraExclusiveRelations() {
            // Walks ids 0 to mTaskArray.size() minus 1. For each id i and each code in i's list,
            // the code's list gains i, and is created when missing. For example, 16 lists 36, so
            // 36 gets the list [16]. 10 lists 11 and 12, which already list 10, so nothing changes
            // for them.
            for (int i = 0; i < this.mTaskArray.size(); i++) {
                TaskInfo info = this.mTaskArray.get(i);
                ArrayList<Integer> subList = this.mAffectListChain.get(Integer.valueOf(i));
                if (subList != null) {
                    for (int j = 0; j < subList.size(); j++) {
                        int code = subList.get(j).intValue();
                        ArrayList<Integer> list = this.mAffectListChain.get(Integer.valueOf(code));
                        if (list == null) {
                            list = new ArrayList<>();
                            list.add(Integer.valueOf(info.mHostId));
                            this.mAffectListChain.put(Integer.valueOf(code), list);
                        }
                        if (!list.contains(info.mHostId)) {
                            list.add(Integer.valueOf(info.mHostId));
                        }
                    }
                }
            }
        }

        /**
         * Only id 39 has a pre-process; its post-process counterpart is registered in
         * registerPostProcess as well.
         */
        private void registerPreProcess() {
            this.mPreProcessList.put(39, new RemoveAnimationPreProcess());
        }

        /**
         * Ids 31 and 32 each get their own AirMotionPostProcess instance. Ids without an entry get
         * no side effect after their write.
         */
        private void registerPostProcess() {
            this.mPostProcessList.put(5, new AssistantPostProcess());
            this.mPostProcessList.put(10, new ColorBlindPostProcess());
            this.mPostProcessList.put(11, new ColorLensPostProcess());
            this.mPostProcessList.put(12, new NegativePostProcess());
            this.mPostProcessList.put(13, new GrayScalePostProcess());
            this.mPostProcessList.put(14, new TurnOffAllSoundPostProcess());
            this.mPostProcessList.put(24, new OneHandModePostProcess());
            this.mPostProcessList.put(6, new InteractionControlPostProcess());
            this.mPostProcessList.put(9, new SoundDetectorDoorBellPostProcess());
            this.mPostProcessList.put(8, new SoundDetectorBabyCryPostProcess());
            this.mPostProcessList.put(32, new AirMotionPostProcess());
            this.mPostProcessList.put(31, new AirMotionPostProcess());
            this.mPostProcessList.put(39, new RemoveAnimationPostProcess());
            this.mPostProcessList.put(18, new EdgeScreenPostProcess());
            this.mPostProcessList.put(38, new EasyMutePostProcess());
            this.mPostProcessList.put(56, new NightModePostProcess());
        }

        /**
         * Stops all observer callbacks; the outer finalize calls it.
         */
        public void destroyExclusiveTaskService() {
            this.mExclusiveTaskObserver.unregisterObserver();
        }
    }

    /**
     * Building the inner service here reads the map file, registers the observers and seeds task
     * state before any lifecycle callback runs.
     */
    public ExclusiveTaskManagerService(Context ctx) {
        this.mContext = ctx;
        this.mExclusiveTaskService = new ExclusiveTaskService(ctx);
    }

    public void onCreate(Bundle extra) {
    }

    public void onBootPhase(int phase) {
    }

    public void onDestroy() {
    }

    public AbsSemSystemService getSemSystemService(String cmd) {
        return null;
    }

    /**
     * Returns the id of the task tracking attr and registers a new id for an unknown key. Returns
     * -1 when the inner service is absent or the accessibility string maps to no changed task.
     */
    public int getId(int dbType, String attr, String name) {
        if (this.mExclusiveTaskService != null) {
            return this.mExclusiveTaskService.getId(dbType, attr, name);
        }
        return -1;
    }

    public boolean addToAffectedList(int id, int hostId) {
        if (this.mExclusiveTaskService != null) {
            return this.mExclusiveTaskService.addToAffectedList(id, hostId);
        }
        return false;
    }

    public boolean removeFromAffectedList(int id, int hostId) {
        if (this.mExclusiveTaskService != null) {
            return this.mExclusiveTaskService.removeFromAffectedList(id, hostId);
        }
        return false;
    }

    public int setAffectedList(int id, int[] hostId, boolean overwrite) {
        if (this.mExclusiveTaskService != null) {
            return this.mExclusiveTaskService.setAffectedList(id, hostId, overwrite);
        }
        return -1;
    }

    /**
     * The fallback is a one-element array holding -1, whereas the inner method returns null for an
     * id that has no list.
     */
    public int[] getAffectedList(int id) {
        if (this.mExclusiveTaskService != null) {
            return this.mExclusiveTaskService.getAffectedList(id);
        }
        int[] id_list = new int[1];
        id_list[0] = -1;
        return id_list;
    }

    public void onCleanupUser(int userId) {
    }

    public void onStart() {
    }

    public void onStartUser(int userId) {
    }

    public void onStopUser(int userId) {
    }

    public void onSwitchUser(int userId) {
    }

    public void onUnlockUser(int userId) {
    }

    /**
     * Prints a fixed header, then the inner task table.
     */
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println("\n##### ExclusiveTaskManagerService #####\n##### (dumpsys sepunion exclusivetask) #####\n");
        if (this.mExclusiveTaskService != null) {
            this.mExclusiveTaskService.dump(fd, pw, args);
        }
    }

    /**
     * Unregisters the observer when this object is garbage collected; the empty onDestroy does not
     * do this.
     */
    protected void finalize() throws Throwable {
        if (this.mExclusiveTaskService != null) {
            this.mExclusiveTaskService.destroyExclusiveTaskService();
        }
    }
}
