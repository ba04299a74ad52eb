package com.ralneza.PowerMonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.ralneza.PowerMonitor.service.UploadAgentService;
import com.ralneza.Utils.PwlConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class DailyCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File zipDir = new File(PwlConst.PATHNAME.PWL_ZIP);

    @Before
    public void logs() throws Exception {
        AppStartTest.hostState(app);
        File files = new File(PwlConst.PATHNAME.PWL_PATH);
        files.mkdirs();
        Files.writeString(new File(files, PwlConst.FILENAME.POWER_CALCULATOR_TABLE).toPath(),
                "20240102000000,180,0.0,35.0,s(0),0,0,10.0,80,30.0,P0Q0,0:0\n");
        Files.writeString(new File(files, PwlConst.FILENAME.EVENT_NAME).toPath(), "0102000000,S,F|");
        for (File f : zipDir.exists() ? zipDir.listFiles() : new File[0]) f.delete();
        app.getSharedPreferences("POWER_LOG_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putLong("LAST_PC_TIME", 1234L).commit();
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        return names;
    }

    @Test
    public void emergencyPackZipsTheLogsAndHandsThemToTheUploadAgent() throws Exception {
        PackageInfo apr = new PackageInfo();
        apr.packageName = "com.ralneza.AprUploadService";
        shadowOf(app.getPackageManager()).installPackage(apr);

        DailyCollector.packForUpload(app, String.valueOf(PwlConst.PWL_VERSION), -1);

        File uploaded = new File(app.getDir("upload_agent", Context.MODE_PRIVATE), "PWM/1234.zip");
        assertTrue(uploaded.isFile());
        // each log goes in as "<time>(<version>)_<name>", with the doze whitelist and global settings
        List<String> names = entries(uploaded);
        for (String log : new String[] {PwlConst.FILENAME.POWER_CALCULATOR_TABLE, PwlConst.FILENAME.EVENT_NAME,
                "WhiteList" + PwlConst.LOG_VERSION_TAG + ".log", "lowPower" + PwlConst.LOG_VERSION_TAG + ".log"}) {
            assertTrue(log, names.stream().anyMatch(n -> n.endsWith(")_" + log)));
        }
        assertArrayEquals(new String[0], zipDir.list());
        assertEquals(UploadAgentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutTheUploadAppTheZipWaitsInTheZipFolder() throws Exception {
        DailyCollector.packForUpload(app, String.valueOf(PwlConst.PWL_VERSION), -1);
        assertTrue(new File(zipDir, "1234.zip").isFile());
        assertFalse(new File(app.getDir("upload_agent", Context.MODE_PRIVATE), "PWM/1234.zip").exists());
    }
}
