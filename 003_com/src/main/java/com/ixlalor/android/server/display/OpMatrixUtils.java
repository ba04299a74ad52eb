/*
 * Builds 4x4 color transform matrices as 16-element float arrays, with the color terms in the
 * upper-left 3x3 block, zeros in the rest of the fourth row and column, and 1 in the last slot.
 * Three builders each turn one or two numbers into such a matrix: a night-mode matrix, a
 * color-temperature matrix and a saturation matrix. computerMatrix multiplies two of them so the
 * results can be chained. The methods share no state.
 */
package com.ixlalor.android.server.display;

import android.util.Slog;

public class OpMatrixUtils {

    private static final String TAG = "OpMatrixUtils";

    /**
     * Brightness substituted when the requested night brightness is below 0.30.
     */
    private static final float  DEFAULT_NIGHT_BRIGHTNESS = 0.60f;
    private static final int    DEFAULT_NIGHT_COLORTEMPERA = 30;

    /**
     * Multiplies only the upper-left 3x3 blocks: entry 4*i+j is the sum over k of
     * matrix1[4*i+k]*matrix2[4*k+j] for i, j and k in 0..2. Anything the inputs hold in their
     * fourth row or column is dropped, and the result gets fixed zeros and a trailing 1. Arrays of
     * any length other than 16 yield null, which callers must check. For two diagonal inputs the
     * product stays diagonal, e.g. 0.5 and 0.8 in slot 0 give 0.4.
     */
    public static float[] computerMatrix(float[] matrix1, float[] matrix2) {
        if (matrix1.length != 16 || matrix2.length != 16) {
            return null;
        }

        float mResultMatrix[] = new float[16];

        mResultMatrix[0] = matrix1[0] * matrix2[0] + matrix1[1] * matrix2[4] + matrix1[2] * matrix2[8];
        mResultMatrix[1] = matrix1[0] * matrix2[1] + matrix1[1] * matrix2[5] + matrix1[2] * matrix2[9];
        mResultMatrix[2] = matrix1[0] * matrix2[2] + matrix1[1] * matrix2[6] + matrix1[2] * matrix2[10];
        mResultMatrix[3] = 0;

        mResultMatrix[4] = matrix1[4] * matrix2[0] + matrix1[5] * matrix2[4] + matrix1[6] * matrix2[8];
        mResultMatrix[5] = matrix1[4] * matrix2[1] + matrix1[5] * matrix2[5] + matrix1[6] * matrix2[9];
        mResultMatrix[6] = matrix1[4] * matrix2[2] + matrix1[5] * matrix2[6] + matrix1[6] * matrix2[10];
        mResultMatrix[7] = 0;

        mResultMatrix[8] = matrix1[8] * matrix2[0] + matrix1[9] * matrix2[4] + matrix1[10] * matrix2[8];
        mResultMatrix[9] = matrix1[8] * matrix2[1] + matrix1[9] * matrix2[5] + matrix1[10] * matrix2[9];
        mResultMatrix[10] = matrix1[8] * matrix2[2] + matrix1[9] * matrix2[6] + matrix1[10] * matrix2[10];
        mResultMatrix[11] = 0;

        mResultMatrix[12] = 0;
        mResultMatrix[13] = 0;
        mResultMatrix[14] = 0;
        mResultMatrix[15] = 1;

        return mResultMatrix;
    }

    public static float[] calculateNightMatrix(int colorTempearture, float nightBrightness) {

        // Brightness below 0.30 is replaced by 0.60 and logged; values of 0.30 and above pass
        // through unchanged, so the scale is never below 0.30.
        if (nightBrightness < 0.30f) {
            nightBrightness = DEFAULT_NIGHT_BRIGHTNESS;
            Slog.d(TAG, "parameter error");
        }

        float mNighttMatrix[] = new float[16];

        // Only the diagonal is filled: red is 0.95 times brightness, and green and blue follow
        // quadratics in colorTempearture, also scaled by brightness. For temperature 30 and
        // brightness 0.6, red is 0.57, green (-0.018+0.12+0.723)*0.6 = 0.495 and blue
        // (-0.027+0.252+0.4388)*0.6 = about 0.398, so blue is cut most.
        mNighttMatrix[0] = 0.95f * nightBrightness;
        mNighttMatrix[1] = (float) 0;
        mNighttMatrix[2] = (float) 0;
        mNighttMatrix[3] = (float) 0;

        mNighttMatrix[4] = (float) 0;
        mNighttMatrix[5] = (float) (-0.00002f * colorTempearture * colorTempearture + 0.004f * colorTempearture + 0.723) * nightBrightness;
        mNighttMatrix[6] = (float) 0;
        mNighttMatrix[7] = (float) 0;

        mNighttMatrix[8] = (float) 0;
        mNighttMatrix[9] = (float) 0;
        mNighttMatrix[10] = (float) (-0.00003f * colorTempearture * colorTempearture + 0.008400000398978591 * colorTempearture + 0.4388) * nightBrightness;
        mNighttMatrix[11] = (float) 0;

        mNighttMatrix[12] = (float) 0;
        mNighttMatrix[13] = (float) 0;
        mNighttMatrix[14] = (float) 0;
        mNighttMatrix[15] = (float) 1;

        return mNighttMatrix;

    }

    public static float[] calculateCustomColorTempearMatrix(int colorTempearture) {
        float mNighttMatrix[] = new float[16];
        float r, g, b;
        r = 1; g = 1; b = 1;
        // Temperatures up to 60 keep red at 1 and lower green and blue; above 60, blue stays at 1
        // and red and green follow other quadratics. At 0, green is 0.9593 and blue 0.865. At 60,
        // green is about 1.0001 and blue 0.9946. At 61, red is about 1.0049 and green about
        // 1.0040, so both branches sit close to 1 at the switch.
        if (colorTempearture <= 60) {
            r = 1.0f;
            g = -0.000002f*colorTempearture*colorTempearture+0.0008f*colorTempearture+0.9593f;
            b = -0.000004f*colorTempearture*colorTempearture+0.0023999999f*colorTempearture+0.8650f;
        } else {
            r = 0.000007f*colorTempearture*colorTempearture-0.0026999998f*colorTempearture+1.1436f;
            g = 0.000007f*colorTempearture*colorTempearture-0.0023999999f*colorTempearture+1.1244f;
            b = 1.0f;
        }

        // Only the diagonal carries the channel gains, so each channel is scaled independently.
        mNighttMatrix[0] = r;
        mNighttMatrix[1] = (float) 0;
        mNighttMatrix[2] = (float) 0;
        mNighttMatrix[3] = (float) 0;

        mNighttMatrix[4] = (float) 0;
        mNighttMatrix[5] = g;
        mNighttMatrix[6] = (float) 0;
        mNighttMatrix[7] = (float) 0;

        mNighttMatrix[8] = (float) 0;
        mNighttMatrix[9] = (float) 0;
        mNighttMatrix[10] = b;
        mNighttMatrix[11] = (float) 0;

        mNighttMatrix[12] = (float) 0;
        mNighttMatrix[13] = (float) 0;
        mNighttMatrix[14] = (float) 0;
        mNighttMatrix[15] = (float) 1;

        return mNighttMatrix;

    }

    /**
     * Blends the identity with a matrix whose rows repeat the weights 0.313, 0.545 and 0.142,
     * which sum to 1.0. Each entry is (1 - factor) times its row weight, plus factor on the
     * diagonal. Factor 1 gives the identity and factor 0 the pure weight rows. Factor 0.5 puts
     * 0.6565 in slot 0 and 0.1565 in slots 1 and 2; factor is used exactly as given.
     */
    public static float[] setSaturationColorMartix(float factor) {
        float mSaturationMatrix[] = new float[16];
        mSaturationMatrix[0] = (1 - factor) * 0.313f + factor;
        mSaturationMatrix[1] = (1 - factor) * 0.313f;
        mSaturationMatrix[2] = (1 - factor) * 0.313f;
        mSaturationMatrix[3] = 0;

        mSaturationMatrix[4] = (1 - factor) * 0.545f;
        mSaturationMatrix[5] = (1 - factor) * 0.545f + factor;
        mSaturationMatrix[6] = (1 - factor) * 0.545f;
        mSaturationMatrix[7] = 0;

        mSaturationMatrix[8] = (1 - factor) * 0.142f;
        mSaturationMatrix[9] = (1 - factor) * 0.142f;
        mSaturationMatrix[10] = (1 - factor) * 0.142f + factor;

        mSaturationMatrix[11] = 0;

        mSaturationMatrix[12] = 0;
        mSaturationMatrix[13] = 0;
        mSaturationMatrix[14] = 0;
        mSaturationMatrix[15] = 1;
        return mSaturationMatrix;

    }

}
