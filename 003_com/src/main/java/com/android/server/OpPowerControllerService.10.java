package com.android.server;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.OpBatteryStatsInjector;
import android.os.ShellCommand;
import android.os.UserHandle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.ArrayMap;
import android.util.OpFeatures;
import android.util.Slog;
import android.util.SparseBooleanArray;
import android.util.proto.ProtoOutputStream;
import com.android.server.power.OpPowerManager;
import com.android.server.power.OpPowerManagerInjector;
import com.android.server.wm.IOpPowerConsumpStats;
import com.android.server.wm.OpPowerConsumpStatsInjector;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.android.server.am.highpower.HighPowerDetectorInjector;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class OpPowerControllerService extends IOpPowerController.Stub {
	// To enable the debug log dynamically.
    private static boolean mDebugOneplus = DEBUG_ONEPLUS;
    private static boolean mDebugKmeans = false;
    private static boolean mDebugIdleStats = false;
    private static boolean mDebugSleepState = false;
	
    // Deep sleep whitelist
    private final ArrayMap<String, Integer> mDeepSleepWhitelistApps
        = new ArrayMap<String, Integer>();
    private int[] mDeepSleepWhitelistAppIdArray;
    private final SparseBooleanArray mDeepSleepWhitelistAppIds
            = new SparseBooleanArray();
    
    // Date format
    public static final DateTimeFormatter SIMPLE_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    
    private SensorManager mSensorManager;
    private OpAlarmManager mOpAlarmManager;
    private OpPowerManager mOpPowerManager;

    private WifiManager mWifiManager = null;
    private ConnectivityManager mConnectivityManager = null;
    private TelephonyManager mTelephonyManager = null;
    private ContentResolver mResolver;
    private boolean mListenToConnEvent = true;
    
    public enum PkgRestrictType {
        NA,
        ENABLE,
        DISABLE,
    }
    
    // Whether a restriction change is automatic or manual (debug)
    public enum PurposeType {
        NORMAL,
        DEBUG,
    }

    private boolean mSensorRestrict = false;

    // Sleep start and end times overridden from the shell
    private LocalDateTime mSleepStartOverridden;
    private LocalDateTime mSleepEndOverridden;
    
    private static boolean mAggressive = false;
    private static boolean mOnlineConfigEnabled = true;

	private static int mSleepState = 7788;

    // Configurable timeouts
    private static int mTimeOutAfterScreenOff = 75 * 60 * 1000;
    private static int mTimeOutBeforeUserAwake = 30 * 60 * 1000;
    
    private Context mContext;
    private MyHandler mHandler;
    private OnStartTetheringCallback mStartTetheringCallback;
    
    OverHeatingDiagnosis mOverHeatingDiagnosis;
    OnePlusSensorManager mOnePlusSensorManager;
    OnePlusChargingGuarder mOnePlusChargingGuarder;

    private Set<String> mOemDeviceIdleWhitelist, mAddedDeviceIdleWhitelist, mRemovedDeviceIdleWhitelist;
    
    class Shell extends ShellCommand {
        int userId = UserHandle.USER_SYSTEM;

        @Override
        public int onCommand(String cmd) {
            Slog.d("OpPowerControllerService", "onCommand: " + cmd);
            return onShellCommand(this, cmd);
        }

        @Override
        public void onHelp() {
            final PrintWriter pw = getOutPrintWriter();
            dumpHelp(pw);
        }
    }
    private long timeout = 5 * 1000;
    int onShellCommand(Shell shell, String cmd) {
        PrintWriter pw = shell.getOutPrintWriter();
        Slog.d("OpPowerControllerService", "onShellCommand: " + cmd);
        if ("aggressive".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                final long ident = Binder.clearCallingIdentity();
                try {
                    String opt = shell.getNextArg();
                    if (opt != null) {
                        shell.getNextArg();
                        if ("on".equals(opt)) {
                            Settings.System.putInt(mResolver, "doze_mode_policy", 1);
                            pw.println("Aggressive doze mode is on");
                        } else if ("off".equals(opt)) {
                            Settings.System.putInt(mResolver, "doze_mode_policy", 0);
                            pw.println("Aggressive doze mode is off");
                        }
                    } else {
                        pw.println("mAggressive=" + mAggressive);
                    }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if ("log".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                final long ident = Binder.clearCallingIdentity();
                try {
                final String opt = shell.getNextArg();
                if (opt != null) {
                    shell.getNextArg();
                    if ("on".equals(opt)) {
                        mDebugOneplus = true;
                        OPLogger.Slog.isLoggable = true;
                        pw.println("log is on");
                    } else if ("off".equals(opt)) {
                        mDebugOneplus = false;
                        OPLogger.Slog.isLoggable = false;
                        pw.println("log is off");
                    }
                } else {
                    pw.println("log state: " + mDebugOneplus);
                }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if ("onlineconfig".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                   android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                final long ident = Binder.clearCallingIdentity();
                try {
                final String opt = shell.getNextArg();
                if (opt != null) {
                    shell.getNextArg();
                    if ("on".equals(opt)) {
                        mOnlineConfigEnabled = true;
                        pw.println("OnlineConfig is turned on");
                    } else if ("off".equals(opt)) {
                        mOnlineConfigEnabled = false;
                        pw.println("OnlineConfig is turned off");
                    }
                } else {
                    pw.println("OnlineConfigEnabled: " + mOnlineConfigEnabled);
                }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if ("wakelocks".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                StringBuilder sb = new StringBuilder();
                //exclusive wakelocks stats dump
                HashMap<String,HashSet<String>> mExclusiveHashMap = OpPowerManagerInjector.getExclusiveWakeLock(false);
                sb.append("=====exclusive wakelocks=====\n");
                for(HashMap.Entry<String, HashSet<String>> entry: mExclusiveHashMap.entrySet()){
                    String key = entry.getKey();
                    HashSet<String> value = entry.getValue();
                    sb.append("packageName: " + key + '\n');
                    sb.append("tags: ");
                    for (String tag : value){
                        sb.append(tag + ", ");
                    }
                    sb.append('\n');
                }
                //network restrict wakelocks stats dump
                sb.append("\n=====net-restrict wakelocks=====\n");
                HashMap<String,HashSet<String>> mExclusiveHashMapNetwork = OpPowerManagerInjector.getExclusiveWakeLock(true);
                for(HashMap.Entry<String, HashSet<String>> entry: mExclusiveHashMapNetwork.entrySet()){
                    String key = entry.getKey();
                    HashSet<String> value = entry.getValue();
                    sb.append("packageNameForNet: " + key + '\n');
                    sb.append("tags: ");
                    for (String tag : value){
                        sb.append(tag + ", ");
                    }
                    sb.append('\n');
                }
                pw.println(sb);
            }
        } else if ("exclusive".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            
            synchronized (this) {
                String opt = shell.getNextArg();
                final long ident = Binder.clearCallingIdentity();
                try {
                if (opt != null) {
                    if ("on".equals(opt)) {
                        //enable exclusive wakelock check
                        OpPowerManagerInjector.enableExclusiveWakeLocks(false);
                    } else if ("off".equals(opt)) {
                        //disable exclusive wakelock check
                        OpPowerManagerInjector.disableExclusiveWakeLocks(false);
                    }
                }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if ("restrict".equals(cmd)) {
            if (!OpFeatures.isSupport(new int[]{117})) {
                pw.println("OP_FEATURE_RESRTICT_PKG_BASE_ON_NETWORK is not supported");
                return 0;
            }
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            
            synchronized (this) {
                String opt = shell.getNextArg();
                final long ident = Binder.clearCallingIdentity();
                try {
                if (opt != null) {
                    if ("query".equals(opt)) {
                        dumpRestrictInfo(false, pw);
                    } else if ("on".equals(opt)) {
                        pw.println("Manual enableRestriction to true(fully), so stop listening connectivity events");
                        mListenToConnEvent = false;
                        enableRestriction(PkgRestrictType.ENABLE, PurposeType.DEBUG);
                    } else if ("off".equals(opt)) {
                        pw.println("Manual enableRestriction to false, so stop listening connectivity events");
                        mListenToConnEvent = false;
                        enableRestriction(PkgRestrictType.DISABLE, PurposeType.DEBUG);
                    } else if ("listenback".equals(opt)) {
                        pw.println("listen back to connectivity events again....");
                        mListenToConnEvent = true;
                    } else if ("captive".equals(opt)) {
                        dumpRestrictInfo(true, pw);
                    }
                }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if (OpFeatures.isSupport(new int[]{69})
                && "usersleep".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                String opt = shell.getNextArg();
                final long ident = Binder.clearCallingIdentity();
                try {
                if (opt != null) {
                    if ("log".equals(opt)) {
                        opt = shell.getNextArg();
                        
                        if ("on".equals(opt)) {
                            mDebugKmeans = true;
                            mDebugIdleStats = true;
                            mDebugSleepState = true;
                            pw.println("mDebugKmeans, mDebugIdleStats, mDebugSleepState are turned on");
                            Slog.d("OpPowerControllerService", "mDebugKmeans, mDebugIdleStats, mDebugSleepState are turned on");
                        } else {
                            mDebugKmeans = false;
                            mDebugIdleStats = false;
                            mDebugSleepState = false;
                            pw.println("mDebugKmeans, mDebugIdleStats, mDebugSleepState are turned off");
                            Slog.d("OpPowerControllerService", "mDebugKmeans, mDebugIdleStats, mDebugSleepState are turned off");
                        }
                    } else if ("start".equals(opt)){
                        String date = shell.getNextArg();
                        String time = shell.getNextArg();
                        String dateFormat = date.concat(" ").concat(time);
                        try {
                            LocalDateTime ldt = LocalDateTime.parse(dateFormat, SIMPLE_DATE_FORMAT);
                            mSleepStartOverridden = ldt;
                            Slog.d("OpPowerControllerService", "mSleepStartOverridden: " + ldt);
                            scheduleNextAlarmIfNeededLocked();
                            pw.println("User sleep time is overrided!");
                        } catch (DateTimeParseException dtpe) {
                            pw.println("Invalid date format!!!");
                        }
                    } else if ("end".equals(opt)) {
                        String date = shell.getNextArg();
                        String time = shell.getNextArg();
                        String dateFormat = date.concat(" ").concat(time);
                        try {
                            LocalDateTime ldt = LocalDateTime.parse(dateFormat, SIMPLE_DATE_FORMAT);
                            mSleepEndOverridden = ldt;
                            Slog.d("OpPowerControllerService", "mSleepEndOverridden: " + ldt);
                            scheduleNextAlarmIfNeededLocked();
                            pw.println("User awake time is overrided!");
                        } catch (DateTimeParseException dtpe) {
                            pw.println("Invalid date format!!!");
                        }
                    } else if ("reset".equals(opt)) {
                        mSleepState = 7788;
                        mHandler.obtainMessage(7788).sendToTarget();

                        mSleepStartOverridden = null;
                        mSleepEndOverridden = null;
                        
                        mTimeOutAfterScreenOff = 75 * 60 * 1000;
                        mTimeOutBeforeUserAwake = 30 * 60 * 1000;
                        scheduleNextAlarmIfNeededLocked();
                    } else if ("timeoutAfterScreenOff".equals(opt)) {
                        opt = shell.getNextArg();
                        if (opt != null) {
                            int timeout = Integer.parseInt(opt);
                            if (timeout >= 0) {
                                mTimeOutAfterScreenOff = timeout;
                                pw.println("mTimeOutAfterScreenOff=" + mTimeOutAfterScreenOff);
                            } else {
                                pw.println("Invalid value: " + opt);
                            }
                        } else {
                            pw.println("Option cannot be null!");
                        }
                    } else if ("timeoutBeforeUserAwake".equals(opt)) {
                        opt = shell.getNextArg();
                        if (opt != null) {
                            int timeout = Integer.parseInt(opt);
                            if (timeout >= 0) {
                                mTimeOutBeforeUserAwake = timeout;
                                pw.println("mTimeOutBeforeUserAwake=" + mTimeOutBeforeUserAwake);
                            } else {
                                pw.println("Invalid value: " + opt);
                            }
                        } else {
                            pw.println("Option cannot be null!");
                        }
                    } else if ("opsm".equals(opt)) {
                        final String op = shell.getNextArg();
                        if ("on".equals(op)) {
                            enterOPSMIfAppropriated(true);
                        } else if ("off".equals(op)) {
                            leaveOPSM();
                        } else {
                            pw.println("Unknown option: " + opt);
                        }
                    } else if ("sensor".equals(opt)) {
                        final String op = shell.getNextArg();
                        if ("on".equals(op)) {
                            if(mSensorManager != null) {
                                mSensorManager.leaveOPSM();
                            }
                        } else if ("off".equals(op)) {
                            if(mSensorManager != null) {
                                mSensorManager.enterOPSM();
                            }
                        } else {
                            pw.println("Unknown option: " + opt);
                            pw.println("Please use on/off");
                        }
                    } else if ("sensor_restrict".equals(opt)) {
                        final String op = shell.getNextArg();
                        if ("enable".equals(op)) {
                            mSensorRestrict = true;
                        } else if ("disable".equals(op)) {
                            mSensorRestrict = false;
                        } else {
                            pw.println("SensorRestrict = " + mSensorRestrict);
                        }
                    } else if ("bluetooth".equals(opt)) {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter == null) {
                            pw.println("No bluetooth service");
                            return 0;
                        }
                        final String op = shell.getNextArg();
                        if ("enable".equals(op)) {
                            Settings.Global.putInt(mResolver,
                                    Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 1);
                            adapter.enable();
                        } else if ("disable".equals(op)) {
                            Settings.Global.putInt(mResolver,
                                    Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 0);
                            adapter.disable(false);
                        } else {
                            pw.println("Bluetooth = " + (adapter.isEnabled() ? "on" : "off"));
                            int state = Settings.Global.getInt(mResolver,
                                    Settings.Global.BLE_SCAN_ALWAYS_AVAILABLE, 0);
                            pw.println("BluetoothBle = " + (state == 1 ? "on" : "off"));
                        }
                    }
                } else {
                    dumpUseSleep(pw);
                }
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            }
        } else if (OpFeatures.isSupport(new int[]{133})
                && "overheat".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                String opt = shell.getNextArg();
                if (opt != null) {
                    final long ident = Binder.clearCallingIdentity();
                    try {
                    if ("enable".equals(opt)) {
                        mOverHeatingDiagnosis.setMonitorEnabled(true);
                    } else if ("disable".equals(opt)) {
                        mOverHeatingDiagnosis.setMonitorEnabled(false);
                    } else if ("number".equals(opt)) {
                        opt = shell.getNextArg();
                        mOverHeatingDiagnosis.setMonitorNum(Integer.parseInt(opt));
                    } else if ("temper".equals(opt)) {
                        opt = shell.getNextArg();
                        mOverHeatingDiagnosis.setMonitorTemp(Integer.parseInt(opt));
                    } else if ("period".equals(opt)) {
                        opt = shell.getNextArg();
                        mOverHeatingDiagnosis.setMonitorPeriod(Long.parseLong(opt));
                    } else if ("force-monitor".equals(opt)) {
                        opt = shell.getNextArg();
                        if ("enable".equals(opt)) {
                            mOverHeatingDiagnosis.setMonitorForced(true);
                        } else if ("disable".equals(opt)) {
                            mOverHeatingDiagnosis.setMonitorForced(false);
                        } else {
                            pw.println("Unknown option: overheat force-monitor " + opt);
                            pw.println("Please enter overheat force-monitor [enable|disable]");
                        }
                    } else if ("monitor".equals(opt)) {
                        opt = shell.getNextArg();
                        if ("start".equals(opt)) {
                            mOverHeatingDiagnosis.startMonitor();
                        } else if ("update".equals(opt)) {
                            mOverHeatingDiagnosis.updateMonitor();
                        } else if ("end".equals(opt)) {
                            mOverHeatingDiagnosis.endMonitor();
                        } else {
                            pw.println("Unknown option: overheat monitor " + opt);
                            pw.println("Please enter overheat monitor [start|update|end]");
                        }
                    } else if ("onlineconfig".equals(opt)) {
                        opt = shell.getNextArg();
                        if ("enable".equals(opt)) {
                            mOverHeatingDiagnosis.setOnlineConfig(true);
                        } else if ("disable".equals(opt)) {
                            mOverHeatingDiagnosis.setOnlineConfig(false);
                        } else {
                            pw.println("Unknown option: overheat onlineconfig " + opt);
                            pw.println("Please enter overheat onlineconfig [enable|disable]");
                        }
                    } else if ("bugreport".equals(opt)) {
                        opt = shell.getNextArg();
                        if ("enable".equals(opt)) {
                            mOverHeatingDiagnosis.setBugreport(true);
                        } else if ("disable".equals(opt)) {
                            mOverHeatingDiagnosis.setBugreport(false);
                        } else {
                            pw.println("Unknown option: overheat bugreport " + opt);
                            pw.println("Please enter overheat bugreport [enable|disable]");
                        }
                    } else if ("mdm".equals(opt)) {
                        opt = shell.getNextArg();
                        if ("enable".equals(opt)) {
                            mOverHeatingDiagnosis.setMDM(true);
                        } else if ("disable".equals(opt)) {
                            mOverHeatingDiagnosis.setMDM(false);
                        } else {
                            pw.println("Unknown option: overheat mdm " + opt);
                            pw.println("Please enter overheat mdm [enable|disable]");
                        }
                    } else if ("critical_cpu".equals(opt)) {
                        opt = shell.getNextArg();
                        mOverHeatingDiagnosis.setCriticalCpu(Integer.parseInt(opt));
                    } else {
                        pw.println("Unknown option: overheat " + opt);
                    }
                    } finally {
                        Binder.restoreCallingIdentity(ident);
                    }
                } else {
                    mOverHeatingDiagnosis.dump(pw);
                    pw.println("**** OverHeat Diagnosis Records ****");
                    dumpDiagnosisRecords(pw, "/data/system/power/diagnosis_heating.txt");
                }
            }
        } else if ("opsensormanager".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                String opt = shell.getNextArg();
                if (opt != null) {
                    final long ident = Binder.clearCallingIdentity();
                    try {
                    if ("disable".equals(opt)) {
                        String uid = shell.getNextArg();
                        mSensorManager.setSensorAccessState(Integer.parseInt(uid), false);
                    } else if ("enable".equals(opt)) {
                        String uid = shell.getNextArg();
                        mSensorManager.setSensorAccessState(Integer.parseInt(uid), true);
                    } else {
                        pw.println("Unknown option: opsensormanager " + opt);
                    }
                    } finally {
                        Binder.restoreCallingIdentity(ident);
                    }
                } else {
                    mOnePlusSensorManager.dump(pw);
                }
            }
        } else if ("opcg".equals(cmd) && OpFeatures.isSupport(new int[]{269})) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            synchronized (this) {
                String opt = shell.getNextArg();
                if (opt != null) {
                    final long ident = Binder.clearCallingIdentity();
                    try {
                    if ("disable".equals(opt)) {
                        mOnePlusChargingGuarder.disableCharging();
                    } else if ("enable".equals(opt)) {
                        mOnePlusChargingGuarder.enableCharging();
                    } else if ("setSleepTime".equals(opt)) {
                        String sleepStartTime = shell.getNextArg();
                        mOnePlusChargingGuarder.setDeepSleepStart(Long.parseLong(sleepStartTime));
                    } else if ("setDurationTime".equals(opt)) {
                        String durationTime = shell.getNextArg();
                        mOnePlusChargingGuarder.setDeepSleepDuration(Long.parseLong(durationTime));
                    } else if ("notification".equals(opt)) {
                        mOnePlusChargingGuarder.testNotification();
                    } else {
                        pw.println("  opcg");
                        pw.println("    Print the information of charging guarder.");
                        pw.println("  opcg [enable|disable]");
                        pw.println("    Enable or disable charging port.");
                        pw.println("  setSleepTime <value>");
                        pw.println("    Configure the time of sleep start time.");
                        pw.println("  setDurationTime <value>");
                        pw.println("    Configure the time of sleep duration time.");
                    }
                    } finally {
                        Binder.restoreCallingIdentity(ident);
                    }
                } else {
                    mOnePlusChargingGuarder.dump(pw);
                }
            }
        } else if ("standby".equals(cmd)) {
            pw.println("**** Standby Diagnosis Records ****");
            dumpDiagnosisRecords(pw, "/data/system/power/diagnosis_standby.txt");
        } else if ("deepsleepwhitelist".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            String opt = shell.getNextArg();
            if (opt != null) {
                if ("update".equals(opt)) {
                    opt = shell.getNextArg();
                    if (opt != null) {
                        Slog.d("OpPowerControllerService", "deepsleepwhitelist update to " + opt);
                        pw.println("deepsleepwhitelist update to " + opt);
                        String [] splitPkg = opt.split(",");
                        for (int i = 0; i < splitPkg.length; i++) {
                            try {
                                addPackageToWhitelist(splitPkg[i]); 
                            } catch (PackageManager.NameNotFoundException e) {
                                pw.println("pkg: " + splitPkg[i] + " is not found");
                            }
                        }
                        mDeepSleepWhitelistAppIdArray = buildAppIdArray(null, mDeepSleepWhitelistApps,
                                mDeepSleepWhitelistAppIds);
                        mOpAlarmManager.setDeepSleepWhitelist(mDeepSleepWhitelistAppIdArray);
                        mOpPowerManager.setDeepSleepWhitelist(mDeepSleepWhitelistAppIdArray);  
                    }
                } else if ("get".equals(opt)) {
                    Slog.d("OpPowerControllerService", "mDeepSleepWhitelistAppIds:" + Arrays.toString(mDeepSleepWhitelistAppIdArray));
                    pw.println("WhitelistAppIdArray: " + Arrays.toString(mDeepSleepWhitelistAppIdArray));
                } else if ("clean".equals(opt)) {
                    Slog.d("OpPowerControllerService", "deepsleepwhitelist clean up to empty");
                    mOpAlarmManager.setDeepSleepWhitelist(new int[0]);
                    mOpPowerManager.setDeepSleepWhitelist(new int[0]);  
                }
            }
        } else if ("idle_whitelist".equals(cmd)) {
            pw.println("*** DeviceIdle whitelist ***");
            printStringList(mOemDeviceIdleWhitelist, pw);
            pw.println("*** Added whitelist ***");
            printStringList(mAddedDeviceIdleWhitelist, pw);
            pw.println("*** Removed whitelist ***");
            printStringList(mRemovedDeviceIdleWhitelist, pw);
        } else if ("wifi".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            String opt = shell.getNextArg();
            if (opt != null) {
                boolean enable = false;
                if ("enable".equals(opt)) {
                    enable = true;
                } else if ("disable".equals(opt)) {
                    enable = false;
                } else if ("query".equals(opt)) {
                    if (mWifiManager != null) {
                        pw.println(mWifiManager.isWifiEnabled());
                        Slog.d("OpPowerControllerService", "mWifiManager.isWifiEnabled()=" + mWifiManager.isWifiEnabled());
                    }
                    return 0;
                } else {
                    pw.println("Unknown option");
                    return 0;
                }
                final long ident = Binder.clearCallingIdentity();
                try {
                Slog.d("OpPowerControllerService", "setWifiEnabled to " + enable);
                pw.println("WiFi is " + (enable ? "enabled" : "disabled"));
                mWifiManager.setWifiEnabled(enable);
                } finally {
                    Binder.restoreCallingIdentity(ident);
                }
            } else {
                pw.println("Please enter wifi option. [enable|disable|query]");
            }
        } else if ("tether".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            if (!mConnectivityManager.isTetheringSupported()) {
                pw.println("Tethering is not supported");
                return 0;
            }
            final String[] tetheredIfaces =
                mConnectivityManager.getTetheredIfaces();
            String opt = shell.getNextArg();
            if (opt != null) {
                boolean enable = false;
                if ("enable".equals(opt)) {
                    enable = true;
                } else if ("disable".equals(opt)) {
                    enable = false;
                } else if ("query".equals(opt)) {
                    pw.println(Arrays.toString(tetheredIfaces));
                    return 0;
                } else {
                    pw.println("Unknown option");
                    return 0;
                }
                if (enable) {
                    mConnectivityManager.startTethering(ConnectivityManager.TETHERING_WIFI, false /* showProvisioningUi */,
                            mStartTetheringCallback);
                    mConnectivityManager.startTethering(ConnectivityManager.TETHERING_BLUETOOTH, false /* showProvisioningUi */,
                            mStartTetheringCallback);
                } else {
                    for (String s : tetheredIfaces) {
                        int type = ifaceNameToType(s);
                        Slog.d("OpPowerControllerService", "Tether interface = " + s + ", type = " + type);
                        mConnectivityManager.stopTethering(ifaceNameToType(s));
                    }
                }
            } else {
                pw.println("Please enter tether option. [enable|disable|query]");
            }
        } else if ("data".equals(cmd)) {
            mContext.enforceCallingOrSelfPermission(
                    android.Manifest.permission.DEVICE_POWER, null);
            String opt = shell.getNextArg();
            if (opt != null) {
                boolean enable = false;
                if ("enable".equals(opt)) {
                    enable = true;
                } else if ("disable".equals(opt)) {
                    enable = false;
                } else if ("query".equals(opt)) {	
                    pw.println(mTelephonyManager.getDataEnabled());
                    Slog.d("OpPowerControllerService", "TelephonyManager.getDataEnabled()=" + mTelephonyManager.getDataEnabled());
                    return 0;
                } else {
                    pw.println("Unknown option");
                    return 0;
                }
                final boolean isDataEnabled = mTelephonyManager.getDataEnabled();
                Slog.d("OpPowerControllerService", "isDataEnabled=" + isDataEnabled + ", setDataEnabled to " + enable);
                pw.println("Data is " + (enable ? "enabled" : "disabled"));
                enableDisableData(enable);
            } else {
                pw.println("Please enter data option. [enable|disable|query]");
            }
        } else if (OpFeatures.isSupport(new int[]{69}) && "test".equals(cmd)) {
            if (mDebugOneplus) {
                String opt = shell.getNextArg();
                if (opt != null) {
                    if ("notification".equals(opt)) {
                        mHandler.obtainMessage(9).sendToTarget();
                    } else {
                        pw.println("Unknown option");
                        return 0;
                    }
                } else {
                    pw.println("Please enter data option. [enable|disable|query]");
                }
            }
        } else if (OpFeatures.isSupport(new int[]{76}) &&
                "smartcontrol".equals(cmd)) {
            OpSmartPowerControl opSmartPowerControl = (OpSmartPowerControl)
                    OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_smart_power_control);
            if (mDebugOneplus && opSmartPowerControl != null) {
                String opt = shell.getNextArg();
                if (opt == null) {
                    opSmartPowerControl.shellCommand(pw);
                    return 0;
                } else if (!"deepclean".equals(opt)) {
                    pw.println("Unknown option");
                    return 0;
                }
                opSmartPowerControl.dumpDeepCleanWhitelist(pw);
            }
            return -1;
        } else if (OpFeatures.isSupport(new int[]{222})
                && "latestdaily".equals(cmd)) {
            String opt = shell.getNextArg();
            if (opt == null) {
                pw.println("Unknown option");
                return 0;
            } else if ("config".equals(opt)) {
                dumpDailyProtoConfig("[shell] ", pw);
            } else if ("plain".equals(opt)) {
                boolean hasDailyData = OpBatteryStatsInjector.dumpLatestDailyInfo(pw,
                        256, null);
                Slog.d("OpPowerControllerService", "hasContent = " + hasDailyData);
            } else if ("proto".equals(opt)) {
                final ProtoOutputStream proto = new ProtoOutputStream(shell.getOutFileDescriptor());
                boolean hasDailyData = OpBatteryStatsInjector.dumpLatestDailyInfo(null,
                        128, proto);
                Slog.d("OpPowerControllerService", "hasContent = " + hasDailyData);
            }
        } else if ("BGC".equals(cmd)) {
            String opt = shell.getNextArg();
            IHighPowerDetector.BGCOrderType order = IHighPowerDetector.BGCOrderType.fromString(opt);
            if(order == null) {
                order = IHighPowerDetector.BGCOrderType.BG;
            }
            HighPowerDetectorInjector.dumpBGCStats(pw,order);
        } else if ("Qcommand".equals(cmd)) {
            String opt = shell.getNextArg();
            if (opt != null) {
                if ("OPCS-resetClean".equals(opt)) {
                    if (OpFeatures.isSupport(new int[]{130})) {
                        OpPowerConsumpStatsInjector.resetClean(pw);
                    }
                } else if ("OPCS-getResult".equals(opt)) {
                    if (OpFeatures.isSupport(new int[]{130})) {
                        opt = shell.getNextArg();
                        IOpPowerConsumpStats.OrderType order = IOpPowerConsumpStats.OrderType.fromString(opt);
                        order = order != null ? order : IOpPowerConsumpStats.OrderType.BY_DROP;
                        OpPowerConsumpStatsInjector.getResult(pw, order);
                    }
                } else if ("BGC-resetClean".equals(opt)) {
                    if (OpFeatures.isSupport(new int[]{82})) {
                        HighPowerDetectorInjector.resetClean(pw);
                    }
                } else if ("BGC-getResult".equals(opt)) {
                    if (OpFeatures.isSupport(new int[]{82})) {
                        opt = shell.getNextArg();
                        IHighPowerDetector.BGCOrderType order = IHighPowerDetector.BGCOrderType.fromString(opt);
                        if (order == null) {
                            order = IHighPowerDetector.BGCOrderType.BG;
                        }
                        HighPowerDetectorInjector.getResult(pw, order);
                    }
                } else {
                    pw.println("Unknown option - Qcommand");
                    return 0;
                }
            } else {
                pw.println("Unknown option - Qcommand");
                return 0;
            }
        } else if ("dumpPkgStatInfo".equals(cmd)) {
            String opt = shell.getNextArg();
            OpPowerConsumpStatsInjector.dumpPkgStatInfo(opt);
        } else {
            return shell.handleDefaultCommands(cmd);
        }
        return 0;
    }
}
