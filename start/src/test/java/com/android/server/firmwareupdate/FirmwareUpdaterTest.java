package com.android.server.firmwareupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.ServiceManager;

import com.android.server.Board;
import com.android.server.LocalServices;
import com.android.server.firmwareupdate.util.FirmwareUpdaterStatus;
import com.android.server.firmwareupdate.util.OTAPackageDescriptor;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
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

    @Test
    public void streamsThePayloadFromAServer() throws Exception {
        byte[] zip = Files.readAllBytes(otaPackage(true).toPath());
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/ota.zip", exchange -> {
            String[] range = exchange.getRequestHeaders().getFirst("Range").substring(6).split("-");
            int from = Integer.parseInt(range[0]);
            int to = Integer.parseInt(range[1]) + 1;
            exchange.sendResponseHeaders(206, to - from);
            exchange.getResponseBody().write(zip, from, to - from);
            exchange.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort();
            String json = "{\"name\":\"fw\",\"url\":\"" + url + "/ota.zip\",\"ab_install_type\":\"STREAMING\","
                    + "\"ab_config\":{\"force_switch_slot\":true,\"verify_payload_metadata\":false,\"property_files\":["
                    + propertyFile(zip, "payload.bin", "CrAU-payload-data") + ","
                    + propertyFile(zip, "payload_properties.txt", "FILE_HASH=abc\nFILE_SIZE=17\n") + "]}}";
            updater.applyUpdate(OTAPackageDescriptor.fromJson(json));
            assertTrue(finish().contains("applied"));
            assertEquals(FirmwareUpdaterStatus.REBOOT_REQUIRED, updater.getUpdaterStatus());
            assertEquals("FILE_HASH=abc\nFILE_SIZE=17\n", Board.read("/data/ota_package/payload_properties.txt"));
            updater.applyUpdate(OTAPackageDescriptor.fromJson(json.replace("/ota.zip", "/none.zip")));
            assertEquals(List.of("error: Error downloading required files: Download of " + url + "/none.zip failed: HTTP 404"), finish());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void suspendWhilePreparingKeepsThePayloadForResume() throws Exception {
        byte[] zip = Files.readAllBytes(otaPackage(true).toPath());
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/ota.zip", exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
            }
            String[] range = exchange.getRequestHeaders().getFirst("Range").substring(6).split("-");
            int from = Integer.parseInt(range[0]);
            exchange.sendResponseHeaders(206, Integer.parseInt(range[1]) + 1 - from);
            exchange.getResponseBody().write(zip, from, Integer.parseInt(range[1]) + 1 - from);
            exchange.close();
        });
        http.start();
        try {
            updater.applyUpdate(OTAPackageDescriptor.fromJson("{\"name\":\"fw\",\"url\":\"http://127.0.0.1:"
                    + http.getAddress().getPort() + "/ota.zip\",\"ab_install_type\":\"STREAMING\",\"ab_config\":{\"force_switch_slot\":true,"
                    + "\"verify_payload_metadata\":false,\"property_files\":[" + propertyFile(zip, "payload.bin", "CrAU-payload-data") + ","
                    + propertyFile(zip, "payload_properties.txt", "FILE_HASH=abc\nFILE_SIZE=17\n") + "]}}"));
            updater.suspendUpdate();
            gate.countDown();
            assertTrue(finish().isEmpty());
            assertEquals(FirmwareUpdaterStatus.PAUSED, updater.getUpdaterStatus());
            updater.resumeUpdate();
            assertTrue(finish().contains("applied"));
            assertEquals(FirmwareUpdaterStatus.REBOOT_REQUIRED, updater.getUpdaterStatus());
        } finally {
            http.stop(0);
        }
    }

    private static String propertyFile(byte[] zip, String name, String content) {
        int offset = new String(zip, StandardCharsets.ISO_8859_1).indexOf(content);
        return "{\"filename\":\"" + name + "\",\"offset\":" + offset + ",\"size\":" + content.length() + "}";
    }

    /** Waits for the update to end and returns the events but progress. */
    private List<String> finish() throws InterruptedException {
        Thread.sleep(300);
        for (int i = 0; i < 100 && updater.isUpdateRunning(); i++) {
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
                out.putNextEntry(stored("payload.bin", payload));
                out.write(payload);
            }
            out.putNextEntry(stored("payload_properties.txt", "FILE_HASH=abc\nFILE_SIZE=17\n".getBytes()));
            out.write("FILE_HASH=abc\nFILE_SIZE=17\n".getBytes());
        }
        return zip;
    }

    private static ZipEntry stored(String name, byte[] content) {
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(content);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        entry.setCrc(crc.getValue());
        return entry;
    }
}
