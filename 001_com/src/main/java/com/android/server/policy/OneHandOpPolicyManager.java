/*
 * Tracks two windows, picked by layout type in prepareAddWindowLw and cleared in removeWindowLw,
 * and starts or signals a one-handed-operation service and a side-gesture service with explicit
 * intents. Each request is posted to a Handler on the constructing thread's looper and carried out
 * by the static methods at the bottom. Those methods catch and print any exception, so a missing
 * or failing service does not propagate. On a provisioned device, systemBooted starts the
 * side-gesture service, and also the one-hand service when that feature is enabled and not
 * home-key triggered. screenTurnedOff notifies the one-hand service only while its controller
 * window exists.
 */
package com.android.server.policy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Handler;
import android.util.Slog;
import android.view.WindowManager;

import java.io.PrintWriter;
import android.os.Build;

public class OneHandOpPolicyManager {
    private static final boolean DEBUG = Build.IS_DEBUGGABLE;
    private static final String EASY_ONE_HAND_SERVICE_ACTION = "com.samsung.action.EASYONEHAND_SERVICE";
    private static final String EASY_ONE_HAND_SERVICE_CLASS = "com.sec.android.easyonehand.EasyOneHandService";
    private static final String EASY_ONE_HAND_SERVICE_PACKAGE = "com.sec.android.easyonehand";
    private static final String EASY_ONE_HAND_SERVICE_SCREEN_OFF_ACTION = "com.samsung.action.EASYONEHAND_SERVICE_SCREEN_OFF";
    private static final String SIDEGESTURE_SERVICE_ACTION = "com.samsung.action.SIDEGESTUREPAD_SERVICE";
    private static final String SIDEGESTURE_SERVICE_CLASS = "com.samsung.android.sidegesturepad.SGPService";
    private static final String SIDEGESTURE_SERVICE_PACKAGE = "com.samsung.android.sidegesturepad";
    private static final String TAG = "OneHandOpPolicyManager";
    private Context mContext;
    /**
     * The no-argument constructor binds it to the looper of the thread constructing this object,
     * so every intent is sent from that thread.
     */
    private Handler mHandler = new Handler();
    private SemWindowState mOneHandOpController;
    private SemWindowState mOneHandOpHandler;
    private SamsungPhoneWindowManager mSamsungPolicy;

    /**
     * Must run before the other methods, which read mContext or the window policy object.
     */
    void init(Context context, SamsungPhoneWindowManager policy) {
        this.mContext = context;
        this.mSamsungPolicy = policy;
    }

    /**
     * Stores a window of type 2600 or 2601 in the matching field, replacing any earlier one;
     * always returns 0, so no window is rejected.
     */
    int prepareAddWindowLw(SemWindowState win, WindowManager.LayoutParams attrs) {
        switch (attrs.type) {
            case 2600:
                this.mOneHandOpController = win;
                break;
            case 2601:
                this.mOneHandOpHandler = win;
                break;
        }
        return 0;
    }

    /**
     * Compares by reference, so only the exact window recorded earlier clears its field.
     */
    void removeWindowLw(SemWindowState win) {
        if (this.mOneHandOpController == win) {
            this.mOneHandOpController = null;
        } else if (this.mOneHandOpHandler == win) {
            this.mOneHandOpHandler = null;
        }
    }

    void screenTurnedOff() {
        if (DEBUG) {
            Slog.d(TAG, "screenTurnedOff(), isOneHandOpEnabled=" + this.mSamsungPolicy.isOneHandOpEnabled()
                    + ", hasOneHandOpController=" + (this.mOneHandOpController != null)
                    + ", hasOneHandOpHandler=" + (this.mOneHandOpHandler != null)
                    + ", mSystemBooted=" + this.mSamsungPolicy.mPolicy.mSystemBooted);
        }
        // Only the controller window gates the notification; a recorded handler window alone does
        // not trigger it.
        if (this.mOneHandOpController != null) {
            this.mHandler.post(new OneHandOpPolicyManagerScreenTurnedOffRunnable(this));
        }
    }

    void dump(String prefix, PrintWriter pw) {
        pw.print(prefix);
        pw.print("mOneHandOpController=");
        pw.println(this.mOneHandOpController);
        pw.print(prefix);
        pw.print("mOneHandOpHandler=");
        pw.println(this.mOneHandOpHandler);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the side-gesture package is not installed,
     * which skips the start silently; a failing startService is only printed, and the debug log
     * still runs.
     */
    void startGestureService() {
        PackageManager manager = this.mContext.getPackageManager();
        try {
            manager.getPackageInfo(SIDEGESTURE_SERVICE_PACKAGE, 1);
            try {
                Intent intent = new Intent(SIDEGESTURE_SERVICE_ACTION).setComponent(new ComponentName(SIDEGESTURE_SERVICE_PACKAGE, SIDEGESTURE_SERVICE_CLASS));
                intent.putExtra("option", "start");
                intent.putExtra("extra", "system");
                this.mContext.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (DEBUG) {
                Slog.d(TAG, "startGestureService()");
            }
        } catch (PackageManager.NameNotFoundException e2) {
        }
    }

    void startService(final boolean startByHomeKey) {
        // Debug.getCallers(3) logs three calling frames to show who requested the start.
        Slog.d(TAG, "startService() startByHomeKey=" + startByHomeKey + ", caller=" + Debug.getCallers(3));
        this.mHandler.post(new OneHandOpPolicyManagerStartServiceRunnable(this, startByHomeKey));
    }

    void stopService() {
        Slog.d(TAG, "stopService(), caller=" + Debug.getCallers(3));
        this.mHandler.post(new OneHandOpPolicyManagerStopServiceRunnable(this));
    }

    void systemBooted() {
        if (DEBUG) {
            Slog.d(TAG, "systemBooted()");
        }
        if (this.mSamsungPolicy.isDeviceProvisioned()) {
            // The one-hand service is started here only when the feature is enabled and not set to
            // be triggered by the home key.
            if (this.mSamsungPolicy.isOneHandOpEnabled() && !this.mSamsungPolicy.isOneHandOpTriggeredByHomeKey()) {
                this.mHandler.post(new OneHandOpPolicyManagerSystemBooted0Runnable(this));
            }
            // Posted whatever the one-hand setting is, but only on a provisioned device.
            this.mHandler.post(new OneHandOpPolicyManagerSystemBooted1Runnable(this));
        }
    }

    // The posted parts of the methods above (run by the OneHandOpPolicyManager*Runnable forwarders).

    static void _lambda$systemBooted$0(OneHandOpPolicyManager manager) {
        // Goes through startService, so the request is logged and posted a second time before the
        // intent is sent.
        manager.startService(false);
    }

    static void _lambda$systemBooted$1(OneHandOpPolicyManager manager) {
        manager.startGestureService();
    }

    static void _lambda$screenTurnedOff$2(OneHandOpPolicyManager manager) {
        try {
            // Uses the separate screen-off action, with no extras.
            Intent service = new Intent(EASY_ONE_HAND_SERVICE_SCREEN_OFF_ACTION);
            service.setComponent(new ComponentName(EASY_ONE_HAND_SERVICE_PACKAGE, EASY_ONE_HAND_SERVICE_CLASS));
            manager.mContext.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void _lambda$startService$3(OneHandOpPolicyManager manager, boolean startByHomeKey) {
        try {
            Intent service = new Intent(EASY_ONE_HAND_SERVICE_ACTION);
            service.setComponent(new ComponentName(EASY_ONE_HAND_SERVICE_PACKAGE, EASY_ONE_HAND_SERVICE_CLASS));
            // Tells the service whether the home key triggered the start.
            service.putExtra("StartByHomeKey", startByHomeKey);
            manager.mContext.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void _lambda$stopService$4(OneHandOpPolicyManager manager) {
        try {
            Intent service = new Intent(EASY_ONE_HAND_SERVICE_ACTION);
            service.setComponent(new ComponentName(EASY_ONE_HAND_SERVICE_PACKAGE, EASY_ONE_HAND_SERVICE_CLASS));
            // Hiding is requested by sending the normal action with ForceHide=true rather than by
            // Context.stopService, so the running service receives it as another start command.
            service.putExtra("ForceHide", true);
            manager.mContext.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
