/*
 * Holds the context and outcome of one app launch: hour, weekday, previously used packages, the
 * running package and optional device state, plus the prediction made for it and any error.
 * Predictor reads prediction and runningPkg to score accuracy and writes error when prediction
 * fails.
 */
package com.android.server.nextapp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Record {

    int hourOfDay;
    int dayOfWeek;
    /**
     * The no-arg constructor sizes this at three slots, all null.
     */
    String[] previousPkg;
    String runningPkg;

    // optional ones
    int screenOrientation;
    int wifiStatus;
    int btStatus;
    int predictTime;
    String apkVersion;
    int consumeTime;
    long launchTime;

    List<String> prediction;
    boolean preloaded;
    String activityName;

    boolean success;
    String error;

    /**
     * Uses -1 and "unknown" as unset markers; prediction starts as an empty list.
     */
    Record() {
        hourOfDay = -1;
        dayOfWeek = -1;
        previousPkg = new String[3];
        runningPkg = "unknown";
        screenOrientation = -1;
        wifiStatus = -1;
        btStatus = -1;
        predictTime = 0;
        apkVersion = "unknown";
        consumeTime = -1;
        activityName = "unknown";
        preloaded = false;
        prediction = new ArrayList<String>();
    }

    /**
     * Fields not passed keep Java defaults: runningPkg, activityName, error and prediction stay
     * null, launchTime is 0, preloaded and success false, and prevs is stored as given.
     */
    Record(int hour, int day, String[] prevs, int orientation, int wifi, int bt,
            String version, int consumetime, int predicttime) {
        hourOfDay = hour;
        dayOfWeek = day;
        previousPkg = prevs;
        screenOrientation = orientation;
        wifiStatus = wifi;
        btStatus = bt;
        apkVersion = version;
        consumeTime = consumetime;
        predictTime = predicttime;
    }

    /**
     * Only the hour and day markers are checked; other fields may still hold -1 or "unknown".
     */
    boolean isValid() {
        return (hourOfDay != -1 && dayOfWeek != -1);
    }

    /**
     * Leaves out prediction, launchTime, success and error.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("hour:");
        builder.append(hourOfDay);
        builder.append(" day:");
        builder.append(dayOfWeek);
        builder.append(" previous:");
        builder.append(Arrays.toString(previousPkg));
        builder.append(" activityName:");
        builder.append(activityName);
        builder.append(" running:");
        builder.append(runningPkg);

        /** optional data **/
        builder.append(" screenOrientation:");
        builder.append(screenOrientation);
        builder.append(" wifi:");
        builder.append(wifiStatus);
        builder.append(" bt:");
        builder.append(btStatus);
        builder.append(" predictTime:");
        builder.append(predictTime);
        builder.append(" apkVersion:");
        builder.append(apkVersion);
        builder.append(" consumeTime:");
        builder.append(consumeTime);
        builder.append(" preloaded:");
        builder.append(preloaded);
        builder.append(">");
        return builder.toString();
    }
}
