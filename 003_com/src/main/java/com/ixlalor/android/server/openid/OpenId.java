/*
 * Issues four kinds of identifiers, each an uppercase hex SHA-256 digest. The device-wide GUID is
 * hashed from the telephony MEID. Each user gets one random OUID, and each uid plus package gets
 * one random AUID. Each package gets an APID hashed from the GUID. Values live in in-memory maps
 * and are saved as XML through an AtomicFile. After construction, init() must run: it reads a
 * build flag from a param binder service, loads the saved file, and then polls for the MEID on a
 * handler thread before it creates the GUID and per-user ids. Changes go through writeConfigFile,
 * which merges pending writes into one message for the same HandlerThread. Broadcast receivers
 * drop AUIDs when a package is removed or its data is cleared, and add or drop OUIDs as users come
 * and go.
 */
package com.ixlalor.android.server.openid;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.UserInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AtomicFile;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.Xml;

import com.android.internal.util.ArrayUtils;
import com.android.internal.util.FastXmlSerializer;
import com.ixlalor.os.IParamService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import libcore.io.IoUtils;

import net.oneplus.odm.OpDeviceManagerInjector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * An instance starts bound to the constructing context's user; mUserId then follows user-switch
 * broadcasts and is the user the public setOUIDToggle acts on.
 */
public class OpenId {

    /**
     * Besides gating logs that print raw id values, this flag (or the openid.debug property)
     * decides whether the dump shows the GUID and APIDs.
     */
    private static final boolean DEBUG = OpOpenIdManagerService.DEBUG;
    private static final String TAG = "OpenIdManager";

    /**
     * Only this message is handled; writeConfigFile removes queued copies before sending, so a
     * burst of changes leads to a single write.
     */
    private static final int MESSAGE_WRITE_CONFIG_FILE = 1;

    private static final String SHA256 = "SHA-256";

    private static final String TYPE_GUID = "GUID";
    private static final String TYPE_OUID = "OUID";
    private static final String TYPE_AUID = "AUID";
    private static final String TYPE_APID = "APID";

    private static final int DB_VERSION = 1;
    private static final String SYSTEM = "system";

    private static final String TAG_OPENID_CONFIG = "openid_config";
    private static final String ATTR_VERSION = "version";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_NAME = "name";

    private static final String TAG_GUID = "guid";
    private static final String TAG_OUID = "ouid";
    private static final String TAG_AUID = "auid";
    private static final String TAG_APID = "apid";

    /**
     * An MEID is accepted only when it is exactly this many characters and all of them are decimal
     * digits.
     */
    private static final int MEID_SIZE = 14;
    /**
     * Together with DELAY_MILLS this allows 60 retries 5000 ms apart, so polling ends about
     * 300,000 ms after init.
     */
    private static final int RETRIES_TIMES = 60;

    private static final int DELAY_MILLS = 5000;

    /**
     * Parameter id passed to getParamIntSYNC to read the build flag.
     */
    private static final int PARAM_ENC_TARGET_SW_ID = 24;

    /**
     * A flag outside this list, including the Integer.MIN_VALUE left when the param service cannot
     * be reached, makes getOpenId return "" unless feature 309 reports support.
     */
    private static final int[] SUPPORTED_BUILD_FLAGS = {
        0, // default
        2, // china
        3, // india
    };
    /**
     * Used only to label the flag in logs and the dump; a value with no entry is shown as "NULL".
     */
    private static final SparseArray<String> BUILD_FLAG_NAMES = new SparseArray();
    static {
        BUILD_FLAG_NAMES.put(0, "default");
        BUILD_FLAG_NAMES.put(1, "global");
        BUILD_FLAG_NAMES.put(2, "china");
        BUILD_FLAG_NAMES.put(3, "india");
        BUILD_FLAG_NAMES.put(4, "europe");
        BUILD_FLAG_NAMES.put(5, "northamerica");

        BUILD_FLAG_NAMES.put(101, "tmo");
        BUILD_FLAG_NAMES.put(102, "spint");
        BUILD_FLAG_NAMES.put(103, "verizon");
        BUILD_FLAG_NAMES.put(104, "att");
        BUILD_FLAG_NAMES.put(105, "visible");
    }

    private Context mContext;

    /**
     * Starts empty, so getGUID returns "" until getMeid has stored a value.
     */
    private String mMeid = "";
    /**
     * Holds the saved GUID; empty means not yet generated, loaded or after clearOpenId, and
     * getGUID then regenerates it.
     */
    private String mGUID;
    /**
     * Set in readConfigFile's finally block, even when reading fails; until then writeConfigFile
     * drops requests, so nothing can replace the file before it has been read.
     */
    private boolean mLoadFinished = false;
    private int mUserId;

    /**
     * Counts MEID retries used so far; compared with RETRIES_TIMES in getMeid.
     */
    private int mCounter = 0;

    /**
     * Maps user id to OUID; every access synchronizes on the map itself, because broadcasts,
     * binder callers and the writer thread all touch it.
     */
    private Map<Integer, String> mOUIDMap;
    /**
     * Per-user switch that lets non-settings callers read the OUID; a missing entry reads as true,
     * and entries are not saved, so a restart resets them.
     */
    private SparseBooleanArray mOUIDToggleArray;

    /**
     * Keyed by uid followed directly by the package name, e.g. uid 10123 with "com.example" gives
     * "10123com.example".
     */
    private Map<String, String> mAUIDMap;
    /**
     * Keyed by package name, or "999" plus the name for the parallel user; it is emptied whenever
     * the GUID changes because every value is hashed from the GUID.
     */
    private Map<String, String> mAPIDMap;

    /**
     * Created in init; besides atomic file replacement it is the lock that keeps a read and a
     * write from overlapping.
     */
    private AtomicFile mConfigFile;

    /**
     * The thread runs file writes and the delayed MEID retries, keeping them off callers' threads.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    private int mBuildFlag = Integer.MIN_VALUE;
    private String mBuildFlagName = "NULL";

    // GUID derived from the current MEID
    private String mCurrentGUID;

    /**
     * Starts the worker thread at once, but no file, flag or receiver exists until init(); before
     * that mLoadFinished is false, so writes are ignored.
     */
    public OpenId(Context context) {
        mContext = context;
        mUserId = mContext.getUserId();
        // Empty strings rather than null, so the TextUtils checks in getGUID read them as "not
        // generated yet".
        mCurrentGUID = "";
        mGUID = "";
        mOUIDMap = new HashMap<>();
        mOUIDToggleArray = new SparseBooleanArray();
        mAUIDMap = new HashMap<>();
        mAPIDMap = new HashMap<>();

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any other message code is ignored.
                switch (msg.what) {
                    case MESSAGE_WRITE_CONFIG_FILE:
                        handleWriteConfigFile();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Order matters: the file must be read before getMeid, because getMeid may call loadAllOpenId,
     * which compares against the saved mGUID and then writes. Reading also sets mLoadFinished,
     * which lets those writes through.
     */
    public void init() {
        // The config file is openid_config.xml in the "system" folder under the data directory,
        // after the path passes through onDevice.
        File systemDir = new File(onDevice(Environment.getDataDirectory().getPath()), "system");
        mConfigFile = new AtomicFile(new File(systemDir, "openid_config.xml"));

        initBuildFlag();
        readConfigFile();
        getMeid(mContext);

        // Setup package change receiver for clearing AUID
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        // Package broadcasts carry a package: URI as their data, and a filter with no data scheme
        // would not match them.
        intentFilter.addDataScheme("package");
        // Registered for all users with no permission and no scheduler, so onReceive runs on the
        // process's main thread; it shares the maps with the writer thread only through their
        // locks.
        mContext.registerReceiverAsUser(mPackageChangeReceiver,
                UserHandle.ALL, intentFilter, null, null);
        // Setup user change receiver for adding and removing OUID
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(Intent.ACTION_USER_SWITCHED);
        intentFilter1.addAction(Intent.ACTION_USER_ADDED);
        intentFilter1.addAction(Intent.ACTION_USER_REMOVED);
        mContext.registerReceiverAsUser(mUserChangeReceiver,
                UserHandle.ALL, intentFilter1, null, null);
    }

    /**
     * Returns "" when the build gate fails, the type is unknown, or anything throws, so an empty
     * string is the only failure signal. Example: type "OUID" with uid 1010123 resolves to user 10
     * and that user's OUID.
     */
    public String getOpenId(String pkg, int uid, String type) {
        if (!isDefaultOrHydrogenOrIndiaBuild() && !OpFeatures.isSupport(
                new int[] { 309 })) {
            Slog.w(TAG, "Current build is not supported for now");
            return "";
        }

        try {
            switch (type) {
                case TYPE_GUID:
                    return getGUID();
                case TYPE_OUID:
                    return getOUID(pkg, uid);
                case TYPE_AUID:
                    return getAUID(pkg, uid);
                case TYPE_APID:
                    return getAPID(pkg, uid);
                default:
                    return "";
            }
        } catch (Exception e) {
            Slog.e(TAG, "getOpenId--error-pkg:" + pkg +
                    ", uid:" + uid + ", type:" + type);
            return "";
        }
    }

    /**
     * On a null service or an exception, mBuildFlag keeps Integer.MIN_VALUE and the name stays
     * "NULL", which turns off getOpenId through the build check.
     */
    private void initBuildFlag() {
        try {
            IParamService service = getParamService();
            if (service != null) {
                mBuildFlag = service.getParamIntSYNC(PARAM_ENC_TARGET_SW_ID);
                mBuildFlagName = BUILD_FLAG_NAMES.get(mBuildFlag, "NULL");
                Slog.d(TAG, "Custom flag value is " + mBuildFlag + "("
                        + mBuildFlagName + ")");
            }
        } catch (Exception e) {
            Slog.e(TAG, "Exception while getting build flag value: " + e);
        }
    }

    public boolean isDefaultOrHydrogenOrIndiaBuild() {
        return ArrayUtils.contains(SUPPORTED_BUILD_FLAGS, mBuildFlag);
    }

    /**
     * A null binder from ServiceManager makes the generated asInterface return null, which
     * initBuildFlag checks for.
     */
    private IParamService getParamService() {
        try {
            IBinder b = ServiceManager.getService("ParamService");
            Slog.d(TAG, "param service=" + b);
            return IParamService.Stub.asInterface(b);
        } catch (Exception e) {
            Slog.e(TAG, "Exception while getting param service: " + e);
        }
        return null;
    }

    /**
     * Returns "" while the MEID is empty or the literal "null". Otherwise it checks the saved
     * mGUID against the hash of the current MEID. When the GUID is empty or differs, it
     * regenerates it, clears every APID (they were hashed from the old GUID) and saves. A cleared
     * GUID comes back with the same value for the same MEID; only the APID map is rebuilt.
     */
    private String getGUID() {
        if (TextUtils.isEmpty(mMeid) || mMeid.equalsIgnoreCase("null")) {
            Slog.w(TAG, "Id is still null, return null when apk want to get GUID");
            return "";
        }
        if (TextUtils.isEmpty(mCurrentGUID)) {
            mCurrentGUID = generateGUID();
        }
        // After the first pass mCurrentGUID is cached and no longer recomputed, so later calls
        // only compare the two fields.
        if (TextUtils.isEmpty(mGUID) || !TextUtils.equals(mGUID, mCurrentGUID)) {
            mGUID = generateGUID();
            mCurrentGUID = mGUID;
            // Re-entrant when reached from getAPID, which already holds this lock around
            // generateAPID.
            synchronized (mAPIDMap) {
                mAPIDMap.clear();
            }
            writeConfigFile();
        }
        if (DEBUG) {
            Slog.d(TAG,"getGUID--GUID:"+mGUID);
        }
        return mGUID;
    }

    // guid formula: guid = SHA256("oneplus_openid"+MEID)
    private String generateGUID(){
        String brand = "oneplus_openid";
        String origin = brand + mMeid;
        return getSHA256(origin);
    }

    // ouid formula: ouid = SHA256(UUID())
    private String getOUID(String pkg, int uid) {
        int userId = UserHandle.getUserId(uid);

        if (OpFeatures.isSupport(new int[] { 26 })
                && userId == 999) {
            return getOUIDByPackageAndUserId(pkg, UserHandle.USER_OWNER);
        } else {
            return getOUIDByPackageAndUserId(pkg, userId);
        }
    }

    /**
     * When the toggle is off, this returns "" before any lookup, so no OUID is created for that
     * call.
     */
    private String getOUIDByPackageAndUserId(String pkg, int userId) {
        // If toggle is not set yet, always return ouid.
        // Otherwise, callers except settings won't be able to retrieve the ouid before settings init or boot complete
        if (!mOUIDToggleArray.get(userId, true) && !"com.android.settings".equals(pkg)) {
            return "";
        }
        return getOUIDByUserId(userId);
    }

    /**
     * Holds the map lock across lookup, generation and insert, so two concurrent first callers for
     * a user get the same value; addOUID locks again re-entrantly.
     */
    private String getOUIDByUserId(int userId) {
        synchronized (mOUIDMap) {
            String ouid = mOUIDMap.get(userId);
            if (TextUtils.isEmpty(ouid)) {
                ouid = generateOUID();
                addOUID(userId, ouid);
            }
            return ouid;
        }
    }

    /**
     * The 32-character UUID hex is hashed, giving a 64-character uppercase value with no link to
     * any device property.
     */
    private String generateOUID(){
        return getSHA256(generateUUID());
    }

    /**
     * Overwrites any existing value, which is how a user-added broadcast replaces a stale OUID.
     */
    private void addOUID(int userId, String ouid) {
        if (TextUtils.isEmpty(ouid)) {
            return;
        }

        synchronized (mOUIDMap) {
            mOUIDMap.put(userId, ouid);
        }
        writeConfigFile();
    }

    /**
     * Saves even when no entry matched; the next request for that user then creates a fresh random
     * OUID.
     */
    private void removeOUID(int userId) {
        synchronized (mOUIDMap) {
            Iterator<Map.Entry<Integer, String>> iterator =
                    mOUIDMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> entry = iterator.next();
                if (entry.getKey() == userId) {
                    if (DEBUG) {
                        Slog.d(TAG, "remove ouid for user " + userId);
                    }
                    iterator.remove();
                }
            }
        }
        writeConfigFile();
    }

    /**
     * A UUID string has 36 characters; removing the 4 hyphens leaves 32 hex digits, made
     * uppercase.
     */
    private String generateUUID() {
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
    }

    // auid formula: auid = SHA256(UUID())
    private String getAUID(String pkg, int uid){
        if (TextUtils.isEmpty(pkg)) {
            return "";
        }

        // The key is the uid with the package name appended directly, with nothing between them.
        final String auidKey = getAuidKeyForPackage(pkg, uid);
        if (TextUtils.isEmpty(auidKey)) {
            return "";
        }

        // Lookup, generation and insert happen under one lock, so concurrent first calls share one
        // value.
        synchronized (mAUIDMap) {
            String auid = mAUIDMap.get(auidKey);
            if (TextUtils.isEmpty(auid)) {
                auid = generateAUID();
                setAUID(auidKey, auid);
            }
            return auid;
        }
    }

    private String getAuidKeyForPackage(String pkg, int uid) {
        return uid + pkg;
    }

    private String generateAUID() {
        return getSHA256(generateUUID());
    }

    /**
     * Empty keys or values are not stored or saved.
     */
    private void setAUID(String auidKey, String value) {
        if (TextUtils.isEmpty(auidKey) || TextUtils.isEmpty(value)) {
            return;
        }
        synchronized (mAUIDMap) {
            mAUIDMap.put(auidKey, value);
        }
        writeConfigFile();
    }

    // apid formula: apid = SHA256(guid+apidKey)
    private String getAPID(String pkg, int uid){
        if (TextUtils.isEmpty(pkg)) {
            return "";
        }

        final String apidKey = getApidKeyForPackage(pkg, uid);
        if (TextUtils.isEmpty(apidKey)) {
            return "";
        }

        synchronized (mAPIDMap) {
            String apid = mAPIDMap.get(apidKey);
            if (TextUtils.isEmpty(apid)) {
                // When no GUID exists yet, generateAPID returns "", setAPID ignores it, and ""
                // reaches the caller with nothing cached, so a later call tries again.
                apid = generateAPID(apidKey);
                setAPID(apidKey, apid);
            }
            return apid;
        }
    }

    /**
     * Example: "com.example" in user 999 gives "999com.example"; in user 0 or 10 the key is just
     * "com.example", so those users share an entry.
     */
    private String getApidKeyForPackage(String pkg, int uid) {
        if (isParallelUser(uid)) {
            return (999 + pkg);
        }
        return pkg;
    }

    // User 999 hosts the parallel apps
    private boolean isParallelUser(int uid) {
        return (999 == UserHandle.getUserId(uid));
    }

    /**
     * Calling getGUID here may regenerate the GUID and clear the APID map while getAPID holds its
     * lock; the new value is inserted after that.
     */
    private String generateAPID(String key) {
        final String guid = getGUID();
        if (TextUtils.isEmpty(guid)) {
            return "";
        }

        return getSHA256(guid + key);
    }

    private void setAPID(String apidKey, String value) {
        if (TextUtils.isEmpty(apidKey) || TextUtils.isEmpty(value)) {
            return;
        }
        synchronized (mAPIDMap) {
            mAPIDMap.put(apidKey, value);
        }
        writeConfigFile();
    }

    /**
     * Applies to mUserId, the last user reported by a switch broadcast, or the constructing
     * context's user before any switch.
     */
    public void setOUIDToggle(boolean toggle) {
        setOUIDToggle(mUserId, toggle);
    }

    private void setOUIDToggle(int userId, boolean toggle) {
        Slog.w(TAG, "Set ouid toggle to " + toggle + " for user " + userId);
        // Stored only in memory; writeConfigFile is not called, so the setting is lost on restart.
        mOUIDToggleArray.put(userId, toggle);
    }

    /**
     * Runs once the MEID wait ends, whether it succeeded or ran out of retries. If the MEID is
     * unusable, getGUID creates nothing, but an OUID is still created and saved for every user
     * UserManager lists.
     */
    private void loadAllOpenId() {
        getGUID();
        UserManager userManager =
                (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        List<UserInfo> users = userManager.getUsers();
        for (UserInfo user : users) {
            getOUIDByUserId(user.id);
        }
    }

    /**
     * GUID: empties the field; the next getGUID rebuilds the same MEID-based value and clears the
     * APIDs. OUID: drops the uid's user entry, so a new random OUID follows. APID: drops the
     * package entry, which comes back identical because it is derived. Other types change nothing
     * but still cause a save.
     */
    public void clearOpenId(String pkg, int uid, String type) {
        final String apidKey;

        switch (type) {
            case TYPE_GUID:
                mGUID = "";
                break;
            case TYPE_OUID:
                removeOUID(UserHandle.getUserId(uid));
                break;
            case TYPE_APID:
                apidKey = getApidKeyForPackage(pkg, uid);
                synchronized (mAPIDMap) {
                    if (mAPIDMap.containsKey(apidKey)) {
                        mAPIDMap.remove(apidKey);
                    }
                }
                break;
        }
        writeConfigFile();
    }

    /**
     * Needs an exact match on uid plus package name; uid -1 means the broadcast had no EXTRA_UID
     * and is ignored. It does not save, so the receiver calls writeConfigFile afterward.
     */
    private void clearAUID(String pkgName, int uid) {
        if (TextUtils.isEmpty(pkgName) || uid == -1) {
            return;
        }

        // Remove AUID corresponding to withdrawn packages.
        synchronized (mAUIDMap) {
            Iterator<Map.Entry<String, String>> iterator = mAUIDMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if ((uid + pkgName).equals(entry.getKey())) {
                    Slog.w(TAG, "remove item: package=" + pkgName + ", uid=" + uid);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Every failure is logged and swallowed; on first boot the missing file takes the
     * FileNotFoundException path and the maps stay empty. mLoadFinished is still set, so an
     * unreadable file is later replaced with whatever is in memory.
     */
    private void readConfigFile() {
        synchronized (mConfigFile) {
            InputStream infile = null;
            try {
                infile = mConfigFile.openRead();
                readConfigFromXml(infile);
            } catch (FileNotFoundException e) {
                Slog.wtf(TAG, "Unable to parse openid config-FileNotFoundException", e);
            } catch (IOException e) {
                Slog.wtf(TAG, "Unable to parse openid config-IOException", e);
            } catch (NumberFormatException e) {
                Slog.wtf(TAG, "Unable to parse openid config-NumberFormatException", e);
            } catch (XmlPullParserException e) {
                Slog.wtf(TAG, "Unable to parse openid config-XmlPullParserException", e);
            } catch (Exception e) {
                Slog.wtf(TAG, "Unable to parse openid config-Exception", e);
            } finally {
                IoUtils.closeQuietly(infile);
                mLoadFinished = true;
            }
        }
    }

    /**
     * Walks all parser events and acts only on guid, ouid, apid and auid start tags; the root tag
     * and its version attribute are read past unchecked. A repeated name keeps the last value. A
     * non-numeric ouid name throws NumberFormatException, and entries read before it stay in the
     * maps.
     */
    private void readConfigFromXml(InputStream stream)
            throws XmlPullParserException, NumberFormatException, IOException {
        String key;
        String value;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, StandardCharsets.UTF_8.name());
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (DEBUG) {
                Slog.d(TAG,"readConfigFromXml--parser.getName():"+parser.getName());
            }
            if (event == XmlPullParser.START_TAG) {
                if (TAG_GUID.equals(parser.getName())) {
                    // Only the value attribute is used; if it is absent the parser returns null,
                    // which getGUID treats as empty.
                    mGUID = parser.getAttributeValue(null, ATTR_VALUE);
                    if (DEBUG) {
                        Slog.d(TAG,"readConfigFromXml--mGUID.value:"+
                                parser.getAttributeValue(null, ATTR_VALUE));
                    }
                } else if (TAG_OUID.equals(parser.getName())) {
                    key = parser.getAttributeValue(null, ATTR_NAME);
                    value = parser.getAttributeValue(null, ATTR_VALUE);
                    if (DEBUG) {
                        Slog.d(TAG,"readConfigFromXml--OUID.key:"+
                                key + ", value:"+value);
                    }
                    synchronized (mOUIDMap) {
                        mOUIDMap.put(Integer.parseInt(key), value);
                    }

                } else if (TAG_APID.equals(parser.getName())) {
                    key = parser.getAttributeValue(null, ATTR_NAME);
                    value = parser.getAttributeValue(null, ATTR_VALUE);
                    if (DEBUG) {
                        Slog.d(TAG,"readConfigFromXml--APID.key:"+
                                key + ", value:"+value);
                    }
                    synchronized (mAPIDMap) {
                        mAPIDMap.put(key, value);
                    }
                } else if (TAG_AUID.equals(parser.getName())) {
                    key = parser.getAttributeValue(null, ATTR_NAME);
                    value = parser.getAttributeValue(null, ATTR_VALUE);
                    if (DEBUG) {
                        Slog.d(TAG,"readConfigFromXml--AUID.key:"+
                                key + ", value:"+value);
                    }
                    synchronized (mAUIDMap) {
                        mAUIDMap.put(key, value);
                    }
                }
            }
            event = parser.next();
        }
    }

    /**
     * Callable from any thread. Example: three changes before the handler runs leave one message,
     * and that single write saves the state at handling time, not call time.
     */
    private void writeConfigFile() {
        if (!mLoadFinished) {
            return;
        }
        mHandler.removeMessages(MESSAGE_WRITE_CONFIG_FILE);
        mHandler.sendEmptyMessage(MESSAGE_WRITE_CONFIG_FILE);
    }

    /**
     * startWrite, then finishWrite commits the new file; on IOException failWrite removes the
     * partial file and the earlier copy stays. A failure to start simply skips this write.
     */
    private void handleWriteConfigFile() {
        synchronized (mConfigFile) {
            FileOutputStream fos;
            try {
                fos = mConfigFile.startWrite();
            } catch (IOException e) {
                Slog.w(TAG, "Failed to write config file!", e);
                return;
            }
            try {
                writeConfigToXml(fos);
                mConfigFile.finishWrite(fos);
            } catch (IOException e) {
                Slog.w(TAG, "Failed to write config file, restoring backup!", e);
                mConfigFile.failWrite(fos);
            } catch (Exception e) {
                Slog.w(TAG, "Failed to write config file!", e);
            }
        }
    }

    /**
     * Writes a root openid_config (version 1) holding one guid element named "system", then ouid,
     * auid and apid elements, each with name and value. Each map is locked only while it is
     * written, and entries come out in HashMap order. AUID and APID entries with empty keys are
     * skipped.
     */
    private void writeConfigToXml(OutputStream stream) throws IOException {
        XmlSerializer out = new FastXmlSerializer();
        out.setOutput(stream, StandardCharsets.UTF_8.name());
        out.startDocument(null, true);
        out.startTag(null, TAG_OPENID_CONFIG);
        out.attribute(null, ATTR_VERSION, Integer.toString(DB_VERSION));

        out.startTag(null, TAG_GUID);
        out.attribute(null, ATTR_NAME, SYSTEM);
        // Written even when empty, e.g. after clearOpenId on the GUID, so the next load reads ""
        // and getGUID regenerates it.
        out.attribute(null, ATTR_VALUE, mGUID);
        out.endTag(null, TAG_GUID);

        synchronized (mOUIDMap) {
            for (int key : mOUIDMap.keySet()) {
                String value = mOUIDMap.get(key);
                out.startTag(null, TAG_OUID);
                out.attribute(null, ATTR_NAME, String.valueOf(key));
                out.attribute(null, ATTR_VALUE, value);
                out.endTag(null, TAG_OUID);
            }
        }

        synchronized (mAUIDMap) {
            for (String key : mAUIDMap.keySet()) {
                String value = mAUIDMap.get(key);
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                out.startTag(null, TAG_AUID);
                out.attribute(null, ATTR_NAME, key);
                out.attribute(null, ATTR_VALUE, value);
                out.endTag(null, TAG_AUID);
            }
        }

        synchronized (mAPIDMap) {
            for (String key : mAPIDMap.keySet()) {
                String value = mAPIDMap.get(key);
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                out.startTag(null, TAG_APID);
                out.attribute(null, ATTR_NAME, key);
                out.attribute(null, ATTR_VALUE, value);
                out.endTag(null, TAG_APID);
            }
        }

        out.endTag(null, TAG_OPENID_CONFIG);
        out.endDocument();
    }

    /**
     * The first attempt runs on init's thread and retries run on the handler thread. Because
     * mCounter is post-incremented, counts 0 through 59 retry, giving 61 attempts in all. A value
     * such as "A0000012345678" fails the digit check and is retried.
     */
    private void getMeid(Context context) {
        try {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If this throws, mMeid keeps its previous value and the format check below decides
            // what happens.
            mMeid = tm != null ? tm.getMeid() : "";
        } catch (Exception e) {
            Slog.e(TAG, "Error while got src id 1", e);
        }

        if (!TextUtils.isEmpty(mMeid)
                && !mMeid.equalsIgnoreCase("null")
                && mMeid.length() == MEID_SIZE
                && mMeid.matches("[0-9]+")) {
            if (DEBUG) {
                Slog.d(TAG, "getMeid--MEID:" + mMeid);
            }
            loadAllOpenId();
        } else if (mCounter++ < RETRIES_TIMES) {
            Slog.w(TAG, "Id is null, try to get id again after 1s");
            mHandler.postDelayed(() -> getMeid(context), DELAY_MILLS);
        } else {
            Slog.w(TAG, "Try to get id for one minute, but value still error");
            // After the retries run out, the bad value is reported only when feature 0 reports
            // support; ids are loaded either way.
            if (OpFeatures.isSupport(new int[] { 0 })) {
                guidErrorReporter(mMeid);
            }

            // mMeid may still hold the rejected value; getGUID rejects only empty or "null", so a
            // wrong-length value is hashed into the GUID.
            loadAllOpenId();
        }
    }

    private String getMacAddress(Context context)
            throws NoSuchMethodException, InvocationTargetException,
                   IllegalAccessException {
        String mac = "";
        Boolean hasMacAddress = false;
        try {
            WifiManager wifiMan =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (wifiInfo != null) {
                Class clazz = wifiInfo.getClass();
                Method hasRealMacAddress = clazz.getDeclaredMethod("hasRealMacAddress");
                hasMacAddress = (Boolean) hasRealMacAddress.invoke(wifiInfo);
            }
            mac = hasMacAddress ? wifiInfo.getMacAddress() : "";
            if (TextUtils.isEmpty(mac)) {
                Slog.w(TAG, "Unable to get src id 2");
            }
            if (DEBUG){
                Slog.d(TAG,"getMacAddress--hasMacAddress:"+hasMacAddress+", macAddress:" + mac);
            }
        } catch (Exception e) {
            Slog.e(TAG,"Error while got src id 2",e);
        }
        return mac;
    }

    /**
     * SHA-256 gives 32 bytes, which become 64 uppercase hex characters.
     */
    private String getSHA256(String origin) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance(SHA256);
        } catch (NoSuchAlgorithmException e) {
            Slog.e(TAG, "getSHA256() got exception...", e);
        }

        // The input is encoded as UTF-8 before hashing, so the same text gives the same digest on
        // any locale.
        byte[] hash = digest.digest(origin.getBytes(StandardCharsets.UTF_8));
        return bytesToHex(hash).toUpperCase();
    }

    private String bytesToHex(byte[] hash) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < hash.length; i++) {
            // Masking with 0xff treats the byte as unsigned; without it a negative byte such as -1
            // would give "ffffffff" instead of "ff".
            String hex = Integer.toHexString(0xff & hash[i]);
            // Pads single digits, e.g. byte 10 gives "a" and is written as "0a", so every byte
            // takes two characters.
            if(hex.length() == 1){
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Sends the rejected MEID under the "meid_error" key with the "OPENID_ERROR" event through
     * preserveOsData; nothing is sent when mContext is null.
     */
    private void guidErrorReporter(String value) {
        if(mContext != null){
            Slog.d(TAG, "Id is error and send MDM report");
            if (DEBUG) {
                Slog.d(TAG, "Error_MEID:" + value);
            }
            OpDeviceManagerInjector mOpDeviceManagerInjector =
                    OpDeviceManagerInjector.getInstance();
            HashMap<String, String> eventId = new HashMap<>();
            eventId.put("appid", "YOUR_APP_ID");
            HashMap<String, String> params = new HashMap<>();
            params.put("meid_error", value);

            mOpDeviceManagerInjector.preserveOsData(mContext, "OPENID_ERROR", params, eventId);
        }
    }

    /**
     * Listener for package changes.
     */
    private final BroadcastReceiver mPackageChangeReceiver = new BroadcastReceiver() {
        // Takes the package name from the scheme-specific part of the package: URI and the uid
        // from EXTRA_UID, defaulting to -1. The file is saved even when nothing matched or
        // clearing threw.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            Slog.d(TAG, "Receive package change broadcast, action=" + action);

            if (TextUtils.isEmpty(action)) {
                return;
            }

            Uri data = intent.getData();
            if (data == null) {
                return;
            }

            final String pkgName = data.getSchemeSpecificPart();
            if (TextUtils.isEmpty(pkgName)) {
                return;
            }

            final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            final int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);

            Slog.d(TAG, "Handle broadcast for package " + pkgName
                    + ", replacing=" + replacing + ", uid=" + uid);

            try {
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    if (!replacing) {
                        // Updating of package doesn't mean withdrawing permanently.
                        // The data would be cleared when package data is cleared.
                        clearAUID(pkgName, uid);
                    }
                } else if (Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
                    // Data clears have no replacing case, so the AUID is always dropped and the
                    // next request makes a new one.
                    clearAUID(pkgName, uid);
                }
            } catch (Exception e) {
                Slog.w(TAG, "Error while handling package changed broadcast", e);
            }
            writeConfigFile();
        }
    };

    /**
     * User change listener
     */
    private BroadcastReceiver mUserChangeReceiver = new BroadcastReceiver() {
        // A missing extras bundle throws inside the try and is only logged. A missing
        // EXTRA_USER_HANDLE reads as 0 from getInt. Toggle entries of removed users are kept.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                Slog.d(TAG, "Receive user change broadcast, action=" + action);
                final int userId = intent.getExtras().getInt(Intent.EXTRA_USER_HANDLE);
                Slog.d(TAG, "Handle broadcast for user " + userId);
                switch (action) {
                    case Intent.ACTION_USER_SWITCHED:
                        // Only changes which user the public setOUIDToggle affects; no id is
                        // created here.
                        mUserId = userId;
                        break;
                    case Intent.ACTION_USER_ADDED:
                        // User created - generate OUID
                        String ouid = generateOUID();
                        addOUID(userId, ouid);
                        break;
                    case Intent.ACTION_USER_REMOVED:
                        // User removed - remove its OUID
                        removeOUID(userId);
                        break;
                }
            } catch (Exception e) {
                Slog.e(TAG, "Error while handling user changed broadcast", e);
            }
        }
    };

    /**
     * Dump all openid info for debug usage.
     */
    public void dumpOpenIdInfo(PrintWriter pw, String[] args) {
        // openid.debug is read on each dump. Without it or DEBUG, the GUID and APIDs are hidden,
        // while the build flag, OUIDs and AUIDs are always shown.
        final boolean canPrint = SystemProperties.getBoolean("openid.debug", false);
        try {
            pw.println("BUILD_FLAG" + "=" + mBuildFlag + "(" + mBuildFlagName + ")");
            pw.println("OPENID INFO:");

            if (DEBUG || canPrint) {
                pw.println("  GUID=" + mGUID);
                pw.println();
            }

            synchronized (mOUIDMap) {
                pw.println("  OUID={");
                if (!mOUIDMap.isEmpty()) {
                    for (Map.Entry<Integer, String> entry : mOUIDMap.entrySet()) {
                        pw.println(
                                "    " + entry.getKey()
                                + "=" + entry.getValue()
                                + ", toggle=" + mOUIDToggleArray.get(entry.getKey(), true));
                    }
                }
                pw.println("  }");
            }

            pw.println();

            synchronized (mAUIDMap) {
                pw.println("  AUID={");
                if (!mAUIDMap.isEmpty()) {
                    for (Map.Entry<String, String> entry : mAUIDMap.entrySet()) {
                        pw.println(
                                "    " + entry.getKey()
                                + "=" + entry.getValue());
                    }
                }
                pw.println("  }");
            }

            if (DEBUG || canPrint) {
                pw.println();
                synchronized (mAPIDMap) {
                    pw.println("  APID={");
                    if (!mAPIDMap.isEmpty()) {
                        for (Map.Entry<String, String> entry : mAPIDMap.entrySet()) {
                            pw.println(
                                    "    " + entry.getKey()
                                    + "=" + entry.getValue());
                        }
                    }
                    pw.println("  }");
                }
            }
        } catch (Exception e) {
            Slog.e(TAG, "dumpOpenIdInfo() got exception...");
        }
    }
}
