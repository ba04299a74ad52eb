package com.samsung.android.knox.custom;

import android.app.ActivityManager;
import android.app.ActivityManagerNative;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.util.Log;
import com.android.internal.statusbar.IStatusBarService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Binder service behind IKnoxCustomManager. The receivers and the pending Wi-Fi fields are static,
 * so they are shared by every instance in the process, and each receiver is registered at most
 * once because of its null check.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub
  implements EnterpriseServiceCallback
{
  private static BroadcastReceiver mBootReceiver;
  private static boolean mIsDesktopMode;
  private static BroadcastReceiver mKnoxCustomReceiver = null;
  private static boolean mUsbPlugged;
  private static boolean mWifiConfigure;
  private static boolean mWifiEap;
  private static String mWifiPassword;
  private static String mWifiSSID;
  private static String mWifiUsername;
  private final Context mContext;
  private EdmStorageProvider mEdmStorageProvider;
  private int mFlag;
  private boolean mGraceUIGraceView;
  private final KioskHandler mHandler;
  private String mKey;
  private Exception mPersistenceCause;
  private boolean mPhoneStatusBarInit;
  private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks;
  private IBinder mToken;

  /**
   * Pushes the stored policy to the status bar service and to every registered SystemUI callback.
   * When there is no callback map it only logs. Any exception is caught once around everything, so
   * one failing getter or callback skips all the work after it.
   */
  private void initialiseSystemUi()
  {
    if (this.mSystemUiCallbacks != null) {
      try
      {
        // In pro-kiosk mode the kiosk start path takes the place of the status bar disable and the
        // notification and icon pushes. The second loop below still runs in both modes.
        if (getProKioskState()) {
          startProKioskModeInternal();
        } else {
          Binder.clearCallingIdentity();
          IStatusBarService sb = IStatusBarService.Stub.asInterface(ServiceManager.checkService("statusbar"));
          if (sb != null)
          {
            // Bits are only ever ORed into mFlag and never cleared here, so a later call keeps the
            // earlier bits. disable() is sent only when some bit is set.
            if (!getStatusBarClockState())
              this.mFlag |= 8388608;
            if (!getStatusBarNotificationsState())
              this.mFlag |= 196608;
            if (this.mFlag != 0)
              sb.disable(this.mFlag, this.mToken, this.mKey);
          }
          else
          {
            Log.d("KnoxCustomManagerService", "initialiseSystemUi() failed. Can't get statusBarService.");
          }
          Iterator callbackIter = this.mSystemUiCallbacks.keySet().iterator();
          while (callbackIter.hasNext())
          {
            Integer uid = (Integer)callbackIter.next();
            IKnoxCustomManagerSystemUiCallback cb = (IKnoxCustomManagerSystemUiCallback)this.mSystemUiCallbacks.get(uid);
            if (cb != null)
            {
              cb.setStatusBarNotificationsState(getStatusBarNotificationsState());
              cb.setStatusBarIconsState(getStatusBarIconsState());
            }
          }
        }
        Iterator callbackIter = this.mSystemUiCallbacks.keySet().iterator();
        while (callbackIter.hasNext())
        {
          Integer uid = (Integer)callbackIter.next();
          IKnoxCustomManagerSystemUiCallback cb = (IKnoxCustomManagerSystemUiCallback)this.mSystemUiCallbacks.get(uid);
          if (cb != null)
          {
            // Bit 0x80 of the settings-hidden state also hides the quick panel user button.
            if ((getSettingsHiddenState() & 0x80) == 128)
              cb.setQuickPanelButtonUsers(false);
            cb.setStatusBarTextInfo(getStatusBarText(), getStatusBarTextStyle(), getStatusBarTextSize(), getStatusBarTextScrollWidth());
            cb.setLockScreenHiddenItems(getLockScreenHiddenItems());
            cb.setLockScreenOverrideMode(getLockScreenOverrideMode());
            cb.setQuickPanelButtons(getQuickPanelButtons());
            cb.setQuickPanelEditMode(getQuickPanelEditMode());
            cb.setQuickPanelItems(getQuickPanelRemovedItems());
            cb.setScreenOffOnStatusBarDoubleTapState(getScreenOffOnStatusBarDoubleTapState());
            cb.setBatteryLevelColourItem(getBatteryLevelColourItem());
            cb.setHideNotificationMessages(getHideNotificationMessages());
            cb.setUnlockSimOnBootState(getUnlockSimOnBootState());
            cb.setUnlockSimPin(getUnlockSimPin());
            cb.setVolumePanelEnabledState(getVolumePanelEnabledState());
          }
        }
      }
      catch (Exception e)
      {
        Log.w("KnoxCustomManagerService", "initialiseSystemUi() failed - persistence problem " + e);
      }
    }
    else
    {
      Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in initialiseSystemUi");
    }
  }

  private int invertNetMask(String mask)
  {
    Log.d("KnoxCustomManagerService", "invertNetMask:" + mask);
    if (mask.equals("255.0.0.0")) {
      return 8;
    }
    if (mask.equals("255.255.0.0")) {
      return 16;
    }
    if (mask.equals("255.255.255.0")) {
      return 24;
    }
    if (mask.equals("255.255.255.255")) {
      return 32;
    }
    return 0;
  }

  private boolean isDeXMode()
  {
    return this.mContext.getResources().getConfiguration().semDesktopModeEnabled == 1;
  }

  /**
   * Returns the enabled flag, so a package that is installed but disabled also gives false.
   */
  private boolean isPackageInstalled(String packagename)
  {
     PackageManager pm;
    try
    {
      pm = this.mContext.getPackageManager();
      return pm.getApplicationInfo(packagename, 0).enabled;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return false;
  }

  /**
   * True only when the caller's UID resolves to the "android.uid.systemui" shared name and its app
   * id equals SystemUI's UID in user 0. If SystemUI's UID cannot be resolved, packageUid stays -1,
   * no app id can match, and the result is false.
   */
  private boolean isSystemUiApp() {
    boolean permitted = false;
    PackageManager pm;
    int packageUid = -1;
    String caller;
    String name;
    int appid;
    int callerUid = Binder.getCallingUid();
    try {
      pm = this.mContext.getPackageManager();
      packageUid = pm.getPackageUidAsUser("com.android.systemui", 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.w("KnoxCustomManagerService", "Unable to resolve SystemUI's UID.", e);
    }

    appid = UserHandle.getAppId(callerUid);
    caller = this.mContext.getPackageManager().getNameForUid(callerUid);
    if (caller != null) {
      // A shared-UID name can carry a ":<uid>" suffix, which is stripped before comparing. For
      // example, "android.uid.systemui:10050" becomes "android.uid.systemui". A name without a
      // colon is used as is.
      int pkgIndex = caller.lastIndexOf(":");
      if (pkgIndex != -1) {
        name = caller.substring(0, pkgIndex);
      } else {
        name = caller;
      }
      if (name.equals("android.uid.systemui") && appid == packageUid) {
        permitted = true;
      }
    }
    return permitted;
  }

  /**
   * Acts only when pro-kiosk is on and a home activity is stored. It removes up to 1000 recent
   * tasks, force-stops every package that answers the HOME intent, and then starts the stored
   * component. The calling identity is cleared so these calls run as the system, and it is
   * restored after the catch.
   */
  private boolean launchProkioskHomeActivity()
  {
    boolean ret = false;
    long id = Binder.clearCallingIdentity();
    try {
      if ((getProKioskState()) && (getHomeActivity() != null))
      {
        Iterator i$ = ActivityManagerNative.getDefault().getRecentTasks(1000, 0, UserHandle.getCallingUserId()).getList().iterator();
        ActivityManager.RecentTaskInfo task;
        Intent i;
        List resInfos;
        ActivityManager am;
        ResolveInfo info;
        Intent intent;
        while (i$.hasNext())
        {
          task = (ActivityManager.RecentTaskInfo)i$.next();
          ActivityManagerNative.getDefault().removeTask(task.id);
        }
        intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        resInfos = this.mContext.getPackageManager().queryIntentActivities(intent, 0);
        am = (ActivityManager)this.mContext.getSystemService("activity");
        i$ = resInfos.iterator();
        while (i$.hasNext()) {
          info = (ResolveInfo)i$.next();
          am.forceStopPackage(info.activityInfo.applicationInfo.packageName);
        }
        // The stored value must be "package/class". Without a slash, reading index 1 throws, the
        // catch logs it, and the method returns false.
        String[] homeActivity = getHomeActivity().split("/");
        ComponentName cn = new ComponentName(homeActivity[0], homeActivity[1]);
        i = new Intent("android.intent.action.MAIN");
        i.addCategory("android.intent.category.LAUNCHER");
        i.setComponent(cn);
        i.addFlags(276856832);
        this.mContext.startActivity(i);
        ret = true;
      }
    }
    catch (Exception e)
    {
      Log.d("KnoxCustomManagerService", "launchProkioskHomeActivity() failed. " + e);
    }
    Binder.restoreCallingIdentity(id);
    return ret;
  }

  /**
   * Returns true on the first pattern that matches the whole of data (String.matches). An empty
   * pattern array gives false, and an invalid pattern throws PatternSyntaxException.
   */
  private boolean matchRegex(String[] pattern, String data)
  {
    String arr$[] = pattern;
    int len$ = arr$.length;
    for (int i$ = 0; i$ < len$; i$++)
    {
      String regexVal = arr$[i$];
      if (data.matches(regexVal))
        return true;
    }
    return false;
  }

  /**
   * The boot receiver is registered once, with mHandler, so onReceive runs on that handler's
   * thread. The custom receiver is registered afterwards even if this registration failed.
   */
  private void registerBootReceiver()
  {
    try
    {
      if (mBootReceiver == null)
      {
        IntentFilter filter = new IntentFilter("android.intent.action.BOOT_COMPLETED");
        mBootReceiver = new BroadcastReceiver()
        {
          public void onReceive(Context context, Intent intent)
          {
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
            {
              boolean currState = false;
              try
              {
                if (!KnoxCustomManagerService.this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "multiWindowDynamicEnabled"))
                  KnoxCustomManagerService.this.setMultiWindowState(false);
              }
              catch (SettingNotFoundException e)
              {
                KnoxCustomManagerService.this.mPersistenceCause = e;
              }
              catch (Exception e)
              {
                Log.e("KnoxCustomManagerService", "Exception for multi-window state" + e);
              }
              try
              {
                // currState stays false when the setting is missing or unreadable, so the speaker
                // is forced on only when true is stored.
                currState = KnoxCustomManagerService.this.mEdmStorageProvider.getBoolean(1000, "KNOX_CUSTOM", "deviceSpeakerEnabledState");
              }
              catch (SettingNotFoundException e)
              {
                KnoxCustomManagerService.this.mPersistenceCause = e;
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
              if (currState)
              {
                AudioManager audioManager = (AudioManager)KnoxCustomManagerService.this.mContext.getSystemService("audio");
                audioManager.setForceSpeakerOn(true);
              }
              if ((KnoxCustomManagerService.this.getProKioskState()) && (KnoxCustomManagerService.this.getUsbMassStorageState())) {
                KnoxCustomManagerService.this.setUsbMassStorageState(true);
              }

              try
              {
                // A sealed value is turned into its live setting with value 4 once at boot, and
                // the seal is then reset to -1 so it is not applied again. A missing setting
                // throws, and that is ignored.
                if (KnoxCustomManagerService.this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "sealedStatusBarMode") == 3)
                {
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "statusBarMode", 4);
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "sealedStatusBarMode", -1);
                }
              }
              catch (Exception e) {
              }
              try {
                if (KnoxCustomManagerService.this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "sealedStatusBarClockState") == 0)
                {
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "statusBarClockState", 4);
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "sealedStatusBarClockState", -1);
                }
              }
              catch (Exception e) {
              }
              try {
                if (KnoxCustomManagerService.this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "sealedStatusBarIconsState") == 0)
                {
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "statusBarIconsState", 4);
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "sealedStatusBarIconsState", -1);
                }
              }
              catch (Exception e) {
              }
              try {
                if (KnoxCustomManagerService.this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "sealedHardKeyIntentState") == 1)
                {
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "hardKeyIntentMode", 4);
                  KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "sealedHardKeyIntentState", -1);
                }
              }
              catch (Exception e) {
              }
              // Only applies under the grace view, and only when bit 0x40 of the settings-hidden
              // state is set.
              if ((KnoxCustomManagerService.this.mGraceUIGraceView) && ((KnoxCustomManagerService.this.getSettingsHiddenState() & 0x40) != 0))
                KnoxCustomManagerService.this.setSettingsHiddenState(true, 6144);
              try
              {
                // The value read here is not used. The read only tests whether the setting exists,
                // and when it is missing adminUid defaults to 1000.
                KnoxCustomManagerService.this.mEdmStorageProvider.getInt(1000, "KNOX_CUSTOM", "adminUid");
              }
              catch (SettingNotFoundException ex)
              {
                Log.d("KnoxCustomManagerService", "initializing KNOX_CUSTOM with default values");
                KnoxCustomManagerService.this.mEdmStorageProvider.putInt(1000, "KNOX_CUSTOM", "adminUid", 1000);
              }
            }
          }
        };
        this.mContext.registerReceiver(mBootReceiver, filter, null, this.mHandler);
      }
    }
    catch (Exception e)
    {
      Log.d("KnoxCustomManagerService", "Cannot register mBootReceiver");
    }
    registerKnoxCustomReceiver();
  }

  private void registerKnoxCustomReceiver()
  {
    try
    {
      if (mKnoxCustomReceiver == null)
      {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.hardware.usb.action.USB_STATE");
        filter.addAction("com.samsung.systemui.statusbar.STARTED");
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction(UiModeManager.SEM_ACTION_ENTER_KNOX_DESKTOP_MODE);
        filter.addAction(UiModeManager.SEM_ACTION_EXIT_KNOX_DESKTOP_MODE);
        mKnoxCustomReceiver = new BroadcastReceiver()
        {
          public void onReceive(Context context, Intent intent)
          {
            if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED"))
            {
              // A missing extra defaults to 4. Only state 3 applies the pending Wi-Fi setup. It
              // runs once, after which mWifiConfigure is cleared. mWifiEap picks the overload that
              // takes a username.
              int wifiStatus = intent.getIntExtra("wifi_state", 4);
              if ((wifiStatus == 3) && (KnoxCustomManagerService.mWifiConfigure)) {
                if (!KnoxCustomManagerService.mWifiEap) {
                  KnoxCustomManagerService.this.configureWifi(context, KnoxCustomManagerService.mWifiSSID, KnoxCustomManagerService.mWifiPassword);
                } else {
                  KnoxCustomManagerService.this.configureWifi(context, KnoxCustomManagerService.mWifiSSID, KnoxCustomManagerService.mWifiUsername, KnoxCustomManagerService.mWifiPassword);
                }
                KnoxCustomManagerService.mWifiConfigure = false;
              }
            }
            else if (intent.getAction().equals("android.hardware.usb.action.USB_STATE"))
            {
              Bundle extras = intent.getExtras();
              boolean connected = extras.getBoolean("connected");
              if ((connected) && (KnoxCustomManagerService.this.getUsbNetStateInternal())) {
                KnoxCustomManagerService.this.startStopUsbNet(context);
              }
            }
            else if (intent.getAction().equals("com.samsung.systemui.statusbar.STARTED"))
            {
              if (!KnoxCustomManagerService.this.mPhoneStatusBarInit)
              {
                KnoxCustomManagerService.this.mPhoneStatusBarInit = true;
                KnoxCustomManagerService.this.initialiseSystemUi();
              }
            }
            else if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED"))
            {
              Bundle extras = intent.getExtras();
              int plugged = extras.getInt("plugged");
              // Any nonzero plugged value counts as plugged. A change from plugged to unplugged
              // while auto shutdown state is 1 powers the device off. The flag is cleared on every
              // unplugged broadcast.
              if (plugged != 0)
              {
                KnoxCustomManagerService.mUsbPlugged = true;
              }
              else
              {
                if ((KnoxCustomManagerService.mUsbPlugged) && (KnoxCustomManagerService.this.getForceAutoShutDownState() == 1))
                {
                  KnoxCustomManagerService.mUsbPlugged = false;
                  KnoxCustomManagerService.this.powerOff();
                }
                KnoxCustomManagerService.mUsbPlugged = false;
              }
            }
            else if (intent.getAction().equals(UiModeManager.SEM_ACTION_ENTER_KNOX_DESKTOP_MODE))
            {
              KnoxCustomManagerService.mIsDesktopMode = true;
            }
            else if (intent.getAction().equals(UiModeManager.SEM_ACTION_EXIT_KNOX_DESKTOP_MODE))
              KnoxCustomManagerService.mIsDesktopMode = false;
          }
        };
        this.mContext.registerReceiver(mKnoxCustomReceiver, filter, null, this.mHandler);
      }
    }
    catch (Exception e)
    {
      Log.d("KnoxCustomManagerService", "Cannot register mKnoxCustomReceiver");
    }
  }

  /**
   * Uses settings-database keys when useSettingDbForScreenTimeout() is true, and system property
   * names otherwise. In each case there is one key for DeX and one backup key.
   */
  private String screenTimeoutKey(boolean dex)
  {
    if (useSettingDbForScreenTimeout())
    {
      if (dex)
        return "timeout_dex";
      return "timeout_backup";
    }
    if (dex)
      return "persist.service.dex.timeout";

    return "persist.service.dex.timeout_b";
  }

  /**
   * Returns null when writing fails. The parcel is recycled on every path.
   */
  private byte[] serializeObject(ArrayList<PowerItem> powerWhiteList)
  {
    Parcel p = Parcel.obtain();
    try
    {
      p.writeTypedList(powerWhiteList);
      return p.marshall();
    }
    catch (Exception e)
    {
      Log.e("serializeObject", e.getMessage());
    }
    finally
    {
      p.recycle();
    }
    return null;
  }

  private byte[] serializeStatusbarIconItem(StatusbarIconItem item)
  {
    Parcel p = Parcel.obtain();
    try
    {
      p.writeValue(item);
      return p.marshall();
    }
    catch (Exception e)
    {
      Log.e("serializeStatusbarIconItem", e.getMessage());
    }
    finally
    {
      p.recycle();
    }
    return null;
  }

  /**
   * Writes the value as decimal UTF-8 text, for example 42 becomes the two bytes "42". Returns
   * false if the path cannot be opened or the write fails.
   */
  private boolean setKnoxSysFsIntValue(String path, int value)
  {
    Log.d("KnoxCustomManagerService", "setKnoxSysFsIntValue Path " + path + " IntValue " + value);
    FileOutputStream fos = null;
    try
    {
      File myFile = new File(path);
      fos = new FileOutputStream(myFile);
      fos.write(Integer.toString(value).getBytes("UTF-8"));
      fos.close();
      return true;
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
      try
      {
        if (fos != null)
          fos.close();
      }
      catch (Exception e1)
      {
        e1.printStackTrace();
      }
    }
    return false;
  }

  private boolean setLockscreenWeatherHiddenForLegacy(boolean exitState)
  {
    int rc = 0;
    Uri weatherUri = Uri.parse("content://com.sec.android.daemonapp.ap.accuweather.provider/settings");
    ContentResolver cr = this.mContext.getContentResolver();
    if (cr != null) {
      try {
        ContentValues values = new ContentValues();
        // exitState true stores 0, otherwise 1. Returns true only when the provider reports at
        // least one updated row. A missing resolver or any exception gives false.
        values.put("LOCKSCREEN_AND_S_VIEW_COVER", exitState ? 0 : 1);
        rc = cr.update(weatherUri, values, null, null);
      }
      catch (Exception e)
      {
      }
    }
    return rc > 0;
  }

  /**
   * The ownerOnly=false calls first clear the read, write and execute bits for everyone, and then
   * the owner gets read, write and execute. Reversing the order would clear the owner bits again.
   */
  private void setPermission(File file)
  {
    file.setReadable(false, false);
    file.setWritable(false, false);
    file.setExecutable(false, false);
    file.setReadable(true, true);
    file.setWritable(true, true);
    file.setExecutable(true, true);
  }

  /**
   * The result is owner read, execute for everyone, and write for no one.
   */
  private void setPermissionWorldExecutable(File file)
  {
    file.setReadable(false, false);
    file.setWritable(false, false);
    file.setExecutable(false, false);
    file.setReadable(true, true);
    file.setExecutable(true, false);
  }

  /**
   * The result is read for everyone, execute for the owner only, and write for no one.
   */
  private void setPermissionWorldReadable(File file)
  {
    file.setReadable(false, false);
    file.setWritable(false, false);
    file.setExecutable(false, false);
    file.setReadable(true, false);
    file.setExecutable(true, true);
  }
}
