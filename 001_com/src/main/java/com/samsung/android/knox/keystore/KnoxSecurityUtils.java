package com.samsung.android.knox.keystore;

/** Helpers of the knox key specs: id validation and defensive copies. */
public final class KnoxSecurityUtils {
    private KnoxSecurityUtils() {
    }

    /** True when every character is printable ASCII (space to '~'). */
    public static boolean isPrintable(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < ' ' || c > '~') {
                return false;
            }
        }
        return true;
    }

    public static String[] cloneIfNotNull(String[] array) {
        return array == null ? null : array.clone();
    }

    public static boolean[] cloneIfNotNull(boolean[] array) {
        return array == null ? null : array.clone();
    }

    public static byte[] cloneIfNotNull(byte[] array) {
        return array == null ? null : array.clone();
    }
}
