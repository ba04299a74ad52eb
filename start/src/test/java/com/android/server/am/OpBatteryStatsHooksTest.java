package com.android.server.am;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.DropBoxManager;
import android.os.SystemClock;

import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Part003Amwm;
import start.Start;

/** Jobs 14-16: light battery bugreport, external stats flush, battery outlier dumps. */
@RunWith(RobolectricTestRunner.class)
public class OpBatteryStatsHooksTest {
    private ActivityManagerService boot(Context context) throws Exception {
        Part003Amwm part = new Part003Amwm();
        Start.boot(context, part);
        ProcessRecord app = AmHosts003.process(part.ams, "com.app", 10050, 4321, 0);
        part.ams.mPidsSelfLocked.doAddInternal(4321, app);
        return part.ams;
    }

    @Test
    public void outlierListsThePidsOfTheActivityManager() throws Exception {
        boot(RuntimeEnvironment.getApplication());
        StringBuilder sb = new StringBuilder();
        BatteryOutlierInjector.getPidMap(sb);
        assertTrue(sb.toString(), sb.toString().startsWith("  PID mappings:\n") && sb.toString().contains("\n    PID #4321: "));
    }

    @Test
    public void lightBugreportGoesToDropBoxWithThePidMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        boot(context);
        IOpBatteryStatsService service =
                (IOpBatteryStatsService) OneplusContextStub.queryInterface(EStubType.oneplus_batterystats_service);
        DropBoxManager dropbox = context.getSystemService(DropBoxManager.class);
        service.dumpLightBugreport("battery_reset", dropbox);
        DropBoxManager.Entry entry = null;
        for (int i = 0; i < 200 && entry == null; i++) {
            Thread.sleep(50);
            entry = dropbox.getNextEntry("battery_reset", 0);
        }
        assertNotNull(entry);
        String text = entry.getText(100000);
        assertTrue(text, text.contains("== dumpstate: ") && text.contains("PID #4321: ")
                && text.contains("CHECKIN BATTERYSTATS"));
    }

    @Test
    public void externalFlushWithin3sOfTheLastIsSkipped() throws Exception {
        boot(RuntimeEnvironment.getApplication());
        IExtBatteryStatsService ext =
                (IExtBatteryStatsService) OneplusContextStub.queryInterface(EStubType.oneplus_batterystatsservice);
        ext.initInstance(null, null, null); // no worker: a flush that is not skipped would throw
        assertTrue("the clock starts within 3 s", SystemClock.uptimeMillis() <= 3000);
        ext.flushExternal();
    }
}
