/*
 * Shares one process-wide partial wake lock across callers, with every step guarded by mLock. Each
 * acquireWakeLock takes one more reference with a 60-second timeout and increments mCount, and
 * each releaseWakeLock drops one reference. When mCount reaches zero the lock object is discarded,
 * so the next acquire creates a fresh one.
 */
package com.samsung.android.rlc.util;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.concurrent.atomic.AtomicInteger;

public class WakeLockUtil {

  private static final String TAG = "PCWCLIENTTRACE_WakeLockUtil";
  private static WakeLock mWakeLock = null;
  private static final Object mLock = new Object();
  /**
   * Tracks how many acquires have not yet been released. It is only changed inside the
   * synchronized blocks.
   */
  private static final AtomicInteger mCount = new AtomicInteger(0);
  /**
   * 60 * 1000 = 60000 ms, so each acquire holds the device awake for at most one minute even if it
   * is never released.
   */
  private static final int WAKELOCK_TIMEOUT = 60 * 1000;

  /**
   * Acquire a partial WakeLock that times out after {@link #WAKELOCK_TIMEOUT} ms.
   * 
   * @param context
   */
  public static void acquireWakeLock(final Context context) {
    synchronized (mLock) {
      try {
        if (mWakeLock == null) {
          PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
          mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pcw wakelock");
          // With reference counting, three acquires need three releases before the lock is let go.
          mWakeLock.setReferenceCounted(true);
          Log.i(TAG, "[WAKELOCK] pcw wakelock created");
        }

        // Lazy creation above means the first call after a reset builds a new lock before
        // acquiring it.
        mWakeLock.acquire(WAKELOCK_TIMEOUT);
        int count = mCount.incrementAndGet();
        Log.d(TAG, "[WAKELOCK] pcw wakelock acquired : " + count);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Release WakeLock.
   */
  public static void releaseWakeLock() {
    synchronized (mLock) {
      try {
        // isHeld becomes false once all timed acquires have expired, so a release after the
        // timeout lands in the else branch.
        if (mWakeLock != null && mWakeLock.isHeld()) {
          mWakeLock.release();

          int count = mCount.decrementAndGet();
          if (count == 0) {
            // when mCount == 0, reset mWakeLock null
            mWakeLock = null;
            Log.i(TAG, "[WAKELOCK] pcw wakelock set null");
          }
          Log.d(TAG, "[WAKELOCK] pcw wakelock released : " + count);
        } else {
          // reset count and mWakeLock
          mCount.set(0);
          mWakeLock = null;
          Log.i(TAG, "[WAKELOCK] pcw wakelock set null");
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
