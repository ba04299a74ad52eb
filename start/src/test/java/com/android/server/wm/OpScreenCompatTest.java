package com.android.server.wm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.AppOpsManagerExt;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import start.Part003Amwm;
import start.Start;

/** Job 39: an app's screen compat mode from the user's choice (OEM app op 1006) and its target SDK. */
@RunWith(RobolectricTestRunner.class)
public class OpScreenCompatTest {
    private static void install(Context context, String pkg, int uid, int targetSdk) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.uid = uid;
        app.targetSdkVersion = targetSdk;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void compatModeFollowsTheUsersChoice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.old", 10140, 26);
        install(context, "com.new", 10141, 30);
        Start.boot(context, new Part003Amwm()); // the host window manager inits screen compat with itself
        IOpScreenCompat compat = (IOpScreenCompat) OneplusContextStub.queryInterface(EStubType.oneplus_screencompat);
        AppOpsManager ops = context.getSystemService(AppOpsManager.class);

        assertEquals(OpScreenCompat.OP_COMPAT_MODE_DEFAULT, compat.getCompatMode("com.old", 10140)); // no choice
        AppOpsManagerExt.setMode(ops, 1006, 10140, "com.old", AppOpsManager.MODE_ALLOWED);
        assertEquals(OpScreenCompat.OP_COMPAT_MODE_16_9, compat.getCompatMode("com.old", 10140));
        AppOpsManagerExt.setMode(ops, 1006, 10140, "com.old", AppOpsManager.MODE_ERRORED);
        assertEquals(OpScreenCompat.OP_COMPAT_MODE_FULL, compat.getCompatMode("com.old", 10140));
        AppOpsManagerExt.setMode(ops, 1006, 10141, "com.new", AppOpsManager.MODE_ERRORED);
        assertEquals(OpScreenCompat.OP_COMPAT_MODE_DEFAULT, compat.getCompatMode("com.new", 10141)); // targets P or later
        Settings.System.putInt(context.getContentResolver(), "op_camera_notch_ignore", 1); // the user hides the notch
        ShadowLooper.idleMainLooper();
        assertEquals(OpScreenCompat.OP_COMPAT_MODE_DEFAULT, compat.getCompatMode("com.old", 10140)); // full no more
    }
}
