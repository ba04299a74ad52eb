/*
 * Drives the display color transform at level LEVEL_COLOR_MATRIX_ONEPLUS_COLOR for night, reading,
 * color-reading and custom color-temperature modes, and can switch the accessibility grayscale,
 * inversion and daltonizer transforms off and back on. Each public switch reads per-user settings,
 * builds or picks a 4x4 target matrix and hands it to applyTint. applyTint either writes the
 * matrix to DisplayTransformManager at once, or animates toward it from sMATRIXCURRENT with a
 * ValueAnimator stored in OpGamutMappingController. The matrix caches and mCurrentUser are static,
 * so every instance shares them. disableColor and enterGoogleMatrixMode work as a pair: the first
 * clears transforms and sets the mTempDisable flags, and the second restores what those flags
 * record.
 */
package com.ixlalor.android.server.display;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.provider.Settings;
import android.util.MathUtils;
import android.util.OpFeatures;
import android.util.Slog;
import android.view.animation.AccelerateInterpolator;

import com.android.server.LocalServices;
import com.android.server.display.color.DisplayTransformManager;
import com.ixlalor.server.OIMCManager;

public final class OpColorTintManager {
    private static final String TAG = "OpColorTintManager";
    /**
     * Static and public, so the user id set by the constructor or by userSwitch is shared by every
     * instance and used for every settings read and write below.
     */
    public static int mCurrentUser = 0;
    private final Context mContext;
    private OpColorModeManager mOpColorModeManager;
    private final OpGamutMappingController mGamutMappingController;

    /**
     * A single evaluator serves every transition, and it hands back the same result buffer on each
     * frame (see ColorMatrixEvaluator).
     */
    private static final ColorMatrixEvaluator COLOR_MATRIX_EVALUATOR = new ColorMatrixEvaluator();
    /**
     * Transition length in milliseconds. nightModeSwitch uses 1000 ms instead in its DC-dimming,
     * low-brightness case.
     */
    private static final long TRANSITION_DURATION = 3000L;

    public static final int LEVEL_COLOR_MATRIX_ONEPLUS_COLOR = 350;
    public static final int LEVEL_COLOR_MATRIX_DECREASE_GREEN= 349;
    public static final int LEVEL_COLOR_MATRIX_SATURATION = 150;
    public static final int LEVEL_COLOR_MATRIX_GRAYSCALE = 200;
    public static final int LEVEL_COLOR_MATRIX_INVERT_COLOR = 300;

    public static final int DALTONIZER_CORRECT_DEUTERANOMALY = 12;

    /**
     * Last inputs passed to OpMatrixUtils.calculateNightMatrix. They are re-read from settings
     * each time the night matrix is rebuilt.
     */
    private static int mCurrentNightTemperature;
    private static float mCurrentNightBrightness;
    private static final int DEFAULT_NIGHT_COLORTEMPERA = 46;
    private static final int DEFAULT_NIGHT_BRIGHTNESS = 15;
    private static final int DEFAULT_CUSTOM_COLORTEMPERA = 62;
    private static final int TURN_OFF_DALTONIZER = -1;

    /**
     * disableColor sets a flag when it turns a transform off. enterGoogleMatrixMode then restores
     * that transform and clears the flag.
     */
    private boolean mTempDisableInversion = false;
    private boolean mTempDisableDaltonizer = false;
    private boolean mTempDisableGrayscale = false;

    private static final boolean SUPPORT_SOFTIRIS = OpFeatures.isSupport(new int[]{293});
    /**
     * While true, enterGoogleMatrixMode skips restoring inversion. resetInvertColorMatrix(false)
     * sets it, and only setMScreenOff clears it.
     */
    private static boolean mScreenOff = false;

    /**
     * Identity matrix: colors pass through unchanged. It is the target when a mode turns off while
     * custom mode is inactive. Each 16-float array is read by DisplayTransformManager as a
     * column-major 4x4 matrix.
     */
    private static final float[] MATRIX_INITIALIZATION = new float[] {
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f };

    /**
     * Matrix last sent at level 350 and the start of the next transition. During an animation it
     * holds a copy of the latest animated frame.
     */
    private static float[] sMATRIXCURRENT = new float[] {
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f };
    /**
     * Holds identity until the first night method rebuilds it from the current temperature and
     * brightness settings.
     */
    private static float[] sMATRIXNIGHT = new float[] {
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f };
    /**
     * Replaced by setCustomColorTemperature. When custom mode is active, it is the target used as
     * each mode switches off.
     */
    private static float[] sMATRIXCUSTOM = new float[] {
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f };

    public static final float[] MATRIX_COLORREAD = new float[] {
        0.5191f, 0.20617309f, 0.18071368f, 0.0f,
        0.3815f, 0.64129150f, 0.3146612f, 0.0f,
        0.0994f, 0.09353540f, 0.32942513f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f,
    };

    public static final float[] MATRIX_WHITEBLACKREAD = new float[] {
        0.2126f, 0.20303299f, 0.18491948f, 0.0f,
        0.7152f, 0.6830160f,  0.6220810f, 0.0f,
        0.0722f, 0.068950996f,  0.062799565f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f,
    };

    /**
     * Every output channel becomes 0.2126 R + 0.7152 G + 0.0722 B, so all three channels come out
     * equal.
     */
    private static final float[] MATRIX_GRAYSCALE = new float[]{
            0.2126f, 0.2126f, 0.2126f, 0f,
            0.7152f, 0.7152f, 0.7152f, 0f,
            0.0722f, 0.0722f, 0.0722f, 0f,
            0f, 0f, 0f, 1f
        };

    /**
     * The last group of four is the offset column; it adds 1 to each channel after the negative
     * coefficients are applied.
     */
    private static final float[] MATRIX_INVERT_COLOR = new float[]{
            0.402f, -0.598f, -0.599f, 0f,
            -1.174f, -0.174f, -1.175f, 0f,
            -0.228f, -0.228f, 0.772f, 0f,
            1f, 1f, 1f, 1f
        };

    /**
     * Scales green by 0.92 and leaves red and blue unchanged.
     */
    private static final float[] MATRIX_DECREASE_GREEN = new float[]{
        1.0f, 0.0f, 0.0f, 0.0f,
        0.0f, 0.92f, 0.0f, 0.0f,
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 0.0f, 1.0f
    };

    /**
     * Writes the static mCurrentUser, which changes the user for every existing instance too.
     */
    public OpColorTintManager(Context context, int currentUser) {
        this.mContext = context;
        mCurrentUser = currentUser;
        this.mOpColorModeManager = new OpColorModeManager(context);
        this.mGamutMappingController = new OpGamutMappingController(context);
    }

    public void nightModeSwitch(boolean enabled){
        Slog.d(TAG, "nightModeSwitch: " + enabled);
        mCurrentNightTemperature = getCurrentNightTemperature();
        mCurrentNightBrightness = getCurrentNightBrightness();
        sMATRIXNIGHT = OpMatrixUtils.calculateNightMatrix(mCurrentNightTemperature, mCurrentNightBrightness);
        // Brightness and the DC-dimming setting only choose the transition speed; they do not
        // affect the target matrix.
        int brightness = Settings.System.getIntForUser(mContext.getContentResolver(), "screen_brightness", 0, mCurrentUser);
        boolean dcstate = Settings.System.getIntForUser(mContext.getContentResolver(), "oneplus_dc_dimming_value", 0, mCurrentUser) == 1;
        if (enabled) {
            // With DC dimming on and brightness below 35, the fade takes 1000 ms instead of
            // TRANSITION_DURATION's 3000 ms; for example, brightness 34 uses 1000 ms.
            if (dcstate && brightness < 35) {
                applyTint(sMATRIXCURRENT, sMATRIXNIGHT, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, 1000);
            } else {
                applyTint(sMATRIXCURRENT, sMATRIXNIGHT, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
            }
        } else {
            // When night mode turns off, the target is sMATRIXCUSTOM if custom mode is active and
            // identity otherwise. readingModeSwitch and colorReadModeSwitch make the same choice.
            float[] matrix;
            if (getCustomModeStatus()) {
                matrix = OpColorTintManager.sMATRIXCUSTOM;
            } else {
                matrix = MATRIX_INITIALIZATION;
            }
            if (dcstate && brightness < 35) {
                applyTint(sMATRIXCURRENT, matrix, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, 1000);
            } else {
                applyTint(sMATRIXCURRENT, matrix, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
            }
        }
    }

    public void readingModeSwitch(boolean enabled){
        Slog.d(TAG, "readingModeSwitch: " + enabled);
        if (enabled) {
            applyTint(sMATRIXCURRENT, MATRIX_WHITEBLACKREAD,
                                false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
        } else {
            float[] matrix;
            if (getCustomModeStatus()) {
                matrix = OpColorTintManager.sMATRIXCUSTOM;
            } else {
                matrix = MATRIX_INITIALIZATION;
            }
            applyTint(sMATRIXCURRENT, matrix,
                                false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
        }
    }

    /**
     * Refreshes sMATRIXNIGHT even though the fade targets the reading matrix, so the cache matches
     * the current settings for a later switch back to night.
     */
    public void changeNight2Reading() {
        Slog.d(TAG, "changeNight2Reading");
        mCurrentNightTemperature = getCurrentNightTemperature();
        mCurrentNightBrightness = getCurrentNightBrightness();
        sMATRIXNIGHT = OpMatrixUtils.calculateNightMatrix(mCurrentNightTemperature, mCurrentNightBrightness);
        applyTint(sMATRIXCURRENT, MATRIX_WHITEBLACKREAD, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
    }

    public void changeReading2Night() {
        Slog.d(TAG, "changeReading2Night");
        mCurrentNightTemperature = getCurrentNightTemperature();
        mCurrentNightBrightness = getCurrentNightBrightness();
        sMATRIXNIGHT = OpMatrixUtils.calculateNightMatrix(mCurrentNightTemperature, mCurrentNightBrightness);
        applyTint(sMATRIXCURRENT, sMATRIXNIGHT, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
    }

    public void changeColorRead2Night() {
        Slog.d(TAG, "changeColorRead2Night");
        mCurrentNightTemperature = getCurrentNightTemperature();
        mCurrentNightBrightness = getCurrentNightBrightness();
        sMATRIXNIGHT = OpMatrixUtils.calculateNightMatrix(mCurrentNightTemperature, mCurrentNightBrightness);
        applyTint(sMATRIXCURRENT, sMATRIXNIGHT, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
    }

    public void changeNight2ColorRead() {
        Slog.d(TAG, "changeNight2ColorRead");
        mCurrentNightTemperature = getCurrentNightTemperature();
        mCurrentNightBrightness = getCurrentNightBrightness();
        sMATRIXNIGHT = OpMatrixUtils.calculateNightMatrix(mCurrentNightTemperature, mCurrentNightBrightness);
        applyTint(sMATRIXCURRENT, MATRIX_COLORREAD, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
    }

    /**
     * Leaves sMATRIXNIGHT alone because neither end of this change is the night matrix.
     */
    public void changeColorRead2Read() {
        Slog.d(TAG, "changeColorRead2Read");
        applyTint(sMATRIXCURRENT, MATRIX_WHITEBLACKREAD, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
    }

    public void changeRead2ColorRead() {
        Slog.d(TAG, "changeRead2ColorRead");
        applyTint(sMATRIXCURRENT, MATRIX_COLORREAD, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
    }

    public void colorReadModeSwitch(boolean enabled){
        Slog.d(TAG, "colorReadModeSwitch");
        if (enabled) {
            applyTint(sMATRIXCURRENT, MATRIX_COLORREAD,
                                false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
        } else {
            float[] matrix;
            if (getCustomModeStatus()) {
                matrix = OpColorTintManager.sMATRIXCUSTOM;
            } else {
                matrix = MATRIX_INITIALIZATION;
            }
            applyTint(sMATRIXCURRENT, matrix,
                                false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
        }
    }

    /**
     * Cancels any transition and snaps the level to identity with no fade. Recording identity in
     * sMATRIXCURRENT makes the next transition start from there. Each accessibility transform that
     * is on is removed and its flag set; for inversion, temp_disable_inversion is also written as
     * 1.
     */
    public void disableColor(){
      Slog.d(TAG, "disableColor");
       mGamutMappingController.cancelAnimator();
       DisplayTransformManager dtm = LocalServices.getService(DisplayTransformManager.class);
           dtm.setColorMatrix(LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, MATRIX_INITIALIZATION);
           sMATRIXCURRENT = MATRIX_INITIALIZATION;
           if (mOpColorModeManager.getGrayscaleStatus(mCurrentUser)) {
               Slog.d(TAG, "Enter Fingerprint, Grayscale is on, turn off it");
               dtm.setColorMatrix(LEVEL_COLOR_MATRIX_SATURATION, null);
               mTempDisableGrayscale = true;
           }
           if (mOpColorModeManager.getInversionStatus(mCurrentUser)) {
               Slog.d(TAG, "Enter Fingerprint, Inversion is on, turn off it");
               setTempDisableInversionFlag(true);
               dtm.setColorMatrix(LEVEL_COLOR_MATRIX_INVERT_COLOR, null);
               mTempDisableInversion = true;
           }
           if (mOpColorModeManager.getDaltonizerStatus(mCurrentUser)) {
               Slog.d(TAG, "Enter Fingerprint, Daltonizer is on, turn off it");
               // Turns the daltonizer off and clears the LEVEL_COLOR_MATRIX_GRAYSCALE slot.
               // enterGoogleMatrixMode refills that slot only when the correction setting is 0.
               dtm.setDaltonizerMode(TURN_OFF_DALTONIZER, 0);
               dtm.setColorMatrix(LEVEL_COLOR_MATRIX_GRAYSCALE, null);
               mTempDisableDaltonizer = true;
           }
    }

    private void setTempDisableInversionFlag(boolean disable) {
        Settings.System.putIntForUser(mContext.getContentResolver(), "temp_disable_inversion", disable ? 1 : 0, mCurrentUser);
    }

    public void setNightTemperature(){
        adjustNightMatrix();
    }

    public void setNightBrightness(){
        adjustNightMatrix();
    }

    /**
     * Always rebuilds sMATRIXNIGHT, but animates only when neither reading mode is on. Otherwise
     * the new matrix is just cached for a later change*2Night call.
     */
    private void adjustNightMatrix(){
        mCurrentNightTemperature = getCurrentNightTemperature();
        mCurrentNightBrightness = getCurrentNightBrightness();
        sMATRIXNIGHT = OpMatrixUtils.calculateNightMatrix(mCurrentNightTemperature, mCurrentNightBrightness);
        if (!mOpColorModeManager.getReadModeStatus(mCurrentUser) && !mOpColorModeManager.getColorReadModeStatus(mCurrentUser)) {
            applyTint(sMATRIXCURRENT, sMATRIXNIGHT, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
        }
    }

    /**
     * Writes sMATRIXCURRENT at once, with no fade. curMatrix can be null here because applyTint's
     * immediate branch never reads it.
     */
    public void recoverOneplusColorMatrix() {
       applyTint(null, sMATRIXCURRENT, true, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
    }

    public void recoverInitializatiionMatrix() {
       applyTint(null, MATRIX_INITIALIZATION, true, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
    }

    public void judgeSetCustomColorTemperature() {
       setCustomColorTemperature();
    }

    public void setCustomColorTemperature(){
        // The setting is inverted before use: the default 62 gives 100 - 62 = 38, which is passed
        // to calculateCustomColorTempearMatrix.
        int colorTempearture = 100 - (Settings.System.getIntForUser(mContext.getContentResolver(),
             "oem_screen_better_value", DEFAULT_CUSTOM_COLORTEMPERA, mCurrentUser)
             - 0);
        Slog.d(TAG, "colorTempearture: " + colorTempearture);
        sMATRIXCUSTOM = OpMatrixUtils.calculateCustomColorTempearMatrix(colorTempearture);
        // While any scene mode is on, only sMATRIXCUSTOM is updated. It reaches the screen later,
        // when that mode turns off with custom mode active.
        if (mOpColorModeManager.getReadModeStatus(mCurrentUser)
            || mOpColorModeManager.getColorReadModeStatus(mCurrentUser)
            || mOpColorModeManager.getNightModeStatus(mCurrentUser)) {
            Slog.d(TAG, "oneplus scene mode on, do not set CustomColorTemperature");
        } else {
           applyTint(sMATRIXCURRENT, sMATRIXCUSTOM, false, LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, true, TRANSITION_DURATION);
        }
    }

    /**
     * Does nothing unless the secure inversion setting is 1. With true, it reapplies
     * MATRIX_INVERT_COLOR and writes temp_disable_inversion as 0. With false, it removes the
     * inversion level, writes the flag as 1 and sets mScreenOff, so enterGoogleMatrixMode will not
     * reapply inversion.
     */
    public void resetInvertColorMatrix(boolean enabled) {
        if (Settings.Secure.getIntForUser(this.mContext.getContentResolver(), "accessibility_display_inversion_enabled", 0, mCurrentUser) == 1) {
            if (enabled) {
                mGamutMappingController.cancelAnimator();
                DisplayTransformManager dtm = LocalServices.getService(DisplayTransformManager.class);
                if (dtm != null) {
                    dtm.setColorMatrix(LEVEL_COLOR_MATRIX_INVERT_COLOR, MATRIX_INVERT_COLOR);
                }
                Settings.System.putIntForUser(this.mContext.getContentResolver(), "temp_disable_inversion", 0, mCurrentUser);
            } else {
                DisplayTransformManager dtm = LocalServices.getService(DisplayTransformManager.class);
                if (dtm != null) {
                    dtm.setColorMatrix(LEVEL_COLOR_MATRIX_INVERT_COLOR, null);
                }
                Settings.System.putIntForUser(this.mContext.getContentResolver(), "temp_disable_inversion", 1, mCurrentUser);
                mScreenOff = true;
            }
        }
    }

    /**
     * Resets the level to identity, then restores only the transforms flagged by disableColor.
     * sMATRIXCURRENT ends as the custom matrix or identity, although the level still shows
     * identity; exitGoogleMatrixMode later writes that matrix directly.
     */
    public void enterGoogleMatrixMode() {
        Slog.d(TAG, "enterGoogleMatrixMode");
        mGamutMappingController.cancelAnimator();
        DisplayTransformManager dtm = LocalServices.getService(DisplayTransformManager.class);

        dtm.setColorMatrix(LEVEL_COLOR_MATRIX_ONEPLUS_COLOR, MATRIX_INITIALIZATION);
        sMATRIXCURRENT = MATRIX_INITIALIZATION;
        if (mTempDisableGrayscale) {
            Slog.d(TAG, "mTempDisableGrayscale is true");
            if (mOpColorModeManager.getGrayscaleStatus(mCurrentUser)) {
                dtm.setColorMatrix(LEVEL_COLOR_MATRIX_SATURATION, MATRIX_GRAYSCALE);
            } else {
                // Grayscale was on when disableColor ran but is off in settings now. It is not
                // turned back on; OIMCManager is only notified with the arguments shown.
                OIMCManager.notifyModeChange("GoogleMatrixMode", 2, 0);
            }
            mTempDisableGrayscale = false;
        }
        // Restores inversion if disableColor removed it or the setting is on now, unless
        // mScreenOff is set. The temp_disable_inversion setting is written back to 0 as well.
        if ((mTempDisableInversion || Settings.Secure.getIntForUser(mContext.getContentResolver(), "accessibility_display_inversion_enabled", 0, mCurrentUser) == 1) && !mScreenOff) {
            Slog.d(TAG, "mTempDisableInversion is true");
            setTempDisableInversionFlag(false);
            dtm.setColorMatrix(LEVEL_COLOR_MATRIX_INVERT_COLOR, MATRIX_INVERT_COLOR);
            mTempDisableInversion = false;
        }
        if (mTempDisableDaltonizer) {
            Slog.d(TAG, "mTempDisableDaltonizer is true");
            // Correction mode defaults to DALTONIZER_CORRECT_DEUTERANOMALY (12), and the
            // saturation level defaults to 7.
            int daltonizerCorrection = Settings.Secure.getIntForUser(mContext.getContentResolver(), "accessibility_display_daltonizer", DALTONIZER_CORRECT_DEUTERANOMALY, mCurrentUser);
            dtm.setDaltonizerMode(daltonizerCorrection, Settings.Secure.getIntForUser(mContext.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_DISPLAY_DALTONIZER_SATURATION_LEVEL, 7, mCurrentUser));
            // Correction 0 also needs MATRIX_GRAYSCALE at LEVEL_COLOR_MATRIX_GRAYSCALE, the slot
            // disableColor emptied.
            if (daltonizerCorrection == 0) {
                dtm.setColorMatrix(LEVEL_COLOR_MATRIX_GRAYSCALE, MATRIX_GRAYSCALE);
            }
            mTempDisableDaltonizer = false;
        }
        sMATRIXCURRENT = getCustomModeStatus() ? sMATRIXCUSTOM : MATRIX_INITIALIZATION;
    }

    public void exitGoogleMatrixMode() {
        Slog.d(TAG, "exitGoogleMatrixMode");
        recoverOneplusColorMatrix();
    }

    /**
     * The cast truncates. With the default progress of 46, SUPPORT_SOFTIRIS gives 100 - 22 - 27 =
     * 51, otherwise 100 - 27 - 40 = 33. Progress runs from 0 to 100, which maps to 73 down to 24,
     * or 60 down to 0.
     */
    private int getCurrentNightTemperature(){
        if(SUPPORT_SOFTIRIS){
            return 100 - (int)((Settings.System.getIntForUser(mContext.getContentResolver(),
             "oem_nightmode_progress_status", DEFAULT_NIGHT_COLORTEMPERA, mCurrentUser)
             - 0) * 0.49f) - 27;
        }else {
            return 100 - (int)((Settings.System.getIntForUser(mContext.getContentResolver(),
             "oem_nightmode_progress_status", DEFAULT_NIGHT_COLORTEMPERA, mCurrentUser)
             - 0) * 0.6f) - 40;
        }
    }

    /**
     * Higher progress means dimmer output: the default 15 gives 0.9 + 85 * 0.001 = 0.985, progress
     * 100 gives 0.9 and progress 0 gives 1.0.
     */
    private float getCurrentNightBrightness(){
        return 0.9f + (100 - (Settings.System.getIntForUser(mContext.getContentResolver(),
             "oem_nightmode_brightness_progress", DEFAULT_NIGHT_BRIGHTNESS, mCurrentUser)
             - 0)) * 0.001f;
    }

    /**
     * Custom mode means the setting equals 3. Under SUPPORT_SOFTIRIS it always reads as off, so
     * turning a mode off always returns to identity.
     */
    private boolean getCustomModeStatus() {
        if (SUPPORT_SOFTIRIS) {
            return false;
        }
        return Settings.System.getIntForUser(this.mContext.getContentResolver(),
                "screen_color_mode_settings_value", 0, mCurrentUser) == 3;
    }

    /**
     * Only changes the shared user id. Nothing is reapplied until the next switch reads that
     * user's settings.
     */
    public void userSwitch(int userId){
        mCurrentUser = userId;
    }

    /**
     * If isNeedAlterSMATRIXCURRENT is true, targetMatrix is written at once and curMatrix is
     * ignored. Otherwise a fade from curMatrix to targetMatrix runs over duration with an
     * accelerating curve. isNeedCheckEnabled decides whether sMATRIXCURRENT follows the written
     * values; every caller shown passes true.
     */
    private void applyTint(float[] curMatrix, float[] targetMatrix, boolean isNeedAlterSMATRIXCURRENT, int level, boolean isNeedCheckEnabled, long duration) {
        Slog.d(TAG, "start applyTint");
        float[] matrix = curMatrix;
        float[] endMatrix = targetMatrix;
        // The controller's previous animator is cancelled before a new one replaces it.
        mGamutMappingController.cancelAnimator();
        // If the service is missing, nothing is written and sMATRIXCURRENT stays unchanged.
        DisplayTransformManager dtm = LocalServices.getService(DisplayTransformManager.class);
        if (isNeedAlterSMATRIXCURRENT) {
            if(dtm != null) {
               dtm.setColorMatrix(level, endMatrix);
               if (isNeedCheckEnabled) {
                   sMATRIXCURRENT = endMatrix;
               }
            }
            return;
        }
        // The start is the array object passed in. The update listener gives sMATRIXCURRENT a
        // fresh clone instead of writing into it, so the start values stay fixed for the whole
        // run.
        mGamutMappingController.setAnimator(ValueAnimator.ofObject(
            COLOR_MATRIX_EVALUATOR, new Object[]{matrix, endMatrix}));
        mGamutMappingController.getAnimator().setDuration(duration);
        mGamutMappingController.getAnimator().setInterpolator(new AccelerateInterpolator());
        mGamutMappingController.getAnimator().addUpdateListener(animation -> {
            // The value is the evaluator's shared buffer and will be overwritten by the next
            // frame, so a clone is kept instead.
            float[] value = (float[]) animation.getAnimatedValue();
            if (dtm != null) {
                 dtm.setColorMatrix(level, value);
                 if (isNeedCheckEnabled) {
                     sMATRIXCURRENT = value.clone();
                 }
            }
        });
        mGamutMappingController.getAnimator().addListener(new AnimatorListenerAdapter() {
            // When an animator is cancelled, Android calls onAnimationCancel before
            // onAnimationEnd. This flag stops a cancelled fade from jumping to its own target.
            private boolean mIsCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsCancelled) {
                    if (dtm != null) {
                         dtm.setColorMatrix(level, endMatrix);
                         if (isNeedCheckEnabled) {
                             sMATRIXCURRENT = endMatrix;
                         }
                    }
                }
                // Runs after both finished and cancelled runs, emptying the controller's slot.
                mGamutMappingController.setAnimator(null);
            }
        });
        mGamutMappingController.getAnimator().start();
    }

    /**
     * Blends element by element: at fraction 0.5, going from 1.0 to 0.92 gives 0.96. Both inputs
     * must hold at least 16 floats.
     */
    private static class ColorMatrixEvaluator implements TypeEvaluator<float[]> {
        /**
         * One buffer serves every evaluation, so each returned array is the same object.
         */
        private float[] mResultMatrix = new float[16];

        @Override
        public float[] evaluate(float fraction, float[] startValue, float[] endValue) {
            for (int i = 0; i < mResultMatrix.length; i++) {
                mResultMatrix[i] = MathUtils.lerp(startValue[i], endValue[i], fraction);
            }
            return mResultMatrix;
        }
    }

    /**
     * Writes the static field. Passing false lets enterGoogleMatrixMode restore inversion again.
     */
    public void setMScreenOff(boolean mScreenOff) {
        this.mScreenOff = mScreenOff;
    }

}
