/*
 * Stand-in for the OEM members of ActivityOptions that Android 15 lacks: the forced launch windowing mode (wins
 * over the launch windowing mode when not 0) and the side-screen windowing modes of a multi-launch (one per
 * intent). Held beside each ActivityOptions.
 */
package android.app;

import java.util.Map;
import java.util.WeakHashMap;

public final class SemActivityOptions {
    private static final Map<ActivityOptions, SemActivityOptions> sExt = new WeakHashMap<>();

    private int mForceLaunchWindowingMode;
    private int[] mMultiLaunchSideScreenModes;

    public static SemActivityOptions of(ActivityOptions options) {
        synchronized (sExt) {
            return sExt.computeIfAbsent(options, k -> new SemActivityOptions());
        }
    }

    public int getForceLaunchWindowingMode() {
        return mForceLaunchWindowingMode;
    }

    public void setForceLaunchWindowingMode(int windowingMode) {
        mForceLaunchWindowingMode = windowingMode;
    }

    public int[] getMultiLaunchSideScreenModes() {
        return mMultiLaunchSideScreenModes;
    }

    public void setMultiLaunchSideScreenModes(int[] modes) {
        mMultiLaunchSideScreenModes = modes;
    }
}
