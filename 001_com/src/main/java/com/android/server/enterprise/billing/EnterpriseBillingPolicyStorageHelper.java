/*
 * Keeps enterprise billing policy in several SQLite tables, all reached through one storage
 * provider's database helper. The tables hold billing profiles with one row per APN, per-profile
 * settings flags, profile-to-container and profile-to-app mappings, a pool of enterprise APN
 * types, the active APN per profile, VPN profile links and a UID exception list. Each method opens
 * the readable or writable database, runs one query or a short sequence of them, closes its cursor
 * and returns a plain value; null, 0 or -1 usually mean nothing matched or the write failed. A
 * profile must be added, which writes its APN rows and its settings row, before it is mapped or
 * its flags are set, because flag updates only change an existing settings row. Profile ids come
 * from a counter row in the analytics table, and each allocation advances it.
 */
package com.android.server.enterprise.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.server.enterprise.storage.EdmStorageProvider;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.net.apn.ApnSettingsPolicy;
import com.samsung.android.knox.net.billing.EnterpriseApn;
import com.samsung.android.knox.net.billing.EnterpriseBillingProfile;
import com.samsung.android.knox.container.KnoxContainerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * No rows are cached in fields; only the context and the storage provider are kept, so every call
 * sees the database as it is at that moment.
 */
public class EnterpriseBillingPolicyStorageHelper {
    public static final String ACTIVE_APN_PROFILE_NAME = "active_profile_table";
    public static final String APP_UID = "app_uid";
    protected static final String APN = "apn";
    public static final String CALLER_ID = "caller_id";
    protected static final String CONTAINER_ID = "container_id";
    public static final String DEFAULT_APN_TYPE = "default_type";
    public static final String EAPN_MAPPING_TABLE_NAME = "eapn_mapping_table";
    public static final String EAPN_TYPE = "eapn_type";
    protected static final String EB_ANALYTICS_TABLE_NAME = "eb_analytics_table";
    protected static final String ENTERPRISE_BILLING_PROFILE_COUNT = "eb_profile_count";
    public static final String ID = "_id";
    /**
     * Sentinel container id kept as a String because it is bound directly as a selection argument;
     * getContainersUsingProfile skips mapping rows whose container id equals it.
     */
    public static final String NOT_USED = "-1";
    protected static final String PACKAGE_NAME = "package";
    protected static final String PROFILES_SETTINGS_TABLE_NAME = "eb_profile_settings_table";
    protected static final String PROFILES_TABLE_NAME = "eb_profiles_table";
    protected static final String PROFILE_MAPPING_TABLE = "eb_mapping_table";
    protected static final String PROFILE_NAME = "profile_name";
    public static final int PERMANENT_ID = 100001;
    private ApnSettingsPolicy mApnSettingsPolicy = null;
    private Context mContext = null;
    private EdmStorageProvider mEdmStorageProvider = null;
    protected static final String TAG = "EnterpriseBillingPolicyStorage";
    /**
     * The constructor seeds one row per entry here into the eapn mapping table. getAvailableEapn
     * only hands out rows with no profile, so the length of this array bounds how many profiles
     * can hold an eapn at once: with the single entry shown, only one profile at a time.
     */
    public static final String TYPES[] = { "ent1" };

    public static final String UID_EXCEPTION_LIST_TABLE_NAME = "uid_exception_list";
    protected static final String VPN_CONTAINER_ID = "vpn_container_id";
    /**
     * Column of the UID exception list table. The similar constant below names a different column
     * in the VPN profiles table, so the two are not interchangeable.
     */
    private static final String VPN_PACKAGE_NAME = "vpn_package_name";
    protected static final String VPN_PACKGE_NAME = "vpn_vendor_packge_name";
    protected static final String VPN_PROFILES_TABLE_NAME = "eb_vpn_profiles_table";
    protected static final String VPN_PROFILE_NAME = "vpn_profile_name";

    protected static final String ACTIVATE_PROFILE = "activate";
    protected static final String ADMIN_UID = "adminUid";
    protected static final String ALLOW_ON_ROAMING = "allow_on_roaming";
    protected static final String ALLOW_ON_WIFI = "allow_on_wifi";
    protected static final String ALLOW_SPLIT_BILLING = "allow_split_billing";
    protected static final String CREATOR_ID = "profile_creator";
    /**
     * Flags are stored as integers; readers compare against DEFAULT_TRUE_VALUE, so any stored
     * value other than 1 reads as false.
     */
    protected static final int DEFAULT_FALSE_VALUE = 0;
    protected static final int DEFAULT_TRUE_VALUE = 1;
    protected static final String MCC = "mcc";
    protected static final String MNC = "mnc";

    protected static final String PROFILE_ID = "profile_id";
    protected static final String TURN_ON_PROFILE = "turn_on";
    /**
     * Builds the storage provider first, because the database getters below dereference it, then
     * seeds the eapn mapping table only when it has no rows at all, so building the helper again
     * on a populated database adds nothing.
     */
    protected EnterpriseBillingPolicyStorageHelper(Context context) {
        mContext = context;
        mEdmStorageProvider = new EdmStorageProvider(context);

        // Only the id column is fetched; the cursor is used just to test whether the table holds
        // any row.
        Cursor cursor = getReadableDatabase().query(EAPN_MAPPING_TABLE_NAME,
                new String[]{EnterpriseBillingPolicyStorageHelper.ID},
                null, null, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }
            // Each type row is inserted with only the eapn type, leaving profile name null, which
            // is what marks it free for getAvailableEapn.
            for (String eapnType : TYPES) {
                ContentValues values =
                        new ContentValues();
                values.put(EAPN_TYPE, eapnType);
                getWritableDatabase().insert(EAPN_MAPPING_TABLE_NAME, null, values);
            }
            Log.v(TAG, "Inserted first time record into 'eapn_mapping_table' Table");
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts APN profile record define by parameters into appropriate Enterprise Profile Database
     */
    private int addProfile(String profileName, String mcc, String mnc, String apn
            , int adminUid, int profileCreateUid, int profileID) {

        // Writes one row of the profiles table for a single APN of a profile; all APN rows of a
        // profile share its name, admin uid, creator uid and profile id. Maps the insert result to
        // 1 on success and -1 on failure so the public addProfile can sum it over the APN list.
        Log.v(TAG, "Adding apn inside EnterpriseBillingPolicyStorageHelper");
        int returnVal = -1;

        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, profileName);
        values.put(MCC, mcc);
        values.put(MNC, mnc);
        values.put(APN, apn);
        values.put(ADMIN_UID, adminUid);
        values.put(CREATOR_ID, profileCreateUid);
        values.put(PROFILE_ID, profileID);
        returnVal = getWritableDatabase().insert(PROFILES_TABLE_NAME, null, values) != -1L ? 1 : -1;

        Log.v(TAG, "Record successfully added inside Profile List Table db with returnVal = " + returnVal);

        return returnVal;
    }

    /**
     * Inserts APN profile record define by parameters into appropriate Enterprise Profile Database
     */
    private int addProfileforCurrentcontainer(String profileName, String mcc, String mnc, String apn
            , int adminUid, int profileCreateUid, int profileID) {

        // Stores exactly the same columns into the same table as the private addProfile above, and
        // returns 1 or -1 the same way; only the log message differs, as it adds the creator uid.
        Log.v(TAG, "Adding apn inside EnterpriseBillingPolicyStorageHelper " + profileCreateUid);
        int returnVal = -1;

        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, profileName);
        values.put(MCC, mcc);
        values.put(MNC, mnc);
        values.put(APN, apn);
        values.put(ADMIN_UID, adminUid);
        values.put(CREATOR_ID, profileCreateUid);
        values.put(PROFILE_ID, profileID);

        returnVal = getWritableDatabase().insert(PROFILES_TABLE_NAME, null, values) != -1L ? 1 : -1;

        Log.v(TAG, "Record successfully added inside Profile List Table db with returnVal = " + returnVal);

        return returnVal;
    }

    /**
     * Stores profileId + 1 as the counter value. The update has no where clause, so it rewrites
     * the counter column in every analytics row. Any exception is logged and swallowed, leaving
     * the counter unchanged.
     */
    private void addprofileId(int profileId) {

        try {
            ContentValues values = new ContentValues();
            // Example: if the counter read back was 10, this writes 11, so the next allocation
            // returns 11.
            values.put(ENTERPRISE_BILLING_PROFILE_COUNT, new Integer(profileId + 1));

            getWritableDatabase().update(EB_ANALYTICS_TABLE_NAME, values, null, null);

        } catch (Exception e) {

            Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
        }
    }

    /**
     * Deletes every settings row carrying this profile name, but only after
     * isProfileSettingsAvailable finds one, so the delete is skipped when no settings row exists.
     */
    private void checkForProfileAndDeleteSettings(String profileName) {
        Log.v(TAG, "checkForProfileAndDelete - start - " + profileName);

        if (isProfileSettingsAvailable(profileName)) {
            Log.v(TAG, "checkForProfileAndDelete - setting is still there - ");

            int ret = getWritableDatabase().delete(PROFILES_SETTINGS_TABLE_NAME, PROFILE_NAME + " =?"
                    , new String[]{profileName});
            Log.v(TAG, "checkForProfileAndDelete - setting s deleted - " + ret);

        }

    }

    /**
     * Check for the presence of given profile in the Enterprise Profile database
     */
    private boolean checkIfProfileIsthere(String profileName) {
        // True when at least one APN row with this name exists in the profiles table; it queries
        // all columns but only checks whether a first row is present.
        Log.v(TAG, "checkIfProfileIsthere - start - " + profileName);
        boolean retVal = false;

        Cursor cursor = getReadableDatabase().query(PROFILES_TABLE_NAME, null,
                PROFILE_NAME + " =? ", new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        Log.v(TAG, "checkIfProfileIsthere - end - " + retVal);

        return retVal;
    }

    /**
     * Allocates a profile id from the analytics counter. If a counter row exists, it returns the
     * stored value and advances the counter through addprofileId. If not, it seeds the counter and
     * returns 1. It returns -1 only when seeding fails or the table cannot be read.
     */
    private int getCurrentProfileID() {

        int profileId = -1;
        Cursor mCursor = getReadableDatabase().query(EB_ANALYTICS_TABLE_NAME,
                new String[]{ENTERPRISE_BILLING_PROFILE_COUNT}, null, null,
                null, null, null);

        try {
            // Only the first counter row is read, even though addprofileId updates all rows.
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                profileId = mCursor.getInt(0);
                Log.d("REMOVABLE_EB1", "profileId = " + profileId);
                addprofileId(profileId);

            } else {

                // Seed path: the table has no counter row. Example: on a fresh database this
                // inserts 10 and returns 1; the next call reads 10, returns 10 and stores 11.
                ContentValues values = new ContentValues();
                values.put(ENTERPRISE_BILLING_PROFILE_COUNT, new Integer(10));
                long retVal = getWritableDatabase()
                        .insert(EB_ANALYTICS_TABLE_NAME, null, values);
                if (retVal == -1) {
                    profileId = -1;
                    Log.v(TAG,
                            "failed to write value in enterprise analyticas table.");
                } else {
                    profileId = 1;
                }

            }

        } catch (Exception e) {
            Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        // An exception thrown after the counter was read still leaves profileId holding that read
        // value, so the caller gets the id even if advancing the counter failed.
        Log.d(TAG, "profile id : " + profileId);

        return profileId;

    }

    /**
     * Get eapn mapped into given profile from database
     */
    private String getEapn(String profileName) {

        // Looks up the eapn type row whose profile name matches and returns its type, or null when
        // the profile holds no eapn.
        Log.v(TAG, "getEapn - start - " + profileName);
        String apn = null;

        Cursor cursor = getReadableDatabase().query(EAPN_MAPPING_TABLE_NAME, new String[]{EAPN_TYPE}, PROFILE_NAME + "= ?",
                new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                apn = cursor.getString(0);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getEapn - end - " + apn);

        return apn;
    }

    /**
     * Every read in this class goes through here, so all queries use the provider's shared
     * database helper.
     */
    private SQLiteDatabase getReadableDatabase() {
        return mEdmStorageProvider.mEdmDbHelper.getReadableDatabase();
    }

    /**
     * Every insert, update and delete in this class goes through here.
     */
    private SQLiteDatabase getWritableDatabase() {
        return mEdmStorageProvider.mEdmDbHelper.getWritableDatabase();
    }

    /**
     * The new settings row carries only the profile name and admin uid; the flag columns get
     * whatever the table gives them. An insert exception is swallowed and retVal stays -1, which
     * is only logged, so callers cannot tell that the settings row is missing.
     */
    private void insertProfileSettings(String profileName, int adminUid) {
        Log.v(TAG, "insertProfileSettings - start");

        ContentValues values =
                new ContentValues();
        values.put(PROFILE_NAME, profileName);
        values.put(ADMIN_UID, adminUid);

        long retVal = -1;
        try {

            retVal = getWritableDatabase()
                    .insert(PROFILES_SETTINGS_TABLE_NAME, null, values);

        } catch (Exception e) {
        }
        Log.v(TAG, "insertProfileSettings - end - " + retVal);

    }

    /**
     * Shared existence test for a settings row; addProfile uses it to avoid a second settings row
     * and checkForProfileAndDeleteSettings uses it before deleting.
     */
    private boolean isProfileSettingsAvailable(String profileName) {
        boolean retVal = false;

        Cursor cursor = getReadableDatabase().query(PROFILES_SETTINGS_TABLE_NAME, null,
                PROFILE_NAME + " =? ", new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return retVal;
    }

    /**
     * Activates a Profile.
     *
     * @param profileName  A String representing the profile.
     * @param activateBool A boolean value, true to activate profile, false to deactivate.
     */
    protected boolean activateProfile(String profileName, boolean activateBool) {
        // Returns false when no settings row exists for the name, so activation only works after
        // addProfile has created that row.
        Log.v(TAG, "activateProfile - start - " + profileName + " : " + activateBool);

        ContentValues values =
                new ContentValues();
        values.put(ACTIVATE_PROFILE, activateBool ? DEFAULT_TRUE_VALUE : DEFAULT_FALSE_VALUE);

        boolean returnValue = getWritableDatabase().update(PROFILES_SETTINGS_TABLE_NAME,
                values, PROFILE_NAME + " = ?",
                new String[]{profileName}) > 0;

        Log.v(TAG, "activateProfile - end - " + returnValue);

        return returnValue;
    }

    /**
     * sets active Apn of given profile into database
     */
    protected boolean addActiveApnToProfile(String profileName, EnterpriseApn activeApn) {
        // Inserts a new row without removing earlier ones. getActiveApnForProfile reads only the
        // first matching row, so to replace an active APN the old rows must be cleared first.
        // Success is an insert row id of 0 or more, and insert returns -1 on failure.
        Log.v(TAG, "addActiveApnToProfile - start - " + profileName + ", " + activeApn);
        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, profileName);
        values.put(APN, activeApn.apn);
        values.put(MCC, activeApn.mcc);
        values.put(MNC, activeApn.mnc);

        boolean returnValue = getWritableDatabase()
                .insert(ACTIVE_APN_PROFILE_NAME, null, values) >= 0L;

        Log.v(TAG, "addActiveApnToProfile - end - " + returnValue);

        return returnValue;
    }

    /**
     * Add per App base entry for given package
     */
    protected int addApplicationToProfile(String packageName, String profileName, int handler, int containerId) {
        // A per-app mapping row has a non-null package name. That is what
        // getApplicationsUsingProfile and getPerAppsForContainer select on, and what
        // getContainersUsingProfile and getProfileForContainer exclude. The insert row id is
        // narrowed to int and returned, so -1 means the insert failed.
        int returnVal = -1;

        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, profileName);
        values.put(PACKAGE_NAME, packageName);
        values.put(ADMIN_UID, handler);
        values.put(CONTAINER_ID, containerId);

        returnVal = (int) getWritableDatabase().insert(PROFILE_MAPPING_TABLE, null, values);
        Log.v(TAG, " addApplicationToProfile"
                + " Record successfully added inside Active Profile Table db with returnVal = " + returnVal + " : containerId = " + containerId);
        return returnVal;
    }

    /**
     * Add per Container base entry for given containerId
     */
    protected int addContainerToProfile(int containerId, String profileName,
                                        int handler) {
        // Package name is left unset here, so the row reads as a container-wide mapping with a
        // null package. The return value is the narrowed insert row id, or -1 on failure.
        int returnVal = -1;
        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, profileName);
        values.put(CONTAINER_ID, containerId);
        values.put(ADMIN_UID, handler);

        returnVal = (int) getWritableDatabase().insert(PROFILE_MAPPING_TABLE, null, values);
        Log.v(TAG, "Record successfully added inside Active Profile Table db with returnVal = " + returnVal + " : containerId  = " + containerId);
        return returnVal;
    }

    /**
     * Maps the specified profileName to eapnType in the database.
     *
     * @param profileName A String that represents the profile.
     * @param eapnType    A String that represents the type of Profile.
     */

    protected int addEapnProfileMapping(String profileName, String eapnType) {
        // The update overwrites any profile already held by that eapn row, so a free type is
        // normally obtained from getAvailableEapn first. It returns 0 when eapnType matches no
        // seeded row.
        Log.v(TAG, "addEapnProfileMapping - start - " + profileName + " : " + eapnType);

        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, profileName);
        values.put(EAPN_TYPE, eapnType);

        // A row per eapn type already exists, so updating it acts as an addition
        int retVal = (getWritableDatabase().update(EAPN_MAPPING_TABLE_NAME, values, EAPN_TYPE + " = ?",
                new String[]{eapnType}) > 0) ? 1 : 0;
        Log.v(TAG, "addEapnProfileMapping - end - " + retVal);

        return retVal;
    }

    /**
     * Inserts APN rows only when no row with this name exists yet, so calling it for an existing
     * profile adds no APNs and returns 0. A settings row is still created if it is missing.
     */
    protected int addProfile(EnterpriseBillingProfile profile, int adminUID, int profileCreateUid) {
        Log.v(TAG, "addProfile - start -" + profile);
        int totalCount = 0;

        if (!checkIfProfileIsthere(profile.getProfileName())) {

            // One id is allocated per profile, not per APN, so every APN row of the profile stores
            // the same profile id and the counter advances once.
            int profileID = getCurrentProfileID();
            // Add apn inside EnterpriseBillingPolicyStorage database and return
            // number of successfully added apn
            for (EnterpriseApn apnToProfile : profile.getApnsFromProfile()) {
                // Each private addProfile call contributes 1 or -1. Example: three APNs with one
                // failed insert give 1 + 1 - 1 = 1, so the result is not a plain success count.
                totalCount = totalCount + addProfile(profile.getProfileName(),
                        apnToProfile.mcc, apnToProfile.mnc, apnToProfile.apn, adminUID, profileCreateUid,
                        profileID);
            }

        }
        // This check is independent of the APN branch, so it also restores a settings row for a
        // profile whose APN rows already exist.
        if (!isProfileSettingsAvailable(profile.getProfileName())) {
            insertProfileSettings(profile.getProfileName(), adminUID);
        }

        Log.v(TAG, "addProfile- end - " + totalCount);
        return totalCount;
    }

    protected int addProfileforCurrentcontainer(EnterpriseBillingProfile profile, int adminUID, int profileCreateUid) {
        // Follows the same steps as addProfile, with the same rules for existing names, one shared
        // profile id and the +1/-1 total; the only difference is the log line.
        Log.v(TAG, "addProfile - start -" + profile + "" + profileCreateUid);

        int totalCount = 0;

        if (!checkIfProfileIsthere(profile.getProfileName())) {

            int profileID = getCurrentProfileID();
            // Add apn inside EnterpriseBillingPolicyStorage database and return
            // number of successfully added apn
            for (EnterpriseApn apnToProfile : profile.getApnsFromProfile()) {
                totalCount = totalCount + addProfileforCurrentcontainer(profile.getProfileName(),
                        apnToProfile.mcc, apnToProfile.mnc, apnToProfile.apn, adminUID, profileCreateUid,
                        profileID);
            }
        }
        if (!isProfileSettingsAvailable(profile.getProfileName())) {
            insertProfileSettings(profile.getProfileName(), adminUID);
        }

        Log.v(TAG, "addProfile- end - " + totalCount);
        return totalCount;
    }

    /**
     * The uid arrives as text and is stored as an integer; Integer.parseInt throws
     * NumberFormatException on non-numeric input. Returns 0 on success and -1 when the insert
     * reports failure.
     */
    public int addToUIDExceptionList(String tag, String uid, String vpnPackageName) {

        Log.v(TAG, "addToUIDExceptionList is starting inside EnterpriseBillingPolicyStorage" + tag + " " + uid + " " + vpnPackageName);

        int returnValue = 0;
        ContentValues values = new ContentValues();
        values.put(CALLER_ID, tag);
        values.put(APP_UID, Integer.parseInt(uid));
        values.put(VPN_PACKAGE_NAME, vpnPackageName);

        if (-1L == getWritableDatabase().insert(UID_EXCEPTION_LIST_TABLE_NAME, null, values)) {

            Log.v(TAG, "add Record Failed inside addToUIDExceptionList ");
            returnValue = -1;
        }

        Log.v(TAG, "Record successfully added inside UID Exception List Table db");
        Log.v(TAG, "addToUIDExceptionList is exiting with returnValue = " + returnValue);

        return returnValue;
    }

    /**
     * One row links a billing profile to a VPN profile, its engine package and its container.
     * Lookups by VPN profile name or engine package later return only the first matching row.
     * Returns true when the insert row id is 0 or more.
     */
    public boolean addVpnProfile(String billingProfileName, String vpnProfileName,
                                 String vpnPackageName, int containerId, int adminUid) {
        Log.v(TAG, "addVpnProfile in ebpHelper - start - " + billingProfileName + vpnProfileName + vpnPackageName + containerId + adminUid);

        ContentValues values = new ContentValues();
        values.put(PROFILE_NAME, billingProfileName);
        values.put(VPN_PROFILE_NAME, vpnProfileName);
        values.put(VPN_PACKGE_NAME, vpnPackageName);
        values.put(VPN_CONTAINER_ID, containerId);
        values.put(ADMIN_UID, adminUid);

        long ret = getWritableDatabase().insert(VPN_PROFILES_TABLE_NAME, null, values);

        Log.v(TAG, "addVpnProfile in ebpHelper - end - " + ret);
        return ret >= 0;
    }

    /**
     * Allow or Deny roaming for the given profile.
     */
    protected int allowRoaming(String profileName, boolean allowRoamingBool) {
        // Returns the number of settings rows updated; 0 means the profile has no settings row
        // yet.
        Log.v(TAG, "allowRoaming - start");

        ContentValues values =
                new ContentValues();
        values.put(ALLOW_ON_ROAMING, allowRoamingBool ? DEFAULT_TRUE_VALUE : DEFAULT_FALSE_VALUE);
        int retVal = getWritableDatabase()
                .update(PROFILES_SETTINGS_TABLE_NAME, values, PROFILE_NAME + " = ?",
                        new String[]{profileName});
        Log.v(TAG, "allowRoaming - " + retVal + " rows updated");
        return retVal;
    }

    /**
     * Allow or Deny Wifi Fallback for the given profile.
     */
    protected void allowWifiFallback(String profileName, boolean allowWifiFallbackBool) {

        // Same update pattern as allowRoaming, but the row count is only logged, so the caller
        // cannot tell whether a settings row existed.
        ContentValues values = new ContentValues();
        values.put(ALLOW_ON_WIFI, allowWifiFallbackBool ? DEFAULT_TRUE_VALUE : DEFAULT_FALSE_VALUE);
        int retVal = getWritableDatabase().update(PROFILES_SETTINGS_TABLE_NAME,
                values, PROFILE_NAME + " = ?",
                new String[]{profileName});

        Log.v(TAG, "allowWifiFallback - " + retVal + " rows updated");
    }

    /**
     * Clear active Apn profile list for given Enterprise profile name
     */
    protected int clearActiveApnProfile(String profileName) {
        // Removes all active APN rows for the name and returns how many were deleted;
        // deleteActiveProfileApn runs the same delete but reports a boolean.
        Log.v(TAG, "clearActiveApnProfile - start - " + profileName);

        int retVal = getWritableDatabase().delete(ACTIVE_APN_PROFILE_NAME, PROFILE_NAME + "= ? ", new String[]{profileName});

        Log.v(TAG, "clearActiveApnProfile - end - " + retVal);

        return retVal;
    }

    /**
     * Releases the profile's eapn back to the free pool. It first finds which type the profile
     * holds, then clears the profile name and default APN type on that type's row. Returns 0
     * without writing when the profile holds none.
     */
    protected int clearEapnProfile(String profileName) {
        Log.v(TAG, "clearEapnProfile - start - " + profileName);

        String connection = getAssignedEapn(profileName);
        if (connection == null) {
            Log.v(TAG, "clearEapnProfile - end - 0");
            return 0;
        }
        ContentValues values =
                new ContentValues();
        // A null profile name is the test getAvailableEapn uses, so after this update the type can
        // be assigned to another profile.
        values.putNull(PROFILE_NAME);
        values.putNull(DEFAULT_APN_TYPE);
        int retVal =
                getWritableDatabase().update(EAPN_MAPPING_TABLE_NAME, values, EAPN_TYPE + "= ? ",
                        new String[]{connection});
        Log.v(TAG, "clearEapnProfile - end - " + retVal);

        return retVal;
    }

    /**
     * Delete the active Apn stored for the given profile.
     *
     * @param profileName A String represents the profile.
     */
    protected boolean deleteActiveProfileApn(String profileName) {
        // True only when at least one row was deleted, so false covers both a missing profile and
        // a failed delete.
        Log.v(TAG, "deleteActiveProfileApn - start - " + profileName);

        int retVal = getWritableDatabase()
                .delete(ACTIVE_APN_PROFILE_NAME, PROFILE_NAME + "= ? ", new String[]{profileName});
        Log.v(TAG, "deleteActiveProfileApn - end - " + retVal);

        return retVal > 0;
    }

    /**
     * Get active apn set for given Enterprise profile
     */
    protected EnterpriseApn getActiveApnForProfile(String profileName) {
        // Column order apn, mcc, mnc matches the argument order used when EnterpriseApn objects
        // are built elsewhere in this class. Null when no active APN row exists.
        Log.v(TAG, "getActiveApnForProfile - start - " + profileName);

        EnterpriseApn apn = null;
        Cursor cursor = getReadableDatabase().query(ACTIVE_APN_PROFILE_NAME, new String[]{APN, MCC, MNC},
                PROFILE_NAME + "= ? ", new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                apn = new EnterpriseApn(
                        cursor.getString(0), cursor.getString(1), cursor.getString(2));
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getActiveApnForProfile - end - " + apn);
        return apn;
    }

    /**
     * Returns a map of containers that have application mapped to given profileName in the database.
     *
     * @param profileName A String that represents the profile.
     */
    protected Map<Integer, List<String>> getApplicationsUsingProfile(String profileName) {
        // Groups per-app mappings by container id. Example: rows (0, a), (0, b), (10, c) give {0:
        // [a, b], 10: [c]}. Returns null, not an empty map, when the profile has no per-app rows.
        Log.v(TAG, "getApplicationsUsingProfile - enter");

        Map<Integer, List<String>> perAppsForcontainers = null;

        Cursor cursor = getReadableDatabase()
                .query(PROFILE_MAPPING_TABLE, new String[]{CONTAINER_ID, PACKAGE_NAME}, PROFILE_NAME
                                + " = ? AND "
                                + PACKAGE_NAME + " is NOT NULL",
                        new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (perAppsForcontainers == null) {
                        perAppsForcontainers = new HashMap<Integer, List<String>>();
                    }
                    int containerId = cursor.getInt(0);
                    List<String> packageNames;
                    // Lists are fetched or created, then put back; re-putting an existing list is
                    // harmless because it is the same object.
                    packageNames = perAppsForcontainers.get(containerId);
                    if (packageNames == null) {
                        packageNames = new ArrayList<String>();
                    }
                    packageNames.add(cursor.getString(1));
                    perAppsForcontainers.put(containerId, packageNames);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getApplicationsUsingProfile - exit " + perAppsForcontainers);

        return perAppsForcontainers;
    }

    /**
     * Get eapn type mapped into given profile
     */
    protected String getAssignedEapn(String profileName) {
        // Thin wrapper over getEapn kept for callers outside the private API.
        Log.v(TAG, "getAssignedEapn - " + profileName);

        return getEapn(profileName);
    }

    /**
     * Get profile name mapped into given eapn
     */
    protected String getAssignedProfile(String eapn) {
        // Reverse of getAssignedEapn: reads the profile name held by the given eapn type row,
        // returning null both for an unknown type and for a free one.
        Log.v(TAG, "getAssignedProfile - start - " + eapn);

        String profile = null;

        Cursor cursor = getReadableDatabase().query(EAPN_MAPPING_TABLE_NAME, new String[]{PROFILE_NAME}, EAPN_TYPE + "= ?",
                new String[]{eapn}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                profile = cursor.getString(0);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getAssignedProfile - end - " + profile);

        return profile;
    }

    /**
     * Get an eapn type not yet mapped to any profile from database
     */
    protected String getAvailableEapn() {
        // Returns the first type whose profile name is null, or null when all seeded types are
        // assigned. Which free type comes first is not fixed because the query has no ordering.
        Log.v(TAG, "getAvailableEapn - start - ");

        String eapn = null;

        Cursor cursor = getReadableDatabase().query(EAPN_MAPPING_TABLE_NAME, new String[]{EAPN_TYPE},
                PROFILE_NAME + " is null",
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                eapn = cursor.getString(0);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getAvailableEapn - end - " + eapn);

        return eapn;
    }


    /**
     * Returns the distinct names of the profiles created by the given creator.
     */
    protected List<String> getAvailableProfiles(int profileCreateUid) {
        // A profile stores one row per APN, so the name repeats. The distinct query collapses the
        // repeats, and the contains check guards the list as well. Returns null, not an empty
        // list, when the creator has no profiles.
        Log.v(TAG, "getAvailableProfiles - enter " + profileCreateUid);

        List<String> profileList = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selection = CREATOR_ID + " = ? ";
        String s = profileCreateUid + "";
        String selectionArgs[] = {s};
        Cursor cursor = sqLiteDatabase.query(true, PROFILES_TABLE_NAME, new String[]{PROFILE_NAME}, selection, selectionArgs, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (profileList == null) {
                    profileList = new ArrayList<String>();
                }
                do {

                    String profile = cursor.getString(0);

                    if (!profileList.contains(profile)) {
                        profileList.add(profile);
                    }
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getAvailableProfiles - exit " + profileList);

        return profileList;
    }

    protected String getBillingProfileForVpnEngine(String vpnPackageName) {
        // Surrounding whitespace is trimmed from the package name before matching the engine
        // package column. Only the first matching billing profile is returned, or null if none.
        Log.v(TAG, "getBillingProfileForVpnEngine - start - " + vpnPackageName);

        String retVal = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        vpnPackageName = vpnPackageName.trim();
        Cursor cursor = sqLiteDatabase.query(VPN_PROFILES_TABLE_NAME
                , new String[]{PROFILE_NAME}, VPN_PACKGE_NAME + "=?",
                new String[]{vpnPackageName}, null, null, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                retVal = cursor.getString(0);
            }

        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getBillingProfileForVpnEngine - end - " + retVal);
        return retVal;
    }

    public String getBillingProfileName(String vpnProfileName) {
        // Same lookup as getBillingProfileForVpnEngine, but keyed on the trimmed VPN profile name
        // instead of the engine package.
        Log.v(TAG, "getBillingProfileName - start - " + vpnProfileName);

        String retVal = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        vpnProfileName = vpnProfileName.trim();
        Cursor cursor = sqLiteDatabase.query(VPN_PROFILES_TABLE_NAME
                , new String[]{PROFILE_NAME}, VPN_PROFILE_NAME + "=?",
                new String[]{vpnProfileName}, null, null, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                retVal = cursor.getString(0);
            }

        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getBillingProfileName - end - " + retVal);
        return retVal;
    }

    /**
     * Returns all containers w/ mapped to given profile.
     */
    protected List<Integer> getContainersUsingProfile(String profileName) {
        // Selects only container-wide rows, where the package is null, and skips rows whose
        // container id equals NOT_USED. Returns null when nothing matches, so callers must handle
        // null rather than an empty list.
        Log.v(TAG, "getContainersUsingProfile - enter");

        List<Integer> mappedProfileList = null;

        Cursor cursor = getReadableDatabase()
                .query(PROFILE_MAPPING_TABLE, new String[]{CONTAINER_ID}, PROFILE_NAME + " = ? AND " +
                                CONTAINER_ID + " != ? AND " + PACKAGE_NAME + " is NULL",
                        new String[]{profileName, NOT_USED}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (mappedProfileList == null) {
                        mappedProfileList = new ArrayList<Integer>();
                    }
                    int containerId = cursor.getInt(0);
                    mappedProfileList.add(containerId);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getContainersUsingProfile - exit " + mappedProfileList);
        return mappedProfileList;
    }

    /**
     * get current active profile name from database
     */
    protected String getCurrentActiveProfileFromActiveProfileList() {
        // Returns the first non-null profile name in the active APN table, without regard to any
        // particular profile; null when the table has no such row.
        Log.v(TAG, "getCurrentActiveProfileFromActiveProfileList - start - ");

        String profileName = null;

        Cursor cursor = getReadableDatabase().query(ACTIVE_APN_PROFILE_NAME,
                new String[]{PROFILE_NAME}, PROFILE_NAME + " is NOT NULL",
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                profileName = cursor.getString(0);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getCurrentActiveProfileFromActiveProfileList - end - " + profileName);

        return profileName;
    }

    /**
     * get Set of Enterprise Apn profiles from database
     */
    protected String[] getCurrentActiveProfiles() {
        // Despite the name, this lists the profiles that currently hold an eapn type, read from
        // the mapping table; null when none is assigned.
        Log.v(TAG, "getCurrentActiveProfiles - start - ");

        String[] connections = null;

        Cursor cursor = getReadableDatabase()
                .query(EAPN_MAPPING_TABLE_NAME, new String[]{PROFILE_NAME},
                        PROFILE_NAME + " is NOT NULL",
                        null, null, null, null);
        if (cursor != null) {
            int i = 0;
            if (cursor.moveToFirst()) {
                if (connections == null) {
                    // The array is sized from the cursor count, so the do-while fills it exactly;
                    // i cannot pass the end because each row is read once.
                    connections = new String[cursor.getCount()];
                }
                do {
                    String connection = cursor.getString(0);
                    connections[i++] = connection;
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getCurrentActiveProfiles - end - " + Arrays.toString(connections));

        return connections;
    }

    /**
     * Reads the default APN type stored on the eapn row held by this profile; null when the
     * profile holds no eapn or none was set.
     */
    protected String getDefaultApnType(String profileName) {
        Log.v(TAG, "getDefaultApnType - start - " + profileName);

        String defaultApnType = null;

        Cursor cursor = getReadableDatabase()
                .query(EAPN_MAPPING_TABLE_NAME, new String[]{DEFAULT_APN_TYPE}, PROFILE_NAME + "= ?",
                        new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                defaultApnType = cursor.getString(0);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getDefaultApnType - end - " + defaultApnType);

        return defaultApnType;
    }

    /**
     * Returns every stored app UID regardless of caller tag or VPN package, or null when the table
     * is empty.
     */
    public List<Integer> getExceptionUIDList() {
        Log.v(TAG, "getExceptionUIDList called from VPN");
        List<Integer> exceptionUIds = null;
        Cursor cursor = getReadableDatabase()
                .query(UID_EXCEPTION_LIST_TABLE_NAME, new String[]{APP_UID}, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            exceptionUIds = new ArrayList<Integer>();
            do {
                exceptionUIds.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getExceptionUIDList returns uid list with size =  "
                + (exceptionUIds == null ? 0 : exceptionUIds.size()));

        return exceptionUIds;
    }

    /**
     * Get matching APN in profile from database
     */
    protected EnterpriseApn getMatchingApn(String profileName, List<EnterpriseApn> apnList)
    {
        // Builds one OR group per candidate APN and ANDs it with the profile name, then returns
        // the first profile APN row that matches any candidate, or null.
        Log.v(TAG, "getMatchingApn - start - " + profileName + " - " + apnList);
        String whereclause = "";
        List<String> whereArgs = new ArrayList<String>();
        EnterpriseApn apn = null;
        String singleApnMapping = "";
        String multipleApnMapping = "";
        if (apnList != null)
        {
            Iterator<EnterpriseApn> iterator = apnList.iterator();

            while (iterator.hasNext())
            {
                EnterpriseApn e = iterator.next();
                // Each pass appends a group of the form (apn=? AND mnc=? AND mcc=?) OR, and the
                // three arguments are added in that same apn, mnc, mcc order so they line up with
                // the placeholders.
                singleApnMapping = multipleApnMapping;
                singleApnMapping = singleApnMapping + "(apn=? AND " + MNC + "=? AND " + MCC + "=?) OR ";
                whereArgs.add(String.valueOf(e.apn));
                whereArgs.add(String.valueOf(e.mnc));
                whereArgs.add(String.valueOf(e.mcc));

                multipleApnMapping = singleApnMapping;
            }

            // The substring drops the trailing four-character " OR ". Example with two APNs:
            // profile_name = ? AND ((apn=? AND mnc=? AND mcc=?) OR (apn=? AND mnc=? AND mcc=?)),
            // with seven arguments.
            multipleApnMapping = PROFILE_NAME + " = ?" + " AND "
                            + "(" + multipleApnMapping.substring(0, multipleApnMapping.length() - 4) + ")";
            // The profile name is inserted at index 0 because its placeholder comes first in the
            // clause, ahead of all APN placeholders.
            whereArgs.add(0, String.valueOf(profileName));

            whereclause = "(" + multipleApnMapping + ")";
        }

        Log.v(TAG, "getMatchingApn - whereclause - " + whereclause);
        Cursor cursor = getReadableDatabase().query(PROFILES_TABLE_NAME, new String[]{APN, MCC, MNC},
                whereclause, whereArgs.toArray(new String[0]), null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            apn = new EnterpriseApn(cursor.getString(0), cursor.getString(1), cursor.getString(2));
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getMatchingApn - end - " + apn);

        return apn;
    }
    /**
     * Get list of applications mapped in given container from database
     */
    protected List<String> getPerAppsForContainer(int containerId) {
        // Lists only per-app rows of the container, where the package is not null; container-wide
        // rows are excluded. Null when the container has no per-app mappings.
        Log.v(TAG, "getPerAppsForContainer - enter");

        List<String> perAppsforcontainers = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selection = CONTAINER_ID + " = ? AND " + PACKAGE_NAME + " is NOT NULL";
        String s = containerId + "";
        String selectionArgs[] = {s};
        Cursor cursor = sqLiteDatabase.query(PROFILE_MAPPING_TABLE
                , new String[]{PACKAGE_NAME}, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    if (perAppsforcontainers == null) {
                        perAppsforcontainers = new ArrayList<String>();
                    }
                    String Package_Name = cursor.getString(0);
                    perAppsforcontainers.add(Package_Name);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getPerAppsForContainer - exit " + " : containerId = " + containerId + " : perAppList = " + perAppsforcontainers);

        return perAppsforcontainers;
    }

    /**
     * get profile data from given enterprise profile name
     */
    protected EnterpriseBillingProfile getProfile(String profileName) {

        // Rebuilds the profile from its APN rows, adding one EnterpriseApn per row. Returns null
        // when the name has no rows, which updateProfile and the mapping lookups use as an
        // existence test.
        Log.v(TAG, "getProfile - enter " + profileName);

        EnterpriseBillingProfile profile = null;

        Cursor cursor = getReadableDatabase()
                .query(PROFILES_TABLE_NAME, new String[]{APN, MCC, MNC}, PROFILE_NAME + " = ?",
                        new String[]{profileName}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                profile = new EnterpriseBillingProfile(profileName);
                do {
                    profile.addApnToProfile(new EnterpriseApn(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2)));
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getProfile - exit " + profile);

        return profile;
    }

    /**
     * Get mapped profile data for specified application in a container
     */
    protected EnterpriseBillingProfile getProfileForApplication(String packageName, int containerId) {

        // Two steps: find the profile name mapped to the package in this container, then load it
        // with getProfile. Null if the app is unmapped or the mapped profile has no APN rows.
        Log.v(TAG, "getProfileForApplication - enter");

        String profileName = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selection = PACKAGE_NAME + " = ? AND " + CONTAINER_ID + " = ?";
        String s = containerId + "";
        String selectionArgs[] = {packageName, s};

        Cursor cursor = sqLiteDatabase.query(PROFILE_MAPPING_TABLE,
                new String[]{PROFILE_NAME}, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                profileName = cursor.getString(0);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        EnterpriseBillingProfile profile = null;
        if (profileName != null) {
            profile = getProfile(profileName);
        }

        Log.v(TAG, "getProfileForApplication - exit " + profile + " : containerId = " + containerId);

        return profile;
    }

    /**
     * Get mapped profile data for specified container
     */
    protected EnterpriseBillingProfile getProfileForContainer(int containerId) {

        // Looks only at the container-wide row, where the package is null, so per-app mappings
        // inside the container are ignored. A profile name is then resolved through getProfile.
        Log.v(TAG, "getProfileForContainer - enter");

        String profileName = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selection = CONTAINER_ID + " = ? AND " + PACKAGE_NAME + " is NULL";
        String s = containerId + "";
        String selectionArgs[] = {s};

        Cursor cursor = sqLiteDatabase.query(PROFILE_MAPPING_TABLE,
                new String[]{PROFILE_NAME}, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                profileName = cursor.getString(0);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        EnterpriseBillingProfile profile = null;

        if (profileName != null) {
            profile = getProfile(profileName);
        }

        Log.v(TAG, "getProfileForContainer - exit " + profile + " : containerId = " + containerId);

        return profile;
    }

    /**
     * Get profile id for given profile name
     *
     * @param profileName
     * @return profileID
     */
    public int getProfileID(String profileName) {

        // Returns the stored id of the profile's first APN row, allocating and storing one when
        // the stored value is not positive. Returns -1 when the profile has no rows.
        int profileId = -1;

        Cursor mCursor =
                getReadableDatabase().query(PROFILES_TABLE_NAME, null,
                        PROFILE_NAME + " =? ", new String[]{profileName},
                        null, null, null);

        try {
            if (mCursor != null && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                int columnIndex = mCursor.getColumnIndex(PROFILE_ID);

                int storedProfileId = mCursor.getInt(columnIndex);
                Log.d("REMOVABLE_EB2", "prfId = " + storedProfileId + ", columnIndex: " + columnIndex);

                // A positive id is trusted as already assigned; 0 or a negative value leads to
                // allocation below.
                if (storedProfileId > 0) {
                    profileId = storedProfileId;
                    Log.d("REMOVABLE_EB3", "profileId = " + profileId);
                } else {
                    // No valid id stored yet: assign a new one to the profile
                    int currentProfileID = getCurrentProfileID();
                    ContentValues values =
                            new ContentValues();

                    values.put(PROFILE_ID, currentProfileID);
                    // The update matches by name, so every APN row of the profile receives the
                    // same new id, keeping the one-id-per-profile rule.
                    getWritableDatabase().update(PROFILES_TABLE_NAME, values,
                            PROFILE_NAME + " =? ", new String[]{profileName});

                    profileId = currentProfileID;
                    Log.d("REMOVABLE_EB4", "prfId = " + profileId);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Exception = " + Log.getStackTraceString(e));
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return profileId;
    }

    /**
     * Retrieves the name of enterprise APN profiles present in the database.
     */
    protected String[] getProfiles(int profileCreateUid) {
        // Unlike getAvailableProfiles, this query is not distinct, so a profile with three APN
        // rows appears three times in the array. Returns null when the creator has none.
        Log.v(TAG, "getProfiles - start - ");
        String[] profiles = null;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selection = CREATOR_ID + " = ? ";
        String selectionArgs[] = {profileCreateUid + ""};
        Cursor cursor = sqLiteDatabase.query(PROFILES_TABLE_NAME, new String[]{PROFILE_NAME}, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            int i = 0;
            if (cursor.moveToFirst()) {
                if (profiles == null) {
                    profiles = new String[cursor.getCount()];
                }
                do {
                    String profile = cursor.getString(0);

                    profiles[i++] = profile;
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getProfiles - end - " + Arrays.toString(profiles));

        return profiles;
    }

    /**
     * One detail per linked VPN profile of the billing profile, with the container id read as an
     * int; null when none are linked.
     */
    protected List<EnterpriseBillingVpnEngineDetail> getVpnEngineDetailsForBillingProfile(String profileName) {
        Log.v(TAG, "getVpnEngineDetailsForBillingProfile - start - " + profileName);

        List<EnterpriseBillingVpnEngineDetail> enterpriseBillingVpnEngineDetails = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(VPN_PROFILES_TABLE_NAME, new String[]{VPN_PROFILE_NAME,
                        VPN_PACKGE_NAME, VPN_CONTAINER_ID}, PROFILE_NAME + "=?",
                new String[]{profileName}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            if (enterpriseBillingVpnEngineDetails == null) {
                enterpriseBillingVpnEngineDetails = new ArrayList<EnterpriseBillingVpnEngineDetail>();
            }
            do {
                enterpriseBillingVpnEngineDetails.add(new EnterpriseBillingVpnEngineDetail(cursor.getString(0),
                        cursor.getString(1), cursor.getInt(2)));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getVpnEngineDetailsForBillingProfile - end - " + enterpriseBillingVpnEngineDetails);

        return enterpriseBillingVpnEngineDetails;
    }

    protected EnterpriseBillingVpnEngineDetail getVpnProfileDetailsIfAddedToSplitBilling(String LookupVpnProfileName) {
        // The detail is built from the looked-up name plus the first matching row's package and
        // container. The cursor is closed in finally, so it is released even if the query or a
        // read throws.
        Log.v(TAG, "getVpnProfileDetailsIfAddedToSplitBilling - start - " + LookupVpnProfileName);

        EnterpriseBillingVpnEngineDetail enterpriseBillingVpnEngineDetail = null;

        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            cursor = sqLiteDatabase.query(VPN_PROFILES_TABLE_NAME, new String[]{VPN_PACKGE_NAME,
                            VPN_CONTAINER_ID}, VPN_PROFILE_NAME + "=?",
                    new String[]{LookupVpnProfileName}, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                enterpriseBillingVpnEngineDetail = new EnterpriseBillingVpnEngineDetail(LookupVpnProfileName,
                        cursor.getString(0), cursor.getInt(1));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.v(TAG, "getVpnProfileDetailsIfAddedToSplitBilling - end - "
                + enterpriseBillingVpnEngineDetail);

        return enterpriseBillingVpnEngineDetail;
    }

    protected List<String> getVpnProfilesforBillingProfile(String profileName) {
        // Returns only VPN profile names, in the table's order; null rather than an empty list
        // when none match.
        Log.v(TAG, "getVpnProfilesForEnterpriseApn - start - " + profileName);

        List<String> vpnList = null;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(VPN_PROFILES_TABLE_NAME, new String[]{VPN_PROFILE_NAME}, PROFILE_NAME + "=?",
                new String[]{profileName}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            if (vpnList == null) {
                vpnList = new ArrayList<String>();
            }
            do {
                vpnList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "getVpnProfilesForEnterpriseApn - end - " + vpnList);
        return vpnList;
    }

    /**
     * Check if any application or container mapping exists for specified profile
     */
    protected boolean hasMappings(String profileName) {
        // Counts both per-app and container-wide rows. removeProfile depends on this, so a profile
        // stays undeletable while any mapping names it.
        boolean retVal = false;

        Cursor cursor = getReadableDatabase()
                .query(PROFILE_MAPPING_TABLE, null, PROFILE_NAME + " =? ",
                        new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "hasMappings - for " + profileName + " - " + retVal);
        return retVal;
    }

    /**
     * Asks the container manager for the containers visible to the caller context and allows the
     * operation only if the id is among them; a null list denies.
     */
    protected boolean isContainerOperationAllowed(ContextInfo contextInfo, int containerID) {
        Log.v(TAG, "isContainerOperationAllowed starting - containerID" + containerID);
        boolean retValue = false;
        List<Integer> containerList = null;

        containerList = KnoxContainerManager.getContainers(contextInfo);

        // The int argument is autoboxed, so contains compares container ids by value.
        if (containerList != null && containerList.contains(containerID)) {
            retValue = true;
        }
        Log.v(TAG, "isContainerOperationAllowed ending - retValue" + retValue);

        return retValue;
    }

    /**
     * Matches on apn, mcc and mnc together and is true only when the matching row carries a
     * non-empty profile name; any single field differing gives false.
     */
    protected boolean isEnterpriseAPN(String apnName, String mcc, String mnc) {
        Log.v(TAG, "isEnterpriseAPN Start");
        Cursor cursor = null;
        boolean returnVal = false;
        String whereClause = "apn" + " = ? AND " + "mcc" + " = ? AND " + "mnc" + " = ?";
        try {
            cursor = getReadableDatabase().query(true, PROFILES_TABLE_NAME, new String[]{PROFILE_NAME}, whereClause, new String[]{apnName, mcc, mnc},
                    null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                String pName = cursor.getString(0);
                if ((pName != null) && (pName.length() > 0)) {
                    returnVal = true;
                }

            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.v(TAG, "isEnterpriseAPN End: " + returnVal);
        return returnVal;
    }

    /**
     * Returns true if no profile mapping is stored in the database
     */
    protected boolean isFirstTime() {

        // Starts as true and flips to false on any mapping row, so it is the exact opposite of
        // isProfileAlreadyMapped over the same table.
        boolean retVal = true;
        Log.v(TAG, "isFirstTime starting :ReturnValue from  isFirstTime is " + retVal);

        Cursor cursor = getReadableDatabase().query(PROFILE_MAPPING_TABLE,
                null, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = false;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "isFirstTime ending :ReturnValue from  isFirstTime is " + retVal);
        return retVal;
    }

    /**
     * Returns true if profile is already mapped by the given admin in the database
     */
    protected boolean isMappingExists(String profileName, int profileHandler) {
        // Only the profile name and admin uid are checked, so both per-app and container-wide rows
        // count.
        Log.v(TAG, "isProfileMapped - start - " + profileName);
        boolean retVal = false;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selection = PROFILE_NAME + " = ? AND " + ADMIN_UID + " = ?";

        String handler = profileHandler + "";
        String selectionArgs[] = {profileName, handler};

        Cursor cursor = sqLiteDatabase.query(PROFILE_MAPPING_TABLE,
                new String[]{PACKAGE_NAME}, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "isProfileMapped - end - " + retVal);

        return retVal;
    }

    /**
     * Returns true if the specified profile is activated
     */
    protected boolean isProfileActive(String profileName) {
        // False both when the flag is 0 and when no settings row exists, unlike isProfileTurnedOn,
        // which defaults to true.
        Log.v(TAG, "isProfileActive starting " + profileName);
        boolean retVal = false;

        Cursor cursor = getReadableDatabase()
                .query(PROFILES_SETTINGS_TABLE_NAME, new String[]{ACTIVATE_PROFILE}, PROFILE_NAME + " = ?",
                        new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = cursor.getInt(0) == DEFAULT_TRUE_VALUE;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.v(TAG, "isFirstTime ending " + retVal);
        return retVal;
    }

    /**
     * True when the mapping table holds any row at all, for any profile.
     */
    protected boolean isProfileAlreadyMapped() {
        boolean retVal = false;
        Log.v(TAG, "isProfileAlreadyMapped starting");

        Cursor cursor = getReadableDatabase().query(PROFILE_MAPPING_TABLE,
                null, null,
                null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        Log.v(TAG, "isProfileAlreadyMapped ending :ReturnValue from  retVal is " + retVal);

        return retVal;
    }

    /**
     * A null name returns false without querying; otherwise it is the same existence test as
     * checkIfProfileIsthere.
     */
    protected boolean isProfileAvailable(String profileName) {
        boolean retVal = false;
        if (profileName != null) {
            Log.v(TAG, "isProfileAvailable - enter " + profileName);
            Cursor cursor = getReadableDatabase()
                    .query(PROFILES_TABLE_NAME, new String[]{APN}, PROFILE_NAME + " = ?",
                            new String[]{profileName}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retVal = true;
                }
            }

            if (cursor != null) {
                cursor.close();
            }

            Log.v(TAG, "isProfileAvailable - exit " + retVal);
        }

        return retVal;
    }

    /**
     * Returns true if profile is already mapped in the database
     */
    protected boolean isProfileMapped(String profileName) {
        // Any mapping row for the name counts, whether per-app or container-wide.
        Log.v(TAG, "isProfileMapped - start - " + profileName);
        boolean retVal = false;

        Cursor cursor = getReadableDatabase()
                .query(PROFILE_MAPPING_TABLE, new String[]{CONTAINER_ID}, PROFILE_NAME + " = ?",
                        new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "isProfileMapped - end - " + retVal);

        return retVal;
    }


    /**
     * Returns true if the profile is turned on; also true when no setting is stored for it
     */
    protected boolean isProfileTurnedOn(String profileName) {
        // The default of true applies only when no settings row exists; a row with any value other
        // than 1 reads false.
        boolean retVal = true;

        Cursor cursor = getReadableDatabase()
                .query(PROFILES_SETTINGS_TABLE_NAME, new String[]{TURN_ON_PROFILE}
                        , PROFILE_NAME + "=?", new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = cursor.getInt(0) == DEFAULT_TRUE_VALUE;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return retVal;
    }

    /**
     * Ownership test by the creator uid column; a null name returns false without querying.
     */
    protected boolean isProfileValidForACreator(String profileName, int profileCreateUid) {
        Log.v(TAG, "isProfileValidForACreator - enter " + profileName + ", " + profileCreateUid);
        boolean retVal = false;
        if (profileName != null) {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            String selection = PROFILE_NAME + " = ? AND " + CREATOR_ID + " = ? ";
            String s = profileCreateUid + "";
            String selectionArgs[] = {profileName, s};
            Cursor cursor = sqLiteDatabase.query(PROFILES_TABLE_NAME, new String[]{APN, MCC, MNC}, selection, selectionArgs, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    retVal = true;
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        Log.v(TAG, "isProfileValidForACreator - exit " + retVal);

        return retVal;
    }

    /**
     * Same test as isProfileValidForACreator, but on the admin uid column; a profile can have
     * different creator and admin uids when they were added with different values.
     */
    protected boolean isProfileValidForAnAdmin(String profileName, int profileHandler) {
        Log.v(TAG, "isProfileValidForAnAdmin - enter " + profileName + ", " + profileHandler);
        boolean retVal = false;

        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selection = PROFILE_NAME + " = ? AND " + ADMIN_UID + " = ? ";
        String s = profileHandler + "";
        String selectionArgs[] = {profileName, s};
        Cursor cursor = sqLiteDatabase.query(PROFILES_TABLE_NAME, new String[]{APN, MCC, MNC}, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = true;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "isProfileValidForAnAdmin - exit " + retVal);

        return retVal;
    }

    /**
     * Returns true if roaming is allowed on this profile.
     */
    protected boolean isRoamingAllowed(String profileName) {
        // Defaults to false when no settings row exists.
        Log.v(TAG, "isRoamingAllowed");
        boolean retVal = false;

        Cursor cursor = getReadableDatabase()
                .query(PROFILES_SETTINGS_TABLE_NAME, new String[]{ALLOW_ON_ROAMING},
                        PROFILE_NAME + " = ?",
                        new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = cursor.getInt(0) == DEFAULT_TRUE_VALUE;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "isRoamingAllowed - " + retVal);
        return retVal;
    }

    /**
     * Reads only the first settings row whose activate flag is 1 and reports true when its name
     * differs from the argument. False when no profile is active or the first active one is this
     * profile.
     */
    protected boolean isSomeOtherProfileActive(String profileName) {
        Log.v(TAG, "isSomeOtherProfileActive starting " + profileName);
        boolean retVal = false;

        Cursor cursor = getReadableDatabase()
                .query(PROFILES_SETTINGS_TABLE_NAME, new String[]{PROFILE_NAME},
                        ACTIVATE_PROFILE + " = ?",
                        new String[]{DEFAULT_TRUE_VALUE + ""}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = !profileName.equals(cursor.getString(0));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Log.v(TAG, "isSomeOtherProfileActive ending " + retVal);

        return retVal;
    }

    /**
     * Returns true if WiFi is enabled for fallback for the given profile.
     */
    protected boolean isWifiFallbackAllowed(String profileName) {
        // Defaults to false when no settings row exists, like isRoamingAllowed.
        Log.v(TAG, "isWifiFallbackAllowed");
        boolean retVal = false;

        Cursor cursor = getReadableDatabase()
                .query(PROFILES_SETTINGS_TABLE_NAME, new String[]{ALLOW_ON_WIFI}, PROFILE_NAME + " = ?",
                        new String[]{profileName}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = cursor.getInt(0) == DEFAULT_TRUE_VALUE;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "isWifiFallbackAllowed - " + retVal);
        return retVal;
    }

    /**
     * True when the uid created at least one profile row, whatever the profile.
     */
    protected boolean isuIdsameasCreatorId(int isprofileCreatorId) {

        Log.v(TAG, "isuIdsameasCreatorId - enter " + isprofileCreatorId);
        boolean retVal = false;
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        String selection = CREATOR_ID + " = ? ";
        String s = isprofileCreatorId + "";
        String selectionArgs[] = {s};
        Cursor cursor = sqLiteDatabase.query(PROFILES_TABLE_NAME, new String[]{APN, MCC, MNC}, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                retVal = true;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        Log.v(TAG, "isuIdsameasCreatorId - exit " + retVal);

        return retVal;
    }

    /**
     * Remove specific application mapping from profile.
     */
    protected int removeApplicationFromProfile(String packageName, int containerId) {

        // The profile lookup only feeds the log. The delete removes this app's mapping in this one
        // container and returns the number of rows deleted, so 0 means the app was not mapped
        // there.
        Log.v(TAG, "removeApplicationFromProfile PackageName : " + packageName + " : containerId "
                + containerId);

        EnterpriseBillingProfile profile = getProfileForApplication(packageName, containerId);
        Log.v(TAG, "removeApplicationFromProfile = profile =" + profile);

        int returnVal = -1;
        String table_Name = PROFILE_MAPPING_TABLE;
        String selection = PACKAGE_NAME + " = ? AND " + CONTAINER_ID + " = ?";
        String selectionArgs[] = {packageName, containerId + ""};

        returnVal =
                getWritableDatabase().delete(table_Name, selection, selectionArgs);
        Log.v(TAG, "Record successfully added inside Active Profile Table db with returnVal = " + returnVal);
        return returnVal;
    }

    /**
     * Deletes every mapping row of the container, both the container-wide row and any per-app
     * rows; the profile lookup only feeds the log.
     */
    protected int removeContainerFromProfile(int containerId) {

        EnterpriseBillingProfile profile = getProfileForContainer(containerId);
        Log.v(TAG, "removeContainerFromProfile = profile =" + profile + " : conatinerId = " + containerId);

        int returnVal = -1;
        String table_Name = PROFILE_MAPPING_TABLE;
        String selection = CONTAINER_ID + " = ?";
        String selectionArgs[] = {containerId + ""};
        returnVal =
                getWritableDatabase().delete(table_Name, selection, selectionArgs);
        Log.v(TAG, "Record successfully removed from  Profile Mapping Table db with returnVal = " + returnVal);
        return returnVal;
    }

    /**
     * Only the uid is used to match; tag and package name are logged but do not narrow the delete,
     * so rows for that uid from any caller are removed. Returns -1 when nothing was deleted.
     */
    public int removeFromUIDExceptionList(String tag, String uid, String vpnPackageName) {
        int returnValue = 0;
        Log.v(TAG, "removeFromUIDExceptionList is starting inside EnterpriseBillingPolicyStorage "
                + tag + " " + uid + " " + vpnPackageName);

        long value = getWritableDatabase().delete(UID_EXCEPTION_LIST_TABLE_NAME, APP_UID + " = ?",
                new String[]{uid});
        Log.v(TAG, "no of records deleted = " + value);
        if (value == 0) {
            Log.v(TAG, "Delete Record Failed inside removeFromUIDExceptionList :" + value);
            returnValue = -1;
        }

        Log.v(TAG, "Record successfully deleted inside UID Exception List Table db");
        Log.v(TAG, "removeFromUIDExceptionList is exiting with returnValue = " + returnValue);

        return returnValue;
    }

    /**
     * Remove profile
     */
    protected int removeProfile(String profileName) {

        // Deletes nothing and returns 0 while any mapping still names the profile. Otherwise it
        // deletes all APN rows, returns their count and then removes the settings row. Active APN
        // and eapn rows are left untouched.
        int returnVal = 0;
        Log.v(TAG, "removeProfile - start - " + profileName);

        if (!hasMappings(profileName)) {

            Log.v(TAG, "Profile is no more used; Can delete");

            String selection = PROFILE_NAME + " =?";
            String selectionArgs[] = {profileName};

            returnVal =
                    getWritableDatabase().delete(PROFILES_TABLE_NAME, selection, selectionArgs);

            checkForProfileAndDeleteSettings(profileName);
        }

        Log.v(TAG, "removeProfile - end - " + returnVal);

        return returnVal;
    }

    /**
     * Remove specific Profile mapping
     */
    protected int removeProfileMapping(String profileName) {

        // Removes both per-app and container-wide mappings of the profile and returns how many
        // rows went; after this, removeProfile can delete the profile.
        Log.v(TAG, "removeProfileMapping - start - " + profileName);

        int returnVal = -1;

        returnVal = getWritableDatabase().delete(PROFILE_MAPPING_TABLE,
                PROFILE_NAME + " = ?"
                , new String[]{profileName});

        Log.v(TAG, "Removed all records mapped to profile '" + profileName + "' by updating "
                + returnVal + " records");

        Log.v(TAG, "removeProfileMapping - end - " + returnVal);
        return returnVal;
    }

    /**
     * Removes every exception row registered under the tag; true if at least one was deleted.
     */
    protected boolean removeUidByTAG(String tag) {

        Log.v(TAG, "removeUidByTAG Start");

        Log.v(TAG, "removeUidByTAG TAG NAME =" + tag);
        long value = getWritableDatabase().delete(UID_EXCEPTION_LIST_TABLE_NAME, CALLER_ID + " = ?", new String[]{tag});
        if (value == 0) {
            Log.v(TAG, "Delete Record Failed inside removeUidByTag :" + value);
        }
        Log.v(TAG, "removeUidByTAG End " + value);

        return value > 0;
    }

    /**
     * Deletes by VPN profile name; true when at least one row was removed.
     */
    public boolean removeVpnProfile(String profile) {

        Log.v(TAG, "removeVpnProfile in ebpHelper - start - " + profile);
        long ret = getWritableDatabase().delete(VPN_PROFILES_TABLE_NAME,
                VPN_PROFILE_NAME + "=?", new String[]{profile});

        Log.v(TAG, "removeVpnProfile in ebpHelper - end - " + ret);
        return ret > 0;
    }

    /**
     * Stored on the eapn row held by the profile, so it fails and returns false when the profile
     * holds no eapn; clearEapnProfile resets it to null.
     */
    protected boolean setDefaultApnType(String profileName, String ApnType) {
        Log.v(TAG, "setDefaultApnType - start - " + profileName + " : " + ApnType);

        boolean returnValue = false;

        ContentValues values =
                new ContentValues();
        values.put(DEFAULT_APN_TYPE, ApnType);

        returnValue = getWritableDatabase()
                .update(EAPN_MAPPING_TABLE_NAME, values, PROFILE_NAME + "= ? ",
                        new String[]{profileName}) > 0;

        Log.v(TAG, "setDefaultApnType - end - " + returnValue);

        return returnValue;
    }

    /**
     * Returns rows updated; 0 means no settings row, and in that case isProfileTurnedOn keeps
     * returning its default of true.
     */
    protected int turnOnProfile(String profileName, boolean permission) {

        ContentValues values =
                new ContentValues();
        values.put(TURN_ON_PROFILE, permission ? DEFAULT_TRUE_VALUE : DEFAULT_FALSE_VALUE);
        int retVal = getWritableDatabase()
                .update(PROFILES_SETTINGS_TABLE_NAME, values, PROFILE_NAME + " = ?",
                        new String[]{profileName});

        return retVal;

    }

    /**
     * Updates the Apn for the specified profile.
     *
     * @param profile An EnterpriseBillingProfile object that represents the profile record.
     */
    protected int updateProfile(EnterpriseBillingProfile profile, int adminUID) {
        // Replaces a profile only when it exists and has no mappings. removeProfile then drops its
        // APN rows and settings row, and addProfile rewrites them with a newly allocated profile
        // id and adminUID as both admin and creator. The settings row is recreated from name and
        // admin uid only, so earlier flag values are not carried over. If mappings exist, nothing
        // is removed, addProfile finds the name and the result is 0.
        Log.v(TAG, "Updating apn inside EnterpriseBillingPolicyStorageHelper");

        // Replace the stored APNs of an existing profile
        int returnVal = 0;
        if (getProfile(profile.getProfileName()) != null) {
            removeProfile(profile.getProfileName());
            returnVal = addProfile(profile, adminUID, adminUID);
        }

        Log.v(TAG, "Record successfully updated inside Profile List Table db with returnVal = " + returnVal);

        return returnVal;
    }

    /**
     * Represents a Vpn Profile in Enterprise Billing Framework
     */
    public static class EnterpriseBillingVpnEngineDetail {
        /**
         * Holds its three values in final fields and adds no behaviour of its own. The constructor
         * is package-private, so only code in this package builds instances.
         */
        private static final String TAG = EnterpriseBillingPolicyStorageHelper.TAG + ".EnterpriseBillingVpnEngineDetail";
        /**
         * Represents the name of profile
         */
        public final String vpnProfileName;
        /**
         * Represents the name of package of the Vpn Engine
         */
        public final String enginePackageName;
        /**
         * Represents the container id where the vpn profile resides
         */
        public final int containerId;

        /**
         * Values are stored as given; the helper fills them from VPN profile rows or from the
         * looked-up name.
         */
        EnterpriseBillingVpnEngineDetail(String vpnProfileName, String enginePackageName, int containerId) {
            this.vpnProfileName = vpnProfileName;
            this.enginePackageName = enginePackageName;
            this.containerId = containerId;
        }

        /**
         * Joins the three fields with single spaces, used by the helper's log lines.
         */
        @Override
        public String toString() {
            return vpnProfileName + " " + enginePackageName + " " + containerId;
        }
    }
}
