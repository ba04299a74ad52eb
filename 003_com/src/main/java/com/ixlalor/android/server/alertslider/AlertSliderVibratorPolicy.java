/*
 * Drives vibration feedback for the alert slider's up, middle and down positions. It picks the
 * behaviour from whichever of two feature flags OpFeatures reports. With feature 97, setMiddle
 * holds a partial wake lock and posts a delayed Runnable that plays a scene vibration. setUp and
 * setDown remove that pending Runnable and release the lock, so a quick move past middle plays
 * nothing from the middle step. With feature 192 the lock is taken beside a plain vibration and is
 * not released here, so it ends with its 2-second timeout. While init mode is on, all three
 * setters return at once.
 */
package com.ixlalor.android.server.alertslider;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.OpVibrator;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.audio.AudioService;
import com.ixlalor.util.VibratorSceneUtils;

public class AlertSliderVibratorPolicy implements AlertSliderPolicy {
    private static final String TAG = "AlertSliderVibratorPolicy";
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private Context mContext;
    private Vibrator mVibrator;

    /**
     * When true, setUp, setMiddle and setDown do nothing; it changes only through setInitMode.
     */
    private boolean mInit = false;

    /**
     * Bound to the looper of the thread that constructs this policy, so mMiddleVibration runs on
     * that thread.
     */
    private Handler mHandler = new Handler();

    public AlertSliderVibratorPolicy(Context context, AudioService audioService) {
        mContext = context;
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void setUp() {
        if (mInit) return;
        Slog.d(TAG, "setUp");
        if(OpFeatures.isSupport(new int[] { 97 })) {
	    // resource clean up
            mVibrator.cancel();
            OpVibrator.cancelNonSelfVibrate(mVibrator);

            // Drops a middle vibration still waiting for its delay; releasing the lock here covers
            // the case where the Runnable will now never run to release it.
            mHandler.removeCallbacks(mMiddleVibration);
	    releaseWakeLock();
	} else if (OpFeatures.isSupport(new int[] { 192 })) {
            return;
        } else {
	    // default vibrator
	    mVibrator.vibrate(300);
        }
    }

    @Override
    public void setMiddle() {
        if (mInit) return;
        Slog.d(TAG, "setMiddle");
        if(OpFeatures.isSupport(new int[] { 97 })) {
	    acquireWakeLock();
	    // Delay in milliseconds before the middle pattern, re-read from the system property on
	    // every call; 100 when the property is unset.
	    int delay = SystemProperties.getInt("sys.vib.three.delay", 100);
	    // Removing first keeps at most one pending run, so repeated middle events restart the
	    // delay instead of stacking patterns.
	    mHandler.removeCallbacks(mMiddleVibration);
	    mHandler.postDelayed(mMiddleVibration, delay);

	} else if(OpFeatures.isSupport(new int[] { 192 })) {
	    acquireWakeLock();
            mVibrator.vibrate(50);
        } else {
            mVibrator.vibrate(50);
        }
    }

    @Override
    public void setDown() {
        if (mInit) return;
        Slog.d(TAG, "setDown");
        if(OpFeatures.isSupport(new int[] { 97 })) {

            int sceneId = 1013; 

            // Cancels both a pending middle pattern and any vibration already playing before the
            // 250 ms down vibration starts, then frees the lock setMiddle may have taken.
            mHandler.removeCallbacks(mMiddleVibration);
            mVibrator.cancel();
            mVibrator.vibrate(250);
            releaseWakeLock();
        } else if (OpFeatures.isSupport(new int[] { 192 })) {
	    acquireWakeLock();
            mVibrator.vibrate(250);
        }
    }

    private final Runnable mMiddleVibration = new Runnable() {
           @Override
           public void run() {
                if (DEBUG) Slog.d(TAG, "Runnable mMiddleVibration");
                int sceneId = 1013; 
                int delayMs = 120;
                int intervaMs = 100;
                int count = 2;

                // Stops other vibrations first, then plays scene 1013 with a 120 ms delay, a 100
                // ms interval and a count of 2, as passed to the helper.
                OpVibrator.cancelNonSelfVibrate(mVibrator);

                VibratorSceneUtils.doVibrateWithSceneMultipleTimes(mContext, mVibrator, sceneId, delayMs, intervaMs, count);
                // Frees the lock taken in setMiddle once the pattern has been started.
                releaseWakeLock();
            }
    };


    @Override
    public void setInitMode(boolean mode) {
        mInit = mode;
    }

    private void acquireWakeLock() {
	if (mWakeLock == null) {
	    PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
	    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	    // Not reference counted, so one release frees it however many acquires came before; each
	    // acquire restarts a 2000 ms timeout.
	    mWakeLock.setReferenceCounted(false);
	}

	if (mWakeLock != null) {
	    if (DEBUG) Slog.d(TAG, "mWakeLock.acquire()");
	    mWakeLock.acquire(2000);
	}
    }
    
    private void releaseWakeLock() {
	// Releases only while held, so calling this after the timeout has expired, or before any
	// acquire, does nothing.
	if (mWakeLock != null && mWakeLock.isHeld()) {
	    if (DEBUG) Slog.d(TAG, "mWakeLock.release()");
	    mWakeLock.release();
	}
    }
    
    /**
     * Created lazily on the first acquire and reused afterwards.
     */
    PowerManager.WakeLock mWakeLock = null;
}
