package com.android.server.policy;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Slog;
import android.view.KeyEvent;

import com.android.server.policy.keyguard.KeyguardServiceDelegate;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Off-screen gestures. While the screen is off the touch panel reports a gesture as a key; the
 * gesture id is the first field of /proc/touchpanel/coordinate (below program.root). Gestures are on
 * per id in the bit mask Settings.System "oem_acc_blackscreen_gestrue_enable" (bit id-1). A double
 * tap (id 1) wakes the device; any other gesture is broadcast (ACTION_GESTURE, extra "gesture") for
 * the gesture app to act on.
 */
public class DeviceKeyHandler {
    private static final String TAG = "DeviceKeyHandler";
    static final String ACTION_GESTURE = "oneplus.intent.action.SCREEN_OFF_GESTURE";
    private static final String COORDINATE_NODE = "/proc/touchpanel/coordinate";
    private static final int GESTURE_DOUBLE_TAP = 1;

    private final Context mContext;
    private KeyguardServiceDelegate mKeyguardDelegate;
    private boolean mScreenOn = true;
    private boolean mKeyguardOccluded;

    public DeviceKeyHandler(Context context) {
        mContext = context;
    }

    public void systemReady() {
        Slog.i(TAG, "system ready");
    }

    public void setKeyguardDelegate(KeyguardServiceDelegate delegate) {
        mKeyguardDelegate = delegate;
    }

    /** True when the key was an off-screen gesture (handled here). */
    public boolean handleKeyEvent(KeyEvent event) {
        if (mScreenOn) {
            return false;
        }
        int gesture = readGesture();
        int enabled = Settings.System.getInt(mContext.getContentResolver(), "oem_acc_blackscreen_gestrue_enable", 0);
        if (gesture <= 0 || (enabled & (1 << (gesture - 1))) == 0) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (gesture == GESTURE_DOUBLE_TAP) {
                mContext.getSystemService(PowerManager.class).wakeUp(SystemClock.uptimeMillis(),
                        PowerManager.WAKE_REASON_GESTURE, "oneplus:double_tap");
            } else {
                mContext.sendBroadcastAsUser(new Intent(ACTION_GESTURE).putExtra("gesture", gesture),
                        UserHandle.CURRENT);
            }
        }
        return true;
    }

    private int readGesture() {
        try {
            String line = Files.readAllLines(Paths.get(System.getProperty("program.root", "") + COORDINATE_NODE)).get(0);
            return Integer.parseInt(line.split(",")[0].trim());
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    public void onScreenTurnedOff() {
        mScreenOn = false;
    }

    public void onScreenTurningOn() {
        mScreenOn = true;
    }

    public void onStartedWakingUp() {
        mScreenOn = true;
    }

    public void finishedGoingToSleep() {
        mScreenOn = false;
    }

    public void onKeyguardDone() {
        mKeyguardOccluded = false;
    }

    public void onKeyguardOccludedChangedLw(boolean occluded) {
        mKeyguardOccluded = occluded;
    }
}
