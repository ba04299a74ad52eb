package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemProperties;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import start.Part003Amwm;
import start.Start;

/** Jobs 24-26: app start control decisions, the rule matcher and the record of blocked starts. */
@RunWith(RobolectricTestRunner.class)
public class OnePlusStartAppControlTest {
    private static final int BLOCK = StartAppConfigManager.ConfigPolicy.Block.policy;
    private static final int PASS = StartAppConfigManager.ConfigPolicy.Pass.policy;

    private static ActivityInfo install(Context context, String pkg, int uid, boolean system) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.uid = uid;
        app.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.applicationInfo = app;
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        return activity;
    }

    @Test
    public void rulesDecideAndBlockedStartsAreRecorded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SystemProperties.set("gsm.sim.operator.iso-country", "cn"); // the control is on for this country
        install(context, "com.caller", 10090, false);
        ActivityInfo victim = install(context, "com.victim", 10091, false);
        ActivityInfo settings = install(context, "com.sys.settings", 1000, true);
        // the recorder of an earlier test's boot holds its lines and its root's record file
        AmHosts003.setStatic(StartAppRecorder.class, "mInstance", null);
        AmHosts003.setStatic(StartAppDiagnosisUtil.class, "sInstance", null);
        Start.boot(context, new Part003Amwm());
        IOpStartAppControl control =
                (IOpStartAppControl) OneplusContextStub.queryInterface(EStubType.oneplus_start_app_control);
        StartAppConfigManager rules = StartAppConfigManager.getInstance();
        rules.startNewConfig();
        rules.addNewConfig("com.caller", "com.victim", null, null, null, BLOCK);
        rules.addNewConfig("com.caller", "com.victim", null, "com.victim.SYNC", null, PASS);

        Intent intent = new Intent("android.intent.action.VIEW");
        assertTrue(control.canActivityGo("com.caller", 10090, intent, settings)); // a system callee
        assertTrue(control.canActivityGo("com.caller", 10090, new Intent("com.victim.SYNC"), victim)); // Pass first
        for (int i = 0; i < 32; i++) { // the record file is written 32 lines at a time
            assertFalse(control.canActivityGo("com.caller", 10090, intent, victim));
        }
        File dir = new File(System.getProperty("program.root", "") + "/data/system/appboot");
        String records = "";
        for (int i = 0; i < 500 && !records.contains("ConfigManager: always"); i++) {
            Thread.sleep(20);
            for (File f : dir.exists() ? dir.listFiles() : new File[0]) { // written on the recorder's thread
                records += Files.readString(f.toPath());
            }
        }
        assertTrue(records, records.contains("canStart:Block; mCallerPackage:com.caller; mCalleePackage:com.victim"));
    }

    @Test
    public void theFirstMatchingListWins() {
        StartAppConfigManager rules = StartAppConfigManager.getInstance();
        rules.startNewConfig();
        rules.addNewConfig("com.a", "com.b", null, null, null, BLOCK);
        rules.addNewConfig(null, null, null, "com.b.ACTION", null, PASS);
        rules.addNewConfig(null, "com.lonely", null, null, null, BLOCK); // a block of one package alone is ignored

        assertEquals(Integer.valueOf(PASS), rules.getPolicyInConfig("x", "com.x.mail", null, null, null)); // built-in
        assertEquals(Integer.valueOf(BLOCK), rules.getPolicyInConfig("com.a.sub", "com.b", "C", "A", null));
        assertEquals(Integer.valueOf(PASS), rules.getPolicyInConfig("com.a", "com.b", null, "com.b.ACTION", null));
        assertNull(rules.getPolicyInConfig("com.c", "com.b", null, null, null));
        assertNull(rules.getPolicyInConfig("com.c", "com.lonely", null, null, null));
        StartAppConfigManager.StartAppConfig mail = new StartAppConfigManager.StartAppConfig();
        mail.calleePackage = "mail";
        assertEquals("[^;]*;mail;[^;]*;[^;]*;[^;]*", mail.toRegex());
    }
}
