package com.samsung.android.knox.custom;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings.Global;
import android.provider.Settings.System;
import android.util.Log;
import com.android.internal.statusbar.IStatusBarService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import com.android.server.policy.PolicyControl;
import com.samsung.android.hardware.display.SemMdnieManager;
import com.samsung.android.knox.kiosk.KioskMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    static final String[] dependencyPackages;
    private final KioskHandler mHandler;
    private boolean mKnoxCustomCurtainModeIsRunning;
    private Context mTempContext;
    private final Context mContext;
    private EdmStorageProvider mEdmStorageProvider;
    private int mFlag;
    private String mKey;
    private Exception mPersistenceCause;
    private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks;
    private IBinder mToken;

    /**
     * Stores at most five items as one serialized blob under user 1000, whatever userId is. Null
     * or empty input stores an empty list rather than removing the entry. More than five gives
     * -51; a failed store or serialization gives -1.
     */
    private int setPowerDialogCustomItemsLocal(List<PowerItem> mappings, int userId) {
        long callingId = Binder.clearCallingIdentity();
        byte[] data;
        try {
            ArrayList<PowerItem> list;
            if (mappings != null && mappings.size() != 0) {
                if (mappings.size() > 5) {
                    Binder.restoreCallingIdentity(callingId);
                    return -51;
                }
                // Copies into an ArrayList, so the serialized object has the same type whatever
                // List the caller passes.
                list = new ArrayList<>(mappings);
            } else {
                list = new ArrayList<>();
            }
            data = serializeObject(list);
            if (this.mEdmStorageProvider.updateBlob(1000, "KNOX_CUSTOM", "powerCustomItems", data)) {
                Binder.restoreCallingIdentity(callingId);
                return 0;
            }
            Binder.restoreCallingIdentity(callingId);
            return -1;
        } catch (Exception e) {
            Log.e("KnoxCustomManagerService", e.getMessage());
            Binder.restoreCallingIdentity(callingId);
            return -1;
        }
    }

    /**
     * Stored under user 1000 regardless of userId; 1 means on, 0 off.
     */
    private int setPowerDialogCustomItemsStateLocal(boolean state, int userId) {
        long callingId = Binder.clearCallingIdentity();
        try {
            if (this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "powerCustomItemsState", state ? 1 : 0)) {
                Binder.restoreCallingIdentity(callingId);
                return 0;
            }
            Binder.restoreCallingIdentity(callingId);
            return -1;
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setPowerDialogCustomItemsState() failed - persistence problem" + e);
            Binder.restoreCallingIdentity(callingId);
            return -1;
        }
    }

    /**
     * Platform level 80200 and above writes through the desktop mode settings provider; older
     * levels write a system property under the same key. Only an IllegalArgumentException from the
     * provider call gives false, and the property path always returns true.
     */
    private boolean setScreenTimeoutForDesktopMode(boolean local, int timeout) {
        String key = screenTimeoutKey(local);
        if (useSettingDbForScreenTimeout()) {
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            bundle.putString("val", Integer.toString(timeout));
            try {
                this.mContext.getContentResolver().call(Uri.parse("content://com.sec.android.desktopmode.uiservice.SettingsProvider/"), "setSettings", null, bundle);
                return true;
            } catch (IllegalArgumentException e) {
                Log.e("KnoxCustomManagerService", "IllegalArgumentException :: setScreenTimeoutForDesktopMode - setSettings " + key);
                return false;
            }
        }
        SystemProperties.set(key, Integer.toString(timeout));
        return true;
    }

    private boolean useSettingDbForScreenTimeout() {
        if (VERSION.SEM_PLATFORM_INT < 80200) {
            return false;
        }
        return true;
    }

    /**
     * Returns -7 if kiosk mode already hides the status bar. Only modes 2, 3 and 4 are accepted,
     * otherwise -43. The mode is stored per userId and applied at once.
     */
    private int setStatusBarModeLocal(int mode, int userId) {
        long callingId = Binder.clearCallingIdentity();
        boolean statusBarHidden = KioskMode.getInstance(this.mContext).isStatusBarHidden();
        // Identity is restored before the early return so it is never left cleared.
        Binder.restoreCallingIdentity(callingId);
        if (statusBarHidden) {
            Log.w("KnoxCustomManagerService", "setStatusBarMode() - eSDK status bar already hidden");
            return -7;
        }
        callingId = Binder.clearCallingIdentity();
        int result;
        if (mode == 2 || mode == 3 || mode == 4) {
            try {
                this.mEdmStorageProvider.putInt(userId, "KNOX_CUSTOM", "statusBarMode", mode);
                updateStatusBarLocal();
                result = 0;
            } catch (Exception ex) {
                Log.w("KnoxCustomManagerService", "setStatusBarMode() failed - persistence problem " + ex);
                result = -1;
            }
        } else {
            result = -43;
        }
        Binder.restoreCallingIdentity(callingId);
        return result;
    }

    /**
     * Returns -7 while the restriction policy disables the USB media player. Unlike the check, the
     * store runs with the caller's identity.
     */
    private int setUsbMassStorageStateLocal(boolean state, int userId) {
        long token = Binder.clearCallingIdentity();
        boolean usbMediaPlayerAvailable = getEDM().getRestrictionPolicy().isUsbMediaPlayerAvailable(false);
        Binder.restoreCallingIdentity(token);
        if (!usbMediaPlayerAvailable) {
            Log.w("KnoxCustomManagerService", "setUsbMassStorageState() - eSDK USB media player disabled");
            return -7;
        }
        try {
            this.mEdmStorageProvider.putBoolean(userId, "KNOX_CUSTOM", "usbMassStorageStateIndependentSealed", state);
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "setUsbMassStorageState() failed - persistence problem " + ex);
            return -1;
        }
        return 0;
    }

    /**
     * Both addresses are checked before either is stored, so invalid input (-36) leaves the stored
     * pair unchanged. If the second write fails, the source value is already stored.
     */
    private int setUsbNetAddressesLocal(String sourceIPAddress, String destIPAddress, int userId) {
        if (!checkIpAddressString(sourceIPAddress) || !checkIpAddressString(destIPAddress)) {
            return -36;
        }
        long token = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putString(userId, "KNOX_CUSTOM", "usbNetSource", sourceIPAddress);
            this.mEdmStorageProvider.putString(userId, "KNOX_CUSTOM", "usbNetDest", destIPAddress);
            Binder.restoreCallingIdentity(token);
            return 0;
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "setUsbNetAddresses() failed - persistence problem " + ex);
            Binder.restoreCallingIdentity(token);
            return -1;
        }
    }

    /**
     * Only enabling is checked: it needs both stored addresses and USB debugging off. A missing
     * adb_enabled setting counts as on, which gives -43. Disabling always reaches the store.
     */
    private int setUsbNetStateLocal(boolean state, int userId) {
        long token = Binder.clearCallingIdentity();
        try {
            if (getUsbNetAddress(331) == null || getUsbNetAddress(332) == null) {
                if (state) {
                    Log.w("KnoxCustomManagerService", "setUsbNetState() failed - invalid IP addresses ");
                    Binder.restoreCallingIdentity(token);
                    return -36;
                }
            }
            if (System.getInt(this.mContext.getContentResolver(), "adb_enabled", 1) == 1) {
                if (state) {
                    Log.w("KnoxCustomManagerService", "setUsbNetState() failed - USB debugging mode");
                    Binder.restoreCallingIdentity(token);
                    return -43;
                }
            }
            this.mEdmStorageProvider.putBoolean(userId, "KNOX_CUSTOM", "usbNetState", state);
            // Called after the state is stored, because the worker thread reads the stored state
            // through getUsbNetStateInternal.
            startStopUsbNet(this.mContext);
            Binder.restoreCallingIdentity(token);
            return 0;
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "setUsbNetState() failed - persistence problem " + ex);
            Binder.restoreCallingIdentity(token);
            return -1;
        }
    }

    private void setScreenCurtainDirect() {
        boolean powerSaving = false;
        // The flag flips before any mDNIe call, so it changes even if a later call throws.
        this.mKnoxCustomCurtainModeIsRunning = !this.mKnoxCustomCurtainModeIsRunning;
        SemMdnieManager mSemMdnieManager = (SemMdnieManager) this.mContext.getSystemService("mDNIe");
        if (this.mKnoxCustomCurtainModeIsRunning) {
            mSemMdnieManager.setmDNIeScreenCurtain(this.mKnoxCustomCurtainModeIsRunning);
            return;
        }
        // Leaving curtain mode: restore whichever accessibility screen mode is active
        int highContrast;
        int mode;
        boolean grayscale;
        boolean grayscaleBlack;
        // -2 reads the setting for the current user.
        if (System.getIntForUser(this.mContext.getContentResolver(), "high_contrast", 0, -2) == 1) {
            highContrast = 1;
        } else {
            highContrast = 0;
        }
        if (System.getIntForUser(this.mContext.getContentResolver(), "color_blind", 0, -2) == 1) {
            mode = 1;
        } else {
            mode = 0;
        }
        if (System.getIntForUser(this.mContext.getContentResolver(), "greyscale_mode", 0, -2) == 1) {
            grayscale = true;
        } else {
            grayscale = false;
        }
        if (System.getIntForUser(this.mContext.getContentResolver(), "powersaving_switch", 0, -2) == 1) {
            powerSaving = true;
        }
        if (System.getIntForUser(this.mContext.getContentResolver(), "blackgrey_powersaving_mode", 0, -2) == 1) {
            grayscaleBlack = true;
        } else {
            grayscaleBlack = false;
        }
        // Order of precedence: high contrast with grayscale, then power saving with black grey,
        // grayscale, high contrast alone, colour blind, and otherwise plain curtain off. Only the
        // last branch passes false to setmDNIeScreenCurtain.
        if (highContrast != 0 && grayscale) {
            mSemMdnieManager.setmDNIeAccessibilityMode(5, true);
        } else if (powerSaving && grayscaleBlack) {
            try {
                mSemMdnieManager.setmDNIeColorBlind(true, new int[]{19635, 19635, 19635, 38505, 38505, 38505, 7650, 7650, 7650});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (grayscale) {
            mSemMdnieManager.setmDNIeAccessibilityMode(4, true);
        } else if (highContrast != 0) {
            mSemMdnieManager.setmDNIeNegative(true);
        } else if (mode != 0) {
            // Colour blind mode is turned on by a broadcast to all users rather than through
            // mDNIe.
            Intent intent = new Intent("com.samsung.android.app.colorblind.ACTION_COLORBLIND_SWITCH_ON");
            this.mContext.sendBroadcastAsUser(intent, UserHandle.ALL);
        } else {
            mSemMdnieManager.setmDNIeScreenCurtain(this.mKnoxCustomCurtainModeIsRunning);
        }
    }

    /**
     * Runs every step with the service's identity, in this order: status bar flags, SystemUI
     * callbacks, status bar policy, dependency packages, edge settings, USB mass storage, safe
     * mode.
     */
    private void startProKioskModeInternal() {
        long callingId = Binder.clearCallingIdentity();
        try {
            IStatusBarService bar = IStatusBarService.Stub.asInterface(ServiceManager.checkService("statusbar"));
            if (bar != null) {
                // Adds 0x1030000 to the bits already in mFlag; mFlag keeps the combined value so
                // the stop path can clear bits one by one.
                int flag = this.mFlag | 0x1030000;
                // 0x800000 also hides the clock
                if (this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "statusBarClockState") == 4) {
                    flag = flag | 0x800000;
                }
                this.mFlag = flag;
                bar.disable(flag, this.mToken, this.mKey);
            }
            if (this.mSystemUiCallbacks != null) {
                for (Integer intValue : this.mSystemUiCallbacks.keySet()) {
                    int id = intValue.intValue();
                    IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(Integer.valueOf(id));
                    if (callback != null) {
                        callback.setStatusBarNotificationsState(false);
                        // Icons are hidden only when their stored state is 4.
                        if (this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "statusBarIconsState") == 4) {
                            callback.setStatusBarIconsState(false);
                        }
                    }
                }
            } else {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in startProKioskMode");
            }
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        updateStatusBarLocal();
        // Only packages that are currently enabled are disabled. A SecurityException for one
        // package does not stop the rest.
        for (String pkgName : dependencyPackages) {
            if (getEDM().getApplicationPolicy().getApplicationStateEnabled(pkgName)) {
                try {
                    getEDM().getApplicationPolicy().setDisableApplication(pkgName);
                } catch (SecurityException ex) {
                    Log.w("KnoxCustomManagerService", "Warning: could not disable " + pkgName);
                }
            }
        }
        System.putInt(this.mContext.getContentResolver(), "people_stripe", 0);
        System.putInt(this.mContext.getContentResolver(), "task_edge", 0);
        setUsbMassStorageState(false);
        getEDM().getRestrictionPolicy().allowSafeMode(false);
        Binder.restoreCallingIdentity(callingId);
    }

    /**
     * Tethering changes on a new thread, so the caller returns before it is applied. mTempContext
     * is a single field, so a later call replaces the context an earlier thread has not yet read.
     */
    private void startStopUsbNet(Context context) {
        this.mTempContext = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connectivityManager = (ConnectivityManager) KnoxCustomManagerService.this.mTempContext.getSystemService("connectivity");
                // Tethering stays off while USB debugging is enabled
                if (KnoxCustomManagerService.this.getUsbNetStateInternal()
                        && System.getInt(KnoxCustomManagerService.this.mContext.getContentResolver(), "adb_enabled", 1) != 1) {
                    connectivityManager.setUsbTethering(true);
                } else {
                    connectivityManager.setUsbTethering(false);
                }
            }
        }).start();
    }

    /**
     * Reverses the start path: the clock bit is cleared only when the clock state is 4, 0x30000
     * follows the notifications setting, and 0x1000000 is always cleared. The dependency packages,
     * edge settings, USB mass storage and safe mode are then turned back on, whatever their state
     * was before start.
     */
    private void stopProKioskModeInternal() {
        long callingId = Binder.clearCallingIdentity();
        try {
            IStatusBarService bar = IStatusBarService.Stub.asInterface(ServiceManager.checkService("statusbar"));
            if (bar != null) {
                int flag = this.mFlag;
                if (this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "statusBarClockState") == 4) {
                    flag = flag & ~0x800000;
                }
                if (getStatusBarNotificationsState()) {
                    flag = flag & ~0x30000;
                } else {
                    flag = flag | 0x30000;
                }
                flag = flag & ~0x1000000;
                this.mFlag = flag;
                bar.disable(flag, this.mToken, this.mKey);
            }
            if (this.mSystemUiCallbacks != null) {
                for (Integer intValue : this.mSystemUiCallbacks.keySet()) {
                    int id = intValue.intValue();
                    IKnoxCustomManagerSystemUiCallback callback = this.mSystemUiCallbacks.get(Integer.valueOf(id));
                    if (callback != null) {
                        callback.setStatusBarNotificationsState(getStatusBarNotificationsState());
                        if (this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "statusBarIconsState") == 4) {
                            callback.setStatusBarIconsState(true);
                        }
                    }
                }
            } else {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in stopProKioskModeInternal");
            }
        } catch (SettingNotFoundException e) {
            this.mPersistenceCause = e;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        updateStatusBarLocal();
        for (String pkgName : dependencyPackages) {
            if (!getEDM().getApplicationPolicy().getApplicationStateEnabled(pkgName)) {
                try {
                    getEDM().getApplicationPolicy().setEnableApplication(pkgName);
                } catch (SecurityException ex) {
                    Log.w("KnoxCustomManagerService", "Warning: could not enable " + pkgName);
                }
            }
        }
        try {
            Intent service = new Intent("android.intent.action.MAIN");
            service.setClassName("com.samsung.android.app.cocktailbarservice", "com.samsung.android.app.cocktailbarservice.CocktailBarService");
            this.mContext.startService(service);
        } catch (Exception ex2) {
            Log.w("KnoxCustomManagerService", "Warning: could not start cocktail bar");
        }
        System.putInt(this.mContext.getContentResolver(), "people_stripe", 1);
        System.putInt(this.mContext.getContentResolver(), "task_edge", 1);
        setUsbMassStorageState(true);
        getEDM().getRestrictionPolicy().allowSafeMode(true);
        Binder.restoreCallingIdentity(callingId);
    }

    /**
     * Removing pending message 1 first means repeated calls leave only the latest one. Delay is
     * 400 ms for home screen 0, otherwise 30 s.
     */
    private void updateHomeScreen(int homeScreen) {
        this.mHandler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        if (homeScreen == 0) {
            this.mHandler.sendMessageDelayed(message, 400L);
        } else {
            this.mHandler.sendMessageDelayed(message, 30000L);
        }
    }

    /**
     * When the caller has cleared the binder identity, as both kiosk paths do, getCallingUid
     * returns the service's own uid, so pkgName names the service rather than the client.
     */
    private void updateStatusBarLocal() {
        String policy = null;
        String pkgName = this.mContext.getPackageManager().getNameForUid(Binder.getCallingUid());
        // Status bar mode 3 puts all apps into full immersive mode
        if (getStatusBarMode() == 3) {
            policy = "immersive.full=apps," + pkgName;
        }
        // A null policy removes the immersive rule; -2 stands for the current user.
        Global.putStringForUser(this.mContext.getContentResolver(), "policy_control", policy, -2);
        // Reloads so PolicyControl uses the new value at once.
        PolicyControl.reloadFromSetting(this.mContext);
    }

    /**
     * Moves the first row whose appWidgetId is above lowerWidId to the given cell, screen and
     * span. Returns 0 once an update has been issued; returns -1 when the query gives no cursor or
     * no row matches.
     */
    private int updateWidget(int lowerWidId, long lastId, int placeX, int placeY, int screenNum, int spanX, int spanY, int homeScreen, Uri seukUri) {
        int ret = -1;
        Cursor cursor = this.mContext.getContentResolver().query(seukUri, null, null, null, null);
        if (cursor == null) {
            return -1;
        }
        boolean finish = false;
        try {
            int idx_wid = cursor.getColumnIndex("appWidgetId");
            int idx_id = cursor.getColumnIndex("_id");
            while (!finish && cursor.moveToNext()) {
                try {
                    long _delId = cursor.getLong(idx_id);
                    int _wid = cursor.getInt(idx_wid);
                    if (_wid > lowerWidId) {
                        ContentValues cv = new ContentValues();
                        // Rows with an id below 200 are moved to a new id above 200
                        if (_delId < 200) {
                            if (lastId < 200) {
                                // Example: lastId 150 is raised to 200, giving _id 201; lastId 250
                                // gives 251.
                                lastId = 200;
                            }
                            cv.put("_id", Long.valueOf(lastId + 1));
                        }
                        cv.put("cellX", Integer.valueOf(placeX));
                        cv.put("cellY", Integer.valueOf(placeY));
                        cv.put("screen", Integer.valueOf(screenNum));
                        cv.put("spanX", Integer.valueOf(spanX));
                        cv.put("spanY", Integer.valueOf(spanY));
                        // Only the first matching widget is updated, whether or not the update succeeds
                        finish = true;
                        // The where clause uses the row's own id, read before any change to _id.
                        this.mContext.getContentResolver().update(seukUri, cv, "_id=" + _delId, null);
                        this.mContext.getContentResolver().notifyChange(seukUri, null);
                        updateHomeScreen(homeScreen);
                        ret = 0;
                    }
                } catch (Exception e) {
                    Log.w("KnoxCustomManagerService", "Launcher Database Error:", e);
                }
            }
        } catch (Exception ex) {
            Log.w("KnoxCustomManagerService", "updateWidget() failed " + ex);
        } finally {
            // The cursor is closed on every path after a successful query.
            cursor.close();
        }
        return ret;
    }
}
