/*
 * Checks that SemDlpManager.getInstance returns no manager while the process uid belongs to the
 * default user. After the uid is moved to another user, it returns a manager, and repeated calls
 * return that same object.
 */
package com.samsung.android.knox.dlp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.UserHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SemDlpManagerTest {
    /** DLP runs inside knox containers: a container user gets the one manager, the owner none. */
    @Test
    public void managerOnlyInsideAContainer() {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(SemDlpManager.getInstance(context));
        // UserHandle.getUid combines user 150 with app id 10001 as 150 × 100000 + 10001 =
        // 15010001, so later getInstance calls see the process running as user 150.
        ShadowProcess.setUid(UserHandle.getUid(150, 10001));
        SemDlpManager manager = SemDlpManager.getInstance(context);
        assertNotNull(manager);
        assertSame(manager, SemDlpManager.getInstance(context));
    }
}
