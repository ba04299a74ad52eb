package start;

import android.app.ActivityThread;
import android.app.IAlarmCompleteListener;
import android.app.IAlarmListener;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.IIntResultListener;
import android.net.ITetheringConnector;
import android.net.ITetheringEventCallback;
import android.net.TetherStatesParcel;
import android.net.TetheringCallbackStartedParcel;
import android.net.TetheringConfigurationParcel;
import android.net.TetheringInterface;
import android.net.TetheringManager;
import android.net.TetheringRequestParcel;
import android.os.BatteryManager;
import android.os.BatteryManagerInternal;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManagerInternal;
import android.os.PowerSaveState;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.android.internal.os.BackgroundThread;
import com.android.server.AlarmManagerService;
import com.android.server.AppStateTrackerImpl;
import com.android.server.LocalServices;
import com.android.server.lights.LightsManager;
import com.android.server.lights.LogicalLight;
import com.android.server.power.OpPowerManager;
import com.android.server.power.PmsInner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host services of Android 15's system server that part 003's OEM code uses and the start does not
 * run: the tethering module's service, the lights (LightsManager), the battery
 * (BatteryManagerInternal) and the power manager's local side (PowerLocal); and the parts of the
 * OEM-modified alarm and power managers that they hand their OEM hooks (Alarms, Power). Each is a
 * plain stand-in of a device at rest; tests may change their state.
 */
public final class Host003Rest {
    private Host003Rest() {
    }

    /** Installs the stand-ins of the services the host lacks. */
    public static void install(Context context) {
        tethering(context);
        if (LocalServices.getService(LightsManager.class) == null) {
            LocalServices.addService(LightsManager.class, new Lights());
        }
        if (LocalServices.getService(BatteryManagerInternal.class) == null) {
            LocalServices.addService(BatteryManagerInternal.class, new Battery());
        }
        if (LocalServices.getService(PowerManagerInternal.class) == null) {
            try {
                PowerLocal power = (PowerLocal) HostServices.concrete(PowerLocal.class);
                LocalServices.addService(PowerManagerInternal.class, power);
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        power.changed();
                    }
                }, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The power manager's local side over the host's power manager: each service type's battery saver state is the
     * device's power-save mode, and its observers hear of each change that the host broadcasts; what the host window
     * policy asks of it is answered as on a device with nothing to intercept. Of Android 15's abstract members only
     * those the parts and the host policy call are given; the concrete class is made at run time.
     */
    public abstract static class PowerLocal extends PowerManagerInternal {
        private final List<LowPowerModeListener> mListeners = new CopyOnWriteArrayList<>();

        @Override
        public PowerSaveState getLowPowerState(int serviceType) {
            boolean saver = ActivityThread.currentApplication().getSystemService(PowerManager.class).isPowerSaveMode();
            return new PowerSaveState.Builder().setBatterySaverEnabled(saver).setGlobalBatterySaverEnabled(saver)
                    .build();
        }

        @Override
        public void registerLowPowerModeObserver(LowPowerModeListener listener) {
            mListeners.add(listener);
        }

        void changed() {
            for (LowPowerModeListener listener : mListeners) {
                listener.onLowPowerModeChanged(getLowPowerState(listener.getServiceType()));
            }
        }

        /** A power key press is the power manager's only while a proximity sensor reports near: none does here. */
        @Override
        public boolean interceptPowerKeyDown(KeyEvent event) {
            return false;
        }

        /** The last wake-up: the host's power manager keeps none, as on a device not woken since it booted. */
        @Override
        public PowerManager.WakeData getLastWakeup() {
            return new PowerManager.WakeData(0, PowerManager.WAKE_REASON_UNKNOWN, 0);
        }

        /** The window manager's "user inactive" (a sleep key): the host's power manager keeps no user activity timeout. */
        @Override
        public void setUserInactiveOverrideFromWindowManager() {
        }
    }

    /**
     * The power controller asks the tethering configuration at boot complete. The start has no
     * tethering service: Robolectric's placeholder binder answers nothing and Android 15's
     * TetheringManager then waits a minute per question. The host's stand-in below is published as
     * "tethering" and connected to the context's TetheringManager (made before it, with the
     * placeholder).
     */
    static void tethering(Context context) {
        android.os.IBinder binder = ServiceManager.getService("tethering");
        if (binder != null && binder.queryLocalInterface(ITetheringConnector.DESCRIPTOR) instanceof Tethering) {
            return;
        }
        Tethering host = new Tethering();
        Start.addService("tethering", host);
        TetheringManager tm = context.getSystemService(TetheringManager.class);
        try {
            java.lang.reflect.Field connector = TetheringManager.class.getDeclaredField("mConnector");
            connector.setAccessible(true);
            connector.set(tm, host);
            java.lang.reflect.Field callback = TetheringManager.class.getDeclaredField("mCallback");
            callback.setAccessible(true);
            host.registerTetheringEventCallback((ITetheringEventCallback) callback.get(tm), context.getOpPackageName());
        } catch (ReflectiveOperationException | RemoteException e) {
            throw new IllegalStateException("tethering manager", e);
        }
    }

    /** The lights of the device: each remembers its colour, flashing and on/off state. */
    public static final class Lights extends LightsManager {
        private final Light[] mLights = new Light[LightsManager.LIGHT_ID_COUNT];

        @Override
        public synchronized LogicalLight getLight(int id) {
            if (mLights[id] == null) {
                mLights[id] = new Light();
            }
            return mLights[id];
        }
    }

    /** One light. */
    public static final class Light extends LogicalLight {
        public int color;
        public boolean on;
        public int flashMode;

        @Override
        public void setBrightness(float brightness) {
            on = brightness > 0;
        }

        @Override
        public void setBrightness(float brightness, int brightnessMode) {
            on = brightness > 0;
        }

        @Override
        public void setColor(int color) {
            this.color = color;
            on = color != 0;
        }

        @Override
        public void setFlashing(int color, int mode, int onMS, int offMS) {
            this.color = color;
            flashMode = mode;
            on = color != 0;
        }

        @Override
        public void pulse() {
        }

        @Override
        public void pulse(int color, int onMS) {
        }

        @Override
        public void turnOff() {
            on = false;
        }

        @Override
        public void setVrMode(boolean enabled) {
        }
    }

    /** The battery: 80 %, healthy, unplugged unless a test plugs it (plugType, a BatteryManager.BATTERY_PLUGGED_* bit). */
    public static final class Battery extends BatteryManagerInternal {
        public int plugType;
        public int level = 80;

        @Override
        public boolean isPowered(int plugTypeSet) {
            return (plugType & plugTypeSet) != 0;
        }

        @Override
        public int getPlugType() {
            return plugType;
        }

        @Override
        public int getBatteryLevel() {
            return level;
        }

        @Override
        public int getBatteryHealth() {
            return BatteryManager.BATTERY_HEALTH_GOOD;
        }

        @Override
        public int getBatteryChargeCounter() {
            return 3000000;
        }

        @Override
        public int getBatteryFullCharge() {
            return 4000000;
        }

        @Override
        public boolean getBatteryLevelLow() {
            return level <= 15;
        }

        @Override
        public void registerChargingPolicyChangeListener(ChargingPolicyChangeListener listener) {
        }

        @Override
        public int getChargingPolicy() {
            return 1; // CHARGING_POLICY_DEFAULT
        }

        @Override
        public int getInvalidCharger() {
            return 0;
        }

        @Override
        public void setChargerAcOnline(boolean online, boolean forceUpdate) {
            plugType = online ? BatteryManager.BATTERY_PLUGGED_AC : 0;
        }

        @Override
        public void setBatteryLevel(int level, boolean forceUpdate) {
            this.level = level;
        }

        @Override
        public void unplugBattery(boolean forceUpdate) {
            plugType = 0;
        }

        @Override
        public void resetBattery(boolean forceUpdate) {
            plugType = 0;
            level = 80;
        }

        @Override
        public void suspendBatteryInput() {
        }
    }

    /**
     * The alarm manager's inner calls that it hands the OEM alarm hooks (AlarmManagerService.AmsInner),
     * over the pending batches of its stand-in (service): an alarm set is a batch of its own, in
     * order of its elapsed time; while an idle-until alarm is pending, alarms that may not run while
     * idle are held back (pendingWhileIdle); a delivered alarm is sent (its PendingIntent, else its
     * listener), and a repeating one is set again an interval later.
     */
    public static final class Alarms implements AlarmManagerService.AmsInner {
        private static final int ALLOWED_WHILE_IDLE = 2 | 4 | 8; // wake from idle, allow while idle (unrestricted)

        public final AlarmManagerService service = new AlarmManagerService();
        public ArrayList<AlarmManagerService.Alarm> pendingWhileIdle = new ArrayList<>();
        private final Context mContext;
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private AppStateTrackerImpl mTracker;

        public Alarms(Context context) {
            mContext = context;
        }

        @Override
        public Handler getAlarmHandler() {
            return mHandler;
        }

        @Override
        public synchronized AppStateTrackerImpl getAppStateTracker() {
            if (mTracker == null) {
                mTracker = new AppStateTrackerImpl(mContext, Looper.getMainLooper());
            }
            return mTracker;
        }

        @Override
        public long convertToElapsedInner(long when, int type) {
            boolean rtc = type == 0 || type == 1; // RTC_WAKEUP, RTC
            return rtc ? when - System.currentTimeMillis() + SystemClock.elapsedRealtime() : when;
        }

        @Override
        public long getMaxTriggerTime(long now, long triggerAtTime, long interval) {
            return AlarmManagerService.maxTriggerTime(now, triggerAtTime, interval);
        }

        @Override
        public void deliverAlarmsLockedInner(ArrayList<AlarmManagerService.Alarm> triggerList, long nowElapsed) {
            for (AlarmManagerService.Alarm alarm : triggerList) {
                try {
                    if (alarm.operation != null) {
                        alarm.operation.send(mContext, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
                    } else if (alarm.listener != null) {
                        alarm.listener.doAlarm(new IAlarmCompleteListener.Stub() {
                            @Override
                            public void alarmComplete(IBinder who) {
                            }
                        });
                    }
                } catch (PendingIntent.CanceledException | RemoteException e) {
                    continue; // its sender is gone: it is not set again
                }
                if (alarm.repeatInterval > 0) {
                    alarm.whenElapsed += alarm.repeatInterval;
                    alarm.maxWhenElapsed = getMaxTriggerTime(nowElapsed, alarm.whenElapsed, alarm.repeatInterval);
                    setImplLockedInner(alarm, true, false);
                }
            }
        }

        @Override
        public void removeLockedInner(PendingIntent operation, IAlarmListener listener) {
            ArrayList<AlarmManagerService.Batch> kept = new ArrayList<>();
            for (AlarmManagerService.Batch batch : service.mAlarmBatches) {
                AlarmManagerService.Batch rest = new AlarmManagerService.Batch();
                for (int i = 0; i < batch.size(); i++) {
                    AlarmManagerService.Alarm a = batch.get(i);
                    boolean match = operation != null ? operation.equals(a.operation)
                            : listener != null && a.listener != null && listener.asBinder() == a.listener.asBinder();
                    if (!match) {
                        rest.add(a);
                    }
                }
                if (rest.size() > 0) {
                    kept.add(rest);
                }
            }
            service.mAlarmBatches.clear();
            service.mAlarmBatches.addAll(kept);
        }

        @Override
        public void setImplLockedInner(AlarmManagerService.Alarm alarm, boolean rebatching, boolean doValidate) {
            if (service.mPendingIdleUntil != null && alarm != service.mPendingIdleUntil
                    && (alarm.flags & ALLOWED_WHILE_IDLE) == 0) {
                pendingWhileIdle.add(alarm);
                return;
            }
            AlarmManagerService.Batch batch = new AlarmManagerService.Batch();
            batch.add(alarm);
            int i = 0;
            while (i < service.mAlarmBatches.size() && service.mAlarmBatches.get(i).get(0).whenElapsed <= alarm.whenElapsed) {
                i++;
            }
            service.mAlarmBatches.add(i, batch);
        }

        @Override
        public void reAddAlarmLockedInner(AlarmManagerService.Alarm alarm, long nowElapsed, boolean doValidate) {
            alarm.when = alarm.origWhen;
            alarm.whenElapsed = convertToElapsedInner(alarm.when, alarm.type);
            if (alarm.windowLength == 0) {
                alarm.maxWhenElapsed = alarm.whenElapsed;
            } else if (alarm.windowLength > 0) {
                long max = alarm.whenElapsed + alarm.windowLength;
                alarm.maxWhenElapsed = max < 0 ? Long.MAX_VALUE : max;
            } else {
                alarm.maxWhenElapsed = getMaxTriggerTime(nowElapsed, alarm.whenElapsed, alarm.repeatInterval);
            }
            setImplLockedInner(alarm, true, doValidate);
        }

        @Override
        public void cleanUpPendingWhileIdleAlarmsLocked() {
            pendingWhileIdle = new ArrayList<>(); // the held alarms were handed on to be set again
        }

        @Override
        public String getLabelForType(int type) {
            switch (type) {
                case 0:
                    return "RTC_WAKEUP";
                case 1:
                    return "RTC";
                case 2:
                    return "ELAPSED_WAKEUP";
                case 3:
                    return "ELAPSED";
                default:
                    return "--unknown--";
            }
        }
    }

    /**
     * The power manager's part that it hands the OEM wake-lock policy (PmsInner): its lock; its
     * handler, which runs the policy's force-stop (5) and online-config (7) messages as the OEM
     * power manager's handler did; the idle modes the device's PowerManager reports; the device-idle
     * whitelists it was given (sorted app ids); and its wake locks, each of which the policy decides
     * anew on a recompute.
     */
    public static final class Power extends PmsInner {
        public boolean forceSuspendActive;
        public int[] deviceIdleWhitelist = new int[0];
        public int[] deviceIdleTempWhitelist = new int[0];
        @SuppressWarnings("rawtypes")
        private final ArrayList mWakeLocks = new ArrayList();
        private final Object mLock = new Object();
        private final Context mContext;
        private final OpPowerManager mPolicy;
        private final Handler mHandler;

        public Power(Context context, OpPowerManager policy) {
            mContext = context;
            mPolicy = policy;
            mHandler = new Handler(BackgroundThread.getHandler().getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 5) {
                        mPolicy.handleForceStop(msg);
                    } else if (msg.what == 7) {
                        mPolicy.handleOnlineConfig();
                    }
                }
            };
        }

        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public Handler getPowerManagerHandler() {
            return mHandler;
        }

        @Override
        public Object getLock() {
            return mLock;
        }

        @Override
        public boolean getDeviceIdleMode() {
            return mContext.getSystemService(PowerManager.class).isDeviceIdleMode();
        }

        @Override
        public boolean getLightDeviceIdleMode() {
            return mContext.getSystemService(PowerManager.class).isLightDeviceIdleMode();
        }

        @Override
        public boolean getForceSuspendActive() {
            return forceSuspendActive;
        }

        @Override
        public boolean isNoCachedWakeLocks() {
            return true; // the power manager's default
        }

        @Override
        public int[] getDeviceIdleWhitelist() {
            return deviceIdleWhitelist;
        }

        @Override
        public int[] getDeviceIdleTempWhitelist() {
            return deviceIdleTempWhitelist;
        }

        @Override
        @SuppressWarnings("rawtypes")
        public ArrayList getWakelocks() {
            return mWakeLocks;
        }

        @Override
        public void updateWakeLockDisabledStatesLockedInner() {
            try {
                for (Object wakeLock : mWakeLocks) {
                    // the policy sets the lock's disabled state itself; its result says whether it changed
                    OpPowerManager.class.getMethod("setWakelockDisabled", wakeLock.getClass()).invoke(mPolicy, wakeLock);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The host's tethering service (Android 15's tethering module, absent from the start): a device
     * that can tether over USB, Wi-Fi and Bluetooth (AOSP's interface patterns), with nothing tethered;
     * start/stop requests succeed and are not acted on.
     */
    public static final class Tethering extends ITetheringConnector.Stub {
        private static void ok(IIntResultListener listener) throws RemoteException {
            if (listener != null) {
                listener.onResult(0); // TETHER_ERROR_NO_ERROR
            }
        }

        @Override
        public void registerTetheringEventCallback(ITetheringEventCallback callback, String callerPkg)
                throws RemoteException {
            TetheringConfigurationParcel config = new TetheringConfigurationParcel();
            config.tetherableUsbRegexs = new String[] {"rndis\\d", "usb\\d"};
            config.tetherableWifiRegexs = new String[] {"wlan\\d", "softap\\d"};
            config.tetherableBluetoothRegexs = new String[] {"bt-pan"};
            config.legacyDhcpRanges = new String[0];
            config.provisioningApp = new String[0];
            config.provisioningAppNoUi = "";
            TetherStatesParcel states = new TetherStatesParcel();
            states.availableList = new TetheringInterface[0];
            states.tetheredList = new TetheringInterface[0];
            states.localOnlyList = new TetheringInterface[0];
            states.erroredIfaceList = new TetheringInterface[0];
            states.lastErrorList = new int[0];
            TetheringCallbackStartedParcel started = new TetheringCallbackStartedParcel();
            started.supportedTypes = (1 << 0) | (1 << 1) | (1 << 2); // Wi-Fi, USB, Bluetooth
            started.config = config;
            started.states = states;
            started.tetheredClients = new ArrayList<>();
            callback.onCallbackStarted(started);
        }

        @Override
        public void unregisterTetheringEventCallback(ITetheringEventCallback callback, String callerPkg) {
        }

        @Override
        public void tether(String iface, String callerPkg, String featureId, IIntResultListener l)
                throws RemoteException {
            ok(l);
        }

        @Override
        public void untether(String iface, String callerPkg, String featureId, IIntResultListener l)
                throws RemoteException {
            ok(l);
        }

        @Override
        public void setUsbTethering(boolean enable, String callerPkg, String featureId, IIntResultListener l)
                throws RemoteException {
            ok(l);
        }

        @Override
        public void startTethering(TetheringRequestParcel request, String callerPkg, String featureId,
                IIntResultListener l) throws RemoteException {
            ok(l);
        }

        @Override
        public void stopTethering(int type, String callerPkg, String featureId, IIntResultListener l)
                throws RemoteException {
            ok(l);
        }

        @Override
        public void requestLatestTetheringEntitlementResult(int type, ResultReceiver receiver,
                boolean showEntitlementUi, String callerPkg, String featureId) {
            if (receiver != null) {
                receiver.send(0, null);
            }
        }

        @Override
        public void isTetheringSupported(String callerPkg, String featureId, IIntResultListener l)
                throws RemoteException {
            ok(l);
        }

        @Override
        public void stopAllTethering(String callerPkg, String featureId, IIntResultListener l)
                throws RemoteException {
            ok(l);
        }

        @Override
        public void setPreferTestNetworks(boolean prefer, IIntResultListener l) throws RemoteException {
            ok(l);
        }
    }
}
