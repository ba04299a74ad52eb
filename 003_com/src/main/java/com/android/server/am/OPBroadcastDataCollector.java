/*
 * One shared instance accumulates figures under its own lock. updateRcvInfo folds each delivery
 * into a per-key record created on first sight, and the two counters just increment. dumpsysToFile
 * reads everything under the same lock, so a written file is a consistent snapshot.
 */
package com.android.server.am;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Slog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Collects the broadcast delivery figures that OPBroadcast reports: per package and action the
 * count, total and longest receive time and delay from send to receive, plus the total receiver
 * and ANR counts. "dumpsys activity vipbroadcast to_file" writes them to
 * /data/system/op_broadcast_data.txt and prints where.
 */
public final class OPBroadcastDataCollector {
    private static final String TAG = "OPBroadcastDataCollector";
    private static final OPBroadcastDataCollector sInstance = new OPBroadcastDataCollector();

    /** The figures of one package and action. */
    static final class RcvInfo {
        /**
         * scenes, queueFlag and appVersionCode keep the latest report's values, while count and
         * the three time fields accumulate.
         */
        int scenes;
        int queueFlag;
        String appVersionCode;
        int count;
        long totalTookTime;
        long maxTookTime;
        long totalDelay;
    }

    /**
     * Touched only inside synchronized methods, since ArrayMap itself does no locking.
     */
    private final Map<String, RcvInfo> mRcvInfo = new ArrayMap<>();
    private Context mContext;
    private long mReceiverCount;
    private long mAnrCount;

    public static OPBroadcastDataCollector getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    public synchronized void updateRcvInfo(int scenes, String packageName, String actionName,
            long receiverTookTime, long timeFromSendtorcv, String appVersionCode, int queueFlag) {
        // The key is package, slash, action: package com.a with action X gives com.a/X, and its
        // record starts empty on the first report.
        RcvInfo info = mRcvInfo.computeIfAbsent(packageName + "/" + actionName, k -> new RcvInfo());
        info.scenes = scenes;
        info.queueFlag = queueFlag;
        info.appVersionCode = appVersionCode;
        info.count++;
        info.totalTookTime += receiverTookTime;
        // The maximum starts from zero. Reports of 5, 12 and 7 give count 3, total 24 and max 12,
        // so the mean is the total divided by the count, 8.
        info.maxTookTime = Math.max(info.maxTookTime, receiverTookTime);
        info.totalDelay += timeFromSendtorcv;
    }

    public synchronized void updateReceiverCount() {
        mReceiverCount++;
    }

    public synchronized void updateAnrCount() {
        mAnrCount++;
    }

    public synchronized void dumpsysToFile(PrintWriter pw) {
        // With program.root unset the prefix is empty and the path is
        // /data/system/op_broadcast_data.txt; FileWriter replaces any earlier contents.
        File file = new File(System.getProperty("program.root", "") + "/data/system", "op_broadcast_data.txt");
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.println("receivers=" + mReceiverCount + " anrs=" + mAnrCount);
            for (Map.Entry<String, RcvInfo> e : mRcvInfo.entrySet()) {
                RcvInfo i = e.getValue();
                out.println(e.getKey() + " count=" + i.count + " took=" + i.totalTookTime + " max="
                        + i.maxTookTime + " delay=" + i.totalDelay + " scenes=" + i.scenes + " queue="
                        + i.queueFlag + " version=" + i.appVersionCode);
            }
            pw.println("broadcast data written to " + file);
        } catch (IOException e) {
            // PrintWriter records write errors rather than throwing, so this branch is reached
            // when the file cannot be opened; the caller's writer still gets a message.
            Slog.w(TAG, "dumpsysToFile failed", e);
            pw.println("broadcast data not written: " + e.getMessage());
        }
    }
}
