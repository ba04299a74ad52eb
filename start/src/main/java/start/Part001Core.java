package start;

import android.content.Context;
import android.os.SemHqmManager;
import android.security.keystore2.HostAndroidCAStore;
import android.util.Slog;

import com.android.server.AlarmManagerService;

import com.android.server.DLPManagerService;
import com.android.server.DevRootKeyATCmd;
import com.android.server.DeviceRootKeyService;
import com.android.server.EngModesATCmd;
import com.android.server.EngineeringModeService;
import com.android.server.IWorkOnAt;
import com.android.server.KnoxFileHandler;
import com.android.server.LocalServices;
import com.android.server.NSLocationMonitor;
import com.android.server.NetSpeedAllocation.NetSpeedMonitor;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.CoreStateController;
import com.android.server.am.DynamicHiddenApp;
import com.android.server.am.MARsPolicyManager;
import com.android.server.am.ProcessList;
import com.android.server.am.SideScreenManagerService;
import com.android.server.am.SluggishInfo;
import com.android.server.OcfKeyService;
import com.android.server.PKMService;
import com.android.server.SEAMService;
import com.android.server.SamsungAlarmManagerService;
import com.android.server.SamsungKeyProvisioningManagerService;
import com.android.server.SdpLogService;
import com.android.server.SystemService;
import com.android.server.SystemServiceManager;
import com.android.server.TimaService;
import com.android.server.VoIPInterfaceManager;
import com.samsung.android.knox.SemRemoteContentManager;
import com.samsung.ucm.ucmservice.CredentialManagerService;

import java.lang.reflect.Method;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

/** Joins part 001 (Core) to the start. */
public final class Part001Core implements Start.Part {
    /** The factory AT command handlers by command name, as the host's AT dispatcher finds them. */
    public final Map<String, IWorkOnAt> atCommands = new HashMap<>();
    /** The background network speed allocation (no binder of its own). */
    public NetSpeedMonitor netSpeedMonitor;
    /** The app resource policy manager (MARs). */
    public MARsPolicyManager marsPolicyManager;
    /** The activity manager's side-screen side (its binder calls are the OEM AMS's). */
    public SideScreenManagerService sideScreen;
    /** The OEM activity manager's dynamic hidden-app limits (DHA), which its process list calls. */
    public DynamicHiddenApp dynamicHiddenApp;
    /** The alarm manager (its stand-in) that the OEM alarm hook reads. */
    public AlarmManagerService alarmManager;
    /** The OEM alarm manager's hook, which the alarm manager calls as alarms are set and sent. */
    public SamsungAlarmManagerService samsungAlarms;
    /** The OEM location manager's NS-FLP monitor, which it hands location requests and removals. */
    public NSLocationMonitor nsLocationMonitor;
    private SdpLogService mSdpLog;
    private DLPManagerService mDlp;

    @Override
    public void start(Context context, SystemServiceManager ssm) {
        // the host's trusted CA store, which the remote lock client's server calls trust
        Security.removeProvider("HostAndroidCAStore");
        Security.addProvider(new HostAndroidCAStore());
        Start.addManager("rcp", new SemRemoteContentManager(context));
        Start.addManager("HqmManagerService", new SemHqmManager(context));
        Start.addService("SEAMService", new SEAMService(context));
        mSdpLog = new SdpLogService(context);
        Start.addService("SdpLogService", mSdpLog);
        Start.addService("OcfKeyService", new OcfKeyService(context));
        Start.addService("SamsungKeyProvisioningManagerService", new SamsungKeyProvisioningManagerService(context));
        Start.addService("DeviceRootKeyService", new DeviceRootKeyService(context));
        addAtCommand(new DevRootKeyATCmd(context));
        Start.addService("EngineeringModeService", new EngineeringModeService(context));
        addAtCommand(new EngModesATCmd(context));
        Start.addService("com.samsung.ucs.ucsservice", new CredentialManagerService(context));
        Start.addService("tima", new TimaService(context));
        Start.addService("PKMService", new PKMService(context));
        Start.addService("KnoxFileHandler", new KnoxFileHandler(context));
        Start.addService("voip", new VoIPInterfaceManager(context));
        netSpeedMonitor = new NetSpeedMonitor(context);
        marsPolicyManager = new MARsPolicyManager(context);
        mDlp = new DLPManagerService(context);
        Start.addService("dlp", mDlp);
        // the OEM activity manager's core-state store and side-screen side (Android 15's AMS has neither), once
        if (LocalServices.getService(SideScreenManagerService.class) == null) {
            Start.addLocal(CoreStateController.class, new CoreStateController());
            Start.addLocal(SideScreenManagerService.class, new SideScreenManagerService(HostServices.ams(context)));
        }
        sideScreen = LocalServices.getService(SideScreenManagerService.class);
        // the OEM activity manager's hooks, its alarm manager's and its location manager's
        ActivityManagerService ams = HostServices.ams(context);
        try {
            // the process list and constants are the host AMS's own (package-private) fields
            dynamicHiddenApp = DynamicHiddenApp.class.getConstructor(ActivityManagerService.class, ProcessList.class,
                    Context.class, Class.forName("com.android.server.am.ActivityManagerConstants")).newInstance(
                    ams, HostServices.get(ams, "mProcessList"), context, HostServices.get(ams, "mConstants"));
            // its sluggish launch detector (static, package-private) gets the context; its launch log loads
            Method setContext = Class.forName("com.android.server.am.SluggishDetector")
                    .getDeclaredMethod("setContext", Context.class);
            setContext.setAccessible(true);
            setContext.invoke(null, context);
            Class.forName(SluggishInfo.class.getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        alarmManager = new AlarmManagerService();
        samsungAlarms = new SamsungAlarmManagerService(context, alarmManager);
        samsungAlarms.onStart();
        nsLocationMonitor = new NSLocationMonitor(context, new NSLocationMonitor.ServiceCallback() {
            @Override
            public void onServiceConnected(String componentName) {
                Slog.i("Part001Core", "NS-FLP connected: " + componentName);
            }

            @Override
            public void onServiceDisconnected(String componentName) {
                Slog.i("Part001Core", "NS-FLP disconnected: " + componentName);
            }
        });
    }

    private void addAtCommand(IWorkOnAt handler) {
        atCommands.put(handler.getCmd(), handler);
    }

    @Override
    public void onBootPhase(int phase) {
        if (phase == SystemService.PHASE_SYSTEM_SERVICES_READY) {
            mSdpLog.systemReady();
        } else if (phase == SystemService.PHASE_ACTIVITY_MANAGER_READY) {
            mDlp.systemReady();
        }
    }
}
