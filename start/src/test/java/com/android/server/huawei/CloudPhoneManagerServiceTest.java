/*
 * Boots the start sequence with Part005 and checks that Start.UP lists CloudPhoneManagerService,
 * recorded under a "system " prefix, as started.
 */
package com.android.server.huawei;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part005;
import start.Start;

@RunWith(RobolectricTestRunner.class)
public class CloudPhoneManagerServiceTest {
    @Test
    public void startsAndPassesTheBootPhases() {
        Start.boot(RuntimeEnvironment.getApplication(), new Part005());
        assertTrue(Start.UP.contains("system " + CloudPhoneManagerService.class.getName()));
    }
}
