/*
 * Exercises VpnStorageHelper on a throwaway database. A put keyed by profileName updates the
 * existing row instead of adding one, and the helper fills or rewrites some columns itself.
 * Deleting a profile row also removes the package rows that name that profile.
 */
package com.android.server.enterprise.vpn.knoxvpn.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The knox VPN database: its schema's tables, put as update-or-insert, admin LUIDs and profile-owned package rows. */
@RunWith(RobolectricTestRunner.class)
public class VpnStorageHelperTest {
    @Test
    public void profileRowsAreKeptAndTakeTheirPackagesAlong() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting the file first means each run starts with no rows, so the size checks below
        // count only this test's writes.
        context.deleteDatabase("vpn_test.db");
        VpnStorageHelper db = new VpnStorageHelper(context, "vpn_test.db", 1);
        ContentValues profile = new ContentValues();
        profile.put("profileName", "p");
        profile.put("vendorName", "0_com.v");
        profile.put("adminUid", 1000);
        profile.put("containerID", 100);
        String[] byName = {"profileName"};
        assertTrue(db.putDataByFields("VpnProfileInfo", byName, new String[] {"p"}, profile));
        profile = new ContentValues();
        profile.put("vendorName", "0_com.w");
        // This second put carries only vendorName. Matched on profileName p, it changes the one
        // existing row, which is why a single row remains with 0_com.w.
        assertTrue(db.putDataByFields("VpnProfileInfo", byName, new String[] {"p"}, profile));
        List<ContentValues> rows = db.getDataByFields("VpnProfileInfo", null, null, null);
        assertEquals(1, rows.size());
        assertEquals("0_com.w", rows.get(0).getAsString("vendorName"));
        // The stored adminUid reads back as this long rather than the 1000 that was put.
        assertEquals(429496730600L, (long) rows.get(0).getAsLong("adminUid"));
        // activateState was never put, yet the row holds 1.
        assertEquals(1, (int) rows.get(0).getAsInteger("activateState"));

        ContentValues app = new ContentValues();
        app.put("profileName", "p");
        app.put("packageName", "0_com.a");
        app.put("packageUid", 10050);
        assertTrue(db.putDataByFields("VpnPackageInfo", null, null, app));
        // No package row is deleted directly: removing profile p takes its package row along.
        assertTrue(db.deleteDataByFields("VpnProfileInfo", byName, new String[] {"p"}));
        assertTrue(db.getDataByFields("VpnPackageInfo", null, null, null).isEmpty());
    }
}
