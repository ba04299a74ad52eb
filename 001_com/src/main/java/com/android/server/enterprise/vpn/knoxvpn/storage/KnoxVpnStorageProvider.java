package com.android.server.enterprise.vpn.knoxvpn.storage;

import android.content.ContentValues;
import android.content.Context;

import com.android.server.enterprise.vpn.knoxvpn.KnoxVpnConstants;

import java.util.ArrayList;

/**
 * The knox VPN engine's storage: the knox VPN database (knox_vpn.db, schema knox_vpn_db.xml beside
 * this class) through its VpnStorageHelper.
 */
public class KnoxVpnStorageProvider {
    static final String DATABASE_NAME = "knox_vpn.db";
    private static KnoxVpnStorageProvider sInstance;
    private final Context mContext;
    private final VpnStorageHelper mHelper;

    private KnoxVpnStorageProvider(Context context) {
        mContext = context;
        mHelper = new VpnStorageHelper(context, DATABASE_NAME, KnoxVpnConstants.SCHEMA_VERSION);
    }

    public static synchronized KnoxVpnStorageProvider getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new KnoxVpnStorageProvider(context);
        }
        return sInstance;
    }

    /** The rows matching every where field (all rows without one), with the given columns (all without). */
    public ArrayList<ContentValues> getDataByFields(String table, String[] whereFields, String[] whereValues, String[] columns) {
        return mHelper.getDataByFields(table, whereFields, whereValues, columns);
    }

    /** Updates the rows matching the where fields, or inserts the values when none matches (or without where). */
    public boolean putDataByFields(String table, String[] whereFields, String[] whereValues, ContentValues values) {
        return mHelper.putDataByFields(table, whereFields, whereValues, values);
    }

    public boolean deleteDataByFields(String table, String[] whereFields, String[] whereValues) {
        return mHelper.deleteDataByFields(table, whereFields, whereValues);
    }

    /** The id the next profile gets: the number of profiles made so far (VpnAnalyticsTable), 0 at first. */
    public int getProfileId() {
        ArrayList<ContentValues> rows = mHelper.getDataByFields("VpnAnalyticsTable", null, null, new String[] {"profileCount"});
        int count = 0;
        for (ContentValues row : rows) {
            Integer value = row.getAsInteger("profileCount");
            if (value != null && value > count) {
                count = value;
            }
        }
        return count;
    }

    /** The packages (personified names) the profile routes, from its VpnPackageInfo rows. */
    public ArrayList<String> getDomainsByProfileName(String profileName) {
        ArrayList<String> domains = new ArrayList<>();
        for (ContentValues row : mHelper.getDataByFields("VpnPackageInfo", new String[] {"profileName"}, new String[] {profileName},
                new String[] {"packageName"})) {
            domains.add(row.getAsString("packageName"));
        }
        return domains;
    }
}
