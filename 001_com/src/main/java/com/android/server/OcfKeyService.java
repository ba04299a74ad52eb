/*
 * Exposes a binder service whose entry points pass through to OcfKeyNative to load and unload a
 * TA, install a wrapped key, read certificate chains, check key status and sign messages. Every
 * public entry point first runs checkPermission on the binder caller's pid and uid. That check
 * turns the caller's process name into a package, requires the package's uid to match, and
 * requires the package to be in a static allow-list. Native calls then run one at a time under a
 * shared static lock, and native status numbers are turned into the negative codes of
 * OcfKeyServiceResult before they are returned.
 */
package com.android.server;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.util.Log;

import com.samsung.android.service.OcfKeyService.IOcfKeyService;
import com.samsung.android.service.OcfKeyService.OcfKeyNative;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OcfKeyService extends IOcfKeyService.Stub {
    private static final String TAG = "OcfKeyService";

    /**
     * Allow-list shared by all instances and filled by the constructor; being a HashSet, a second
     * construction adds no duplicate names.
     */
    private static Set<String> mAllowedPackageNames;
    /**
     * Static monitor that serializes every native call across all binder threads and all
     * instances.
     */
    private static final Object mLock;
    /**
     * Static, so checkPermission uses the context of the most recently constructed instance.
     */
    private static Context mContext;
    static {
        mLock = new Object();
        mAllowedPackageNames = new HashSet<String>();
        // A failed library load is only logged, so class initialization still completes and the
        // service can be constructed.
        try {
            System.loadLibrary("tlc_tz_ocf_jni");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "tlc_tz_ocf_jni not loaded, OcfKeyNative stands in: " + e.getMessage());
        }
    }

    public OcfKeyService(Context context) {
        mContext = context;

        mAllowedPackageNames.add("com.samsung.android.oneconnect");
        mAllowedPackageNames.add("com.samsung.android.ocfkeytest");
        mAllowedPackageNames.add("com.samsung.sept.IoTSecurity");
        Log.i(TAG, "OcfKeyService Constructed");
    }

    /**
     * Returns true only when the package found through the caller's pid is installed under the
     * caller's uid and is in the allow-list. Any exception during the lookup leaves
     * callerPackageName empty. An empty name is not in the allow-list, so the result is then
     * false.
     */
    private boolean checkPermission(int pid, int uid) {
        String callerPackageName = "";

        try {
            List<RunningAppProcessInfo> etcPackages = ((ActivityManager) mContext.getSystemService("activity")).getRunningAppProcesses();

            if (etcPackages == null) {
                Log.e(TAG, "Failed to get runing app processes.");
                return false;
            }

            String packageName = "";

            // Takes the first running process whose pid equals the caller's; if none matches,
            // packageName stays empty and is looked up as it is.
            for (RunningAppProcessInfo appProcessInfo : etcPackages) {
                if (appProcessInfo.pid == pid) {
                    packageName = appProcessInfo.processName;
                    break;
                }
            }

            // Strip a ":subprocess" suffix to get the package name
            String targetPackageName = packageName;
            // Example: the process name "a.b:remote" gives index 3 and the target "a.b"; a name
            // without ':' is used unchanged.
            int lastDotIndex = packageName.lastIndexOf(":");
            if (lastDotIndex != -1) {
                targetPackageName = packageName.substring(0, lastDotIndex);
            }

            Log.d(TAG, "target packageName : " + targetPackageName);

            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    targetPackageName, 0);

            Log.i(TAG, "packageInfo uid : "
                    + packageInfo.applicationInfo.uid + " caller uid : " + uid);
            // The pid gives only a process name, so the installed package's uid must equal the
            // binder uid before that name is accepted.
            if (packageInfo.applicationInfo.uid != uid) {
                Log.e(TAG, "Package doe not match uid");
                return false;
            }

            callerPackageName = targetPackageName;


        } catch (Exception e) {
            Log.e(TAG, "Failed to get caller package name.");
            e.printStackTrace();
        }

        Log.i(TAG, "check package name : " + callerPackageName);

        if (mAllowedPackageNames.contains(callerPackageName))
            return true;

        return false;
    }

    /**
     * Permission is checked before the lock is taken, so denied callers never wait on native work;
     * returns 0 on success or a negative OcfKeyServiceResult code.
     */
    public int initializeTA() {

        Log.i(TAG, "initialize Ocf TA");

        if (!checkPermission(Binder.getCallingPid(), Binder.getCallingUid())) {
            Log.e(TAG, "Permission denied to use OcfKeyService.");
            return OcfKeyServiceResult.PERMISSION_DENIED.getCode();
        }

        synchronized (mLock) {
            int loadResult = loadOcfTa();
            return OcfKeyServiceResult.convertOcfKeyServiceError(loadResult).getCode();
        }
    }

    /**
     * Follows the same permission-then-lock sequence as initializeTA, but runs the native unload.
     */
    public int finalizeTA() {

        Log.i(TAG, "finalize Ocf TA");

        if (!checkPermission(Binder.getCallingPid(), Binder.getCallingUid())) {
            Log.e(TAG, "Permission denied to use OcfKeyService.");
            return OcfKeyServiceResult.PERMISSION_DENIED.getCode();
        }

        synchronized (mLock) {
            int loadResult = unloadOcfTa();
            return OcfKeyServiceResult.convertOcfKeyServiceError(loadResult).getCode();
        }
    }


    /**
     * Passes the caller's wrapped bytes unchanged to the native installer and returns the
     * converted status.
     */
    public int installCertificateChain(byte[] certificateChain) {

        Log.i(TAG, "Install Certificate chain. wrapped length : " + certificateChain.length);

        if (!checkPermission(Binder.getCallingPid(), Binder.getCallingUid())) {
            Log.e(TAG, "Permission denied to use OcfKeyService.");
            return OcfKeyServiceResult.PERMISSION_DENIED.getCode();
        }

        synchronized (mLock) {
            int installResult = installKey(certificateChain);
            return OcfKeyServiceResult.convertOcfKeyServiceError(installResult).getCode();
        }
    }

    /**
     * On success, fills certificateBytes from index 0 and returns the chain length, a positive
     * number; on failure, returns a negative code. Example: a 900-byte chain with a 1024-byte
     * buffer copies 900 bytes and returns 900, while a 512-byte buffer returns INVALID_PARAMETER
     * (-3) and writes nothing. Bytes past the chain length are left as they were.
     */
    public int getCertificateChain(int index, byte[] certificateBytes) {

        Log.i(TAG, "getCertificateChain. type : " + index);

        if (!checkPermission(Binder.getCallingPid(), Binder.getCallingUid())) {
            Log.e(TAG, "Permission denied to use OcfKeyService.");
            return OcfKeyServiceResult.PERMISSION_DENIED.getCode();
        }

        synchronized (mLock) {
            byte[] certificateChain = getCertificateChain(index);

            // A null or empty native result is the only failure signal from this byte-returning
            // call, and it is reported as TZ_INTERNAL_ERROR.
            if (certificateChain == null || certificateChain.length == 0) {
                Log.e(TAG, "Failed to get Certificate");
                return OcfKeyServiceResult.TZ_INTERNAL_ERROR.getCode();
            }

            if (certificateBytes == null || certificateBytes.length < certificateChain.length) {
                Log.e(TAG, "Failed to write Certificate");
                return OcfKeyServiceResult.INVALID_PARAMETER.getCode();
            }

            System.arraycopy(certificateChain, 0, certificateBytes, 0, certificateChain.length);

            Log.i(TAG, "getCertificateChain. return : " + certificateChain.length);
            return certificateChain.length;
        }
    }

    /**
     * Returns the converted native status, so 0 means NO_ERROR and a native 0xc becomes
     * NO_AVAILABLE_KEY (-7).
     */
    public int getInstalledKeyStatus(int index) {

        Log.i(TAG, "check key installed for type : " + index);

        if (!checkPermission(Binder.getCallingPid(), Binder.getCallingUid())) {
            Log.e(TAG, "Permission denied to use OcfKeyService.");
            return OcfKeyServiceResult.PERMISSION_DENIED.getCode();
        }

        synchronized (mLock) {
            int keyState = getWrappedKeyStatus(index);
            return OcfKeyServiceResult.convertOcfKeyServiceError(keyState).getCode();
        }
    }

    /**
     * type is passed to the native sign as its certIndex. On success, the signature fills
     * signResult from index 0 and its length is returned; otherwise a negative code is returned.
     */
    public int sign(int type, int hash, byte[] message, byte[] signResult) {
        // This logging must handle a null message because the null check comes only after the
        // permission check.
        if (message == null) {
            Log.i(TAG, "sign. hash : " + hash + " message is null");
        } else {
            Log.i(TAG, "sign. hash : " + hash + " message length : " + message.length);
        }

        if (!checkPermission(Binder.getCallingPid(), Binder.getCallingUid())) {
            Log.e(TAG, "Permission denied to use OcfKeyService.");
            return OcfKeyServiceResult.PERMISSION_DENIED.getCode();
        }

        // Empty input is rejected before the lock, so the native sign is never called without
        // data.
        if (message == null || message.length == 0) {
            Log.e(TAG, "Message is empty");
            return OcfKeyServiceResult.INVALID_PARAMETER.getCode();
        }

        synchronized (mLock) {
            byte[] encryptedHash = sign(type, hash, message);

            if (encryptedHash == null || encryptedHash.length == 0) {
                Log.e(TAG, "Failed to sign");
                return OcfKeyServiceResult.TZ_INTERNAL_ERROR.getCode();
            }

            // The output buffer is checked after signing, so a too-small buffer still costs one
            // native sign call before INVALID_PARAMETER is returned.
            if (signResult == null || signResult.length < encryptedHash.length) {
                Log.e(TAG, "Failed to write signature");
                return OcfKeyServiceResult.INVALID_PARAMETER.getCode();
            }

            System.arraycopy(encryptedHash, 0, signResult, 0, encryptedHash.length);
            Log.i(TAG, "sign. return : " + encryptedHash.length);
            return encryptedHash.length;
        }
    }

    /**
     * One-line wrappers that route every native call through one place; the public methods hold
     * mLock around each of them.
     */
    private int loadOcfTa() { return OcfKeyNative.loadOcfTa(); }
    private int installKey(byte[] wrappedDer) { return OcfKeyNative.installKey(wrappedDer); }
    private int unloadOcfTa() { return OcfKeyNative.unloadOcfTa(); }

    private int getWrappedKeyStatus(int certIndex) { return OcfKeyNative.getWrappedKeyStatus(certIndex); }
    private byte[] getCertificateChain(int certIndex) { return OcfKeyNative.getCertificateChain(certIndex); }
    private byte[] sign(int certIndex,  int hash,  byte[] message) { return OcfKeyNative.sign(certIndex, hash, message); }

    /**
     * These numbers are what the public methods return, so changing one changes what clients
     * receive.
     */
    private enum OcfKeyServiceResult {
        NO_ERROR(0),
        PERMISSION_DENIED(-1),
        NO_SERVICE(-2),
        INVALID_PARAMETER(-3),
        DEVICE_INSECURE(-4),
        TZ_COMMUNICATION_ERROR(-5),
        TZ_INTERNAL_ERROR(-5),
        EXCEPTION_OCCUR(-6),
        NO_AVAILABLE_KEY(-7);

        private int mCode;
        OcfKeyServiceResult(int code) { mCode = code; }

        public int getCode() {
            return mCode;
        }

        /**
         * Maps a raw native status to a result. 0 becomes NO_ERROR, 0xc becomes NO_AVAILABLE_KEY,
         * 0x10001 to 0x10003 become TZ_COMMUNICATION_ERROR, and 0x1000c to 0x1000f become
         * DEVICE_INSECURE. Anything else, including unlisted values such as 0x10006 and negative
         * numbers, becomes TZ_INTERNAL_ERROR.
         */
        public static OcfKeyServiceResult convertOcfKeyServiceError(int errorCode) {
            OcfKeyServiceResult result;
            Log.i(TAG, "result from tz_ocf : " + Integer.toHexString(errorCode));
            switch (errorCode) {
                case 0:
                    result = NO_ERROR;
                    break;

                case 0xc:
                    result = NO_AVAILABLE_KEY;
                    break;

                case 0x10001:
                case 0x10002:
                case 0x10003:
                    result = TZ_COMMUNICATION_ERROR;
                    break;

                case 0x10004:
                case 0x10005:
                    result = TZ_INTERNAL_ERROR;
                    break;

                case 0x10007:
                case 0x1000a:
                    result = TZ_INTERNAL_ERROR;
                    break;

                case 0x1000c:
                case 0x1000d:
                case 0x1000e:
                case 0x1000f:
                    result = DEVICE_INSECURE;
                    break;

                default:
                    result = TZ_INTERNAL_ERROR;
                    break;
            }

            Log.i(TAG, "result OcfKeyServiceResult : " + result.name());

            return result;
        }
    }
}
