/*
 * Keeps three package lists together with an enabled flag and a force-override flag, persists them
 * as XML in a data file, and reports enabled-state changes through a FeatureStateListener. On
 * construction it loads the stored file and, unless force override is set, merges in a local
 * whitelist file from the system_ext etc directory. After initOpenIdOnlineConfig, online config
 * arrives as JSON, is grouped by type and handed to the same writer. That writer either replaces
 * or appends to the in-memory lists and then rewrites the whole file. mConfigLock guards the load,
 * merge and update paths and the list part of the dump.
 */
package com.ixlalor.android.server.openid;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.Context;
import android.os.Environment;
import android.os.FileUtils;
import android.os.SystemProperties;
import android.util.ArrayMap;
import android.util.AtomicFile;
import android.util.Slog;
import android.util.Xml;

import com.ixlalor.config.ConfigObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import libcore.io.IoUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class OpenIdWhitelistManager {

    private static final boolean DEBUG = OpOpenIdManagerService.DEBUG;
    private static final String TAG = OpOpenIdManagerService.TAG;

    private static final String OPENID_CONFIG_LIST_NAME = "OpenIdConfigList";
    /**
     * Only JSON entries whose "name" equals this are read; all other entries are ignored.
     */
    private static final String FILTER_NAME = "openid_config_values";
    private static final String DATA_FILE_DIR = "/data/heytap-id";
    private static final String DATA_FILE_NAME = "op_access_whitelist.xml";

    private static final String TAG_FILTER_CONF = "filter-conf";
    /**
     * These names serve both as XML element names and as keys in the maps given to
     * writeOpenIdConfigListToXml, so an online "type" value must equal one of them to have any
     * effect.
     */
    private static final String TAG_ENABLE = "isOpen";
    private static final String TAG_FORCE_OVERRIDE = "forceOverride";
    private static final String TAG_OPENID_GUID = "openid_guid";
    private static final String TAG_GUID_PKG = "guid_pkg";
    private static final String TAG_OPENID_DUID = "openid_duid";
    private static final String TAG_DUID_PKG = "duid_pkg";
    private static final String TAG_OPENID_APID = "openid_apid";
    private static final String TAG_APID_PKG = "apid_pkg";

    /**
     * Only the exact text "1" means on; any other text, such as "true" or "0", reads as off.
     */
    private static final String STATE_ON = "1";

    private Context mContext;
    private FeatureStateListener mCallback;
    private ConfigObserver mOpenIdConfigObserver;
    private Object mConfigLock = new Object();
    /**
     * Item count of the last applied online config, used to notice a config that shrank to no
     * items.
     */
    private int mTotalCount = 0;
    private boolean mEnabled = true;
    /**
     * When true, the next write replaces the lists instead of appending, and a value read from the
     * stored file makes the constructor skip the local merge.
     */
    private boolean mForceOverride = false;
    /**
     * Under force override these fields are reassigned to the caller's list objects, so code must
     * not hold on to an older list reference.
     */
    private ArrayList<String> mGuidWhitelist = new ArrayList<String>();
    private ArrayList<String> mDuidWhitelist = new ArrayList<String>();
    private ArrayList<String> mApidWhitelist = new ArrayList<String>();

    /**
     * Creates the file first so it exists with mode 0644 before reading. A stored forceOverride of
     * 1 skips the local merge, and a stored isOpen notifies the listener synchronously during
     * construction.
     */
    public OpenIdWhitelistManager(Context context, FeatureStateListener callback) {
        mContext = context;
        mCallback = callback;

        createOrGetFile();
        synchronized (mConfigLock) {
            readOpenIdConfigListFromXml();
            if (!mForceOverride) {
                readLocalConfigListToXml();
            }
        }
    }

    /**
     * Online updates are not received until this is called; each update is routed to
     * resolveOpenIdConfigFromJSON.
     */
    public void initOpenIdOnlineConfig() {
        mOpenIdConfigObserver =
                new ConfigObserver(mContext, null, new OpenIdConfigUpdater(), OPENID_CONFIG_LIST_NAME);
        mOpenIdConfigObserver.register();
    }

    class OpenIdConfigUpdater implements ConfigObserver.ConfigUpdater {

        @Override
        public void updateConfig(JSONArray configJSONArray) {
            Slog.d(TAG, "Receive online config update.");
            resolveOpenIdConfigFromJSON(configJSONArray);
        }
    }

    public interface FeatureStateListener {
        public void onFeatureStateUpdate(boolean enabled);
    }

    /**
     * Clears the lists first so they reflect only the file, then matches start tags by name at any
     * depth. Wrapper elements such as openid_guid are passed over, and only the *_pkg leaves are
     * collected, in file order with duplicates kept. isOpen and forceOverride change the fields
     * only when present, and isOpen notifies the listener at once. A parse error is logged, and
     * whatever was collected before it is kept.
     */
    private void readOpenIdConfigListFromXml() {
        mGuidWhitelist.clear();
        mDuidWhitelist.clear();
        mApidWhitelist.clear();

        File configFile = createOrGetFile();
        // Null means the data file could not be created, for example because its directory is
        // missing.
        if (configFile == null) {
            return;
        }
        FileInputStream in;
        try {
            in = new AtomicFile(configFile).openRead();
        } catch (FileNotFoundException fnfe) {
            Slog.w(TAG, "No config file found");
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");

            int outerDepth = parser.getDepth();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && parser.getDepth() > outerDepth) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (TAG_ENABLE.equals(parser.getName())) {
                            mEnabled = STATE_ON.equals(parser.nextText());
                            if (mCallback != null) {
                                mCallback.onFeatureStateUpdate(mEnabled);
                            }
                        } else if (TAG_FORCE_OVERRIDE.equals(parser.getName())) {
                            mForceOverride = STATE_ON.equals(parser.nextText());
                            Slog.d(TAG, "Get state of force override: " + mForceOverride);
                        } else if (TAG_GUID_PKG.equals(parser.getName())) {
                            mGuidWhitelist.add(parser.nextText());
                        } else if (TAG_DUID_PKG.equals(parser.getName())) {
                            mDuidWhitelist.add(parser.nextText());
                        } else if (TAG_APID_PKG.equals(parser.getName())) {
                            mApidWhitelist.add(parser.nextText());
                        }
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Slog.w(TAG, "Error while read whitelist config file", e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Reads the local whitelist, dropping duplicates within each type, and hands the writer only
     * the types it found. The map has no forceOverride key and this runs only with force override
     * off, so the writer appends. Example: stored GUID list [a, b] and local entries b, c, c give
     * the map list [b, c]; the writer trims it to [c], and the stored list becomes [a, b, c].
     */
    private void readLocalConfigListToXml() {
        File localConfigFile = Environment.buildPath(new File(onDevice(Environment.getSystemExtDirectory().getPath())),
                new String[] { "etc", "heytapid_local_whitelist.xml"});
        if (localConfigFile == null) {
            return;
        }
        FileInputStream in;
        try {
            in = new AtomicFile(localConfigFile).openRead();
        } catch (FileNotFoundException fnfe) {
            Slog.w(TAG, "No local config file found");
            return;
        }
        ArrayMap<String, ArrayList<String>> tmpConfigLists = new ArrayMap<String, ArrayList<String>>();
        ArrayList<String> configListGuid = new ArrayList<String>();
        ArrayList<String> configListDuid = new ArrayList<String>();
        ArrayList<String> configListApid = new ArrayList<String>();

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");

            int outerDepth = parser.getDepth();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                    && parser.getDepth() > outerDepth) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (TAG_GUID_PKG.equals(parser.getName())) {
                            // A type's list enters the map on its first occurrence, so an empty
                            // map below means the file held no package entries.
                            if (tmpConfigLists.get(TAG_GUID_PKG) == null) {
                                tmpConfigLists.put(TAG_GUID_PKG, configListGuid);
                            }
                            String guidPkg = parser.nextText();
                            if (!configListGuid.contains(guidPkg)) {
                                configListGuid.add(guidPkg);
                            }
                        } else if (TAG_DUID_PKG.equals(parser.getName())) {
                            if (tmpConfigLists.get(TAG_DUID_PKG) == null) {
                                tmpConfigLists.put(TAG_DUID_PKG, configListDuid);
                            }
                            String duidPkg = parser.nextText();
                            if (!configListDuid.contains(duidPkg)) {
                                configListDuid.add(duidPkg);
                            }
                        } else if (TAG_APID_PKG.equals(parser.getName())) {
                            if (tmpConfigLists.get(TAG_APID_PKG) == null) {
                                tmpConfigLists.put(TAG_APID_PKG, configListApid);
                            }
                            String apidPkg = parser.nextText();
                            if (!configListApid.contains(apidPkg)) {
                                configListApid.add(apidPkg);
                            }
                        }
                        break;
                }
            }
            // With no package entries nothing is written, and the stored file stays as it was.
            if (!tmpConfigLists.isEmpty()) {
                // The stored isOpen is written back, so the merge keeps a closed feature closed.
                tmpConfigLists.put(TAG_ENABLE, new ArrayList<String>(Arrays.asList(mEnabled ? STATE_ON : "0")));
                writeOpenIdConfigListToXml(tmpConfigLists);
            }
        } catch (XmlPullParserException | IOException e) {
            Slog.w(TAG, "Error while read local whitelist config file", e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Groups the "value" items of every matching entry by their "type" into lists of "val"
     * strings, keeping order and duplicates. A missing key or wrong JSON type throws, which is
     * logged and skips the whole update, leaving file and lists unchanged. Example: items
     * (guid_pkg, p), (guid_pkg, q), (isOpen, 0) give {guid_pkg: [p, q], isOpen: [0]} and a count
     * of 3.
     */
    private void resolveOpenIdConfigFromJSON(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }

        try {
            boolean changed = false;
            int count = 0;
            ArrayMap<String, ArrayList<String>> tmpConfigLists = new ArrayMap<String, ArrayList<String>>();
            JSONArray configListJsonArray;
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.getString("name").equals(FILTER_NAME)) {
                    configListJsonArray = jsonObject.getJSONArray("value");
                    for (int j = 0; j < configListJsonArray.length(); j++) {
                        JSONObject configJsonObject = configListJsonArray.getJSONObject(j);

                        String type = configJsonObject.getString("type");
                        String value = configJsonObject.getString("val");
                        ArrayList<String> tmp = tmpConfigLists.get(type);
                        if (tmp == null) {
                            tmp = new ArrayList<String>();
                            tmp.add(value);
                            tmpConfigLists.put(type, tmp);
                        } else {
                            tmp.add(value);
                        }
                        // Becomes true as soon as any item is seen, so every non-empty config is
                        // written, even one identical to the last.
                        if (!changed) {
                            changed = true;
                        }
                        count++;
                    }
                }
            }

            synchronized (mConfigLock) {
                // The count only adds the no-item case: if the previous config had 5 items and
                // this one has 0, the empty map is still written, while 0 after 0 writes nothing.
                if (mTotalCount != count) {
                    mTotalCount = count;
                    changed = true;
                }
                if (DEBUG) Slog.i(TAG, "OpenId online config " + (changed ? "changed." : "not change."));
                if (changed) {
                    writeOpenIdConfigListToXml(tmpConfigLists);
                }
            }
        } catch (Exception e) {
            Slog.e(TAG, "resolveOpenIdConfigFromJSON got exception...", e);
        }
    }

    /**
     * Applies a map keyed by tag names, then serializes the state and atomically replaces the
     * stored file. A forceOverride entry updates the flag first, so it picks the mode for this
     * same call. In replace mode the whitelists become the given lists, and absent types become
     * empty. Otherwise each given list loses the entries already stored and the rest are appended,
     * so stored entries come first. The given lists are modified or adopted, so callers must not
     * reuse them. Both callers hold mConfigLock.
     */
    private void writeOpenIdConfigListToXml(ArrayMap<String, ArrayList<String>> configList) {
        if (configList.indexOfKey(TAG_FORCE_OVERRIDE) >= 0) {
            mForceOverride = STATE_ON.equals(configList.get(TAG_FORCE_OVERRIDE).get(0));
        }
        Slog.w(TAG, "Set state of force override: " + mForceOverride);

        ArrayList<String> configListGuid = configList.get(TAG_GUID_PKG);
        ArrayList<String> configListDuid = configList.get(TAG_DUID_PKG);
        ArrayList<String> configListApid = configList.get(TAG_APID_PKG);
        if (mForceOverride) {
            mGuidWhitelist = configListGuid != null ? configListGuid : new ArrayList<String>();
            mDuidWhitelist = configListDuid != null ? configListDuid : new ArrayList<String>();
            mApidWhitelist = configListApid != null ? configListApid : new ArrayList<String>();
        } else {
            if (configListGuid != null) {
                configListGuid.removeAll(mGuidWhitelist);
                mGuidWhitelist.addAll(configListGuid);
            }

            if (configListDuid != null) {
                configListDuid.removeAll(mDuidWhitelist);
                mDuidWhitelist.addAll(configListDuid);
            }

            if (configListApid != null) {
                configListApid.removeAll(mApidWhitelist);
                mApidWhitelist.addAll(configListApid);
            }
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        FileOutputStream fos = null;
        AtomicFile atomicFile = null;
        try {
            // The version element holds the current day as an eight-digit year-month-day stamp.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String time = sdf.format(new Date());

            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.text("\n");
            serializer.startTag(null, TAG_FILTER_CONF);
            serializer.text("\n");
            serializer.text("  ");
            serializer.startTag(null, "version");
            serializer.text(time);
            serializer.endTag(null, "version");
            serializer.text("\n");
            // An empty map writes a file holding only the version element, even when the in-memory
            // lists are non-empty, so a later load from that file yields empty lists.
            if (configList == null || configList.isEmpty()) {
                //whitelist is empty
            } else {
                //set func state
                if (configList.indexOfKey(TAG_ENABLE) >= 0) {
                    serializer.text("  ");
                    serializer.startTag(null, TAG_ENABLE);
                    serializer.text(configList.get(TAG_ENABLE).get(0));
                    serializer.endTag(null, TAG_ENABLE);
                    serializer.text("\n");
                    mEnabled = STATE_ON.equals(configList.get(TAG_ENABLE).get(0));
                    if (mCallback != null) {
                        mCallback.onFeatureStateUpdate(mEnabled);
                    }
                }
                //set force override state
                if (configList.indexOfKey(TAG_FORCE_OVERRIDE) >= 0) {
                    serializer.text("  ");
                    serializer.startTag(null, TAG_FORCE_OVERRIDE);
                    serializer.text(configList.get(TAG_FORCE_OVERRIDE).get(0));
                    serializer.endTag(null, TAG_FORCE_OVERRIDE);
                    serializer.text("\n");
                }
                // Each non-empty list is written as a wrapper element holding one *_pkg element
                // per package, the shape readOpenIdConfigListFromXml collects; empty lists are
                // left out.
                if (mGuidWhitelist == null || mGuidWhitelist.isEmpty()) {
                    //guid whitelist is empty
                } else {
                    serializer.text("  ");
                    serializer.startTag(null, TAG_OPENID_GUID);
                    serializer.text("\n");
                    for (String guidPkg : mGuidWhitelist) {
                        serializer.text("    ");
                        serializer.startTag(null, TAG_GUID_PKG);
                        serializer.text(guidPkg);
                        serializer.endTag(null, TAG_GUID_PKG);
                        serializer.text("\n");
                    }
                    serializer.text("  ");
                    serializer.endTag(null, TAG_OPENID_GUID);
                    serializer.text("\n");
                }

                if (mDuidWhitelist == null || mDuidWhitelist.isEmpty()) {
                    //duid whitelist is empty
                } else {
                    serializer.text("  ");
                    serializer.startTag(null, TAG_OPENID_DUID);
                    serializer.text("\n");
                    for (String duidPkg : mDuidWhitelist) {
                        serializer.text("    ");
                        serializer.startTag(null, TAG_DUID_PKG);
                        serializer.text(duidPkg);
                        serializer.endTag(null, TAG_DUID_PKG);
                        serializer.text("\n");
                    }
                    serializer.text("  ");
                    serializer.endTag(null, TAG_OPENID_DUID);
                    serializer.text("\n");
                }

                if (mApidWhitelist == null || mApidWhitelist.isEmpty()) {
                    //apid whitelist is empty
                } else {
                    serializer.text("  ");
                    serializer.startTag(null, TAG_OPENID_APID);
                    serializer.text("\n");
                    for (String apidPkg : mApidWhitelist) {
                        serializer.text("    ");
                        serializer.startTag(null, TAG_APID_PKG);
                        serializer.text(apidPkg);
                        serializer.endTag(null, TAG_APID_PKG);
                        serializer.text("\n");
                    }
                    serializer.text("  ");
                    serializer.endTag(null, TAG_OPENID_APID);
                    serializer.text("\n");
                }
            }
            serializer.endTag(null, TAG_FILTER_CONF);
            serializer.text("\n");
            serializer.endDocument();

            // The XML is built fully in memory before the file is touched, so a serializer error
            // leaves the stored file unchanged.
            File file = createOrGetFile();
            // This replaces the whole file with the new XML in one step.
            atomicFile = new AtomicFile(file);
            fos = atomicFile.startWrite();
            fos.write(writer.toString().getBytes());
            atomicFile.finishWrite(fos);
            fos = null;
            // Reapply 0644 to the replaced file.
            createOrGetFile();
        } catch (Exception e) {
            Slog.e(TAG, "writeOpenIdConfigListToXml got exception...", e);
            // fos is non-null only between startWrite and the end of finishWrite; failWrite drops
            // the partial new file and keeps the previous contents.
            if (fos != null) {
                atomicFile.failWrite(fos);
                fos = null;
            }
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                Slog.e(TAG, "writeOpenIdConfigListToXml got IOException..." + e.getMessage());
            }
        }
    }

    /**
     * Resolves the path under the device-mapped data directory and creates an empty file if none
     * exists. It then sets mode 0644 without changing owner or group, passing -1 for both. The
     * directory itself is not created, so a missing directory surfaces as an IOException and a
     * null result.
     */
    private File createOrGetFile() {
        try {
            File dir = new File(onDevice(DATA_FILE_DIR));
            File file = new File(dir, DATA_FILE_NAME);
            if (!file.exists()) {
                file.createNewFile();
            }
            // rw-r--r--
            final int perms = 0644;
            FileUtils.setPermissions(file, perms, -1, -1);
            return file;
        } catch (IOException e) {
            Slog.e(TAG, "Create data file got exception...", e);
            return null;
        }
    }

    /**
     * STATE and FORCE_OVERRIDE are always printed. Package lists appear only on a debuggable build
     * or when the openid.debug system property is true; otherwise the output reads UNAVAILABLE. An
     * exception is logged without its stack and ends the output early.
     */
    public void dumpOpenIdWhitelist(PrintWriter pw, String[] args) {
        boolean canPrint = SystemProperties.getBoolean("openid.debug", false);
        try {
            pw.println("STATE=" + (mEnabled ? "enabled" : "disabled"));

            pw.println("FORCE_OVERRIDE=" + mForceOverride);

            pw.println("WHITELIST INFO:");
            synchronized (mConfigLock) {
                if (!DEBUG && !canPrint) {
                    pw.println("  UNAVAILABLE");
                } else {

                    pw.println("  GUID={");
                    if (!mGuidWhitelist.isEmpty()) {
                        for (String wl : mGuidWhitelist) {
                            pw.println("    " + wl);
                        }
                    }
                    pw.println("  }");
                    pw.println();

                    pw.println("  DUID={");
                    if (!mDuidWhitelist.isEmpty()) {
                        for (String wl : mDuidWhitelist) {
                            pw.println("    " + wl);
                        }
                    }
                    pw.println("  }");
                    pw.println();

                    pw.println("  APID={");
                    if (!mApidWhitelist.isEmpty()) {
                        for (String wl : mApidWhitelist) {
                            pw.println("    " + wl);
                        }
                    }
                    pw.println("  }");
                }
            }
        } catch (Exception e) {
            Slog.e(TAG, "dumpOpenIdWhitelist() got exception...");
        }
    }
}
