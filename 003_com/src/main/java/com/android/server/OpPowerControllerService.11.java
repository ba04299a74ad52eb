package com.android.server;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.INetworkManagementService;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.os.ShellCallback;
import android.os.ShellCommand;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.telephony.TelephonyManager;
import android.util.OpFeatures;
import android.util.Slog;
import com.android.internal.util.DumpUtils;
import com.android.server.am.OpStartAppControlInjector;
import com.android.server.power.OpPowerManagerInjector;
import com.android.server.power.utils.OPFirewallRule;
import com.android.server.power.utils.OPFirewallUtils;
import com.android.server.wm.OpPowerConsumpStatsInjector;
import com.ixlalor.android.power.IOpPowerController;
import com.ixlalor.android.server.am.highpower.HighPowerDetectorInjector;
import com.ixlalor.android.server.am.highpower.IHighPowerDetector;
import com.ixlalor.android.server.power.StandbyDetectInjector;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpPowerControllerService extends IOpPowerController.Stub {

    private static boolean mDebugOneplus = DEBUG_ONEPLUS;
    public static final DateTimeFormatter SIMPLE_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final DateTimeFormatter SIMPLE_TIME_FORMAT = DateTimeFormatter.ISO_LOCAL_TIME;
    private WifiManager mWifiManager = null;
    private TelephonyManager mTelephonyManager = null;
    /**
     * It starts as NA. inform1stLightIdle acts only on ENABLE.
     */
    private PkgRestrictType mIsUnderRestriction = PkgRestrictType.NA;
    private boolean mIsAfter1stLightIdle = false;
    private Context mContext;

    private INetworkManagementService mNetworkManagementService;
    private boolean mInitFirewallList = false;
    /**
     * mIsApplyFirewallRule on each entry lets the relief pass undo only what the restricted pass
     * set.
     */
    private ArrayList<FirewallInfo> mFirewallList = new ArrayList<>();
    private IHighPowerDetector.RestrictType mRestrictType = IHighPowerDetector.RestrictType.NA;

    public enum PkgRestrictType {
        NA,
        ENABLE,
        DISABLE
    }

    private int mOPSMEnabled;
    private boolean mUserSleep = true;
    private boolean mOPSMActive;
    private boolean mIsCharging;
    private boolean mSensorRestrict = false;
    private boolean mBluetoothRestrict = true;
    private LocalDateTime mSleepStartOverridden;
    private LocalDateTime mSleepEndOverridden;
    private LocalDateTime mLastEnterOpsmTime;
    private LocalDateTime mLastExitOpsmTime;
    private int mDozeState = 0;
    private boolean mSavedWifiState;
    private boolean mSavedBluetoothState;
    private int mSavedBleScanAlwaysAvailable;
    private boolean mSavedDataState;
    private String[] mSavedTetheredIfaces;
    // 7788 = STATE_AWAKE
    private static int mSleepState = 7788;
    private static int mMaxIdleItems;
    private static int mMinIdleLength;
    private static int mMaxIdleLength;
    private static int mMinIdleItems;
    private static int mMinRecordTime;
    private static double mCoefVar;
    private static int mActivationCount;
    private static int mTimeOutAfterScreenOff = 4500000;
    private static int mTimeOutBeforeUserAwake = 1800000;
    private IdleStats mIdleStats;
    private LocalDateTime mScreenOffStart;
    OverHeatingDiagnosis mOverHeatingDiagnosis;

    /**
     * Commands are passed to the outer onShellCommand(Shell, String). userId starts as the system
     * user, and dumpInternal sets the same value.
     */
    class Shell extends ShellCommand {
        int userId = UserHandle.USER_SYSTEM;
        @Override
        public int onCommand(String cmd) {
            Slog.d("OpPowerControllerService","onCommand: "+cmd);
            return OpPowerControllerService.this.onShellCommand(this, cmd);
        }

        @Override
        public void onHelp() {
            final PrintWriter pw = getOutPrintWriter();
            dumpHelp(pw);
        }
    }

    /**
     * Each rule's dumpInfo output is joined with no separator. A null list gives one marker line,
     * and an empty list gives an empty string.
     */
    private String dumpFirewallRules(List<OPFirewallRule> fwRules,String prefix) {
        StringBuilder builder = new StringBuilder();
        if (fwRules != null) {
            for (int i =0; i < fwRules.size(); i++) {
                builder.append(fwRules.get(i).dumpInfo(prefix));
            }
        } else {
            builder.append(prefix + " OPFirewallRule is null");
        }
        return builder.toString();
    }

    // Applies or relieves the firewall rules for the packages in mFirewallList.
    private void applyGMSFirewallLocked(boolean restricted) {
        if (mDebugOneplus) {
            Slog.d("OpPowerControllerService", "applyGMSFirewallLocked : " + restricted);
        }

        if (mDebugOneplus) {
            //do data dump before handle firewall.
            Slog.d("OpPowerControllerService", dumpFirewallRules(OPFirewallUtils.selectAllFirewallRules(mContext),"all"));
        }
        // The list may not have been initialized yet, so try again here.
        if (!mInitFirewallList) {
            // This is retried on every call until initFirewallList returns true. Until then the
            // loops below walk whatever mFirewallList holds, and do nothing if it is empty.
            mInitFirewallList = initFirewallList();

            if (mDebugOneplus) {
                Slog.d("OpPowerControllerService", "re-init FirewallList again, mInitFirewallList: " + mInitFirewallList);
            }
        }

        if (restricted) {
            for (int i = 0; i < mFirewallList.size(); i++) {
                OPFirewallRule fwRule;
                fwRule = OPFirewallUtils.selectFirewallRuleByPkg(mContext, mFirewallList.get(i).mPkg);
                // A non-null rule from OPFirewallUtils for this package means the package is left
                // alone. This pass never overwrites a stored rule.
                if (fwRule != null ) {
                    if (mDebugOneplus) {
                        Slog.d("OpPowerControllerService", "oops, observe user ever modify OPFirewallRule on pkg: " + mFirewallList.get(i).mPkg + ", so skip apply...");
                    }
                } else {
                    if (mDebugOneplus) {
                        Slog.d("OpPowerControllerService", "apply OPFirewallRule on pkg: " + mFirewallList.get(i).mPkg);
                    }                    
                    // The flag is set before any network call, so a package counts as applied even
                    // when mNetworkManagementService is null or a call throws. The relief pass
                    // will then still try to reset it.
                    mFirewallList.get(i).mIsApplyFirewallRule = true;
                    if (mNetworkManagementService != null) {
                        try {
                            mNetworkManagementService.setFirewallUidRule(0, mFirewallList.get(i).mUid,
                                    2);
                            // The same rule goes to a second uid, built by UserHandle.getUid from
                            // 999 and the package uid. Both uids always change together.
                            mNetworkManagementService.setFirewallUidRule(0,
                                    UserHandle.getUid(999,mFirewallList.get(i).mUid),
                                    2);                            
                        } catch (IllegalStateException err) {
                            Slog.e("OpPowerControllerService", "IllegalStateException error message: " + err );
                        } catch (RemoteException err) {
                            Slog.e("OpPowerControllerService", "RemoteException error message: " + err );
                        }
                    } else {
                        if (mDebugOneplus) {
                            Slog.d("OpPowerControllerService", "mNetworkManagementService == null");
                        }
                    }
                }
            }
            if (mDebugOneplus) {
                String tag_apply = "after restricted, all";
                //do data dump after handle firewall.
                Slog.d("OpPowerControllerService",dumpFirewallRules(OPFirewallUtils.selectAllFirewallRules(mContext),tag_apply));
            }                
        } else {
            for (int i = 0; i < mFirewallList.size(); i++) {
                // Only packages marked in the restricted pass are relieved. Any other package
                // keeps whatever rule it already has.
                if (mFirewallList.get(i).mIsApplyFirewallRule) {
                    OPFirewallRule fwRule;
                    // The flag is cleared before the stored-rule check, so each apply is relieved
                    // at most once. This holds even when the relief is skipped or the call fails.
                    mFirewallList.get(i).mIsApplyFirewallRule = false;
                    fwRule = OPFirewallUtils.selectFirewallRuleByPkg(mContext, mFirewallList.get(i).mPkg);
                    if (fwRule != null) {
                        if (mDebugOneplus) {
                            Slog.d("OpPowerControllerService", "oops, observe user ever modify OPFirewallRule on pkg: " + mFirewallList.get(i).mPkg + ", so skip relief...");
                        }
                    } else {
                        if (mDebugOneplus) {
                            Slog.d("OpPowerControllerService", "relief OPFirewallRule on pkg: " + mFirewallList.get(i).mPkg);
                        }
                        if (mNetworkManagementService != null) {
                            try {
                                // Value 1 here pairs with value 2 from the restricted branch, on
                                // the same chain argument 0 and the same two uids.
                                mNetworkManagementService.setFirewallUidRule(0,
                                        mFirewallList.get(i).mUid, 1);
                                mNetworkManagementService.setFirewallUidRule(0,
                                        UserHandle.getUid(999,mFirewallList.get(i).mUid),
                                        1);
                            } catch (RemoteException err) {
                                if (mDebugOneplus) {
                                    Slog.e("OpPowerControllerService", "RemoteException error message: " + err );
                                }
                            }
                        } else {
                            if (mDebugOneplus) {
                                Slog.d("OpPowerControllerService", "mNetworkManagementService == null");
                            }
                        }
                    }
                } else {
                    if (mDebugOneplus) {
                        Slog.d("OpPowerControllerService", "oops, not ever apply OPFirewallRule before on pkg: " + mFirewallList.get(i).mPkg + ", so skip relief");
                    }
                }
            }
            if (mDebugOneplus) {
                String tag_relief = "after relief, all";
                //do data dump after handle firewall.
                Slog.d("OpPowerControllerService",dumpFirewallRules(OPFirewallUtils.selectAllFirewallRules(mContext),tag_relief));
            }
        }
    }

    // Returns 6 for wigig, 0 for wifi, 1 for usb, 2 for bluetooth, -1 otherwise.
    private int ifaceNameToType(String iface) {
        // Wifi patterns are tested first, so a name matching several lists takes the first match.
        // Only the wifi-matching name equal to the property value, by default "wigig0", is classed
        // as wigig.
        if (matchesDownstreamRegexs(iface, tetherableWifiRegexs)) {
            final String wigigIface = SystemProperties.get("vendor.wigig.interface", "wigig0");
            if (wigigIface.equals(iface)) {
                return 6;
            } else {
                return 0;
            }
        } else if (matchesDownstreamRegexs(iface, tetherableUsbRegexs)) {
            return 1;
        } else if (matchesDownstreamRegexs(iface, tetherableBluetoothRegexs)) {
            return 2;
        }
        return -1;
    }

    /**
     * String.matches must match the whole name, not a substring. A null array throws
     * NullPointerException.
     */
    private static boolean matchesDownstreamRegexs(String iface, String[] regexs) {
        for (String regex : regexs) {
            if (iface.matches(regex)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ifaceNameToType reads these arrays without null checks, so they must be set before it runs.
     */
    private String[] tetherableUsbRegexs;
    private String[] tetherableWifiRegexs;
    private String[] tetherableBluetoothRegexs;

    public void dump(FileDescriptor fd, final PrintWriter pw, String[] args) {
        dumpInternal(fd, pw, args);
    }

    /**
     * Every invocation runs in a fresh Shell, so no state carries over between commands.
     */
    @Override
    public void onShellCommand(FileDescriptor in, FileDescriptor out,
            FileDescriptor err, String[] args, ShellCallback callback,
            ResultReceiver resultReceiver) {
        (new Shell()).exec(this, in, out,
                err, args, callback, resultReceiver);
    }

    public void acquireNetworkTemp() {
        // Without feature 69 the call returns before the permission check.
        if (!OpFeatures.isSupport(new int[] { 69 })) {
            return;
        }
        OPLogger.Slog.d("OpPowerControllerService", "acquireNetworkTemp");
        // The permission is checked before the identity is cleared, so it is tested against the
        // real caller. The finally block restores the identity even if the internal call throws.
        mContext.enforceCallingOrSelfPermission("android.permission.DEVICE_POWER", null);
        final long ident = Binder.clearCallingIdentity();
        try {
            acquireNetworkTempInternal();
        } finally {
            Binder.restoreCallingIdentity(ident);
        }
    }

    public synchronized void inform1stLightIdle() {
        // Only the system uid may report this.
        if (Binder.getCallingUid() != 1000) {
            return;
        }
        Slog.v("OpPowerControllerService", "Update mIsAfter1stLightIdle to true, mIsUnderRestriction="
                + mIsUnderRestriction.toString());
        mIsAfter1stLightIdle = true;
        // Exclusive wake locks and the GMS restriction are tightened only when both conditions
        // hold. Otherwise only the flag changes.
        if (mIsUnderRestriction == PkgRestrictType.ENABLE && mRestrictType == IHighPowerDetector.RestrictType.FULLY) {
            OpPowerManagerInjector.disableExclusiveWakeLocks(true);
            OpStartAppControlInjector.updateGMSRestrict(true);
        }
    }

    public void informDeviceActive() {
        // Only the system uid may report this.
        if (Binder.getCallingUid() != 1000) {
            return;
        }
        Slog.v("OpPowerControllerService", "Update mIsAfter1stLightIdle to false");
        // Unlike inform1stLightIdle, this undo runs on every call from the system uid, whatever
        // the restriction state.
        mIsAfter1stLightIdle = false;
        OpPowerManagerInjector.enableExclusiveWakeLocks(true);
        OpStartAppControlInjector.updateGMSRestrict(false);
    }

    /**
     * Arguments are scanned in order. "-h" prints help and "-a" is skipped. Any other dash option
     * stops with a message. The first non-option argument hands it and all later ones to a Shell,
     * and no report is printed.
     */
    void dumpInternal(FileDescriptor fd, final PrintWriter pw, String[] args) {
        if (!DumpUtils.checkDumpPermission(mContext, "OpPowerControllerService", pw)) return;
        int opt = 0;
        if (args != null) {
            int userId = UserHandle.USER_SYSTEM;
            for (; opt < args.length; opt++) {
                String cmd = args[opt];
                if ("-h".equals(cmd)) {
                    dumpHelp(pw);
                    return;
                } else if ("-a".equals(cmd)) {
                    // Ignore
                } else if (cmd.length() > 0 && cmd.charAt(0) == '-') {
                    pw.println("Unknown option: " + cmd);
                    return;
                } else {
                    Shell shell = new Shell();
                    shell.userId = userId;
                    // This copies from opt to the end. For args {"-a", "x", "y"}, opt is 1 and
                    // newArgs is {"x", "y"}.
                    String[] newArgs = new String[args.length - opt];
                    System.arraycopy(args, opt, newArgs, 0, args.length - opt);
                    // The Shell gets no input or error descriptor, the dump descriptor as output,
                    // and a ResultReceiver whose result is never read.
                    shell.exec(this, null, fd, null, newArgs, null,
                            new ResultReceiver(null));
                    return;
                }
            }
        }
        // The report is built under this object's monitor, so the synchronized inform1stLightIdle
        // cannot change its state halfway through.
        synchronized (this) {
           if (OpFeatures.isSupport(new int[] { 69 })){
                dumpUseSleep(pw);
           }
           if (OpFeatures.isSupport(new int[] { 133 })){
                // mOverHeatingDiagnosis is dereferenced only when feature 133 is supported, and it
                // must be non-null then.
                mOverHeatingDiagnosis.dump(pw);
           }
            pw.println("**** OverHeat Diagnosis Records ****");
            this.dumpDiagnosisRecords(pw,"/data/system/power/diagnosis_heating.txt");
            pw.println();

            pw.println("**** Restrict Config****");
            dumpRestrictInfo(true, pw);
            pw.println();

            pw.println("**** Standby Diagnosis Records ****");
            this.dumpDiagnosisRecords(pw,"/data/system/power/diagnosis_standby.txt");
            pw.println();

            pw.println("**** BGC ****");
            HighPowerDetectorInjector.dumpBGCStats(pw,IHighPowerDetector.BGCOrderType.BG);
            pw.println();

            pw.println("**** Daily_Power_File_START ****");
            OpPowerConsumpStatsInjector.dumpDailyPowerFiles("****",pw);
            HighPowerDetectorInjector.dumpDailyPowerFiles("****",pw);
            pw.println();
            pw.println("**** Daily_Power_File_END ****");

            StandbyDetectInjector.dumpStandbyStats(pw);
        }
    }

    /**
     * Codes 0 to 6 are doze states, and 5566 and 7788 are the sleep and awake states. Any other
     * value prints STATE_UNKNOWN.
     */
    String convertToString(int sleepState) {
        switch (sleepState) {
        case 0:
            return "STATE_ACTIVE";
        case 1:
            return "STATE_INACTIVE";
        case 2:
            return "STATE_IDLE_PENDING";
        case 3:
            return "STATE_SENSING";
        case 4:
            return "STATE_LOCATING";
        case 5:
            return "STATE_IDLE";
        case 6:
            return "STATE_IDLE_MAINTENANCE";
        case 5566:
            return "STATE_SLEEP";
        case 7788:
            return "STATE_AWAKE";
        default:
            return "STATE_UNKNOWN";
        }
    }

    /**
     * Any value outside -1 to 2 prints OPSM_ENABLED_UNKNOWN.
     */
    String convertOPSMEnabledToString(int opsmEnabled) {
        switch (opsmEnabled) {
        case 0:
            return "OPSM_DISABLED_BY_USER";
        case 1:
            return "OPSM_ENABLED_BY_USER";
        case -1:
            return "OPSM_DISABLED_BY_SYSTEM";
        case 2:
            return "OPSM_ENABLED_BY_SYSTEM";
        default:
            return "OPSM_ENABLED_UNKNOWN";
        }
    }

    private void dumpUseSleep(PrintWriter pw) {
        pw.println();
        pw.println("CODE_VERSION" + "    : " + "1.1");
        pw.println("**** HYPNUS CONFIGURATION ****");
        pw.println("Hypnus" + "   : " +
                (SystemProperties.getInt("persist.sys.hypnus.daemon.enable", 1) == 1));

        // log configurations
        pw.println("**** USER DEEP SLEEP CONFIGURATION ****");
        pw.println("MAX IDLE ITEMS" + "  : " + mMaxIdleItems);
        pw.println("MIN IDLE ITEMS" + "  : " + mMinIdleItems);
        pw.println("MAX IDLE LENGTH" + " : " + mMaxIdleLength);
        pw.println("MIN IDLE LENGTH" + " : " + mMinIdleLength);
        pw.println("MIN RECORD TIME" + " : " + mMinRecordTime);
        pw.println("COEFFICIENT OF VARIATION" + " : " + String.format("%.3f", mCoefVar));
        pw.println();

        // log all doze states
        pw.println(" Doze State" + " = " + convertToString(mDozeState));
        pw.println(" User Sleep" + " = " + mUserSleep);
        pw.println("Sleep State" + " = " + convertToString(mSleepState));
        pw.println(" OPSMEnabled" + " = " + convertOPSMEnabledToString(mOPSMEnabled));
        pw.println(" OPSMActive" + " = "+ mOPSMActive);
        pw.println(" SensorRestrict" + " = "+ mSensorRestrict);
        pw.println(" BluetoothRestrict" + " = "+ mBluetoothRestrict);
        pw.println(" isCharging" + " = " + mIsCharging);
        pw.println();

        // log wifi and data states
        if (mWifiManager != null) {
            pw.println("    CurrentWifiState" + " = " + mWifiManager.isWifiEnabled());
        }
        if (mTelephonyManager != null) {
            pw.println("    CurrentDataState" + " = " + mTelephonyManager.isDataEnabled());
        }
        pw.println("             mSavedWifiState" + " = " + mSavedWifiState);
        pw.println("             mSavedDataState" + " = " + mSavedDataState);
        pw.println("        mSavedTetheredIfaces" + " = " + Arrays.toString(mSavedTetheredIfaces));
        pw.println("        mSavedBluetoothState" + " = " + mSavedBluetoothState);
        pw.println("mSavedBleScanAlwaysAvailable" + " = " + mSavedBleScanAlwaysAvailable);
        pw.println();

        // With no screen-off time recorded, the label is printed with an empty value.
        if (mScreenOffStart == null) {
            pw.println("Screen-off time = ");
        } else {
            pw.println("Screen-off time = " + mScreenOffStart.format(SIMPLE_DATE_FORMAT));
        }
        if(mLastEnterOpsmTime != null) {
            pw.println("last OPSM enter = " + mLastEnterOpsmTime.format(SIMPLE_DATE_FORMAT));
        }
        if(mLastExitOpsmTime != null) {
            pw.println("last OPSM exit = " + mLastExitOpsmTime.format(SIMPLE_DATE_FORMAT));
        }
        final LocalDateTime now = LocalDateTime.now();
        pw.println("Current local date time = " + now.format(SIMPLE_DATE_FORMAT));
        pw.println("mTimeOutAfterScreenOff = " + mTimeOutAfterScreenOff);
        pw.println("mTimeOutBeforeUserAwake = " + mTimeOutBeforeUserAwake);
        pw.println("ActivationCount = " + mActivationCount);
        pw.println();

        if (mIdleStats != null) {
            final LocalTime start = mIdleStats.getDeepSleepStart();
            final Duration duration = mIdleStats.getDeepSleepDuration();
            final LocalDateTime nextSleepStart = mIdleStats.getNextSleepStart();
            final LocalDateTime nextSleepEnd = mIdleStats.getNextSleepEnd();
            pw.println("**** IDLE RECORD STATISTICS ****");
            pw.println("Total idle records: " + mIdleStats.getSize());
            mIdleStats.dumpIdleItems(pw);
            LocalDateTime lastRecordTime = mIdleStats.getLastRecordTime();
            // If any of the three is null, placeholder zero lines are printed so the section keeps
            // the same shape.
            if (start != null && duration != null && lastRecordTime != null) {
                pw.println("Last update time: " + lastRecordTime.format(SIMPLE_DATE_FORMAT));
                pw.println("deep-sleep: start=" + start.format(SIMPLE_TIME_FORMAT) + ", duration=" +
                    duration);
            } else {
                pw.println("Last update time: 0");
                pw.println("deep-sleep: start=0, length=0");
            }
            pw.println();

            pw.println("**** User DEEP SLEEP PROGNOSIS ****");
            // An override takes priority over the predicted time. Overrides print with toString,
            // in ISO form with a 'T' between date and time, not with SIMPLE_DATE_FORMAT.
            if (mSleepStartOverridden != null) {
                pw.println("Sleep Start (overridden) = " + mSleepStartOverridden.toString());
            } else if (nextSleepStart != null) {
                pw.println("Sleep Start = " + nextSleepStart.format(SIMPLE_DATE_FORMAT));
            }
            if (mSleepEndOverridden != null) {
                pw.println("Sleep End (overridden) = " + mSleepEndOverridden.toString());
            } else if (nextSleepEnd != null) {
                pw.println("Sleep End = " + nextSleepEnd.format(SIMPLE_DATE_FORMAT));
            }
        }
    }
}
