/*
 * Checks the integrity fingerprint helper on a fresh singleton. Two rows are written for admin uid
 * 10001 and package com.isa, and a rewrite of a live row is refused. commitFingerPrint then keeps
 * only the row written with fpDirty 1 and copies its fpCurrent into fpBaseLined.
 */
package com.android.server.enterprise.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The integrity (ISL) fingerprint store: commit makes the current fingerprints the baseline and drops removed ones. */
@RunWith(RobolectricTestRunner.class)
public class EdmIntegrityStorageHelperTest {
    /**
     * Builds one fingerprint row. Every row shares admin uid 10001 and com.isa, the pair
     * commitFingerPrint is called with, so the commit covers all of them.
     */
    private static ContentValues fingerPrint(String pkg, String fp, int dirty) {
        ContentValues cv = new ContentValues();
        cv.put("adminUid", 10001);
        cv.put("packageName", pkg);
        cv.put("isaPackageName", "com.isa");
        cv.put("fpCurrent", fp);
        cv.put("fpDirty", dirty);
        return cv;
    }

    @Test
    public void commitBaselinesChangedAndDropsRemovedFingerPrints() {
        Context context = RuntimeEnvironment.getApplication();
        EdmStorageProvider.reset();
        // Clearing the static instance makes getInstance build a new helper over the reset storage
        // instead of reusing one from an earlier test.
        EdmIntegrityStorageHelper.mInstance = null;
        EdmIntegrityStorageHelper store = EdmIntegrityStorageHelper.getInstance(context);
        assertTrue(store.writeFingerPrint("EnterpriseIslFpTable", fingerPrint("com.a", "f1", 1)));
        assertTrue(store.writeFingerPrint("EnterpriseIslFpTable", fingerPrint("com.gone", "f2", 3)));
        // The refused f3 write is why the baseline checked below is still f1.
        assertFalse("only a removed row may be written again", store.writeFingerPrint("EnterpriseIslFpTable", fingerPrint("com.a", "f3", 1)));

        // The com.gone row, written with fpDirty 3, is the one the commit deletes, which leaves a
        // single row.
        assertTrue(store.commitFingerPrint(10001, "com.isa"));
        List<ContentValues> rows = new EdmStorageProvider(context).getValuesList("EnterpriseIslFpTable",
                new String[] {"packageName", "fpBaseLined"}, null);
        assertEquals(1, rows.size());
        assertEquals("com.a", rows.get(0).getAsString("packageName"));
        assertEquals("f1", rows.get(0).getAsString("fpBaseLined"));
    }
}
