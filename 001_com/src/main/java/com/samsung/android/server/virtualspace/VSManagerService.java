/*
 * Runs a binder service that lets a caller holding the virtual-space permission open one session
 * at a time, returned as an IVSSession. On connect it records the current immersive mode, input
 * method, overlay visibility, picture-in-picture support, touch and mouse-stylus modes and volume
 * key mode, and switches each to a session value; sessionClosed writes the recorded values back.
 * Closing happens in two steps: sessionClosing raises mClosing, and sessionClosed restores state,
 * clears the flag and calls notifyAll. A connect that arrives meanwhile waits on the same monitor
 * for up to 5000 ms. Lifecycle registers the service under "virtualspace".
 */
package com.samsung.android.server.virtualspace;

import android.app.AppOpsManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.input.InputManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Slog;
import android.view.Display;

import com.android.internal.statusbar.IStatusBarService;
import com.android.internal.util.DumpUtils;
import com.android.server.LocalServices;
import com.android.server.SystemService;
import com.android.server.am.ActivityManagerService;
import com.android.server.am.SamsungActivityManagerService;
import com.android.server.policy.PolicyControl;
import com.android.server.wm.SamsungWindowManagerService;
import com.samsung.android.media.SemSoundAssistantManager;
import com.samsung.android.virtualspace.IVSManagerService;
import com.samsung.android.virtualspace.IVSSession;
import com.samsung.android.virtualspace.SemVirtualSpaceManager;
import com.samsung.android.vr.GearVrManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class VSManagerService extends IVSManagerService.Stub {
    static final boolean DEBUG = SemVirtualSpaceManager.DEBUG;
    private static final String[] EXCEPTION_PACKAGES = {"com.samsung.android.hmt.vrsvc"};
    private static final String SAMSUNG_KEYPAD = "com.sec.android.inputmethod/.SamsungKeypad";
    static final String TAG = "VSManagerService";
    static final int TIMEOUT = 5000;
    final ActivityManagerService mAm;
    private AppOpsManager mAppOps;
    /**
     * Guarded by this object's monitor; true from sessionClosing until the end of sessionClosed,
     * and connect waits while it is set.
     */
    private boolean mClosing;
    private final Context mContext;
    final DisplayManager mDm;
    private GearVrManager mGearVr;
    final Handler mHandler;
    final InputManager mIm;
    final SamsungActivityManagerService mSAM;
    private IStatusBarService mSB;
    /**
     * The mSaved* fields are filled in by sessionStarting and read back by sessionClosed, so they
     * hold the state from before the current session.
     */
    private boolean mSavedAppOpsVisibility;
    private boolean mSavedImmersiveMode;
    private boolean mSavedInMouseStylusMode;
    private boolean mSavedInTouchMode;
    private boolean mSavedPIPMode;
    private String mSavedSelectedInputMethod;
    private String mSavedSelectedInputMethodSubtype;
    private int mSavedVolumeKeyMode;
    /**
     * Non-null while a session is active; connect rejects a second client while it is set.
     */
    private VSSession mSession;
    private SemSoundAssistantManager mSoundAssistant;
    final SamsungWindowManagerService mSWM;
    /**
     * Read once at construction, and it gates both the save and the restore of picture-in-picture
     * support so the two stay paired.
     */
    private final boolean mSupportsPIP;

    public VSManagerService(Context context) {
        this.mContext = context;
        this.mDm = (DisplayManager) context.getSystemService("display");
        this.mAm = (ActivityManagerService) ServiceManager.getService("activity");
        // Android 15's input and window managers: the input manager's injection, and the OEM
        // window manager (no field of Android 15's WindowManagerService) as a local service.
        this.mIm = context.getSystemService(InputManager.class);
        this.mSWM = LocalServices.getService(SamsungWindowManagerService.class);
        this.mSAM = SamsungActivityManagerService.getSamsungActivityManagerService(this.mAm);
        this.mAppOps = (AppOpsManager) context.getSystemService("appops");
        this.mGearVr = (GearVrManager) context.getSystemService("vr");
        this.mSoundAssistant = new SemSoundAssistantManager(context);
        this.mSupportsPIP = this.mContext.getPackageManager().hasSystemFeature("android.software.picture_in_picture");
        this.mHandler = new Handler();
        // Starting with no session writes "false" to sys.vs.mode and turns VS mode off in the
        // window and activity managers.
        setSession(null);
    }

    public String getVersion() {
        // Printed in the header of dump.
        return "3.0.0";
    }

    Context getContext() {
        return this.mContext;
    }

    Display getDisplay(int displayId) {
        return this.mDm.getDisplay(displayId);
    }

    Handler getServiceHandler() {
        return this.mHandler;
    }

    /**
     * Moves the IME windows on displayId over to targetDisplay through the window manager.
     */
    void redirectIME(int displayId, int targetDisplay) {
        this.mSWM.migrateImeWindows(displayId, targetDisplay);
    }

    public static class Lifecycle extends SystemService {
        public Lifecycle(Context context) {
            super(context);
        }

        @Override
        public void onStart() {
            try {
                // If registration throws SecurityException, the error is logged and onStart
                // returns normally without a published service.
                publishBinderService("virtualspace", new VSManagerService(getContext()));
            } catch (SecurityException e) {
                Slog.e(VSManagerService.TAG, "No permission to add the VirtualSpace service:", e);
            }
        }
    }

    private void accessCheck() {
        // Any result other than 0 (PERMISSION_GRANTED) rejects the binder caller with a
        // SecurityException.
        if (this.mContext.checkCallingOrSelfPermission("com.samsung.android.virtualspace.permission.SEM_USE_VIRTUAL_SPACE") != 0) {
            throw new SecurityException("Caller doesn't have the permission to connect to the VSManagerService");
        } else if (DEBUG) {
            Slog.d(TAG, "Passed permission check");
        }
    }

    public IVSSession connect(IBinder client) {
        final VSSession session;
        // The whole connect runs under the monitor, so checking mSession and setting it in
        // sessionStarting cannot interleave with another connect.
        synchronized (this) {
            if (DEBUG) {
                Slog.d(TAG, "VSManagerService.connect()");
            }
            // The permission check runs before the null-client check, so an unpermitted caller
            // gets an exception rather than null.
            accessCheck();
            if (client == null) {
                Slog.e(TAG, "Error: null client?");
                return null;
            }
            if (this.mClosing) {
                Slog.i(TAG, "Session still closing, waiting...");
                try {
                    // wait releases the monitor so sessionClosed can enter its synchronized block.
                    // If the close finishes after 2 s, notifyAll wakes this thread and it
                    // proceeds. If it is still closing after 5 s, null is returned. An interrupt
                    // is ignored and leads to the same recheck.
                    wait(5000L);
                } catch (InterruptedException e) {
                }
                if (this.mClosing) {
                    Slog.e(TAG, "Timed out waiting for the previous VS session to close");
                    return null;
                }
                Slog.i(TAG, "Other session now closed, proceeding...");
            }
            if (this.mSession != null) {
                Slog.e(TAG, "Error: still connected");
                return null;
            }
            session = new VSSession(this, client);
            // Clearing the calling identity makes the settings writes and system service calls run
            // as this service rather than as the client.
            Binder.withCleanCallingIdentity(() -> sessionStarting(session));
            return session;
        }
    }

    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        if (DumpUtils.checkDumpPermission(this.mContext, "VSManagerService", pw)) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualSpace Manager service ");
            sb.append(getVersion());
            pw.println(sb.toString());
            pw.println("");
            // mSession is read once into a local without the lock, so the null check and dump use
            // the same reference.
            VSSession vSSession = this.mSession;
            if (vSSession != null) {
                vSSession.dump(pw);
            } else {
                pw.println("no active session");
            }
        }
    }

    private void enableStatusBar(boolean enable) {
        if (this.mSB == null) {
            this.mSB = IStatusBarService.Stub.asInterface(ServiceManager.getService("statusbar"));
            if (this.mSB == null) {
                return;
            }
        }
        IStatusBarService statusBarManagerService = this.mSB;
        // Passing 0 clears this token's disable flags; otherwise the fixed mask is applied. This
        // service object is the token in both cases.
        int flags = enable ? 0 : 67043328;
        try {
            statusBarManagerService.disable(flags, this, this.mContext.getPackageName());
        } catch (RemoteException e) {
            Slog.e(TAG, "Status bar not reachable", e);
        }
        // A layout pass runs after every status bar change so windows pick up the new state.
        this.mSWM.performLayout();
    }

    private void sessionStarting(VSSession client) {
        boolean visible;
        Slog.i(TAG, "VS session starting");
        // The session is registered with the window and activity managers before any setting
        // changes.
        setSession(client);
        // Recorded before immersive mode is forced on; sessionClosed restores it as its last
        // setting change.
        this.mSavedImmersiveMode = PolicyControl.isForceImmersiveModeApplied(0);
        PolicyControl.setForceImmersiveModeEnabled(true);
        enableStatusBar(false);
        // Both input-method keys are saved, though only default_input_method is overwritten here;
        // sessionClosed writes both back.
        this.mSavedSelectedInputMethodSubtype = Settings.Secure.getString(this.mContext.getContentResolver(), "selected_input_method_subtype");
        this.mSavedSelectedInputMethod = Settings.Secure.getString(this.mContext.getContentResolver(), "default_input_method");
        Settings.Secure.putString(this.mContext.getContentResolver(), "default_input_method", SAMSUNG_KEYPAD);
        AppOpsManager appOpsManager = this.mAppOps;
        // Only runs when the app-ops service and mGearVr are present and isDock is true. Otherwise
        // mSavedAppOpsVisibility keeps its previous value.
        if (appOpsManager != null && this.mGearVr != null && this.mGearVr.isDock()) {
            int mode = appOpsManager.checkOpNoThrow(78, 0, null);
            // Modes 0 and 3 count as visible; any other mode counts as not visible. Only then is
            // setOverlayRestriction called with false, and sessionClosed makes the matching call
            // with true.
            if (mode != 0 && mode != 3) {
                visible = false;
            } else {
                visible = true;
            }
            this.mSavedAppOpsVisibility = visible;
            if (!this.mSavedAppOpsVisibility) {
                this.mGearVr.setOverlayRestriction(false, EXCEPTION_PACKAGES, 0);
            }
        }
        if (this.mSupportsPIP) {
            // The value returned by the setter is kept and passed back to the same setter on
            // close. The touch and mouse-stylus modes below are handled the same way.
            this.mSavedPIPMode = this.mSAM.setSupportsPictureInPicture(true);
        }
        this.mSavedInTouchMode = this.mSWM.setInTouchMode(true);
        this.mSavedInMouseStylusMode = this.mSWM.setInMouseStylusMode(false);
        this.mSavedVolumeKeyMode = this.mSoundAssistant.getVolumeKeyMode();
        // The mode is only switched when it is not already 1. sessionClosed restores only under
        // the same condition, so a mode that was already 1 is never written.
        if (this.mSavedVolumeKeyMode != 1) {
            this.mSoundAssistant.setVolumeKeyMode(1);
        }
    }

    private void setSession(VSSession client) {
        // Stores "true" or "false" depending on whether a session is now set.
        SystemProperties.set("sys.vs.mode", String.valueOf(client != null));
        this.mSWM.setVSSession(client);
        if (client != null) {
            // The session's client activity is passed along when VS mode is turned on.
            this.mSAM.setVSMode(true, client.getClientActivity());
        } else {
            this.mSAM.setVSMode(false, null);
        }
        this.mSession = client;
    }

    void setScaledDisplaySize(int displayId, int w, int h) {
        // With DEBUG set, a call such as (1, 1280, 720) logs "setScaledDisplaySize 1 1280x720".
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("setScaledDisplaySize ");
            sb.append(displayId);
            sb.append(" ");
            sb.append(w);
            sb.append("x");
            sb.append(h);
            Slog.d(TAG, sb.toString());
        }
        this.mSWM.setScaledDisplaySize(displayId, w, h);
    }

    void sessionClosing() {
        Slog.i(TAG, "VS session closing");
        synchronized (this) {
            // Set under the lock so a concurrent connect sees it and waits.
            this.mClosing = true;
        }
    }

    void sessionClosed() {
        Slog.i(TAG, "VS session finishing close");
        // Runs outside the lock, so the flag stays true until every restore below has finished.
        enableStatusBar(true);
        Settings.Secure.putString(this.mContext.getContentResolver(), "default_input_method", this.mSavedSelectedInputMethod);
        Settings.Secure.putString(this.mContext.getContentResolver(), "selected_input_method_subtype", this.mSavedSelectedInputMethodSubtype);
        GearVrManager gearVrManager = this.mGearVr;
        // isDock is checked again at close time. If the dock reports false by then, the overlay
        // restriction call is skipped.
        if (gearVrManager != null && gearVrManager.isDock() && !this.mSavedAppOpsVisibility) {
            gearVrManager.setOverlayRestriction(true, EXCEPTION_PACKAGES, 0);
        }
        // The session is cleared before the touch, picture-in-picture and immersive values are
        // restored.
        setSession(null);
        if (this.mSavedVolumeKeyMode != 1) {
            this.mSoundAssistant.setVolumeKeyMode(this.mSavedVolumeKeyMode);
        }
        this.mSWM.setInTouchMode(this.mSavedInTouchMode);
        this.mSWM.setInMouseStylusMode(this.mSavedInMouseStylusMode);
        if (this.mSupportsPIP) {
            this.mSAM.setSupportsPictureInPicture(this.mSavedPIPMode);
        }
        PolicyControl.setForceImmersiveModeEnabled(this.mSavedImmersiveMode);
        // OOM adjustment is recomputed once the mode changes are done.
        this.mSAM.updateOomAdj();
        synchronized (this) {
            // Clearing the flag and calling notifyAll wakes any connect waiting in wait(5000L). It
            // then finds mClosing false and mSession null.
            this.mClosing = false;
            Slog.i(TAG, "VS session closed");
            notifyAll();
        }
    }
}
