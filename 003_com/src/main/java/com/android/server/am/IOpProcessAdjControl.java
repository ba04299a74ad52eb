package com.android.server.am;

import android.content.Context;

/**
 * The OEM oom adj adjustments that the OomAdjuster asks for; OpProcessAdjControl implements it.
 */
public interface IOpProcessAdjControl {
    void init(Context context);
    int forImportant(String procName, int curAdj);
    int forForeground(String procName, int curAdj);
}
