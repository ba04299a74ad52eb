package com.samsung.android.knox.analytics;

import android.os.Bundle;

/** Stand-in for the knox SDK's KnoxAnalyticsData: one usage event (feature, version, event) and its properties. */
public class KnoxAnalyticsData {
    private final String mFeature;
    private final int mVersion;
    private final String mEvent;
    private final Bundle mProperties = new Bundle();

    public KnoxAnalyticsData(String feature, int version, String event) {
        mFeature = feature;
        mVersion = version;
        mEvent = event;
    }

    public void setProperty(String key, String value) {
        mProperties.putString(key, value);
    }

    public void setProperty(String key, int value) {
        mProperties.putInt(key, value);
    }

    public void setProperty(String key, long value) {
        mProperties.putLong(key, value);
    }

    public void setProperty(String key, boolean value) {
        mProperties.putBoolean(key, value);
    }

    public String getFeature() {
        return mFeature;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getEvent() {
        return mEvent;
    }

    public Bundle getProperties() {
        return mProperties;
    }

    @Override
    public String toString() {
        return mFeature + "/" + mVersion + "/" + mEvent + " " + mProperties;
    }
}
