/*
 * Runs a system-side binder service that other code reaches through getDefault once publish has
 * registered it by name. Startup goes publish, then systemRunning, which holds a partial wake lock
 * while mHandler runs onSystemReady. That step caches system services, registers the car charger
 * broadcast receiver and may start a retail mode install. The receiver animates an ongoing car
 * charger notification frame by frame on mHandlerCarMode and can switch do-not-disturb on,
 * recording that in a small state file so the teardown on disconnect or shutdown can undo it.
 * Scene monitoring calls go to a lazily created scene controller behind a feature check, ringtone
 * queries map system sounds to vibration scene IDs cached per user, and dumpLightBugreport stores
 * a short text report in DropBox.
 */
package com.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.DropBoxManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.OpFeatures;
import android.util.Singleton;
import android.util.Slog;

import com.android.server.am.BatteryOutlierInjector;
import com.ixlalor.android.server.scene.OemSceneModeController;
import com.ixlalor.os.IOnePlusExService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import libcore.io.IoUtils;

/** {@hide} */
public final class OnePlusExService extends IOnePlusExService.Stub {

    private static final String TAG = "OnePlusExService";
    static final boolean DEBUG = true;
    static final boolean DEBUG_OEM_OBSERVER = true;
    /**
     * Debug log switch.
     */
    public static boolean debugOnePlus = Build.IS_DEBUGGABLE;
    /**
     * What code of the one message mHandler acts on; systemRunning sends it, and handling it runs
     * onSystemReady and then releases the wake lock.
     */
    private static final int MSG_SYSTEM_READY = 1;

    /**
     * Guards the acquire-and-send step in systemRunning; no other method in the class takes this
     * lock.
     */
    private final Object mLock = new Object();

    private Context mContext;
    private PowerManager.WakeLock mWakeLock;

    private volatile boolean mSystemReady = false;

    /**
     * Static and null until onSystemReady runs; while it is null, dumpLightBugreport only logs an
     * error and does not store its report.
     */
    private static DropBoxManager mDropbox;

    /**
     * Kernel wakeup-source listing whose lines are copied verbatim into the light bug report; the
     * path is resolved through onDevice before it is opened.
     */
    private static final String KERNEL_WAKEUP_SOURCES = "/d/wakeup_sources";
    private static final String CAR_CHARGER_NOTIFICATION_CHANNEL_NAME = "car_charger_notification";
    private static final String CAR_CHARGER_NOTIFICATION_CHANNEL_ID = "car_charger_notification_channel_id";
    private static final String CAR_CHARGER_NOTIFICATION_CHANNEL_HIGH_ID = "car_charger_notification_channel_high_id";
    private static final String ACTION_START_CAR_MODE = "oneplus.intent.action.OP_CAR_CHARGER_SETTINGS";
    /**
     * Value of the fastcharge_status extra on ACTION_BATTERY_CHANGED that makes the receiver show
     * the car charger notification; any other value leaves the notification untouched.
     */
    private static final int CAR_CHARGER_DEFAULT_TYPE = 3;
    /**
     * Private boot-completed broadcast; until it arrives the receiver ignores every other action,
     * because ifBootCompleted stays false.
     */
    private static final String OEM_BOOT_COMPLETED = "com.oem.intent.action.BOOT_COMPLETED";

    private NotificationManager mNotificationManager;
    /**
     * True from the moment the notification is first posted until a disconnect or shutdown cancels
     * it; the cancel path in the receiver runs only while it is true.
     */
    private boolean mCarChargerNotificationShown = false;
    /**
     * Static latch that keeps the notification to one showing per charging session: set when it is
     * shown, cleared on ACTION_POWER_DISCONNECTED and left set on ACTION_SHUTDOWN.
     */
    private static boolean disableDuplicate = false;
    /**
     * Static and set once by the boot-completed broadcast; nothing resets it, so from then on the
     * receiver handles broadcasts for the life of the process.
     */
    private static boolean ifBootCompleted = false;
    /**
     * Created in onSystemReady on that thread's looper; every animation frame is posted to it and
     * removed from it.
     */
    private Handler mHandlerCarMode;
    /**
     * Holds the runnable for the most recent frame, since each showCarModeNotification call
     * replaces it; the cancel path removes this one to stop the loop.
     */
    private Runnable mCarModeRunnable;
    /**
     * Last EXTRA_STATUS seen on ACTION_BATTERY_CHANGED; it is checked after the last animation
     * frame to decide whether the loop starts over.
     */
    private int mBatteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
    /**
     * Set from createNotificationBuilder when the notification is shown; frames after the first
     * are rebuilt from it.
     */
    private Notification.Builder nb = null;

    /**
     * Name of a file in the data system directory that records whether car mode turned
     * do-not-disturb on ("1") or not ("0"). Its absence is also one of the conditions for the
     * high-importance popup.
     */
    private static final String WARP_CHARGE_FILE = "warp_charge";

    /**
     * Reused by saveDNDStateToFile for each write and closed in that method's finally block.
     */
    FileOutputStream outStream = null;

    /**
     * Created lazily by whichever of bootComplete, shutdown or monitorSceneChanging(true) first
     * runs with feature 24 supported.
     */
    private OemSceneModeController mSceneModeController;

    /**
     * Carries out the install that startApkInstall requests.
     */
    private final OnePlusExPostInstaller mInstallTask = new OnePlusExPostInstaller();
    /**
     * Holds the per-user vibration scene ID cache behind updateUserVibratorSceneIds and
     * getUserVibratorSceneId.
     */
    private final RingtoneUtils mRingtoneUtils = new RingtoneUtils();

    /** Directories searched for the retail mode stub APK */
    private static final String[] RETAILMODE_STUB_PATH = {
        "/system/app/",
        "/system_ext/app/",
        "/product/app/",
        "/odm/app/",
        "/vendor/app/"
    };

    /**
     * Get default implementation
     */
    public static IOnePlusExService getDefault() {
        // Client-side accessor: returns the interface that SCREATOR builds from the binder
        // registered under the service name, or null when no such binder is registered.
        return SCREATOR.get();
    }

    /* @hide */
    private static final Singleton<IOnePlusExService> SCREATOR = new Singleton<IOnePlusExService>() {
        @Override
        protected IOnePlusExService create() {
            // Looks the service up under the same name that publish registers, then wraps the
            // binder; when either step fails, the failure is logged and null is returned.
            IOnePlusExService ret = null;
            final IBinder b;
            b = ServiceManager.getService("OnePlusExService");
            if (null == b) {
                Slog.e(TAG, "can't get service binder: OnePlusExServiceManager");
                return ret;
            }
            ret = IOnePlusExService.Stub.asInterface(b);
            if (null == ret) {
                Slog.e(TAG, "can't get service interface: OnePlusExServiceManager");
            }

            return ret;
        }
    };

    public OnePlusExService() {
        Slog.d(TAG, "construct called");
    }

    /** Register the OnePlusExService with the ServiceManager. */
    public void publish(Context context) {
        // Must run before systemRunning and the other context-based calls, since mContext is set
        // only here; until then startApkInstall and the vibrator methods do nothing.
        Slog.d(TAG, "publish context=" + context);
        mContext = context;
        ServiceManager.addService("OnePlusExService", asBinder());
    }

    /**
    * Handles the system-ready message.
    */
    private final Handler mHandler = new Handler(Looper.myLooper(), null, true) {
        // Bound to the looper of the thread that constructs the service and created asynchronous,
        // so MSG_SYSTEM_READY is not held back by sync barriers. The wake lock from systemRunning
        // is released only after onSystemReady returns, which keeps the device awake through the
        // whole setup.
        @Override
        public void handleMessage(Message msg) {
            int newState = msg.arg1;
            int oldState = msg.arg2;

            switch (msg.what) {
                case MSG_SYSTEM_READY: {
                    onSystemReady();

                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }

                    break;
                }

                default: {
                    break;
                }
            }
        }
    };

    /**
     * Posts the scene controller's boot completion and monitor start to mHandler, so they run on
     * the service thread in queue order with MSG_SYSTEM_READY; without feature 24 the method only
     * logs.
     */
    public void bootComplete() {
        // Start monitoring when boot completes
        if (OpFeatures.isSupport(new int[] { 24 })) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (debugOnePlus)
                        Slog.d(TAG, "[scene] bootComplete");
                    if (mSceneModeController == null)
                        mSceneModeController = OemSceneModeController.getInstance(mContext);
                    mSceneModeController.bootComplete();
                    mSceneModeController.startMonitor();
                }
            });
        } else {
            if (debugOnePlus) {
                Slog.d(TAG, "[scene] Scene mode not supported");
            }
        }
    }

    public void shutdown() {
        // Only the system UID may stop scene monitoring, and other callers return silently. Unlike
        // bootComplete, the work runs directly on the calling thread, not through mHandler.
        if (Binder.getCallingUid() != android.os.Process.SYSTEM_UID)
            return;

        if (OpFeatures.isSupport(new int[] { 24 })) {
            if (debugOnePlus)
                Slog.d(TAG, "[scene] shutdown");
            if (mSceneModeController == null)
                mSceneModeController = OemSceneModeController.getInstance(mContext);

            mSceneModeController.shutdown();
            mSceneModeController.stopMonitor();
        } else {
            if (debugOnePlus) {
                Slog.d(TAG, "[scene] Scene mode not supported");
            }
        }
    }

    public void systemRunning() {
        // Depends on publish having set mContext. The partial wake lock is taken before the
        // message is queued, so the device cannot suspend between this call and the end of
        // onSystemReady on the handler thread.
        final PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OnePlusExService");

        synchronized (mLock) {
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
            Message msg = mHandler.obtainMessage(MSG_SYSTEM_READY, 0, 0, null);
            mHandler.sendMessage(msg);
        }
    }

    private void onSystemReady() {
        Slog.d(TAG, "systemReady");
        // Runs on mHandler's thread. It caches the DropBox and notification services used later,
        // then registers the car charger receiver for disconnect, battery, boot-completed and
        // shutdown broadcasts, and creates the animation handler on this same looper.
        mDropbox = (DropBoxManager)mContext.getSystemService(Context.DROPBOX_SERVICE);
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(OEM_BOOT_COMPLETED);
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        mContext.registerReceiver(mCarModeReceiver, intentFilter);
        mHandlerCarMode = new Handler(Looper.myLooper());

        // The retail mode install starts only when a stub APK exists in one of the searched
        // partitions and persist.sys.retailmode is not already true.
        if (isRetailModeStubExists() && !SystemProperties.getBoolean("persist.sys.retailmode", false)) {
            startApkInstall("OPRetailMode");
        }
    }

    public void monitorSceneChanging(boolean enabled) {
        // Enabling creates the controller if needed, while disabling acts only on an existing
        // controller, so a disable that comes before any enable does nothing.
        if (OpFeatures.isSupport(new int[] { 24 })) {
            if (debugOnePlus) {
                Slog.d(TAG, "[scene] monitorSceneChanging: " + enabled);
            }
            if (enabled) {
                if (mSceneModeController == null) {
                    mSceneModeController = OemSceneModeController.getInstance(mContext);
                }
                mSceneModeController.startMonitorPassive();
            } else {
                if (mSceneModeController != null) {
                    mSceneModeController.stopMonitorPassive();
                }
            }
        } else {
            if (debugOnePlus) {
                Slog.d(TAG, "[scene] Scene mode not supported");
            }
        }
    }

    private void createNotificationChannel() {
        // Default-importance channel with sound and vibration cleared. The receiver creates it
        // every time the notification is shown and uses it whenever the popup conditions are not
        // met.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    CAR_CHARGER_NOTIFICATION_CHANNEL_ID, CAR_CHARGER_NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(null);
            mChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    private void createNotificationChannelForPopup() {
        // The same silent channel at high importance under a separate ID, so the notification can
        // pop up on screen the first time it appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    CAR_CHARGER_NOTIFICATION_CHANNEL_HIGH_ID, CAR_CHARGER_NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(null);
            mChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    private Notification.Builder createNotificationBuilder(Context context) {
        // Ongoing, not auto-cancelled, and alerting only once, so the repeated posts of each frame
        // in showCarModeNotification update the notification quietly. Tapping it opens the car
        // charger settings action.
        return new Notification.Builder(context, CAR_CHARGER_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(com.ixlalor.internal.R.drawable.ic_onep_notify_status)
                .setColor(1016309)
                .setContentTitle(context.getString(com.ixlalor.internal.R.string.op_car_charger_notification_title))
                .setContentText(context.getString(com.ixlalor.internal.R.string.op_car_charger_notification_text))
                .setStyle(new Notification.BigTextStyle().bigText(
                        context.getString(com.ixlalor.internal.R.string.op_car_charger_notification_text)))
                .setContentIntent(pendingActivity())
                .setAutoCancel(false)
                .setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true)
                .setOngoing(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC);
    }

    private Notification.Builder createNotificationBuilderForPopup(Context context) {
        // Matches createNotificationBuilder except for the high-importance channel ID; the two
        // must stay in step for all frames to look alike.
        return new Notification.Builder(context, CAR_CHARGER_NOTIFICATION_CHANNEL_HIGH_ID)
                .setSmallIcon(com.ixlalor.internal.R.drawable.ic_onep_notify_status)
                .setColor(1016309)
                .setContentTitle(context.getString(com.ixlalor.internal.R.string.op_car_charger_notification_title))
                .setContentText(context.getString(com.ixlalor.internal.R.string.op_car_charger_notification_text))
                .setStyle(new Notification.BigTextStyle().bigText(
                        context.getString(com.ixlalor.internal.R.string.op_car_charger_notification_text)))
                .setContentIntent(pendingActivity())
                .setAutoCancel(false)
                .setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true)
                .setOngoing(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC);
    }

    private void setDontDisturbForCarMode() {
        // Sets priority-only do-not-disturb through NotificationManager and also writes the same
        // value into Settings.Global.ZEN_MODE; disableDontDisturbForCarMode undoes both in the
        // same way.
        mNotificationManager.setZenMode(Settings.Global.ZEN_MODE_IMPORTANT_INTERRUPTIONS, null, "CAR_MODE");
        Settings.Global.putInt(mContext.getContentResolver(),
                Settings.Global.ZEN_MODE,
                Settings.Global.ZEN_MODE_IMPORTANT_INTERRUPTIONS);
    }

    private void disableDontDisturbForCarMode() {
        mNotificationManager.setZenMode(Settings.Global.ZEN_MODE_OFF, null, "CAR_MODE");
        Settings.Global.putInt(mContext.getContentResolver(),
                Settings.Global.ZEN_MODE,
                Settings.Global.ZEN_MODE_OFF);
    }

    private void overrideNotificationAppName(Context context, Notification.Builder n) {
        // Adds EXTRA_SUBSTITUTE_APP_NAME so the notification header shows a configured name; one
        // particular product name selects an alternative string.
        Bundle extras = new Bundle();
        String appName = "guacamoleb".equals(OpFeatures.getProductName()) ?
                context.getString(com.ixlalor.internal.R.string.config_carMode_notificationNameTMO) :
                context.getString(com.ixlalor.internal.R.string.config_carMode_notificationName);
        extras.putString(Notification.EXTRA_SUBSTITUTE_APP_NAME, appName);
        n.addExtras(extras);
    }

    private PendingIntent pendingActivity() {
        // Uses request code 0 and an implicit action intent, so every call maps to the same
        // immutable PendingIntent for the car charger settings screen.
        Intent intent = new Intent();
        intent.setAction(ACTION_START_CAR_MODE);
        return PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void startSelectApp(String packageName) {
        // The app is launched only when a launch intent exists for it and it is not already the
        // foreground package reported by the front package monitor; an unknown package throws
        // NameNotFoundException, which is only printed.
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(
                    packageName, 8388608);
            String frontPackageName = OnePlusUtil.OnePlusFrontMonitor.getInstance()
                    .getFrontPackageName();

            if (info != null && info.packageName != null
                    && !info.packageName.equals(frontPackageName)) {
                Slog.d(TAG, "Automatically open app " + info.packageName);
                Intent intent = mContext.getPackageManager()
                        .getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    mContext.startActivity(intent);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void saveDNDStateToFile(boolean dndOpened) {
        // Overwrites the state file with one character, "1" when car mode turned do-not-disturb on
        // and "0" otherwise; write errors are printed and swallowed. Writing "0" also creates the
        // file, which closes off the popup branch in the receiver.
        try {
            outStream = new FileOutputStream(
                    new File(onDevice(Environment.getDataSystemDirectory().getPath()), WARP_CHARGE_FILE));
            if (dndOpened) {
                outStream.write("1".getBytes());
            } else {
                outStream.write("0".getBytes());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int getDNDStateFromFile() {
        // Joins all lines of the state file and parses them as an integer. A missing file, caught
        // as an IOException, or an empty file gives -1, so only a stored "1" makes the receiver
        // turn do-not-disturb off.
        InputStream is = null;
        int res = -1;
        try {
            is = new FileInputStream(
                    new File(onDevice(Environment.getDataSystemDirectory().getPath()), WARP_CHARGE_FILE));
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line);
            }
            String str = buffer.toString();
            if (!str.isEmpty()) {
                res = Integer.parseInt(str);
            }
            Slog.d(TAG, "warp charge, get DND state = " + res);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    private int[] getRes() {
        // Reads the animation image list from resources on each call, and an entry that is not a
        // resource becomes -1. The array length is the frame count for the animation loop.
        TypedArray typedArray = mContext.getResources().obtainTypedArray(
                com.ixlalor.internal.R.array.config_op_car_mode_animation_image_list);
        int len = typedArray.length();
        int[] resId = new int[len];
        for (int i = 0; i < len; i++) {
            resId[i] = typedArray.getResourceId(i, -1);
        }
        typedArray.recycle();
        return resId;
    }

    /**
     * Animates the notification's large icon one frame at a time. Frame picNumber is posted at
     * once when it is 0 and after 500 ms otherwise, and its runnable then schedules the next
     * frame. With sourceLength 4, frames 0, 1, 2 and 3 go out at 500 ms steps; after frame 3 the
     * loop stops on a full battery, otherwise it restarts at frame 0 with no delay.
     */
    private void showCarModeNotification(final int picNumber, final Context context,
            final int currentId, final int sourceLength, final Notification.Builder n) {
        mCarModeRunnable = new Runnable() {
            @Override
            public void run() {
                // getRes is read again for every frame, so picNumber must stay below the current
                // image list length.
                n.setLargeIcon(BitmapFactory
                        .decodeResource(context.getResources(), getRes()[picNumber]));
                overrideNotificationAppName(context, n);
                Notification notification = n.build();
                mNotificationManager.notify(currentId, notification);
                if (picNumber < sourceLength - 1) {
                    showCarModeNotification(picNumber + 1, context, currentId, sourceLength, nb);
                } else if (picNumber == sourceLength - 1) {
                    // A full battery ends the loop after the last frame and leaves that frame
                    // posted; any other status starts another cycle.
                    if (mBatteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                        mHandlerCarMode.removeCallbacks(this);
                    } else {
                        showCarModeNotification(0, context, currentId, sourceLength, nb);
                    }
                }
            }
        };
        // Each call replaces mCarModeRunnable, so removing it from mHandlerCarMode cancels the one
        // frame still pending.
        if (picNumber == 0) {
            mHandlerCarMode.post(mCarModeRunnable);
        } else {
            mHandlerCarMode.postDelayed(mCarModeRunnable, 500);
        }
    }

    private final BroadcastReceiver mCarModeReceiver = new BroadcastReceiver() {
        // Runs the car charger flow. Nothing happens until the private boot-completed broadcast
        // has arrived and feature 1 is supported. After that, a battery change with the car
        // charger fast-charge type shows the notification once, and a disconnect or shutdown tears
        // it down.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (OEM_BOOT_COMPLETED.equals(action)) {
                ifBootCompleted = true;
            }
            if (ifBootCompleted
                    && OpFeatures.isSupport(new int[] { 1 })) {
                // The title string's resource ID doubles as the notification ID, so showing and
                // cancelling address the same notification.
                final int notificationId = com.ixlalor.internal.R.string.op_car_charger_notification_title;
                final int sourceLength = getRes().length;
                // Both user settings are read on every broadcast: a value of 1 asks for automatic
                // do-not-disturb, and a non-empty package name asks for that app to be opened.
                final int dndValue = Settings.System.getInt(mContext.
                        getContentResolver(), "car_charger_auto_turn_on_dnd", 0);
                final String selectPackageName = Settings.System.getString(mContext.
                        getContentResolver(), "op_care_charger_auto_open_app");
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    int fastChargeType = intent.getIntExtra("fastcharge_status", 0);
                    mBatteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN);
                    // The disableDuplicate latch stops repeated ACTION_BATTERY_CHANGED broadcasts
                    // in the same session from showing the notification again.
                    if ((fastChargeType == CAR_CHARGER_DEFAULT_TYPE) && !disableDuplicate) {
                        disableDuplicate = true;
                        Slog.d(TAG, "show car charger notification");
                        createNotificationChannel();
                        nb = createNotificationBuilder(context);
                        // The high-importance popup is used only when neither automatic option is
                        // set and the state file does not exist yet; writing "0" right after
                        // creates the file, so later showings use the default channel.
                        if ((dndValue != 1) && TextUtils.isEmpty(selectPackageName) && !(new File(
                                onDevice(Environment.getDataSystemDirectory().getPath()), WARP_CHARGE_FILE).exists())) {
                            createNotificationChannelForPopup();
                            Notification.Builder nbForHigh = createNotificationBuilderForPopup(context);
                            showCarModeNotification(0, context, notificationId, sourceLength, nbForHigh);
                            saveDNDStateToFile(false);
                        } else {
                            showCarModeNotification(0, context, notificationId, sourceLength, nb);
                        }
                        mCarChargerNotificationShown = true;
                        // Do-not-disturb is switched on only if the user asked for it and it is
                        // currently off, and the file then records "1" so the teardown knows to
                        // switch it off again.
                        if (dndValue == 1
                                && mNotificationManager.getZenMode() == Settings.Global.ZEN_MODE_OFF) {
                            setDontDisturbForCarMode();
                            saveDNDStateToFile(true);
                        }
                        if (!TextUtils.isEmpty(selectPackageName)) {
                            startSelectApp(selectPackageName);
                        }
                    }
                }
                // Teardown runs only if the notification was shown in this process. The pending
                // frame is removed before cancelling, so no frame can post the notification again
                // afterwards.
                if ((Intent.ACTION_POWER_DISCONNECTED.equals(action) ||
                        Intent.ACTION_SHUTDOWN.equals(action)) && mCarChargerNotificationShown) {
                    Slog.d(TAG, "power disconnected broadcast, cancel car charger notification");
                    mHandlerCarMode.removeCallbacks(mCarModeRunnable);
                    mNotificationManager.cancel(notificationId);
                    mCarChargerNotificationShown = false;
                    // After a shutdown the latch stays set, so no later battery broadcast shows
                    // the notification again; a disconnect clears it for the next car charger
                    // connection.
                    if (Intent.ACTION_SHUTDOWN.equals(action)) {
                        disableDuplicate = true;
                    } else {
                        disableDuplicate = false;
                    }
                    // Do-not-disturb is turned off only when the file says car mode turned it on,
                    // and the file is then reset to "0".
                    if (getDNDStateFromFile() == 1
                            && OpFeatures.isSupport(new int[] { 1 })) {
                        disableDontDisturbForCarMode();
                        saveDNDStateToFile(false);
                    }
                }
            }
        }
    };

    public void dumpLightBugreport(String tag) {
        // Builds a short text report with a dumpstate-style header: build properties, then the
        // process map and batterystats from BatteryOutlierInjector, their checkin form with "-c",
        // and the kernel wakeup sources. The report is added to DropBox under tag, or dropped with
        // an error log if onSystemReady has not run yet.
        Slog.e(TAG, "dumpLightBugreport : " + tag);
        StringBuilder sb = new StringBuilder(1024 * 4);
        boolean bufferWasEmpty = (sb.length() == 0);

        long elapsedStartTime = System.currentTimeMillis();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String buildId = SystemProperties.get("ro.build.display.id");
        String fingerprint = SystemProperties.get("ro.build.fingerprint");
        String sdkVersion = SystemProperties.get("ro.build.version.sdk");
        String modelName = SystemProperties.get("ro.product.model");
        String timeZone = SystemProperties.get("persist.sys.timezone");

        sb.append("========================================================\n");
        sb.append("== dumpstate: ").append(sdf.format(date)).append('\n');
        sb.append("========================================================\n");

        sb.append("Build: ").append(buildId).append('\n');
        sb.append("Build fingerprint: '").append(fingerprint).append('\'').append('\n');
        sb.append("DeviceID: null\n");
        sb.append("[ro.build.version.sdk]: [").append(sdkVersion).append(']').append('\n');
        sb.append("[ro.product.model]: [").append(modelName).append(']').append('\n');
        sb.append("[persist.sys.timezone]: [").append(timeZone).append(']').append('\n');

        sb.append("-------------------------------------------------------------------------------\n");
        BatteryOutlierInjector.getPidMap(sb);
        sb.append("-------------------------------------------------------------------------------\n");
        sb.append("DUMP OF SERVICE batterystats:\n");
        BatteryOutlierInjector.dumpBatteryStats(sb, null);

        sb.append("========================================================\n");
        sb.append("== Checkins\n");
        sb.append("========================================================\n");
        sb.append("------ CHECKIN BATTERYSTATS (dumpsys -t 30 batterystats -c) ------\n");
        String args[] = {"-c"};
        BatteryOutlierInjector.dumpBatteryStats(sb, args);

        sb.append("-------------------------------------------------------------------------------\n");
        sb.append("DUMP OF SERVICE sensorservice:\n");

        sb.append("------ KERNEL WAKE SOURCES (").append(KERNEL_WAKEUP_SOURCES).append(") ------\n");

        // A missing or unreadable wakeup sources file is only logged; the report still gets its
        // timing line and is stored.
        try {
            String line = null;
            BufferedReader reader = new BufferedReader(new FileReader(new File(onDevice(KERNEL_WAKEUP_SOURCES))));
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            reader.close();
        } catch (IOException e1) {
            Slog.e(TAG, "IOException : " + e1);
        }

        // Wall-clock time spent building the report; for example, 1250 ms becomes "1.25s" in the
        // closing line.
        long elapsedEndTime = System.currentTimeMillis();
        double elapsedSeconds = (elapsedEndTime - elapsedStartTime) / 1000.0;
        sb.append("--------- ").append(elapsedSeconds).append("s was the duration of dumpLightBugreport");

        if (null != mDropbox) {
            mDropbox.addText(tag, sb.toString());
        } else {
            Slog.e(TAG, "mDropbox is still null");
        }

    }

    public void startApkInstall(String vendorName) {
        // Passes the named vendor package to the post-installer; before publish sets mContext, the
        // request is dropped.
        if (mContext != null) {
            mInstallTask.prepareToInstall(mContext, vendorName);
        }
    }

    public void updateUserVibratorSceneIds(final Map scendIdMaps, final int userId) {
        // Gated on feature 97. Replaces the cached scene IDs for userId with scendIdMaps, and
        // RingtoneUtils ignores an empty map.
        if (!OpFeatures.isSupport(new int[] { 97 })) {
            return;
        }
        if (mContext != null) {
            if (mRingtoneUtils != null) {
                mRingtoneUtils.updateUserVibratorSceneIds(mContext, scendIdMaps, userId);
            }
        }
    }

    public int getUserVibratorSceneId(final Uri ringtoneUri, final int userId) {
        // Returns -1 unless feature 97 is supported and the URI resolves to a system sound.
        if (!OpFeatures.isSupport(new int[] { 97 })) {
            return -1;
        }
        if (mContext != null) {
            if (mRingtoneUtils != null && ringtoneUri != null) {
                try {
                    Uri soundUri = ringtoneUri;
                    // Settings-authority URIs, the default ringtone, notification or alarm
                    // aliases, are first resolved to the actual sound set for their type. Anything
                    // outside the internal audio store is rejected before the cache or provider
                    // lookup runs.
                    if ("settings".equals(ringtoneUri.getAuthority())) {
                        soundUri = RingtoneManager.getActualDefaultRingtoneUri(mContext,
                                RingtoneManager.getDefaultType(ringtoneUri));
                    }
                    // only the system ringtones stored in the Internal Ringtone Storage can use
                    // the advanced features.
                    if (soundUri == null || !soundUri.isPathPrefixMatch(
                            MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                        if (debugOnePlus) {
                            Slog.v(TAG, "getUserVibratorSceneId: soundUri[" + soundUri
                                    + "] is not belong to system sounds.");
                        }
                        return -1;
                    }
                    return mRingtoneUtils.getUserVibratorSceneId(mContext, soundUri, userId);
                } catch (Exception ex) {
                    // Any failure is logged and reported as -1, the same value as the unsupported
                    // cases.
                    Slog.w(TAG, "getUserVibratorSceneId error:", ex);
                }
            }
        }
        return -1;
    }

    /**
     * Per-user cache from a sound's media ID, taken as the last URI path segment, to its vibration
     * scene ID. Caller-supplied maps and MediaStore lookups fill it, and both cache methods are
     * synchronized on this instance, so updates and lookups don't interleave.
     */
    private class RingtoneUtils {

        private static final String TAG = "OnePlusExServiceRingtone";
        /**
         * Turns on extra verbose logs of cache hits and parsed columns, separately from
         * debugOnePlus.
         */
        private final boolean debugAll
                = SystemProperties.getBoolean("persist.debug.ringtone.all", false);

        private Map<String, Integer> mVibratorSceneIdMap = new HashMap<String, Integer>();
        private Map<Integer, Map<String, Integer>> mUserVibratorSceneIdMap
                = new HashMap<Integer, Map<String, Integer>>();
        /**
         * Columns that parseSceneIdFromCursor reads; the three type flags and the track number
         * build the scene ID.
         */
        private final String[] queryColumns = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TRACK,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_NOTIFICATION,
                MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.COMPOSER};

        private synchronized void updateUserVibratorSceneIds(final Context context, final Map scendIdMaps,
                final int userId) {
            // An empty map is ignored, so the user's earlier entries stay in place. Otherwise the
            // user's whole map is replaced by the given one, whose keys must be media IDs in
            // string form.
            if (scendIdMaps.size() > 0) {
                final Integer intUserId = new Integer(userId);
                if (mUserVibratorSceneIdMap.get(intUserId) != null) {
                    mUserVibratorSceneIdMap.remove(intUserId);
                }
                mUserVibratorSceneIdMap.put(intUserId, (Map<String, Integer>) scendIdMaps);
                if (debugOnePlus) {
                    Slog.v(TAG, "updateUserVibratorSceneIds: mVibratorSceneIdMap("
                            + "" + userId + ") has been updated with " + scendIdMaps.size()
                            + " records.");
                }
            }
        }

        private synchronized int getUserVibratorSceneId(final Context context,
                final Uri ringtoneUri, final int userId) {

            // Looks up the sound's last path segment in the user's map. On a miss, or with no map
            // at all, it queries MediaStore and stores any ID found, so the next call is a cache
            // hit. A result of -1 is not cached, so each retry queries the provider again.
            String strId = "";
            if (debugOnePlus) {
                Slog.v(TAG, "getUserVibratorSceneId: " + ringtoneUri + " from "
                        + context.getPackageName() + ", user = " + userId);
            }

            int sceneId = -1;
            final Integer intUserId = new Integer(userId);
            try {
                strId = ringtoneUri.getLastPathSegment();
                Map<String, Integer> vibScendIdMap = mUserVibratorSceneIdMap.get(intUserId);
                if (vibScendIdMap != null && vibScendIdMap.size() != 0
                        && vibScendIdMap.get(strId) != null) {
                    sceneId = vibScendIdMap.get(strId).intValue();
                    if (debugAll)
                        Slog.i(TAG, "getUserVibratorSceneId: strId(" + strId + "), sceneId = "
                                + sceneId);
                }
                if (sceneId == -1) {
                    sceneId = getVibratorSceneIdFromProvider(context, ringtoneUri);
                    if (sceneId != -1) {
                        if (vibScendIdMap == null) {
                            vibScendIdMap = new HashMap<String, Integer>();
                        }
                        vibScendIdMap.put(strId, new Integer(sceneId));
                        mUserVibratorSceneIdMap.remove(intUserId);
                        mUserVibratorSceneIdMap.put(intUserId, vibScendIdMap);
                    }
                }
            } catch (Exception ex) {
                Slog.w(TAG, "getUserVibratorSceneId failed: ", ex);
            }

            if (debugOnePlus) {
                Slog.v(TAG, "getUserVibratorSceneId: sceneId = " + sceneId);
            }

            return sceneId;
        }

        private int getVibratorSceneIdFromProvider(final Context context, Uri ringtoneUri) {
            if (debugOnePlus)
                Slog.d(TAG, "getVibratorSceneIdFromProvider: ringtoneUri = " + ringtoneUri);

            // The query runs under the system identity, which is restored in finally along with
            // releasing the client and the cursor. Only rows whose composer is exactly
            // "VibratorScene+" match, and exactly one match is needed: zero or several rows give
            // -1.
            int sceneId = -1;
            ContentProviderClient client = null;
            Cursor cursor = null;
            final long token = Binder.clearCallingIdentity();
            try {
                client = context.getContentResolver().acquireUnstableContentProviderClient(
                        MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
                if (client == null) {
                    Slog.w(TAG, "getVibratorSceneIdFromProvider error: ContentProviderClient is"
                            + " invalid.", new Throwable());
                    return -1;
                }

                cursor = client.query(
                        ringtoneUri, queryColumns,
                        MediaStore.Audio.Media.COMPOSER + "=?", new String[] {"VibratorScene+"}, null);
                if (cursor != null && cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    sceneId = parseSceneIdFromCursor(cursor);
                }
            } catch (Exception ex) {
                Slog.w(TAG, "getVibratorSceneIdFromProvider failed: ", ex);
            } finally {
                ContentProviderClient.releaseQuietly(client);
                IoUtils.closeQuietly(cursor);
                Binder.restoreCallingIdentity(token);
            }

            return sceneId;
        }

        private int parseSceneIdFromCursor(Cursor cursor) {
            // Builds the scene ID from digits: "1", a project digit fixed at 0, the type sum and
            // the two-digit track. A ringtone-only sound (flags 1, 0, 0, so type 1) with track "5"
            // becomes "10105", that is 10105. A track that is not a number ends in the catch and
            // gives -1.
            int sceneId = -1;
            try {
                final int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));

                final String strTitle = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

                final String composer = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER));

                final int isRingtone = cursor.getInt(
                        cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));

                final int isNotification = cursor.getInt(
                        cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION));

                final int isAlarm = cursor.getInt(
                        cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM));

                // Weighted sum of the three flags, from 0 to 7; for example, a sound marked as
                // both notification and alarm gives 2 + 4 = 6.
                final int ringtoneType = isRingtone * 1 + isNotification * 2 + isAlarm * 4;

                String strTrack = null;
                final String trackNum = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Audio.Media.TRACK));
                // Pads the track to at least two digits, so "7" becomes "07"; a three-digit track
                // stays three digits and makes the ID one digit longer.
                strTrack = String.format("%02d", Integer.parseInt(trackNum));

                if (debugAll) {
                    Slog.v(TAG, "parseSceneIdFromCursor: strTitle = " + strTitle);
                    Slog.v(TAG, "parseSceneIdFromCursor: ringtoneType = " + ringtoneType);
                    Slog.v(TAG, "parseSceneIdFromCursor: trackNum = " + trackNum);
                    Slog.v(TAG, "parseSceneIdFromCursor: strTrack = " + strTrack);
                }

                if (strTrack != null) {
                    int prjId = 0;
                    String vibratorSceneId = "1" + prjId + ringtoneType + strTrack;
                    sceneId = Integer.parseInt(vibratorSceneId);
                    if (debugAll) {
                        Slog.i(TAG, "parseSceneIdFromCursor: sceneId = " + sceneId);
                    }
                }
                Slog.d(TAG, "parseSceneIdFromCursor: Sound[" + mediaId + "], sceneId = "
                        + sceneId);

            } catch (Exception ex) {
                Slog.w(TAG, "parseSceneIdFromCursor error:", new Throwable());
            }
            return sceneId;
        }
    }

    private boolean isRetailModeStubExists() {
        // Checks the stub path under each partition directory in array order and returns at the
        // first file found.
        String path = null;
        for (final String dir : RETAILMODE_STUB_PATH) {
            path = dir + "OPRetailMode_stub/OPRetailMode_stub.apk";
            if (new File(onDevice(path)).exists()) {
                Slog.d(TAG, "path = "+path);
                return true;
            }
        }
        return false;
    }
}
