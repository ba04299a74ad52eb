/*
 * Binder service that applies per-container DLP lock state and settings through native calls.
 * Construction starts a background handler thread and, when the crypto type property is "file",
 * asks the native layer to set FBE mode. systemReady posts a message, and the handler then lists
 * container IDs, reads each container's policy bundle, and locks or unlocks the container
 * according to its "Lock" flag. Each native-backed setter first requires uid 1000 with a package
 * signed like "android". A native result of 0, any Exception, or an UnsatisfiedLinkError all come
 * back to the caller as false.
 */
package com.android.server;

import android.app.ActivityManager;
import android.app.ActivityManagerExt;
import android.content.Context;
import android.content.IDLPManager;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.android.server.enterprise.EnterpriseServiceCallback;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.SemPersonaManager;
import com.samsung.android.knox.container.KnoxContainerManager;
import com.samsung.android.knox.dlp.DLPManagerPolicy;
import com.samsung.android.knox.dlp.DlpNative;
import com.samsung.android.knox.dlp.log.DLPLog;

import java.util.Iterator;
import java.util.List;

public class DLPManagerService extends IDLPManager.Stub implements EnterpriseServiceCallback {
    /**
     * Message code that systemReady posts; handleMessage compares msg.what with the literal 1, so
     * the two must stay equal.
     */
    private static final int MSG_SYSTEM_READY = 1;
    private static final String TAG = "DLP_DLPManagerService";
    /**
     * Created in the constructor on handlerThread's looper; systemReady posts to it and relies on
     * it already existing.
     */
    private DLPHandler mDLPHandler = null;
    private HandlerThread handlerThread = null;
    private Context mContext = null;

    private class DLPHandler extends Handler {
        public DLPHandler(Looper l) {
            super(l);
            // Runs during DLPManagerService construction, so a SecurityException from this check
            // aborts that constructor.
            DLPManagerService.this.checkCallerPermissionFor("DLPHandler");
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // The check sits outside the try, so a SecurityException here is not caught by the
            // catch below. Outside an incoming binder transaction, Binder reports this process's
            // own pid and uid.
            DLPManagerService.this.checkCallerPermissionFor("DLPHandler");
            try {
                if (msg.what == 1) {
                    SemPersonaManager pm = (SemPersonaManager) DLPManagerService.this.mContext.getSystemService("persona");
                    List personaIDs = pm.getKnoxIds(false);
                    if (personaIDs != null) {
                        Iterator<Integer> it = personaIDs.iterator();
                        while (it.hasNext()) {
                            int containerID = it.next().intValue();
                            KnoxContainerManager km = EnterpriseKnoxManager.getInstance().getKnoxContainerManager(DLPManagerService.this.mContext, containerID);
                            if (km != null) {
                                DLPManagerPolicy DLPPolicy = km.getDLPManagerPolicy();
                                if (DLPPolicy != null) {
                                    Bundle bundle = DLPPolicy.getDLPConfig();
                                    if (bundle != null) {
                                        // A missing "Lock" key defaults to false, so a container
                                        // whose bundle lacks it is unlocked.
                                        if (Boolean.valueOf(bundle.getBoolean("Lock", false)).booleanValue()) {
                                            // lockDLP and unlockDLP run checkisSystemCaller on
                                            // this handler thread, so their result depends on the
                                            // package resolved for the calling pid seen here.
                                            DLPManagerService.this.lockDLP(containerID);
                                        } else {
                                            DLPManagerService.this.unlockDLP(containerID);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Because the try wraps the whole loop, an exception for one container also skips
                // every container after it.
                DLPLog.e(DLPManagerService.TAG, "Exception occurs while handle message for MSG_SYSTEM_READY:" + e.toString());
            }
        }
    }

    static {
        try {
            // Loaded once when the class is initialized. If the library is missing, the class
            // still loads, and each setter catches the UnsatisfiedLinkError that its native call
            // can raise.
            System.loadLibrary("dlp_sdk");
        } catch (UnsatisfiedLinkError e) {
            DLPLog.e(TAG, "UnsatisfiedLinkError occurs while loading library:" + e.toString());
        }
    }

    /**
     * Static pass-throughs to DlpNative; every caller treats a return of 0 as failure and any
     * other value as success.
     */
    public static int Native_Dlp_LockDLP(int containerId) { return DlpNative.Native_Dlp_LockDLP(containerId); }

    public static int Native_Dlp_SetDLPExpiry(int containerId, int expiryTime) { return DlpNative.Native_Dlp_SetDLPExpiry(containerId, expiryTime); }

    public static int Native_Dlp_SetDLPExtension(int containerId, String extension) { return DlpNative.Native_Dlp_SetDLPExtension(containerId, extension); }

    public static int Native_Dlp_SetFBE() { return DlpNative.Native_Dlp_SetFBE(); }

    public static int Native_Dlp_UnlockDLP(int containerId) { return DlpNative.Native_Dlp_UnlockDLP(containerId); }

    public DLPManagerService(Context context) {
        // In a freshly constructed object mContext is still null, so the given context is always
        // stored.
        if (this.mContext == null) {
            this.mContext = context;
        }
        // Priority 10 equals Process.THREAD_PRIORITY_BACKGROUND.
        this.handlerThread = new HandlerThread("DLPManagerService", 10);
        this.handlerThread.start();
        this.mDLPHandler = new DLPHandler(this.handlerThread.getLooper());
        if (isFbeEnabled()) {
            // setFbe runs its system-caller check inside the constructor, so the outcome depends
            // on the uid and package of whoever constructs the service; the boolean result is
            // ignored.
            setFbe();
        }
    }

    /**
     * Returns 0 when ServiceKeeper authorizes the caller for methodName and throws otherwise, so
     * callers never see any other value.
     */
    private int checkCallerPermissionFor(String methodName) {
        if (ServiceKeeper.isAuthorized(this.mContext, Binder.getCallingPid(), Binder.getCallingUid(), "DLPManagerService", methodName) == 0) {
            return 0;
        }
        throw new SecurityException("Security Exception Occurred while pid[" + Binder.getCallingPid() + "] with uid[" + Binder.getCallingUid() + "] trying to access methodName [" + methodName + "] in [" + "DLPManagerService" + "] service");
    }

    private boolean checkisSystemCaller() {
        boolean bAuthenticated = false;
        int caller_uid = Binder.getCallingUid();
        DLPLog.d(TAG, "DLP : checkisSystemCaller : calling uid = " + caller_uid);
        String packageName = getCallerPackage();
        PackageManager pm = this.mContext == null ? null : this.mContext.getPackageManager();
        // If the caller's package or the PackageManager cannot be obtained, bAuthenticated stays
        // false and the caller is denied.
        if (!(packageName == null || pm == null)) {
            // Both conditions are required: uid 1000 is the system uid, and 0 from checkSignatures
            // is PackageManager.SIGNATURE_MATCH against the "android" package.
            if (caller_uid == 1000 && pm.checkSignatures("android", packageName) == 0) {
                bAuthenticated = true;
            } else {
                bAuthenticated = false;
            }
        }
        return bAuthenticated;
    }

    private String getCallerPackage() {
        int caller_pid = Binder.getCallingPid();
        if (this.mContext == null) {
            DLPLog.d(TAG, "getCallerPackage mContext is null");
            return null;
        }
        // The package is looked up from the running app processes by calling pid; a null result
        // makes checkisSystemCaller deny the caller.
        String packageName = ActivityManagerExt.getPackageFromAppProcesses((ActivityManager) this.mContext.getSystemService("activity"), caller_pid);
        DLPLog.d(TAG, "caller Uid = " + Binder.getCallingUid() + " package = " + packageName);
        return packageName;
    }

    private boolean isSupportedDevice() {
        return false;
    }

    public boolean isFbeEnabled() {
        boolean fbe_status = false;
        // The property defaults to "none" when unset, and only the exact value "file" counts as
        // enabled; any other value logs "block" and returns false.
        String cryptType = SystemProperties.get("ro.crypto.type", "none");
        if ("file".equals(cryptType)) {
            DLPLog.e(TAG, "DLP : ro.crypto.type : file");
            fbe_status = true;
        } else {
            DLPLog.e(TAG, "DLP : ro.crypto.type : block");
        }
        return fbe_status;
    }

    public boolean setFbe() {
        try {
            if (!checkisSystemCaller()) {
                DLPLog.e(TAG, "DLP : set_fbe : ERROR: Caller is not system_server");
                return false;
            }
            DLPLog.e(TAG, "set_fbe is call in DLPManagerService.java");
            // Reached only after the caller check passes, so an unauthorized caller never reaches
            // the native layer.
            if (Native_Dlp_SetFBE() == 0) {
                DLPLog.e(TAG, "Error to handle set_fbe");
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            DLPLog.e(TAG, "Error- Exception in set FBE " + e.toString());
            return false;
        } catch (UnsatisfiedLinkError e2) {
            DLPLog.e(TAG, "UnsatisfiedLinkError occurs while set_fbe: " + e2.toString());
            return false;
        }
    }

    public boolean setDLPExpiry(int containerId, int expiryTime) {
        try {
            if (!checkisSystemCaller()) {
                DLPLog.e(TAG, "DLP : DLP_SetDLPExpiry : ERROR: Caller is not system_server");
                return false;
            } else if (Native_Dlp_SetDLPExpiry(containerId, expiryTime) == 0) {
                DLPLog.e(TAG, "Error to handle DLP_SetDLPExpiry : " + expiryTime);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            DLPLog.e(TAG, "Error- Exception in setting expiry time" + e.toString());
            return false;
        } catch (UnsatisfiedLinkError e2) {
            DLPLog.e(TAG, "UnsatisfiedLinkError occurs while setDLPExpiry:" + e2.toString());
            return false;
        }
    }

    public boolean setDLPExtensions(int containerId, String extension) {
        try {
            if (!checkisSystemCaller()) {
                DLPLog.e(TAG, "DLP : setDLPExtensions : ERROR: Caller is not system_server");
                return false;
            } else if (Native_Dlp_SetDLPExtension(containerId, extension) == 0) {
                DLPLog.e(TAG, "Error to handle setDLPExtensions : " + extension);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            DLPLog.e(TAG, "Error- Exception in setDLPExtensions:" + e.toString());
            return false;
        } catch (UnsatisfiedLinkError e2) {
            DLPLog.e(TAG, "UnsatisfiedLinkError occurs while setDLPExtensions:" + e2.toString());
            return false;
        }
    }

    public boolean lockDLP(int containerID) {
        try {
            if (!checkisSystemCaller()) {
                DLPLog.e(TAG, "DLP : DLP_lockDLP : ERROR: Caller is not system_server");
                return false;
            } else if (Native_Dlp_LockDLP(containerID) == 0) {
                DLPLog.e(TAG, "Error to handle DLP_lockDLP");
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            DLPLog.e(TAG, "Error- Exception in Lock DLP" + e.toString());
            return false;
        } catch (UnsatisfiedLinkError e2) {
            DLPLog.e(TAG, "UnsatisfiedLinkError occurs while lockDLP:" + e2.toString());
            return false;
        }
    }

    public boolean unlockDLP(int containerID) {
        try {
            if (!checkisSystemCaller()) {
                DLPLog.e(TAG, "DLP : DLP_unlockDLP : ERROR: Caller is not system_server");
                return false;
            } else if (Native_Dlp_UnlockDLP(containerID) == 0) {
                DLPLog.e(TAG, "Error to handle SDP_unlockDLP");
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            DLPLog.e(TAG, "Error- Exception in Unlock DLP" + e.toString());
            return false;
        } catch (UnsatisfiedLinkError e2) {
            DLPLog.e(TAG, "UnsatisfiedLinkError occurs while unlockDLP:" + e2.toString());
            return false;
        }
    }

    public void systemReady() {
        // Returns at once; the container lock pass runs later on handlerThread.
        this.mDLPHandler.sendEmptyMessage(MSG_SYSTEM_READY);
    }

    /**
     * These admin lifecycle callbacks do nothing in this service.
     */
    public void onPreAdminRemoval(int adminId) {
    }

    public void onAdminAdded(int adminId) {
    }

    public void onAdminRemoved(int adminId) {
    }

    /**
     * Registers the binder with ServiceManager under serviceName. Any Throwable is logged and
     * swallowed, so the caller cannot tell that registration failed.
     */
    public void notifyToAddSystemService(String serviceName, IBinder service) {
        try {
            ServiceManager.addService(serviceName, service);
            DLPLog.d(TAG, "DLPManager service is added: " + serviceName);
        } catch (Throwable t) {
            DLPLog.e(TAG, "Failure add service" + t.toString());
        }
    }
}
