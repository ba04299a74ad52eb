/*
 * Binder service registered under the name "opservice" that fronts many system features: theme and
 * font control, app control modes, dynamic vsync, high-power app detection, media and Bluetooth
 * notes, navigation bar lists and front-activity listeners. Most methods forward straight to a
 * static helper or a singleton. Calls must come in order: publish stores the context and registers
 * the binder, then systemReady builds the controllers and configs that the theme, nav-bar and
 * app-control-state methods rely on. Other processes obtain a proxy through getDefault, which
 * looks up the registered binder on first use.
 */
package com.ixlalor.server;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.OpFeatures;
import android.util.Singleton;
import android.util.Slog;

import com.android.server.OpCommonFrontMonitor;
import com.android.server.am.OnePlusAppControlModeService;
import com.android.server.am.OnePlusGameShakeControllerInjector;
import com.android.server.am.OpAppRecordInjector;
import com.android.server.am.OpFontControlInjector;
import com.android.server.pm.OpCompatibilityInjector;
import com.android.server.pm.OpPackageManagerHelperInjector;
import com.android.server.wm.OpWindowManagerServiceInjector;
import com.ixlalor.android.server.am.highpower.HighPowerDetectorInjector;
import com.ixlalor.appboot.AppControlMode;
import com.ixlalor.frontmonitor.IFrontListener;
import com.ixlalor.highpower.HighPowerApp;
import com.ixlalor.onlineconfig.OpNavBarColorConfig;
import com.ixlalor.onlineconfig.OpUFSHPBConfig;
import com.ixlalor.os.IOnePlusService;
import com.ixlalor.preloadcachemanager.OpPreloadCacheConfingController;
import com.ixlalor.server.theme.OnePlusThemeController;
import com.ixlalor.theme.OpFontHelperInjector;

import java.util.ArrayList;
import java.util.List;

public final class OnePlusService extends IOnePlusService.Stub {
    private static final String TAG = "OnePlusService";
    public static final boolean DEBUG = Build.IS_DEBUGGABLE;
    /**
     * Looked up lazily in notifySurfaceFlingerUpdate and kept once found, so later calls skip the
     * service lookup.
     */
    private IBinder mSurfaceFlinger = null;
    private Context mContext;
    private OpCommonFrontMonitor mOpCommonFrontMonitor;
    private OnePlusThemeController mOnePlusThemeController;
    /**
     * Assigned in systemReady; the app control mode methods below call the class statically rather
     * than through this instance.
     */
    private OnePlusAppControlModeService opams = null;
    private OpNavBarColorConfig mNavBarColorConfig;
    private OpUFSHPBConfig mUFSHPBConfig;

    /**
     * Returns the proxy for callers; the result is null when the service is not registered or its
     * interface cannot be obtained.
     */
    public static IOnePlusService getDefault() {
        return CREATOR.get();
    }

    private static final Singleton<IOnePlusService> CREATOR = new Singleton<IOnePlusService>() {

        @Override
        protected IOnePlusService create() {
            IOnePlusService ret = null;
            String serviceName = "opservice";
            IBinder binder = ServiceManager.getService(serviceName);
            // A null binder means nothing is registered under "opservice" yet; this logs and
            // returns null.
            if (null == binder) {
                Slog.e(TAG, "can't get service binder: OnePlusServiceManager");
                return ret;
            }
            ret = IOnePlusService.Stub.asInterface(binder);
            if (null == ret) {
                Slog.e(TAG, "can't get service interface: OnePlusServiceManager");
                return ret;
            }
            return ret;
        }
    };

    public OnePlusService() {
        if (DEBUG) Slog.d(TAG, "construct called");
    }

    @Override
    public List<HighPowerApp> getBgPowerHungryList() {
        // Without the feature checked here, an empty list is returned instead of null, so callers
        // can always iterate the result.
        if (OpFeatures.isSupport(new int[] { 82 })) {
            return HighPowerDetectorInjector.getBgPowerHungryList();
        }
        return new ArrayList<HighPowerApp>();
    }

    @Override
    public void stopBgPowerHungryApp(String pkg, int powerLevel) {
        if (OpFeatures.isSupport(new int[] { 82 })) {
            // When the feature is not supported, this call does nothing.
            HighPowerDetectorInjector.stopBgPowerHungryApp(pkg, powerLevel);
        }
    }

    /**
     * Must come before systemReady and the app-control-state calls, which read the context stored
     * here.
     */
    public void publish(Context context) {
        if (DEBUG) Slog.d(TAG, "publish context=" + context);
        mContext = context;
        ServiceManager.addService("opservice", asBinder());
    }

    /**
     * Every singleton here is created from the stored context, so publish must have run;
     * enableTheme and the other theme methods, plus getWhiteList and getBlackList, require this to
     * have run first.
     */
    public void systemReady() {
        opams = OnePlusAppControlModeService.getInstance(mContext);
        mOnePlusThemeController = OnePlusThemeController.getInstance(mContext);
        mOnePlusThemeController.initTheme();
        mOpCommonFrontMonitor = OpCommonFrontMonitor.getInstance();
        mOpCommonFrontMonitor.init(mContext);
        // The vsync manager is initialized if either flag is set, but flingEvent and the other
        // vsync calls below check only FEATURE_ENABLE.
        if(DynamicVsyncManager.FEATURE_ENABLE || DynamicVsyncManager.FEATURE_EXTREME_ENABLE) {
            DynamicVsyncManager.getInstance().initEnv(mContext);
        }
        mNavBarColorConfig = new OpNavBarColorConfig(mContext);
        mUFSHPBConfig = new OpUFSHPBConfig(mContext);
        if (OpFeatures.isSupport(new int[] { 257 })) {
            OpPreloadCacheConfingController.getInstacnce().init(mContext);
        }
        // With font control enabled, per-user font handling is set up; otherwise every font link
        // is reset and the persisted font id is checked.
        if (OpFontHelperInjector.sFeatureEnable) {
            OpFontControlInjector.initForFontCtrl(mContext);
        } else {
            OpFontControlInjector.resetAllFontLinkToDefault();
            // Without font control, fall back to the default font unless font 1 or 2 is set.
            int fontId = SystemProperties.getInt("persist.sys.font", 1);
            // For example, persist.sys.font=3 triggers changeFont(user, 1); an unset property
            // reads as 1 and nothing changes.
            if (fontId != 1 && fontId != 2) {
                Slog.i("OPDFont", "Force Reset To Default Font");
                // changeFont checks the calling uid itself, so this reset takes effect only when
                // that check sees the system uid.
                changeFont(UserHandle.myUserId(), 1);
            }
        }
        OpUxchainOnlineConfig.getInstance().init(mContext);

    }

    /**
     * The theme and font mutators return silently for any caller other than the system uid; no
     * error reaches the caller.
     */
    public void enableTheme(String category) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        mOnePlusThemeController.enableTheme(category);
    }

    public void disableTheme(String category) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        mOnePlusThemeController.disableTheme(category);
    }

    public void processEnableThemeCategory(String category, String secondaryCategory) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        mOnePlusThemeController.processEnableThemeCategory(category,secondaryCategory);
    }

    public void processDisableThemeCategory(String category, String secondaryCategory) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        mOnePlusThemeController.processDisableThemeCategory(category,secondaryCategory);
    }

    public void changeFont(int userID, int fontID) {
        if (Binder.getCallingUid() != Process.SYSTEM_UID) {
            return;
        }
        OpFontControlInjector.changeFontForUser(userID, fontID);
    }

    public List<AppControlMode> getAllAppControlModes(int mode) {
        return OnePlusAppControlModeService.getAllAppControlModes(mode);
    }

    public int getAppControlMode(String packageName, int mode) {
        return OnePlusAppControlModeService.getAppControlMode(packageName, mode);
    }

    public int setAppControlMode(String packageName, int mode, int value) {
        return OnePlusAppControlModeService.setAppControlMode(packageName, mode, value);
    }

    /**
     * Both app-control-state methods pass the context stored by publish along to the helper.
     */
    public int getAppControlState(int mode) {
        return OnePlusAppControlModeService.getAppControlState(mContext,mode);
    }

    public int setAppControlState(int mode, int on) {
        return OnePlusAppControlModeService.setAppControlState(mContext, mode, on);
    }

    /**
     * Sends a parcel holding only the ISurfaceComposer interface token with a fixed transaction
     * code; the lookup is retried on each call until the service is found.
     */
    public void notifySurfaceFlingerUpdate() {
        if (mSurfaceFlinger == null) {
            mSurfaceFlinger = ServiceManager.getService("SurfaceFlinger");
        }

        if (mSurfaceFlinger != null) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("android.ui.ISurfaceComposer");
            try {
                // No reply parcel and flags 0, so the call blocks until handled but reads no
                // result; any exception is logged and the parcel is still recycled in finally.
                mSurfaceFlinger.transact(20001, data, null, 0);
            } catch (Exception e) {
                Slog.e("OnePlusService", "Exception notifySurfaceFlingerUpdate");
                e.printStackTrace();
            } finally {
                data.recycle();
            }
        }
    }

    public boolean isInConfigList(int type, String verifyStr) {
        return OpCompatibilityInjector.isInConfigList(type, verifyStr);
    }

    public boolean isInSpecialTesting() {
        return OpPackageManagerHelperInjector.isInSpecialTesting();
    }

    public String getGameShakeConfig(String pkg) {
        return OnePlusGameShakeControllerInjector.getGameShakeConfig(pkg);
    }

    public List<String> getGameMultiTouchList() {
        return OnePlusGameShakeControllerInjector.getGameMultiTouchList();
    }

    /**
     * The vsync calls do nothing, and getDynamicVsyncConfig returns 0, whenever FEATURE_ENABLE is
     * off, even if FEATURE_EXTREME_ENABLE alone initialized the manager.
     */
    public void flingEvent(String pkgName, int duration) {
        if (DynamicVsyncManager.FEATURE_ENABLE) {
            DynamicVsyncManager.getInstance().flingEvent(pkgName, duration);
        }
    }

    public void resume(String reason) {
        if (DynamicVsyncManager.FEATURE_ENABLE) {
            DynamicVsyncManager.getInstance().resume(reason);
        }
    }

    public int getDynamicVsyncConfig(String pkgName) {
        if (DynamicVsyncManager.FEATURE_ENABLE) {
            return DynamicVsyncManager.getInstance().getDynamicVsyncConfig(pkgName);
        }
        return 0;
    }

    public void updateVelocity(String pkgName, float currVelocity, double distance) {
        if (DynamicVsyncManager.FEATURE_ENABLE) {
            DynamicVsyncManager.getInstance().updateVelocity(pkgName, currVelocity, distance);
        }
    }

    /**
     * The media and Bluetooth note calls forward the caller-supplied uid, pid or package
     * unchanged.
     */
    public void noteStartVideo(int uid, int pid) {
        OpAppRecordInjector.noteStartVideo(uid, pid);
    }

    public void noteStopVideo(int uid, int pid) {
        OpAppRecordInjector.noteStopVideo(uid, pid);
    }

    public void noteStartAudio(int uid, int pid) {
        OpAppRecordInjector.noteStartAudio(uid, pid);
    }

    public void noteStopAudio(int uid, int pid) {
        OpAppRecordInjector.noteStopAudio(uid, pid);
    }

    public void noteBluetoothConnectedChanged(String packageName, boolean using) {
        OpAppRecordInjector.noteBluetoothConnectedChanged(packageName, using);
    }

    public void noteRfcommSocketToServiceRecord(int uid, int pid) {
        OpAppRecordInjector.noteRfcommSocketToServiceRecord(uid, pid);
    }

    public void reportSyspropChanged() {
        SystemProperties.reportSyspropChanged();
    }

    public boolean checkPreLoadCacheEnable(String packageName) {
        return OpPreloadCacheConfingController.checkPreLoadCacheEnable(packageName);
    }

    /**
     * Reads the nav-bar config built in systemReady, so it needs that to have run.
     */
    public List<String> getWhiteList() {
        return mNavBarColorConfig.getWhiteList();
    }

    public List<String> getBlackList() {
        return mNavBarColorConfig.getBlackList();
    }

    /**
     * The permission check and death tracking happen inside the front monitor, which reads the
     * binder calling identity, so it must run on the incoming binder thread.
     */
    public void registerFrontActivityListener(IFrontListener listener) {
        OpFrontMonitorService.getInstance().registerFrontActivityListener(listener);
    }

    public void unregisterFrontActivityListener(IFrontListener listener) {
        OpFrontMonitorService.getInstance().unregisterFrontActivityListener(listener);
    }

    public boolean isFullscreenScene() {
        return OpWindowManagerServiceInjector.isFullscreenScene();
    }
}
