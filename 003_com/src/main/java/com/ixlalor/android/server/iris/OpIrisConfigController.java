/*
 * Sends the iris chip's feature commands to the display HAL service and reads them back.
 * setIrisCommand turns a dash-separated command into a feature type and a list of integer values,
 * then makes one set call. getIrisCommand and registerCallback pass straight through to the same
 * service.
 */
package com.ixlalor.android.server.iris;

import android.util.Slog;

import vendor.pixelworks.hardware.display.V1_1.IIrisCallback;
import vendor.pixelworks.hardware.display.V1_1.IrisConfigure;

import java.util.ArrayList;

/**
 * The iris chip's commands: "TYPE-V1-V2..." sets feature TYPE to the values (e.g. "56-1" bypass on,
 * "258-0" MEMC off); getIrisCommand(TYPE) reads the feature back.
 */
class OpIrisConfigController {
    private static final String TAG = "OpIrisConfigController";

    void setIrisCommand(String cmd) {
        String[] parts = cmd.split("-");
        try {
            // Every value is parsed before the service is called, so one bad number such as
            // "56-x", or an empty command, sends nothing; "258-0" sends type 258 with values [0],
            // and "56" sends type 56 with an empty list.
            ArrayList<Integer> values = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
                values.add(Integer.parseInt(parts[i].trim()));
            }
            IrisConfigure.getService().irisConfigureSet(Integer.parseInt(parts[0].trim()), values);
        } catch (NumberFormatException e) {
            Slog.w(TAG, "bad iris command: " + cmd);
        }
    }

    int getIrisCommand(int type) {
        return IrisConfigure.getService().irisConfigureGet(type);
    }

    void registerCallback(IIrisCallback callback) {
        IrisConfigure.getService().registerCallback(callback);
    }
}
