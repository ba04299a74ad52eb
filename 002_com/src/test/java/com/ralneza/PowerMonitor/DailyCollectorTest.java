package com.ralneza.PowerMonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.ralneza.PowerMonitor.abnormal.Thermal;
import com.ralneza.PowerMonitor.device.ml.DownloadDeviceMLFileService;
import com.ralneza.PowerMonitor.service.UploadAgentService;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;
import com.ralneza.oemapps.OemTableProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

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

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** An OEM app's table, as that app fills it. */
    private Uri table(String authority, String table, Object... columnsAndValues) {
        if (app.getContentResolver().acquireContentProviderClient(authority) == null) {
            Robolectric.setupContentProvider(OemTableProvider.class, authority);
        }
        Uri uri = Uri.parse("content://" + authority + "/" + table);
        for (int i = 0; i < columnsAndValues.length; ) {
            ContentValues row = new ContentValues();
            for (int n = (Integer) columnsAndValues[i++]; n > 0; n--, i += 2) {
                row.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
            }
            app.getContentResolver().insert(uri, row);
        }
        return uri;
    }

    private int rows(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static String entry(File zip, String suffix) throws Exception {
        List<String> names = entries(zip);
        try (ZipFile z = new ZipFile(zip)) {
            ZipEntry e = z.stream().filter(n -> n.getName().endsWith(")_" + suffix)).findFirst()
                    .orElseThrow(() -> new AssertionError(suffix + " not in " + names));
            return new String(z.getInputStream(e).readAllBytes());
        }
    }

    private static long collectAlarm(AlarmManager alarms) {
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> "fihtdc.intent.action.powerlog.COLLECTORNOTIFY".equals(
                        shadowOf(a.operation).getSavedIntent().getAction()))
                .mapToLong(a -> a.getTriggerAtMs()).findFirst().orElse(0);
    }

    @Test
    public void dailyCollectPacksTheDayRestartsTheLogAndRearmsTheAlarm() throws Exception {
        AppStartTest.installLoggingControl();
        ItemloggingManager.getInstance().ClearLoggingList();
        ItemloggingManager.getInstance().InitLoggingList(PwlConst.PATHNAME.LOGGING_XML_PATH + "LoggingControl.xml");
        if (LogService.getStatusLogServiceInstance() != null) LogService.getStatusLogServiceInstance().onDestroy();
        DailyCollector.isUploading = false;

        app.sendBroadcast(new Intent("fihtdc.intent.action.powerlog.COLLECTORNOTIFY"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AppStartTest.runStartedServices(app);

        assertTrue(new File(zipDir, "1234.zip").isFile());
        assertFalse(app.getSharedPreferences("POWER_LOG_PREFERENCE", 0).getBoolean("SERVICE_LOCKED", true));
        assertFalse(DailyCollector.isUploading);
        assertTrue(LogService.getStatusLogServiceInstance() != null);
        // the next collect is at the upload time of the logging items, 23:50
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        for (int i = 0; i < 100 && at.getTimeInMillis() != collectAlarm(alarms); i++) Thread.sleep(100);
        at.setTimeInMillis(collectAlarm(alarms));
        assertEquals(23 * 60 + 50, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    @Test
    public void theDailyPackTakesThePowerSavingAppsTablesAndClearsThem() throws Exception {
        install("com.ralneza.powersaving.g3");
        Uri forceStopped = table("com.ralneza.powersaving.g3.ForceStopAppListProvider", "package",
                2, "pkg_name", "com.example.game", "time", "20240102030405");
        table("com.ralneza.powersaving.g3.wakeupprovider", "package", 6, "pkg_name", "com.example.game",
                "call_pkg_name", "com.example.push", "call_type", "broadcast", "call_num", 3, "is_forbidden", 1,
                "forbid_num", 2);

        // a day with an abnormal case keeps the routine logs that a normal day leaves out
        long now = System.currentTimeMillis();
        new Thermal(now - 60_000, now).write();

        DailyCollector.packForUpload(app, String.valueOf(PwlConst.PWL_VERSION), 1);

        File zip = new File(zipDir, "1234.zip");
        String stopped = entry(zip, PwlConst.FILENAME.FORECE_STOP_PROCESS_DB_FILE_NAME);
        assertTrue(stopped, stopped.matches("20240102030405,\\d+"));
        String wakeups = entry(zip, PwlConst.FILENAME.WAKE_UP_DB_FILE_NAME);
        assertTrue(wakeups, wakeups.matches("PTbl:(com.example.(game|push),\\d\\|){2}\nTTbl:broadcast,0\\|\nData:\\d,\\d,0,3,1,2\\|"));
        // the daily pack empties the tables it took
        assertEquals(0, rows(forceStopped));
    }

    @Test
    public void deviceMlGetsTheDaysLogsAsContentUrisAndSendsItsFilesBack() throws Exception {
        install("com.ralneza.deviceml");
        Uri mlTable = table("com.ralneza.deviceml.PowerLogTableProvider", "filename", 2, "file_name", "model.log",
                "success", 1);
        for (File f : new File(PwlConst.PATHNAME.PWL_ML).listFiles() == null ? new File[0]
                : new File(PwlConst.PATHNAME.PWL_ML).listFiles()) f.delete();

        DailyCollector.packForUpload(app, String.valueOf(PwlConst.PWL_VERSION), 1);

        Intent sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.ralneza.deviceml.getlog".equals(i.getAction())).findFirst().get();
        assertEquals(new ComponentName("com.ralneza.deviceml", "com.ralneza.deviceml.PowerlogBroadReceiver"),
                sent.getComponent());
        List<String> uris = sent.getStringArrayListExtra("key_file_uris");
        assertEquals(List.of("content://com.ralneza.PowerMonitor.fileprovider/ml/1234.zip"), uris);
        List<String> names = new ArrayList<>();
        try (ZipInputStream z = new ZipInputStream(app.getContentResolver().openInputStream(Uri.parse(uris.get(0))))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) names.add(e.getName());
        }
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.endsWith(PwlConst.FILENAME.POWER_CALCULATOR_TABLE)));
        assertTrue(entry(new File(zipDir, "1234.zip"), PwlConst.FILENAME.ML_DB_FILE_NAME).contains("model.log"));
        assertEquals(0, rows(mlTable));

        // what the ML app hands back lands in the app's files, named with the log version
        File result = new File(app.getCacheDir(), "usage.csv");
        Files.writeString(result.toPath(), "a,b");
        ArrayList<String> from = new ArrayList<>(List.of(Uri.fromFile(result).toString()));
        Robolectric.buildService(DownloadDeviceMLFileService.class, new Intent().putStringArrayListExtra("fromML", from))
                .create().startCommand(0, 1);
        File back = new File(app.getFilesDir(), "usage" + PwlConst.LOG_VERSION_TAG + ".csv");
        for (int i = 0; i < 100 && !back.isFile(); i++) Thread.sleep(100);
        assertEquals("a,b", Files.readString(back.toPath()));
    }
}
