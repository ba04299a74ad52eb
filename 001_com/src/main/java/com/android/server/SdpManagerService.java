package com.android.server;

import java.lang.reflect.Array;
import java.security.SecureRandom;

/** The knox sensitive data protection (SDP) service; here its helpers that the lock settings code uses. */
public class SdpManagerService {
    /** Checks and key material of the SDP code. */
    public static class SecureUtil {
        private static final SecureRandom sRandom = new SecureRandom();

        /** True for null and for an array without elements. */
        public static boolean isEmpty(Object value) {
            return value == null || (value.getClass().isArray() && Array.getLength(value) == 0);
        }

        public static byte[] generateRandomBytes(int length) {
            byte[] bytes = new byte[length];
            sRandom.nextBytes(bytes);
            return bytes;
        }
    }
}
