package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;

import com.android.server.policy.PhoneWindowManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.HostServices;

/** The OEM activity manager companion as the virtual screen manager uses it. */
@RunWith(RobolectricTestRunner.class)
public class SamsungActivityManagerServiceTest {

    @Test
    public void vsModePipAndClientToken() {
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityManagerService ams = HostServices.ams(ctx);
        SamsungActivityManagerService sam = SamsungActivityManagerService.getSamsungActivityManagerService(ams);
        assertSame(sam, SamsungActivityManagerService.getSamsungActivityManagerService(ams));

        IBinder client = new Binder();
        sam.setVSMode(true, client);
        assertTrue(sam.isVSMode());
        assertSame(client, sam.getVSActivity());
        sam.setVSMode(false, client);
        assertFalse(sam.isVSMode());
        assertNull(sam.getVSActivity());

        // The setter returns the previous value, which the VS manager restores on close.
        boolean before = sam.setSupportsPictureInPicture(true);
        assertTrue(sam.setSupportsPictureInPicture(before));

        // A token that is no activity record has no application thread.
        assertNull(sam.getApplicationToken(new Binder()));
        assertNull(sam.getApplicationToken(null));
        sam.updateOomAdj();
        // A display of the window manager's that holds no task has none to clear.
        HostServices.wms(ctx, new PhoneWindowManager());
        assertEquals(0, sam.clearVSDisplay(5));
    }

    @Test
    public void pipFlagGoesToTheTaskManager() {
        Context ctx = RuntimeEnvironment.getApplication();
        ActivityManagerService ams = HostServices.ams(ctx);
        SamsungActivityManagerService sam = SamsungActivityManagerService.getSamsungActivityManagerService(ams);
        boolean before = sam.setSupportsPictureInPicture(false);
        assertFalse(sam.setSupportsPictureInPicture(true));
        assertTrue(sam.setSupportsPictureInPicture(before));
    }
}
