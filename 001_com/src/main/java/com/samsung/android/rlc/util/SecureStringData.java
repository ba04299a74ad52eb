/*
 * Holds byte tables that getSecureString turns into text at run time, along with the routine that
 * does it. Each output byte is its input byte XORed with the previous input byte and with a
 * counter. The counter starts at the table's length and rises by one per position. Because of that
 * starting point, a table gives its text only when used whole: trimming, extending or joining
 * tables changes every result byte. Callers pass one of these constants and use the returned
 * String.
 */
package com.samsung.android.rlc.util;

public class SecureStringData {
    // Following strings are obfuscated to hide meaningful strings

    public static final byte[] PREFERENCE = new byte[]{117, 13, 120, 79, 38, 88, 39, 20, 122, 6, 81, 94, 24, 94, 12, 64, 5, 71, 65, 7, 94, 5};
    /**
     * The raw bytes of each table are not the text; passing the table to getSecureString produces
     * it.
     */
    public static final byte[] ACTION_EXTERNAL_ACCESSTOKEN = new byte[]{127, 13, 126, 79, 0, 82, 0, 13, 108, 17, 99, 1, 123, 28,
            119, 16, 18, 126, 19, 127, 10, 104 , 9, 110, 21, 107, 24, 97};
    public static final byte[] ACTION_ACCESSTOKEN_RESPONSE = new byte[]{127, 13, 126, 79, 0, 82, 0, 13, 104, 14, 107, 9, 114, 8, 118,
            18, 117, 29, 125, 124, 30, 106, 11, 104, 19, 104, 13, 127};
    public static final byte[] ACTION_ACCESSTOKEN_RESPONSE_FAIL = new byte[]{123, 13, 122, 79, 60, 82, 60, 13, 108, 14, 111, 9, 126,
            8, 122, 18, 113, 29, 121, 124, 22, 122, 29, 126};
    public static final byte[] ACTION_ACCESSTOKEN_V02_REQUEST = new byte[]{69, 13, 72, 79, 8, 80, 31, 28, 83, 31, 91, 3, 94, 3, 25,
        109, 24, 108, 17, 123, 18, 125, 14, 120, 3, 114, 109, 122, 8, 121, 98, 117, 118, 96, 125, 113, 104, 119};
    public static final byte[] ACTION_ACCESSTOKEN_V02_RESPONSE = new byte[]{68, 3, 71, 67, 5, 90, 20, 20, 90, 9, 76, 23, 75, 17, 10,
            125, 9, 114, 14, 103, 15, 103, 21, 96, 26, 20, 10, 30, 109, 27, 1, 21, 23, 12, 21, 16, 21, 10, 2};
    public static final byte[] COLUMN_OAUTH_TOKEN = new byte[]{101, 15, 118, 15, 105, 50, 77, 55, 64, 61};
    public static final byte[] COLUMN_OAUTH_TOKEN_SECRET = new byte[]{2, 110, 31, 21, 53, 93, 42, 78, 8, 44, 82, 92, 56,
            31, 96, 102};
    public static final byte[] COLUMN_OAUTH_USER_ID = new byte[]{83, 39, 74, 49, 114, 61};
    public static final byte[] COLUMN_OAUTH_VALUE = new byte[]{83, 52, 95, 34, 78};
    public static final byte[] COLUMN_OAUTH_KEY = new byte[]{72, 41, 85};

    public static final byte[] COLUMN_OAUTH_APP_ID = new byte[]{100, 18, 101, 36, 105};

    /**
     * The longest tables here are this one and USERID_URI_S. Their counter climbs from their
     * length, so an edit anywhere shifts nothing else, but it does change that byte's output and
     * the next one.
     */
    public static final byte[] TOKEN_URI_S = new byte[]{92, 115, 92, 106, 76, 102, 87, 43, 67, 36, 14, 43, 13, 111, 77, 112, 79, 49, 3,
            62, 3, 35, 19, 43, 8, 32, 11, 62, 19, 38, 31, 36, 9, 71, 73, 88, 75, 76, 70, 78, 93, 80, 87, 73, 82, 76, 78, 86, 80,
            68, 80, 80, 12, 27, 28, 15, 28, 1, 22, 24, 10, 23, 6};
    public static final byte[] USERID_URI_S = new byte[]{94, 15, 94, 106, 78, 98, 85, 43, 65, 40, 12, 43, 15, 107, 79, 112, 77, 45, 1,
            62, 1, 39, 17, 43, 10, 44, 9, 62, 17, 34, 29, 36, 11, 123, 75, 88, 73, 72, 68, 78, 95, 92, 85, 73, 80, 72, 76, 86,
            82, 88, 82, 80, 14, 21, 2, 19, 8, 10, 20, 24, 24};


    public static final byte[] EXTRA_APP_ID = new byte[]{68, 18, 69, 4, 73};
    public static final byte[] EXTRA_APP_SECRET = new byte[]{72, 18, 73, 22, 94, 19, 78, 27, 94};

    public static final byte[] EXTRA_KEY_CLIENT_ID = new byte[]{106, 12, 110, 7, 100, 30, 78, 55, 66};
    public static final byte[] EXTRA_KEY_CLIENT_SECRET = new byte[]{110, 12, 106, 31, 96, 6, 74, 45, 93, 40, 77, 48, 93};
    public static final byte[] EXTRA_KEY_OSP_VER = new byte[]{72, 19, 74, 31, 66, 11, 84};
    public static final byte[] EXTRA_KEY_MYPACKAGE = new byte[]{100, 23, 108, 1, 111, 10, 100, 19, 103};
    public static final byte[] EXTRA_KEY_MODE = new byte[]{73, 3, 65, 3};
    public static final byte[] EXTRA_KEY_ADDITIONAL = new byte[]{107, 4, 108, 8, 114, 20, 107, 20, 103, 24};
    public static final byte[] EXTRA_KEY_EXPIRED_ACCESS_TOKEN = new byte[]{113, 28, 122, 4, 110, 18, 108, 40, 85, 43, 86, 44, 127,
            45, 80, 7, 76, 2, 65, 8};
    public static final byte[] EXTRA_VALUE_OSP_02 = new byte[]{73, 29, 69, 19, 41, 16};
    public static final byte[] EXTRA_VALUE_HIDE_NOTIFICATION = new byte[]{85, 2, 89, 60, 66, 46, 66, 50, 94, 62, 80, 59, 83, 45, 79,
            44, 79, 62, 70, 63, 90, 32, 76, 42, 90, 63, 93, 41, 68};


    public static final byte[] EXTRA_KEY_RESULT_CODE = new byte[]{121, 16, 110, 21, 118, 18, 92, 45, 81, 33, 81};
    public static final byte[] EXTRA_KEY_ACCESSTOKEN = new byte[]{109, 3, 110, 4, 103, 5, 72, 47, 84, 42, 89, 32};
    public static final byte[] EXTRA_KEY_USER_ID = new byte[]{114, 9, 101, 29, 73, 44, 69};
    public static final byte[] EXTRA_KEY_BIRTHDAY = new byte[]{106, 10, 114, 13, 105, 0, 111, 25};
    public static final byte[] EXTRA_KEY_EMAIL_ID = new byte[]{109, 9, 98, 0, 96, 50, 85, 62};
    public static final byte[] EXTRA_KEY_MCC = new byte[]{110, 9, 111};
    public static final byte[] EXTRA_KEY_SERVER_URL = new byte[]{121, 23, 105, 18, 121, 4, 75, 47, 79, 48};
    public static final byte[] EXTRA_KEY_API_SERVER_URL = new byte[]{111, 16, 105, 39, 70, 48, 86, 53, 70, 35, 100, 8, 96, 23};
    public static final byte[] EXTRA_KEY_AUTH_SERVER_URL = new byte[]{110, 11, 110, 20, 88, 63, 79, 43, 74, 55, 92, 25, 119, 25, 104};
    public static final byte[] EXTRA_KEY_CC = new byte[]{97, 1};
    public static final byte[] EXTRA_KEY_DEVICE_PHYSICAL_ADDRESS = new byte[]{120, 0, 104, 30, 93, 25, 100, 55, 123, 39, 114, 60,
            119, 63, 121, 13, 64, 9, 67, 30, 75, 9, 72, 36, 100, 52, 122, 57};
    public static final byte[] EXTRA_KEY_ERROR_MESSAGE = new byte[]{104, 20, 105, 22, 117, 56, 70, 55, 81, 52, 66, 61, 65};

    public static final byte[] PREF_KEY_ACCOUNTEMAIL = new byte[]{108, 1, 109, 18, 118, 10, 109, 38, 86, 45, 91, 42, 95};
    public static final byte[] PREF_KEY_TOKEN = new byte[]{113, 24, 116, 25, 126};
    public static final byte[] PREF_KEY_SECRET = new byte[]{117, 23, 124, 7, 104, 23};
    public static final byte[] PREF_KEY_USERID = new byte[]{115, 7, 106, 17, 114, 29};
    /**
     * These bytes match EXTRA_KEY_SERVER_URL and PREF_KEY_SERVERURL2, so all three constants
     * produce the same string.
     */
    public static final byte[] PREF_KEY_SERVERURL = new byte[]{121, 23, 105, 18, 121, 4, 75, 47, 79, 48};
    public static final byte[] PREF_KEY_SERVERURL2 = new byte[]{121, 23, 105, 18, 121, 4, 75, 47, 79, 48};
    public static final byte[] PREF_KEY_DEVICE_PHYSICAL_ADDRESS = new byte[]{71, 19, 87};

    public static final byte[] SAMSUNG_ACCOUNT_TYPE = new byte[]{113, 13, 116, 79, 54, 82, 58, 13, 118, 29, 113, 66, 47, 89, 30, 81, 26, 87};

    public static final byte[] CONTENT_ENCRYPT_KEY_SEED_TEXT = new byte[]{94, 15, 94, 42, 78, 34, 85, 46, 78, 38, 66, 56, 72, 50, 77,
            62, 88, 51, 69, 42, 72, 63, 73, 57, 83, 49, 67, 35, 78};

    public static final byte[] PHONE = new byte[]{117, 27, 115, 21, 121};
    public static final byte[] TELEPHONY_MGR = new byte[]{67, 14, 78, 25, 80, 30, 82, 85, 11, 69, 5, 77, 19, 84, 11, 84, 31, 2, 98,
            50, 104, 58, 114, 35, 118, 35, 102, 22, 73, 24, 57, 31, 56, 9};
    public static final byte[] CONTEXT = new byte[]{118, 0, 125, 21, 97, 20, 109, 93, 33, 110, 33, 119, 49, 123, 42, 34, 70, 1, 70, 24, 86,
            2, 91};
    public static final byte[] STRING = new byte[]{122, 10, 110, 28, 38, 95, 40, 81, 46, 25, 80, 63, 81, 37, 85, 45};
    public static final byte[] MD5 = new byte[]{78, 14, 62};
    public static final byte[] GET_SYSTEM_SERVICE = new byte[]{119, 3, 101, 37, 72, 46, 76, 62, 75, 1, 126, 23, 125, 9, 116, 14};
    public static final byte[] GET_DEVICE_ID = new byte[]{108, 5, 124, 54, 92, 58, 66, 51, 69, 24, 105};

    // Each byte is XORed with the previous encoded byte and a counter starting at the length.
    public static String getSecureString(byte[] key) {
        // The output is as long as the input. An empty table gives an empty string, and a null
        // table throws NullPointerException at key.length.
        byte[] baRet = new byte[key.length];
        int iIndex = 0;
        // The (byte) cast leaves lengths up to 127 unchanged. Every table here is shorter than 128
        // bytes, so the counter starts at the plain length.
        int iIndex2 = (byte) key.length;
        // Holds the previous input byte. It is 0 at the first position, so only the counter
        // affects the first byte.
        int iIndex3 = 0;

        while (iIndex < key.length) {
            // With the invented input {5, 9}, the length is 2. The first byte is 5 ^ 0 ^ 2 = 7 and
            // the second is 9 ^ 5 ^ 3 = 15.
            baRet[iIndex] = (byte) (key[iIndex] ^ iIndex3);
            baRet[iIndex] = (byte) (iIndex2 ^ baRet[iIndex]);
            // Chains on the input byte, not the output byte, so changing one table byte changes
            // that output byte and the next one.
            iIndex3 = key[iIndex];
            iIndex++;
            // The counter is an int and keeps rising. Only its low eight bits reach the stored
            // byte after the (byte) cast.
            iIndex2++;
        }
        // new String(byte[]) decodes with the platform's default charset, so any result byte
        // outside ASCII depends on that setting.
        return new String(baRet);
    }
}
