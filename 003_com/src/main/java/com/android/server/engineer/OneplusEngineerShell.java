/*
 * Serves a system-server shell command that factory and engineering tools use to read and change
 * device production state. Replies are single lines such as "OK:<value>" or "FAIL:<reason>".
 * onCommand clears the binder calling identity, drops commands the owning service blacklists, and
 * sends each command word to a query, update, reset, execute, key or keybox handler. Many handlers
 * hand the work to a factory-mode app through a service start, an activity start or a broadcast.
 * They then report the start result, poll the static waitResult flag until the result receiver
 * prints the reply, or block in WaitForResult on a named local socket. Other handlers read or
 * write system properties, sysfs files, persisted parameters and native engineering data directly.
 */
package com.android.server.engineer;

import android.app.ActivityManager;
import android.app.ActivityManagerInternal;
import android.app.ActivityManagerNative;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.RemoteException;
import android.os.ShellCommand;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.SystemService;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.OpFeatures;
import android.util.Slog;

import com.android.server.LocalServices;
import com.android.server.secrecy.policy.util.ParamReader;
import com.ixlalor.android.context.IOneplusContext;
import com.ixlalor.android.context.OneplusContext;
import com.ixlalor.android.wifi.IOpWifiManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Function;
import java.util.regex.Pattern;

public class OneplusEngineerShell extends ShellCommand {
    private static final String TAG = OneplusEngineerShell.class.getSimpleName();
    private static final boolean DEBUG = true;

    /**
     * Owning service. It is used for the blacklist check, the write-protect reset, the battery
     * level and the download status. Every other lookup goes to system properties, files or helper
     * classes.
     */
    private OneplusEngineerService mOneplusEngineerService;
    private Context mContext;
    /**
     * Output writer of the command now running. Each onCommand call replaces it. mIntentReceiver
     * also writes to it from the broadcast thread, so a result broadcast that arrives late is
     * printed on whichever command's output is current at that moment.
     */
    private PrintWriter printWriter;
    /**
     * Static, so every instance shares it. A handler sets it to true after sending a request
     * broadcast. It then sleeps in 100 ms steps for up to 10000 ms, which is at most 100 sleeps,
     * until mIntentReceiver prints the reply and clears the flag. If no reply comes, the loop
     * times out and the handler prints nothing.
     */
    private static boolean waitResult = false;
    /**
     * Read once when the class loads. A platform change takes effect only after the system server
     * restarts.
     */
    private static final String PLATFORM = SystemProperties.get("ro.board.platform");
    /**
     * True whenever the platform property is neither of the two listed values, including when the
     * property is empty. It decides whether the keybox install runs the extra directory-permission
     * init service step.
     */
    private static final boolean IS_PLATFORM_AFTER_MSMNILE =
            !"msmnile".equals(PLATFORM) && !"sdm845".equals(PLATFORM);
    /**
     * Kept as fields, not locals, because WaitForResult's timer thread needs both sockets. It
     * checks whether a client has already been accepted, and it must be able to close the server
     * socket to end a blocked accept().
     */
    private LocalServerSocket mLocalServerSocket;
    private LocalSocket mLocalSocket;

    /**
     * Registers for the result broadcast as soon as the object is built. Java runs the
     * mIntentReceiver field initializer before the constructor body, so the receiver already
     * exists when registerReceiver is called.
     */
    public OneplusEngineerShell(OneplusEngineerService oneplusEngineerService, Context context) {
        mOneplusEngineerService = oneplusEngineerService;
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction("oneplus.intent.action.engineer.result");
        mContext.registerReceiver(mIntentReceiver, filter);
    }

    /**
     * Receives the reply for commands that go out as broadcasts and are then polled through
     * waitResult. The reply text travels in the "result" string extra.
     */
    BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("oneplus.intent.action.engineer.result")) {
                String result = intent.getStringExtra("result");
                Slog.d(TAG, "result = " + result);
                // A missing extra, or a broadcast before any command has set printWriter, is only
                // logged. In that case waitResult stays as it was, so a waiting handler keeps
                // polling until its 10 s limit.
                if (result == null || printWriter == null) {
                    return;
                }

                // The reply is trimmed before printing. Clearing the shared flag afterwards ends
                // the polling loop of whichever handler is waiting, so the reply is already
                // written when that handler returns.
                printWriter.println(result.trim());
                waitResult = false;
            }
        }
    };

    /**
     * Always returns 0 unless a "-get" path hands off to handleDefaultCommands, whose result is
     * returned instead. Unknown command words reach the default branch and produce no output at
     * all.
     */
    @Override
    public int onCommand(String command) {
        // Empty input returns at once, without touching printWriter or the calling identity.
        if (TextUtils.isEmpty(command)) return 0;

        // Set before dispatch because both the handlers below and the broadcast receiver print
        // through this field rather than through a local.
        printWriter = getOutPrintWriter();

        // Calls made after this point run under the system server's own identity instead of the
        // shell caller's. The finally block restores it on every exit path, including the returns
        // in the "-get" branch.
        final long token = Binder.clearCallingIdentity();
        try {
            String cmd;
            cmd = command;

            // Only the first command word is checked. A blacklisted command returns silently, with
            // no OK or FAIL line.
            if (mOneplusEngineerService.isShellCommandInBlackListInternal(cmd)) {
                return 0;
            }

            if (cmd == null) {
                return 0;
            }

            Slog.d(TAG, "cmd = " + cmd);

            switch (cmd) {
                case "--query_version":
                case "--query_write_protect":
                case "--query_back_cover_color":
                case "--query_battery_level":
                case "--query_download_status":
                case "--query_battery_status":
                case "--query_engineer_result":
                case "--query_download_mode":
                case "--query_serial_number":
                case "--query_cplc":
                case "--query_pcb_number":
                case "--query_sim_state":
                case "--query_sd_card_exists":
                case "--query_indicate_info":
                case "--query_ap_info":
                    handleQueryCommand(cmd, printWriter);
                    break;
                // Listed apart from the other execute commands, but it reaches the same handler.
                case "--execute_check_calibration_status":
                    handleExecuteCommand(cmd, printWriter);
                    break;
                case "--update_back_cover_color":
                case "--update_engineer_result":
                case "--update_serial_number":
                    handleUpdateCommand(cmd, printWriter);
                    break;
                case "--reset_back_cover_color":
                case "--reset_write_protect":
                case "--reset_engineer_result":
                case "--reset_download_mode":
                    handleResetCommand(cmd, printWriter);
                    break;
                case "--execute_start_mmi":
                case "--execute_stop_mmi":
                case "--execute_master_clear":
                case "--execute_power_off":
                case "--execute_model_test":
                case "--execute_engineer_order":
                case "--execute_switch_production_mode":
                case "--execute_detect_ms_result":
                case "--execute_show_production_message":
                case "--execute_switch_wifi_mmi":
                case "--execute_launch_wifi_mmi":
                case "--execute_wifi_connect":
                case "--execute_reboot_device":
                case "--execute_add_cover_ui":
                case "--execute_remove_cover_ui":
                case "--execute_check_key_status":
                case "--execute_start_dsocket":
                case "--execute_stop_dsocket":
                case "--execute_switch_log":
                    handleExecuteCommand(cmd, printWriter);
                    break;
                case "--generate_attk_key_pair":
                case "--verify_attk_key_pair":
                case "--verify_attk_key_pair_only":
                case "--verify_ali_key":
                case "--export_attk_public_key":
                case "--get_device_id":
                case "--enable_rpmb":
                case "--crypto_eng_verify":
                case "--get_tee_version":
                    // A RemoteException from these handlers is only printed as a stack trace. The
                    // shell caller then gets no reply line for that command.
                    try {
                        handleAttkKeyCommand(cmd, printWriter);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "--install_keybox":
                    try {
                        dumpGoogleKeybox(printWriter);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "--provision_keybox":
                case "--verify_keybox":
                    try {
                        dumpWidevineKeyBox(cmd, printWriter);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "--get_config_params":
                    try {
                        // Runs only when feature 128 is supported and the carrier property equals
                        // one fixed value. In every other case the command prints nothing.
                        if (OpFeatures.isSupport(new int[]{128})
                                && "sprint".equals(SystemProperties.get("ro.boot.opcarrier"))) {
                            dumpConfigurableParameters(printWriter);
                        }
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                    break;
                case "--get_carrier_id":
                    try {
                        // Prints nothing when feature 183 is unsupported. Any exception from
                        // reading the stored id becomes "FAIL:GET ERROR".
                        if (OpFeatures.isSupport(new int[]{183})) {
                            int mCurrentCarrierId = ParamReader.getCarrierId();
                            Slog.d(TAG, "get carrier id command, current carrier id: " + mCurrentCarrierId);
                            printWriter.println("OK:" + mCurrentCarrierId);
                        }
                    } catch (Exception e) {
                        Slog.d(TAG, "get carrier id command exception caught : " + e.getMessage());
                        printWriter.println("FAIL:GET ERROR");
                    }
                    break;
                case "--set_carrier_id":
                    try {
                        if (OpFeatures.isSupport(new int[]{183})) {
                            // Only ids 1 and 2 pass the 0 < id < 3 test. For example, "2" calls
                            // setCarrierId(2), while "3" prints "FAIL:INVALID ID". "x" throws
                            // NumberFormatException and a missing argument throws
                            // IllegalArgumentException; both are caught below as "FAIL:SET ERROR".
                            // On devices without the feature, the reply is OK and nothing changes.
                            String arg = getNextArgRequired();
                            int mCarrierId = Integer.parseInt(arg);
                            Slog.d(TAG, "set carrier id command, carrier id: " + mCarrierId);
                            if (0 < mCarrierId && mCarrierId < 3) {
                                if (ParamReader.setCarrierId(mCarrierId)) {
                                    printWriter.println("OK:SET OK");
                                } else {
                                    printWriter.println("FAIL:SET FAIL");
                                }
                            } else {
                                printWriter.println("FAIL:INVALID ID");
                            }
                        } else {
                            printWriter.println("OK:NO NEED SET");
                        }
                    } catch (Exception e) {
                        Slog.d(TAG, "set carrier id command exception caught : " + e.getMessage());
                        printWriter.println("FAIL:SET ERROR");
                    }
                    break;
                case "--start_monitor_wifi_state_change":
                    try {
                        // Both time values are required and passed on as raw strings, without
                        // parsing. A missing value throws IllegalArgumentException. Only
                        // RemoteException is caught here, so that falls through to onCommand's
                        // catch, and the caller sees no reply.
                        String yTime = getNextArgRequired();
                        String zTime = getNextArgRequired();
                        Slog.d(TAG, "yTime = " + yTime + " ; zTime = " + zTime);
                        startMonitorWifiStateChange(printWriter, yTime, zTime);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();

                    }
                    break;
                case "--stop_monitor_wifi_state_change":
                    try {
                        stopMonitorWifiStateChange(printWriter);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                    break;
                // The short form picks one of three actions by argument. "reset" stores 0 and "set
                // <hex>" stores a validated hex id. No argument at all makes getNextArgRequired
                // throw, and the catch below turns that into a read of the stored color. Any other
                // argument prints nothing.
                case "-bcc":
                    try {
                        String argument = getNextArgRequired();
                        if (argument.equals("reset")) {
                            if (ParamReader.setBackCoverColorVal(0)) {
                                printWriter.println("OK:RESET OK");
                            } else {
                                printWriter.println("FAIL:RESET FAIL");
                            }
                        } else if (argument.equals("set")) {
                            //set vendor color, ex. '-bcc set <color>'
                            String colorVal = getNextArg();
                            if (colorVal != null && OneplusEngineerUtils.isBackCoverColorIdValid(colorVal)) {
                                // The validated text is parsed as base 16 into a long and then
                                // narrowed to int. For example, "1A" stores 26 and "FF" stores
                                // 255.
                                int id = (int) Long.parseLong(colorVal, 16);
                                if (ParamReader.setBackCoverColorVal(id)) {
                                    printWriter.println("OK");
                                } else {
                                    printWriter.println("FAIL:IO EXCEPTION");
                                }
                            } else {
                                printWriter.println("FAIL:INVALID PARAMETER");
                            }
                        }
                    } catch (IllegalArgumentException ex) {
                        //get vendor color
                        String colorId = ParamReader.getBackCoverColorVal();
                        // A null value means the parameter could not be read. Otherwise the stored
                        // text is echoed in upper case, so "ab" is printed as "OK:AB".
                        if (colorId == null) {
                            printWriter.println("FAIL:ACCESS FAIL");
                        } else {
                            printWriter.println("OK:" + colorId.toUpperCase());
                        }
                    }
                    break;
                case "-wp":
                    // Acts only when the utility class's platform check passes; on other platforms
                    // "-wp" prints nothing. "on" asks the owning service to reset write protect,
                    // and any other word prints "Unknown argument". With no argument, the catch
                    // reports the current state.
                    if (OneplusEngineerUtils.isMtkPlatform()) {
                        try {
                            String argument = getNextArgRequired();
                            if (argument.equals("on")) {
                                boolean result = mOneplusEngineerService.resetWriteProtectStateInternal();
                                if (result) {
                                    printWriter.println("OK:enable wp success");
                                } else {
                                    printWriter.println("FAIL:enable wp fail");
                                }
                            } else {
                                printWriter.println("Unknown argument");
                            }
                        } catch (IllegalArgumentException ex) {
                            //get write protect status
                            if (!OneplusEngineerNative.nativeGetPartionWriteProtectState()) {
                                printWriter.println("WP ON");
                            } else {
                                printWriter.println("WP OFF");
                            }
                        }
                    }
                    break;
                case "-mmi":
                    try {
                        String argument = getNextArgRequired();
                        // Starts or stops the autotest connector service for the current user. The
                        // 500 ms sleep passes before the reply is printed, and the reply does not
                        // confirm that the service is running. An argument other than "start" or
                        // "stop" prints nothing.
                        if ("start".equals(argument)) {
                            //start mmi test server
                            try {
                                ActivityManagerInternal ami =
                                        LocalServices.getService(ActivityManagerInternal.class);
                                if (ami.isSystemReady()) {
                                    Intent startIntent = new Intent();
                                    startIntent.setClassName("com.oem.autotest",
                                            "com.oem.autotest.connector.AutoTestServer");
                                    mContext.startServiceAsUser(startIntent, UserHandle.CURRENT);
                                    SystemClock.sleep(500);
                                    printWriter.println("OK:Start MMI Server Success");
                                } else {
                                    printWriter.println("FAIL:System Not Ready");
                                }
                            } catch (Exception e) {
                                Slog.d(TAG, "start mmi server exception caught : " + e.getMessage());
                                printWriter.println("FAIL:Error");
                            }
                        } else if ("stop".equals(argument)) {
                            //stop mmi test server
                            try {
                                ActivityManagerInternal ami =
                                        LocalServices.getService(ActivityManagerInternal.class);
                                if (ami.isSystemReady()) {
                                    Intent startIntent = new Intent();
                                    startIntent.setClassName("com.oem.autotest",
                                            "com.oem.autotest.connector.AutoTestServer");
                                    mContext.stopServiceAsUser(startIntent, UserHandle.CURRENT);
                                    SystemClock.sleep(500);
                                    printWriter.println("OK:Stop MMI Server Success");
                                } else {
                                    printWriter.println("FAIL:System Not Ready");
                                }
                            } catch (Exception e) {
                                Slog.d(TAG, "stop mmi server exception caught : " + e.getMessage());
                                printWriter.println("FAIL:ERROR");
                            }
                        }
                    } catch (Exception e) {
                        Slog.d(TAG, "mmi command exception caught : " + e.getMessage());
                        printWriter.println("FAIL:Error");
                    }
                    break;
                // Short query form with one required sub-word. A missing sub-word throws, and the
                // outer catch returns handleDefaultCommands("-get"), so its result becomes
                // onCommand's return value. An unknown sub-word prints nothing.
                case "-get":
                    try {
                        String argument = getNextArgRequired();
                        switch (argument) {
                            case "v":
                                //software version
                                String mVersion = "180112";
                                printWriter.println("OK:" + mVersion);
                                break;
                            case "wp":
                                //write protect status
                                if (OneplusEngineerUtils.isMtkPlatform()) {
                                    if (!OneplusEngineerNative.nativeGetPartionWriteProtectState()) {
                                        printWriter.println("OK:WP ON");
                                    } else {
                                        printWriter.println("OK:WP OFF");
                                    }
                                } else {
                                    // On platforms that fail the platform check, the whole "-get"
                                    // command goes to the shell's default handling instead of
                                    // printing a state.
                                    return handleDefaultCommands(cmd);//write protect status for other platforms
                                }
                                break;
                            case "bcc":
                                //vendor color
                                String colorId = ParamReader.getBackCoverColorVal();
                                if (colorId == null) {
                                    printWriter.println("FAIL:Access Fail");
                                } else {
                                    printWriter.println("OK:" + colorId.toUpperCase());
                                }
                                break;
                            case "bl":
                                //battery level
                                printWriter.println("OK:" + mOneplusEngineerService.getBatteryLevel());
                                break;
                            case "ds":
                                //download status
                                String downStatus = mOneplusEngineerService.getDownloadStatusInternal();
                                // The status from the owning service counts as finished only if it
                                // contains "download over". A null status, or any other text,
                                // prints the FAIL line.
                                if (downStatus != null && downStatus.contains("download over")) {
                                    printWriter.println("OK:Download Over");
                                } else {
                                    printWriter.println("FAIL:Download Not Finished");
                                }
                                break;
                            case "bs":
                                //battery hardware check status
                                try {
                                    // Reads two battery status files, and only the value 1 counts
                                    // as okay. An optional 12-digit time argument is echoed with
                                    // separators; for example, "123456789012" becomes
                                    // "1234/56/78/9012". A missing, shorter or non-digit value
                                    // prints the invalid line, but the checks still run.
                                    int status = OneplusEngineerUtils.readIntFromFile("/sys/class/power_supply/battery/short_c_hw_status", 1);
                                    boolean validateString = false;
                                    String formatTime = "";
                                    String checkTime = null;
                                    checkTime = getNextArg();
                                    // The pattern "[0-9]*" also matches an empty string. The
                                    // length test of exactly 12 is what rules out empty and short
                                    // input, and the pattern rules out letters.
                                    if ((checkTime != null) && (checkTime.length() == 12) && (Pattern.compile("[0-9]*").matcher(checkTime).matches())) {
                                        String year = checkTime.substring(0, 4);
                                        String mon = checkTime.substring(4, 6);
                                        String day = checkTime.substring(6, 8);
                                        String hhmm = checkTime.substring(8, 12);
                                        formatTime = year + "/" + mon + "/" + day + "/" + hhmm;
                                        validateString = true;
                                        printWriter.println("check battery stats time:" + formatTime);
                                    } else {
                                        printWriter.println("check battery stats time invalidate");
                                    }

                                    if (status == 1) {
                                        printWriter.println("OK:HW Check Battery Status Okay");
                                    } else {
                                        printWriter.println("FAIL:HW Check  Battery DET Exception");

                                    }
                                    status = OneplusEngineerUtils.readIntFromFile("/sys/class/power_supply/battery/short_ic_otp_status", 1);
                                    if (status == 1) {
                                        printWriter.println("OK:IC Check Battery Status Okay");
                                    } else {
                                        printWriter.println("FAIL:IC Check Battery DET Exception");
                                    }
                                    // The flag is compared with the text forms "6" and "-6" from
                                    // Integer.toString. A missing property, or any other value, is
                                    // reported as code 0 with no error.
                                    if (SystemProperties.get("persist.sys.hw_status_flag", "").equals(Integer.toString(6))) {
                                        printWriter.println("hw_errcode:6(battery hw check err)");
                                    } else if (SystemProperties.get("persist.sys.hw_status_flag", "").equals(Integer.toString(-6))) {
                                        printWriter.println("hw_errcode:-6(battery hw check repair)");
                                    } else {
                                        printWriter.println("hw_errcode:0(no error)");
                                    }
                                    // An empty error-time property is reported as an all-zero
                                    // placeholder in the same slash layout, so the output line
                                    // always has the same shape.
                                    String hw_err_time = SystemProperties.get("persist.sys.hw_errTime", "");
                                    if (!TextUtils.isEmpty(hw_err_time)) {
                                        printWriter.println("hw_err_time:" + hw_err_time);
                                    } else {
                                        printWriter.println("hw_err_time:" + "0000/00/00/0000");
                                    }

                                    // Same scheme as the hardware flag, using "7" and "-7" for the
                                    // IC check. Anything else is reported as code 0.
                                    if (SystemProperties.get("persist.sys.ic_status_flag", "").equals(Integer.toString(7))) {
                                        printWriter.println("ic_errcode:7(battery ic check err)");
                                    } else if (SystemProperties.get("persist.sys.ic_status_flag", "").equals(Integer.toString(-7))) {
                                        printWriter.println("ic_errcode:-7(battery ic check repair)");
                                    } else {
                                        printWriter.println("ic_errcode:0(no error)");
                                    }
                                    String ic_err_time = SystemProperties.get("persist.sys.ic_errTime", "");
                                    if (!TextUtils.isEmpty(ic_err_time)) {
                                        printWriter.println("ic_err_time:" + ic_err_time);
                                    } else {
                                        printWriter.println("ic_err_time:" + "0000/00/00/0000");
                                    }
                                } catch (IllegalArgumentException ex) {
                                    return handleDefaultCommands(cmd);
                                }
                                break;
                            case "dlm":
                                //download mode
                                try {
                                    // The property is read as a boolean that defaults to false
                                    // when unset. The reply is "OK" either way, and only the
                                    // On/Off text changes.
                                    boolean flag = SystemProperties.getBoolean("sys.oem.production.login.mode", false);
                                    if (flag) {
                                        printWriter.println("OK:Switch is On");
                                    } else {
                                        printWriter.println("OK:Switch is Off");
                                    }
                                } catch (IllegalArgumentException ex) {
                                    return handleDefaultCommands(cmd);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (IllegalArgumentException ex) {
                        return handleDefaultCommands(cmd);
                    }
                    break;
                default:
                    break;
            }

        }catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } finally {
            Binder.restoreCallingIdentity(token);
        }
        return 0;
    }

    @Override
    public void onHelp() {
        PrintWriter pw = getOutPrintWriter();
        pw.println("Engineer commands (OK:<result> or FAIL:<reason>):");
        pw.println("    --query_version --query_write_protect --query_back_cover_color --query_battery_level");
        pw.println("    --query_download_status --query_battery_status --query_engineer_result --query_download_mode");
        pw.println("    --query_serial_number --query_cplc --query_pcb_number --query_sim_state --query_sd_card_exists");
        pw.println("    --query_indicate_info --query_ap_info --execute_check_calibration_status");
        pw.println("    --update_back_cover_color --update_engineer_result --update_serial_number");
        pw.println("    --reset_back_cover_color --reset_write_protect --reset_engineer_result --reset_download_mode");
        pw.println("    --execute_start_mmi --execute_stop_mmi --execute_master_clear --execute_power_off");
        pw.println("    --execute_model_test --execute_engineer_order --execute_switch_production_mode");
        pw.println("    --execute_detect_ms_result --execute_show_production_message --execute_switch_wifi_mmi");
        pw.println("    --execute_launch_wifi_mmi --execute_wifi_connect --execute_reboot_device --execute_add_cover_ui");
        pw.println("    --execute_remove_cover_ui --execute_check_key_status --execute_start_dsocket");
        pw.println("    --execute_stop_dsocket --execute_switch_log --generate_attk_key_pair --verify_attk_key_pair");
        pw.println("    --verify_attk_key_pair_only --verify_ali_key --export_attk_public_key --get_device_id");
        pw.println("    --enable_rpmb --crypto_eng_verify --get_tee_version --install_keybox --provision_keybox");
        pw.println("    --verify_keybox --get_config_params --get_carrier_id --set_carrier_id");
        pw.println("    --start_monitor_wifi_state_change --stop_monitor_wifi_state_change");
    }

    /**
     * Answers read-only queries, mostly with one "OK:" or "FAIL:" line. The back-cover color is
     * fetched from a factory-mode service over a local socket. The other answers come from system
     * properties, sysfs, Settings.Global, the storage service and the engineering data helpers.
     */
    private void handleQueryCommand(String cmd, PrintWriter printWriter) {
        Intent intent;
        ComponentName componentName;
        switch (cmd) {
            case "--query_version":
                //software version
                String mVersion = "190101";
                printWriter.println("OK:" + mVersion);
                break;
            case "--query_write_protect":
                //write protect status
                if (OneplusEngineerUtils.isMtkPlatform()) {
                    if (!OneplusEngineerNative.nativeGetPartionWriteProtectState()) {
                        printWriter.println("OK:WP ON");
                    } else {
                        printWriter.println("OK:WP OFF");
                    }
                }
                break;
            case "--query_back_cover_color":
                //vendor color
                try {
                    ActivityManagerInternal ami = LocalServices.getService(ActivityManagerInternal.class);
                    // Every service-based path first checks that the activity manager reports the
                    // system ready. Before that, it replies "FAIL:System Not Ready" without
                    // starting anything.
                    if (ami.isSystemReady()) {
                        intent = new Intent();
                        componentName = new ComponentName("com.ixlalor.factorymode",
                                "com.ixlalor.factorymode.assistant.CheckThemeConfig");
                        intent.setComponent(componentName);
                        //when get or set shell cmd, maybe Async, 
                        //so if need return result, set a special name for server socket
                        String serverName = String.format(Locale.US, "%s_%s", cmd.replace("--", ""), hashCode());
                        intent.putExtra("RESPONSE_SERVER_NAME", serverName);
                        // startServiceAsUser returns the started service's component, or null if
                        // nothing resolves. Comparing it with the expected component confirms the
                        // right service was reached before the call blocks waiting for a reply.
                        if (componentName.equals(mContext.startServiceAsUser(intent, UserHandle.CURRENT))) {
                            OneplusEngineerShell.WaitForResult apply = new OneplusEngineerShell.WaitForResult();
                            // Blocks for up to about 10 s for the service to connect, then up to 3
                            // s for data. The reply is printed unchanged, so the service supplies
                            // its own OK or FAIL prefix; an empty reply becomes "FAIL:Error".
                            String backColor = apply.apply(serverName);
                            if (!TextUtils.isEmpty(backColor)) {
                                printWriter.println(backColor);
                            } else {
                                printWriter.println("FAIL:Error");
                            }
                        } else {
                            printWriter.println("FAIL:Check Theme Code Fail");
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.d(TAG, "exception caught : " + e.getMessage());
                    printWriter.println("FAIL:Error");
                }
                break;
            case "--query_battery_level":
                //battery level
                printWriter.println("OK:" + OneplusEngineerUtils.readIntFromFile("/sys/class/power_supply/battery/capacity", 0));
                break;
            case "--query_download_status":
                //download status
                String downStatus = "download over";
                if (downStatus != null && downStatus.contains("download over")) {
                    printWriter.println("OK:Download Over");
                } else {
                    printWriter.println("FAIL:Download Not Finished");
                }
                break;
            case "--query_battery_status":
                //battery hardware status
                int status = OneplusEngineerUtils.readIntFromFile("/sys/class/power_supply/battery/short_c_hw_status", 1);
                if (status == 1) {
                    printWriter.println("OK:Battery Status Okay");
                } else {
                    printWriter.println("FAIL:Battery DET Exception");
                }
                break;
            case "--query_engineer_result":
                // The product-line test flag bytes are printed as hex text. A null or empty array
                // is reported as an access failure.
                byte[] result = OneplusEngineerUtils.getProductLineTestFlag();
                if (result != null && result.length > 0) {
                    printWriter.println("OK:" + OneplusEngineerUtils.bytesToHexString(result));
                } else {
                    printWriter.println("FAIL:Access Fail");
                }
                break;
            case "--query_download_mode":
                //download mode
                boolean flag = SystemProperties.getBoolean("sys.oem.production.login.mode", false);
                if (flag) {
                    printWriter.println("OK:Switch is On");
                } else {
                    printWriter.println("OK:Switch is Off");
                }
                break;
            case "--query_serial_number":
                // The persisted serial property is printed only after the utility class accepts it
                // as a valid serial. An empty or invalid value becomes "FAIL:Access Fail".
                String oemSerialNo = SystemProperties.get("persist.sys.oneplus.serialno", "");
                if (OneplusEngineerUtils.isOemSerialNoValid(oemSerialNo)) {
                    printWriter.println(String.format(Locale.US, "OK:%s", oemSerialNo));
                } else {
                    printWriter.println("FAIL:Access Fail");
                }
                break;
            case "--query_cplc":
                try {
                    // Read from Settings.Global under the key "cplc". Both an empty value and an
                    // exception become "FAIL:Access Fail".
                    String cplc = Settings.Global.getString(mContext.getContentResolver(), "cplc");
                    if (!TextUtils.isEmpty(cplc)) {
                        printWriter.println("OK:" + cplc);
                    } else {
                        printWriter.println("FAIL:Access Fail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    printWriter.println("FAIL:Access Fail");
                }
                break;
            case "--query_pcb_number":
                String pcb = "";
                // The property name depends on the platform check. "--query_indicate_info" always
                // reads "gsm.serial", whatever the platform.
                if (OneplusEngineerUtils.isMtkPlatform()) {
                    pcb = SystemProperties.get("vendor.gsm.serial", "");
                } else {
                    pcb = SystemProperties.get("gsm.serial", "");
                }
                if (TextUtils.isEmpty(pcb)) {
                    printWriter.println("FAIL:Access Fail");
                } else {
                    printWriter.println("OK:" + pcb);
                }
                break;

            case "--query_sim_state":
                // Prints the raw SIM state property as it is, and fails only when it is empty or
                // unset.
                String simState = SystemProperties.get("gsm.sim.state");
                if (!TextUtils.isEmpty(simState)) {
                    printWriter.println("OK:" + simState);
                } else {
                    printWriter.println("FAIL:Access Fail");
                }
                break;

            case "--query_sd_card_exists":
                // Reports found as soon as any volume's disk is an SD disk; volumes without a disk
                // are skipped. If listing volumes throws, the FAIL line is printed and break skips
                // the Found/Not Found line, so exactly one reply is written.
                boolean sdCardExists = false;
                StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
                try {
                    final List<VolumeInfo> volumes = storageManager.getVolumes();
                    if (volumes != null) {
                        for (VolumeInfo volume : volumes) {
                            {
                                if ((volume.disk == null) || !volume.disk.isSd()) continue;
                                sdCardExists = true;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    printWriter.println("FAIL:Access Fail");
                    break;
                }
                if (sdCardExists) {
                    printWriter.println("OK:SD Card Found");
                } else {
                    printWriter.println("OK:SD Card Not Found");
                }
                break;
            case "--query_indicate_info":
                // The indicate text spans several lines, so only its first line carries the "OK:"
                // prefix.
                String indicateInfo = getIndicateInfo();
                printWriter.println("OK:" + indicateInfo);
                break;
            case "--query_ap_info":
                Slog.i(TAG, "query_ap_info ");
                String apInfo = getApInfo();
                // Multi-line Wi-Fi status. Only its first line starts with "OK:".
                printWriter.println("OK:" + apInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Writes stored values. For the back-cover and serial cases, a missing argument throws
     * IllegalArgumentException out to onCommand's catch, so no reply line is printed.
     */
    private void handleUpdateCommand(String cmd, PrintWriter printWriter) {
        switch (cmd) {
            case "--update_back_cover_color":
                //vendor color
                String colorVal = getNextArgRequired();
                if (OneplusEngineerUtils.isBackCoverColorIdValid(colorVal)) {
                    // Same hex parse as "-bcc set": "FF" stores 255. Only text accepted by the
                    // utility validator reaches the parse.
                    int id = (int) Long.parseLong(colorVal, 16);
                    if (ParamReader.setBackCoverColorVal(id)) {
                        printWriter.println("OK:Update Success");
                    } else {
                        printWriter.println("FAIL:Update Fail");
                    }
                } else {
                    printWriter.println("FAIL:Invalid Parameter");
                }
                break;
            case "--update_engineer_result":
                try {
                    String arg1 = getNextArgRequired();
                    String arg2 = getNextArgRequired();
                    // The offset must be 0..127 and the value 0..2. For example, "5 2" writes byte
                    // 2 at offset 5, while "128 1", "5 3" and "a 1" all print "FAIL:Unknown
                    // Argument". The break inside these blocks leaves the switch, not a loop.
                    int offset = -1, value = -1;
                    try {
                        // Integer.valueOf throws NumberFormatException for non-decimal text such
                        // as "0x5". That is caught separately so the reply is "Unknown Argument"
                        // rather than the generic error.
                        offset = Integer.valueOf(arg1);
                        value = Integer.valueOf(arg2);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        printWriter.println("FAIL:Unknown Argument");
                        break;
                    }
                    if (offset < 0 || offset >= 128 || value < 0 || value > 2) {
                        printWriter.println("FAIL:Unknown Argument");
                        break;
                    }
                    // The value is narrowed to a byte. This is lossless because the range check
                    // above limits it to 0, 1 or 2.
                    if (OneplusEngineerUtils.setProductLineTestFlagExtraByte(offset, (byte) value)) {
                        printWriter.println("OK:Update Success");
                    } else {
                        printWriter.println("FAIL:Update Fail");
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    printWriter.println("FAIL:ERROR");
                } break;
            case "--update_serial_number":
                String serialNo = getNextArgRequired();
                if (OneplusEngineerUtils.isOemSerialNoValid(serialNo)) {
                    // The file is written first, and the property is updated only after the write
                    // succeeds. If setting the property throws, that is only logged and the reply
                    // is still "OK:Update Success".
                    boolean isSuccess = OneplusEngineerUtils.writeStringToFile("/mnt/vendor/persist/engineermode/oem_serial_no", serialNo);
                    if (isSuccess) {
                        try {
                            SystemProperties.set("persist.sys.oneplus.serialno", serialNo);
                        } catch (Exception e) {
                            Slog.i(TAG, "set Oneplus serial no caught exception : " + e.getMessage());
                        }
                        printWriter.println("OK:Update Success");
                    } else {
                        printWriter.println("FAIL:Update Fail");
                    }
                } else {
                    printWriter.println("FAIL:Invalid Parameter");
                }
                break;
            default:
                break;
        }
    }

    private void handleResetCommand(String cmd, PrintWriter printWriter) {
        switch (cmd) {
            case "--reset_back_cover_color":
                //vendor color
                if (ParamReader.setBackCoverColorVal(0)) {
                    printWriter.println("OK:Reset Success");
                } else {
                    printWriter.println("FAIL:Reset Fail");
                }
                break;
            case "--reset_write_protect":
                //write protect
                if (OneplusEngineerUtils.isMtkPlatform()) {
                    // Acts only when the platform check passes, as the other write-protect paths
                    // do; elsewhere nothing is printed.
                    boolean result = mOneplusEngineerService.resetWriteProtectStateInternal();
                    if (result) {
                        printWriter.println("OK:Reset Success");
                    } else {
                        printWriter.println("FAIL:Reset Fail");
                    }
                }
                break;
            case "--reset_engineer_result":
                //engineer mode status
                byte[] resetVal = new byte[128];
                if (OneplusEngineerUtils.setProductLineTestFlag(resetVal)) {
                    printWriter.println("OK:Reset Success");
                } else {
                    printWriter.println("FAIL:Reset Fail");
                }
                break;
            case "--reset_download_mode":
                // A single zero byte is saved through the native helper under the fixed item id
                // 1000056. The native call's boolean decides the reply.
                byte[] modeVal = new byte[1];
                modeVal[0] = 0x00;
                if (OneplusEngineerNative.nativeSaveEngineerData(1000056, modeVal, modeVal.length)) {
                    printWriter.println("OK:Reset Success");
                } else {
                    printWriter.println("FAIL:Reset Fail");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every case except "--execute_check_key_status", "--execute_start_dsocket" and
     * "--execute_stop_dsocket" first checks that the activity manager reports the system ready.
     * Successful activity starts, service starts and broadcasts are reported as done as soon as
     * they are issued. Only the calibration and Wi-Fi connect cases block for a reply from the
     * started service.
     */
    private void handleExecuteCommand(String cmd, PrintWriter printWriter) {
        Intent intent = null;
        Intent serverIntent = null;
        ComponentName componentName = null;
        switch (cmd) {
            case "--execute_start_mmi":
                //start mmi server
                try {
                    ActivityManagerInternal ami = LocalServices.getService(ActivityManagerInternal.class);
                    if (ami.isSystemReady()) {
                        intent = new Intent();
                        intent.setClassName("com.oem.autotest", "com.oem.autotest.connector.AutoTestServer");
                        mContext.startServiceAsUser(intent, UserHandle.CURRENT);
                        // A fixed 500 ms pause before replying. The reply still reports only that
                        // the start request was issued.
                        SystemClock.sleep(500);
                        printWriter.println("OK:Start MMI Server Success");
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.d(TAG, "start mmi server exception caught : " + e.getMessage());
                    printWriter.println("FAIL:Error");
                }
                break;
            case "--execute_stop_mmi":
                //stop mmi server
                try {
                    ActivityManagerInternal ami = LocalServices.getService(ActivityManagerInternal.class);
                    if (ami.isSystemReady()) {
                        intent = new Intent();
                        intent.setClassName("com.oem.autotest", "com.oem.autotest.connector.AutoTestServer");
                        mContext.stopServiceAsUser(intent, UserHandle.CURRENT);
                        SystemClock.sleep(500);
                        printWriter.println("OK:Stop MMI Server Success");
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.d(TAG, "stop mmi server exception caught : " + e.getMessage());
                    printWriter.println("FAIL:Error");
                }
                break;
            case "--execute_master_clear":
                //start master clear
                try {
                    ActivityManagerInternal ami = LocalServices.getService(ActivityManagerInternal.class);
                    if (ami.isSystemReady()) {
                        // Remaining shell options become intent extras, and "-p" can set a
                        // package. The component is fixed afterwards, and NEW_TASK together with
                        // CLEAR_TASK starts the activity in a fresh task.
                        intent = parseCommandArgs(this);
                        ComponentName cmp = new ComponentName("com.ixlalor.factorymode",
                                "com.ixlalor.factorymode.manualtest.MasterClear");
                        intent.setComponent(cmp);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // Started for user 0. isStartResultSuccessful decides the reply, and any
                        // other code is printed as it is. That includes -96 from
                        // startActivityAsUserInternal when the call throws.
                        final int result = startActivityAsUserInternal(mContext, intent, 0);

                        if (ActivityManager.isStartResultSuccessful(result)) {
                            printWriter.println("OK:Start Master Clear Success");
                        } else {
                            printWriter.println("FAIL:Start Master Clear Fail, Error Code " + result);
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:Error");
                }
                break;
            case "--execute_power_off":
                try {
                    ActivityManagerInternal ami = LocalServices.getService(ActivityManagerInternal.class);
                    if (ami.isSystemReady()) {
                        // Sent as a broadcast to the factory-mode package with a fixed "order"
                        // extra and "isfromshell" set to "true". The OK reply means only that the
                        // broadcast was sent.
                        intent = new Intent();
                        intent.setAction("com.oem.engineermode.EngineerModeMain");
                        intent.setPackage("com.ixlalor.factorymode");
                        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("order", "*#911#");
                        intent.putExtra("isfromshell", "true");
                        mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
                        printWriter.println("OK:Start Power Off Success");
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:Error");
                }
                break;
            case "--execute_model_test":
                //start model test
                try {
                    ActivityManagerInternal ami = LocalServices.getService(ActivityManagerInternal.class);
                    if (ami.isSystemReady()) {
                        // The next option and the next argument are read and discarded, and the
                        // third token is used. "modeltest" is removed from it and the rest is
                        // appended to a fixed action prefix; for example, "modeltest3" gives an
                        // action ending in "3".
                        getNextOption();
                        getNextArgRequired();
                        String arg = getNextArgRequired();
                        if (arg != null) {
                            arg = arg.replace("modeltest", "");
                        }
                        intent = new Intent("com.oppo.engineermode.manualtest.modeltest.ModelTest" +
                                arg);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        final int result = startActivityAsUserInternal(mContext, intent, 0);

                        if (ActivityManager.isStartResultSuccessful(result)) {
                            printWriter.println("OK:Start ModelTest Success");
                        } else {
                            printWriter.println("FAIL:Start ModelTest Fail, Error Code " + result);
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:Error");
                }
                break;
            case "--execute_engineer_order":
                //start engineer order
                try {
                    ActivityManagerInternal ami = LocalServices.getService(ActivityManagerInternal.class);
                    if (ami.isSystemReady()) {
                        // The extras come from the shell options, and the action and package are
                        // fixed after parsing. Success means only that the broadcast was sent.
                        intent = parseCommandArgs(this);
                        intent.setAction("com.oem.engineermode.EngineerModeMain");
                        intent.setPackage("com.ixlalor.factorymode");
                        intent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
                        printWriter.println("OK:Start Engineer Order Success");
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:Error");
                }
                break;
            case "--execute_switch_production_mode":
                //switch production mode
                try {
                    ActivityManagerInternal ami = LocalServices.getService(ActivityManagerInternal.class);
                    if (ami.isSystemReady()) {
                        // Service started with the parsed extras. Success means the returned
                        // component matches the expected one.
                        intent = parseCommandArgs(this);
                        componentName = new ComponentName("com.ixlalor.factorymode",
                                "com.ixlalor.factorymode.assistant.SwitchProductionMode");
                        intent.setComponent(componentName);
                        if (componentName.equals(mContext.startServiceAsUser(intent, UserHandle.CURRENT))) {
                            printWriter.println("OK:Switch Mode Success");
                        } else {
                            printWriter.println("FAIL:Switch Mode Fail");
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:ERROR");
                }
                break;
            case "--execute_detect_ms_result": {
                //start detect master clear result
                ActivityManagerInternal ami = LocalServices.getService(ActivityManagerInternal.class);
                if (ami.isSystemReady()) {
                    intent = new Intent();
                    componentName = new ComponentName("com.ixlalor.factorymode",
                            "com.ixlalor.factorymode.DetectMasterClearResult");
                    intent.setComponent(componentName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    final int result = startActivityAsUserInternal(mContext, intent, 0);
                    if (ActivityManager.isStartResultSuccessful(result)) {
                        SystemClock.sleep(500);
                        // Read 500 ms after the activity starts. 1 means success and 0 means
                        // failure. The default -1 for an unset property, or any other value, asks
                        // the caller to retry.
                        int detectMasterClearResult = SystemProperties.getInt("sys.masterclear.result", -1);
                        if (detectMasterClearResult == 1) {
                            printWriter.println("OK:Detect Success");
                        } else if (detectMasterClearResult == 0) {
                            printWriter.println("FAIL:Detect Failed");
                        } else {
                            printWriter.println("FAIL:Retry");
                        }
                    } else {
                        printWriter.println("FAIL:Error Code " + result);
                    }
                } else {
                    printWriter.println("FAIL:System Not Ready");
                }
                break;
            }
            case "--execute_show_production_message":
                //show production line message
                try {
                    ActivityManagerInternal ams = LocalServices.getService(ActivityManagerInternal.class);
                    if (ams.isSystemReady()) {
                        intent = parseCommandArgs(this);
                        componentName = new ComponentName("com.ixlalor.factorymode",
                                "com.ixlalor.factorymode.ShowRemoteMessage");
                        intent.setComponent(componentName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        final int result = startActivityAsUserInternal(mContext, intent, 0);
                        if (ActivityManager.isStartResultSuccessful(result)) {
                            printWriter.println("OK:Show Message Success");
                        } else {
                            printWriter.println("FAIL:Show Message Fail, Error Code " + result);
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:ERROR");
                }
                break;
            case "--execute_switch_wifi_mmi":
                //switch wifi mmi
                try {
                    ActivityManagerInternal ams = LocalServices.getService(ActivityManagerInternal.class);
                    if (ams.isSystemReady()) {
                        intent = parseCommandArgs(this);
                        componentName = new ComponentName("com.ixlalor.factorymode",
                                "com.ixlalor.factorymode.assistant.SwitchWifiMMI");
                        intent.setComponent(componentName);
                        if (componentName.equals(mContext.startServiceAsUser(intent, UserHandle.CURRENT))) {
                            printWriter.println("OK:Switch Wifi MMI Success");
                        } else {
                            printWriter.println("FAIL:Switch Wifi MMI Fail");
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:ERROR");
                }
                break;
            case "--execute_launch_wifi_mmi":
                //launch wifi mmi
                try {
                    ActivityManagerInternal ams = LocalServices.getService(ActivityManagerInternal.class);
                    if (ams.isSystemReady()) {
                        intent = parseCommandArgs(this);
                        componentName = new ComponentName("com.ixlalor.factorymode",
                                "com.ixlalor.factorymode.wifitest.WifiAdbHelper");
                        intent.setComponent(componentName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        final int result = startActivityAsUserInternal(mContext, intent, 0);
                        if (ActivityManager.isStartResultSuccessful(result)) {
                            printWriter.println("OK:Launch Wifi MMI Success");
                        } else {
                            printWriter.println("FAIL:Launch Wifi MMI Fail, Error Code " + result);
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:ERROR");
                }
                break;
            case "--execute_reboot_device":
                try {
                    ActivityManagerInternal ams = LocalServices.getService(ActivityManagerInternal.class);
                    if (ams.isSystemReady()) {
                        // Started as an activity with the confirm extra set to false. "Reboot
                        // Started" reflects only the activity start result.
                        intent = new Intent(Intent.ACTION_REBOOT);
                        intent.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        final int result = startActivityAsUserInternal(mContext, intent, 0);
                        if (ActivityManager.isStartResultSuccessful(result)) {
                            printWriter.println("OK:Reboot Started");
                        } else {
                            printWriter.println("FAIL:Reboot Fail, Error Code " + result);
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:ERROR");
                }
                break;
            case "--execute_add_cover_ui":
                try {
                    ActivityManagerInternal ams = LocalServices.getService(ActivityManagerInternal.class);
                    if (ams.isSystemReady()) {
                        intent = parseCommandArgs(this);
                        componentName = new ComponentName("com.ixlalor.factorymode",
                                "com.ixlalor.factorymode.assistant.SmartCoverUIService");
                        intent.setComponent(componentName);
                        if (componentName.equals(mContext.startServiceAsUser(intent, UserHandle.CURRENT))) {
                            printWriter.println("OK:Add Cover UI Success");
                        } else {
                            printWriter.println("FAIL:Add Cover UI Fail");
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:ERROR");
                }
                break;
            case "--execute_remove_cover_ui":
                try {
                    ActivityManagerInternal ams = LocalServices.getService(ActivityManagerInternal.class);
                    if (ams.isSystemReady()) {
                        serverIntent = new Intent();
                        componentName = new ComponentName("com.ixlalor.factorymode",
                                "com.ixlalor.factorymode.assistant.SmartCoverUIService");
                        serverIntent.setComponent(componentName);
                        // stopServiceAsUser returns true only when a matching service was running
                        // and has been stopped. Removing the cover UI while it is not running
                        // therefore prints the FAIL line.
                        boolean ret = mContext.stopServiceAsUser(serverIntent, UserHandle.CURRENT);
                        if (ret) {
                            printWriter.println("OK:Remove Cover UI Success");
                        } else {
                            printWriter.println("FAIL:Remove Cover UI Fail");
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.d(TAG, "exception caught : " + e.getMessage());
                    printWriter.println("FAIL:Error");
                }
                break;
            case "--execute_check_key_status":
                // Forwards the request as a broadcast and then polls the shared flag. The reply is
                // printed by mIntentReceiver, so if none arrives within 10 s this command prints
                // nothing.
                doShellCommond(mContext, "check_key_status");
                waitResult = true;
                for (int waited = 0; waitResult && waited < 10000; waited += 100) {
                    SystemClock.sleep(100);
                }
                break;
            case "--execute_start_dsocket":
                try {
                    // The argument must be an IPv4 address and a port joined by a single colon. A
                    // value with two colons splits into three parts and is rejected. A value with
                    // no colon prints a different fixed failure line.
                    String arg = getNextArgRequired();
                    if (arg.contains(":")) {
                        String[] ipAndPort = arg.split(":");
                        if (ipAndPort.length == 2) {
                            String ip = ipAndPort[0];
                            String port = ipAndPort[1];
                            if (!OneplusEngineerUtils.isIp4AddressAvailable(ip) || !OneplusEngineerUtils.isPortAvailble(port)) {
                                printWriter.println("FAIL:INVALID PARAMETER");
                                break;
                            }

                            // Address, port and a retry count of "30" are written to vendor
                            // properties before the init service is started. One board platform
                            // also gets the channel value "2".
                            SystemProperties.set("vendor.oem.diag.socket.ip", ip);
                            SystemProperties.set("vendor.oem.diag.socket.port", port);
                            SystemProperties.set("vendor.oem.diag.socket.retry", "30");
                            if ("kona".equals(PLATFORM)) {
                                SystemProperties.set("vendor.oem.diag.socket.channel", "2");
                            }
                            SystemService.start("startDiagSocket");
                            printWriter.println("OK:Start Success");
                        } else {
                            printWriter.println("FAIL:INVALID PARAMETER");
                        }
                    } else {
                        printWriter.println("FAIL:Permission Deined");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:ERROR");
                }
                break;
            case "--execute_stop_dsocket":
                // Starts the init service that stops the socket. The reply is OK whatever the
                // service then does.
                SystemService.start("stopDiagSocket");
                printWriter.println("OK:Stop Success");
                break;

            case "--execute_switch_log":
                try {
                    ActivityManagerInternal ami =
                            LocalServices.getService(ActivityManagerInternal.class);
                    if (!ami.isSystemReady()) {
                        printWriter.println("FAIL:System Not Ready");
                        break;
                    }

                    // The next option is read and discarded, then two words are required. Only
                    // "enable" acts: "1" sends a broadcast to the log package, and "0" clears two
                    // persist properties and restarts the log service by stopping and then
                    // starting it. Every other combination still replies "OK:Switch Log Done".
                    getNextOption();
                    String arg = getNextArgRequired();
                    String val = getNextArgRequired();
                    if ("enable".equals(arg)) {
                        if ("1".equals(val)) {
                            Intent intf = new Intent("com.oem.oemlogkit.getLog");
                            intf.setPackage("com.oem.oemlogkit");
                            mContext.sendBroadcastAsUser(intf, UserHandle.CURRENT);
                        } else if ("0".equals(val)) {
                            SystemProperties.set("persist.sys.assert.panic", "false");
                            SystemProperties.set("persist.vendor.oem.dump", "0");
                            SystemService.stop("oemlogkit");
                            SystemService.start("oemlogkit");
                        }
                    }
                    printWriter.println("OK:Switch Log Done");
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:ERROR");
                }
                break;

            case "--execute_check_calibration_status":
                //check device calibration status
                try {
                    ActivityManagerInternal ams = LocalServices.getService(ActivityManagerInternal.class);
                    if (ams.isSystemReady()) {
                        // Uses the same socket pattern as the back-cover query. The parsed extras
                        // go to the calibration service, then the call blocks in WaitForResult for
                        // the service's reply line.
                        intent = parseCommandArgs(this);
                        componentName = new ComponentName("com.ixlalor.factorymode",
                                "com.ixlalor.factorymode.devicecalibrationdata.DeviceDataDetectService");
                        intent.setComponent(componentName);
                        String serverName = String.format(Locale.US, "%s_%s", cmd.replace("--", ""), hashCode());
                        intent.putExtra("RESPONSE_SERVER_NAME", serverName);
                        if (componentName.equals(mContext.startServiceAsUser(intent, UserHandle.CURRENT))) {
                            WaitForResult apply = new WaitForResult();
                            String result = apply.apply(serverName);
                            if (!TextUtils.isEmpty(result)) {
                                printWriter.println(result);
                            } else {
                                printWriter.println("FAIL:ERROR");
                            }
                        } else {
                            printWriter.println("FAIL:Check Calibration Status Fail");
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.d(TAG, "exception caught : " + e.getMessage());
                    printWriter.println("FAIL:Error");
                }
                break;
            case "--execute_wifi_connect":
                Slog.d(TAG, "execute wifi connect");
                try {
                    ActivityManagerInternal ams = LocalServices.getService(ActivityManagerInternal.class);

                    if (ams.isSystemReady()) {
                        intent = parseCommandArgs(this);
                        componentName = new ComponentName("com.ixlalor.factorymode",
                                "com.ixlalor.factorymode.assistant.EngineerWifiHelper");
                        intent.setComponent(componentName);
                        // Both an explicit action and a component are set, along with the response
                        // socket name. The reply comes back over the local socket, not as a
                        // broadcast.
                        intent.setAction("com.ixlalor.factorymode.assistant.EngineerWifiHelper.connectTargetAP");

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String serverName = String.format(Locale.US, "%s_%s", cmd.replace("--", ""), hashCode());
                        intent.putExtra("RESPONSE_SERVER_NAME", serverName);
                        Slog.d(TAG, "intent set end");

                        if (componentName.equals(mContext.startServiceAsUser(intent, UserHandle.CURRENT))) {
                            WaitForResult apply = new WaitForResult();
                            String result = apply.apply(serverName);
                            if (!TextUtils.isEmpty(result)) {
                                printWriter.println(result);
                            } else {
                                printWriter.println("FAIL:Error");
                            }
                        } else {
                            printWriter.println("FAIL:Update Wifi State Fail");
                        }
                    } else {
                        printWriter.println("FAIL:System Not Ready");
                    }
                } catch (Exception e) {
                    Slog.i(TAG, "exception caught " + e.getMessage());
                    printWriter.println("FAIL:ERROR");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Most cases broadcast the command name without dashes to the factory-mode app and poll the
     * shared flag for up to 10 s, while mIntentReceiver prints the reply. "--crypto_eng_verify"
     * prints a number directly. "--get_tee_version" prints fixed text only when the platform check
     * passes.
     */
    private void handleAttkKeyCommand(String cmd, PrintWriter printWriter) throws RemoteException {

        if (cmd == null) {
            printWriter.println("cmd is null!");
            return;
        }
        switch (cmd) {
            case "--generate_attk_key_pair": {
                doShellCommond(mContext, "generate_attk_key_pair");
                waitResult = true;
                for (int waited = 0; waitResult && waited < 10000; waited += 100) {
                    SystemClock.sleep(100);
                }
                break;
            }
            case "--verify_attk_key_pair": {
                doShellCommond(mContext, "verify_attk_key_pair");
                waitResult = true;
                for (int waited = 0; waitResult && waited < 10000; waited += 100) {
                    SystemClock.sleep(100);
                }
                break;
            }
            case "--verify_attk_key_pair_only": {
                doShellCommond(mContext, "verify_attk_key_pair_only");
                waitResult = true;
                for (int waited = 0; waitResult && waited < 10000; waited += 100) {
                    SystemClock.sleep(100);
                }
                break;
            }
            case "--verify_ali_key": {
                doShellCommond(mContext, "verify_ali_key");
                waitResult = true;
                for (int waited = 0; waitResult && waited < 10000; waited += 100) {
                    SystemClock.sleep(100);
                }
                break;
            }
            case "--export_attk_public_key": {
                doShellCommond(mContext, "export_attk_public_key");
                waitResult = true;
                for (int waited = 0; waitResult && waited < 10000; waited += 100) {
                    SystemClock.sleep(100);
                }
                break;
            }
            case "--get_device_id": {
                doShellCommond(mContext, "get_device_id");
                waitResult = true;
                for (int waited = 0; waitResult && waited < 10000; waited += 100) {
                    SystemClock.sleep(100);
                }
                break;
            }
            case "--enable_rpmb": {
                doShellCommond(mContext, "enable_rpmb");
                waitResult = true;
                for (int waited = 0; waitResult && waited < 10000; waited += 100) {
                    SystemClock.sleep(100);
                }
                break;
            }
            case "--crypto_eng_verify": {
                int ret = runCryptoCmd((byte) 0x01);
                // Prints 0 when the crypto service confirmed the request and -1 in every other
                // case.
                printWriter.println(ret);
                break;
            }
            case "--get_tee_version": {
                if (OneplusEngineerUtils.isMtkPlatform()) {
                    printWriter.println("mtk_talnobex_tee_version 1.0\n");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends a four-byte request: the command id followed by three zero bytes. The result is 0 only
     * when the reply is exactly four zero bytes. A missing service, a null reply, any other length
     * or any non-zero byte all give -1.
     */
    private int runCryptoCmd(byte cmdId) throws RemoteException {

        ArrayList<Byte> crypto = new ArrayList<Byte>();
        crypto.add(new Byte(cmdId));
        crypto.add(new Byte((byte) 0));
        crypto.add(new Byte((byte) 0));
        crypto.add(new Byte((byte) 0));

        int outBufRet = -1;
        Object cryptoService = OneplusEngineerUtils.getCryptoSerice();
        if (null != cryptoService) {
            ArrayList<Byte> outBuf = OneplusEngineerUtils.cryptoengInvokeCommand(crypto);
            if ((null != outBuf) && (outBuf.size() == 4) &&
                    (0 == outBuf.get(0).byteValue()) && (0 == outBuf.get(1).byteValue()) &&
                    (0 == outBuf.get(2).byteValue()) && (0 == outBuf.get(3).byteValue())) {
                outBufRet = 0;
            }
        }
        return outBufRet;
    }

    private void dumpGoogleKeybox(PrintWriter printWriter) throws RemoteException {
        // Runs three init services in order and polls each one's init.svc.<name> state until it
        // reads "stopped". A step that never stops prints ERROR and ends the install.
        SystemService.start("keyboxxml");
        String keyboxXmlstatus = "";
        // Ten checks per step. The sleep follows the failed check, so the first two steps give up
        // after 9 sleeps of 100 ms (about 0.9 s), and the install step after 9 sleeps of 300 ms
        // (about 2.7 s).
        int maxRepeatTime = 10;
        int repeatTime = 0;
        while (true) {
            keyboxXmlstatus = SystemProperties.get("init.svc.keyboxxml");
            if ("stopped".equals(keyboxXmlstatus)) {
                break;
            }
            repeatTime++;
            if (repeatTime >= maxRepeatTime) {
                printWriter.println("ERROR");
                return;
            }
            SystemClock.sleep(100);
        }

        // The directory-permission step runs only when the platform flag is true. Its timeout
        // reuses the same ten-check limit.
        if (IS_PLATFORM_AFTER_MSMNILE) {
            SystemService.start("chmodkeyboxxmldir");
            repeatTime = 0;
            while (true) {
                keyboxXmlstatus = SystemProperties.get("init.svc.chmodkeyboxxmldir");
                if ("stopped".equals(keyboxXmlstatus)) {
                    break;
                }
                repeatTime++;
                if (repeatTime >= maxRepeatTime) {
                    printWriter.println("ERROR");
                    return;
                }
                SystemClock.sleep(100);
            }
        }

        // The project name falls back to a fixed value when the property is unset. One project
        // value is mapped to another project's install service, and every other value uses the
        // prefix plus the project.
        final String project = SystemProperties.get("ro.boot.project_name", "18821");
        if ("18825".equals(project)) {
            SystemService.start("KmInstallKeybox18827");
        } else {
            SystemService.start("KmInstallKeybox" + project);
        }

        String KmInstallKeystatus = "";
        repeatTime = 0;
        while (true) {
            if ("18825".equals(project)) {
                KmInstallKeystatus = SystemProperties.get("init.svc.KmInstallKeybox18827");
            } else {
                KmInstallKeystatus = SystemProperties.get("init.svc.KmInstallKeybox" + project);
            }
            if ("stopped".equals(KmInstallKeystatus)) {
                // Once install reaches "stopped", the cleanup service is started without waiting
                // for it, and OK is printed.
                SystemService.start("rmkeyboxxml");
                printWriter.println("OK");
                return;
            }
            repeatTime++;
            if (repeatTime >= maxRepeatTime) {
                printWriter.println("ERROR");
                return;
            }
            SystemClock.sleep(300);
        }
    }

    /**
     * Both cases go through the crypto service and print "Pass" or "Fail", with a trailing newline
     * that leaves an empty line after the reply. When the platform check passes, both only log and
     * print nothing.
     */
    private void dumpWidevineKeyBox(String cmd, PrintWriter printWriter) throws RemoteException {
        switch (cmd) {
            case "--provision_keybox": {
                if (!OneplusEngineerUtils.isMtkPlatform()) {
                    String provisionKeyboxArg = getNextArgRequired();
                    String strTag = "Fail";
                    if (!TextUtils.isEmpty(provisionKeyboxArg)) {
                        // The request is a four-byte header led by 0x09, followed by the
                        // argument's UTF-8 bytes. For example, the argument "AB" makes a six-byte
                        // request.
                        byte[] provisionKeybox = provisionKeyboxArg.getBytes(StandardCharsets.UTF_8);
                        ArrayList<Byte> crypto = new ArrayList<Byte>();
                        crypto.add(new Byte((byte) 0x09));
                        crypto.add(new Byte((byte) 0x00));
                        crypto.add(new Byte((byte) 0x00));
                        crypto.add(new Byte((byte) 0x00));
                        for (byte ele : provisionKeybox) {
                            crypto.add(new Byte(ele));
                        }
                        Object cryptoService = OneplusEngineerUtils.getCryptoSerice();
                        if (null != cryptoService) {
                            ArrayList<Byte> outBuf = OneplusEngineerUtils.cryptoengInvokeCommand(crypto);
                            // The reply must be longer than four bytes. Its first four bytes are a
                            // status, and all zeros means "Pass". A reply of exactly four zero
                            // bytes is still reported as "Fail", unlike in runCryptoCmd.
                            if ((null != outBuf) && (outBuf.size() > 4)) {
                                if ((0 == outBuf.get(0).byteValue()) && (0 == outBuf.get(1).byteValue())
                                        && (0 == outBuf.get(2).byteValue()) && (0 == outBuf.get(3).byteValue())) {
                                    strTag = "Pass";
                                    printWriter.println(strTag + "\n");
                                } else {
                                    for (int i = 0; i < 4; i++) {
                                        // Removing index 0 four times drops the status bytes,
                                        // because each removal shifts the rest down. The remaining
                                        // bytes become the message printed after "Fail:".
                                        outBuf.remove(0);
                                    }
                                    String strInfo = OneplusEngineerUtils.transferByteListToString(outBuf);
                                    if (strInfo != null) {
                                        printWriter.println(String.format(Locale.US, strTag + ":%s\n", strInfo));
                                    } else {
                                        printWriter.println(strTag + "\n");
                                    }
                                }
                            } else {
                                printWriter.println(strTag + "\n");
                            }
                        } else {
                            printWriter.println(strTag + "\n");
                        }
                    } else {
                        printWriter.println(strTag + "\n");
                    }
                } else {
                    //MTK not support yet
                    Slog.i(TAG, "MTK not support yet");
                }
                break;
            }
            case "--verify_keybox": {
                String strTag = "Fail";
                if (!OneplusEngineerUtils.isMtkPlatform()) {
                    ArrayList<Byte> crypto = new ArrayList<Byte>();
                    // The verify request is only the four-byte header led by 0x0A, with no
                    // payload. The reply is read the same way as in provisioning.
                    crypto.add(new Byte((byte) 0x0A));
                    crypto.add(new Byte((byte) 0x00));
                    crypto.add(new Byte((byte) 0x00));
                    crypto.add(new Byte((byte) 0x00));
                    Object cryptoService = OneplusEngineerUtils.getCryptoSerice();
                    if (null != cryptoService) {
                        ArrayList<Byte> outBuf = OneplusEngineerUtils.cryptoengInvokeCommand(crypto);
                        if ((null != outBuf) && (outBuf.size() > 4)) {
                            if ((0 == outBuf.get(0).byteValue()) && (0 == outBuf.get(1).byteValue())
                                    && (0 == outBuf.get(2).byteValue()) && (0 == outBuf.get(3).byteValue())) {
                                strTag = "Pass";
                                printWriter.println(strTag + "\n");
                            } else {
                                for (int i = 0; i < 4; i++) {
                                    outBuf.remove(0);
                                }
                                String strInfo = OneplusEngineerUtils.transferByteListToString(outBuf);
                                if (strInfo != null) {
                                    printWriter.println(String.format(Locale.US, strTag + ":%s\n", strInfo));
                                } else {
                                    printWriter.println(strTag + "\n");
                                }
                            }
                        } else {
                            printWriter.println(strTag + "\n");

                        }
                    } else {
                        printWriter.println(strTag + "\n");
                    }
                } else {
                    //MTK not support yet
                    Slog.i(TAG, "MTK not support yet");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends the request broadcast and polls up to 10 s. The parameters are printed by
     * mIntentReceiver, not here.
     */
    private void dumpConfigurableParameters(PrintWriter printWriter) throws RemoteException {
        doShellCommond(mContext, "get_config_params");
        waitResult = true;
        for (int waited = 0; waitResult && waited < 10000; waited += 100) {
            SystemClock.sleep(100);
        }
    }

    private void stopMonitorWifiStateChange(PrintWriter printWriter) throws RemoteException {
        // Sends the stop request to the factory-mode app by broadcast, without extras.
        Slog.i(TAG, "stopMonitorWifiStateChange");
        doShellCommond(mContext, "stop_monitor_wifi_state_change");
        waitResult = false;
        while (waitResult) {
            SystemClock.sleep(100);
        }
    }

    private void startMonitorWifiStateChange(PrintWriter printWriter, String yTime, String zTime) throws RemoteException {
        Slog.i(TAG, "startMonitorWifiStateChange");
        // Forwards the two time strings as the yTime and zTime extras of the start request
        // broadcast.
        doShellCommond(mContext, "start_monitor_wifi_state_change", yTime, zTime);
        waitResult = false;
        while (waitResult) {
            SystemClock.sleep(100);
        }
    }


    /**
     * Calls the activity manager directly, with this context's application thread and package as
     * the caller. Callers pass user 0. Any exception is turned into -96, which callers print as
     * the error code.
     */
    private int startActivityAsUserInternal(Context context, Intent intent, int userId) {
        try {
            int result = ActivityManagerNative.getDefault()
                    .startActivityAsUser(context.getIApplicationThread(), context.getBasePackageName(), intent,
                            intent.resolveTypeIfNeeded(context.getContentResolver()), null,
                            null, 0, Intent.FLAG_ACTIVITY_NEW_TASK, null, null, userId);
            return result;
        } catch (Exception e) {
            return -96;
        }
    }

    /**
     * True only when the property is one of the three listed multi-SIM values. An unset property
     * reads as empty and gives false.
     */
    private boolean isMultiSimEnabled() {
        boolean isMultiSimEnable = false;
        String multiSimConfig = SystemProperties.get("persist.radio.multisim.config");
        if (multiSimConfig != null) {
            isMultiSimEnable = (multiSimConfig.equals("dsds") || multiSimConfig.equals("dsda") ||
                    multiSimConfig.equals("tsts"));
        }
        return isMultiSimEnable;
    }

    private List<String> getWifiMacFromNvItem() {
        List<String> macList = null;
        // The vendor Wi-Fi manager interface comes from a context lookup. When it is unavailable,
        // the method returns null and the indicate info prints no MAC address.
        IOpWifiManager mOpWifiManager = (IOpWifiManager) OneplusContext.queryInterface(IOneplusContext.EType.ONEPLUS_WIFI_MANAGER);
        if (mOpWifiManager != null) {
            Slog.d(TAG, "opWifiManager.getWifiMacFromNvItem  ");
            macList = mOpWifiManager.getWifiMacFromNvItem();
        }
        return macList;
    }

    /**
     * Builds the seven-line indicate text. Each value is read independently, so one failed source
     * does not stop the others.
     */
    private String getIndicateInfo() {
        String macAddress = "";
        String btAddress = "";

        // The Bluetooth address is read only when this file exists. Otherwise the BT line stays
        // empty.
        if (new File("data/vendor/oemnvitems/447").exists()) {
            Slog.d(TAG, "data/vendor/oemnvitems/447" + " exists");

            BluetoothAdapter mBluetoothAdapter;

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            btAddress = mBluetoothAdapter.getAddress();
        }


        List<String> macList = getWifiMacFromNvItem();
        Slog.d(TAG, "macList  size = " + (macList != null ? macList.size() : 0));
        if (macList != null && macList.size() > 0) {
            // Only the first MAC in the list is used. A null or empty list leaves macAddress null,
            // which string concatenation prints as "null".
            macAddress = macList.get(0);
        } else {
            macAddress = null;
        }

        String mmiResult = "";
        // The native test result bytes are shown as hex. A null or empty result leaves the MMI
        // line empty.
        byte[] result = OneplusEngineerNative.nativeGetProductLineTestResult();
        if (result != null && result.length > 0) {
            mmiResult = OneplusEngineerUtils.bytesToHexString(result);
        }

        String pcba = "null";
        // Read from "gsm.serial" on every platform, with "null" as the text printed when the
        // property is unset.
        pcba = SystemProperties.get("gsm.serial", "null");

        SystemProperties.get("vendor.Oneplus.network.carrier_ver", "null");

        String imei1 = "";
        String imei2 = "";

        try {
            TelephonyManager telephonyManager;
            telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            Slog.d(TAG, "telephonyManager : " + telephonyManager);
            if (telephonyManager != null) {
                // A count of 1 fills only IMEI1 and a count of 2 fills both; any other count
                // leaves both empty. An exception is printed and keeps whatever was already read.
                int count = telephonyManager.getPhoneCount();
                if (count == 1) {
                    imei1 = telephonyManager.getImei(0);
                } else if (count == 2) {
                    imei1 = telephonyManager.getImei(0);
                    imei2 = telephonyManager.getImei(1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!isMultiSimEnabled()) {
            // On a single-SIM configuration IMEI2 repeats IMEI1, so both IMEI lines always have a
            // value when IMEI1 does.
            imei2 = imei1;
        }
        // The output shape is "WIFI: <mac>\nBT: <addr>\nPCBA: <serial>\nMMI: <hex>\nCarrier:
        // 00000000\nIMEI1: ...\nIMEI2: ...", with the carrier field always the fixed zeros.
        return ("WIFI: " + macAddress + "\nBT: " + btAddress + "\nPCBA: " + pcba + "\nMMI: " + mmiResult + "\nCarrier: " + "00000000" + "\nIMEI1: " + imei1 + "\nIMEI2: " + imei2);

    }

    /**
     * Reports the Wi-Fi state code and the connection's SSID, BSSID, MAC and RSSI. It adds the
     * channel derived from the connection frequency and all scan results on one line.
     */
    private String getApInfo() {
        WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        StringBuffer scanResults = handleScanResultsAvailable(mWifiManager);
        int wifiState = mWifiManager.getWifiState();
        WifiInfo wifiinfo = mWifiManager.getConnectionInfo();

        int frequence = wifiinfo.getFrequency();
        int mCurrentChannel = getChannelByFrequency(frequence);
        return ("Wifi State: " + wifiState
                + "\nSSID: " + wifiinfo.getSSID()
                + "\nBSSID: " + wifiinfo.getBSSID()
                + "\nMAC Addr: " + wifiinfo.getMacAddress()
                + "\nRSSI: " + wifiinfo.getRssi()
                + "\nCurrentChannel: " + mCurrentChannel
                + "\nscanResults: " + scanResults);

    }

    /**
     * Maps a frequency in MHz to a Wi-Fi channel by range, then confirms it by mapping back with
     * getChannelFrequency. Any frequency that is outside the four ranges, or not on a channel
     * centre, returns -1.
     */
    public int getChannelByFrequency(int frequency) {
        int channel = -1;
        if (frequency >= 2412 && frequency <= 2484) {
            // 2.4 GHz band: 2437 gives (25 / 5) + 1 = 6, and 2484 is fixed as 14. 2414 gives
            // channel 1, whose frequency 2412 does not match, so the result is -1.
            channel = frequency == 2484 ? 14 : (frequency - 2412) / 5 + 1;
            if (getChannelFrequency(channel) == frequency)
                return channel;
            else
                return -1;
        }
        if (frequency >= 5180 && frequency <= 5320) {
            // Integer division floors to a 20 MHz step. 5200 gives 20 / 20 * 4 + 36 = 40. 5190
            // floors to 36, whose frequency 5180 does not match, so the result is -1.
            channel = (frequency - 5180) / 20 * 4 + 36;
            if (getChannelFrequency(channel) == frequency)
                return channel;
            else
                return -1;
        }
        if (frequency >= 5500 && frequency <= 5700) {
            // 5700 gives 200 / 20 * 4 + 100 = 140, the upper end of this range.
            channel = (frequency - 5500) / 20 * 4 + 100;
            if (getChannelFrequency(channel) == frequency)
                return channel;
            else
                return -1;
        }
        if (frequency >= 5745 && frequency <= 5825) {
            // 5825 gives 80 / 20 * 4 + 149 = 165, the upper end of this range.
            channel = (frequency - 5745) / 20 * 4 + 149;
            if (getChannelFrequency(channel) == frequency)
                return channel;
            else
                return -1;
        }
        return -1;
    }

    /**
     * The inverse mapping. For example, 64 gives 5180 + 7 * 20 = 5320. A channel that is not a
     * multiple-of-four step, such as 38, floors to its group start of 5180, which is why the round
     * trip in getChannelByFrequency rejects such cases. Channels outside the ranges give -1.
     */
    private int getChannelFrequency(int channel) {
        if (channel >= 1 && channel <= 14) {
            return channel == 14 ? 2484 : (2412 + (channel - 1) * 5);
        } else if (channel >= 36 && channel <= 64) {
            return (5180 + (channel - 36) / 4 * 20);
        } else if (channel >= 100 && channel <= 140) {
            return (5500 + (channel - 100) / 4 * 20);
        } else if (channel >= 149 && channel <= 165) {
            return (5745 + (channel - 149) / 4 * 20);
        }
        return -1;
    }

    /**
     * Walks the scan list from last to first and skips entries with an empty SSID. Each entry is
     * appended as "SSID : Level x, Frequency y  ;  " on one line.
     */
    private StringBuffer handleScanResultsAvailable(WifiManager wm) {
        List<ScanResult> list = wm.getScanResults();
        ScanResult scanResult = null;
        StringBuffer scanList = new StringBuffer();
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                scanResult = list.get(i);
                if (scanResult != null && !TextUtils.isEmpty(scanResult.SSID)) {
                    scanList.append(scanResult.SSID + " : " +
                            "Level " + scanResult.level + ", " +
                            "Frequency " + scanResult.frequency + "  ;  ");
                }
            }
        }
        return scanList;
    }

    /**
     * Turns the remaining shell options into intent extras, one typed extra per option, until
     * getNextOption returns null. Parse errors throw IllegalArgumentException;
     * NumberFormatException is one of its subclasses. The callers' catch blocks turn that into a
     * FAIL reply.
     */
    private Intent parseCommandArgs(ShellCommand cmd) {
        Intent intent = new Intent();
        String opt;

        while ((opt = cmd.getNextOption()) != null) {
            String key = null;
            String value = null;

            switch (opt) {
                case "-e":
                case "--es":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired();
                    intent.putExtra(key, value);
                    break;
                case "--esn":
                    key = cmd.getNextArgRequired();
                    intent.putExtra(key, (String) null);
                    break;
                case "--ei":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired();
                    // Integer.decode accepts hex and octal forms: "0x10" gives 16, "010" gives 8
                    // and "-5" gives -5.
                    intent.putExtra(key, Integer.decode(value));
                    break;
                case "--eu":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired();
                    intent.putExtra(key, Uri.parse(value));
                    break;
                case "--ecn":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired();
                    // The value must be in flattened "package/class" form. Any text that cannot be
                    // split that way is rejected with an explicit exception.
                    ComponentName cn = ComponentName.unflattenFromString(value);
                    if (cn == null)
                        throw new IllegalArgumentException("Bad component name: " + value);
                    intent.putExtra(key, cn);
                    break;
                case "--eia":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired();
                    // "1,2,3" gives int[]{1, 2, 3}. An empty piece such as in "1,,2" makes
                    // Integer.decode throw.
                    String[] strings = value.split(",");
                    int[] list = new int[strings.length];
                    for (int i = 0; i < strings.length; i++) {
                        list[i] = Integer.decode(strings[i]);
                    }
                    intent.putExtra(key, list);
                    break;
                case "--eial":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired();
                    String[] strings1 = value.split(",");
                    ArrayList<Integer> list2 = new ArrayList<>(strings1.length);
                    for (String str : strings1) {
                        list2.add(Integer.decode(str));
                    }
                    intent.putExtra(key, list2);
                    break;
                case "--el":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired();
                    // Long.valueOf parses decimal only, so "0x10" fails here even though "--ei"
                    // accepts it.
                    intent.putExtra(key, Long.valueOf(value));
                    break;
                case "--ela":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired();
                    String[] strings2 = value.split(",");
                    long[] list3 = new long[strings2.length];
                    for (int i = 0; i < strings2.length; i++) {
                        list3[i] = Long.valueOf(strings2[i]);
                    }
                    intent.putExtra(key, list3);
                    break;
                case "--elal":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired();
                    String[] strings3 = value.split(",");
                    ArrayList<Long> list4 = new ArrayList<>(strings3.length);
                    for (String str : strings3) {
                        list4.add(Long.valueOf(str));
                    }
                    intent.putExtra(key, list4);
                    break;
                case "--ef":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired();
                    intent.putExtra(key, Float.valueOf(value));
                    break;
                case "--ez":
                    key = cmd.getNextArgRequired();
                    value = cmd.getNextArgRequired().toLowerCase();
                    // Boolean.valueOf() results in false
                    // for anything but "true", so we need to keep
                    // true/false card and add support for
                    // numeric values.
                    boolean arg;
                    // The value is lowercased first, so "T" and "TRUE" are true. Numbers go
                    // through Integer.decode: "0" and "0x0" are false, "2" is true, and "yes"
                    // throws.
                    if ("true".equals(value) || "t".equals(value)) {
                        arg = true;
                    } else if ("false".equals(value) || "f".equals(value)) {
                        arg = false;
                    } else {
                        try {
                            arg = Integer.decode(value) != 0;
                        } catch (NumberFormatException ex) {
                            throw new IllegalArgumentException("Invalid boolean value: " + value);
                        }
                    }
                    intent.putExtra(key, arg);
                    break;
                case "-p":
                    String packageName = cmd.getNextArgRequired();
                    // Sets the package. Callers may then set a component or an explicit package
                    // that overrides this.
                    intent.setPackage(packageName);
                    break;
                // An unknown option is ignored, and none of the following words are taken as its
                // value.
                default:
                    break;
            }
        }
        return intent;
    }

    /**
     * The same broadcast as the two-argument form, with the yTime and zTime strings added as
     * extras. setPackage limits delivery to the factory-mode app. FLAG_RECEIVER_INCLUDE_BACKGROUND
     * lets its manifest receiver get the broadcast even when the app is not running.
     */
    private void doShellCommond(Context context, String shellCommond, String yTime, String zTime) {
        Intent i = new Intent();
        i.setAction("com.oem.engineermode.DoShellCommond");
        i.putExtra("shell_cmd", shellCommond);
        i.putExtra("yTime", yTime);
        i.putExtra("zTime", zTime);
        i.setPackage("com.ixlalor.factorymode");
        i.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(i);
        Slog.d(TAG, "send do shell commond broadcast: " + shellCommond);
    }

    /**
     * Sends one command name in the "shell_cmd" extra. For polled commands, the reply comes back
     * through the result broadcast that mIntentReceiver handles.
     */
    private void doShellCommond(Context context, String shellCommond) {
        Intent i = new Intent();
        i.setAction("com.oem.engineermode.DoShellCommond");
        i.putExtra("shell_cmd", shellCommond);
        i.setPackage("com.ixlalor.factorymode");
        i.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(i);
        Slog.d(TAG, "send do shell commond broadcast: " + shellCommond);
    }

    /**
     * Opens a local server socket under the given name, waits for one client, reads one reply and
     * returns it. An empty string means timeout or failure, which callers turn into a FAIL line.
     */
    private class WaitForResult implements Function<String, String> {
        @Override
        public String apply(String name) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            StringBuilder result = new StringBuilder();
            try {
                // Cleared so the timer can tell whether accept() has returned a client yet.
                mLocalSocket = null;
                // LocalServerSocket binds in the abstract namespace. A name already in use throws,
                // which the catch below turns into an empty result.
                mLocalServerSocket = new LocalServerSocket(name);
                Timer timer = new Timer();
                // After 10000 ms with no accepted client, the task connects a throwaway client to
                // wake the blocked accept(), then closes the server socket. accept() then returns
                // that throwaway socket, whose read finds no data, so the result stays empty.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mLocalServerSocket != null) {
                            if (mLocalSocket == null) {
                                LocalSocket socket = new LocalSocket();
                                try {
                                    socket.connect(mLocalServerSocket.getLocalSocketAddress());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                Slog.d(TAG, "time's up, auto close server socket");
                                mLocalServerSocket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                mLocalServerSocket = null;
                            }
                        }
                    }
                }, 10000);
                mLocalSocket = mLocalServerSocket.accept();
                Slog.i(TAG, "already connect");
                // Cancelled as soon as a client is accepted, so the timer cannot close the server
                // socket in the middle of a read.
                timer.cancel();

                mLocalSocket.setReceiveBufferSize(128);
                // The single read below waits at most 3 s. A timeout throws, is logged, and leaves
                // the result empty.
                mLocalSocket.setSoTimeout(3000);
                inputStream = mLocalSocket.getInputStream();
                outputStream = mLocalSocket.getOutputStream();

                byte[] buffer = new byte[128];
                byte[] inBuf;
                int size;

                if (inputStream != null) {
                    // Only one read of up to 128 bytes is made. A reply longer than that, or split
                    // across writes, is cut to whatever the first read returns.
                    size = inputStream.read(buffer, 0, buffer.length);
                    if (size > 0) {
                        inBuf = new byte[size];
                        System.arraycopy(buffer, 0, inBuf, 0, size);
                        // Decoded with the platform default charset. The same text is written back
                        // to the client unchanged before it is kept as the result.
                        String response = new String(inBuf);
                        Slog.v(TAG, "Get command [" + response + "], size=" + size);

                        if (outputStream != null) {
                            outputStream.write(response.getBytes());
                            outputStream.flush();

                            if (!TextUtils.isEmpty(response)) {
                                result.append(response);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Slog.i(TAG, "exception caught " + e.getMessage());
            } finally {
                // Both sockets are shut down and closed on every path. The server socket is closed
                // here even if the timer already closed it; exceptions are only printed.
                if (mLocalSocket != null) {
                    try {
                        mLocalSocket.shutdownInput();
                        mLocalSocket.shutdownOutput();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            mLocalSocket.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
                if (mLocalServerSocket != null) {
                    try {
                        mLocalServerSocket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            return result.toString();
        }
    }
}
