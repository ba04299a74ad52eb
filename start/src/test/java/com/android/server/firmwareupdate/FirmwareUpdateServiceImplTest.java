/*
 * Boots the firmware update service on a host board image and drives it through its binder,
 * recording listener callbacks as strings in a queue. The tests check the order of those
 * callbacks, the files the service leaves under /cache and the reboot reasons the shadow
 * PowerManager records. They cover package installs, a cache wipe and an application install.
 */
package com.android.server.firmwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.PowerManager;

import com.android.server.Board;
import com.android.server.HardwareUtils;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateServiceImplTest {
    private static final String UPDATE = "/cache/fw_update/update.zip";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks arrive from other threads, and each test takes them with a five-second
     * poll, so a missing callback yields null and fails the assertion. The queue holds at most 20
     * events, and add throws once it is full.
     */
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(20);
    private IFirmwareUpdateService firmware;

    private final IFirmwareUpdateListener listener = new IFirmwareUpdateListener.Stub() {
        @Override public void updatePackageCopyStarted() { events.add("copy"); }
        @Override public void updatePackageCopyFinished() { events.add("copied"); }
        @Override public void verifyStarted() { events.add("verify"); }
        @Override public void verifyProgress(int progress) { events.add("verify " + progress); }
        @Override public void verifyFinished() { events.add("verified"); }
        @Override public void updateStarted() { events.add("started"); }
        @Override public void onError(String error) { events.add("error: " + error); }
    };

    @Before
    public void boot() throws Exception {
        Board.root();
        // A stale file at the cache path lets the copy test show that the service overwrites it
        // rather than keeping the old package.
        Board.file(UPDATE, "old");
        Board.boot();
        firmware = IFirmwareUpdateService.Stub.asInterface(Board.binder(IFirmwareUpdateService.class.getName()));
    }

    @Test
    public void packageIsCopiedToCacheAndHandedToRecovery() throws Exception {
        String pkg = Board.file("/sdcard/ota.zip", "PK-update").getPath();
        firmware.installUpdatePackage(pkg, listener, false, null);
        assertEquals("copy", events.poll(5, TimeUnit.SECONDS));
        assertEquals("copied", events.poll(5, TimeUnit.SECONDS));
        // The host does not reboot, so RecoverySystem reports it after writing the command.
        assertEquals("error: Could not start update process: Reboot failed (no permissions?)", events.poll(5, TimeUnit.SECONDS));
        // The copy replaced the old content, and the recovery command names the cached copy, not
        // the /sdcard original.
        assertEquals("PK-update", Board.read(UPDATE));
        assertTrue(Board.read("/cache/recovery/command").startsWith("--update_package=" + HardwareUtils.path(UPDATE) + "\n"));
        assertEquals(List.of(PowerManager.REBOOT_RECOVERY_UPDATE), shadowOf(context.getSystemService(PowerManager.class)).getRebootReasons());
    }

    @Test
    public void missingOrUnsignedPackagesFail() throws Exception {
        firmware.installUpdatePackage(HardwareUtils.path("/sdcard/none.zip"), listener, false, null);
        assertEquals("error: Update package does not exist", events.poll(5, TimeUnit.SECONDS));
        String pkg = Board.file("/cache/unsigned.zip", "PK-unsigned").getPath();
        // With verification on, a certificates path that does not exist is rejected before any
        // verify callback.
        firmware.installUpdatePackage(pkg, listener, true, HardwareUtils.path("/sdcard/certs.zip"));
        assertEquals("error: Certificates file does not exist", events.poll(5, TimeUnit.SECONDS));
        firmware.installUpdatePackage(pkg, listener, true, null);
        assertEquals("verify", events.poll(5, TimeUnit.SECONDS));
        String e;
        // Progress callbacks may come any number of times, so they are skipped until the first
        // other event. That event must be the verification error, since the package content is not
        // a signed archive.
        do {
            e = events.poll(5, TimeUnit.SECONDS);
        } while (e.startsWith("verify "));
        assertTrue(e, e.startsWith("error: Could not verify update package: "));
    }

    @Test
    public void wipeCacheRebootsIntoRecovery() throws Exception {
        firmware.wipeCache("test wipe");
        String command = Board.read("/cache/recovery/command");
        assertTrue(command, command.startsWith("--wipe_cache\n--reason=test wipe\n"));
        assertEquals(List.of(PowerManager.REBOOT_RECOVERY), shadowOf(context.getSystemService(PowerManager.class)).getRebootReasons());
    }

    @Test
    public void applicationsAreInstalledThroughAnInstallSession() throws Exception {
        String missing = HardwareUtils.path("/sdcard/none.apk");
        // A missing file is reported in the returned bundle under exception rather than through a
        // callback.
        assertEquals("Application not found: " + missing, firmware.installApplication(missing, false).getString("exception"));
        String apk = Board.file("/sdcard/app.apk", "PK-apk").getPath();
        // An empty bundle means success. The call opens one install session, and the sleep leaves
        // time for the reboot that follows to be recorded.
        assertTrue(firmware.installApplication(apk, true).isEmpty());
        assertEquals(1, context.getPackageManager().getPackageInstaller().getAllSessions().size());
        Thread.sleep(200);
        assertEquals(List.of("Application update"), shadowOf(context.getSystemService(PowerManager.class)).getRebootReasons());
    }
}
