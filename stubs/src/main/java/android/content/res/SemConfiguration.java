/*
 * Stand-in for the OEM fields of Configuration: semMobileKeyboardCovered (a keyboard cover is on)
 * and semButtonShapeEnabled (buttons drawn with a background), held per Configuration object.
 */
package android.content.res;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class SemConfiguration {
    private static final Map<Configuration, int[]> sFields = Collections.synchronizedMap(new WeakHashMap<>());

    private SemConfiguration() {
    }

    private static int[] fields(Configuration config) {
        return sFields.computeIfAbsent(config, c -> new int[2]);
    }

    public static void setMobileKeyboardCovered(Configuration config, int covered) {
        fields(config)[0] = covered;
    }

    public static int getMobileKeyboardCovered(Configuration config) {
        return fields(config)[0];
    }

    public static void setButtonShapeEnabled(Configuration config, int enabled) {
        fields(config)[1] = enabled;
    }

    public static int getButtonShapeEnabled(Configuration config) {
        return fields(config)[1];
    }
}
