package start;

import android.content.Context;
import android.os.ServiceManager;

import com.android.internal.os.BackgroundThread;
import com.android.server.OpAlarmAlignment;
import com.android.server.OpAlarmManager;
import com.android.server.SystemService;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.BatteryStatsService;
import com.android.server.am.OnePlusBGController;
import com.android.server.SystemServiceManager;
import com.android.server.power.OpPowerManager;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStubImpl;
import com.ixlalor.android.server.power.IStandbyDetect;

/**
 * Joins part 003 (all but am/wm) to the start, as the OEM system server did: it creates the OEM
 * extension registry (OneplusContextStubImpl, which builds the OEM services and hooks the device's
 * features turn on, see OpFeatures) and installs it behind OneplusContextStub, so every hook finds
 * its entry; the registry's start() publishes the OEM binder services (ServiceManager, under the
 * names their clients use). The registry's systemReady() runs once the activity manager is ready and
 * has handed its services to the am/wm hooks (Part003Amwm, at PHASE_ACTIVITY_MANAGER_READY), i.e. at
 * PHASE_THIRD_PARTY_APPS_CAN_START; its bootComplete() at PHASE_BOOT_COMPLETED.
 * The OEM alarm and power managers hand their hooks their inner parts (Host003Rest.Alarms, Power) when
 * made and started, the power manager's policy its resources when the system services are ready; the
 * OEM activity manager starts the background power controller's observing five minutes after boot.
 */
public final class Part003Rest implements Start.Part {
    /** The binder services the registry publishes, by name, as far as the device's features make them. */
    static final String[] BINDERS = {
        "oneplus_windowmanagerservice", "powercontrol", "hypnus", "opservice",
        "oneplus_permission_control_service", "OnePlusExService", "ParamService",
        "oneplus_colordisplay_service", "oneplus_nfc", "opwifi", "oneplus_bluetooth_service",
        "heytapbusiness", "secrecy", "engineer", "opscenecallblock", "longshot", "op_iris_service",
    };

    /** The registry this joiner installed. */
    public OneplusContextStubImpl registry;
    /** The alarm and power managers' parts handed to their OEM hooks (null where the device has no hook). */
    public Host003Rest.Alarms alarms;
    public Host003Rest.Power power;
    /** How long after boot the OEM activity manager starts the background power controller's observing. */
    static final long BGC_START_DELAY = 5 * 60 * 1000;

    private Context mContext;
    /** The context of the boot whose registry this joiner installed last. */
    private static Context sInstalledFor;

    /** Whether Part003Rest installed the registry in the boot of context (so it is the current one). */
    static synchronized boolean installedFor(Context context) {
        return sInstalledFor != null && sInstalledFor == context;
    }

    @Override
    public void start(Context context, SystemServiceManager ssm) {
        mContext = context;
        Host003Rest.install(context);
        registry = new OneplusContextStubImpl(context);
        OneplusContextStub.init(registry);
        synchronized (Part003Rest.class) {
            sInstalledFor = context;
        }
        registry.start(context);
        Object alarmHook = OneplusContextStub.queryInterface(EStubType.oneplus_alarm_manager);
        if (alarmHook instanceof OpAlarmManager) {
            alarms = new Host003Rest.Alarms(context);
            ((OpAlarmManager) alarmHook).initInstance(alarms.service, context);
            ((OpAlarmManager) alarmHook).onStart(alarms);
            Object alignment = OneplusContextStub.queryInterface(EStubType.oneplus_alarm_alignment);
            if (alignment instanceof OpAlarmAlignment) {
                ((OpAlarmAlignment) alignment).initInstance(alarms, context);
            }
        }
        Object powerHook = OneplusContextStub.queryInterface(EStubType.oneplus_power_manager);
        if (powerHook instanceof OpPowerManager) {
            power = new Host003Rest.Power(context, (OpPowerManager) powerHook);
            ((OpPowerManager) powerHook).initInstance(power);
        }
        for (String name : BINDERS) {
            if (ServiceManager.getService(name) != null) {
                Start.UP.add("binder " + name);
            }
        }
    }

    @Override
    public void onBootPhase(int phase) {
        if (phase == SystemService.PHASE_SYSTEM_SERVICES_READY && power != null) {
            ((OpPowerManager) OneplusContextStub.queryInterface(EStubType.oneplus_power_manager))
                    .init(mContext.getResources());
        } else if (phase == SystemService.PHASE_ACTIVITY_MANAGER_READY) {
            // the OEM activity manager's part for this directory's am hooks: the high-power
            // detector and the standby detector get the host's services
            ActivityManagerService ams = HostServices.madeAms();
            BatteryStatsService bss = ams == null ? null : batteryStats(ams);
            Object hpd = OneplusContextStub.queryInterface(EStubType.oneplus_highpowerdetect);
            if (hpd instanceof IHighPowerDetector && bss != null) {
                ((IHighPowerDetector) hpd).initInstance(ams, mContext, bss);
                ((IHighPowerDetector) hpd).startMonitor();
            }
            Object standby = OneplusContextStub.queryInterface(EStubType.oneplus_standbydetect);
            if (standby instanceof IStandbyDetect) {
                ((IStandbyDetect) standby).initInstance(mContext);
                if (bss != null) {
                    ((IStandbyDetect) standby).setInBatteryStatsService(bss);
                }
            }
        } else if (phase == SystemService.PHASE_THIRD_PARTY_APPS_CAN_START) {
            registry.systemReady();
        } else if (phase == SystemService.PHASE_BOOT_COMPLETED) {
            registry.bootComplete();
            Object alignment = OneplusContextStub.queryInterface(EStubType.oneplus_alarm_alignment);
            if (alarms != null && alignment instanceof OpAlarmAlignment) {
                ((OpAlarmAlignment) alignment).initAlarmAlignment(phase, SystemService.PHASE_BOOT_COMPLETED);
            }
            OnePlusBGController bgc = backgroundController();
            if (bgc != null) {
                BackgroundThread.getHandler().postDelayed(
                        () -> bgc.snapShot(OnePlusBGController.SnapshotType.INIT_OBSERVE), BGC_START_DELAY);
            }
            // the OpenID service publishes its binder at boot complete
            if (ServiceManager.getService("openid") != null) {
                Start.UP.add("binder openid");
            }
        }
    }

    /** The background power controller the high-power detector made, null when it made none. */
    static OnePlusBGController backgroundController() {
        Object hpd = OneplusContextStub.queryInterface(EStubType.oneplus_highpowerdetect);
        try {
            Object detector = hpd == null ? null : HostServices.get(hpd, "mOHPD");
            return detector == null ? null : (OnePlusBGController) HostServices.get(detector, "mBGController");
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static BatteryStatsService batteryStats(ActivityManagerService ams) {
        try {
            java.lang.reflect.Field f = ActivityManagerService.class.getDeclaredField("mBatteryStatsService");
            f.setAccessible(true);
            return (BatteryStatsService) f.get(ams);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
