/*
 * A lazily created singleton holds three cached lists. systemReady supplies the Context needed for
 * usage stats, and each getter first runs rankIfNeeded. That method rebuilds all three lists
 * together from one query, so they always come from the same ranking. Getters return copies, so
 * callers may change the results freely.
 */
package com.android.server.am;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranks the packages by their time in the foreground over the last week (usage stats) and splits
 * them into thirds: high, general and low used. The lists are computed on first use and again when
 * a caller asks to update them.
 */
public class OpRestartProcessManager {
    /**
     * Seven days in milliseconds: 7 × 24 × 3600 = 604,800 in int, then the long factor 1000L gives
     * 604,800,000 as a long.
     */
    private static final long RANK_PERIOD_MS = 7 * 24 * 3600 * 1000L;
    private static OpRestartProcessManager sInstance;

    private Context mContext;
    private ArrayList<String> mHighUsed;
    private ArrayList<String> mGeneralUsed;
    private ArrayList<String> mLowUsed;

    /**
     * Synchronized so that two first callers cannot create two instances.
     */
    public static synchronized OpRestartProcessManager getInstance() {
        if (sInstance == null) {
            sInstance = new OpRestartProcessManager();
        }
        return sInstance;
    }

    /**
     * Until this runs, mContext is null and ranking yields three empty lists. Those stay cached
     * until a caller passes update true.
     */
    public void systemReady(Context context) {
        mContext = context;
    }

    public ArrayList<String> getHighUsedPackageList(boolean update) {
        rankIfNeeded(update);
        return new ArrayList<>(mHighUsed);
    }

    public ArrayList<String> getGeneralUsedPackageList(boolean update) {
        rankIfNeeded(update);
        return new ArrayList<>(mGeneralUsed);
    }

    public ArrayList<String> getLowUsedPackageList(boolean update) {
        rankIfNeeded(update);
        return new ArrayList<>(mLowUsed);
    }

    /**
     * Synchronized so only one rebuild runs at a time. An update of true forces a new query even
     * when lists are cached.
     */
    private synchronized void rankIfNeeded(boolean update) {
        if (mHighUsed != null && !update) {
            return;
        }
        Map<String, Long> fgTime = new HashMap<>();
        UsageStatsManager usm = mContext == null ? null : mContext.getSystemService(UsageStatsManager.class);
        if (usm != null) {
            long now = System.currentTimeMillis();
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - RANK_PERIOD_MS, now);
            if (stats != null) {
                for (UsageStats s : stats) {
                    if (s.getTotalTimeInForeground() > 0) {
                        // INTERVAL_BEST can return several buckets for one package, so foreground
                        // times are summed per name. Packages with zero time appear in no list.
                        fgTime.merge(s.getPackageName(), s.getTotalTimeInForeground(), Long::sum);
                    }
                }
            }
        }
        ArrayList<String> ranked = new ArrayList<>(fgTime.keySet());
        // Sorts by descending foreground time. Ties keep whatever order the HashMap keys had.
        ranked.sort((a, b) -> Long.compare(fgTime.get(b), fgTime.get(a)));
        // Rounds the third up. For 7 packages, third is 3: high gets indexes 0 to 2, general 3 to
        // 5, and low 6. For 2 packages, third is 1: high gets 1, general 1, low none. For 0
        // packages, all three lists are empty.
        int third = (ranked.size() + 2) / 3;
        mHighUsed = new ArrayList<>(ranked.subList(0, Math.min(third, ranked.size())));
        mGeneralUsed = new ArrayList<>(ranked.subList(mHighUsed.size(), Math.min(2 * third, ranked.size())));
        mLowUsed = new ArrayList<>(ranked.subList(mHighUsed.size() + mGeneralUsed.size(), ranked.size()));
    }
}
