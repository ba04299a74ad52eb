/*
 * Puts an online configuration into a global setting before boot, then shows that after the first
 * pull on the background thread the online lists replace the built-in defaults. It then checks
 * which receiving apps get broadcasts at once.
 */
package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.Part003Amwm;
import start.Start;

/** Job 11: the VIP broadcast config (online lists) and which receivers get broadcasts at once. */
@RunWith(RobolectricTestRunner.class)
public class OPBroadcastTest {
    private static ApplicationInfo app(int uid, int flags) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = "com.app" + uid;
        info.uid = uid;
        info.flags = flags;
        return info;
    }

    @Test
    public void onlineListsReplaceTheDefaultsAndSystemReceiversGoAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // The keys "whitlelist" and "actionWhitlelist" are spelled exactly as the controller reads
        // them. The value is a JSON array of name and value pairs.
        Settings.Global.putString(context.getContentResolver(), "op_online_config_VIPBroadcast",
                "[{\"name\":\"whitlelist\",\"value\":[\"com.chat\"]},"
                + "{\"name\":\"actionWhitlelist\",\"value\":[\"com.chat.PUSH\"]}]");
        Start.boot(context, new Part003Amwm());
        // Before the pull has run, the built-in default actions are still in effect.
        assertTrue(OPVIPBroadcastController.isInActionWhiteList("android.net.wifi.STATE_CHANGE")); // a default
        // The pull is posted with a delay on the background thread; advancing its looper by 31
        // seconds makes it run.
        shadowOf(BackgroundThread.getHandler().getLooper()).idleFor(Duration.ofSeconds(31)); // first pull

        assertTrue(OPVIPBroadcastController.isInWhiteList("com.chat"));
        assertTrue(OPVIPBroadcastController.isInActionWhiteList("com.chat.PUSH"));
        // The default action is gone, so the online list replaces the defaults rather than adding
        // to them.
        assertFalse(OPVIPBroadcastController.isInActionWhiteList("android.net.wifi.STATE_CHANGE"));
        assertEquals(50, OPVIPBroadcastController.getMaxDelayCount());

        // Uid 1000 with no flags and a third-party uid marked FLAG_SYSTEM both get broadcasts at
        // once. A plain app uid does not, and a null app is refused.
        assertTrue(OPVIPBroadcastController.shouldDeliverRightNow(app(1000, 0)));
        assertTrue(OPVIPBroadcastController.shouldDeliverRightNow(app(10100, ApplicationInfo.FLAG_SYSTEM)));
        assertFalse(OPVIPBroadcastController.shouldDeliverRightNow(app(10101, 0)));
        assertFalse(OPVIPBroadcastController.shouldDeliverRightNow(null));
    }
}
