/*
 * Static helpers read and rewrite rows of the telephony APN provider, matching on name, MCC and
 * MNC. Failures of the provider are logged and turned into -1 or null instead of being thrown.
 */
package com.android.server.enterprise.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.util.Log;

import com.samsung.android.knox.net.billing.EnterpriseApn;

import java.util.ArrayList;
import java.util.List;

/** The telephony APN database (Telephony.Carriers) as enterprise billing reads and changes it. */
public class EnterpriseBillingTelephonyInterface {
    private static final String TAG = "EnterpriseBillingTelephonyInterface";
    /**
     * All three of name, MCC and MNC must match, and every matching row is affected. args()
     * supplies the values in the same order as the placeholders.
     */
    private static final String SELECTION = Telephony.Carriers.APN + "=? AND " + Telephony.Carriers.MCC + "=? AND "
            + Telephony.Carriers.MNC + "=?";

    private static String[] args(EnterpriseApn apn) {
        return new String[] {apn.apn, apn.mcc, apn.mnc};
    }

    /** Sets the type (e.g. "default", "ent1") of the APN's rows; the number of rows changed, -1 on failure. */
    public static int updateApnType(Context context, EnterpriseApn apn, String type) {
        // -1 means a bad argument or a provider failure. 0 means the call ran but no row matched.
        if (apn == null || type == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(Telephony.Carriers.TYPE, type);
        try {
            return context.getContentResolver().update(Telephony.Carriers.CONTENT_URI, values, SELECTION, args(apn));
        } catch (RuntimeException e) {
            Log.e(TAG, "updateApnType " + apn, e);
            return -1;
        }
    }

    /** The APN's type as telephony has it, or null. */
    public static String getDefaultType(Context context, EnterpriseApn apn) {
        if (apn == null) {
            return null;
        }
        // Try-with-resources closes the cursor, and also accepts a null one. With several matching
        // rows, only the first row's type is returned.
        try (Cursor c = context.getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                new String[] {Telephony.Carriers.TYPE}, SELECTION, args(apn), null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            Log.e(TAG, "getDefaultType " + apn, e);
            return null;
        }
    }

    /** The APNs of the current operator, or null when telephony cannot be asked. */
    public static List<EnterpriseApn> getCurrentActiveApns(Context context) {
        try (Cursor c = context.getContentResolver().query(Telephony.Carriers.CONTENT_URI,
                new String[] {Telephony.Carriers.APN, Telephony.Carriers.MCC, Telephony.Carriers.MNC},
                Telephony.Carriers.CURRENT + "=1", null, null)) {
            if (c == null) {
                return null;
            }
            List<EnterpriseApn> apns = new ArrayList<>();
            while (c.moveToNext()) {
                apns.add(new EnterpriseApn(c.getString(0), c.getString(1), c.getString(2)));
            }
            return apns;
        } catch (RuntimeException e) {
            Log.e(TAG, "getCurrentActiveApns", e);
            return null;
        }
    }
}
