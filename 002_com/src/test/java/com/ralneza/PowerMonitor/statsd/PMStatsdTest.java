package com.ralneza.PowerMonitor.statsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatsManager;

import com.ralneza.Utils.PwlConst;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PMStatsdTest {
    private static final long HALF_HOUR_NS = 1800L * 1000_000_000L;

    /** A length-delimited field holding the given message bytes. */
    private static byte[] field(int number, byte[] message) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeByteArray(number, message);
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] longs(long... numberValue) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        for (int i = 0; i < numberValue.length; i += 2) out.writeInt64((int) numberValue[i], numberValue[i + 1]);
        out.flush();
        return bytes.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] p : parts) bytes.writeBytes(p);
        return bytes.toByteArray();
    }

    /** A report with BLE scan count 3 and duration 120 s in bucket 2, and the time base zero. */
    private static byte[] bleReport() throws Exception {
        byte[] count = concat(longs(1, 100045), field(5, field(1, field(3, longs(3, 3, 4, 2)))),
                longs(10, HALF_HOUR_NS));
        byte[] duration = concat(longs(1, 100046),
                field(6, field(1, field(3, longs(3, 120L * 1000_000_000L, 4, 2)))), longs(10, HALF_HOUR_NS));
        byte[] report = concat(field(1, count), field(1, duration), longs(4, 1000, 6, 1000));
        return field(2, report);
    }

    @Test
    public void pushConfigSendsTheConfigToStatsd() throws Exception {
        assertTrue(new PMStatsd(RuntimeEnvironment.getApplication()).pushConfig(true));
        CodedInputStream in = CodedInputStream.newInstance(ShadowStatsManager.getConfigData(IDManager.CONFIG_ID));
        List<String> sources = new ArrayList<>();
        long id = 0;
        int matchers = 0, counts = 0, durations = 0;
        for (int tag; (tag = in.readTag()) != 0; ) {
            switch (tag >>> 3) {
                case 1: id = in.readInt64(); break;
                case 3: counts++; in.skipField(tag); break;
                case 6: durations++; in.skipField(tag); break;
                case 7: matchers++; in.skipField(tag); break;
                case 12: sources.add(in.readString()); break;
                default: in.skipField(tag);
            }
        }
        assertEquals(556677889L, id);
        assertEquals(List.of("AID_SYSTEM", "AID_STATSD", "AID_BLUETOOTH", "AID_RADIO"), sources);
        assertTrue(matchers > 0 && counts > 0 && durations > counts);
    }

    @Test
    public void reportBucketsBecomeOneLineACountAndDurationWindow() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        ShadowStatsManager.addReportData(IDManager.CONFIG_ID, bleReport());
        String log = new PMStatsd(RuntimeEnvironment.getApplication()).getDumpLog();
        // bucket 2 of half an hour ends at 01:30 on the first day of 1970
        assertEquals("101013000,BSC,3,120|", log);
    }

    @Test
    public void badOrMissingReportsGiveEmptyOrNoLog() {
        PMStatsd statsd = new PMStatsd(RuntimeEnvironment.getApplication());
        ShadowStatsManager.addReportData(IDManager.CONFIG_ID, new byte[] {0x12, 0x7f});
        assertEquals("", statsd.getDumpLog());
        assertNull(new PMStatsd(null).getDumpLog());
    }

    private static int predicates(byte[] config) throws Exception {
        CodedInputStream in = CodedInputStream.newInstance(config);
        int count = 0;
        for (int tag; (tag = in.readTag()) != 0; in.skipField(tag)) {
            if (tag >>> 3 == 8) count++;
        }
        return count;
    }

    private static void waitUntil(SharedPreferences prefs, String flag) throws Exception {
        for (int i = 0; i < 100 && !prefs.getBoolean(flag, false); i++) Thread.sleep(100);
        Thread.sleep(300);
    }

    @Test
    public void recordPushesTheConfigOnceAndTheChargingConfigOnPowerConnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = StatsdRecord.class.getDeclaredField("mStatsdRecordInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        SharedPreferences prefs = app.getSharedPreferences("POWER_LOG_PREFERENCE", 0);
        File log = new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.STATSD_NAME);
        log.delete();
        ShadowStatsManager.addReportData(IDManager.CONFIG_ID, bleReport());

        StatsdRecord record = StatsdRecord.getInstance(app);
        record.registerReceiver(app);
        waitUntil(prefs, "statsd_config_set");
        // what statsd gathered under the old config is kept before the new one goes in
        assertEquals("101013000,BSC,3,120|", Files.readString(log.toPath()));
        byte[] plain = ShadowStatsManager.getConfigData(IDManager.CONFIG_ID);
        assertEquals(100L, prefs.getInt("statsd_config_version", 0));

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        waitUntil(prefs, "statsd_condition_config_set");
        // the charging config adds the plugged-out condition
        assertTrue(predicates(ShadowStatsManager.getConfigData(IDManager.CONFIG_ID)) > predicates(plain));
        record.unregisterReceiver(app);
    }
}
