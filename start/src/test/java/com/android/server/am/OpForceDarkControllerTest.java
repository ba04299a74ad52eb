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
import android.content.res.OemFrameworkResources;
import android.os.Binder;

import com.android.internal.os.BackgroundThread;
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

/**
 * Job 21: force-dark config handed to a starting app, from the OEM framework's local defaults (raw 0x050e0000, the
 * device's own, over the framework stand-in) and the user's choice (OEM app op 1010).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostPackageManager.class)
public class OpForceDarkControllerTest {
    private static IApplicationThread thread() {
        Binder binder = new Binder();
        return (IApplicationThread) Proxy.newProxyInstance(IApplicationThread.class.getClassLoader(),
                new Class<?>[] {IApplicationThread.class},
                (p, m, a) -> m.getName().equals("asBinder") ? binder : null);
    }

    /** An app the launcher shows (the controller configures only those). */
    private static ApplicationInfo launcherApp(Context context, String name, int uid) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = name;
        app.uid = uid;
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = name;
        pkg.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(pkg);
        ComponentName main = new ComponentName(name, name + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return app;
    }

    @Test
    public void launcherAppsGetTheirConfigAndTheUsersChoice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo app = launcherApp(context, "com.app", 10060);
        ApplicationInfo dark = launcherApp(context, "com.dark", 10062);
        ApplicationInfo bank = launcherApp(context, "com.bank", 10063);
        // the device's local defaults (raw 0x050e0000): off for com.app, on for com.dark, com.bank privileged
        Start.boot(new OemFrameworkResources.Device(context, 0x050e0000, "[{\"projectname\":"
                + "\"OnePlusForceDarkConfig\",\"sysVersionCode\":2,\"sysVersionDesc\":\"t\",\"content\":["
                + "{\"pkgName\":\"com.app\",\"configs\":[{\"fallback\":true,\"enable\":0}]},\n"
                + "{\"pkgName\":\"com.dark\",\"configs\":[{\"fallback\":true,\"enable\":1,\"swDark\":1}]},\n"
                + "{\"pkgName\":\"com.bank\",\"privileged\":true}]}]"), new Part003Amwm());
        BackgroundThread.getHandler().runWithScissors(() -> { }, 5000); // the first config fetch
        IOpForceDarkController ctl =
                (IOpForceDarkController) OneplusContextStub.queryInterface(EStubType.oneplus_force_dark_controller);

        IApplicationThread t = thread();
        ctl.dispatchForceDarkConfig(t, app);
        JSONObject config = new JSONObject(IApplicationThreadExt.getForceDarkConfig(t));
        assertEquals("com.app", config.getString("pkgName"));
        assertEquals(false, config.getBoolean("privileged"));
        assertEquals(0, config.getInt("enable")); // the local default: not forced dark
        IApplicationThread td = thread();
        ctl.dispatchForceDarkConfig(td, dark);
        config = new JSONObject(IApplicationThreadExt.getForceDarkConfig(td));
        assertEquals(1, config.getInt("enable")); // forced dark
        assertEquals(1, config.getInt("swDark"));
        IApplicationThread tb = thread();
        ctl.dispatchForceDarkConfig(tb, bank); // privileged: left alone
        assertNull(IApplicationThreadExt.getForceDarkConfig(tb));

        // the user turns force dark on for the app (OEM app op 1010 mode 100)
        AppOpsManagerExt.setMode(context.getSystemService(AppOpsManager.class), 1010, 10060, "com.app", 100);
        ctl.dispatchForceDarkConfig(t, app);
        assertEquals(1, new JSONObject(IApplicationThreadExt.getForceDarkConfig(t)).getInt("enable"));

        IApplicationThread hidden = thread();
        ApplicationInfo service = new ApplicationInfo();
        service.packageName = "com.service";
        service.uid = 10061;
        ctl.dispatchForceDarkConfig(hidden, service); // no launcher entry: not a user-visible app
        assertNull(IApplicationThreadExt.getForceDarkConfig(hidden));
    }
}
