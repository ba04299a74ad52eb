package com.ralneza.PowerMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.IDeviceIdleController;
import android.os.Looper;

import com.android.server.DeviceIdleService;
import com.ralneza.Utils.ItemloggingManager;
import com.ralneza.Utils.PwlConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's example run: the app as its manifest declares it, started by the boot broadcast, with
 * the host starting the services it asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Installs the shipped LoggingControl.xml as the system's copy, in a folder of this run that
     * the app's system config path points at.
     */
    public static void installLoggingControl() throws Exception {
        File etc = new File(PwlConst.PATHNAME.APP_DIR, "../system/etc/");
        etc.mkdirs();
        try (InputStream in = AppStartTest.class.getResourceAsStream("/system/etc/LoggingControl.xml")) {
            Files.copy(in, new File(etc, "LoggingControl.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PwlConst.PATHNAME.LOGGING_XML_PATH = etc.getCanonicalPath() + "/";
        PwlConst.PATHNAME.PROJECT_XML_PATH = PwlConst.PATHNAME.LOGGING_XML_PATH;
    }

    /**
     * What the device gives every app: the sticky battery state and the device idle service (its
     * power whitelist: the system); no network is up.
     */
    public static void hostState(Application app) {
        ShadowServiceManager.addBinderService(Context.DEVICE_IDLE_CONTROLLER, IDeviceIdleController.class,
                new DeviceIdleService("android"));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs each service the app started, as Android would; returns how many ran. */
    public static int runStartedServices(Application app) throws Exception {
        int count = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null && count < 20; count++) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, count + 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return count;
    }

    @Test
    public void bootStartsTheLogService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PMApplication);
        installLoggingControl();
        hostState(app);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        int services = runStartedServices(app);

        assertNotNull(LogService.getStatusLogServiceInstance());
        assertTrue(new File(PwlConst.PATHNAME.PWL_PATH, "LoggingControl.xml").isFile());
        assertEquals(1, ItemloggingManager.getInstance().GetLoggingItemState("PowerLog"));
        // the records it registered have started their logs
        for (String log : new String[] {PwlConst.FILENAME.POWER_CALCULATOR_TABLE, PwlConst.FILENAME.EVENT_NAME,
                PwlConst.FILENAME.DEVICE_STATUS_NAME}) {
            assertTrue(log, new File(PwlConst.PATHNAME.PWL_PATH, log).isFile());
        }
        // the OEM wake-alarm notice reaches the wakeup record, which indexes the app
        app.sendBroadcast(new Intent("com.fihtdc.PowerLog.WakeUp_Alarm").putExtra("package", "com.example.alarm")
                .putExtra("date", "0102030405").putExtra("type", "RTC_WAKEUP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Files.readString(new File(PwlConst.PATHNAME.PWL_PATH, PwlConst.FILENAME.WAKEUP_APP_INDEX_TABLE_NAME)
                .toPath()).contains("com.example.alarm,1"));
        System.out.println("PowerMonitor started: " + services + " services ran, LogService up, files in "
                + PwlConst.PATHNAME.PWL_PATH + ": " + String.join(" ", new File(PwlConst.PATHNAME.PWL_PATH).list()));
    }

    @Test
    public void configFilesComeFromTheFirstSystemFolderHoldingThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String root = System.getProperty("program.root");
        File vendor = new File(root, "vendor/etc/LoggingControl.xml");
        File product = new File(root, "product/etc/PMProjectCfgFile.xml");
        new File(root, "system/etc/LoggingControl.xml").delete();
        vendor.getParentFile().mkdirs();
        product.getParentFile().mkdirs();
        Files.writeString(vendor.toPath(), "<LoggingControl/>");
        Files.writeString(product.toPath(), "<properties/>");
        try {
            app.onCreate();
            assertEquals(root + "/vendor/etc/", PwlConst.PATHNAME.LOGGING_XML_PATH);
            assertEquals(root + "/product/etc/", PwlConst.PATHNAME.PROJECT_XML_PATH);
            // with no folder holding it, the path stays as it was
            vendor.delete();
            PwlConst.PATHNAME.LOGGING_XML_PATH = "/system/etc/";
            app.onCreate();
            assertEquals("/system/etc/", PwlConst.PATHNAME.LOGGING_XML_PATH);
        } finally {
            vendor.delete();
            product.delete();
            PwlConst.PATHNAME.LOGGING_XML_PATH = "/system/etc/";
            PwlConst.PATHNAME.PROJECT_XML_PATH = "/system/etc/";
        }
    }
}
