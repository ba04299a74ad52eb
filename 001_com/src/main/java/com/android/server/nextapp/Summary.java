/*
 * Accuracy counters for one model build: launches scored, predictions that hit, the build time
 * keying its database row, and training duration.
 */
package com.android.server.nextapp;

public class Summary {
    int total;
    int right;
    long buildtime;
    long trainTime;

    /**
     * trainTime keeps its default of 0.
     */
    Summary() {
        total = 0;
        right = 0;
        buildtime = 0;
    }

    /**
     * Used to snapshot a shared Summary while its lock is held.
     */
    Summary(Summary source) {
        total = source.total;
        right = source.right;
        buildtime = source.buildtime;
        trainTime = source.trainTime;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("total:");
        builder.append(total);
        builder.append(" right:");
        builder.append(right);
        builder.append(" buildtime:");
        builder.append(buildtime);
        builder.append(" trainTime:");
        builder.append(trainTime);
        return builder.toString();
    }
}
