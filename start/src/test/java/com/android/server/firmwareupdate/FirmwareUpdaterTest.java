package com.android.server.firmwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ServiceManager;

import com.android.server.Board;
import com.android.server.LocalServices;
import com.android.server.firmwareupdate.util.FirmwareUpdaterStatus;
import com.android.server.firmwareupdate.util.OTAPackageDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterTest {
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(50);
    private FirmwareUpdater updater;

    @Before
    public void boot() throws Exception {
        Board.root();
        Board.boot();
        updater = LocalServices.getService(FirmwareUpdater.class);
        FirmwareUpdateServiceImpl service =
                (FirmwareUpdateServiceImpl) ServiceManager.getService(IFirmwareUpdateService.class.getName());
        updater.addUpdateReceiver(new FirmwareUpdateListenersHandler(service).registerListener(new IFirmwareUpdateListener.Stub() {
            @Override public void updatePackageCopyStarted() { }
            @Override public void updatePackageCopyFinished() { }
            @Override public void verifyStarted() { }
            @Override public void verifyProgress(int progress) { events.add("progress " + progress); }
            @Override public void verifyFinished() { }
            @Override public void updateStarted() { events.add("applied"); }
            @Override public void onError(String error) { events.add("error: " + error); }
        }));
    }

    @Test
    public void appliesANonStreamingPackageAndSwitchesTheSlot() throws Exception {
        File zip = otaPackage(true);
        updater.applyUpdate(OTAPackageDescriptor.fromJson(descriptor(zip)));
        assertTrue(finish().contains("applied"));
        assertEquals(FirmwareUpdaterStatus.SLOT_SWITCH_REQUIRED, updater.getUpdaterStatus());
        assertTrue(updater.isManualSwitchSlotRequired());
        updater.switchBootPartition();
        assertTrue(finish().contains("applied"));
        assertEquals(FirmwareUpdaterStatus.REBOOT_REQUIRED, updater.getUpdaterStatus());
    }

    @Test
    public void packageWithoutPayloadIsAnError() throws Exception {
        updater.applyUpdate(OTAPackageDescriptor.fromJson(descriptor(otaPackage(false))));
        assertEquals(List.of("error: Error generating payload spec: Invalid package: payload.bin not found"), finish());
        assertEquals(FirmwareUpdaterStatus.ERROR, updater.getUpdaterStatus());
    }

    /** Waits for the update to end and returns the events but progress. */
    private List<String> finish() throws InterruptedException {
        Thread.sleep(300);
        for (int i = 0; i < 50 && updater.isUpdateRunning(); i++) {
            Thread.sleep(100);
        }
        List<String> result = new ArrayList<>();
        for (String event; (event = events.poll()) != null; ) {
            if (!event.startsWith("progress")) {
                result.add(event);
            }
        }
        return result;
    }

    private static String descriptor(File zip) {
        return "{\"name\":\"fw\",\"url\":\"file://" + zip + "\",\"ab_install_type\":\"NON_STREAMING\","
                + "\"ab_config\":{\"force_switch_slot\":false,\"verify_payload_metadata\":false}}";
    }

    private static File otaPackage(boolean withPayload) throws Exception {
        File zip = Board.file("/data/ota/update.zip", "");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("META-INF/com/android/metadata"));
            out.write("ota-type=AB\n".getBytes());
            if (withPayload) {
                byte[] payload = "CrAU-payload-data".getBytes();
                ZipEntry entry = new ZipEntry("payload.bin");
                CRC32 crc = new CRC32();
                crc.update(payload);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(payload.length);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(payload);
            }
            out.putNextEntry(new ZipEntry("payload_properties.txt"));
            out.write("FILE_HASH=abc\nFILE_SIZE=17\n".getBytes());
        }
        return zip;
    }
}
