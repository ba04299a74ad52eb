package com.android.server.sepunion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.os.ServiceManager;
import android.provider.Settings;
import android.view.accessibility.SemAccessibilityManager;

import com.samsung.android.sepunion.IExclusiveTaskManager;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.Part001Ui;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class ExclusiveTaskManagerServiceTest {
    private static final int COLOR_LENS = 11;
    private static final int NEGATIVE = 12;
    private ContentResolver mResolver;
    private IExclusiveTaskManager mService;

    @Before
    public void boot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mResolver = context.getContentResolver();
        File conf = new File(System.getProperty("program.root"), "system/etc/task_action.conf");
        conf.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(conf)) {
            for (int id = 0; id < 59; id++) {
                w.write(id + ",SYSTEM,feature_" + id + ",0\n");
            }
        }
        Settings.System.putInt(mResolver, "feature_" + NEGATIVE, 1);
        Start.boot(context, new Part001Ui());
        mService = IExclusiveTaskManager.Stub.asInterface(ServiceManager.getService("exclusivetask"));
    }

    private void set(int id, int value) {
        Settings.System.putInt(mResolver, "feature_" + id, value);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Turning colour lens on turns negative colours off; turning it off restores them. */
    @Test
    public void conflictingFeatureIsSwitchedOffAndRestored() {
        set(COLOR_LENS, 1);
        assertEquals(0, Settings.System.getInt(mResolver, "feature_" + NEGATIVE, -1));
        assertFalse(SemAccessibilityManager.isMdnieAccessibilityMode(1));
        set(COLOR_LENS, 0);
        assertEquals(1, Settings.System.getInt(mResolver, "feature_" + NEGATIVE, -1));
        assertTrue(SemAccessibilityManager.isMdnieAccessibilityMode(1));
    }

    /** An app's own feature gets the next id; the features it conflicts with can be set and changed. */
    @Test
    public void appFeatureGetsIdAndAffectedList() throws Exception {
        assertEquals(NEGATIVE, mService.getId(2, "feature_12", null));
        assertEquals(59, mService.getId(2, "app_feature", "MyApp"));
        assertEquals(59, mService.getId(2, "app_feature", "MyApp"));
        assertArrayEquals(new int[] {10, 12, 13, 37}, mService.getAffectedList(COLOR_LENS));
        assertTrue(mService.removeFromAffectedList(COLOR_LENS, 10));
        assertArrayEquals(new int[] {12, 13, 37}, mService.getAffectedList(COLOR_LENS));
        mService.setAffectedList(59, new int[] {NEGATIVE}, true);
        ShadowLooper.idleMainLooper();
        Settings.System.putInt(mResolver, "app_feature", 1);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0, Settings.System.getInt(mResolver, "feature_" + NEGATIVE, -1));
    }

    /** An app's feature in the system table is switched off in that table when a conflicting feature turns on. */
    @Test
    public void appFeatureIsSwitchedOffInItsOwnTable() throws Exception {
        Settings.System.putInt(mResolver, "app_feature", 1);
        assertEquals(59, mService.getId(2, "app_feature", "MyApp"));
        mService.setAffectedList(COLOR_LENS, new int[] {59}, true);
        set(COLOR_LENS, 1);
        assertEquals(0, Settings.System.getInt(mResolver, "app_feature", -1));
    }
}
