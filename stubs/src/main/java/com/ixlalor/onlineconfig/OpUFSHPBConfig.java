/*
 * Stand-in for the OEM framework's UFS host-performance-booster config: the online config "OpUFSHPB"
 * entry {"name": "enable", "value": "true"|"false"} is written ("1"/"0") to the storage driver's node
 * /sys/class/scsi_host/host0/hpb_enable (below program.root), as it is pushed.
 */
package com.ixlalor.onlineconfig;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Slog;

import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import org.json.JSONArray;

import java.io.FileWriter;
import java.io.IOException;

public class OpUFSHPBConfig {
    private static final String NAME = "OpUFSHPB";

    public OpUFSHPBConfig(Context context) {
        new ConfigObserver(context, new Handler(Looper.getMainLooper()), this::update, NAME).register();
        update(new ConfigGrabber(context, NAME).grabConfig());
    }

    private void update(JSONArray config) {
        for (int i = 0; config != null && i < config.length(); i++) {
            if ("enable".equals(config.optJSONObject(i).optString("name"))) {
                String path = System.getProperty("program.root", "") + "/sys/class/scsi_host/host0/hpb_enable";
                try (FileWriter writer = new FileWriter(path)) {
                    writer.write(config.optJSONObject(i).optBoolean("value") ? "1" : "0");
                } catch (IOException e) {
                    Slog.w("OpUFSHPBConfig", "write " + path + ": " + e.getMessage());
                }
            }
        }
    }
}
