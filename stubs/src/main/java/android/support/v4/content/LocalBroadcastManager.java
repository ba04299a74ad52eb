/*
 * Matches each sent intent against every registered receiver's filter and posts that receiver's
 * onReceive to the main thread.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's LocalBroadcastManager (served as an AAR only): broadcasts
 * within this process, delivered on the main thread to the receivers whose filter matches.
 */
public final class LocalBroadcastManager {
    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> mReceivers = new ArrayList<>();

    private LocalBroadcastManager(Context context) {
        mAppContext = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LocalBroadcastManager.class) {
            if (sInstance == null) {
                sInstance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (mReceivers) {
            mReceivers.add(new Object[] {receiver, filter});
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.removeIf(r -> r[0] == receiver);
        }
    }

    /** True when at least one receiver matched. */
    public boolean sendBroadcast(Intent intent) {
        List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (mReceivers) {
            for (Object[] r : mReceivers) {
                if (((IntentFilter) r[1]).match(intent.getAction(), intent.resolveTypeIfNeeded(
                        mAppContext.getContentResolver()), intent.getScheme(), intent.getData(),
                        intent.getCategories(), "LocalBroadcastManager") >= 0) {
                    targets.add((BroadcastReceiver) r[0]);
                }
            }
        }
        for (BroadcastReceiver receiver : targets) {
            // The intent is still delivered if the receiver is unregistered after this post,
            // unlike the support library, which drops receivers marked dead.
            mHandler.post(() -> receiver.onReceive(mAppContext, intent));
        }
        return !targets.isEmpty();
    }
}
