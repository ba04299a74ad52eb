package com.android.server.net;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 92: in aggressive doze, foreground apps of the blacklist lose the network unless the user perceives them. */
@RunWith(RobolectricTestRunner.class)
public class OpNetworkPolicyTest {
    private final Application mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshRoot();
    }

    @Test
    public void foregroundRestrictionInAggressiveDoze() {
        shadowOf(mContext.getPackageManager()).setNameForUid(10100, "com.qq.reader"); // on the built-in blacklist
        shadowOf(mContext.getPackageManager()).setNameForUid(10200, "com.chat");
        OpNetworkPolicy policy = new OpNetworkPolicy();
        policy.initInstance(null, mContext, new Handler(Looper.getMainLooper()));
        // not yet in doze: the platform's rule (foreground states allowed)
        assertTrue(policy.isProcStateAllowedWhileIdleOrPowerSaveMode(10100, 2));
        Settings.System.putIntForUser(mContext.getContentResolver(), "doze_mode_policy", 1, UserHandle.USER_CURRENT);
        policy.updateSettings();
        policy.setDeviceIdleMode(true); // first deep idle: the check alarm is set
        assertTrue(shadowOf(mContext.getSystemService(AlarmManager.class)).getNextScheduledAlarm() != null);
        shadowOf(mContext.getSystemService(ActivityManager.class)).setUidImportance(10100,
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertFalse(policy.isProcStateAllowedWhileIdleOrPowerSaveMode(10100, 2)); // blacklisted, not perceived
        assertTrue(policy.isProcStateAllowedWhileIdleOrPowerSaveMode(10200, 2)); // other foreground apps keep it
        shadowOf(mContext.getSystemService(ActivityManager.class)).setUidImportance(10100,
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertTrue(policy.isProcStateAllowedWhileIdleOrPowerSaveMode(10100, 2)); // perceived (e.g. playing)
        assertFalse(policy.isProcStateAllowedWhileIdleOrPowerSaveMode(10200, 10)); // background states: no
    }
}
