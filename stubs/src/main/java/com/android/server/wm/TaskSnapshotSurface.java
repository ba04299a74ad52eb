/*
 * Stand-in for the part of Android R's TaskSnapshotSurface (gone from the system server in Android
 * 15, where the shell draws snapshot starting windows) that the OEM online config tunes: how long a
 * snapshot whose size does not match the task is shown at least.
 */
package com.android.server.wm;

public final class TaskSnapshotSurface {
    /** Minimum time a size-mismatched snapshot stays, in ms. */
    public static long SIZE_MISMATCH_MINIMUM_TIME_MS = 450;

    private TaskSnapshotSurface() {
    }
}
