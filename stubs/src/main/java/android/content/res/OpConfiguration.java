/*
 * Stand-in for the OEM member Configuration.mOpExtraConfiguration: the extra configuration that
 * belongs to one Configuration object, made on first use.
 */
package android.content.res;

import java.util.Map;
import java.util.WeakHashMap;

public final class OpConfiguration {
    private static final Map<Configuration, OnePlusExtraConfiguration> sExtras = new WeakHashMap<>();

    private OpConfiguration() {
    }

    public static synchronized OnePlusExtraConfiguration getExtraConfiguration(Configuration config) {
        return sExtras.computeIfAbsent(config, c -> new OnePlusExtraConfiguration());
    }
}
