package start;

import android.app.AppGlobals;
import android.content.Context;
import android.content.res.Resources;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.internal.widget.ILockSettings;
import com.android.server.OpSmartPowerControl;
import com.android.server.SystemService;
import com.android.server.SystemServiceManager;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.AppRecordManagerService;
import com.android.server.am.IBroadcast;
import com.android.server.am.IOpBGFrozen;
import com.android.server.am.IOpStartAppControl;
import com.android.server.am.OPBroadcast;
import com.android.server.am.OnePlusBackgroundFrozenPolicy;
import com.android.server.am.OnePlusStartAppControl;
import com.android.server.am.OpBGFrozen;
import com.android.server.am.BatteryOutlier;
import com.android.server.am.BatteryStatsService;
import com.android.server.am.ExtBatteryStatsService;
import com.android.server.am.IBatteryOutlier;
import com.android.server.am.IExtBatteryStatsService;
import com.android.server.am.IOpForceDarkController;
import com.android.server.am.IOpMemoryTracker;
import com.android.server.am.IOpProcessAdjControl;
import com.android.server.am.OnePlusGameShakeController;
import com.android.server.am.OnePlusDuallteManager;
import com.android.server.am.OnePlusMemoryTracker;
import com.android.server.am.OnePlusSmartBoostManager;
import com.android.server.am.OneplusPerfController;
import com.android.server.am.OpAppErrorDialog;
import com.android.server.am.OpBatteryStatsService;
import com.android.server.am.OpForceDarkController;
import com.android.server.am.OpProcessAdjControl;
import com.android.server.am.OpRestartProcessManager;
import com.android.server.am.OpSilent5G;
import com.android.server.policy.OpPhoneWindowManagerInjector;
import com.android.server.policy.PhoneWindowManager;
import com.android.server.policy.WindowManagerPolicy;
import com.android.server.power.stats.BatteryExternalStatsWorker;
import com.android.server.wm.ActivityTaskManagerService;
import com.android.server.wm.IOnePlusPerfManager;
import com.android.server.wm.OPAppSwitchManagerService;
import com.android.server.wm.IOpActivityTaskManagerService;
import com.android.server.wm.IOpAppLocker;
import com.android.server.wm.IOpDisplayContent;
import com.android.server.wm.IOpPowerConsumpStats;
import com.android.server.wm.IOpQuickReply;
import com.android.server.wm.IOpScreenModeService;
import com.android.server.wm.OnePlusPerfManager;
import com.android.server.wm.OpActivityStarter;
import com.android.server.wm.OnePlusSceneManager;
import com.android.server.wm.OpActivityTaskManagerService;
import com.android.server.wm.OpAppLocker;
import com.android.server.wm.OpDisplayContent;
import com.android.server.wm.OpFingerprintAccelerate;
import com.android.server.wm.OpPowerConsumpStats;
import com.android.server.wm.OpProcessResident;
import com.android.server.wm.OpQuickReply;
import com.android.server.wm.OpScreenCompat;
import com.android.server.wm.OpScreenModeService;
import com.android.server.wm.OpScreenRotationImprovement;
import com.android.server.wm.OpStartingWindowManager;
import com.android.server.wm.OpWindowManagerService;
import com.android.server.wm.WindowManagerService;
import com.ixlalor.android.server.am.ISmartBoost;
import com.ixlalor.android.server.am.SmartBoostManager;
import com.ixlalor.android.server.am.highpower.HighPowerDetector;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.IOneplusContextStub.EStubType;
import com.ixlalor.android.server.context.OneplusContextStub;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EnumMap;

/**
 * Joins part 003's activity/window manager hooks (am, wm) to the start. The hooks are created by the
 * system server's registry (003rest's OneplusContextStubImpl); while that registry is not in the build,
 * this joiner registers the hooks of its directories that are in the build in a registry of its own.
 * It then does what the OEM ActivityManagerService / ActivityTaskManagerService did for them: hands
 * them the host's services (Android 15's real AMS, ATMS, BatteryStatsService) when the activity
 * manager is ready, and tells them of the finished boot.
 */
public final class Part003Amwm implements Start.Part {
    private static final String TAG = "Part003Amwm";

    public ActivityManagerService ams;
    public ActivityTaskManagerService atm;
    /** The host's window manager (HostServices.wms), with the registry's phone window policy where there is one. */
    public WindowManagerService wms;
    /** The hooks this joiner created (empty when 003rest's registry is up). */
    public final EnumMap<EStubType, Object> hooks = new EnumMap<>(EStubType.class);
    private Context mContext;
    /** The registry this joiner installed last (a later boot replaces it, not the system server's). */
    private static Registry sOwn;

    @Override
    public void start(Context context, SystemServiceManager ssm) {
        mContext = context;
        ams = HostServices.ams(context);
        atm = HostServices.atm(context);
        WindowManagerPolicy policy = Part003Rest.installedFor(context)
                ? (WindowManagerPolicy) OpPhoneWindowManagerInjector.getInstance() : null;
        wms = HostServices.wms(context, policy != null ? policy : new PhoneWindowManager());
        if (ServiceManager.getService("lock_settings") == null) {
            // the host's lock settings, which the power statistics ask (a device with no credential)
            ServiceManager.addService("lock_settings", noCredentials());
        }
        // The system server's registry counts only when Part003Rest installed it in this boot
        // (a registry left by an earlier boot in the same process, e.g. an earlier test, is stale).
        if (!Part003Rest.installedFor(context)) {
            hooks.put(EStubType.oneplus_windowmanagerservice, OpWindowManagerService.getInstance());
            hooks.put(EStubType.oneplus_power_consumption_statistics, new OpPowerConsumpStats());
            hooks.put(EStubType.oneplus_apperror_dialog, new OpAppErrorDialog());
            hooks.put(EStubType.oneplus_batterystatsservice, new ExtBatteryStatsService());
            hooks.put(EStubType.oneplus_batteryoutlier, new BatteryOutlier());
            hooks.put(EStubType.oneplus_process_resident, new OpProcessResident());
            hooks.put(EStubType.oneplus_process_adj_control, new OpProcessAdjControl());
            hooks.put(EStubType.oneplus_applocker, new OpAppLocker());
            hooks.put(EStubType.oneplus_perf_manager, OnePlusPerfManager.getInstance());
            hooks.put(EStubType.oneplus_restartprocessmanager, OpRestartProcessManager.getInstance());
            hooks.put(EStubType.oneplus_memorytracker, OnePlusMemoryTracker.getInstance(context));
            hooks.put(EStubType.oneplus_skipdoframe, new OneplusPerfController(context));
            hooks.put(EStubType.oneplus_screenrotationimprovement, new OpScreenRotationImprovement(context));
            hooks.put(EStubType.oneplus_activitytaskmanagerservice, new OpActivityTaskManagerService());
            hooks.put(EStubType.oneplus_displaycontent, new OpDisplayContent());
            hooks.put(EStubType.oneplus_scenemode, new OnePlusSceneManager());
            hooks.put(EStubType.oneplus_fingerprint_acccelerate, new OpFingerprintAccelerate(context));
            hooks.put(EStubType.oneplus_game_shake, OnePlusGameShakeController.getInstance(context));
            hooks.put(EStubType.oneplus_batterystats_service, new OpBatteryStatsService(context));
            hooks.put(EStubType.oneplus_force_dark_controller, new OpForceDarkController());
            hooks.put(EStubType.oneplus_startingwindow, new OpStartingWindowManager());
            hooks.put(EStubType.oneplus_activitystarter, new OpActivityStarter());
            hooks.put(EStubType.oneplus_apprecord, AppRecordManagerService.getInstance());
            hooks.put(EStubType.oneplus_start_app_control, OnePlusStartAppControl.getInstance(context));
            hooks.put(EStubType.oneplus_background_freeze, new OpBGFrozen());
            hooks.put(EStubType.oneplus_quickreply, OpQuickReply.getInstance(context));
            hooks.put(EStubType.oneplus_screencompat, new OpScreenCompat(context));
            hooks.put(EStubType.oneplus_screenmode_service, new OpScreenModeService());
            hooks.put(EStubType.oneplus_highpowerdetect, new HighPowerDetector());
            if (OpFeatures.isSupport(new int[] {76})) {
                // 003rest's battery optimisation facade, which the start control and the freezer ask
                hooks.put(EStubType.oneplus_smart_power_control, OpSmartPowerControl.getInstance(context));
            }
            if (OnePlusSmartBoostManager.IN_USING) {
                hooks.put(EStubType.oneplus_smartboost, new SmartBoostManager());
            }
            OPBroadcast broadcast = new OPBroadcast();
            hooks.put(EStubType.oneplus_vip_broadcast, broadcast);
            broadcast.init();
            sOwn = new Registry(hooks);
            OneplusContextStub.init(sOwn);
            // the registry's start(): the OEM window manager binder
            OpWindowManagerService.getInstance().publish(context);
            Start.UP.add("binder oneplus_windowmanagerservice");
        }
    }

    @Override
    public void onBootPhase(int phase) {
        if (phase == SystemService.PHASE_ACTIVITY_MANAGER_READY) {
            BatteryStatsService bs = (BatteryStatsService) field(ams, "mBatteryStatsService");
            // OEM ActivityManagerService / ActivityTaskManagerService: the hooks get the host's services
            IOpActivityTaskManagerService opAtm = hook(EStubType.oneplus_activitytaskmanagerservice);
            if (opAtm != null) {
                opAtm.init(atm);
                opAtm.setWindowManager(wms);
            }
            IOpDisplayContent displayContent = hook(EStubType.oneplus_displaycontent);
            if (displayContent != null) {
                // the OEM DisplayContent's constructor: the default display's (a class of the host's own)
                try {
                    Object dc = HostServices.get(HostServices.get(wms, "mRoot"), "mDefaultDisplay");
                    for (Method init : IOpDisplayContent.class.getMethods()) {
                        if (init.getName().equals("init")) {
                            init.invoke(displayContent, wms, HostServices.get(dc, "mDisplay"), dc);
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            IOpAppLocker locker = hook(EStubType.oneplus_applocker);
            if (locker != null) {
                locker.initOpAppLocker(atm);
            }
            IOpMemoryTracker tracker = hook(EStubType.oneplus_memorytracker);
            if (tracker != null) {
                tracker.initAms(ams);
            }
            IOpForceDarkController dark = hook(EStubType.oneplus_force_dark_controller);
            if (dark != null) {
                dark.init(ams, atm, AppGlobals.getPackageManager());
            }
            IOpProcessAdjControl adj = hook(EStubType.oneplus_process_adj_control);
            if (adj != null) {
                try {
                    adj.init(mContext);
                } catch (Resources.NotFoundException e) {
                    // its lists are OEM framework resources (0x0502001e/1f), absent from the host
                    Slog.w(TAG, "process adj control: " + e.getMessage());
                }
            }
            IBatteryOutlier outlier = hook(EStubType.oneplus_batteryoutlier);
            if (outlier != null && bs != null) {
                outlier.initInstance(ams, bs);
            }
            IExtBatteryStatsService ext = hook(EStubType.oneplus_batterystatsservice);
            if (ext != null && bs != null) {
                ext.initInstance(bs, bs.getActiveStatistics(), (BatteryExternalStatsWorker) field(bs, "mWorker"));
            }
            ISmartBoost smartBoost = hook(EStubType.oneplus_smartboost);
            if (smartBoost != null) {
                smartBoost.initEnv(mContext);
            }
            IOpBGFrozen frozen = hook(EStubType.oneplus_background_freeze);
            if (frozen != null) {
                frozen.initInstance(ams, atm, AppGlobals.getPackageManager());
                OnePlusBackgroundFrozenPolicy.getInstance().initEnv(mContext, ams, atm);
            }
            IBroadcast vip = hook(EStubType.oneplus_vip_broadcast);
            if (vip != null) {
                vip.init(ams);
                vip.systemReady(mContext);
            }
            IOpStartAppControl startControl = hook(EStubType.oneplus_start_app_control);
            if (startControl != null) {
                startControl.initAms(ams);
            }
            if (hook(EStubType.oneplus_apprecord) != null) {
                // the package manager's part: every installed app gets its record
                AppRecordManagerService.getInstance().initAppRecord(mContext.getPackageManager(),
                        mContext.getPackageManager().getInstalledApplications(0));
            }
            IHighPowerDetector highPower = hook(EStubType.oneplus_highpowerdetect);
            if (highPower != null && bs != null) {
                // the detector makes OnePlusHighPowerDetector, which makes the background power controller
                highPower.initInstance(ams, mContext, bs);
                highPower.startMonitor();
            }
            // the OEM window manager inits the refresh-rate service ("opscreenmode", which it publishes)
            // and screen compat with itself
            IOpScreenModeService screenMode = hook(EStubType.oneplus_screenmode_service);
            if (screenMode != null) {
                try {
                    screenMode.init(wms, mContext);
                } catch (Resources.NotFoundException e) {
                    // its fixed-rate lists are OEM framework resources (0x05020029/2a), absent from the host
                    Slog.w(TAG, "screen mode: " + e.getMessage());
                    screenMode.publish();
                }
            }
            Object compat = hook(EStubType.oneplus_screencompat);
            if (compat instanceof OpScreenCompat) {
                ((OpScreenCompat) compat).init(wms);
            }
            IOpQuickReply quickReply = hook(EStubType.oneplus_quickreply);
            if (quickReply != null) {
                quickReply.setAMandWM(ams, wms);
            }
            IOpPowerConsumpStats opcs = hook(EStubType.oneplus_power_consumption_statistics);
            if (opcs != null && bs != null) {
                opcs.init(mContext, wms, bs, ams);
            }
            if (!hooks.isEmpty()) {
                // the registry's systemReady() for this part's entries
                OpRestartProcessManager.getInstance().systemReady(mContext);
                if (hook(EStubType.oneplus_apprecord) != null) {
                    AppRecordManagerService.getInstance().initEnv(mContext);
                }
                // the app switch manager (its registry entry, the ads helper, is not in the build yet)
                OPAppSwitchManagerService.getInstance().init(mContext, ams);
                IOnePlusPerfManager perf = hook(EStubType.oneplus_perf_manager);
                if (perf != null) {
                    perf.initOnlineConfig(mContext);
                }
                OnePlusGameShakeController.getInstance(mContext).initOnlineConfig();
                if (smartBoost != null) {
                    smartBoost.initOnlineConfig(mContext);
                }
                OpQuickReply.getInstance(mContext).systemReady();
            }
        } else if (phase == SystemService.PHASE_BOOT_COMPLETED && !hooks.isEmpty()) {
            // the registry's bootComplete()
            OpWindowManagerService.getInstance().bootComplete(mContext);
            OpQuickReply.getInstance(mContext).bootComplete();
            OnePlusDuallteManager.init(mContext);
            if (hook(EStubType.oneplus_smart_power_control) != null) {
                OpSmartPowerControl.getInstance(mContext).onBootComplete();
            }
            if (OpFeatures.isSupport(new int[] {229})) {
                OpSilent5G.init(mContext);
            }
        }
    }

    /** A lock settings service of a device without screen lock credentials: every call answers 0/false/null. */
    private static IBinder noCredentials() {
        Binder binder = new Binder();
        ILockSettings settings = (ILockSettings) Proxy.newProxyInstance(ILockSettings.class.getClassLoader(),
                new Class<?>[] {ILockSettings.class}, (proxy, method, args) -> {
                    Class<?> r = method.getReturnType();
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    return r == boolean.class ? Boolean.FALSE : r == int.class ? (Object) 0
                            : r == long.class ? (Object) 0L : null;
                });
        binder.attachInterface(settings, "com.android.internal.widget.ILockSettings");
        return binder;
    }

    @SuppressWarnings("unchecked")
    private static <T> T hook(EStubType type) {
        return (T) OneplusContextStub.queryInterface(type);
    }

    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            Slog.w(TAG, "no " + name + " in " + owner.getClass().getName(), e);
            return null;
        }
    }

    /** The registry of this part's hooks while the system server's own registry is not in the build. */
    static final class Registry implements IOneplusContextStub {
        private final EnumMap<EStubType, Object> mEntries;

        Registry(EnumMap<EStubType, Object> entries) {
            mEntries = entries;
        }

        @Override
        public Object queryInterface(EStubType eType) {
            return mEntries.get(eType);
        }

        @Override
        public void start(Context context) {
        }

        @Override
        public void systemReady() {
        }

        @Override
        public void bootComplete() {
        }

        @Override
        public void shutdown() {
        }
    }
}
