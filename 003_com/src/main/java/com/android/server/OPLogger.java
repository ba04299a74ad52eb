package com.android.server;

/** Logging of the power and diagnosis services whose debug lines can be switched on at run time. */
public final class OPLogger {
    private OPLogger() {
    }

    /** Slog whose debug lines print only while isLoggable is on. */
    public static final class Slog {
        public static boolean isLoggable = android.os.Build.IS_DEBUGGABLE;

        private Slog() {
        }

        public static void enableDebug(boolean enable) {
            isLoggable = enable;
        }

        public static void d(String tag, String msg) {
            if (isLoggable) {
                android.util.Slog.d(tag, msg);
            }
        }

        public static void w(String tag, String msg) {
            android.util.Slog.w(tag, msg);
        }

        public static void e(String tag, String msg) {
            android.util.Slog.e(tag, msg);
        }

        public static void e(String tag, String msg, Throwable tr) {
            android.util.Slog.e(tag, msg, tr);
        }
    }
}
