package com.ralneza.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {
    @Test
    public void aKeyThePackageLacksGivesTheDefault() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ResourceUtils.getBoolean(app, app.getPackageName(), "config_noSuchFlag", true));
        assertEquals(7, ResourceUtils.getStringResID(app, app.getPackageName(), "noSuchString", 7));
    }
}
