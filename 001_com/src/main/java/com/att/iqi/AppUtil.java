package com.att.iqi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 * Helper class provide the basic utilities for application-specific data.
 *
 */
public class AppUtil {

    /**
     * The default version string to use when the package manager cannot be retrieved or when the
     * version retrieved is invalid.
     */
    public static final String defaultVersion = "Unknown";

    private static final MessageDigest MESSAGE_DIGEST;
    static {
        try {
            // First check if SHA is available, and throw an illegal state
            // exception if not in the static initializer.
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            MESSAGE_DIGEST = md;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Generate a unique Long App ID using the package name of
     * the application and the installed version of the application.
     *
     * @param packageName Name of the package to calculate the Long App ID
     * @param packageManager Package manager object
     * @return Unique long ID (hash)
     */
    public static long generateLongAppInstanceId(String packageName,
                    PackageManager packageManager) {
        String version = AppUtil.getAppVersion(packageManager, packageName);

        String guid = packageName + version;
        // Hash the string and keep the first 8 bytes of the digest
        byte[] result;
        try {
            byte[] rawGUID = guid.getBytes("UTF-8");

            synchronized (MESSAGE_DIGEST) {
                MESSAGE_DIGEST.reset();
                MESSAGE_DIGEST.update(rawGUID);
                result = MESSAGE_DIGEST.digest();
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        long longAppID = ByteBuffer.wrap(result).getLong();

        if (LogUtil.isLoggingEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("LongAppID for:");
            sb.append(packageName);
            sb.append(" version:");
            sb.append(version);
            sb.append(" is:");
            sb.append(longAppID);
            LogUtil.logd(sb.toString());
        }

        return longAppID;
    }

    /**
     * Get the current application version. Returns the default version if the
     * version cannot be determined.
     *
     * @param packageManager Package manager object to use for package version retrieval
     * @param packageName Name of the package to retrieve the version string
     *
     * @return Installed version of the application being monitored
     */
    public static String getAppVersion(PackageManager packageManager, String packageName) {
        String version = defaultVersion;
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                if (packageInfo != null && packageInfo.versionName != null) {
                    version = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return version;
    }
}
