/*
 * Gives a thin layer over battery stats for callers of IExtBatteryStatsService. initInstance must
 * run first, because every other method dereferences the worker or the stats object it stores.
 * flushExternal asks the external stats worker for a sync, throttled to at most one per 3000 ms,
 * and blocks until the sync finishes. The clone and snapshot methods read the kernel wakelock and
 * wakeup reason maps while holding the mStats monitor and return new HashMaps.
 */
package com.android.server.am;

import android.os.BatteryStats;
import android.os.SystemClock;
import android.util.Slog;

import com.android.server.power.stats.BatteryExternalStatsWorker;
import com.android.server.power.stats.BatteryStatsImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ExtBatteryStatsService implements IExtBatteryStatsService {
    private static final String TAG = "ExtBatteryStatsService";
    private static final boolean DEBUG = true;

    private BatteryStatsService mBatteryStatsService;
    private BatteryStatsImpl mStats;
    private BatteryExternalStatsWorker mWorker;
    /**
     * Uptime in ms recorded after the last finished flush. It starts at 0, so the first call is
     * skipped only when uptime is still at most 3000 ms.
     */
    private long mLastExternelFlush = 0;
    private static int MIN_EXT_FLUSH_TIME_MS = 3000;

    public ExtBatteryStatsService(){
    }

    @Override
    public void initInstance(BatteryStatsService bs, BatteryStatsImpl stats, BatteryExternalStatsWorker worker){
        mBatteryStatsService = bs;
        mStats = stats;
        mWorker = worker;
    }

    @Override
    public void flushExternal(){
        long timeBefore = SystemClock.uptimeMillis();

        // The window is measured from the end of the previous flush. If the last flush ended at
        // 10000 ms, a call at 12500 (2500 elapsed) is skipped, and a call at 13001 runs.
        if((timeBefore - mLastExternelFlush) <= MIN_EXT_FLUSH_TIME_MS){
            Slog.d(TAG, "ext-flush too soon, skip");
        } else {
            // Schedules the sync on the worker with the given reason string and flag value, then
            // blocks this caller until the future completes.
            Future<?> future = mWorker.scheduleSync("BGC", 31);
            awaitUninterruptibly(future);
            if(DEBUG)Slog.d(TAG, "@@@@ awaitUninterruptibly in " + (SystemClock.uptimeMillis() - timeBefore) + " ms");

            mLastExternelFlush = SystemClock.uptimeMillis();
        }
    }

    /**
     * Keeps calling get() until the future finishes. A failure inside the task ends the wait
     * without being reported, and an interrupt is remembered and restored on the thread afterward
     * so callers still see it.
     */
    private static void awaitUninterruptibly(Future<?> future) {
        boolean interrupted = false;
        while (true) {
            try {
                future.get();
                break;
            } catch (ExecutionException e) {
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public Map<String, ? extends BatteryStats.Timer> cloneKernelWakelockStats(){
        Map<String, ? extends BatteryStats.Timer> newMap;
        synchronized (mStats) {
            if(DEBUG)Slog.d(TAG, "mStats.getKernelWakelockStats().size()=" + mStats.getKernelWakelockStats().size());
            // The HashMap copy is shallow: the caller's map can't change later, but its values are
            // the same Timer objects that mStats keeps updating.
            newMap = new HashMap<String, BatteryStats.Timer>(mStats.getKernelWakelockStats());
        }
        return newMap;
    }

    @Override
    public Map<String, ? extends BatteryStats.Timer> cloneWakeupReasonStats(){
        Map<String, ? extends BatteryStats.Timer> newMap;
        synchronized (mStats) {
            if(DEBUG)Slog.d(TAG, "mStats.getWakeupReasonStats().size()=" + mStats.getWakeupReasonStats().size());
            newMap = new HashMap<String, BatteryStats.Timer>(mStats.getWakeupReasonStats());
        }
        return newMap;
    }

    @Override
    public void updateKernelWakelocks(){
        synchronized (mStats) {
            // elapsedRealtime is in ms and the update takes microseconds, so 5000 ms is passed as
            // 5,000,000.
            mStats.updateKernelWakelocksLocked(SystemClock.elapsedRealtime() * 1000);
        }
    }

    @Override
    public Map<String, Long> snapShotKernelWakelockStats(long rawRealtimeMs){
        Map<String, Long> kwlMap;
        synchronized (mStats) {
            if(DEBUG)Slog.d(TAG, "mStats.getKernelWakelockStats().size()=" + mStats.getKernelWakelockStats().size());
            kwlMap = new HashMap<String, Long>();
            for (Map.Entry<String, ? extends BatteryStats.Timer> ent :
                    mStats.getKernelWakelockStats().entrySet()) {
                // The ms argument is scaled to microseconds for the query, and the total is
                // divided back to ms with truncation, e.g. 2,345,678 us becomes 2345 ms. Trimming
                // keys means two names that differ only in surrounding whitespace share an entry,
                // and the later one wins.
                long totalTime = ent.getValue().getTotalTimeLocked(rawRealtimeMs * 1000, BatteryStats.STATS_SINCE_CHARGED);
                kwlMap.put(ent.getKey().trim(), totalTime/1000); //in ms
            }
        }
        return kwlMap;
    }

    @Override
    public Map<String, Integer> snapShotWakeupReasonStats(){
        Map<String, Integer> wrMap;
        synchronized (mStats) {
            if(DEBUG)Slog.d(TAG, "mStats.getWakeupReasonStats().size()=" + mStats.getWakeupReasonStats().size());
            wrMap = new HashMap<String, Integer>();
            for (Map.Entry<String, ? extends BatteryStats.Timer> ent :
                    mStats.getWakeupReasonStats().entrySet()) {
                // Counts are taken since the last charge, and keys are trimmed the same way as in
                // the wakelock snapshot.
                int cntInt = ent.getValue().getCountLocked(BatteryStats.STATS_SINCE_CHARGED);
                wrMap.put(ent.getKey().trim(), cntInt);
            }
        }
        return wrMap;
    }
}
