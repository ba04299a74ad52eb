/*
 * Stores dual-SIM enterprise policy in two storage tables. "DualSim" rows link a SIM's ICC ID to
 * the admin uid that claimed it and hold the forced-data and active-messaging flags. "DSWhiteList"
 * rows hold the allowed numbers for each ICC ID. Most whitelist and ownership calls first look up
 * the card's owner with getAdminByField and refuse other uids, so addCorporateSimcard must run
 * before whitelist changes can succeed. Flags are stored as the strings "true" and "false". Each
 * setter clears the flag on the card its getter currently reports before setting the flag on the
 * new card.
 */
package com.android.server.enterprise.dualsim;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.android.server.enterprise.storage.EdmStorageProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class DualSimDBProxy {
    private static final String TAG = "DualSimDBProxy";
    /**
     * The single shared instance built by getInstance; it keeps the Context from the first call.
     */
    private static DualSimDBProxy mDualSimDBProxy = null;
    private final Context mContext;
    private final EdmStorageProvider mEdmStorageProvider;

    private DualSimDBProxy(Context context) {
        mContext = context;
        mEdmStorageProvider = new EdmStorageProvider(mContext);
    }

    static DualSimDBProxy getInstance(Context context) {
        if (mDualSimDBProxy == null) {
            mDualSimDBProxy = new DualSimDBProxy(context);
        }
        return mDualSimDBProxy;
    }

    /**
     * Returns true without writing when the same uid already owns the card. Inserts a row when the
     * lookup returns -1 (no owner). Returns false when another admin owns the card, for example
     * uid 1000 asking for a card owned by 1001.
     */
    boolean addCorporateSimcard(int uid, String iccId) {
        boolean addStatus = false;
        int adminUid = mEdmStorageProvider.getAdminByField("DualSim", "DS_IccId", iccId);
        if (adminUid == uid) {
            addStatus = true;
        } else if (adminUid == -1) {
            ContentValues cv = new ContentValues();
            cv.put("adminUid", Integer.valueOf(uid));
            cv.put("DS_IccId", iccId);
            addStatus = this.mEdmStorageProvider.putValuesNoUpdate("DualSim", cv);
        }
        return addStatus;
    }

    boolean addPhoneToSimcardWhiteList(int uid, String iccId, String number) {
        // Only the admin that owns the card may add numbers, so an unclaimed card (owner -1) also
        // fails unless uid is -1.
        int adminUid = mEdmStorageProvider.getAdminByField("DualSim", "DS_IccId", iccId);
        if (adminUid != uid) {
            return false;
        }
        ContentValues fields = new ContentValues();
        fields.put("WhiteListNumbers", number);
        fields.put("DS_IccId", iccId);
        fields.put("adminUid", adminUid);
        Log.d(TAG, "addPhoneToSimcardWhiteList -> uid = " + String.valueOf(adminUid));
        return this.mEdmStorageProvider.putValuesNoUpdate("DSWhiteList", fields);
    }

    /**
     * Deletes every whitelist number for the card. Returns true only when at least one row was
     * removed, so clearing an already empty list yields false.
     */
    boolean clearWhiteList(int uid, String iccId) {
        if (mEdmStorageProvider.getAdminByField("DualSim", "DS_IccId", iccId) != uid) {
            return false;
        }
        boolean removeStatus = false;
        HashMap<String, Object> map = new HashMap<>();
        map.put("DS_IccId", iccId);
        if (this.mEdmStorageProvider.removeByFields("DSWhiteList", map) >= 1) {
            removeStatus = true;
        }
        return removeStatus;
    }

    /**
     * Matches on the flag value rather than on an ICC ID, so it resets every row that is currently
     * forced, whichever admin owns it.
     */
    boolean disableForceData() {
        ContentValues cv = new ContentValues();
        ContentValues where = new ContentValues();
        cv.put("SimDataForce", String.valueOf(false));
        where.put("SimDataForce", String.valueOf(true));
        return this.mEdmStorageProvider.putValues("DualSim", cv, where);
    }

    /**
     * No uid check is done here. If the card is already the forced one, it returns true at once
     * and writes nothing.
     */
    boolean forceDataThroughSimcard(String iccId) {
        String oldIccId = getForcedDataSimcard();
        ContentValues cv = new ContentValues();
        ContentValues where = new ContentValues();
        if (oldIccId != null) {
            if (oldIccId.equals(iccId)) {
                return true;
            }
            cv.put("SimDataForce", String.valueOf(false));
            where.put("DS_IccId", oldIccId);
            this.mEdmStorageProvider.putValues("DualSim", cv, where);
        }
        // The same ContentValues objects are reused, so they are emptied first; otherwise the old
        // "false" value and the old ICC ID would go into the second update.
        cv.clear();
        where.clear();
        cv.put("SimDataForce", String.valueOf(true));
        where.put("DS_IccId", iccId);
        return this.mEdmStorageProvider.putValues("DualSim", cv, where);
    }

    String getActiveSimcardForMessaging() {
        // Returns the ICC ID of a row whose messaging flag is "true". Callers treat null as "no
        // card set".
        return this.mEdmStorageProvider.getString("DualSim", "SimActiveMessaging", String.valueOf(true), "DS_IccId");
    }

    String getForcedDataSimcard() {
        return this.mEdmStorageProvider.getString("DualSim", "SimDataForce", String.valueOf(true), "DS_IccId");
    }

    List<String> getWhiteListForSimcard(int uid, String iccId) {
        List<String> whiteList = new ArrayList<>();
        // A uid of -1 or lower skips the ownership check and can read any card's list. A real uid
        // that does not own the card gets an empty list, not null.
        if (uid > -1 && mEdmStorageProvider.getAdminByField("DualSim", "DS_IccId", iccId) != uid) {
            return whiteList;
        }
        ContentValues cv = new ContentValues();
        cv.put("DS_IccId", iccId);
        List<ContentValues> values = this.mEdmStorageProvider.getValuesList("DSWhiteList", new String[]{"WhiteListNumbers"}, cv);
        for (ContentValues value : values) {
            whiteList.add((String) value.get("WhiteListNumbers"));
        }
        return whiteList;
    }

    boolean isCorporateSimcard(int uid, String iccId) {
        if (mEdmStorageProvider.getAdminByField("DualSim", "DS_IccId", iccId) == uid) {
            return true;
        }
        return false;
    }

    boolean isCorporateSimcard(String iccId) {
        if (mEdmStorageProvider.getAdminByField("DualSim", "DS_IccId", iccId) != -1) {
            return true;
        }
        return false;
    }

    boolean isDataForced() {
        // Only checks whether any row is flagged "true". The selected adminUid and ICC ID columns
        // are never read.
        List<ContentValues> values = mEdmStorageProvider.getDataByFields("DualSim", new String[]{"SimDataForce"}, new String[]{String.valueOf(true)}, new String[]{"adminUid", "DS_IccId"});
        Iterator<?> it = values.iterator();
        if (it == null || !it.hasNext()) {
            return false;
        }
        return true;
    }

    boolean removeCorporateSimcard(int uid, String iccId) {
        // Ownership is enforced by the storage query itself, which matches both the admin uid and
        // the ICC ID.
        return this.mEdmStorageProvider.removeByAdminAndField("DualSim", uid, "DS_IccId", iccId);
    }

    boolean removePhoneFromSimcardWhiteList(int uid, String iccId, String number) {
        // Removes only this exact number for this card. Returns false if the caller does not own
        // the card or the number was not listed.
        if (mEdmStorageProvider.getAdminByField("DualSim", "DS_IccId", iccId) != uid) {
            return false;
        }
        boolean removeStatus = false;
        HashMap<String, Object> map = new HashMap<>();
        map.put("DS_IccId", iccId);
        map.put("WhiteListNumbers", number);
        if (this.mEdmStorageProvider.removeByFields("DSWhiteList", map) >= 1) {
            removeStatus = true;
        }
        return removeStatus;
    }

    boolean setActiveSimcardForMessaging(String iccId) {
        // Same clear-then-set pattern as forceDataThroughSimcard; when the card is already active,
        // it returns true without writing.
        String oldIccId = getActiveSimcardForMessaging();
        ContentValues cv = new ContentValues();
        ContentValues where = new ContentValues();
        if (oldIccId != null) {
            if (oldIccId.equals(iccId)) {
                return true;
            }
            cv.put("SimActiveMessaging", String.valueOf(false));
            where.put("DS_IccId", oldIccId);
            this.mEdmStorageProvider.putValues("DualSim", cv, where);
        }
        cv.clear();
        where.clear();
        cv.put("SimActiveMessaging", String.valueOf(true));
        where.put("DS_IccId", iccId);
        return this.mEdmStorageProvider.putValues("DualSim", cv, where);
    }
}
