package com.ralneza.Utils;

import android.os.SystemProperties;

/**
 * The debug config tool's settings that the power log reads: whether it has logcat's main buffer
 * captured, which it tells through the property persist.sys.fih.logcat_main ("1" or "true").
 */
public final class DbgConfig {
    private static final DbgConfig sInstance = new DbgConfig();

    private DbgConfig() {
    }

    public static DbgConfig getInstance() {
        return sInstance;
    }

    public boolean isLogcatMainOn() {
        String value = SystemProperties.get("persist.sys.fih.logcat_main", "0");
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
