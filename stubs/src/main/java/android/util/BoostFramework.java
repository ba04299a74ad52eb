/*
 * Stand-in for the chip vendor's perf-lock client (android.util.BoostFramework). No CPU governor is
 * driven: the stand-in holds the last acquired lock until it is released.
 */
package android.util;

import java.util.Arrays;

public class BoostFramework {
    private static int sNextHandle = 1;
    private int mHandle = -1;

    /** Acquires a perf lock with the given resource/value pairs for duration ms (0: until released). */
    public int perfLockAcquire(int duration, int... list) {
        synchronized (BoostFramework.class) {
            mHandle = sNextHandle++;
        }
        Slog.d("BoostFramework", "acquire " + mHandle + " " + duration + " " + Arrays.toString(list));
        return mHandle;
    }

    /** Releases the held lock: 0, or -1 when none is held. */
    public int perfLockRelease() {
        if (mHandle == -1) {
            return -1;
        }
        mHandle = -1;
        return 0;
    }
}
