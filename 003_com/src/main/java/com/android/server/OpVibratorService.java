/*
 * Adjusts vibration requests before they reach the linear-motor vibrator HAL, and drives that HAL
 * and the motor's sysfs nodes directly. initVibratorEffectMap must run first: it stores the
 * Context, loads scene and per-package tables from XML into static maps and, when OpFeatures
 * reports feature 97, loads short-vibration rules from online JSON or a local XML file. vibrate
 * rewrites each incoming VibrationEffect and records an effect type and a strength level in
 * instance fields, which setVibratorEffect can also set from a scene id; doVibratorOn then sends
 * both to the HAL. updateVibrator refreshes the input-method package and the two intensity
 * settings that vibrate reads, while the calibration methods copy values between persist files and
 * sysfs nodes.
 */
package com.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.Xml;

import com.android.internal.util.ArrayUtils;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import vendor.oneplus.hardware.lmvibrator.V1_0.ILinearMotorVibrator;

public class OpVibratorService implements IOpVibratorService {
    private static final String TAG = OpVibratorService.class.getSimpleName();

    private static final boolean DEBUG = SystemProperties.getBoolean("persist.debug.vibrator.debugall", false);
    /**
     * Extra logging is on for debuggable builds or when the debug-all property is set; the bitwise
     * OR of two booleans gives the same result as ||.
     */
    private static final boolean DEBUG_ONEPLUS = Build.IS_DEBUGGABLE | DEBUG;
    private static final boolean DEBUG_DUMP = SystemProperties.getBoolean("persist.debug.vibrator.dump", false);

    /**
     * Marker values a caller may put in the first timing of a waveform to choose weak, middle or
     * strong. vibrate detects the marker, applies that level and strips it before rebuilding the
     * waveform.
     */
    private static final int INTENSITY_WEAK = -1;
    private static final int INTENSITY_MIDDLE = -2;
    private static final int INTENSITY_STRONG = -3;
    /**
     * Values that writeNodeValue writes to the intensity node for the weak, middle and strong
     * levels; the prebaked path picks one from the touch-intensity setting.
     */
    private final int intensityWeak = 580;
    private final int intensityMiddle = 1508;
    private final int intensityStrong = 1910;
    /**
     * Holds -1 when nothing is saved; setVibratorEffect copies the current effect type here only
     * while the current vibration is endless, so a caller can tell what to return to.
     */
    private int oldIntensityEffectType = -1;
    /**
     * Effect id passed to the HAL as its id argument. 0 means no special effect, vibrate sets 999
     * for duration-scaled package vibrations, and setVibratorEffect adds 1000 to a scene's effect
     * when the scene has no synchronized sound.
     */
    private int intensityEffectType = 0;
    /**
     * Mirror the touch and notification intensity settings; updateVibrator reloads them from the
     * current user's settings, with 1 as the default.
     */
    private int mVibrateOnTouchIntensity = 1;
    private int mNoticeVibrateIntensity = 1;
    private boolean repeatVibrate = false;
    /**
     * Strength level passed to the HAL as its intensity argument. vibrate sets it to 1, 2 or 3
     * from a marker, to the notification setting plus one, or to 0 through 9 from duration
     * scaling; one product maps it to fixed amplitudes in doVibratorSetAmplitude.
     */
    private int intensityStrengthType = 0;
    /**
     * isEffectChanged and isVibrating are set from outside through their setters and by
     * setVibratorEffect; vibrate reads both before it resets the effect type to 0.
     */
    private boolean isEffectChanged = false;
    private boolean isVibrating = false;
    /**
     * Package part of the current default input method; it stays empty until updateVibrator has
     * run, so no package is treated as the input method before then.
     */
    private String imPkg = "";

    /**
     * Intensity node written by writeNodeValue; initVibratorEffectMap swaps in the timed_output
     * path for two target products.
     */
    private String mVibratorIntensityPath = "/sys/class/leds/vibrator/vmax_mv";

    private static final String VIBRATOR_EFFECT_MAP_PATH = "/system_ext/etc/vibrator_effect_map.xml";
    private static final String INPUTMETHOD_DURATION_MAP_PATH = "/system_ext/etc/inputmethod_duration_map.xml";
    private static final String EFFECT_MAP = "effectmap";
    private static final String ATTR_SCENE = "sceneId";
    private static final String ATTR_EFFECT = "effectId";
    private static final String ATTR_DURATION = "duration";
    private static final String DURATION_MAP = "durationmap";
    private static final String ATTR_PACKAGE_NAME = "packagename";
    private static final String ATTR_MIN = "min";
    private static final String ATTR_MAX = "max";
    private static final String ENHANCE_DEFAULT = "enhancedefault";
    private static final String ATTR_DEFAULT = "default";
    private static final String NOTIFICATION_REASON = "Notification (delayed)";
    /**
     * Static, so every instance shares these maps. effectMap and durationMap are keyed by scene
     * id, the other three by package name; a later file overwrites equal keys and nothing removes
     * entries.
     */
    private static Map<Integer, Integer> effectMap = new HashMap<Integer, Integer>();
    private static Map<Integer, Integer> durationMap = new HashMap<Integer, Integer>();
    private static Map<String, Integer> minDurationMap = new HashMap<String, Integer>();
    private static Map<String, Integer> maxDurationMap = new HashMap<String, Integer>();
    private static Map<String, Integer> enhanceDefaultMap = new HashMap<String, Integer>();

    private ILinearMotorVibrator sLinearMotorVibrateService = null;

    private Context mContext;
    private Vibrator mVibrator;

    /**
     * Looks the HAL up lazily and caches it. A failed lookup leaves the field null, so the next
     * call tries again and callers skip the HAL call while it stays null.
     */
    private ILinearMotorVibrator getLinearMotorVibrateService() {
        if (null == this.sLinearMotorVibrateService) {
            try {
                this.sLinearMotorVibrateService = ILinearMotorVibrator.getService();
            } catch (Exception e) {
                Slog.e(TAG, "Failed to get linear motor vibrator interface", e);
            }
        }
        return this.sLinearMotorVibrateService;
    }

    public void turnOffLinearMotorVibrator() {
        try {
            ILinearMotorVibrator linearMotorVibratorService = getLinearMotorVibrateService();
            if (linearMotorVibratorService != null) {
                Slog.d(TAG, "linearmotorVibratorOff");
                linearMotorVibratorService.linearmotorVibratorOff();
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "turnOffLinearMotorVibrator failed.", e);
        }
    }

    /**
     * The HAL call takes its arguments in a different order: duration first, then id and
     * intensity. The duration is cut to int and the id and intensity to short, so values outside
     * those ranges wrap.
     */
    public void turnOnLinearmotorVibrator(int id, long milliseconds, int intensity) {
        try {
            ILinearMotorVibrator linearMotorVibratorService = getLinearMotorVibrateService();
            if (linearMotorVibratorService != null) {
                Slog.d(TAG, "linearmotorVibratorOn");
                linearMotorVibratorService.linearmotorVibratorOn((int) milliseconds, (short) id, (short) intensity);
            }
        } catch (RemoteException e) {
            Slog.e(TAG, "turnOnLinearmotorVibrator failed.", e);
        }
    }

    /**
     * Sets mContext, which isSystemApp, updateVibrator and the online-config classes need, so this
     * must run before those are used.
     */
    public void initVibratorEffectMap(Context context, String targetProduct) {
        mContext = context;
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if ("dumpling".equals(targetProduct) || "cheeseburger".equals(targetProduct)) {
            mVibratorIntensityPath = "/sys/class/timed_output/vibrator/vmax_mv";
        }
        getVibratorEffectMap(VIBRATOR_EFFECT_MAP_PATH);
        getVibratorEffectMap(INPUTMETHOD_DURATION_MAP_PATH);
        // grabOnlineConfig runs before getVibrationRules on purpose: it may set the online-enable
        // flag, and getVibrationRules returns early when that flag is true, so online rules take
        // the place of the local XML file.
        if (OpFeatures.isSupport(new int[]{97})) {
            mConfigUpdater = new ShortVibrationConfigUpdater();
            registerOnlineConfig();
            grabOnlineConfig();
            getVibrationRules(SHORT_VIBRATION_EFFECT_CONFIG_PATH);
        }
    }

    /**
     * Reads three kinds of start tags: effectmap (scene to effect plus an optional duration),
     * durationmap (package to min and max) and enhancedefault (package to a default duration).
     * Other tags are ignored, and a missing file logs and returns with the maps unchanged.
     */
    public void getVibratorEffectMap(String path) {
        if (path == null) {
            return;
        }
        File file = new File(onDevice(path));
        FileReader permReader = null;
        try {
            permReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(permReader);
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                switch (type) {
                case XmlPullParser.START_TAG:
                    String tmp = parser.getName();
                    if (EFFECT_MAP.equals(tmp)) {
                        // A missing or non-numeric attribute raises NumberFormatException, which
                        // this method does not catch; the finally block still closes the reader.
                        effectMap.put(Integer.parseInt(parser.getAttributeValue(null, ATTR_SCENE)),
                                Integer.parseInt(parser.getAttributeValue(null, ATTR_EFFECT)));
                        // A scene without a duration attribute gets an effect entry but no
                        // duration entry, and setVibratorEffect rejects such a scene with -1.
                        String duration = parser.getAttributeValue(null, ATTR_DURATION);
                        if (duration != null) {
                            durationMap.put(Integer.parseInt(parser.getAttributeValue(null, ATTR_SCENE)),
                                    Integer.parseInt(duration));
                        }
                    } else if (DURATION_MAP.equals(tmp)) {
                        minDurationMap.put(parser.getAttributeValue(null, ATTR_PACKAGE_NAME),
                                Integer.parseInt(parser.getAttributeValue(null, ATTR_MIN)));
                        maxDurationMap.put(parser.getAttributeValue(null, ATTR_PACKAGE_NAME),
                                Integer.parseInt(parser.getAttributeValue(null, ATTR_MAX)));
                    } else if (ENHANCE_DEFAULT.equals(tmp)) {
                        enhanceDefaultMap.put(parser.getAttributeValue(null, ATTR_PACKAGE_NAME),
                                Integer.parseInt(parser.getAttributeValue(null, ATTR_DEFAULT)));
                    }
                    break;
                default:
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            Slog.d(TAG, "Got execption parsing permissions.");
            e.printStackTrace();
        } catch (IOException e) {
            Slog.d(TAG, "Got execption parsing permissions.");
            e.printStackTrace();
        } finally {
            try {
                if (permReader != null) {
                    permReader.close();
                }
            } catch (IOException e) {
                Slog.d(TAG, "Got execption close permReader.");
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when feature 97 is supported or when the node file does not exist; write errors
     * are printed and otherwise ignored.
     */
    private void writeNodeValue(int value) {
        if (OpFeatures.isSupport(new int[]{97})) {
            return;
        }
        if (DEBUG) {
            Slog.v(TAG, "writeNodeValue: " + value);
        }
        try {
            File file = new File(onDevice(mVibratorIntensityPath));
            if (!file.exists()) {
                return;
            }
            FileWriter writer = new FileWriter(file);
            try {
                writer.write(String.valueOf(value));
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the effect to play, possibly rebuilt without its intensity marker, or null when the
     * rebuilt waveform is rejected. As side effects it may write the intensity node and sets
     * intensityStrengthType and intensityEffectType, which doVibratorOn later sends to the HAL.
     * The effect's kind is checked again after any rewrite, because the rebuilt waveform is the
     * one measured for duration scaling.
     */
    public VibrationEffect vibrate(int uid, VibrationEffect effect, String opPkg, String reason) {
        if (DEBUG) {
            Slog.d(TAG, "vibrate from '" + opPkg + "': " + effect.toString() + ", reason = "
                    + reason);
        }
        // Android 15 has no Waveform/OneShot/Prebaked classes: OpVibrationEffects reads the kinds
        // from the composed effect's segments.
        if (OpVibrationEffects.isWaveform(effect)) {
            String vibrateIntensity = "Middle";
            long[] mTimings = OpVibrationEffects.getTimings(effect);
            int mRepeat = OpVibrationEffects.getRepeatIndex(effect);
            // A negative first timing selects the intensity level and is stripped from the pattern
            if (mTimings[0] == INTENSITY_WEAK) {
                vibrateIntensity = "weak";
                writeNodeValue(intensityWeak);
                intensityStrengthType = 1;
                mTimings = ArrayUtils.removeLong(mTimings, mTimings[0]);
            } else if (mTimings[0] == INTENSITY_MIDDLE) {
                writeNodeValue(intensityMiddle);
                intensityStrengthType = 2;
                mTimings = ArrayUtils.removeLong(mTimings, mTimings[0]);
            } else if (mTimings[0] == INTENSITY_STRONG) {
                vibrateIntensity = "Strong";
                writeNodeValue(intensityStrong);
                intensityStrengthType = 3;
                mTimings = ArrayUtils.removeLong(mTimings, mTimings[0]);
            } else {
                // Keeps a scene effect that setVibratorEffect chose and flagged as changed, or one
                // that is playing; otherwise an unmarked waveform plays with no special effect.
                if (!isEffectChanged && !isVibrating) {
                    if (DEBUG_ONEPLUS) {
                        Slog.d(TAG, "Reset intensityEffectType to 0");
                    }
                    intensityEffectType = 0;
                }
                // Unmarked waveforms write 1508 - 232 = 1276 to the node, below the middle level,
                // and use the notification setting for strength.
                writeNodeValue(intensityMiddle - 232);
                intensityStrengthType = mNoticeVibrateIntensity + 1;
            }
            try {
                // Removing the marker shifts every index down by one, so the repeat index follows.
                // For example, timings {-3, 0, 100, 50} with repeat 2 become {0, 100, 50} with
                // repeat 1, still pointing at 100. A repeat of -1 or 0 is left as is.
                if (mRepeat > 0 && mTimings.length < OpVibrationEffects.getTimings(effect).length) {
                    mRepeat--;
                }
                effect = VibrationEffect.createWaveform(mTimings, mRepeat);
            } catch (IllegalArgumentException e) {
                Slog.e(TAG, "Error creating vibration waveform with pattern: "
                        + Arrays.toString(mTimings));
                return null;
            }

        } else if (OpVibrationEffects.isOneShot(effect)) {
            // The default notification setting of 1 gives strength 2, the same level a middle
            // marker sets.
            intensityStrengthType = mNoticeVibrateIntensity + 1;

        } else if (OpVibrationEffects.isPrebaked(effect)) {
            if (!OpFeatures.isSupport(new int[]{97})) {
                if (DEBUG) {
                    Slog.d(TAG, "mVibrateOnTouchIntensity = " + mVibrateOnTouchIntensity);
                }
                // Touch-intensity settings 0, 1 and 2 choose weak, middle and strong; any other
                // value leaves the node unchanged.
                switch (mVibrateOnTouchIntensity) {
                case 0:
                    writeNodeValue(intensityWeak);
                    break;
                case 1:
                    writeNodeValue(intensityMiddle);
                    break;
                case 2:
                    writeNodeValue(intensityStrong);
                    break;
                default:
                    break;
                }
            }
        }
        // Duration scaling applies to a package listed in the duration maps or to the current
        // input method, but never to delayed notification vibrations.
        Integer minDuration = minDurationMap.get(opPkg);
        Integer maxDuration = maxDurationMap.get(opPkg);
        if (((minDuration != null && maxDuration != null) || (imPkg != null && imPkg.equals(opPkg)))
                && !NOTIFICATION_REASON.equals(reason)) {
            // The input method with no table entry uses a 0 to 100 ms range; these values also
            // make the later short-vibration check skip this call.
            if (minDuration == null || maxDuration == null) {
                minDuration = 0;
                maxDuration = 100;
            }
            long currentDuration = 0;
            // For a waveform the second timing is taken as the on-time, since the first is
            // normally the initial off delay; a waveform with fewer than two timings keeps 0 and
            // is not scaled.
            if (OpVibrationEffects.isWaveform(effect)) {
                long[] timings = OpVibrationEffects.getTimings(effect);
                if (timings.length >= 2) {
                    currentDuration = timings[1];
                }
            } else if (OpVibrationEffects.isOneShot(effect)) {
                currentDuration = effect.getDuration();
            } else if (OpVibrationEffects.isPrebaked(effect)) {
                // Prebaked effects are measured as a fixed 20 ms.
                currentDuration = 20;
            }

            // Maps the duration linearly onto levels 1 to 10. With the 0 to 100 ms input-method
            // range, 35 ms gives 35 * 10 / 100 + 1 = 4, so strength 3; 100 ms or more gives 10, so
            // strength 9; 0 ms is skipped by this check.
            if (currentDuration != 0) {
                long intensity = 1;
                if (currentDuration <= minDuration) {
                    intensity = 1;
                } else if (currentDuration >= maxDuration) {
                    intensity = 10;
                } else {
                    intensity = ((currentDuration - minDuration) * 10
                            / (maxDuration - minDuration)) + 1;
                }
                Slog.d(TAG, "currentDuration: " + currentDuration);
                Slog.d(TAG, "maxDuration: " + maxDuration);
                Slog.d(TAG, "minDuration: " + minDuration);
                Slog.d(TAG, "intensity: " + intensity);
                intensityStrengthType = (int)(intensity - 1);
                // 999 marks a duration-scaled vibration for the HAL in place of a scene effect.
                intensityEffectType = 999;
                Integer defaultVal = enhanceDefaultMap.get(opPkg);
                // When the duration equals the package's enhancedefault value, the strength is
                // raised to 3 whatever level the scaling gave.
                if (defaultVal != null && currentDuration == defaultVal) {
                        intensityStrengthType = 3;
                }
            }
        }

        // Short-vibration rules apply only to non-system packages running under an application uid
        // (10000 and above), that have no duration-map entry and are not the input method.
        if (OpFeatures.isSupport(new int[]{97})
                && !isSystemApp(opPkg)
                && uid >= 10000
                && (minDuration == null || maxDuration == null)
                && (imPkg == null || !imPkg.equals(opPkg))) {
            long currentDuration = 0;
            if (OpVibrationEffects.isWaveform(effect)) {
                long[] timings = OpVibrationEffects.getTimings(effect);
                if (timings.length >= 2) {
                    currentDuration = timings[1];
                }
            } else if (OpVibrationEffects.isOneShot(effect)) {
                currentDuration = effect.getDuration();
            } else {
                currentDuration = effect.getDuration();
            }

            // mEffectConfigs is a LinkedHashMap, so rules are tried in the order they were loaded.
            // A matching unspecified_package rule sets the effect but the loop goes on, while a
            // matching rule for the calling package sets it and stops, so a package rule found
            // later wins.
            Iterator<String> iterator = mEffectConfigs.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ShortVibrationEffectConfig config = mEffectConfigs.get(key);
                int shortVibrationMinDuration = config.getMinDuration();
                int shortVibrationMaxDuration = config.getMaxDuration();
                int shortVibrationEffect = config.getEffect();
                if (DEBUG_ONEPLUS) {
                    Slog.d(TAG, "short vibration parameters, key = " + key
                            + ", minDuration = " + shortVibrationMinDuration
                            + ", maxDuration = " + shortVibrationMaxDuration
                            + ", effect = " + shortVibrationEffect
                            + ", currentDuration = " + currentDuration);
                }
                if (VIBRATION_UNSPECIFIED_PACKAGE.equals(key)) {
                    if (currentDuration >= shortVibrationMinDuration && currentDuration <= shortVibrationMaxDuration) {
                        intensityEffectType = shortVibrationEffect;
                    }
                }
                if (opPkg != null && opPkg.equals(key)) {
                    if (currentDuration >= shortVibrationMinDuration && currentDuration <= shortVibrationMaxDuration) {
                        intensityEffectType = shortVibrationEffect;
                        break;
                    }
                }
            }
        }
        if (DEBUG_ONEPLUS) {
            Slog.d(TAG, " after configuration, intensityEffectType = " + intensityEffectType);
        }

        // When no rule matched, intensityEffectType keeps whatever value it had before this call.
        return effect;
    }

    /**
     * Set from online JSON; while true, getVibrationRules skips the local XML so the two sources
     * never mix.
     */
    private static boolean sShortVibrationOnlineConfigEnabled = false;
    private static final String SHORT_VIBRATION_EFFECT_CONFIG_PATH
            = "/system/etc/oneplus_short_vibration.xml";

    /**
     * Declared as HashMap but built as LinkedHashMap so iteration keeps insertion order, which
     * vibrate relies on.
     */
    private HashMap<String, ShortVibrationEffectConfig> mEffectConfigs = new LinkedHashMap<>();

    private ShortVibrationConfigUpdater mConfigUpdater;
    private final Object mLock = new Object();
    private static final String ONLINE_CONFIG_PROJECT_NAME = "ShortVibration";

    private static final String VIBRATION_PACKAGE_NAME = "package_name";
    private static final String VIBRATION_PACKAGE_NAME_LIST
            = "package_name_list";
    private static final String HAPTIC_CONFIG_LIST = "haptic_config_list";
    private static final String SHORT_VIBRATION_EFFECT
            = "short_vibration_effect";
    private static final String VIBRATION_EFFECT = "effect";
    private static final String VIBRATION_DURATION = "duration";
    private static final String VIBRATION_MIN_DURATION = "min_duration";
    private static final String VIBRATION_MAX_DURATION = "max_duration";
    private static final String VIBRATION_UNSPECIFIED_PACKAGE
            = "unspecified_package";

    /**
     * Scratch state shared by getVibrationRules and resolveConfigFromJSON: packages collect here
     * until an effect value commits one rule for each of them, and clearConfig then resets
     * everything to -1.
     */
    private ArrayList<String> mPackageNameList = new ArrayList<>();
    private int mMinDuration = -1;
    private int mMaxDuration = -1;
    private int mEffect = -1;

    private static final String MOTOR_F0_DATE_PATH
            = "/mnt/vendor/persist/engineermode/f0_date";
    private static final String MOTOR_BIN_UPDATE_PATH
            = "/sys/class/leds/vibrator/ram_update";
    private static final String MOTOR_F0_PATH
            = "/sys/class/leds/vibrator/rf_hz";
    private static final String MOTOR_F0_R_PATH
            = "/sys/class/leds/vibrator/cali";
    private static final String MOTOR_F0_CALI_DATA_PATH
            = "/mnt/vendor/persist/engineermode/f0_cali_data";
    private static final String MOTOR_DO_F0_CALI
            = "/sys/class/leds/vibrator/f0_cali_data";
    private static final String MOTOR_CALI_READ_PATH
            = "/persist/engineermode/vibrator_data";
    private static final String MOTOR_CALI_WRITE_PATH
            = "/sys/class/leds/vibrator/haptic_osc_data";

    /**
     * One short-vibration rule: an inclusive duration range in milliseconds and the effect id to
     * use when a vibration's duration falls inside it.
     */
    public class ShortVibrationEffectConfig {
        final int mMinDuration;
        final int mMaxDuration;
        final int mEffect;

        ShortVibrationEffectConfig(int minDuration, int maxDuration,
                int effect) {
            mMinDuration = minDuration;
            mMaxDuration = maxDuration;
            mEffect = effect;
        }

        @Override
        public String toString() {
            return "{ minDuration = " + mMinDuration
                    + ", maxDuration = " + mMaxDuration
                    + " }, effect = " + mEffect + " } ";
        }

        int getMinDuration() {
            return mMinDuration;
        }

        int getMaxDuration() {
            return mMaxDuration;
        }

        public int getEffect() {
            return mEffect;
        }
    }

    /**
     * Clears the calling identity so the package lookup runs as this service rather than as the
     * binder caller, and restores it in finally. An unknown package gives false; otherwise the
     * result is the ApplicationInfo.FLAG_SYSTEM bit (1).
     */
    private boolean isSystemApp(String pkg) {
        long identity = Binder.clearCallingIdentity();
        PackageInfo pi = null;
        try {
            pi = mContext.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(identity);
        }
        return (pi != null && pi.applicationInfo != null)
                && ((pi.applicationInfo.flags & 1) != 0);
    }

    /**
     * Builds rules from a flat XML stream in which order matters: package_name elements and a
     * duration element must come before the effect element that commits them, since the effect tag
     * writes one rule for each collected package and then clears the scratch state.
     */
    private void getVibrationRules(String path) {
        Slog.d(TAG, "getVibrationRules");
        if (sShortVibrationOnlineConfigEnabled) {
            return;
        }
        File file = null;
        FileReader permReader = null;
        if (path == null) {
            return;
        } else {
            file = new File(onDevice(path));
        }
        try {
            permReader = new FileReader(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(permReader);
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                switch (type) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if (VIBRATION_PACKAGE_NAME.equals(tag)) {
                        synchronized (mLock) {
                            String pkg = parser.nextText();
                            mPackageNameList.add(pkg);
                        }
                    } else if (VIBRATION_DURATION.equals(tag)) {
                            // A duration tag after the effect tag would only apply to the next
                            // group, because clearConfig has already reset both values to -1.
                            mMinDuration = Integer.parseInt(parser.getAttributeValue(null, VIBRATION_MIN_DURATION));
                            mMaxDuration = Integer.parseInt(parser.getAttributeValue(null, VIBRATION_MAX_DURATION));
                    } else if (VIBRATION_EFFECT.equals(tag)) {
                        mEffect = Integer.parseInt(parser.nextText());
                        for (int i = 0; i < mPackageNameList.size(); i++) {
                            mEffectConfigs.put(mPackageNameList.get(i), new ShortVibrationEffectConfig(mMinDuration, mMaxDuration, mEffect));
                        }

                        clearConfig();
                    }
                    break;
                default:
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (permReader != null) {
                    permReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void clearConfig() {
        mPackageNameList.clear();
        mMinDuration = -1;
        mMaxDuration = -1;
        mEffect = -1;
    }

    /**
     * Registers mConfigUpdater so that later online-config changes for this project reach
     * updateConfig.
     */
    private void registerOnlineConfig() {
        Slog.d(TAG, "[OnlineConfig] registerOnlineConfig");
        ConfigObserver configObserver
                = new ConfigObserver(mContext, null,
                mConfigUpdater, ONLINE_CONFIG_PROJECT_NAME);
        configObserver.register();
    }

    /**
     * Applies the config available right now, so rules exist before any change notification
     * arrives.
     */
    private void grabOnlineConfig() {
        Slog.d(TAG, "[OnlineConfig] grabOnlineConfig");
        ConfigGrabber configGrabber
                = new ConfigGrabber(mContext, ONLINE_CONFIG_PROJECT_NAME);
        mConfigUpdater.resolveConfigFromJSON(configGrabber.grabConfig());
    }

    private class ShortVibrationConfigUpdater
            implements ConfigObserver.ConfigUpdater {
        @Override
        public void updateConfig(JSONArray config) {
            resolveConfigFromJSON(config);
        }

        /**
         * Expects a JSON array of objects. An object with an enable key sets the online flag; an
         * object named short_vibration_effect rebuilds every rule, but only if the flag is already
         * true, so the enable object must come first in the array.
         */
        public void resolveConfigFromJSON(JSONArray config) {
            if (config == null) {
                Slog.d(TAG, "[OnlineConfig] config is null!");
                return;
            }
            JSONObject jsonObject = null;
            try {
                for (int i = 0; i < config.length(); i++) {
                    jsonObject = config.getJSONObject(i);
                    if (jsonObject.has("enable")) {
                        sShortVibrationOnlineConfigEnabled
                                = jsonObject.getBoolean("enable");
                        Slog.d(TAG, "sShortVibrationOnlineConfigEnabled: "
                                    + sShortVibrationOnlineConfigEnabled);
                    } else if (jsonObject.getString("name")
                            .equals(SHORT_VIBRATION_EFFECT)) {
                        if (sShortVibrationOnlineConfigEnabled) {
                            // The old rules are cleared first, so a JSONException part-way through
                            // leaves only the entries added before it.
                            mEffectConfigs.clear();
                            JSONArray hapticConfigListJsonArray
                                    = jsonObject.getJSONArray(
                                    HAPTIC_CONFIG_LIST);
                            for (int j = 0; j < hapticConfigListJsonArray
                                    .length(); j++) {
                                JSONObject hapticConfigListJsonObject
                                        = hapticConfigListJsonArray
                                        .getJSONObject(j);
                                JSONArray pkgJsonArray
                                        = hapticConfigListJsonObject
                                        .getJSONArray(
                                        VIBRATION_PACKAGE_NAME_LIST);
                                for (int k = 0; k < pkgJsonArray
                                        .length(); k++) {
                                    mPackageNameList.add(pkgJsonArray
                                            .getString(k));
                                }
                                // A missing min_duration, max_duration or effect key leaves that
                                // value at -1 from the last clearConfig.
                                if (hapticConfigListJsonObject
                                        .has(VIBRATION_MIN_DURATION)) {
                                    mMinDuration = hapticConfigListJsonObject
                                            .getInt(VIBRATION_MIN_DURATION);
                                }
                                if (hapticConfigListJsonObject
                                        .has(VIBRATION_MAX_DURATION)) {
                                    mMaxDuration = hapticConfigListJsonObject
                                            .getInt(VIBRATION_MAX_DURATION);
                                }
                                if (hapticConfigListJsonObject
                                        .has(VIBRATION_EFFECT)) {
                                    mEffect = hapticConfigListJsonObject
                                            .getInt(VIBRATION_EFFECT);
                                }
                                for (int k = 0; k < mPackageNameList.size();
                                     k++) {
                                    mEffectConfigs
                                            .put(mPackageNameList.get(k),
                                                    new
                                                     ShortVibrationEffectConfig(mMinDuration,
                                                    mMaxDuration,
                                                    mEffect));
                                }
                                clearConfig();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Slog.w(TAG, "[OnlineConfig] Failed to process online config!"
                        + " \n" + e);
            }
        }
    }

    public void setIntensityEffectType(int intensityEffectType) {
        this.intensityEffectType = intensityEffectType;
        if (DEBUG_ONEPLUS) {
            Slog.i(TAG, "setIntensityEffectType: " + intensityEffectType);
        }
        if (DEBUG_DUMP) {
            Slog.v(TAG, "setIntensityEffectType calling stack: ",
                    new Throwable());
        }
    }

    public void setOldIntensityEffectType(int oldIntensityEffectType) {
        this.oldIntensityEffectType = oldIntensityEffectType;
    }

    public void setIsVibrating(boolean isVibrating) {
        this.isVibrating = isVibrating;
    }

    public void setIsEffectChanged(boolean isEffectChanged) {
        this.isEffectChanged = isEffectChanged;
    }

    public void setRepeatVibrate(boolean repeatVibrate) {
        this.repeatVibrate = repeatVibrate;
    }

    /**
     * Maps a scene id to an effect and returns the scene's duration, or -1 when the scene is
     * unknown. The effect is stored in intensityEffectType for doVibratorOn; isEffectChanged is
     * set under the caller's lock when the type changes while nothing vibrates.
     */
    public int setVibratorEffect(VibratorService.Vibration currentVibration, int sceneType, final Object vibrationsLockObj) {
        int callingUid = Binder.getCallingUid();
        if (DEBUG_ONEPLUS) {
            Slog.i(TAG, "setVibratorEffect from (" + callingUid + ") : sceneType = " + sceneType);
        }
        if (DEBUG_DUMP) {
            Slog.v(TAG, "setVibratorEffect calling stack: ", new Throwable());
        }
        // A thousands digit of 2 is removed before the lookup and marks the effect later: scene
        // 12005 gives 2005 / 1000 = 2, so 10005 is looked up and 1000 is added to its effect.
        boolean noNotificationSound = false;
        // A thousands digit of 2 marks a scene without synchronized sound
        if(((sceneType % 10000) / 1000) == 2){
            noNotificationSound = true;
            Slog.i(TAG,"setVibratorEffect without sync sound");
            sceneType -= 2000;
        }
        if (effectMap == null || durationMap == null) {
            Slog.e(TAG, "effectMap is null");
            return -1;
        }

        Integer effectType = effectMap.get(sceneType);

        Integer duration = durationMap.get(sceneType);

        if (effectType == null || duration == null) {
            Slog.e(TAG, "the effectMap or durationMap do not contains the sceneType : " + sceneType);
            return -1;
        }

        // VibrationEffect.getDuration returns Long.MAX_VALUE for an endless (repeating) effect, so
        // the current type is saved only while such a vibration runs.
        if (currentVibration != null && currentVibration.effect.getDuration() == Long.MAX_VALUE) {
            oldIntensityEffectType = intensityEffectType;
        } else {
            oldIntensityEffectType = -1;
        }

        if (DEBUG_ONEPLUS) {
            Slog.i(TAG, "setVibratorEffect : effectType = " + effectType);
        }
        if (DEBUG_ONEPLUS) {
            Slog.i(TAG, "setVibratorEffect : duration = " + duration);
        }

        synchronized(vibrationsLockObj) {
            if (!isVibrating && (intensityEffectType != (int)effectType)) {
                    isEffectChanged = true;
            }
        }

        intensityEffectType = effectType;
        if(noNotificationSound){
            intensityEffectType += 1000;
        }
        return duration;
    }

    /**
     * For one product the amplitude argument is ignored and the strength type alone picks one of
     * three fixed amplitudes; elsewhere the amplitude is passed through.
     */
    public void doVibratorSetAmplitude(int amplitude) {
        Slog.e(TAG, "OP config vibrate strength! (amplitude=" + amplitude + ", intensityStrengthType= " + intensityStrengthType + ")");
        if ("guacamoleb".equals(OpFeatures.getProductName())) {
            if (intensityStrengthType == 1) {
                VibratorService.vibratorSetAmplitude(43);
            } else if (intensityStrengthType == 3) {
                VibratorService.vibratorSetAmplitude(147);
            } else {
                VibratorService.vibratorSetAmplitude(113);
            }
        } else {
            VibratorService.vibratorSetAmplitude(amplitude);
        }
    }

    /**
     * For one product the touch-intensity setting takes the place of the requested strength.
     */
    public long doVibratorPerformEffect(int effectId, int strength,
                                        VibratorService.Vibration vib) {
        if("guacamoleb".equals(OpFeatures.getProductName())) {
            Slog.d(TAG, "guacamoleb mVibrateOnTouchIntensity:" + mVibrateOnTouchIntensity);
            return VibratorService.vibratorPerformEffect(effectId, mVibrateOnTouchIntensity, vib, false);
        } else {
            return VibratorService.vibratorPerformEffect(effectId, strength, vib, false);
        }
    }

    public void doVibratorOn(long milliseconds, int amplitude) {
        // Packs the values only for logging: 30 ms with effect 5 and strength 2 gives 30 * 100000
        // + 5 * 10 + 2 = 3000052. The amplitude argument is not used; the HAL receives the effect
        // and strength fields instead.
        long vibratingPattern = milliseconds * 100000 + (intensityEffectType * 10) + intensityStrengthType;
        if (DEBUG) {
            Slog.d(TAG, "doVibratorOn: millis = " + milliseconds);
            Slog.d(TAG, "doVibratorOn: intensityEffectType = " + intensityEffectType);
            Slog.d(TAG, "doVibratorOn: intensityStrengthType = " + intensityStrengthType);
        }

        if (DEBUG_ONEPLUS) {
            Slog.d(TAG, "doVibratorOn: vibratingPattern = " + vibratingPattern);
        }

        turnOnLinearmotorVibrator(intensityEffectType, milliseconds, intensityStrengthType);
    }

    public boolean getRepeatVibrate() {
        return repeatVibrate;
    }

    public boolean isVibrating() {
        return isVibrating;
    }

    public int getIntensityEffectType() {
        return intensityEffectType;
    }

    public int getOldIntensityEffectType() {
        return oldIntensityEffectType;
    }

    public int getIntensityStrengthType() {
        return intensityStrengthType;
    }

    public Map<Integer, Integer> getEffectMap() {
        return effectMap;
    }

    public Map<Integer, Integer> getDurationMap() {
        return durationMap;
    }

    /**
     * Must run after initVibratorEffectMap, since it reads through mContext.
     */
    public void updateVibrator() {
        String imCmt = Settings.Secure.getStringForUser(mContext.getContentResolver(), "default_input_method", UserHandle.USER_CURRENT);
        if (imCmt != null) {
            // The setting holds a component name of the form package/class; the part before the
            // first slash is the package vibrate compares against.
            String[] tmp = imCmt.split("/");
            imPkg = tmp[0];
        }
        mVibrateOnTouchIntensity = Settings.System.getIntForUser(mContext.getContentResolver(), "vibrate_on_touch_intensity", 1, UserHandle.USER_CURRENT);
        mNoticeVibrateIntensity = Settings.System.getIntForUser(mContext.getContentResolver(), "notice_vibrate_intensity", 1, UserHandle.USER_CURRENT);
    }

    public int getVibrateOnTouchIntensity() {
        return mVibrateOnTouchIntensity;
    }

    /**
     * Restores the motor's resonant-frequency value from a backup file of the form "f0 month" when
     * the backup is at most one month old, and otherwise measures a new value, stores it with the
     * current month and applies it. Calibration data follows the same rule except on the msmnile
     * board, and the firmware update node is always triggered at the end.
     */
    public void motorF0Calibration() {
        int lastNum = 0;
        int month = 0;
        String backUpF0 = "";
        String f0 = "";
        String mF0CaliData = "";
        boolean backupF0NotPresent = false;
        boolean backupF0CaliNotPresent = false;

        String tmp = readStringFromFile(TAG, MOTOR_F0_DATE_PATH);
        final Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based
        month = c.get(Calendar.MONTH) + 1;
        Slog.e(TAG, "motorF0Calibration, month = " + month);
        if (tmp != null && !"".equals(tmp)) {
            tmp = tmp.trim();
            String[] buff = tmp.split(" ");
            for (int i = 0; i < buff.length; i++) {
                Slog.d(TAG, "motorF0Calibration buff" + i + buff[i]);
            }
            // The backup must hold at least two space-separated fields, the value and a month
            // number.
            backUpF0 = buff[0];
            String backupMonth = buff[1];
            int mBackMonthInt = Integer.parseInt(backupMonth);
            // lastNum counts the months since the backup. Month 5 against backup 4 gives 1. Backup
            // 11 against month 2 gives (12 - 11) + 2 = 3.
            if (month >= mBackMonthInt) {
                lastNum = month - mBackMonthInt;
            } else {
                lastNum = (12 - mBackMonthInt) + month;
            }
        } else {
            Slog.e(TAG, "motorF0Calibration tmp null, return");
            backupF0NotPresent = true;
        }

        if (Build.BOARD.equals("msmnile")) {
            // lastNum stays 0 when no backup exists, so the separate flag is needed to avoid
            // writing an empty value.
            if (lastNum <= 1 && !backupF0NotPresent) {
                writeStringToFile(TAG, MOTOR_F0_PATH, backUpF0);
            } else {
                f0 = readStringFromFile(TAG, MOTOR_F0_PATH);
                writeStringToFile(TAG, MOTOR_F0_DATE_PATH, f0 + " " + month);
                writeStringToFile(TAG, MOTOR_F0_PATH, f0);
            }
        } else {
            mF0CaliData = readStringFromFile(TAG, MOTOR_F0_CALI_DATA_PATH);
            if (mF0CaliData == null || "".equals(mF0CaliData)) {
                Slog.e(TAG, "MOTOR_F0_CALI_DATA_PATH tmp null");
                backupF0CaliNotPresent = true;
            }

            if (lastNum <= 1 && !backupF0NotPresent && !backupF0CaliNotPresent) {
                writeStringToFile(TAG, MOTOR_F0_PATH, backUpF0);
            } else {
                // Writing 1 to the cali node starts a measurement; the value read back from the
                // same node is then stored and applied.
                writeStringToFile(TAG, MOTOR_F0_R_PATH, "1");
                f0 = readStringFromFile(TAG, MOTOR_F0_R_PATH);
                mF0CaliData = readStringFromFile(TAG, MOTOR_DO_F0_CALI);
                writeStringToFile(TAG, MOTOR_F0_CALI_DATA_PATH, mF0CaliData);
                writeStringToFile(TAG, MOTOR_F0_DATE_PATH, f0 + " " + month);
                writeStringToFile(TAG, MOTOR_F0_PATH, f0);
            }
            // The calibration data node is written on both paths, with the stored backup or with
            // freshly read data.
            writeStringToFile(TAG, MOTOR_DO_F0_CALI, mF0CaliData);
        }
        writeStringToFile(TAG, MOTOR_BIN_UPDATE_PATH, "1");
    }

    /**
     * Returns only the first line of the file, or null for an empty path, a missing file or a read
     * error.
     */
    private static String readStringFromFile(String logTag, String path) {
        if (path == null || path.isEmpty()) {
            Slog.d(logTag, "readStringFromFile invalid file path");
            return null;
        }
        if (logTag == null) {
            logTag = TAG;
        }
        File file = new File(onDevice(path));
        BufferedReader reader = null;
        String tempString = null;
        if (!new File(onDevice(path)).exists()) {
            Slog.d(logTag, "readStringFromFile file not exists : " + path);
            return null;
        }
        try {
            reader = new BufferedReader(new FileReader(file));
            tempString = reader.readLine();
        } catch (IOException e) {
            tempString = null;
            Slog.e(logTag, "readStringFromFile io exception:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Slog.e(logTag, "readStringFromFile io close exception :" + e.getMessage());
                }
            }
        }
        Slog.d(logTag, "readStringFromFile path:" + path + ", result:" + tempString);
        return tempString;
    }

    /**
     * Overwrites the file and returns true once the write call has succeeded; any exception is
     * logged and gives false.
     */
    private static boolean writeStringToFile(String logTag, String path, String writeStr) {
        boolean res = false;
        BufferedWriter bw = null;
        try {
            File file = new File(onDevice(path));
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(String.valueOf(writeStr));
            res = true;
        } catch (Exception e) {
            Slog.e(logTag, "writeStringToFile sorry write wrong:" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if(bw != null){
                    bw.close();
                }
                Slog.d(logTag, "writeStringToFile Write" + writeStr + "to" + path);
            } catch (Exception ee){
                Slog.e(logTag, "close wrong" + ee.getMessage());
                ee.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Copies the stored oscillator calibration to the sysfs node, skipping the write when the file
     * is missing or holds only whitespace.
     */
    public void initCaliFile() {
        String cali = readStringFromFile(TAG, MOTOR_CALI_READ_PATH);
        if (cali != null) {
            cali = cali.trim();
        }
        if (cali != null && !"".equals(cali)) {
            writeStringToFile(TAG, MOTOR_CALI_WRITE_PATH, cali);
        }
    }

    public String getImPkg() {
        return imPkg;
    }
}
