/*
 * Holds error and result codes for moving files, plus a check that rejects Android package files
 * by extension.
 */
package com.android.server.bridge.util;

import android.util.secutil.Log;

public class FileUtils {

    public static final int MOVE_TO_KNOX_FILES_SIZE = 200;

    public static final int NOTIFICATION_ID_MOVE_TO_KNOX = 105;

    /**
     * Negated Linux errno values, such as -2 for no such file; ENOSPCPOSITIVE is the positive form
     * of the no-space code.
     */
    public static final int ENOENT = -2;
    public static final int ENAMETOOLONG = -36;
    public static final int EACCES = -13;
    public static final int ENOSPC = -28;
    public static final int ENOSPCPOSITIVE = 28;

    public static final int EBUSY = -16;

    public static final int SUCCESS = 0;
    /**
     * These large negative values stay clear of the errno range above.
     */
    public static final int POLICY_NOT_ALLOWED = -1000000;
    public static final int REGISTRATION_EXCEPTION = -1000001;
    public static final int REMOTE_EXCEPTION = -1000002;
    public static final int UNDEFINED = -999999;

    /**
     * Reasons for a failed move, numbered 0 to 14, with 0 meaning no error.
     */
    public static final int FAIL_ERROR_CODE_NOT_ERROR = 0;
    public static final int FAIL_ERROR_CODE_CONTAINER_STATE_PROBLEM = 1;
    public static final int FAIL_ERROR_CODE_CANCELED = 2;
    public static final int FAIL_ERROR_CODE_SRCDIR_REMOVE_FAIL = 3;
    public static final int FAIL_ERROR_CODE_NOT_ALLOWED_SRCPATH = 4;
    public static final int FAIL_ERROR_CODE_NOT_ALLOWED_FILENAME = 5;
    public static final int FAIL_ERROR_CODE_SRC_NOT_EXIST = 6;
    public static final int FAIL_ERROR_CODE_FILE_MOVE_FAIL = 7;
    public static final int FAIL_ERROR_CODE_STORAGE_FULL = 8;
    public static final int FAIL_ERROR_CODE_FILE_MOVE_ONGOING = 9;
    public static final int FAIL_ERROR_CODE_REMOTE_EXCEPTION = 10;
    public static final int FAIL_ERROR_CODE_POLICY_NOT_ALLOWED = 11;
    public static final int FAIL_ERROR_CODE_FILE_REGISTRATION_EXCEPTION = 12;
    public static final int FAIL_ERROR_CODE_PERMISSIONS_DENIED = 13;
    public static final int FAIL_ERROR_CODE_FILE_NAME_TOO_LONG = 14;

    private static final String TAG = "FileUtils";

    public static boolean isAllowedFileName(String fileNamWithExt) {
        // Only the text after the last dot counts, so "a.apk.zip" is judged by "zip" and allowed;
        // a null name throws.
        int indexOfDot = fileNamWithExt.lastIndexOf(".");

        if (indexOfDot == -1) {
            return true;
        }

        String fileExtName = fileNamWithExt.substring(indexOfDot + 1, fileNamWithExt.length());
        // Lowercasing makes "Setup.APK" match "apk" and be refused; a trailing dot leaves an empty
        // extension, which is allowed.
        fileExtName = fileExtName.toLowerCase();

        if ("apk".equals(fileExtName)) {
            Log.d(TAG, " Not Allowed fileExtName   : " + fileExtName);
            return false;
        } else {
            Log.d(TAG, " Allowed fileExtName   : " + fileExtName);
            return true;
        }
    }
}
