/*
 * A mutable holder that is filled through setters and read by AccessoryObject.toJson. A field left
 * unset stays null, and because JSONObject.put with a null value stores nothing, that key is left
 * out of the uploaded JSON.
 */
package com.samsung.android.lib.dexcontrol.utils.soagent;

/** The facts of one accessory that SOAgentService uploads: type, model, serial number and the home network's MCC/MNC. */
public class AccessoryInfo {
    private String mType;
    private String mModelName;
    private String mSerialNumber;
    /**
     * The getters of these two fields feed the "mcc" and "mnc" keys of the JSON.
     */
    private String mHDMCC;
    private String mHDMNC;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.mSerialNumber = serialNumber;
    }

    public String getHDMCC() {
        return mHDMCC;
    }

    public void setHDMCC(String mcc) {
        this.mHDMCC = mcc;
    }

    public String getHDMNC() {
        return mHDMNC;
    }

    public void setHDMNC(String mnc) {
        this.mHDMNC = mnc;
    }
}
