package com.ralneza.PowerMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralneza.PowerMonitor.abnormal.Thermal;
import com.ralneza.PowerMonitor.dataparser.FastDateParser;
import com.ralneza.PowerMonitor.dataparser.LogUtils;
import com.ralneza.PowerMonitor.service.aidl.IPowerLogService;
import com.ralneza.PowerMonitor.service.aidl.IPwlCallback;
import com.ralneza.PowerMonitor.service.aidl.PowerLogSavingService;
import com.ralneza.Utils.PwlConst;
import com.ralneza.Utils.PwlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PowerLogServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logSavingServiceCopiesAndDeletesThroughItsBinder() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File files = new File(PwlConst.PATHNAME.PWL_PATH);
        files.mkdirs();
        Files.writeString(new File(files, PwlConst.FILENAME.EVENT_NAME).toPath(), "0102000000,S,F|");
        IPowerLogService service = IPowerLogService.Stub.asInterface(Robolectric.buildService(
                PowerLogSavingService.class).create().get().onBind(new Intent("com.fihtdc.PowerMonitor.SaveLog")));
        List<String> events = new ArrayList<>();
        service.registerIPwlCallback(new IPwlCallback.Stub() {
            @Override
            public void onPowerLogSaving(String path) {
                events.add("saving " + path);
            }

            @Override
            public void onPowerLogSaved(String path, boolean ok) {
                events.add("saved " + ok);
            }
        });

        File target = new File(app.getCacheDir(), "copy");
        String path = target.getPath() + "/";
        service.copyPowerLog(path);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("saving " + path, "saved true"), events);
        assertTrue(new File(target, "files/" + PwlConst.FILENAME.EVENT_NAME).isFile());

        service.deletePowerLog(path);
        assertFalse(target.exists());

        // a copy whose files cannot be written reports the failure
        File blocked = new File(app.getCacheDir(), "blocked");
        blocked.mkdirs();
        new File(blocked, "files").createNewFile();
        service.copyPowerLog(blocked.getPath() + "/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved false", events.get(events.size() - 1));
    }

    @Test
    public void alertFilesRecordTheSpanOfAnAbnormalCase() throws Exception {
        long t0 = LogUtils.timeFormat("20240102030405").getTime();
        new Thermal(t0, t0 + 60_000).write();
        String text = Files.readString(new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.THERMAL_LOG).toPath());
        assertTrue(text, text.endsWith("20240102030405,20240102030505|"));
    }

    @Test
    public void helperRulesOnBuildIdsFilesAndDates() {
        assertEquals(60, PwlUtils.Packfreq(app, "1000_1_A01", "1000_2_A01"));
        assertEquals(30, PwlUtils.Packfreq(app, "1000_1_A01", "1000_1_B01"));
        assertEquals(14, PwlUtils.Packfreq(app, "1000_1_A01", "1000_1_A02"));
        assertEquals(0, DeviceFiles.getIntValueByFile(new File(app.getCacheDir(), "missing").getPath()));
        assertEquals(3, LogUtils.parseLogVersion("logs.1/power@3.tbl"));
        String[][][] tables = {{{"a"}}, {{"b"}}};
        String[][][] left = LogUtils.removeArray(tables, 0);
        assertEquals(1, left.length);
        assertEquals("b", left[0][0][0]);
        assertEquals("a", tables[0][0][0]);

        FastDateParser parser = new FastDateParser();
        parser.fastDate("20240229235959");
        assertEquals(LogUtils.timeFormat("20240229235959").getTime(), parser.parse("20240229235959"));
        try {
            parser.parse("20240301000000");
            throw new AssertionError("a day that fastDate was not given");
        } catch (IllegalStateException expected) {
        }
    }
}
