package com.ixlalor.android.server.uididle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 62: the uid-idle exemption lists, built in and replaced by the "UidIdle" online config. */
@RunWith(RobolectricTestRunner.class)
public class UidIdleWhitelistManagerTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void listsComeFromDefaultsAndOnlineConfig() {
        UidIdleWhitelistManager lists = new UidIdleWhitelistManager(mContext);
        lists.init();
        assertTrue(lists.isBackgroundWhitelist("com.nearme.gamecenter"));
        assertTrue(lists.shoudSkipIdle("com.tencent.mm")); // listed; every build (project 3) by default
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_UidIdle",
                "[{\"name\":\"enableProject\",\"value\":[2]},"
                        + "{\"name\":\"mSpecialIdleWhiteList\",\"value\":[\"com.chat\"]},"
                        + "{\"name\":\"mBackgroundWhiteList\",\"value\":[]}]");
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofSeconds(30)); // the first grab, 30 s after start
        // project 2 = Hydrogen OS builds, this device
        assertTrue(lists.shoudSkipIdle("com.chat"));
        assertFalse(lists.shoudSkipIdle("com.tencent.mm")); // the list was replaced
        assertFalse(lists.isBackgroundWhitelist("com.nearme.gamecenter")); // emptied
        assertFalse(lists.isServiceNeeded(null));
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_UidIdle",
                "[{\"name\":\"enableProject\",\"value\":[1]}]"); // oxygen OS builds only
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertFalse(lists.shoudSkipIdle("com.chat"));
    }
}
