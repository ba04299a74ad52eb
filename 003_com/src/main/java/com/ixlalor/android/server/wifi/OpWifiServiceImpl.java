package com.ixlalor.android.server.wifi;

import android.content.Context;
import android.os.ServiceManager;
import android.util.Slog;

import com.ixlalor.android.wifi.IOpWifiManager;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Binder service "opwifi": the OEM Wi-Fi controls of the Wi-Fi driver (QPower, its power save, node
 * /sys/module/wlan/parameters/qpower) and the Wi-Fi MAC addresses kept in the modem NV item file
 * /data/vendor/oemnvitems/4678 (one per line); both below program.root.
 */
public class OpWifiServiceImpl extends IOpWifiManager.Stub {
    private static final String TAG = "OpWifiServiceImpl";
    private static final String QPOWER_NODE = "/sys/module/wlan/parameters/qpower";
    private static final String MAC_NV_ITEM = "/data/vendor/oemnvitems/4678";

    public void publish(Context context) {
        ServiceManager.addService("opwifi", this);
    }

    public void systemRunning() {
        Slog.i(TAG, "system running");
    }

    /** Switches the driver's power save; false when the driver node cannot be written. */
    @Override
    public boolean setQPower(boolean enable) {
        try (FileWriter writer = new FileWriter(System.getProperty("program.root", "") + QPOWER_NODE)) {
            writer.write(enable ? "1" : "0");
            return true;
        } catch (IOException e) {
            Slog.w(TAG, "qpower: " + e.getMessage());
            return false;
        }
    }

    /** The Wi-Fi MAC addresses in the NV item, or null when it cannot be read. */
    @Override
    public List<String> getWifiMacFromNvItem() {
        try {
            List<String> macs = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("program.root", "") + MAC_NV_ITEM))) {
                if (!line.trim().isEmpty()) {
                    macs.add(line.trim());
                }
            }
            return macs;
        } catch (IOException e) {
            return null;
        }
    }
}
