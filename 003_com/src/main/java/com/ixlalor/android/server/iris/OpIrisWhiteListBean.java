/*
 * A mutable holder for whitelist data: a timing flag, a version, a URL, four string lists and six
 * string-to-string maps. The collection setters append or put rather than replace, so repeated
 * loading accumulates entries until clearCollections empties them. The getters return the live
 * collections, so changes a caller makes through them show up here.
 */
package com.ixlalor.android.server.iris;

import java.util.ArrayList;
import java.util.HashMap;

public class OpIrisWhiteListBean {

    /**
     * Until they are set, the defaults are timing V2 on, version -1 and URL null.
     */
    private boolean mTimmingV2 = true;
    private long mVersion = -1L;
    private String mUrl = null;

    private ArrayList<String> mSdr2HdrPackages = new ArrayList<String>();
    private ArrayList<String> mMemcPackages = new ArrayList<String>();
    private ArrayList<String> mMemcActivities = new ArrayList<String>();
    private ArrayList<String> mDualMemcActivities = new ArrayList<String>();
    private HashMap<String, String> mSdr2HdrCommandMap = new HashMap<String, String>();
    private HashMap<String, String> mMEMCCommandMap = new HashMap<String, String>();
    private HashMap<String, String> mMEMCRateMap = new HashMap<String, String>();
    private HashMap<String, String> mMEMCAppTypeMap = new HashMap<String, String>();
    private HashMap<String, String> mSdr2HdrAppTypeMap = new HashMap<String, String>();
    private HashMap<String, String> mDualMEMCCommandMap = new HashMap<String, String>();

    public void setTimmingV2(boolean enable) {
        mTimmingV2 = enable;
    }

    public boolean getTimmingV2() {
        return mTimmingV2;
    }

    public void setVersion(long version) {
        mVersion = version;
    }

    public long getVersion() {
        return mVersion;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Appends the package, and duplicates are kept, so adding the same package twice lists it
     * twice; the other list setters behave the same way.
     */
    public void setSdr2HdrPackage(String pkg) {
        mSdr2HdrPackages.add(pkg);
    }

    public void setMemcPackages(String pkg) {
        mMemcPackages.add(pkg);
    }

    public void setMemcActivity(String activity) {
        mMemcActivities.add(activity);
    }

    /**
     * Uses put, so a second entry for the same key replaces the first; the other map setters
     * behave the same way.
     */
    public void setSdr2HdrCommandMap(String pkg, String type) {
        mSdr2HdrCommandMap.put(pkg, type);
    }

    public void setDualMemcActivity(String activity) {
        mDualMemcActivities.add(activity);
    }

    public void setMEMCCommandMap(String activity, String type) {
        mMEMCCommandMap.put(activity, type);
    }

    public void setMemcRateMap(String pkg, String rate) {
        mMEMCRateMap.put(pkg, rate);
    }

    public void setDualMEMCCommandMap(String text, String type) {
        mDualMEMCCommandMap.put(text, type);
    }

    public void setMemcAppTypeMap(String pkg, String appType) {
        mMEMCAppTypeMap.put(pkg, appType);
    }

    public void setSdr2HdrAppTypeMap(String pkg, String appType) {
        mSdr2HdrAppTypeMap.put(pkg, appType);
    }

    /**
     * Returns the backing list itself rather than a copy, as every collection getter here does.
     */
    public ArrayList<String> getSdr2HdrPackages() {
        return mSdr2HdrPackages;
    }

    public ArrayList<String> getMemcPackages() {
        return mMemcPackages;
    }

    public ArrayList<String> getMemcActivities() {
        return mMemcActivities;
    }

    public ArrayList<String> getDualMemcActivities() {
        return mDualMemcActivities;
    }

    public HashMap<String, String> getSdr2HdrCommandMap() {
        return mSdr2HdrCommandMap;
    }

    public HashMap<String, String> getMEMCCommandMap() {
        return mMEMCCommandMap;
    }

    public HashMap<String, String> getDualMEMCCommandMap() {
        return mDualMEMCCommandMap;
    }

    public HashMap<String, String> getMemcRateMap() {
        return mMEMCRateMap;
    }

    public HashMap<String, String> getMemcAppTypeMap() {
        return mMEMCAppTypeMap;
    }

    public HashMap<String, String> getSdr2HdrAppTypeMap() {
        return mSdr2HdrAppTypeMap;
    }

    /**
     * Empties all ten collections but leaves the timing flag, version and URL untouched, so a
     * reload must set those three separately.
     */
    public void clearCollections() {
        mSdr2HdrPackages.clear();
        mMemcPackages.clear();
        mMemcActivities.clear();
        mDualMemcActivities.clear();
        mSdr2HdrCommandMap.clear();
        mMEMCCommandMap.clear();
        mMEMCRateMap.clear();
        mMEMCAppTypeMap.clear();
        mSdr2HdrAppTypeMap.clear();
        mDualMEMCCommandMap.clear();
    }
}
