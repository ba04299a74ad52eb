/*
 * Stand-in for the OEM framework's com.samsung.android.multiwindow.MultiWindowLogger: usage logging
 * of the multi-window features to the OEM's analytics, which is outside this program; the entries go
 * to the log.
 */
package com.samsung.android.multiwindow;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class MultiWindowLogger {
    public static void insertLogForDeX(Context context, String[] features, String[] extras) {
        Log.i("MultiWindowLogger", "DeX " + Arrays.toString(features) + " " + Arrays.toString(extras));
    }
}
