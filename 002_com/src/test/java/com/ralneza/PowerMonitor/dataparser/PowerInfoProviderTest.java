package com.ralneza.PowerMonitor.dataparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.ralneza.PowerMonitor.DailyCollector;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowerInfoProviderTest {
    private final File files = new File(PwlConst.PATHNAME.PWL_PATH);

    /** A power calculator row: time, brightness power, lock(sleep;wakeups), level. */
    private static String row(String time, String brightness, String wakeups, int level) {
        return time + ",180," + brightness + ",35.0,s(0;" + wakeups + "),0,0,10.0," + level + ",30.0,P0Q0,0:0\n";
    }

    private void write(String name, String text) throws Exception {
        files.mkdirs();
        Files.writeString(new File(files, name).toPath(), text);
    }

    @Before
    public void clear() {
        PowerInfoProvider.clear();
        for (File f : files.exists() ? files.listFiles() : new File[0]) f.delete();
    }

    @After
    public void clearAfter() {
        PowerInfoProvider.clear();
    }

    @Test
    public void screenOffSpansAndAbnormalNoticesAreReadFromTheLogs() throws Exception {
        write(PwlConst.FILENAME.POWER_CALCULATOR_TABLE, "NEW\n"
                + row("20240102000000", "0.0", "pkgA:20", 80) + row("20240102010000", "0.0", "pkgA:10", 78)
                + row("20240102020000", "0.0", "pkgB:3", 76) + row("20240102030000", "0.5", "", 75)
                + "20240102033000,broken\n");
        write(PwlConst.FILENAME.POWER_CALCULATOR_ABNORMAL_NAME, "20240102000500,warning,S,com.x,1\n"
                + "20240102013000,warning,E,com.x,0\n20240102011000,battery,S,,0\n20240102020000,thermal,S,,0\n");
        long start = LogUtils.timeFormat("20240102000000").getTime();
        long end = LogUtils.timeFormat("20240102040000").getTime();

        List<LogProfile.ScreenOffDuration> off = PowerInfoProvider.getScreenOffTDuration(start, end);
        assertEquals(1, off.size());
        assertEquals(2 * 3600 * 1000L, off.get(0).timeDiff);
        assertEquals(2.0f, off.get(0).descLevelHr, 0.001f);

        PowerInfoProvider.initAbnormalInfo();
        List<LogProfile.AbnormalInfo> warnings = PowerInfoProvider.getWarningCount(start, end);
        assertEquals(1, warnings.size());
        assertTrue(warnings.get(0).getAudioFocus());
        assertEquals(1, PowerInfoProvider.getBatterydropCount(start, end).size());
        // a thermal notice that never ended is no span
        assertEquals(2, PowerInfoProvider.getAllCount(start, end).size());
        assertEquals(30, PowerInfoProvider.getAlarmInfo(start, end).get("pkgA").getCount());
        assertEquals(0, PowerInfoProvider.getWarningCount(end + 1, end + 2).size());
    }

    @Test
    public void dailySummaryForTheAssistantComesFromTheParsedLogs() throws Exception {
        write(PwlConst.FILENAME.POWER_CALCULATOR_TABLE, row("20240102000000", "0.0", "pkgA:20", 80)
                + row("20240102010000", "0.0", "pkgA:10", 79));
        DailyCollector.parserPowlogForMa(RuntimeEnvironment.getApplication());
        File ma = new File(PwlConst.PATHNAME.PWL_MA);
        assertEquals("pkgA,30", Files.readString(new File(ma, "high_alarmtask").toPath()));
        String[] range = Files.readString(new File(ma, "parser_time").toPath()).split(";");
        assertEquals(LogUtils.timeFormat("20240102000000").getTime() / 1000, Long.parseLong(range[0]) / 1000);
        assertEquals(LogUtils.timeFormat("20240102010000").getTime() / 1000, Long.parseLong(range[1]) / 1000);
        assertEquals("0", Files.readString(new File(ma, "battery_damage").toPath()));
    }

    /** The parse's call time holds the rows whose call-state column (the 18th) tells of an active call; others hold none. */
    @Test
    public void callTimeCountsOnlyRowsThatHoldAnActiveCall() throws Exception {
        write(PwlConst.FILENAME.POWER_CALCULATOR_TABLE, "NEW\n" + row("20240102000000", "0.0", "", 80)
                + row("20240102000300", "0.0", "", 80) + row("20240102000600", "0.5", "", 79).replace("\n", ",NULL,NULL,0,-1,0,2\n")
                + row("20240102000900", "0.5", "", 78).replace("\n", ",NULL,NULL,0,-1,0,0\n"));
        PowerInfoProvider.initPcInfo();

        ParseResult.performParseStatusTime(LogUtils.timeFormat("20240102000000").getTime(),
                LogUtils.timeFormat("20240102001000").getTime(), 80, 78);
        assertEquals(180, ParseResult.getCallTime());
    }

    @Test
    public void emptyLogsGiveEmptyAnswers() {
        assertTrue(PowerInfoProvider.getScreenOffTDuration(0, Long.MAX_VALUE).isEmpty());
        assertTrue(PowerInfoProvider.getAllCount(0, Long.MAX_VALUE).isEmpty());
        assertTrue(PowerInfoProvider.getAlarmInfo(0, Long.MAX_VALUE).isEmpty());
        assertEquals(-1f, PowerInfoProvider.getTempInfo(0, Long.MAX_VALUE).getBatTempAvg(), 0);
        assertEquals(0L, (long) PowerInfoProvider.getCallTime(0, Long.MAX_VALUE));
    }

    @Test
    public void standByDrainOfTheLastHoursIsKeptForTheAprAndWrittenAtNight() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        long now = System.currentTimeMillis();
        String[] t = new String[4];
        for (int i = 0; i < 4; i++) t[i] = f.format(new Date(now - (4 - i) * 3600_000L));
        // screen off for two hours, 80 % down to 76 %, then on
        write(PwlConst.FILENAME.POWER_CALCULATOR_TABLE, "NEW\n" + row(t[0], "0.0", "pkgA:1", 80)
                + row(t[1], "0.0", "pkgA:1", 78) + row(t[2], "0.0", "pkgA:1", 76) + row(t[3], "0.5", "pkgA:1", 75));
        String earlier = "20240101010000,20240101020000,1.5|20240101030000,20240101040000,1.5|";
        SharedPrefsUtils.setStringPreference(app, "stand_by_power_freq", earlier);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        app.sendBroadcast(new Intent("fihtdc.intent.action.powerlog.DAILY_PARSER_FOR_APR"));
        ShadowLooper.idleMainLooper();

        String span = t[0] + "," + t[2] + ",2.0|";
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 21) {
            assertEquals(span + earlier, SharedPrefsUtils.getStringPreference(app, "stand_by_power_freq", ""));
        } else {
            // the day's last parse: three stand-by spans make a stand-by case, and the list starts over
            assertTrue(Files.readString(new File(files, PwlConst.FILENAME.STAND_BY_LOG).toPath()).contains(span + earlier));
            assertEquals("", SharedPrefsUtils.getStringPreference(app, "stand_by_power_freq", ""));
        }
    }
}
