package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.AppOpsManagerExt;
import android.app.IApplicationThread;
import android.app.IApplicationThreadExt;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;

import start.HostPackageManager;
import start.Part003Amwm;
import start.Start;

/** Job 21: force-dark config handed to a starting app, with the user's choice (OEM app op 1010). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class OpForceDarkControllerTest {
    private static IApplicationThread thread() {
        Binder binder = new Binder();
        return (IApplicationThread) Proxy.newProxyInstance(IApplicationThread.class.getClassLoader(),
                new Class<?>[] {IApplicationThread.class},
                (p, m, a) -> m.getName().equals("asBinder") ? binder : null);
    }

    @Test
    public void launcherAppsGetTheirConfigAndTheUsersChoice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = "com.app";
        app.uid = 10060;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.app";
        pkg.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(pkg);
        ComponentName main = new ComponentName("com.app", "com.app.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        Start.boot(context, new Part003Amwm());
        IOpForceDarkController dark =
                (IOpForceDarkController) OneplusContextStub.queryInterface(EStubType.oneplus_force_dark_controller);

        IApplicationThread t = thread();
        dark.dispatchForceDarkConfig(t, app);
        JSONObject config = new JSONObject(IApplicationThreadExt.getForceDarkConfig(t));
        assertEquals("com.app", config.getString("pkgName"));
        assertEquals(false, config.getBoolean("privileged"));

        // the user turns force dark on for the app (OEM app op 1010 mode 100)
        AppOpsManagerExt.setMode(context.getSystemService(AppOpsManager.class), 1010, 10060, "com.app", 100);
        dark.dispatchForceDarkConfig(t, app);
        assertEquals(1, new JSONObject(IApplicationThreadExt.getForceDarkConfig(t)).getInt("enable"));

        IApplicationThread hidden = thread();
        ApplicationInfo service = new ApplicationInfo();
        service.packageName = "com.service";
        service.uid = 10061;
        dark.dispatchForceDarkConfig(hidden, service); // no launcher entry: not a user-visible app
        assertNull(IApplicationThreadExt.getForceDarkConfig(hidden));
    }
}
