/*
 * Decides, per app and per window, how layout treats the screen's camera cutout and the 16:9
 * compatibility letterbox, and applies those choices to frames, cutout modes, density and scale.
 * Choices live as modes of app op 1006: package lists from resources and from a JSON online config
 * are written there as defaults, and getCompatMode turns the stored op mode into one of the
 * OP_COMPAT_MODE values that callers cache on ActivityRecordExt.mAppCompat. isNotchUnLimit caches
 * a per-window flag that resetDisplayCutout, isNotchHideForced and expandScreenDecor then read, so
 * it must run before them during layout. finishBooting loads the lists, computes the letterbox
 * sizes and starts the config observer; until it has run, the lists are empty and every size is
 * zero.
 */
package com.android.server.wm;

import static android.app.WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW;
import static android.os.Build.IS_DEBUGGABLE;
import static android.view.Surface.ROTATION_0;
import static android.view.Surface.ROTATION_90;
import static android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
import static android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_STARTING;
import static android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
import static android.view.WindowManager.LayoutParams.TYPE_INPUT_METHOD;
import static android.view.WindowManager.LayoutParams.TYPE_STATUS_BAR;

import android.app.ActivityManager;
import android.app.AppGlobals;
import android.app.AppOpsManager;
import android.app.AppOpsManagerExt;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ApplicationInfoExt;
import android.database.ContentObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.OpFeatures;
import android.util.Slog;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.IWindowExt;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.android.server.ServiceThread;
import com.ixlalor.R;
import com.ixlalor.config.ConfigGrabber;
import com.ixlalor.config.ConfigObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpScreenCompat implements IOpScreenCompat {
    /**
     * Gates the extra debug logging below; it follows whether the build is debuggable.
     */
    private static final boolean DEBUG_ONEPLUS = IS_DEBUGGABLE;
    /**
     * Camera-notch support, read once from OpFeatures id 49; most public entry points return early
     * or do nothing when it is false.
     */
    private static final boolean IS_SUPPORT_CAMERA_NOTCH =
            OpFeatures.isSupport(new int[]{49});
    /**
     * Controls whether the screen-compat entries of the online JSON config are parsed; true with
     * OpFeatures id 31 or with camera-notch support.
     */
    private static final boolean IS_SCREEN_COMPAT_ENABLED =
            (OpFeatures.isSupport(new int[]{31}) ||
                IS_SUPPORT_CAMERA_NOTCH);
    /**
     * Hiding the notch needs camera-notch support plus OpFeatures id 50; it gates the settings
     * observers and the forced-hide path in resetDisplayCutout.
     */
    private static final boolean IS_SUPPORT_HIDE_CAMERA_NOTCH =
            (IS_SUPPORT_CAMERA_NOTCH && OpFeatures.isSupport(new int[]{50}));
    private static final boolean IS_PARALLEL_APP_FEATURED =
            OpFeatures.isSupport(new int[] { 26 });
    /**
     * When this property stays at its default of true, the fallback branch of isDisplayCompat
     * never applies.
     */
    private static final boolean OP_ENABLE_PARTIAL_COMPAT = SystemProperties.getBoolean("sys.enable.partial.compat", true);
    /**
     * Master switch for both force-hide list checks; when false, only the ignore-notch setting can
     * downgrade an ALWAYS cutout mode.
     */
    private static final boolean OP_ENABLE_FORCEHIDE_CUTOUT = SystemProperties.getBoolean("sys.enable.forcehide.cutout", true);

    private static final String TAG = "OpScreenCompat";
    private static final String SCREEN_COMPAT_CONFIG_NAME = "Screen_Compat_Config";
    /**
     * Custom op 1006 modes stored next to the standard AppOpsManager modes;
     * resetScreenCompatConfig resets all three, getCompatMode reads MODE_COMPAT and MODE_FULL, and
     * MODE_NONFULL falls through there to OP_COMPAT_MODE_DEFAULT.
     */
    public static final int MODE_COMPAT = 100;
    public static final int MODE_NONFULL = 101;
    public static final int MODE_FULL = 102;
    /**
     * Results of getCompatMode, cached per activity in ActivityRecordExt.mAppCompat;
     * OP_COMPAT_MODE_16_9 drives letterboxing, OP_COMPAT_MODE_FULL lifts the notch limit.
     */
    public static final int OP_COMPAT_MODE_DEFAULT = 0;
    public static final int OP_COMPAT_MODE_FULL = 1;
    public static final int OP_COMPAT_MODE_16_9 = 2;

    /**
     * Set when the ignore config lists "ignore_all"; then packages in
     * mScreenCompatIgnoreCutoutList lose their exemption in resetDisplayCutout.
     */
    private static boolean mEnableIgnoreCutoutMode = false;
    /**
     * Mirror of the ignore-notch system setting, read in finishBooting and on every change; when
     * true it turns off the notch limit, downgrades FULL compat to DEFAULT and lets the decor
     * expand.
     */
    private static boolean mIsIgnoreCameraNotch = false;

    /**
     * Guards replacement of the package lists and the app-op writes that read them, so a config
     * update cannot swap a list mid-iteration in updateDefaultForScreenCompat.
     */
    private static Object mScreenCompatLock = new Object();

    /**
     * Moves the portrait letterbox up by 20 px: the top margin shrinks and the bottom margin grows
     * by this amount, keeping the letterbox height unchanged.
     */
    private static final int PORT_MARGIN_EDIT = 20;

    /**
     * Letterbox geometry derived in updateSizeForResolutionChanged from the default display's base
     * size; all stay 0 until it runs, which makes resetFrame change nothing.
     */
    private static int sMaxScreenSize;
    private static int sLimitedScreenSize;
    private static int sDefaultMargin;
    private static int sPortTop;
    private static int sLandLeft;
    private static int sPortBottom;
    private static int sLandRight;

    /**
     * Drive-mode settings, 1 meaning on; they are only updated when the settings observer fires,
     * so they start at 0 and expandScreenDecor treats drive mode as off until a change arrives.
     */
    private int mDriveModeEnable;
    private int mDriveModeShowing;

    /**
     * Package lists; each may be replaced wholesale by finishBooting or by a non-empty list from
     * the online config, never merged.
     */
    public ArrayList<String> mScreenCompatDefaultEnabledList = new ArrayList<>();
    public ArrayList<String> mScreenCompatDefaultFullscreenList = new ArrayList<>();
    public ArrayList<String> mScreenCompatSystemAppList = new ArrayList<>();
    public ArrayList<String> mScreenCompatThirdPartyAppList = new ArrayList<>();
    /**
     * Packages whose ALWAYS cutout mode resetDisplayCutout leaves alone, unless
     * mEnableIgnoreCutoutMode is set.
     */
    public ArrayList<String> mScreenCompatIgnoreCutoutList = new ArrayList<>();
    /**
     * Window tags or package names whose cutout is force-hidden; an entry ending in "-" selects
     * the NEVER cutout mode instead of DEFAULT.
     */
    public ArrayList<String> mScreenCompatForceHideCutoutList = new ArrayList<>();
    /**
     * Entries here only exempt an app in the fallback branch of isDisplayCompat; they are matched
     * with the three-segment prefix rule of checkContains.
     */
    public ArrayList<String> mDisplayCompat2kList =
            new ArrayList<String>(Arrays.asList("com.android.cts"));
    public ArrayList<String> mDisplayCompatFhdList =
            new ArrayList<String>();
    public ArrayList<String> mDisplayCompat2KFhdList =
            new ArrayList<String>();
    /**
     * Filled in finishBooting from one of two resource arrays chosen by OpFeatures ids 0 and 1; if
     * neither is supported it stays empty, which disables the fallback in isDisplayCompat.
     */
    public ArrayList<String> mSystemAppList =
            new ArrayList<String>();

    private Context mContext;
    private WindowManagerService mWms;
    private AppOpsManager mAppOps;
    private SettingsObserver mSettingsObserver;
    private OpScreenDecor mOpScreenDecor;
    /**
     * Created once in finishBooting and kept so a second finishBooting call does not register
     * another observer.
     */
    private ConfigObserver mScrrenCompatConfigObserver;
    private Handler mHandler;

    public OpScreenCompat(Context context) {
        mContext = context;
    }

    /**
     * Must be called before any method that uses mWms or mAppOps; it also registers the settings
     * observers.
     */
    public void init(WindowManagerService wms) {
        mWms = wms;
        mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        mSettingsObserver = new SettingsObserver();
    }

    /**
     * Watches the ignore-notch system setting and the two drive-mode secure settings for all users
     * and copies their values into this object's fields.
     */
    private final class SettingsObserver extends ContentObserver {
        private final Uri mOPCameraNotchIgnoreUri =
                Settings.System.getUriFor("op_camera_notch_ignore");
        private final Uri mOPCarModeSwitchUri =
                Settings.Secure.getUriFor("oneplus_carmode_switch");
        private final Uri mOPCarModeInsideUri =
                Settings.Secure.getUriFor("oneplus_carmode_inside");

        public SettingsObserver() {
            super(new Handler());
            final ContentResolver resolver = mContext.getContentResolver();
            // Without notch hiding the observer is created but not registered, so the drive-mode
            // fields stay 0 and mIsIgnoreCameraNotch keeps its value from finishBooting.
            if (IS_SUPPORT_HIDE_CAMERA_NOTCH) {
                resolver.registerContentObserver(mOPCameraNotchIgnoreUri, false, this,
                        UserHandle.USER_ALL);
                resolver.registerContentObserver(mOPCarModeSwitchUri, false, this,
                        UserHandle.USER_ALL);
                resolver.registerContentObserver(mOPCarModeInsideUri, false, this,
                        UserHandle.USER_ALL);
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // The two-argument onChange can deliver a null uri; nothing can be matched then.
            if (uri == null) {
                return;
            }
            if (IS_SUPPORT_HIDE_CAMERA_NOTCH && mOPCameraNotchIgnoreUri.equals(uri)) {
                mIsIgnoreCameraNotch = Settings.System.getInt(mContext.getContentResolver(),
                        "op_camera_notch_ignore", 0) == 1; /* default false */
                Slog.i(TAG, "CameraNotch: " + "mIsIgnoreCameraNotch=" + mIsIgnoreCameraNotch);
                // Reconfiguring the default display under the global lock makes layout recompute
                // cutouts and compat modes with the new ignore value; a missing default display is
                // skipped.
                synchronized (mWms.mGlobalLock) {
                    final DisplayContent displayContent = mWms.getDefaultDisplayContentLocked();
                    if (displayContent != null) {
                        displayContent.reconfigureDisplayLocked();
                    }
                }
            } else if (IS_SUPPORT_HIDE_CAMERA_NOTCH && mOPCarModeSwitchUri.equals(uri)) {
                // Only stored; the new value takes effect the next time expandScreenDecor runs.
                mDriveModeEnable = Settings.Secure.getInt(mContext.getContentResolver(),"oneplus_carmode_switch",0);
            } else if (IS_SUPPORT_HIDE_CAMERA_NOTCH && mOPCarModeInsideUri.equals(uri)) {
                mDriveModeShowing = Settings.Secure.getInt(mContext.getContentResolver(),"oneplus_carmode_inside",0);
            }
        }
    }

    @Override
    public void onConfigurationChanged() {
        // Forwarded only when the screen decor exists, that is after finishBooting on devices with
        // camera-notch support.
        if (IS_SUPPORT_CAMERA_NOTCH && mOpScreenDecor != null) {
            mOpScreenDecor.onConfigurationChanged();
        }
    }

    /**
     * Returns the decor's expand offset while its upper area is expanded, and 0 otherwise; in
     * ROTATION_90 with a visible status bar the offset is also 0 so the status bar is not shifted.
     */
    @Override
    public int getScreenExpandOffset(WindowState statusBar) {
        if (!IS_SUPPORT_CAMERA_NOTCH || mOpScreenDecor == null) {
            return 0;
        }
        if (mOpScreenDecor.mUpExpand) {
            synchronized (mWms.mGlobalLock) {
                if (mWms.getDefaultDisplayRotation() == ROTATION_90
                        && statusBar.isVisible()) {
                    //ignore statusbar offset when landscape and statusbar visible
                    return 0;
                }
                return mOpScreenDecor.mExpandOffset;
            }
        }
        return 0;
    }

    /**
     * Expands or collapses the screen decor around the notch to match the top window: in
     * multi-window mode the top docked window is used. Drive mode turns expansion off; otherwise a
     * window allows it when the notch is ignored, or when it is notch-limited and letterboxed. The
     * decor is only told when the result differs from its current state.
     */
    @Override
    public void expandScreenDecor(WindowState topFullWin, WindowState topDockedWin) {
        if (!IS_SUPPORT_CAMERA_NOTCH || mOpScreenDecor == null) {
            return;
        }
        WindowState topWin = topFullWin;
        // Called from layout with the default display assumed present; no null check is made here.
        final DisplayContent displayContent = mWms.getDefaultDisplayContentLocked();
        if (displayContent.getDefaultTaskDisplayArea().isRootTaskVisible(
                        WINDOWING_MODE_MULTI_WINDOW)) {
            //consider docked win if visible
            topWin = topDockedWin;
        }
        // A null top window, such as no docked window while multi-window is visible, leaves the
        // decor unchanged.
        if (topWin != null) {
            // No expansion while drive mode is enabled and showing
            boolean isExpand = !(mDriveModeEnable == 1 && mDriveModeShowing == 1);
            WindowState disableExpandWin = null; //first incompatible child, for debug logging
            if (isExpand) {
                // The && binds tighter than ||, so this reads: ignore notch, or (limited and
                // letterboxed); the limit flag is the one cached by isNotchUnLimit.
                if (topWin.mAttrs.type == TYPE_BASE_APPLICATION) {
                    isExpand = mIsIgnoreCameraNotch
                            || !WindowStateExt.of(topWin).mIsNotchUnLimited
                                && topWin.areAppWindowBoundsLetterboxed();
                } else if (topWin.mActivityRecord != null) {
                    //expand only when every child window of the activity allows it
                    final int count = topWin.mActivityRecord.mChildren.size();
                    // A window that is neither a base application window nor owned by an activity
                    // keeps isExpand true.
                    for (int i = 0; i < count; i++) {
                        WindowState win = topWin.mActivityRecord.mChildren.get(i);
                        boolean isWindowExpand = mIsIgnoreCameraNotch
                                || !WindowStateExt.of(win).mIsNotchUnLimited
                                    && win.areAppWindowBoundsLetterboxed();
                        if (!isWindowExpand) {
                            isExpand = false;
                            disableExpandWin = win;
                            break; // break when find out cutout incompatible win
                        }
                    }
                }
            }
            // Compares against the decor's own state so repeated layout passes with the same
            // outcome do not re-trigger expansion.
            if (mOpScreenDecor.mUpExpand != isExpand) {
                if (DEBUG_ONEPLUS) {
                    Slog.d(TAG, "expandScreenDecor to " + isExpand
                            + " ignore=" + mIsIgnoreCameraNotch
                            + " topDocked=" + topDockedWin + " topFull=" + topFullWin
                            + " topWin=" + topWin
                            + " isLimited=" + !WindowStateExt.of(topWin).mIsNotchUnLimited
                            + " isLetterboxed=" + topWin.areAppWindowBoundsLetterboxed()
                            + " mDriveModeEnable=" + mDriveModeEnable
                            + " mDriveModeShowing=" + mDriveModeShowing);
                    if (disableExpandWin != null) {
                        Slog.d(TAG, "disableExpandWin=" + disableExpandWin
                        + " disableExpandWin isLimited=" + !WindowStateExt.of(disableExpandWin).mIsNotchUnLimited
                        + " disableExpandWin isLetterboxed=" + disableExpandWin.areAppWindowBoundsLetterboxed());
                    }
                }
                mOpScreenDecor.expandScreenDecor(isExpand);
            }
        }
    }

    /**
     * Resolves the uid to check op 1006 against and delegates to the package-based overload; for
     * user 999, when parallel apps are featured, the uid of the package in user 0 is used. Any
     * failure is logged and yields OP_COMPAT_MODE_DEFAULT.
     */
    @Override
    public int getCompatMode(ActivityRecord r) {
        int mode = 0;  /* full / compat  */
        try {
            // Example: a parallel-app activity of user 999 is checked with the user-0 uid of its
            // package, not with its own applicationInfo uid.
            int uid = (IS_PARALLEL_APP_FEATURED && r.mUserId == 999) ? AppGlobals
                    .getPackageManager().getPackageUid(r.packageName, 0, 0)
                    : r.info.applicationInfo.uid;
            mode = getCompatMode(r.packageName, uid);
        } catch (Exception e) {
            Slog.w(TAG, "getCompatMode failed: r=" + r, e);
        }
        return mode;
    }

    /**
     * Maps the stored op 1006 mode to a compat mode: MODE_ERRORED or MODE_FULL give FULL (DEFAULT
     * when the notch is ignored), MODE_ALLOWED or MODE_COMPAT give 16_9, and anything else gives
     * DEFAULT. FULL is further dropped to DEFAULT for apps targeting P or later.
     */
    @Override
    public int getCompatMode(String pkg, int uid) {
        int mode = 0;  /* full / compat  */
        try {
            // The system uid is shared, so it is replaced by the package's uid for the current
            // user before the op check.
            if (uid == Process.SYSTEM_UID) {
                uid = AppGlobals.getPackageManager().getPackageUid(pkg, 0, mWms.mCurrentUserId);
            }
            // 1006: screen compat app op
            final int ops = AppOpsManagerExt.checkOpNoThrow(mAppOps, 1006, uid, pkg);
            // Example: an app whose op holds MODE_FULL with targetSdkVersion 26 returns FULL; the
            // same app targeting 28 returns DEFAULT via the check below.
            if (ops == AppOpsManager.MODE_ERRORED || ops == MODE_FULL) {
                mode = (!mIsIgnoreCameraNotch) ? OP_COMPAT_MODE_FULL : OP_COMPAT_MODE_DEFAULT;
            } else if (ops == AppOpsManager.MODE_ALLOWED || ops == MODE_COMPAT) {
                mode = OP_COMPAT_MODE_16_9;
            }
            // A RemoteException in this lookup is swallowed and leaves the mode at FULL; other
            // exceptions reach the outer catch, which also returns the mode reached so far.
            if (mode == OP_COMPAT_MODE_FULL) {
                try {
                    final ApplicationInfo appInfo = AppGlobals.getPackageManager().getApplicationInfo(pkg, 0,
                            UserHandle.getUserId(uid));
                    if (appInfo.targetSdkVersion >= Build.VERSION_CODES.P) {
                        mode = OP_COMPAT_MODE_DEFAULT;
                    }
                } catch (RemoteException e) {
                }
            }
        } catch (Exception e) {
            Slog.w(TAG, "getCompatMode failed: pkg=" + pkg + " uid=" + uid, e);
        }
        return mode;
    }

    /**
     * Decides whether a window is shown letterboxed to 16:9: it needs an activity cached as
     * OP_COMPAT_MODE_16_9 and no multi-window mode. Starting windows refresh the activity's cached
     * mode first, so later windows of that activity reuse it. A change is stored on the window
     * and, except for starting windows, sent to the client.
     */
    @Override
    public boolean isAppWindowCompat(final Rect pf, final WindowState win) {
        if (pf == null || win == null) {
            return false;
        }
        // Starting windows are the first windows of a launch, so the activity's compat mode is
        // recomputed here from app op 1006.
        if (win.mAttrs.type == TYPE_APPLICATION_STARTING
                && win.getOwningPackage() != null && win.mActivityRecord!= null) {
            // A starting window whose title contains "SnapshotStartingWindow" is never
            // letterboxed, and the activity's cached mode is not refreshed.
            if (win.mAttrs.getTitle().toString().contains("SnapshotStartingWindow")){
                return false;
            }
            ActivityRecordExt.of(win.mActivityRecord).mAppCompat = getCompatMode(win.getOwningPackage(), win.mOwnerUid);
        }
        // Activity-less windows are never compat.
        final boolean isCompat = ((win.mActivityRecord != null)
                && (ActivityRecordExt.of(win.mActivityRecord).mAppCompat == OP_COMPAT_MODE_16_9)
                && !win.inMultiWindowMode());
        // Only a change is reported to the client, which avoids posting a message on every layout
        // pass.
        if (WindowStateExt.of(win).mIsAppWindowCompat != isCompat) {
            WindowStateExt.of(win).mIsAppWindowCompat = isCompat;
            if (win.mAttrs.type != TYPE_APPLICATION_STARTING) {
                // Posted to the window manager handler so the client call runs outside the
                // caller's lock; the offset and the margin fields are read when the runnable runs.
                mWms.mH.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int offSet = 0;
                            // A frame taller than wide is portrait and gets the top margin;
                            // otherwise the left margin.
                            if (pf.height() > pf.width()) {
                                offSet = sPortTop;
                            } else {
                                offSet = sLandLeft;
                            }
                            IWindowExt.enterScreenCompatMode(win.mClient, isCompat, offSet);
                        } catch (RemoteException e) {
                            Slog.w(TAG, "can't send notification to win=" + this);
                        }
                    }
                });
            }
        }
        return isCompat;
    }

    /**
     * For a window that isArAppWindowCompat accepts, shrinks all six frames to the 16:9 letterbox
     * and clears the light status bar flag; a translucent activity also gets a full-strength dim
     * behind its main window so the area outside the letterbox is dark. Null frames other than pf
     * are skipped in resetFrame.
     */
    @Override
    public void resetFrameForCompat(final Rect pf, final Rect df, final Rect cf, final Rect vf, final Rect sf,
            final Rect of, final WindowState win) {
        if (pf == null || win == null) {
            return;
        }
        // isAppWindowCompat also updates the window's compat flag and notifies the client, so it
        // has to run here even when only the boolean is used.
        if (isAppWindowCompat(pf, win)) {
            resetFrame(pf);
            resetFrame(df);
            resetFrame(cf);
            resetFrame(vf);
            resetFrame(sf);
            resetFrame(of);

            // No light status bar in compat mode for 16:9 apps
            win.mAttrs.systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            // fillsParent is false for translucent or floating activities; their main window gets
            // FLAG_DIM_BEHIND with dimAmount 1.0, the strongest dim.
            if (win.mActivityRecord != null
                && !win.mActivityRecord.fillsParent()) {
                final WindowState w = win.mActivityRecord.findMainWindow();
                if (w != null) {
                    w.mAttrs.flags |= FLAG_DIM_BEHIND;
                    w.mAttrs.dimAmount = 1.0f;
                }
            }
        }
    }

    /**
     * Clamps a frame to the letterbox in whichever direction exceeds the 16:9 length; height is
     * tested first, and a frame fitting within the letterbox length is left as is.
     */
    private void resetFrame(Rect f) {
        if (f == null) return;
        final int height = f.height();
        final int width = f.width();
        // Example with a 1080x2400 base size: a 2400-high frame becomes top 220, bottom 2140; a
        // 2400-wide frame becomes left 240, right 2160. Heights above 2400 are not touched.
        if (height > sLimitedScreenSize && height <= sMaxScreenSize) {
            f.top = sPortTop;
            f.bottom = sPortBottom;
        } else if (width > sLimitedScreenSize && width <= sMaxScreenSize) {
            f.left = sLandLeft;
            f.right = sLandRight;
        }
    }

    /**
     * Reads the flag cached by isNotchUnLimit; while the notch is ignored it reports false
     * regardless of the cache.
     */
    @Override
    public boolean isNotchUnLimited(WindowState win) {
        if (mIsIgnoreCameraNotch) {
            return false;
        }
        return WindowStateExt.of(win).mIsNotchUnLimited;
    }

    /**
     * True when force-hide is enabled, the window is notch-limited, and its window tag or package
     * name is in the force-hide list exactly.
     */
    private boolean isNotchHideForced(WindowState win) {
        /* force hide when notch-limited and in the force-hide list */
        boolean forced = OP_ENABLE_FORCEHIDE_CUTOUT
                && !isNotchUnLimited(win)
                && (mScreenCompatForceHideCutoutList.contains(win.getWindowTag())
                || mScreenCompatForceHideCutoutList.contains(win.mAttrs.packageName));
        return forced;
    }

    /**
     * Same test as isNotchHideForced, but matching list entries formed by the tag or package name
     * followed by "-"; such entries select the NEVER cutout mode.
     */
    private boolean isNotchHideForcedNever(WindowState win) {
        /* force hide when notch-limited and listed with a "-" suffix */
        boolean forced = OP_ENABLE_FORCEHIDE_CUTOUT
                && !isNotchUnLimited(win)
                && (mScreenCompatForceHideCutoutList.contains(win.getWindowTag() + "-")
                || mScreenCompatForceHideCutoutList.contains(win.mAttrs.packageName + "-"));
        return forced;
    }

    /**
     * Computes whether a window may draw into the cutout area and caches the answer on
     * WindowStateExt, where the other notch checks read it. Input methods are always limited; a
     * status bar in a rotated display follows the focused app; other windows follow their
     * activity's cached mode, and windows of the SYSTEM_ALERT_WINDOW op fall back to a direct op
     * 1006 lookup.
     */
    private boolean isNotchUnLimit(WindowState win) {
        if (!IS_SUPPORT_CAMERA_NOTCH) {
            return false;
        }
        boolean isUnLimited = false;
        // With the notch ignored, every window is limited and the cache is cleared to false.
        if (!mIsIgnoreCameraNotch) {
            if (win.mAttrs.type == TYPE_INPUT_METHOD) {
                // ignore limit for input method
                isUnLimited = false;
            } else if (win.getDisplayContent().getRotation() != ROTATION_0 &&
                    win.mAttrs.type == TYPE_STATUS_BAR) {
                // also ignore limit for landscape statusbar to make sure expand statusbar to full
                isUnLimited = win.getDisplayContent().mFocusedApp != null
                        && ActivityRecordExt.of(win.getDisplayContent().mFocusedApp).mAppCompat == OP_COMPAT_MODE_FULL;
            } else if (win.mActivityRecord != null
                    && ActivityRecordExt.of(win.mActivityRecord).mAppCompat == OP_COMPAT_MODE_FULL) {
                // check activity compat mode before windowstate
                isUnLimited = true;
            } else {
                // check SYSTEM_ALERT_WINDOW applications still missed appcompat, test one more
                boolean isSystemAlertUnLimit = (win.mAppOp != AppOpsManager.OP_NONE
                        && "SYSTEM_ALERT_WINDOW".equals(AppOpsManager.opToName(win.mAppOp))
                        && getCompatMode(win.getOwningPackage(), win.mOwnerUid) == OP_COMPAT_MODE_FULL);
                isUnLimited = isSystemAlertUnLimit;
            }
        }
        // The cached value is written only when it changes; the debug log prints this object, not
        // the window.
        if (WindowStateExt.of(win).mIsNotchUnLimited != isUnLimited) {
            WindowStateExt.of(win).mIsNotchUnLimited = isUnLimited;
            if (DEBUG_ONEPLUS) {
                Slog.i(TAG, "CameraNotch: " + this + " isUnLimited=" + isUnLimited);
            }
        }
        return isUnLimited;
    }

    /**
     * Recomputes the letterbox geometry from the default display's base size; it needs init to
     * have set mWms.
     */
    @Override
    public void updateSizeForResolutionChanged() {
        if (mWms == null) {
            return;
        }
        final Point size = new Point();
        mWms.getBaseDisplaySize(Display.DEFAULT_DISPLAY, size);
        // Example for a 1080x2400 base: limited size 1080/9*16 = 1920, margin (2400-1920)/2 = 240,
        // landscape left 240 and right 2160, portrait top 220 and bottom 2140. The division
        // happens before the multiply, so a width of 1000 gives 111*16 = 1776.
        sMaxScreenSize = size.y;
        sLimitedScreenSize = size.x / 9 * 16;
        sDefaultMargin = (sMaxScreenSize - sLimitedScreenSize)/2;
        sLandLeft = sDefaultMargin;
        sPortTop = sDefaultMargin - PORT_MARGIN_EDIT;
        sPortBottom = sMaxScreenSize - sDefaultMargin - PORT_MARGIN_EDIT;
        sLandRight = sMaxScreenSize - sDefaultMargin;
    }

    /**
     * Loads the resource lists and screen decor, reads the ignore-notch setting, writes default op
     * modes and letterbox sizes, then starts a handler thread for the online config observer and
     * applies the config now present. The defaults are written a second time by that final config
     * step, with any lists it replaces.
     */
    @Override
    public void finishBooting() {
        Slog.i(TAG, "finishBooting");
        mScreenCompatDefaultEnabledList =
            new ArrayList<String>(Arrays.asList(mContext.getResources()
                                .getStringArray(R.array.op_screen_compatbility_enabled_list)));
        // Only one of the two system-app resource arrays is loaded; with neither feature the list
        // keeps its previous content.
        if (OpFeatures.isSupport(new int[] { 0 })) {
            mSystemAppList =
                new ArrayList<String>(Arrays.asList(mContext.getResources()
                                .getStringArray(R.array.op_screen_compatbility_systemapp_list)));
        } else if(OpFeatures.isSupport(new int[] { 1 })) {
            mSystemAppList =
                new ArrayList<String>(Arrays.asList(mContext.getResources()
                                .getStringArray(R.array.op_screen_compatbility_systemapp_list_in)));
        }
        // The decor exists only on camera-notch devices; every decor method here checks for null
        // first because of this.
        if (IS_SUPPORT_CAMERA_NOTCH) {
            mScreenCompatThirdPartyAppList =
                new ArrayList<String>(Arrays.asList(mContext.getResources()
                                .getStringArray(R.array.op_screen_compatbility_3p_list)));
            mOpScreenDecor = new OpScreenDecor(mContext);
        }

        if (IS_SUPPORT_HIDE_CAMERA_NOTCH) {
            mIsIgnoreCameraNotch = Settings.System.getInt(mContext.getContentResolver(),
                    "op_camera_notch_ignore", 0) == 1; /* default false */
        }

        // Runs before the config is read, so defaults from the resource lists are in place even
        // when no config arrives.
        updateDefaultForScreenCompat();

        // Has to run before any layout uses resetFrame or the compat offset; until then all
        // margins are 0.
        updateSizeForResolutionChanged();

        // Dedicated foreground thread for config callbacks, so parsing and app-op writes do not
        // run on the window manager's threads.
        ServiceThread handlerThread = new ServiceThread(TAG,
                android.os.Process.THREAD_PRIORITY_FOREGROUND, false /* allowIo */);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        // Registered once; later finishBooting calls reuse the existing observer.
        if (mScrrenCompatConfigObserver == null) {
            mScrrenCompatConfigObserver = new ConfigObserver(mContext, mHandler,
                                     new ScreenCompatConfigUpdater(), SCREEN_COMPAT_CONFIG_NAME);
            mScrrenCompatConfigObserver.register();
        }
        // Applies the config currently available; a null result still re-applies the default op
        // modes.
        ConfigGrabber configGrabber = new ConfigGrabber(mContext, SCREEN_COMPAT_CONFIG_NAME);
        resolveScreenCompatConfigFromJSON(configGrabber.grabConfig());
    }

    /**
     * Hook for app op mode writes: for op 1006 set to MODE_IGNORED, a package in the
     * default-enabled list gets MODE_COMPAT instead. Other codes and modes, and devices without
     * camera-notch support, pass through unchanged.
     */
    @Override
    public int resetModeIfNeed(int code, int uid, String packageName, int mode) {
        if (!IS_SUPPORT_CAMERA_NOTCH) {
            return mode;
        }
        // The log line is written for every MODE_IGNORED write of op 1006, whether or not the mode
        // was replaced.
        if (code == 1006 && mode == AppOpsManager.MODE_IGNORED) {
            int oldMode = mode;
            if (mScreenCompatDefaultEnabledList.contains(packageName)) {
                mode = MODE_COMPAT;
            }
            Slog.i(TAG, "resetModeIfNeed from " + oldMode + " to " + mode + " for pkg:"
                    + packageName + " uid=" + uid);
        }
        return mode;
    }

    /**
     * Adjusts a window's cutout mode before layout and returns it. A notch-unlimited window gets
     * no cutout in the display frames and the ALWAYS mode. On hide-notch devices, an ALWAYS window
     * is then downgraded to DEFAULT when the notch is ignored or it is force-hidden, and a "-"
     * listed window is set to NEVER, except for the listed system packages, ignored-cutout
     * packages and immersive portrait windows while ignoring the notch.
     */
    @Override
    public int resetDisplayCutout(WindowState win, DisplayFrames displayFrames) {
        final WindowManager.LayoutParams attrs = win.getAttrs();
        // isNotchUnLimit refreshes the cached flag here, so isNotchHideForced below reads the
        // current value; an unlimited window cannot match the force-hide checks.
        if (isNotchUnLimit(win)) { /* check if win cutout not-limit */
            displayFrames.mInsetsState.setDisplayCutout(DisplayCutout.NO_CUTOUT);
            attrs.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
        // Force hide cutout if need
        if (IS_SUPPORT_HIDE_CAMERA_NOTCH
                && ((attrs.layoutInDisplayCutoutMode == LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                            && (mIsIgnoreCameraNotch || isNotchHideForced(win)))
                    || isNotchHideForcedNever(win))
                && !"android".equals(attrs.packageName)
                && !"com.ixlalor.aod".equals(attrs.packageName)
                && !"com.android.systemui".equals(attrs.packageName)
                && !(mIsIgnoreCameraNotch
                    && isAnyPortrait(displayFrames.mRotation)
                    && (win.mAttrs.systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN)!= 0
                    && (win.mAttrs.systemUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)!= 0)
                && (!mScreenCompatIgnoreCutoutList.contains(attrs.packageName) || mEnableIgnoreCutoutMode)) {
            // NEVER also clears the light status bar flag, since the window no longer lies under
            // the status bar area.
            if (isNotchHideForcedNever(win)) {
                attrs.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                win.mAttrs.systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                attrs.layoutInDisplayCutoutMode = LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
            if(DEBUG_ONEPLUS) {
                Slog.d(TAG, "CameraNotch: ignore cutout always mode for " + win + " CutoutMode="+attrs.layoutInDisplayCutoutMode);
            }
        }
        // When no branch applies, the window's own requested mode is returned unchanged.
        return attrs.layoutInDisplayCutoutMode;
    }

    /**
     * ROTATION_0 and ROTATION_180 are portrait; 90 and 270 are not.
     */
    private boolean isAnyPortrait(int rotation) {
        return (rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180);
    }

    /**
     * Re-applies the default op 1006 modes for the current user: first every custom mode is reset
     * to MODE_DEFAULT, then each package in the enabled, fullscreen and system lists gets its
     * default again.
     */
    public void updateDefaultForScreenCompat() {
        // Without this reset, a package dropped from a list would keep its old custom mode,
        // because updateDefaultForScreenCompat only writes packages whose mode is MODE_DEFAULT.
        resetScreenCompatConfig();
        // Only the current user's uids are written; other users keep MODE_DEFAULT until this runs
        // for them.
        int userId = ActivityManager.getCurrentUser();
        synchronized(mScreenCompatLock) {
            for (String pkg : mScreenCompatDefaultEnabledList) {
                updateDefaultForScreenCompatUser(pkg, userId);
            }

            for (String pkg : mScreenCompatDefaultFullscreenList) {
                updateDefaultForScreenCompatUser(pkg, userId);
            }

            for (String pkg : mScreenCompatSystemAppList) {
                updateDefaultForScreenCompatUser(pkg, userId);
            }
        }
    }

    /**
     * Resolves the package's uid for the given user and writes its default mode; failures,
     * including packages not installed, are logged and skipped.
     */
    private void updateDefaultForScreenCompatUser(String packageName, int userId) {
        if (packageName == null) {
            return;
        }
        try {
            final int uid = AppGlobals.getPackageManager().getPackageUid(packageName, 0, userId);
            // Checking for -1 keeps updateDefaultForScreenCompat from calling back into this
            // method.
            if (uid != -1) {
                updateDefaultForScreenCompat(packageName, uid);
            }
        } catch (Exception e) {
            Slog.e(TAG, "updateDefaultForScreenCompat failed: ", e);
        }
    }

    /**
     * Writes the default op 1006 mode for one package: MODE_COMPAT for the enabled list, MODE_FULL
     * for the fullscreen or system lists, nothing for others. The mode is written only while the
     * current one is MODE_DEFAULT, so a mode a user has set is kept.
     */
    public void updateDefaultForScreenCompat(String packageName, int uid)
    {
        if (packageName == null) {
            return;
        }
        // A uid of -1 means the caller does not know it; it is resolved for the current user.
        if (uid == -1) {
            updateDefaultForScreenCompatUser(packageName, ActivityManager.getCurrentUser());
            return;
        }
        synchronized(mScreenCompatLock) {
            int mode = AppOpsManager.MODE_DEFAULT;
            // A package in both the enabled and a full list gets MODE_COMPAT, since this check
            // comes first.
            if (mScreenCompatDefaultEnabledList.contains(packageName)) {
                mode = MODE_COMPAT;
            } else if (mScreenCompatDefaultFullscreenList.contains(packageName)
                || mScreenCompatSystemAppList.contains(packageName)) {
                mode = MODE_FULL;
            } else {
                return;
            }
            if (DEBUG_ONEPLUS) {
                Slog.d(TAG, "updateDefaultForScreenCompat pkg:" + packageName
                            + " uid=" + uid
                            + " mode=" + mode
                            + " caller:" + Debug.getCallers(3));
            }
            // checkOpNoThrow is used so a bad package or uid yields a mode value rather than an
            // exception.
            if (AppOpsManagerExt.checkOpNoThrow(mAppOps, 1006, uid, packageName)
                    == AppOpsManager.MODE_DEFAULT) {
                Slog.i(TAG, "updateDefaultForScreenCompat set mode=" + mode
                        + " for pkg:" + packageName + " uid=" + uid);
                AppOpsManagerExt.setMode(mAppOps, 1006, uid,
                        packageName, mode);
            }
        }
    }

    /**
     * Scans every package holding an op 1006 entry and resets the three custom modes to
     * MODE_DEFAULT; standard modes such as MODE_ALLOWED or MODE_ERRORED are left as set.
     */
    private void resetScreenCompatConfig() {
        final int op = 1006;
        List<AppOpsManager.PackageOps> packageOps = mAppOps.getPackagesForOps(new int[] {
                op });
        if (packageOps != null) {
            for (AppOpsManager.PackageOps packageOp : packageOps) {
                final int uid = packageOp.getUid();
                final String packageName = packageOp.getPackageName();
                for (AppOpsManager.OpEntry ent : packageOp.getOps()) {
                    // MODE_NONFULL is cleared too, although no code here writes it.
                    if (ent.getOp() == op
                        && (ent.getMode() == MODE_COMPAT
                            || ent.getMode() == MODE_NONFULL
                            || ent.getMode() == MODE_FULL)) {
                        mAppOps.setMode(op,
                                uid, packageName, AppOpsManager.MODE_DEFAULT);
                    }
                }
            }
        }
    }

    /**
     * Receives config pushes from the observer on the handler thread and applies them like the
     * boot-time config.
     */
    class ScreenCompatConfigUpdater implements ConfigObserver.ConfigUpdater {
        public void updateConfig(JSONArray configJSONArray)
        {
            resolveScreenCompatConfigFromJSON(configJSONArray);
        }
    }

    /**
     * Parses the online config, an array of objects with a "name" and a "value" string array, into
     * new package lists. A list replaces the current one only when non-empty, so a missing or
     * empty entry keeps the previous list; unknown names are skipped. Afterwards the default op
     * modes are re-applied.
     */
    private void resolveScreenCompatConfigFromJSON(JSONArray jsonArray) {
        // No config still re-applies defaults from the current lists.
        if (jsonArray == null) {
            updateDefaultForScreenCompat();
            return;
        }
        try {
            Slog.v(TAG, "[OnlineConfig] update config start");
            ArrayList<String> configList =  new ArrayList<String>();
            ArrayList<String> fullConfigList =  new ArrayList<String>();
            ArrayList<String> thirdPartyconfigList =  new ArrayList<String>();
            ArrayList<String> ignoreconfigList =  new ArrayList<String>();
            ArrayList<String> forceHideNotchConfigList =  new ArrayList<String>();
            ArrayList<String> displaySize2kCompatList =  new ArrayList<String>();
            ArrayList<String> displaySizeCompatFhdList =  new ArrayList<String>();
            ArrayList<String> displaySizeCompat2KFhdList =  new ArrayList<String>();
            JSONObject json;
            // A missing "name" or "value" throws JSONException, which ends the whole update before
            // any list is replaced and before defaults are re-applied.
            for(int index = 0; index < jsonArray.length(); index++) {
                json = jsonArray.getJSONObject(index);
                // The screen-compat entries are read only when screen compat is enabled and the
                // force-hide entry only when notch hiding is supported; the display-size entries
                // are always read.
                if (IS_SCREEN_COMPAT_ENABLED
                        && "op_screen_compat_enabled_config".equals(json.getString("name"))) {
                    final JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    final int size = defaultEnabledAppListJsonArray.length();
                    for(int i = 0; i < size; i++) {
                        final String pkg = defaultEnabledAppListJsonArray.getString(i);
                        configList.add(pkg);
                        if (DEBUG_ONEPLUS) {
                            Slog.d(TAG, "add default enabled pkg:" + pkg);
                        }
                    }
                } else if (IS_SCREEN_COMPAT_ENABLED
                        && "op_screen_compat_full_config_mp1".equals(json.getString("name"))) {
                    final JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    final int size = defaultEnabledAppListJsonArray.length();
                    for(int i = 0; i < size; i++) {
                        final String pkg = defaultEnabledAppListJsonArray.getString(i);
                        fullConfigList.add(pkg);
                        if (DEBUG_ONEPLUS) {
                            Slog.d(TAG, "add default full pkg:" + pkg);
                        }
                    }
                } else if (IS_SCREEN_COMPAT_ENABLED
                        && "op_screen_compat_3p_config".equals(json.getString("name"))) {
                    final JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    final int size = defaultEnabledAppListJsonArray.length();
                    for(int i = 0; i < size; i++) {
                        final String pkg = defaultEnabledAppListJsonArray.getString(i);
                        thirdPartyconfigList.add(pkg);
                        if (DEBUG_ONEPLUS) {
                            Slog.d(TAG, "add 3p config pkg:" + pkg);
                        }
                    }
                } else if (IS_SCREEN_COMPAT_ENABLED
                        && "op_screen_compat_ignore_config".equals(json.getString("name"))) {
                    final JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    final int size = defaultEnabledAppListJsonArray.length();
                    // This flag changes as soon as the entry is parsed, even if the remaining
                    // entries fail or the ignore list ends up empty.
                    mEnableIgnoreCutoutMode = false;
                    for(int i = 0; i < size; i++) {
                        final String pkg = defaultEnabledAppListJsonArray.getString(i);
                        // "ignore_all" is a switch, not a package, so it is kept out of the ignore
                        // list.
                        if(pkg.equals("ignore_all")) {
                            mEnableIgnoreCutoutMode = true;
                            Slog.d(TAG, "ignore all cutout.");
                        } else {
                            ignoreconfigList.add(pkg);
                            if (DEBUG_ONEPLUS) {
                                Slog.d(TAG, "add ignore config pkg:" + pkg);
                            }
                        }
                    }
                } else if (IS_SUPPORT_HIDE_CAMERA_NOTCH
                        && "op_screen_compat_force_hide_notch_config".equals(json.getString("name"))) {
                    final JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    final int size = defaultEnabledAppListJsonArray.length();
                    for(int i = 0; i < size; i++) {
                        final String pkg = defaultEnabledAppListJsonArray.getString(i);
                        forceHideNotchConfigList.add(pkg);
                        if (DEBUG_ONEPLUS) {
                            Slog.d(TAG, "add force hide notch config pkg:" + pkg);
                        }
                    }
                } else if ("op_display_size_compat_2k_config".equals(json.getString("name"))) {
                    final JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    final int size = defaultEnabledAppListJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        final String pkg = defaultEnabledAppListJsonArray.getString(i);
                        displaySize2kCompatList.add(pkg);
                        if (DEBUG_ONEPLUS) {
                            Slog.d(TAG, "add display compat config pkg:" + pkg);
                        }
                    }
                } else if ("op_display_size_compat_fhd_config".equals(json.getString("name"))) {
                    final JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    final int size = defaultEnabledAppListJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        final String pkg = defaultEnabledAppListJsonArray.getString(i);
                        displaySizeCompatFhdList.add(pkg);
                        if (DEBUG_ONEPLUS) {
                            Slog.d(TAG, "add display compat fhd config pkg:" + pkg);
                        }
                    }
                } else if ("op_display_size_compat_2k_fhd_config".equals(json.getString("name"))) {
                    final JSONArray defaultEnabledAppListJsonArray = json.getJSONArray("value");
                    final int size = defaultEnabledAppListJsonArray.length();
                    for (int i = 0; i < size; i++) {
                        final String pkg = defaultEnabledAppListJsonArray.getString(i);
                        displaySizeCompat2KFhdList.add(pkg);
                        if (DEBUG_ONEPLUS) {
                            Slog.d(TAG, "add display compat 2k fhd config pkg:" + pkg);
                        }
                    }
                }
            }

            // All replacements happen under the lock so updateDefaultForScreenCompat never sees a
            // mix of old and new lists.
            synchronized(mScreenCompatLock) {
                if (configList.size() > 0) {
                    mScreenCompatDefaultEnabledList = configList;
                }
                if (fullConfigList.size() > 0) {
                    mScreenCompatDefaultFullscreenList = fullConfigList;
                }
                if (thirdPartyconfigList.size() > 0) {
                    mScreenCompatThirdPartyAppList = thirdPartyconfigList;
                }
                if (ignoreconfigList.size() > 0) {
                    mScreenCompatIgnoreCutoutList = ignoreconfigList;
                }
                if (forceHideNotchConfigList.size() > 0) {
                    mScreenCompatForceHideCutoutList = forceHideNotchConfigList;
                }
                if (displaySize2kCompatList.size() > 0) {
                    mDisplayCompat2kList = displaySize2kCompatList;
                }
                if (displaySizeCompatFhdList.size() > 0) {
                    mDisplayCompatFhdList = displaySizeCompatFhdList;
                }
                if (displaySizeCompat2KFhdList.size() > 0) {
                    mDisplayCompat2KFhdList = displaySizeCompat2KFhdList;
                }
            }
            // Runs outside the lock because it takes the lock itself per list pass.
            updateDefaultForScreenCompat();
            Slog.v(TAG, "[OnlineConfig] update config complete");
        } catch (JSONException e) {
            Slog.e(TAG, "[OnlineConfig] ScreenCompatConfigUpdater, error message:" + e.getMessage());
        } catch (Exception e) {
            Slog.e(TAG, "[OnlineConfig] ScreenCompatConfigUpdater, error message:" + e.getMessage());
        }
    }

    /**
     * Scales an app's density for display-size compat, or undoes it when the app no longer
     * qualifies. The top bit of mOPprivateFlags records that this method applied the override, so
     * only overrides set here are reset.
     */
    @Override
    public void overrideCompatInfoIfNeed(ApplicationInfo ai) {
        if (isDisplayCompat(ai.packageName, ai.uid)) {
            // Example: a root densityDpi of 480 gives an override of 360; the cast truncates
            // fractions.
            ApplicationInfoExt.of(ai).overrideDensity = (int) (mWms.mRoot.getConfiguration().densityDpi * 0.75f);
            ApplicationInfoExt.of(ai).mOPprivateFlags |= 0x80000000;
            if (DEBUG_ONEPLUS) {
                Slog.w(TAG, "overrideCompatInfoIfNeed add compat: " + ai);
            }
        } else if ((ApplicationInfoExt.of(ai).mOPprivateFlags & 0x80000000) != 0) {
            ApplicationInfoExt.of(ai).overrideDensity = 0;
            ApplicationInfoExt.of(ai).mOPprivateFlags = ApplicationInfoExt.of(ai).mOPprivateFlags & ~0x80000000;
            if (DEBUG_ONEPLUS) {
                Slog.i(TAG, "overrideCompatInfoIfNeed reset compat: " + ai);
            }
        }
    }

    /**
     * Display-size compat applies only with automatic resolution: apps in the list for the current
     * resolution qualify, and with partial compat disabled, every app-range uid not in the system
     * or 2k lists qualifies too.
     */
    public boolean isDisplayCompat(String packageName, int uid) {
        if (packageName == null || !OpScreenModeService.sIsResolutionAuto) return false;
        // In 2K the 2K-FHD list is consulted, otherwise the FHD list; both use prefix matching.
        if (checkContains(OpScreenModeService.sIsResolution2K ? mDisplayCompat2KFhdList : mDisplayCompatFhdList, packageName)) {
            // resolution is dynamic, 2K use compats in 2K_fhd, fhd use compats in fhd
            return true;
        }

        // Needs the partial-compat property false, a uid of at least FIRST_APPLICATION_UID and a
        // non-empty system list; otherwise a non-listed app is not compat.
        if (!OP_ENABLE_PARTIAL_COMPAT && uid >= Process.FIRST_APPLICATION_UID && mSystemAppList.size() > 0) {
            return !mSystemAppList.contains(packageName) && !checkContains(mDisplayCompat2kList, packageName);
        }
        return false;
    }

    /**
     * Chooses the window's global scale: with automatic resolution, starting windows get 1.0 and
     * windows with privateFlags bit 0x80 get 1024/768; all others keep mGlobalScale.
     */
    public float overrideScaleIfNeed(WindowState win) {
        if (OpScreenModeService.sIsResolutionAuto) {
            if (win.mAttrs.type == TYPE_APPLICATION_STARTING) {
               return 1.0f;
            } else if ((win.mAttrs.privateFlags & 0x80) != 0) {
                return 1024f / 768f;
            }
        }
        return win.mGlobalScale;
    }

    /**
     * Matches a package exactly, or by its first three dot-separated segments; for example
     * "a.b.c.d" matches a list entry "a.b.c". Names with three or fewer segments can only match
     * through these two checks against their own prefix, so two-segment names match only exactly.
     */
    private boolean checkContains(ArrayList arrayList, String packageName) {
        if (arrayList.contains(packageName)) return true;
        String[] splitString = packageName.split("\\.");
        String partialname = "";
        // The prefix is built only for names with more than two segments; otherwise it stays
        // empty.
        if (splitString != null && splitString.length > 2) {
            partialname = splitString[0] + "." + splitString[1] + "." + splitString[2];
        }
        if (partialname != "" && arrayList.contains(partialname)) {
            return true;
        }
        return false;
    }
}
