package com.android.server.enterprise.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/** Small helpers of the enterprise services: key=value property files. */
public final class Utils {
    private static final String TAG = "EnterpriseUtils";

    private Utils() {
    }

    /** The value of key in the property file, or null when the file or the key is missing. */
    public static String readPropertyValue(String key, String filePath) {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(filePath)) {
            properties.load(in);
        } catch (IOException e) {
            return null;
        }
        return properties.getProperty(key);
    }

    /** Sets key to value in the property file, creating the file; false when it cannot be written. */
    public static boolean writePropertyValue(String key, String value, String filePath) {
        Properties properties = new Properties();
        File file = new File(filePath);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + filePath, e);
            }
        } else if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        properties.setProperty(key, value);
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + filePath, e);
            return false;
        }
    }
}
