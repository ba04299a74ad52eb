/*
 * Collects static helpers for a system-server engineering component: reflective calls into
 * platform and HAL classes loaded by name, small file read and write helpers, format validators, a
 * command runner, and management of a fixed 128-byte result file. Most reflective helpers catch
 * every exception and return a sentinel (null, -1 or ERROR_NOT_SUPPORTED), so callers must check
 * return values rather than catch. File paths pass through onDevice before use. The two
 * result-file writers share the directory and file constants: the single-byte writer hands off to
 * the whole-buffer writer when the file is absent, and both may then run chmod 755 on directory
 * and file.
 */
package com.android.server.engineer;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.content.ComponentName;
import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Slog;

import com.android.server.LocalServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Non-instantiable holder; all methods are static, and all but invokeDeclaredMethod are
 * package-private.
 */
class OneplusEngineerUtils {
    /**
     * Status codes for the OemManager wrappers; ERROR_NOT_SUPPORTED is what they return whenever
     * the reflective call yields null.
     */
    public static final int ERROR_FAILED = -2;
    public static final int ERROR_NOT_SUPPORTED = -1;
    public static final int STATUS_OK = 0;
    private static final String TAG = "OneplusEngineerUtils";
    private static final String SECRECY_INTERNAL_CLASS_NAME = "android.secrecy.SecrecyManagerInternal";
    private static final String GET_SECRECY_STATE_METHOD = "getSecrecyState";
    private static final String OEM_MANAGER_CLASS_NAME = "android.os.OemManager";
    private static final String WRITE_LOG_TO_PARTION_METHOD = "writeLogToPartition";
    private static final String CLEAR_ITEM_METHOD = "cleanItem";
    private static final String SYNC_CACHE_TO_EMMC_METHOD = "syncCacheToEmmc";
    private static final String SECRECY_SUPPORT_FEATURE = "oem.secrecy.support";
    /**
     * Argument passed to getSecrecyState when querying the secrecy state.
     */
    private static final int SECRECY_ADB_TYPE = 4;
    private static final String CRYPTOENG_CLASS = "vendor.oem.hardware.cryptoeng.V1_0.ICryptoeng";
    private static final String FINGERPRINT_PAY_CLASS = "vendor.oem.hardware.biometrics.fingerprintpay.V1_0.IFingerprintPay";
    /**
     * A result buffer created from scratch is all 0x00, which equals NOT_TEST_NV_FLAG.
     */
    public static final byte NOT_TEST_NV_FLAG = 0x00;
    public static final byte TEST_PASS_NV_FLAG = 0x01;
    public static final byte TEST_FAIL_NV_FLAG = 0x02;
    private static final String ENG_RESULT_FILE_PATH = "/mnt/vendor/persist/engineermode/ENG_RESULT";
    private static final String ENG_RESULT_ROOT_PATH = "/mnt/vendor/persist/engineermode/";

    /**
     * Exact size of the result buffer: the whole-buffer writer rejects any other length, the
     * single-byte writer accepts indexes 0 to 127, and the reader allocates this many bytes.
     */
    public static final int ENG_RESULT_LENGTH = 128;

    private OneplusEngineerUtils() {
    }

    static boolean isMtkPlatform() {
        // The property defaults to "oem" when unset, which lacks the "mt" prefix and so gives
        // false.
        return SystemProperties.get("ro.board.platform", "oem").toLowerCase().startsWith("mt");
    }

    static boolean isSecrecyEncryptState(Context context) {
        // Devices without the feature report false without any reflection.
        if (!context.getPackageManager().hasSystemFeature(SECRECY_SUPPORT_FEATURE)) {
            return false;
        }

        Object secrecyManagerInternal = null;
        try {
            // If the class cannot be loaded, the reference stays null and the method reports false
            // below.
            secrecyManagerInternal = LocalServices.getService(Class.forName(SECRECY_INTERNAL_CLASS_NAME));
        } catch (ClassNotFoundException e) {
            Slog.i(TAG, "ClassNotFoundException found");
        }

        Object result;
        if(secrecyManagerInternal != null){
            // invokeDeclaredMethod returns null on any reflective failure, and that case is
            // reported as false.
            result = invokeDeclaredMethod(secrecyManagerInternal, SECRECY_INTERNAL_CLASS_NAME,
                    GET_SECRECY_STATE_METHOD, new Class[]{int.class}, new Object[]{SECRECY_ADB_TYPE});
            if (result != null) {
                return (boolean) result;
            } else {
                Slog.i(TAG, "result is null");
                return false;
            }
        } else {
            Slog.i(TAG, "secrecyManagerInternal is null");
            return false;
        }
    }

    /**
     * Calls the static OemManager method with a null receiver; a null result, meaning the class or
     * method was missing or the call threw, becomes ERROR_NOT_SUPPORTED, otherwise the returned
     * int is passed through unchanged.
     */
    static int writeLogToPartition(int partitionId, String module, String catagory, String send, String reciever) {
        Object result = invokeDeclaredMethod(null, OEM_MANAGER_CLASS_NAME, WRITE_LOG_TO_PARTION_METHOD,
                new Class[]{int.class, String.class, String.class, String.class, String.class},
                new Object[]{partitionId, module, catagory, send, reciever});
        if (result != null) {
            return (int) result;
        }
        return ERROR_NOT_SUPPORTED;
    }

    static int cleanItem(int cmdId) {
        Object result = invokeDeclaredMethod(null, OEM_MANAGER_CLASS_NAME, CLEAR_ITEM_METHOD,
                new Class[]{int.class}, new Object[]{cmdId});
        if (result != null) {
            return (int) result;
        }
        return ERROR_NOT_SUPPORTED;
    }

    /**
     * Null parameter types and arguments select the zero-argument method, since getDeclaredMethod
     * and invoke treat null arrays as empty.
     */
    static int syncCacheToEmmc() {
        Object result = invokeDeclaredMethod(null, OEM_MANAGER_CLASS_NAME, SYNC_CACHE_TO_EMMC_METHOD,
                null, null);
        if (result != null) {
            return (int) result;
        }
        return ERROR_NOT_SUPPORTED;
    }

    /**
     * A null service invokes a static method. getDeclaredMethod finds only methods declared on
     * that exact class, not inherited ones, and setAccessible lets non-public ones be called.
     * Every exception, including a missing class or method or one thrown by the target, is logged
     * and becomes null, so a target that returns null looks the same as a failure.
     */
    private static Object invokeDeclaredMethod(Object service, String serviceName, String methodName,
                                               Class[] classTypes, Object[] parameters) {
        Slog.i(TAG, service + " invokeDeclaredMethod : " + serviceName + "." + methodName);
        Class<?> cls;
        Object ret = null;
        try {
            cls = Class.forName(serviceName);
            Method method = cls.getDeclaredMethod(methodName, classTypes);
            method.setAccessible(true);
            ret = method.invoke(service, parameters);
        } catch (Exception e) {
            Slog.i(TAG, String.valueOf(e));
        }
        return ret;
    }

    /**
     * Read string from sys node or file path
     *
     * @param path
     * @return String
     */
    static String readLineFromFile(String path) {
        // Only the first line is returned; the result is null when the file is missing, unreadable
        // or empty. The reader is closed in finally even if readLine throws.
        File file = new File(onDevice(path));
        BufferedReader reader = null;
        String tempString = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            tempString = reader.readLine();
        } catch (IOException e) {
            Slog.e(TAG, "readIntFromFile io exception:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    Slog.e(TAG, "readIntFromFile io close exception :" + e1.getMessage());
                }
            }
        }

        Slog.i(TAG, "readLineFromFile path:" + path
                + ", result:" + tempString);

        return tempString;
    }

    /**
     * Write string to sys node or file path
     *
     * @param path
     * @param value
     * @return boolean
     */
    static boolean writeStringToFile(String path, String value) {
        boolean ret = false;
        try {
            File file = new File(onDevice(path));
            // FileWriter truncates the file first, and String.valueOf writes the text "null" for a
            // null value.
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(String.valueOf(value));
            }
            // Reached only after the try-with-resources block has also closed the writer without
            // an exception.
            ret = true;
            Log.d("OneplusEngineerUtils","writeStringToFile write "+value+" to "+path);
        } catch (Exception e) {
            Log.e("OneplusEngineerUtils", "writeStringToFile sorry write wrong");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Read int from sys node or file path
     *
     * @param path
     * @param defaultValue
     * @return int
     */
    static int readIntFromFile(String path, int defaultValue) {
        File file = new File(onDevice(path));
        BufferedReader reader = null;
        int result = defaultValue;
        String tempString = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            tempString = reader.readLine();
        } catch (IOException e) {
            Slog.i(TAG, e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    Slog.i(TAG, e1.getMessage());
                }
            }
        }

        // The do-while(false) is a breakable block: an empty or missing line skips parsing and
        // keeps defaultValue.
        do {
            if (TextUtils.isEmpty(tempString)) {
                break;
            }

            try {
                // Only an optional sign and decimal digits parse: "42" gives 42, while " 42" or
                // "0x2A" throws and leaves defaultValue.
                result = Integer.valueOf(tempString);
            } catch (NumberFormatException e) {
                Slog.i(TAG, e.getMessage());
            }
        } while (false);

        Slog.i(TAG, "readIntFromFile path:" + path
                + ", result:" + result
                + ", defaultValue:" + defaultValue);

        return result;
    }

    /**
     * Transfer byte[] to string, stop when meet '\0' or the array end
     *
     * @param byteArray
     * @return String  if the array is empty, return null
     */
    static String transferByteArrayToString(byte[] byteArray) {
        String ret = null;
        if (byteArray == null || byteArray.length <= 0) {
            return ret;
        }

        int i = 0;
        int byteArrayLength = byteArray.length;
        // Finds the first NUL byte: {0x41, 0x42, 0x00, 0x43} stops at i = 2 and decodes "AB". With
        // no NUL, i ends equal to the length and the whole array is decoded.
        for (; i < byteArrayLength; i++) {
            if (byteArray[i] == '\0') {
                break;
            }
        }

        ret = new String(byteArray, 0, i, StandardCharsets.UTF_8);
        return ret;
    }

    /**
     * Transfer List<Byte> to string, stop when meet '\0' or the array end
     *
     * @param byteList
     * @return String  if the array is empty, return null
     */
    static String transferByteListToString(ArrayList<Byte> byteList) {
        String ret = null;
        if (byteList == null || byteList.size() <= 0) {
            return ret;
        }

        // Unboxes into an array so the array overload applies the same NUL truncation.
        byte[] byteArray = new byte[byteList.size()];
        int size = byteList.size();
        for (int i = 0; i < size; i++) {
            byteArray[i] = (byte) byteList.get(i);
        }

        ret = transferByteArrayToString(byteArray);
        return ret;
    }

    /**
     * Calls the static getService() on the HAL interface loaded by name; the class passed as
     * receiver is ignored for a static method. Returns null on any failure.
     */
    static Object getCryptoSerice() {
        Object ret = null;
        try {
            Class<?> c = Class.forName(CRYPTOENG_CLASS);
            Method method_getService = c.getMethod("getService");
            ret = method_getService.invoke(c);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A fresh service handle is fetched on every call. Returns null if the service is unavailable
     * or any step throws; the reply is cast unchecked to a list of Byte.
     */
    static ArrayList<Byte> cryptoengInvokeCommand(ArrayList<Byte> command) {
        ArrayList<Byte> ret = null;
        try {
            Class<?> c = Class.forName(CRYPTOENG_CLASS);
            Method method_invokeCommand = c.getMethod("cryptoeng_invoke_command", ArrayList.class);
            Object cryptoEngObject = getCryptoSerice();
            if (cryptoEngObject == null) {
                return null;
            }

            ret = (ArrayList<Byte>) method_invokeCommand.invoke(cryptoEngObject, command);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Same lookup as getCryptoSerice, for the fingerprint-pay interface; its result is what the
     * int-returning wrappers below expect.
     */
    static Object getFingerprintPaySerice() {
        Object ret = null;
        try {
            Class<?> c = Class.forName(FINGERPRINT_PAY_CLASS);
            Method method_getService = c.getMethod("getService");
            ret = method_getService.invoke(c);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Each of these wrappers calls a no-argument int method on the given object and returns -1 on
     * any exception; a null object makes invoke throw, so it also yields -1, and a real -1 from
     * the service looks the same.
     */
    static int alikeyVerify(Object fingerprintPayObject) {
        int ret = -1;
        try {
            Class<?> c = Class.forName(FINGERPRINT_PAY_CLASS);
            Method method_alikeyVerify = c.getMethod("alikey_verify");
            ret = (int) method_alikeyVerify.invoke(fingerprintPayObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    static int alikeyWrite(Object fingerprintPayObject) {
        int ret = -1;
        try {
            Class<?> c = Class.forName(FINGERPRINT_PAY_CLASS);
            Method method_alikeyWrite = c.getMethod("alikey_write");
            ret = (int) method_alikeyWrite.invoke(fingerprintPayObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    static int getAlikeyStatus(Object fingerprintPayObject) {
        int ret = -1;
        try {
            Class<?> c = Class.forName(FINGERPRINT_PAY_CLASS);
            Method method_alikeyStatus = c.getMethod("get_alikey_status");
            ret = (int) method_alikeyStatus.invoke(fingerprintPayObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    static int enableRpmb(Object fingerprintPayObject) {
        int ret = -1;
        try {
            Class<?> c = Class.forName(FINGERPRINT_PAY_CLASS);
            Method method_enableNvm = c.getMethod("enable_rpmb");
            ret = (int) method_enableNvm.invoke(fingerprintPayObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    static boolean isBackCoverColorIdValid(String colorId) {
        if (TextUtils.isEmpty(colorId)) {
            return false;
        }

        // Pattern.matches must cover the whole string: exactly 8 hex digits in either case, so
        // "00ff00AA" passes while "00ff00" and "0x00ff00" fail.
        return Pattern.matches("[a-f0-9A-F]{8}", colorId);
    }

    static boolean isOemSerialNoValid(String oemSerialNo) {
        if (TextUtils.isEmpty(oemSerialNo)) {
            return false;
        }

        // Requires exactly 15 characters, each an uppercase letter A to J; digits or lowercase
        // letters fail.
        return Pattern.matches("[A-J]{15}", oemSerialNo);
    }

    static String bytesToHexString(byte[] src) {
        // Unlike the byte-to-string helpers, empty or null input gives "" rather than null.
        if (src == null || src.length <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder(src.length);
        for (byte b : src) {
            // Masking with 0xff prints negative bytes as two unsigned digits: (byte) -1 gives
            // "ff", and {0x0a, 0x1f} gives "0a1f".
            builder.append(String.format(Locale.US, "%02x", Integer.valueOf(b & 0xff)));
        }
        return builder.toString();
    }

    /**
     * Tries the telephony manager class loaded by name first, and falls back to the platform
     * TelephonyManager only if that throws or returns null; the result may still be null.
     */
    static String colorGetImei(Context context, int slotId) {
        String imei = null;
        do {
            try {
                Class<?> colorOSTelephonyManagerClass = Class.forName("android.telephony.ColorOSTelephonyManager");
                Method getDefaultMethod = colorOSTelephonyManagerClass.getMethod("getDefault", Context.class);
                Method colorGetImeiMethod = colorOSTelephonyManagerClass.getMethod("colorGetImei", int.class);
                Object colorOSTelephonyManagerClassObj = getDefaultMethod.invoke(colorOSTelephonyManagerClass, context);
                imei = (String) colorGetImeiMethod.invoke(colorOSTelephonyManagerClassObj, slotId);
            } catch (Exception e) {
                Slog.w(TAG, "colorGetImei failed, " + e.getMessage());
            }

            if (imei != null) {
                break;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService may return null, in which case imei stays null.
            imei = (tm == null) ? null : tm.getImei(slotId);
        } while (false);

        return imei;
    }

    /**
     * Exit code and collected output of executeCmd; the one-argument constructor leaves both
     * messages null.
     */
    static class CmdResult {
        public int result;
        public String successMsg;
        public String errorMsg;

        public CmdResult(int result) {
            this.result = result;
        }

        public CmdResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

    /**
     * Runtime.exec splits the command on whitespace and runs no shell, so pipes, redirection and
     * quoting are not interpreted. Output lines are appended without separators, so output "a\nb"
     * is stored as "ab".
     */
    static CmdResult executeCmd(String cmd) {
        CmdResult ret = null;
        // Stays -1 when exec, reading or waiting throws.
        int result = -1;
        Process process = null;
        BufferedReader successResult = null;
        BufferedReader failedResult = null;
        StringBuilder successMsg = null;
        StringBuilder failedMsg = null;
        String s;
        Runtime runtime = Runtime.getRuntime();

        Slog.i(TAG, "exec command: " + cmd);
        try {
            process = runtime.exec(cmd);

            // Created only after exec succeeds; if exec throws, both messages in the result are
            // null.
            successMsg = new StringBuilder();
            failedMsg = new StringBuilder();
            successResult = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            failedResult = new BufferedReader(
                    new InputStreamReader(process.getErrorStream()));

            // stderr is drained on its own thread so neither pipe can fill up and stall the child.
            final BufferedReader errReader = failedResult;
            final StringBuilder errMsg = failedMsg;
            Thread errThread = new Thread(() -> {
                String line;
                try {
                    while ((line = errReader.readLine()) != null) {
                        Slog.i(TAG, "exec command: " + line);
                        errMsg.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            errThread.start();

            while ((s = successResult.readLine()) != null) {
                Slog.i(TAG, "exec command: " + s);
                successMsg.append(s);
            }

            // Joining before waitFor ensures errMsg is complete and visible to this thread before
            // it is read below.
            errThread.join();
            result = process.waitFor();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (successResult != null) {
                    successResult.close();
                }

                if (failedResult != null) {
                    failedResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (process != null) {
                // Runs after the exit code is collected, and also ends the child if an exception
                // skipped waitFor.
                process.destroy();
            }
        }
        ret = new CmdResult(result, successMsg == null ? null : successMsg.toString(),
                failedMsg == null ? null : failedMsg.toString());
        return ret;
    }

    /**
     * False if either is null. Packages must match exactly; then either the full class names or
     * the short class names must match, where the short form drops a leading package prefix.
     */
    static boolean isComponentEquals(ComponentName componentA, ComponentName componentB) {
        if (componentA == null || componentB == null) {
            return false;
        }

        if (!componentA.getPackageName().equals(componentB.getPackageName())) {
            return false;
        }

        boolean ret = componentA.getClassName().equals(componentB.getClassName())
                || componentA.getShortClassName().equals(componentB.getShortClassName());

        return ret;
    }

    static boolean isServerLinkAvailable(String linkStr) {
        if (TextUtils.isEmpty(linkStr) || !linkStr.contains(":")) {
            Slog.e(TAG, "server link is invalid");
            return false;
        }

        String[] linkEles = linkStr.split(":");
        if (linkEles.length != 2) {
            return false;
        }

        return isIp4AddressAvailable(linkEles[0]) && isPortAvailble(linkEles[1]);
    }

    static boolean isIp4AddressAvailable(String ip4Address) {
        if (TextUtils.isEmpty(ip4Address)) {
            return false;
        }
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

        return ip4Address.matches(regex);
    }

    static boolean isPortAvailble(String portStr) {
        if (TextUtils.isEmpty(portStr)) {
            return false;
        }

        boolean ret = false;
        try {
            int port = Integer.parseInt(portStr);
            // Accepts 1 through 65534; 0, negatives and 65535 or more give false, and non-numeric
            // text is logged and also gives false.
            if (port <= 0 || port >= 65535) {
                ret = false;
            } else {
                ret = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Set File chmod as command mode
     *
     * @param file target file
     * @param mode command mode
     */
    static void setFileChmod(File file, String mode) {
        try {
            // The mode must hold the full command word, such as "chmod 755". The process is not
            // waited on, so the call returns before the change completes and its exit status is
            // not checked.
            final String command = mode + " " + file.getAbsolutePath();
            Slog.i(TAG, "command = " + command);
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            Slog.i(TAG, "chmod fail!");
            e.printStackTrace();
        }
    }

    static boolean setProductLineTestFlag(byte[] data) {
        boolean ret = false;
        // bytesToHexString maps null to "", so this log line runs before validation without
        // throwing.
        Slog.i(TAG, "setProductLineTestFlag data[] = " + bytesToHexString(data));

        if (data == null || data.length != ENG_RESULT_LENGTH) {
            Slog.e(TAG, "data is invalid!");
            return ret;
        }

        // Set only once the directory is confirmed, so an invalid directory skips the permission
        // changes.
        boolean needChmod = false;
        do {
            if (!new File(onDevice(ENG_RESULT_ROOT_PATH)).exists()) {
                Slog.d(TAG, "Create dir " + new File(onDevice(ENG_RESULT_ROOT_PATH)));
                // The mkdirs result is not checked; the isDirectory test below decides whether to
                // go on.
                new File(onDevice(ENG_RESULT_ROOT_PATH)).mkdirs();
            }

            if (!new File(onDevice(ENG_RESULT_ROOT_PATH)).isDirectory()) {
                Slog.e(TAG, new File(onDevice(ENG_RESULT_ROOT_PATH)) + "is invalid!");
                break;
            }
            needChmod = true;

            RandomAccessFile resultFile;
            try {
                // Mode "rws" creates the file if absent and writes content and metadata to storage
                // synchronously. Opening does not truncate, and the write starts at offset 0, so a
                // longer existing file keeps its bytes beyond 128.
                resultFile = new RandomAccessFile(onDevice(ENG_RESULT_FILE_PATH), "rws");
            } catch (FileNotFoundException e) {
                Slog.d(TAG, "setProductLineTestFlag FileNotFoundException"
                        + e.getMessage());
                resultFile = null;
                ret = false;
                break;
            } catch (IllegalArgumentException e) {
                Slog.d(TAG, "setProductLineTestFlag IllegalArgumentException"
                        + e.getMessage());
                resultFile = null;
                ret = false;
                break;
            }

            if (resultFile != null) {
                try {
                    resultFile.write(data);
                    ret = true;
                } catch (IOException e) {
                    Slog.d(TAG, "setProductLineTestFlag IOException"
                            + e.getMessage());
                    ret = false;
                } finally {
                    try {
                        resultFile.close();
                    } catch (IOException e) {
                        Slog.d(TAG, "setProductLineTestFlag IOException while close : " + e.getMessage());
                        // A failed close counts as failure even after a successful write.
                        ret = false;
                    }
                }
            }
        } while (false);

        // Permissions change only if the directory check passed and the file now exists.
        if (needChmod && new File(onDevice(ENG_RESULT_FILE_PATH)).exists()) {
            setFileChmod(new File(onDevice(ENG_RESULT_ROOT_PATH)), "chmod 755");
            setFileChmod(new File(onDevice(ENG_RESULT_FILE_PATH)), "chmod 755");
        }

        return ret;
    }

    static boolean setProductLineTestFlagExtraByte(int index, byte data) {
        boolean ret = false;
        Slog.i(TAG, "setProductLineTestFlag index = " + index
                + ", value = " + data);

        if (index < 0 || index >= ENG_RESULT_LENGTH) {
            Slog.e(TAG, "index is invalid!");
            return ret;
        }

        do {
            if (!new File(onDevice(ENG_RESULT_ROOT_PATH)).exists()) {
                Slog.d(TAG, "Create dir " + new File(onDevice(ENG_RESULT_ROOT_PATH)));
                new File(onDevice(ENG_RESULT_ROOT_PATH)).mkdirs();
            }

            if (!new File(onDevice(ENG_RESULT_ROOT_PATH)).isDirectory()) {
                Slog.e(TAG, new File(onDevice(ENG_RESULT_ROOT_PATH)) + "is invalid!");
                // Unlike the break paths, this return skips the chmod calls at the end.
                return ret;
            }

            if (!new File(onDevice(ENG_RESULT_FILE_PATH)).exists()) {
                // With no file yet, the whole buffer is written at once: index 5 with 0x01 writes
                // 128 bytes where only position 5 is TEST_PASS_NV_FLAG and the rest are
                // NOT_TEST_NV_FLAG; the delegate runs its own chmod step.
                byte[] cmd = new byte[ENG_RESULT_LENGTH];
                cmd[index] = data;
                return setProductLineTestFlag(cmd);
            }

            RandomAccessFile resultFile;
            try {
                resultFile = new RandomAccessFile(onDevice(ENG_RESULT_FILE_PATH), "rws");
            } catch (FileNotFoundException e) {
                Slog.d(TAG, "setProductLineTestFlagExtraByte FileNotFoundException"
                        + e.getMessage());
                resultFile = null;
                ret = false;
                break;
            } catch (IllegalArgumentException e) {
                Slog.d(TAG, "setProductLineTestFlagExtraByte IllegalArgumentException"
                        + e.getMessage());
                resultFile = null;
                ret = false;
                break;
            }

            if (resultFile != null) {
                try {
                    // Overwrites only the byte at index; every other byte in the file is left as
                    // it was.
                    resultFile.seek(index);
                    resultFile.writeByte(data);
                    ret = true;
                } catch (IOException e) {
                    Slog.d(TAG, "setProductLineTestFlagExtraByte IOException"
                            + e.getMessage());
                    ret = false;
                } finally {
                    try {
                        resultFile.close();
                    } catch (IOException e) {
                        Slog.d(TAG, "setProductLineTestFlagExtraByte IOException while close : " + e.getMessage());
                        ret = false;
                    }
                }
            }
        } while (false);

        // Runs after success and after open or write failures, but not after the early returns
        // above.
        setFileChmod(new File(onDevice(ENG_RESULT_ROOT_PATH)), "chmod 755");
        setFileChmod(new File(onDevice(ENG_RESULT_FILE_PATH)), "chmod 755");

        return ret;
    }

    /**
     * Returns the result file's first 128 bytes, or null if the directory is missing or not a
     * directory, the file cannot be opened, or reading throws.
     */
    static byte[] getProductLineTestFlag() {
        byte[] result = new byte[ENG_RESULT_LENGTH];

        do {
            if (!new File(onDevice(ENG_RESULT_ROOT_PATH)).exists() || !new File(onDevice(ENG_RESULT_ROOT_PATH)).isDirectory()) {
                Slog.e(TAG, new File(onDevice(ENG_RESULT_ROOT_PATH)) + "is invalid!");
                return null;
            }

            RandomAccessFile resultFile;
            try {
                resultFile = new RandomAccessFile(onDevice(ENG_RESULT_FILE_PATH), "r");
            } catch (FileNotFoundException e) {
                Slog.d(TAG, "getProductLineTestFlag FileNotFoundException" + e.getMessage());
                resultFile = null;
                result = null;
                break;
            } catch (IllegalArgumentException e) {
                Slog.d(TAG, "getProductLineTestFlag IllegalArgumentException" + e.getMessage());
                resultFile = null;
                result = null;
                break;
            }

            if (resultFile != null) {
                try {
                    // The count from read is not checked, so with a 10-byte file, positions 10 to
                    // 127 keep the 0x00 they were allocated with.
                    resultFile.read(result);
                } catch (IOException e) {
                    Slog.d(TAG, "getProductLineTestFlag IOException" + e.getMessage());
                    result = null;
                } finally {
                    try {
                        resultFile.close();
                    } catch (IOException e) {
                        // Unlike the writers, a close failure is only logged, and the bytes
                        // already read are still returned.
                        Slog.d(TAG, "getProductLineTestFlag IOException while close : " + e.getMessage());
                    }
                }
            }
        } while (false);

        Slog.i(TAG, "getProductLineTestFlag result[] = " + bytesToHexString(result));
        return result;
    }
}
