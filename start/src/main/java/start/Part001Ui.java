package start;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.OemFrameworkResources;
import android.net.INetworkStatsService;
import android.os.INetworkManagementService;
import android.os.ServiceManager;
import android.view.Display;

import com.android.server.SdpManagerService;
import com.android.server.SystemService;
import com.android.server.SystemServiceManager;
import com.android.server.am.ActivityManagerService;
import com.android.server.net.UrspService;
import com.android.server.nextapp.PkgPredictorService;
import com.android.server.pm.PersonaManagerService;
import com.android.server.policy.MultiDisplayPolicyManager;
import com.android.server.policy.MultiPhoneWindowManager;
import com.android.server.policy.SamsungPhoneWindowManager;
import com.android.server.policy.SemPhoneWindowManager;
import com.android.server.semclipboard.SemClipboardService;
import com.android.server.sepunion.ExclusiveTaskManagerService;
import com.android.server.vr.GearVrManagerService;
import com.android.server.wifioffload.WifiOffloadService;
import com.android.server.wm.AspectRatioController;
import com.android.server.wm.MultiDisplayManagerInternal;
import com.android.server.wm.MultiWindowManagerInternal;
import com.android.server.wm.SamsungWindowManagerService;
import com.android.server.wm.WindowManagerService;
import com.sec.tima.keystore.TimaKeyStoreProvider;

import java.lang.reflect.Method;
import java.security.Security;

/** Joins part 001 (Ui: window policy, display, input, package predictor, clipboard, VR, network) to the start. */
public final class Part001Ui implements Start.Part {
    /** The host's activity manager that this part's services register with. */
    public ActivityManagerService ams;
    public UrspService ursp;
    public GearVrManagerService gearVr;
    /** The OEM window policy and its host, as the OEM PhoneWindowManager and window manager hold them. */
    public SemPhoneWindowManager<SamsungPhoneWindowManager, MultiDisplayPolicyManager, MultiPhoneWindowManager> policyHost;
    public SamsungWindowManagerService samsungWindowManager;
    /** The window manager's multi-window side (freeform, docked, side screen). */
    public MultiWindowManagerInternal multiWindowInternal;
    public SamsungPhoneWindowManager samsungPolicy;
    public MultiDisplayPolicyManager multiDisplayPolicy;
    /** The host window manager that the OEM window manager is made over. */
    private WindowManagerService wms;
    private boolean oemFramework;

    @Override
    public void start(Context context, SystemServiceManager ssm) {
        ams = HostServices.ams(context);
        // the framework's TIMA keystore provider (over the "tima" service)
        Security.removeProvider("TIMAKeyStore");
        Security.addProvider(new TimaKeyStoreProvider());
        HostServices.atm(context);
        Start.addService("PkgPredictorService", new PkgPredictorService(context, ams));
        Start.addService("wifioffload", new WifiOffloadService(context));
        ursp = new UrspService(context,
                INetworkManagementService.Stub.asInterface(ServiceManager.getService(Context.NETWORKMANAGEMENT_SERVICE)),
                INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE)));
        Start.addService("ursp", ursp);
        Start.addService("exclusivetask", new ExclusiveTaskManagerService(context));
        gearVr = Start.startService(ssm, GearVrManagerService.class);
        Start.addService("persona", new PersonaManagerService(context));
        Start.addService("semclipboard", new SemClipboardService(context));
        Start.addService("sdp", new SdpManagerService(context));

        HostServices.userManagerLocal(); // which the policy host reads
        policyHost = new SemPhoneWindowManager<>(context);
        policyHost.setWindowManagerFuncs(HostServices.windowManagerFuncs());
        wms = HostServices.wms(context, policyHost);
        samsungWindowManager = new SamsungWindowManagerService(context, wms);
        // the OEM window manager's multi-window and multi-display sides (Android 15's WMS has neither field)
        multiWindowInternal = HostServices.multiWindowInternal(context, policyHost);
        Start.addLocal(MultiWindowManagerInternal.class, multiWindowInternal);
        Start.addLocal(MultiDisplayManagerInternal.class, new MultiDisplayManagerInternal(wms));
        multiDisplayPolicy = new MultiDisplayPolicyManager();
        multiDisplayPolicy.init(context, HostServices.multiDisplayInternal(context), policyHost);
        samsungPolicy = new SamsungPhoneWindowManager(context, policyHost, samsungWindowManager);
        samsungWindowManager.setSamsungPolicy(samsungPolicy);
        samsungWindowManager.setPolicyHost(policyHost);
        samsungPolicy.init();
        samsungWindowManager.init();
        // Android 15's WindowManagerService has no mSamsungWindowManager: OEM clients find it here
        Start.addLocal(SamsungWindowManagerService.class, samsungWindowManager);
        // the policy and the side screen size themselves by the OEM framework's dimens, which a bare host lacks
        oemFramework = context.getResources() instanceof OemFrameworkResources;
        if (oemFramework) {
            samsungWindowManager.setDisplayPolicyConfiguration(displayId -> {
                if (displayId == Display.DEFAULT_DISPLAY) {
                    displayReady();
                }
            });
            displayReady();
        }
        // the OEM window manager tells its aspect ratio controller, side screen and multi-window side (freeform
        // resources) of each configuration change
        context.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration config) {
                configurationChanged(config);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    /**
     * The host window manager's display is ready (or reconfigured): it tells the window policy the default
     * display's initial and base size and density; the policy hands the OEM window manager the size for the
     * aspect ratio, which its controller takes.
     */
    private void displayReady() {
        Class<?>[] types = new Class<?>[6];
        Object[] sizes = new Object[6];
        String[] names = {"mBaseDisplayWidth", "mBaseDisplayHeight", "mBaseDisplayDensity",
            "mInitialDisplayWidth", "mInitialDisplayHeight", "mInitialDisplayDensity"};
        for (int i = 0; i < names.length; i++) {
            types[i] = int.class;
            sizes[i] = display(names[i]);
        }
        call(samsungPolicy, "setInitialDefaultDisplaySize", types, sizes);
        initialDisplaySize(samsungWindowManager.getAspectRatioController());
    }

    /** A field of the host window manager's default display (its DisplayContent). */
    private Object display(String name) {
        try {
            return HostServices.get(HostServices.get(HostServices.get(wms, "mRoot"), "mDefaultDisplay"), name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The OEM window manager tells an aspect ratio controller of its display's initial size (the policy's). */
    public void initialDisplaySize(AspectRatioController controller) {
        try {
            int[] initial = (int[]) HostServices.get(samsungWindowManager, "mInitialDisplaySize");
            call(controller, "onInitialDisplaySize", new Class<?>[] {int.class, int.class, int.class, int.class},
                    initial[0], initial[1], initial[2], initial[3]);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The OEM window manager's configuration notice, for the default display's new configuration. */
    private void configurationChanged(Configuration config) {
        call(samsungWindowManager.getAspectRatioController(), "onConfigurationChanged", new Class<?>[0]);
        if (oemFramework) {
            call(multiWindowInternal.mSideScreenInternal, "onConfigurationChanged",
                    new Class<?>[] {int.class, Configuration.class}, Display.DEFAULT_DISPLAY, config);
            call(multiWindowInternal, "onConfigurationChanged",
                    new Class<?>[] {int.class, Configuration.class}, Display.DEFAULT_DISPLAY, config);
        }
    }

    /** Calls a member of the OEM window parts that only their own package calls. */
    private static void call(Object target, String name, Class<?>[] types, Object... args) {
        try {
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onBootPhase(int phase) {
        if (phase == SystemService.PHASE_SYSTEM_SERVICES_READY) {
            ursp.systemReady();
            samsungPolicy.onSystemReady();
            // the display's first configuration
            configurationChanged((Configuration) display("mFullConfiguration"));
        } else if (phase == SystemService.PHASE_BOOT_COMPLETED) {
            samsungPolicy.systemBooted();
        }
    }
}
