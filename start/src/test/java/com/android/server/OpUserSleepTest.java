package com.android.server;

import static com.ixlalor.android.server.Hosts003Rest.freshRoot;
import static com.ixlalor.android.server.Hosts003Rest.shell;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.os.ServiceManager;
import android.provider.Settings;

import com.android.internal.os.BackgroundThread;
import com.ixlalor.android.power.IOpPowerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import start.Part003Rest;
import start.Start;

/** Job 79: the sleep window learned from screen-off periods, through "powercontrol". */
@RunWith(RobolectricTestRunner.class)
public class OpUserSleepTest {
    private final Application mContext = RuntimeEnvironment.getApplication();
    /** About an hour ago, with the nights kept before midnight: the learned start is a plain mean of seconds of day. */
    private final LocalDateTime mStart = beforeMidnight(LocalDateTime.now().minusHours(1).truncatedTo(ChronoUnit.MINUTES));
    private File mRecords;
    private IBinder mPowerControl;
    private IOpPowerController mPower;

    /** Boots with four 8 h screen-off periods (from about an hour ago) on file. */
    private void boot() throws Exception {
        freshRoot();
        mRecords = new File(System.getProperty("program.root") + Environment.getDataDirectory(), "system/idle-records.xml");
        StringBuilder xml = new StringBuilder("<idle-items last=\"" + item(mStart.minusDays(1)) + "\">");
        for (int day = 1; day <= 4; day++) { // nights from the hour and from 10 minutes past
            LocalDateTime start = mStart.minusDays(day).plusMinutes(10 * (day % 2));
            xml.append("<item localStart=\"").append(item(start)).append("\" localEnd=\"")
                    .append(item(start.plusHours(8))).append("\" duration=\"PT8H\"/>");
        }
        mRecords.getParentFile().mkdirs();
        Files.writeString(mRecords.toPath(), xml + "</idle-items>");
        Settings.Global.putString(mContext.getContentResolver(), "op_online_config_PowerControl",
                "[{\"program\":\"usersleep\",\"min_len\":0,\"min_rec\":0}]");
        Start.boot(new android.content.res.OemFrameworkResources.Device(mContext), new Part003Rest());
        mPowerControl = ServiceManager.getService("powercontrol");
        mPower = IOpPowerController.Stub.asInterface(mPowerControl);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        idle(6); // the records are restored 5 s after boot complete
    }

    private static LocalDateTime beforeMidnight(LocalDateTime t) {
        return t.getHour() == 23 && t.getMinute() >= 50 ? t.minusMinutes(10) : t;
    }

    private static String item(LocalDateTime t) {
        return t.format(OpPowerControllerService.SIMPLE_DATE_FORMAT);
    }

    private static void idle(int seconds) {
        shadowOf(BackgroundThread.get().getLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void screenOffPeriodsTeachTheSleepWindow() throws Exception {
        boot();
        assertTrue(shell(mPowerControl, "usersleep").contains("Sleep State = STATE_AWAKE")); // nothing learned yet
        mPower.notifyScreenState(0);
        Thread.sleep(5);
        mPower.notifyScreenState(1); // a fifth, short screen-off period: clustered apart
        idle(6);
        String dump = shell(mPowerControl, "usersleep");
        assertTrue(dump, dump.contains("Total idle records: 5"));
        String centre = item(mStart.plusMinutes(5)).substring(11); // the nights' centre, HH:mm:ss
        assertTrue(dump, dump.contains("deep-sleep: start=" + centre + ", duration=PT8H"));
        assertTrue(dump, dump.contains("Sleep State = STATE_SLEEP")); // now lies inside the learned window
        idle(1); // the records are written on the background thread
        String saved = Files.readString(mRecords.toPath());
        assertTrue(saved, saved.contains("<deep-sleep start=\"" + centre + "\" duration=\"PT8H\""));
    }
}
