package com.samsung.android.lib.dexcontrol.utils.soagent;

import org.json.JSONException;
import org.json.JSONObject;

/** The upload body of an AccessoryInfo: a JSON object of its fields, read when it is sent. */
public class AccessoryObject {
    private final AccessoryInfo mInfo;

    public AccessoryObject(AccessoryInfo info) {
        this.mInfo = info;
    }

    public String toJson() {
        try {
            return new JSONObject()
                    .put("type", mInfo.getType())
                    .put("modelName", mInfo.getModelName())
                    .put("serialNumber", mInfo.getSerialNumber())
                    .put("mcc", mInfo.getHDMCC())
                    .put("mnc", mInfo.getHDMNC())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
