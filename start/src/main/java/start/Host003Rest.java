/*
 * Supplies fixed-state implementations of three system services. A tethering binder is published
 * as "tethering" and wired into the context's TetheringManager, while a LightsManager and a
 * BatteryManagerInternal are registered in LocalServices. install can run again safely: each local
 * service is added only when none is registered, and tethering returns early when the published
 * binder is already a Tethering. Lights and Battery keep their state in public fields that callers
 * can read or set; Tethering reports success for every request and an empty tethering state.
 */
package start;

import android.content.Context;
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
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ServiceManager;

import com.android.server.LocalServices;
import com.android.server.lights.LightsManager;
import com.android.server.lights.LogicalLight;

import java.util.ArrayList;

/**
 * Host services of Android 15's system server that part 003's OEM code uses and the start does not
 * run: the tethering module's service, the lights (LightsManager) and the battery
 * (BatteryManagerInternal). Each is a plain stand-in of a device at rest; tests may change their
 * state.
 */
public final class Host003Rest {
    private Host003Rest() {
    }

    /** Installs the stand-ins of the services the host lacks. */
    public static void install(Context context) {
        // Tethering is set up before the LocalServices checks and carries its own test for an
        // earlier install.
        tethering(context);
        // Registration happens only when the service is absent, so a service registered earlier,
        // or by a previous install call, is kept.
        if (LocalServices.getService(LightsManager.class) == null) {
            LocalServices.addService(LightsManager.class, new Lights());
        }
        if (LocalServices.getService(BatteryManagerInternal.class) == null) {
            LocalServices.addService(BatteryManagerInternal.class, new Battery());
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
        // The check looks at the class of the local interface: a different binder under
        // "tethering" does not count as installed, and a new Tethering is published.
        if (binder != null && binder.queryLocalInterface(ITetheringConnector.DESCRIPTOR) instanceof Tethering) {
            return;
        }
        Tethering host = new Tethering();
        Start.addService("tethering", host);
        // Whatever connector the manager resolved before, the reflective writes below point it at
        // host.
        TetheringManager tm = context.getSystemService(TetheringManager.class);
        try {
            java.lang.reflect.Field connector = TetheringManager.class.getDeclaredField("mConnector");
            connector.setAccessible(true);
            // Overwrites the manager's private connector, so its calls reach host directly.
            connector.set(tm, host);
            java.lang.reflect.Field callback = TetheringManager.class.getDeclaredField("mCallback");
            callback.setAccessible(true);
            // Registers the manager's own callback with host, which calls onCallbackStarted with
            // the configuration before this call returns, so the manager holds a configuration at
            // once.
            host.registerTetheringEventCallback((ITetheringEventCallback) callback.get(tm), context.getOpPackageName());
        } catch (ReflectiveOperationException | RemoteException e) {
            // If either field is missing, or the callback throws RemoteException, install fails
            // with IllegalStateException.
            throw new IllegalStateException("tethering manager", e);
        }
    }

    /** The lights of the device: each remembers its colour, flashing and on/off state. */
    public static final class Lights extends LightsManager {
        /**
         * One slot per light id, filled on first use; an id outside 0..LIGHT_ID_COUNT-1 throws
         * ArrayIndexOutOfBoundsException.
         */
        private final Light[] mLights = new Light[LightsManager.LIGHT_ID_COUNT];

        /**
         * Synchronized, so threads asking for the same id at the same time get the same Light.
         */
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
        /**
         * color holds the colour from the last setColor or setFlashing. on follows the last call:
         * brightness above 0, a nonzero colour, or false after turnOff.
         */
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
            // Colour 0 counts as off, so setColor(0) turns the light off and any nonzero colour
            // turns it on.
            on = color != 0;
        }

        @Override
        public void setFlashing(int color, int mode, int onMS, int offMS) {
            this.color = color;
            // Only the mode is kept; onMS and offMS are not stored.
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
        /**
         * plugType may hold several BATTERY_PLUGGED_* bits ORed together, and 0 means unplugged.
         */
        public int plugType;
        public int level = 80;

        @Override
        public boolean isPowered(int plugTypeSet) {
            // True when plugType shares any bit with plugTypeSet: plugType AC asked with AC|USB
            // gives true, and plugType 0 always gives false.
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

        /**
         * Constant charge counters that do not follow changes to level.
         */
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
            // The battery counts as low at 15 or below, so the default of 80 is not low, while
            // setBatteryLevel(15) makes it low.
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
            // Going online sets AC alone, replacing any other plug bits; going offline clears all
            // of them.
            plugType = online ? BatteryManager.BATTERY_PLUGGED_AC : 0;
        }

        @Override
        public void setBatteryLevel(int level, boolean forceUpdate) {
            // forceUpdate has no effect, and the level is stored without a range check.
            this.level = level;
        }

        @Override
        public void unplugBattery(boolean forceUpdate) {
            plugType = 0;
        }

        @Override
        public void resetBattery(boolean forceUpdate) {
            plugType = 0;
            // Returns to the state of a new Battery: unplugged at 80.
            level = 80;
        }

        @Override
        public void suspendBatteryInput() {
        }
    }

    /**
     * The host's tethering service (Android 15's tethering module, absent from the start): a device
     * that can tether over USB, Wi-Fi and Bluetooth (AOSP's interface patterns), with nothing tethered;
     * start/stop requests succeed and are not acted on.
     */
    public static final class Tethering extends ITetheringConnector.Stub {
        /**
         * Reports result 0 to the listener and skips a null listener.
         */
        private static void ok(IIntResultListener listener) throws RemoteException {
            if (listener != null) {
                listener.onResult(0); // TETHER_ERROR_NO_ERROR
            }
        }

        @Override
        public void registerTetheringEventCallback(ITetheringEventCallback callback, String callerPkg)
                throws RemoteException {
            TetheringConfigurationParcel config = new TetheringConfigurationParcel();
            // Patterns that interface names are matched against: usb0 and wlan1 match, and bt-pan
            // matches only itself.
            config.tetherableUsbRegexs = new String[] {"rndis\\d", "usb\\d"};
            config.tetherableWifiRegexs = new String[] {"wlan\\d", "softap\\d"};
            config.tetherableBluetoothRegexs = new String[] {"bt-pan"};
            config.legacyDhcpRanges = new String[0];
            config.provisioningApp = new String[0];
            config.provisioningAppNoUi = "";
            TetherStatesParcel states = new TetherStatesParcel();
            // Every state list is empty, so no interface is available, tethered, local-only or in
            // error.
            states.availableList = new TetheringInterface[0];
            states.tetheredList = new TetheringInterface[0];
            states.localOnlyList = new TetheringInterface[0];
            states.erroredIfaceList = new TetheringInterface[0];
            states.lastErrorList = new int[0];
            TetheringCallbackStartedParcel started = new TetheringCallbackStartedParcel();
            // Bits 0 to 2 together give 7.
            started.supportedTypes = (1 << 0) | (1 << 1) | (1 << 2); // Wi-Fi, USB, Bluetooth
            started.config = config;
            started.states = states;
            started.tetheredClients = new ArrayList<>();
            // The callback runs synchronously inside registration, before this method returns.
            callback.onCallbackStarted(started);
        }

        /**
         * Nothing needs removing, because registration does not keep the callback.
         */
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
                // Sends result code 0 with no Bundle.
                receiver.send(0, null);
            }
        }

        @Override
        public void isTetheringSupported(String callerPkg, String featureId, IIntResultListener l)
                throws RemoteException {
            // Result 0 is the answer that tethering is supported.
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
