/*
 * Stand-in for the OEM framework's com.samsung.android.feature.SemFloatingFeature: the device's
 * feature list, read from an XML file of <FEATURE_NAME>value</FEATURE_NAME> entries. The file is
 * /system/etc/floating_feature.xml below program.root (read again when it changes), or the one the
 * system property "floating_feature.file" names.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SemFloatingFeature {
    private static final Pattern ENTRY = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private final String mFile;
    /** The file with its time and size when read: a changed file is read again. */
    private String mStamp = "";
    private final Map<String, String> mFeatures = new HashMap<>();

    SemFloatingFeature(String file) {
        mFile = file;
        try {
            Matcher m = ENTRY.matcher(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            while (m.find()) {
                mFeatures.put(m.group(1), m.group(2).trim());
            }
        } catch (IOException | RuntimeException e) {
            // no feature file: every feature is off
        }
    }

    /** The feature list of the file that is set now (read again when the setting changes). */
    public static synchronized SemFloatingFeature getInstance() {
        // The device file below program.root; the property "floating_feature.file" may name another file.
        String file = SystemProperties.get("floating_feature.file", "");
        if (file.isEmpty()) {
            file = System.getProperty("program.root", "") + "/system/etc/floating_feature.xml";
        }
        java.io.File f = new java.io.File(file);
        String stamp = file + ":" + f.lastModified() + ":" + f.length();
        if (sInstance == null || !sInstance.mStamp.equals(stamp)) {
            sInstance = new SemFloatingFeature(file);
            sInstance.mStamp = stamp;
        }
        return sInstance;
    }

    private static SemFloatingFeature sInstance;

    public boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        String value = mFeatures.get(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public String getString(String name) {
        return getString(name, "");
    }

    public String getString(String name, String defaultValue) {
        String value = mFeatures.get(name);
        return value == null ? defaultValue : value;
    }

    public int getInt(String name, int defaultValue) {
        try {
            return Integer.parseInt(mFeatures.get(name));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
