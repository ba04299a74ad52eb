/*
 * Robolectric tests of the shared ItemloggingManager singleton, run against a working copy of
 * LoggingControl.xml. Before each test the system copy is installed and copied over the working
 * file, and the singleton is cleared and reloaded, so every test starts from the same values. The
 * tests cover reading items as integers, saving and reloading changes, parsing the comma-separated
 * brand field, and rejecting missing or malformed files. They also check item changes sent through
 * ItemControlReceiver, and that PDLaunchRequestReceiver rebuilds a deleted file and starts
 * LogService only while PowerLog is on.
 */
package com.ralneza.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralneza.PowerMonitor.AppStartTest;
import com.ralneza.PowerMonitor.LogService;
import com.ralneza.PowerMonitor.PDLaunchRequestReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ItemloggingManagerTest {
    /**
     * One instance for the whole process, so state set in one test carries into the next unless
     * installItems resets it.
     */
    private final ItemloggingManager items = ItemloggingManager.getInstance();
    private final String file = PwlConst.PATHNAME.PWL_PATH + "LoggingControl.xml";

    @Before
    public void installItems() throws Exception {
        AppStartTest.installLoggingControl();
        new File(PwlConst.PATHNAME.PWL_PATH).mkdirs();
        // REPLACE_EXISTING discards whatever an earlier test saved into the working file.
        Files.copy(new File(PwlConst.PATHNAME.LOGGING_XML_PATH, "LoggingControl.xml").toPath(),
                new File(file).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Clearing before loading means the list holds only this file's items, with nothing left
        // from earlier tests.
        items.ClearLoggingList();
        assertTrue(items.InitLoggingList(file));
    }

    @Test
    public void itemsReadAsStatesAndChangesAreSaved() {
        assertEquals(1, items.GetLoggingItemState("PowerLog"));
        assertEquals(0, items.GetLoggingItemState("SystemLogging"));
        assertEquals(2350, items.GetLoggingItemState("UploadTime"));
        // An unknown name reads as -1, not 0, which tells a missing item apart from one that is
        // off.
        assertEquals(-1, items.GetLoggingItemState("NoSuchItem"));

        assertTrue(items.SetLoggingItemState("NetData", 0));
        // Clearing and reloading from the file shows the new value was written out, not only held
        // in memory.
        items.ClearLoggingList();
        assertTrue(items.InitLoggingList(file));
        assertEquals(0, items.GetLoggingItemState("NetData"));

        // while charging an item goes off in memory only
        items.SetLoggingItemStateOnCharging("Current", 0);
        assertEquals(0, items.GetLoggingItemState("Current"));
        assertEquals("on", items.GetLoggingList(file).get("Current"));
    }

    @Test
    public void brandThresholdsAndMissingOrBadFiles() throws Exception {
        items.SetStringLoggingItemState(PwlConst.LOGGINGITEMS.BRAND, "45.5,140,0,3000,1500");
        assertEquals(45.5, items.GetBrandLoggingItemDouble(PwlConst.BRANDCONFIG.BAT_TEMP_THRESHOLD), 0);
        assertEquals(1500, items.GetBrandLoggingItemInt(PwlConst.BRANDCONFIG.BIG_CURRENT_DISCHARGE_THRESHOLD));
        assertEquals(0, items.GetBrandLoggingItemInt(520));
        assertNull(items.GetCPUVirtualFileItem());

        assertFalse(items.InitLoggingList(PwlConst.PATHNAME.PWL_PATH + "missing.xml"));
        File bad = new File(PwlConst.PATHNAME.PWL_TEMP, "bad.xml");
        bad.getParentFile().mkdirs();
        // A truncated element, so parsing fails part-way and InitLoggingList must return false.
        Files.writeString(bad.toPath(), "<LoggingControl><item name=\"PowerLog\" value=");
        assertFalse(items.InitLoggingList(bad.getPath()));
        // a failed load keeps the items that were there
        assertEquals(1, items.GetLoggingItemState("PowerLog"));
    }

    @Test
    public void remoteControlSetsItems() {
        Intent set = new Intent("com.fihtdc.action.DMC.NewValueSet").putExtra("NetData", "0")
                .putExtra("UploadTime", "2200");
        new ItemControlReceiver().onReceive(RuntimeEnvironment.getApplication(), set);
        assertEquals(0, items.GetLoggingItemState("NetData"));
        assertEquals(2200, items.GetLoggingItemState("UploadTime"));
        // The receiver also saves the change: the value sent as the string "0" is stored in the
        // file as "off".
        assertEquals("off", items.GetLoggingList(file).get("NetData"));
    }

    @Test
    public void powerDetectiveLaunchRestoresTheItemsAndRestartsTheLog() {
        Application app = RuntimeEnvironment.getApplication();
        // With the working file, its PWL_TEMP copy and the in-memory list all gone, the file and
        // the PowerLog value checked next can only come from the receiver.
        new File(file).delete();
        new File(PwlConst.PATHNAME.PWL_TEMP, "LoggingControl.xml").delete();
        items.ClearLoggingList();

        new PDLaunchRequestReceiver().onReceive(app, new Intent());
        // restored from the system's copy, and the log service is up again
        assertTrue(new File(file).isFile());
        assertEquals(1, items.GetLoggingItemState("PowerLog"));
        // getNextStartedService removes the intent it returns, so the null below reflects only the
        // second launch.
        assertEquals(LogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("POWER_LOG_PREFERENCE", 0);
        assertTrue(prefs.getBoolean("is_cmcc_pm_launched", false));
        assertFalse(prefs.getBoolean("SERVICE_LOCKED", true));

        // with the power log off it stays stopped
        items.SetLoggingItemState("PowerLog", 0);
        // The finally block sets PowerLog back to 1 even if the assertion fails, because the value
        // is saved and the manager is shared across tests.
        try {
            new PDLaunchRequestReceiver().onReceive(app, new Intent());
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            items.SetLoggingItemState("PowerLog", 1);
        }
    }
}
