/*
 * Builds, once per process, an index of per-locale configuration entries parsed from XML files in
 * the etc config directories of system_ext and product, and answers which app info customizations
 * apply to the one locale chosen at construction. The constructor resolves that locale, then reads
 * both directories in order. Each file must have the expected root tag, and every locale element
 * merges its app-info-customization children into the list kept for that locale name, so entries
 * from several files and both directories accumulate. The map is filled during construction and
 * afterwards is only read, by getAppInfoCustomizations and dump.
 */
package com.ixlalor.android.server.heytapbusiness;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.Xml;

import com.android.internal.util.XmlUtils;
import com.ixlalor.android.heytapbusiness.HeytapConfiguration;
import com.ixlalor.android.heytapbusiness.appinfocustomization.AppInfoCustomization;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import libcore.io.IoUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser and Container of users' customized system configuration.
 *
 * @hide
 */
public class OpSystemConfig implements IBusiness {

    private static final String TAG = "OpSystemConfig";

    private static final String TAG_ONEPLUS_CONFIG = "oneplus-config";
    private static final String TAG_LOCALE = "locale";
    private static final String TAG_APP_INFO_CUSTOMIZATION = "app-info-customization";
    private static final String TAG_LABEL = "label";
    private static final String TAG_ICON = "icon";
    private static final String TAG_REMOVE_LAUNCHER_CATEGORY = "remove-launcher-category";

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile OpSystemConfig sInstance;

    /**
     * Only printed by dump; the locale string, not this flag, decides which entries apply.
     */
    private int mBuildFlag;
    /**
     * May stay null when the name passed in is "default" and neither feature check succeeds.
     * Lookups then find nothing, because readLocale never stores an empty name.
     */
    private String mLocale;
    /**
     * Keyed by the name attribute of each locale element, including locales other than mLocale,
     * all of which dump prints.
     */
    private ArrayMap<String, List<HeytapConfiguration>> mHeytapConfigurations = new ArrayMap();

    /**
     * Get an instance of this config
     *
     * @return OpSystemConfig
     */
    public static OpSystemConfig getInstance(int buildFlag, String locale) {
        // Only the first call's arguments matter; later calls return the existing instance and
        // ignore buildFlag and locale. If the constructor throws, nothing is stored and the next
        // call tries again.
        if (sInstance == null) {
            synchronized (OpSystemConfig.class) {
                if (sInstance == null) {
                    sInstance =new OpSystemConfig(buildFlag, locale);
                }
            }
        }
        return sInstance;
    }

    /**
     * Get app info customization configurations
     *
     * @return customizations
     */
    public List<AppInfoCustomization> getAppInfoCustomizations() {
        // Returns null, not an empty list, when mLocale has no entry or none of its entries is an
        // AppInfoCustomization. The list is created only on the first match.
        List<HeytapConfiguration> configurations = mHeytapConfigurations.get(mLocale);
        List<AppInfoCustomization> appInfoCustomizations = null;
        if (configurations != null && !configurations.isEmpty()) {
            for (HeytapConfiguration configuration : configurations) {
                if (configuration instanceof AppInfoCustomization) {
                    if (appInfoCustomizations == null) {
                        appInfoCustomizations = new ArrayList<>();
                    }
                    appInfoCustomizations.add((AppInfoCustomization)configuration);
                }
            }
        }
        return appInfoCustomizations;
    }

    /** A device directory below the program's root (JVM property program.root, empty on a device). */
    private static File onDevice(File dir) {
        // For example, with program.root set to /tmp/root and dir /product, the result is
        // /tmp/root/product; when the property is unset, the path is unchanged.
        return new File(System.getProperty("program.root", "") + dir.getPath());
    }

    /**
     * Creates a new instance.
     */
    private OpSystemConfig(int buildFlag, String locale) {
        mBuildFlag = buildFlag;
        // The match ignores case, so "Default" also triggers the feature checks, which try "china"
        // before "global". Any other name, including "NULL", is used as the locale as it is.
        if ("default".equalsIgnoreCase(locale)) {
            if (OpFeatures.isSupport(new int[]
                    { 0 })) {
                mLocale = "china";
            } else if (OpFeatures.isSupport(new int[]
                    { 1 })) {
                mLocale = "global";
            }
        } else {
            mLocale = locale;
        }


        // Read configuration for /system_ext/etc/oneplus-config
        int systemExtFlag = 0;
        // system_ext is read before product, and both add to the same per-locale lists. A package
        // customized for the same locale in both directories therefore throws
        // IllegalStateException, which propagates out of this constructor.
        readCustomSystemConfig(Environment.buildPath(
                onDevice(Environment.getSystemExtDirectory()), "etc", "oneplus-config"), systemExtFlag);

        // Read configuration for /product/etc/oneplus-config
        int produceFlag = 0;
        readCustomSystemConfig(Environment.buildPath(
                onDevice(Environment.getProductDirectory()), "etc", "oneplus-config"), produceFlag);

        // On debuggable builds, every parsed entry of every locale is logged once here.
        if (Build.IS_DEBUGGABLE) {
            for (Map.Entry<String, List<HeytapConfiguration>> entry : mHeytapConfigurations.entrySet()) {
                List<HeytapConfiguration> configurations = entry.getValue();
                if (configurations != null && !configurations.isEmpty()) {
                    for (HeytapConfiguration configuration : configurations) {
                        Slog.d(TAG, configuration.toString());
                    }
                }
            }
        }
    }

    /**
     * A missing, non-directory or unreadable directory is skipped with a warning. Inside it, only
     * readable regular files whose path ends in ".xml" (case-sensitive) are parsed, and
     * subdirectories are not entered.
     */
    private void readCustomSystemConfig(File configDir, int flags) {
        if (!configDir.exists() || !configDir.isDirectory()) {
            Slog.w(TAG, "No directory " + configDir + ", skipping");
            return;
        }

        if (!configDir.canRead()) {
            Slog.w(TAG, "Directory " + configDir + " cannot be read");
            return;
        }

        // Iterate over the files in the directory and scan .xml files
        for (File f : configDir.listFiles()) {
            if (f.isFile()) {
                if (!f.getPath().endsWith(".xml")) {
                    Slog.i(TAG, "Non-xml file " + f + " in " + configDir + " directory, ignoring");
                    continue;
                }
                if (!f.canRead()) {
                    Slog.w(TAG, "Custom config file " + f + " cannot be read");
                    continue;
                }
                readCustomConfigFromXml(f, flags);
            }
        }
    }

    /**
     * Parses one file. A parse or I/O error is logged and ends only this file; entries already
     * stored from it stay in the map, and the reader is closed in every case.
     */
    private void readCustomConfigFromXml(File configFile, int flags) {
        FileReader configReader;
        try {
            configReader = new FileReader(configFile);
        } catch (FileNotFoundException e) {
            Slog.w(TAG, "Couldn't find or open custom config file " + configFile);
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(configReader);

            int type;
            // Skips the prolog, comments and text up to the first start tag; reaching the end
            // first means the file has no root element.
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                ;
            }
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }
            final String firstElementName = parser.getName();
            // A file with any other root is rejected as a whole.
            if (!TAG_ONEPLUS_CONFIG.equals(firstElementName)) {
                throw new XmlPullParserException(
                        "Unexpected start tag in " + configFile + ": found " + firstElementName
                                + ", expected '" + TAG_ONEPLUS_CONFIG + "'");
            }
            // XmlUtils.nextElement moves to the next start tag at any depth, so locale elements
            // are found wherever they sit under the root. Other elements are passed over, and
            // their children are then visited in turn.
            while (true) {
                XmlUtils.nextElement(parser);
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                final String name = parser.getName();
                if (name == null) {
                    // For some reason we were lacking a name for this tag, skip it
                    XmlUtils.skipCurrentTag(parser);
                    continue;
                }
                switch (name) {
                    // Only locale is handled here. readLocale consumes its children, so this loop
                    // does not see them again.
                    case TAG_LOCALE:
                        readLocale(parser);
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            Slog.e(TAG, "readCustomConfigFromXml() got XmlPullParserException...", e);
        } catch (IOException e) {
            Slog.e(TAG, "readCustomConfigFromXml() got IOException...", e);
        } finally {
            IoUtils.closeQuietly(configReader);
        }
    }

    private void readLocale(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        // Without a name, the element's children are left unread. The outer loop then visits them,
        // but app-info-customization is not handled there, so they are ignored.
        String locale = parser.getAttributeValue(null, "name");
        if (TextUtils.isEmpty(locale)) {
            Slog.w(TAG, "name is required for <" + TAG_LOCALE + "> in "
                    + parser.getPositionDescription());
            return;
        }
        List<HeytapConfiguration> configurations;
        // This lock matches the one dump holds while it iterates the map on a binder thread.
        synchronized (mHeytapConfigurations) {
            configurations = mHeytapConfigurations.get(locale);
        }
        // A second locale element with the same name, in this file or another, appends to the
        // existing list, which is put back below.
        if (configurations == null) {
            configurations = new ArrayList<>();
        }
        // nextElementWithin returns each direct child's start tag until the end tag at this depth,
        // leaving the parser on locale's end tag for the outer loop.
        int depth = parser.getDepth();
        while (XmlUtils.nextElementWithin(parser, depth)) {
            String sub = parser.getName();
            if (TAG_APP_INFO_CUSTOMIZATION.equals(sub)) {
                readAppInfoCustomization(parser, locale, configurations);
            }
        }
        synchronized (mHeytapConfigurations) {
            mHeytapConfigurations.put(locale, configurations);
        }
    }

    private void readAppInfoCustomization(XmlPullParser parser, String locale,
            List<HeytapConfiguration> configurations) throws IOException, XmlPullParserException {
        // Without a package the element is skipped; nextElementWithin in the caller passes over
        // its children, so none of them are read.
        String packageName = parser.getAttributeValue(null, "package");
        if (TextUtils.isEmpty(packageName)) {
            Slog.w(TAG, "package is required for <" + TAG_APP_INFO_CUSTOMIZATION + "> in "
                    + parser.getPositionDescription());
            return;
        }
        // Duplicates are checked against the whole locale list, which can also hold entries from
        // earlier files. A repeat throws IllegalStateException, which readCustomConfigFromXml does
        // not catch.
        for (HeytapConfiguration configuration : configurations) {
            if (configuration instanceof AppInfoCustomization
                    && packageName.equals(((AppInfoCustomization)configuration).packageName)) {
                throw new IllegalStateException(
                        "Duplicate app info customization for " + packageName);
            }
        }
        AppInfoCustomization appInfoCustomization = new AppInfoCustomization();
        appInfoCustomization.locale = locale;
        appInfoCustomization.packageName = packageName;
        int depth = parser.getDepth();
        // A later label, icon or remove-launcher-category child overwrites an earlier one. A child
        // missing its required attribute is logged and leaves the field unset.
        while (XmlUtils.nextElementWithin(parser, depth)) {
            String sub = parser.getName();
            if (TAG_LABEL.equals(sub)) {
                String labelResName = parser.getAttributeValue(null, "name");
                if (TextUtils.isEmpty(labelResName)) {
                    Slog.w(TAG, "name is required for <" + TAG_LABEL + "> in "
                            + parser.getPositionDescription());
                } else {
                    appInfoCustomization.labelResName = labelResName;
                }
            } else if (TAG_ICON.equals(sub)) {
                String iconResName = parser.getAttributeValue(null, "name");
                if (TextUtils.isEmpty(iconResName)) {
                    Slog.w(TAG, "name is required for <" + TAG_ICON + "> in "
                            + parser.getPositionDescription());
                } else {
                    appInfoCustomization.iconResName = iconResName;
                }
            } else if (TAG_REMOVE_LAUNCHER_CATEGORY.equals(sub)) {
                String removeFromActivity =
                        parser.getAttributeValue(null, "remove-from-activity");
                String activityName =
                        parser.getAttributeValue(null, "activity");
                if (TextUtils.isEmpty(activityName)) {
                    Slog.w(TAG, "activity is required for <" + TAG_REMOVE_LAUNCHER_CATEGORY
                            + "> in " + parser.getPositionDescription());
                } else {
                    // An absent attribute means true. Otherwise Boolean.valueOf gives true only
                    // for "true" in any case, so "yes" or "1" yields false.
                    appInfoCustomization.removeFromActivity = removeFromActivity == null ? true
                            : Boolean.valueOf(removeFromActivity);
                    appInfoCustomization.activityName = activityName;
                }
            }
        }
        // The customization is added even when no child set any field, leaving only locale and
        // package filled in.
        configurations.add(appInfoCustomization);
    }

    /**
     * First states which locale and flag are in effect, then lists every parsed locale with its
     * entries' toString output.
     */
    public void dump(PrintWriter pw) {
        synchronized (mHeytapConfigurations) {
            pw.println("heytapConfigurations={");
            pw.println("  " + mLocale + "(" + mBuildFlag + ") is taking effect");
            pw.println();
            for (Map.Entry<String, List<HeytapConfiguration>> entry : mHeytapConfigurations.entrySet()) {
                pw.println("  " + entry.getKey() + "[");
                List<HeytapConfiguration> configurations = entry.getValue();
                if (configurations != null && !configurations.isEmpty()) {
                    for (HeytapConfiguration configuration : configurations) {
                        pw.println("    " + configuration.toString());
                    }
                }
                pw.println("  ]");
            }
            pw.println("}");
        }
    }
}
