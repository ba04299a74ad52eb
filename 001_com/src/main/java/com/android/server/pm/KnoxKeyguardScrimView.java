/*
 * Shows and hides a full-screen black or dimmed-wallpaper window that covers the display while a
 * container keyguard comes up. The window is added once, kept GONE, and shown or hidden by posting
 * runnables to the view's thread, with a shared static flag guarded by a lock so repeated show or
 * hide calls do nothing. Each show schedules a check on a background handler. After five seconds,
 * or on screen on or off, that check removes the scrim and switches to user 0 if no keyguard
 * service runs. Boot completion registers a desktop-mode listener that restarts the keyguard
 * service of the current keyguard owner.
 */
package com.android.server.pm;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.ServiceManager;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;
import android.view.IWindowManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.desktopmode.SemDesktopModeState;
import com.samsung.android.knox.ContainerProxy;
import com.samsung.android.knox.SemPersonaManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

public class KnoxKeyguardScrimView extends LinearLayout {
    /**
     * Static, so every instance shares it; the show and hide methods set it under the lock, while
     * the handler reads it without the lock.
     */
    private static boolean isScrimVisible = false;
    WindowManager mWindowManager;
    /** The host window manager (Android 15: reached through IWindowManager, not a cast to its class). */
    IWindowManager mWindowManagerService;
    /**
     * Makes the check and the set of isScrimVisible one step, so two concurrent show calls post
     * only one show runnable.
     */
    private final Object mScrimVisibleLock = new Object();
    private static final String LOG_TAG = "KnoxKeyguardScrimView";
    private static final String KNOX_LOCK_SCREEN_SERVICE = "com.samsung.android.knox.containeragent.knoxkeyguard.KeyguardService";
    private static final String SECURE_FOLDER_LOCK_SCREEN_SERVICE = "com.samsung.knox.securefolder.keyguard.KnoxKeyguardService";
    private static final String FRAMEWORK_PACKAGE = "android";
    private static final String SYSTEMUI_PACKAGE = "com.android.systemui";
    private static final String WALLPAPER_PACKAGE = "com.samsung.android.wallpaper.res";
    /**
     * Compared with OemBuild.SEM_PLATFORM_INT; at or above it, the wallpaper is drawn under a dim
     * layer.
     */
    private static final int SEP_PLATFORM_VERSION_9_1 = 90100;
    /**
     * Sent as the KnoxKeyguardEventFlag extra when the desktop-mode listener restarts a keyguard
     * service.
     */
    private static final int FLAG_HOME_KEY_INPUT = 8;
    public static final String KNOX_KEYGUARD_EVENT_FLAG = "KnoxKeyguardEventFlag";
    /**
     * How long the scrim may stay up before the handler checks whether a keyguard service is
     * running.
     */
    private static final int TOLERABLE_SCRIM_VISIBLE_TIME_MILLIS = 5000;
    PersonaManagerService mPersonaManagerService;
    private static final String DEFAULT_THUMB_NAME = "default_thumb";
    private static final String DEFAULT_DEVICE_COLOR_BLACK = "black";
    SemDesktopModeManager mSemDesktopModeManager;
    BroadcastReceiver mReceiver;
    /**
     * Created in the constructor; the keyguard check runs on this thread's looper, off the view's
     * thread.
     */
    HandlerThread mThread = null;
    ScrimTimeoutHandler mHandler = null;

    // Dismisses the scrim and switches to the primary user if no keyguard service is running.
    class ScrimTimeoutHandler extends Handler {
        /**
         * Sent with a delay by both show runnables and at once by the screen on and off receiver.
         * The hide runnable removes it.
         */
        public static final int MSG_CHECK_KEYGUARD_SERVICE_RUNNING = 1;

        public ScrimTimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Does nothing if the scrim is already hidden. Otherwise it checks the owner user
            // first, then the secure folder user, and acts only if neither runs its keyguard
            // service.
            switch (msg.what) {
                case MSG_CHECK_KEYGUARD_SERVICE_RUNNING:
                    Log.d(LOG_TAG, "MSG_CHECK_KEYGUARD_SERVICE_RUNNING");
                    if (isScrimVisible) {
                        boolean keyguardRunning = true;
                        if (!isKnoxKeyguardServiceRunning(UserHandle.USER_OWNER)) {
                            keyguardRunning = false;
                        }

                        if (!keyguardRunning) {
                            int containerUserId = SemPersonaManager.getSecureFolderId(mContext);
                            // A secure folder id of zero or less is treated as no secure folder,
                            // so only the owner check counts.
                            if (containerUserId > 0 && isKnoxKeyguardServiceRunning(containerUserId)) {
                                keyguardRunning = true;
                            }
                        }
                        if (!keyguardRunning) {
                            Log.d(LOG_TAG, "keyguard service is not running, dismiss scrim");
                            // In kiosk mode it returns with the scrim still shown, and no new
                            // check is scheduled.
                            if (SemPersonaManager.isKioskModeEnabled(mContext)) {
                                Log.e(LOG_TAG, "kiosk mode enabled. cannot dismiss scrim");
                                return;
                            }
                            // hideScrim clears the flag and posts the hide runnable, which also
                            // stops screen freezing and drops pending checks.
                            hideScrim();
                            Log.e(LOG_TAG, "forcefully removed scrim. switch to primary user");
                            Bundle args = new Bundle();
                            args.putInt(Intent.EXTRA_USER_HANDLE, 0); // switch to primary user
                            ContainerProxy.sendCommand("knox.container.proxy.COMMAND_SWITCH_PROFILE", args);
                        } else {
                            Log.d(LOG_TAG, "keyguard service is running, keep scrim");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Java runs the instance initializer at the end of the file before this body, so mReceiver is
     * already set when it is registered.
     */
    KnoxKeyguardScrimView(Context context) {
        super(context);

        mWindowManagerService = IWindowManager.Stub
                .asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));

        // mContext is the View field that super(context) set.
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        createScrim();

        IntentFilter scimUserActionFilter = new IntentFilter();
        scimUserActionFilter.addAction(Intent.ACTION_SCREEN_ON);
        scimUserActionFilter.addAction(Intent.ACTION_SCREEN_OFF);
        scimUserActionFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        context.registerReceiver(mReceiver, scimUserActionFilter);

        mThread = new HandlerThread("KnoxKeyguardScrimView", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mHandler = new ScrimTimeoutHandler(mThread.getLooper());
    }

    /**
     * Handles boot completion the same way as the boot branch of mReceiver.
     */
    public class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                Log.d(LOG_TAG, "ACTION_BOOT_COMPLETED");
                registerDesktopModeEventListener();
            }
        }
    }

    /**
     * The window is added here, once, and left GONE. Show and hide only change visibility and
     * children; they never add or remove the window. FLAG_NOT_FOCUSABLE keeps it from taking key
     * focus.
     */
    private void createScrim() {
        setBackgroundColor(0xff000000);

        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                2404,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        lp.setTitle("ContainerKeyguardScrim");

        mWindowManager.addView(this, lp);
        setVisibility(View.GONE);
    }

    /**
     * Picks the service class by user type, then scans every running service for that class under
     * the given user. The user comes from the uid: uid 10110045 gives user 101, since the user id
     * is uid / 100000. It returns false when ActivityManager is unavailable.
     */
    public boolean isKnoxKeyguardServiceRunning(int userId) {
        ActivityManager am = mContext.getSystemService(ActivityManager.class);
        if (am == null) {
            Log.e(LOG_TAG, "cannot get ActivityManager!!");
            return false;
        }
        String serviceName = KNOX_LOCK_SCREEN_SERVICE;
        if (SemPersonaManager.isSecureFolderId(userId)) {
            serviceName = SECURE_FOLDER_LOCK_SCREEN_SERVICE;
        }

        // Integer.MAX_VALUE means the returned list is effectively uncapped. Android 15 has no
        // getServicesForUser: the system sees every user's services and keeps the user's own.
        List<ActivityManager.RunningServiceInfo> leSInfo =  am.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> iter = leSInfo.iterator();

        while(iter.hasNext()) {
            ActivityManager.RunningServiceInfo serviceInfo = iter.next();
            if(UserHandle.getUserId(serviceInfo.uid) == userId && serviceName.equals(serviceInfo.service.getClassName())) {
                Log.d(LOG_TAG, "isKnoxKeyguardServiceRunning(user:" + userId + ") true");
                return true;
            }
        }
        Log.d(LOG_TAG, "isKnoxKeyguardServiceRunning(user:" + userId + ") false");
        return false;
    }

    /**
     * Does nothing if the window manager binder was not found. A RemoteException is logged and not
     * rethrown, so callers carry on either way.
     */
    private void freezeScreen(boolean freeze) {
        try {
            if (mWindowManagerService != null) {
                if (freeze) {
                    mWindowManagerService.startFreezingScreen(0, 0);
                } else {
                    mWindowManagerService.stopFreezingScreen();
                }
            }
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "freezeScreen " + freeze, e);
        }
    }

    /**
     * Plain black variant, run on the view's thread through post; it backs the scrim with a
     * hardware layer while it is shown.
     */
    private Runnable mShowScrimRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(LOG_TAG, "show scrim");
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            setBackgroundColor(0xff000000);
            setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(ScrimTimeoutHandler.MSG_CHECK_KEYGUARD_SERVICE_RUNNING, TOLERABLE_SCRIM_VISIBLE_TIME_MILLIS);
        }
    };

    /**
     * When defaultColor is true it posts the wallpaper variant; otherwise it posts plain black.
     * The screen is frozen first unless desktop mode is on.
     */
    public void showScrim(boolean defaultColor) {
        synchronized (mScrimVisibleLock) {
            if (isScrimVisible)
            {
                Log.d(LOG_TAG, "scrim already visible");
                return;
            }
            isScrimVisible = true;
        }

        if (!isDesktopMode()) {
            Log.i(LOG_TAG, "showScrim(), start freezing screen");
            freezeScreen(true);
        }

        if (defaultColor)
            this.post(mShowScrimRunnableSF);
        else
            this.post(mShowScrimRunnable);
    }

    /**
     * The same as showScrim, except the screen is never frozen, whatever the desktop mode.
     */
    public void showScrimWithoutFreeze(boolean defaultColor) {
        synchronized (mScrimVisibleLock) {
            if (isScrimVisible)
            {
                Log.d(LOG_TAG, "scrim already visible");
                return;
            }
            isScrimVisible = true;
        }

        Log.i(LOG_TAG, "showScrim(), without freezing screen");
        if(defaultColor)
            this.post(mShowScrimRunnableSF);
        else
            this.post(mShowScrimRunnable);
    }

    /**
     * Adds the wallpaper child or background before it makes the view visible, so the first frame
     * already shows it.
     */
    private Runnable mShowScrimRunnableSF = new Runnable() {
        @Override
        public void run() {
            Log.i(LOG_TAG, "show scrim SF");
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            getDefaultWallpaper();
            setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(ScrimTimeoutHandler.MSG_CHECK_KEYGUARD_SERVICE_RUNNING, TOLERABLE_SCRIM_VISIBLE_TIME_MILLIS);
        }
    };

    private Runnable mHideScrimRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(LOG_TAG, " hide scrim");
            // removeAllViews drops the wallpaper ImageView from the wallpaper variant, so the next
            // show does not stack a second one.
            setVisibility(View.GONE);
            removeAllViews();
            setLayerType(View.LAYER_TYPE_NONE, null);

            Log.i(LOG_TAG, "hideScrim(), try stop freezing screen");
            // Runs on every hide, even if the scrim came from showScrimWithoutFreeze or showScrim
            // skipped freezing in desktop mode.
            freezeScreen(false);
            mHandler.removeMessages(ScrimTimeoutHandler.MSG_CHECK_KEYGUARD_SERVICE_RUNNING);
        }
    };

    /**
     * Does nothing if the scrim is already hidden; otherwise it clears the flag under the lock
     * before it posts.
     */
    public void hideScrim() {
        synchronized (mScrimVisibleLock) {
            if (!isScrimVisible)
            {
                Log.d(LOG_TAG, "scrim not visible");
                return;
            }
            isScrimVisible = false;
        }

        this.post(mHideScrimRunnable);
    }

    /**
     * Returns the system wallpaper bitmap, or null if getDrawable returns null. The descriptor
     * from getWallpaperFile is only closed; the bitmap comes from getDrawable.
     */
    private Bitmap getBitmapWallpaper()
    {

        Log.d(LOG_TAG, "getBitmapWallpaper");
        Bitmap bit = null;

        WallpaperManager wmgr = (WallpaperManager) mContext.getSystemService(Context.WALLPAPER_SERVICE);
        ParcelFileDescriptor wallpaperFd = wmgr.getWallpaperFile(WallpaperManager.FLAG_SYSTEM, 0);
        if (wallpaperFd != null) {
            try {
                wallpaperFd.close();
            } catch (IOException e) {
                Log.w(LOG_TAG, "close wallpaper file", e);
            }
        }

        BitmapDrawable bmpDrawable = (BitmapDrawable) wmgr.getDrawable();
        if(bmpDrawable != null){
            bit = bmpDrawable.getBitmap();
        }
        return bit;
    }

    /**
     * Despite its name, this draws the current wallpaper. With a bitmap it adds a center-cropped
     * ImageView child; without one it falls back to getFastDrawable as the view background. The
     * #99000000 layer is black at alpha 0x99 (153 of 255).
     */
    private void getDefaultWallpaper(){
        Drawable dimDrawable = new ColorDrawable(Color.parseColor("#99000000"));
        Bitmap b = getBitmapWallpaper();

        Log.d(LOG_TAG, "getting wallpaper data has been completed.");
        if(b != null){
            ImageView wallpaper = new ImageView(mContext);
            if (android.os.OemBuild.SEM_PLATFORM_INT >= SEP_PLATFORM_VERSION_9_1) {
                wallpaper.setImageDrawable(new LayerDrawable(new Drawable[] {
                        new BitmapDrawable(mContext.getResources(), b), dimDrawable }));
            } else {
                wallpaper.setImageDrawable(new BitmapDrawable(mContext.getResources(), b));
            }

            wallpaper.setScaleType(ImageView.ScaleType.CENTER_CROP );
            addView(wallpaper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            Log.d(LOG_TAG, "something was wrong");
            WallpaperManager wallpaperManager = (WallpaperManager) mContext
                    .getSystemService(Context.WALLPAPER_SERVICE);
            if (android.os.OemBuild.SEM_PLATFORM_INT >= SEP_PLATFORM_VERSION_9_1) {
                setBackgroundDrawable(new LayerDrawable(new Drawable[]{
                        wallpaperManager.getFastDrawable(), dimDrawable}));
            } else {
                setBackgroundDrawable(wallpaperManager.getFastDrawable());
            }
        }
    }

    /***
     * Extracts and returns an infinity wallpaper color info.
     *
     * @param packageName the package name
     * @return the color info or null if failed to extract it.
     */
    private String parseInfinityColorInfo(String packageName) {
        // Stays null for an empty or null package name.
        String colorInfo = null;
        if(!TextUtils.isEmpty(packageName)) {
            try {
                // It drops the first 47 characters without checking that they match. For example,
                // "com.android.systemui.infinity.InfinityWallpaperBlack" gives "black". A name
                // shorter than 47 characters throws, which is caught, and null is returned.
                colorInfo = packageName.substring("com.android.systemui.infinity.InfinityWallpaper".length());
                colorInfo = colorInfo.toLowerCase();
            } catch (StringIndexOutOfBoundsException ignored) {
                ignored.printStackTrace();
            }
        }

        Log.d(LOG_TAG, "parseInfinityColorInfo colorInfo=" + colorInfo);
        return colorInfo;
    }

    /**
     * Always returns null.
     */
    private InputStream openDefaultInfinityWallpaper(){
        InputStream inputStream = null;

        return inputStream;
    }

    private SemDesktopModeManager mDesktopModeManager = null;
    /**
     * Caches the manager once found; if lookup returns null, it tries again on the next call.
     */
    private SemDesktopModeManager getDesktopModeManager() {
        if (mDesktopModeManager == null) {
            mDesktopModeManager = (SemDesktopModeManager) mContext
                    .getSystemService("desktopmode");
        }
        return mDesktopModeManager;
    }

    private boolean isDesktopMode() {
        SemDesktopModeManager desktopModeManager = getDesktopModeManager();
        if (desktopModeManager != null) {
            // Only enabled states 3 and 4 count as desktop mode.
            int currentState = getDesktopModeManager().getDesktopModeState().getEnabled();
            return currentState == 4 || currentState == 3;
        }
        return false;
    }

    /**
     * Looks up the "persona" binder lazily and caches it.
     */
    private PersonaManagerService getPersonaService() {
        if (mPersonaManagerService == null) {
            mPersonaManagerService = (PersonaManagerService) ServiceManager
                    .getService("persona");
        }
        return mPersonaManagerService;
    }

    private final SemDesktopModeManager.DesktopModeListener desktopModeListener = new SemDesktopModeManager.DesktopModeListener() {
        @Override
        public void onDesktopModeStateChanged(SemDesktopModeState state) {
            Log.d(LOG_TAG,"On DesktopMode State Changed");
            // -1301 is the one owner value that sends nothing.
            int personaId = getPersonaService().getShownKeyguardOwner();

            if (personaId != -1301) {
                Log.d(LOG_TAG, "current send personaId : " + personaId);
                try {
                    Intent intent = new Intent();
                    intent.putExtra("KnoxKeyguardEventFlag", FLAG_HOME_KEY_INPUT);

                    // The secure folder service is started as that user. The other keyguard
                    // service is started in this context's user.
                    if (SemPersonaManager.isSecureFolderId(personaId)) {
                        intent.setComponent(new ComponentName("com.samsung.knox.securefolder",
                                "com.samsung.knox.securefolder.keyguard.KnoxKeyguardService"));
                        mContext.startServiceAsUser(intent, new UserHandle(personaId));

                    } else {
                        intent.setComponent(new ComponentName("com.samsung.android.knox.containeragent",
                                "com.samsung.android.knox.containeragent.knoxkeyguard.KeyguardService"));
                        mContext.startService(intent);
                    }
                } catch (Exception ex) {
                    Log.w(LOG_TAG, "start: threw an exception: " + ex);
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Called on boot completion; it logs a warning and registers nothing if the desktop-mode
     * service is missing.
     */
    private void registerDesktopModeEventListener(){
        Log.d(LOG_TAG,"register DesktopMode EventListener");
        mSemDesktopModeManager = (SemDesktopModeManager) mContext.getSystemService("desktopmode");
        if( mSemDesktopModeManager != null )
        {
            mSemDesktopModeManager.registerListener(desktopModeListener);
        }else{
            Log.w(LOG_TAG,"register DesktopMode EventListener was failed.");
        }
    }


    {
        // Boot completion registers the desktop-mode listener. Screen on or off sends an immediate
        // keyguard check, which only acts while the scrim is visible.
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.i(LOG_TAG, "scrim receiver onReceive. action:" + action);
                if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                    Log.d(LOG_TAG, "ACTION_BOOT_COMPLETED");
                    registerDesktopModeEventListener();
                } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
                    mHandler.sendEmptyMessage(ScrimTimeoutHandler.MSG_CHECK_KEYGUARD_SERVICE_RUNNING);
                }
            }
        };
    }
}
