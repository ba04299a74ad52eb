package com.android.server.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemProperties;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import start.HostActivityManager;
import start.HostServices;
import start.Part003Amwm;
import start.Start;

/** Jobs 1-3: the app usage registry (who holds audio), its flag names and the OMM debug commands. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRecordManagerServiceTest.HostAms.class)
public class AppRecordManagerServiceTest {
    /** In the system server ActivityManager.getService() is the activity manager itself. */
    @Implements(ActivityManager.class)
    public static class HostAms extends HostActivityManager {
        @Implementation
        protected static IActivityManager getService() {
            ActivityManagerService ams = HostServices.madeAms();
            return ams != null ? ams : ShadowActivityManager.getService();
        }
    }

    @Test
    public void processesAreRecordedWithTheirAudio() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.radio", 10131);
        AmHosts003.setStatic(SocketTransition.class, "sIntance", null); // made with an earlier test's manager
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        AppRecordManagerService records = AppRecordManagerService.getInstance();

        records.processStart(AmHosts003.process(part.ams, "com.radio", 10131, 4410, 200), 4410); // the activity manager
        OpAppRecordInjector.noteStartAudio(10131, 4410); // the audio service: this process plays
        ProcRecord proc = records.getAppRecord(10131, 4410).getProcRecord(4410);
        assertEquals(AppRecordManager.FLAG_USING_AUDIO, proc.getFlag() & AppRecordManager.FLAG_USING_AUDIO);
        OpAppRecordInjector.noteStopAudio(10131, 4410);
        assertEquals(0, proc.getFlag() & AppRecordManager.FLAG_USING_AUDIO);

        // the window manager: the process shows a floating window, then a non-clearable notification alone
        OpAppRecordInjector.noteFloatWindowChange("com.radio", 10131, 4410, true);
        assertTrue(proc.hasFloatWin());
        assertEquals(AppRecordManager.FLAG_HAS_FLOAT_WIN_APP, records.getHoldingFlag(10131) & AppRecordManager.FLAG_HAS_FLOAT_WIN_APP);
        OpAppRecordInjector.noteFloatWindowChange("com.radio", 10131, 4410, false);
        OpAppRecordInjector.noteNotificationChanged("com.radio", 10131, 4410, true);
        assertFalse(proc.hasFloatWin());
    }

    @Test
    public void removedPackageLosesItsRecord() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.gone", 10132);
        Start.boot(context, new Part003Amwm());
        AppRecordManagerService records = AppRecordManagerService.getInstance();
        assertTrue(records.getAllAppRecord().get(10132).containsKey("com.gone"));

        shadowOf(context.getPackageManager()).deletePackage("com.gone"); // the package manager's part
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "com.gone", null))
                .putExtra(Intent.EXTRA_UID, 10132));
        ShadowLooper.idleMainLooper();
        assertNull(records.getAllAppRecord().get(10132));
    }

    private static void install(Context context, String pkg, int uid) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.uid = uid;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
    @Test
    public void audioUsersAreRecorded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo music = new ApplicationInfo();
        music.packageName = "com.music";
        music.uid = 10130;
        PackageInfo info = new PackageInfo();
        info.packageName = "com.music";
        info.applicationInfo = music;
        shadowOf(context.getPackageManager()).installPackage(info);
        Start.boot(context, new Part003Amwm());
        AppRecordManagerService records = AppRecordManagerService.getInstance();

        IOpAppRecord hook = (IOpAppRecord) OneplusContextStub.queryInterface(EStubType.oneplus_apprecord);
        hook.noteStartAudio(10130); // the audio service: the uid plays
        int flags = records.getHoldingFlag(10130);
        assertTrue((flags & AppRecordManager.FLAG_USING_AUDIO) != 0);
        assertEquals("Audio", AppRecordManager.translateFlag(flags));
        assertEquals(List.of("com.music"), records.getPackagesUsingFlag(AppRecordManager.FLAG_USING_AUDIO));

        hook.noteStopAudio(10130);
        assertEquals(0, records.getHoldingFlag(10130) & AppRecordManager.FLAG_USING_AUDIO);
        assertEquals("Sensor,GPS", AppRecordManager.translateFlag(AppRecordManager.FLAG_USING_SENSOR | AppRecordManager.FLAG_USING_GPS));
    }

    @Test
    public void ommCommands() {
        StringWriter out = new StringWriter();
        AppRecordManagerService.getInstance().dumpsysOMM("omm-on", new PrintWriter(out, true));
        AppRecordManagerService.getInstance().dumpsysOMM("omm", new PrintWriter(out, true));
        assertTrue(out.toString(), out.toString().startsWith("debug omm switch is on!\n Bad command: \"omm \""));
        AppRecordTransitionUtil.updateORMSystemProperties("com.ixlalor.orm"); // the ORM daemon died
        assertEquals("true", SystemProperties.get("persist.vendor.orm.restart"));
    }
}
