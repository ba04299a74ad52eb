/* Stand-in for the knox SDK's secure timer entry: the timer's tag and its trigger time (ms of the secure reference clock). */
package com.samsung.android.knox.securetimer;

public class TimerInfo {
    public String tag;
    public long triggerTime;
}
