/*
 * Reads a battery-current setting from the project configuration once, at construction, and keeps
 * a sign and a divisor. getValue then uses them to rescale raw current readings. An empty or
 * missing setting is treated as "X", which turns correction off.
 */
package com.ralneza.Utils;

import android.text.TextUtils;
import android.util.Log;

public class BatteryCurrentCorrection {
    private static final String TAG = "BatteryCurrentCorrection";
    private boolean mIsBatteryCurrentCorrection = false;
    private int mBatteryCurSign = 0;
    private long mBatteryCurUnit = 0;

    public BatteryCurrentCorrection() {
        int configItemValuesForBatteryCurrentCorrection = 15;
        String batCurOrientation = ProjectConfigManager.getInstance().GetItemValueByConfigList(configItemValuesForBatteryCurrentCorrection);

        if (TextUtils.isEmpty(batCurOrientation)) {
            batCurOrientation = "X";
        }

        // Only "+" and "-" enable correction. They differ only in sign, and both divide by 1000.
        // Any other value, including "X", leaves correction off.
        switch (batCurOrientation) {
            case "+":
                mBatteryCurSign = -1;
                mBatteryCurUnit = 1000;
                mIsBatteryCurrentCorrection = true;
                break;
            case "-":
                mBatteryCurSign = 1;
                mBatteryCurUnit = 1000;
                mIsBatteryCurrentCorrection = true;
                break;
            case "X":
            default:
                mIsBatteryCurrentCorrection = false;
                break;
        }

        Log.i(TAG, "mBatteryCurSign = " + mBatteryCurSign + ",mBatteryCurUnit = " + mBatteryCurUnit + ",mIsBatteryCurrentCorrection = " + mIsBatteryCurrentCorrection);
    }

    /**
     * With correction on, the int is promoted to long, multiplied by the sign, divided by 1000
     * with truncation toward zero, and cast back. With "+", an input of 1500 gives -1 and an input
     * of 999 gives 0. With correction off, the result is always 0.
     */
    public int getValue(int initValue) {
        int returnValue = 0;

        if (mIsBatteryCurrentCorrection) {
            returnValue = (int) (mBatteryCurSign * initValue / mBatteryCurUnit);
        }

        return returnValue;
    }
}
