package com.samsung.android.knox.custom;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import com.android.internal.statusbar.IStatusBarService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.storage.SettingNotFoundException;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.container.ContainerConfigurationPolicy;
import com.samsung.android.knox.container.KnoxContainerManager;
import com.samsung.android.knox.kiosk.KioskMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Binder service for the Knox custom settings. Setters check the caller's permission, then persist
 * values under "KNOX_CUSTOM" keyed by the caller's uid. Where SystemUI shows the setting, they
 * also push it to the registered SystemUI callbacks.
 */
public class KnoxCustomManagerService extends IKnoxCustomManager.Stub implements EnterpriseServiceCallback {
    private final Context mContext;
    /**
     * A null map means no SystemUI callback is available. Setters that notify SystemUI then return
     * -1 even though their value was persisted.
     */
    private HashMap<Integer, IKnoxCustomManagerSystemUiCallback> mSystemUiCallbacks;
    private int mFlag;
    private IBinder mToken;
    private String mKey;
    private EdmStorageProvider mEdmStorageProvider;
    /**
     * Holds the last storage exception seen by a setter. Each later failure overwrites it.
     */
    private Exception mPersistenceCause;

    @Override
    public int setProKioskNotificationMessagesState(boolean show)
    {
        enforceProKioskPermission();
        try {
            // Hiding passes 31 and showing passes 0. Any exception from the setter becomes -1.
            return setHideNotificationMessages(!show ? 31 : 0);
        }  catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setProKioskNotificationMessagesState() failed - persistence problem " + e);
            return -1;
        }
    }

    @Override
    public int setProKioskPowerDialogCustomItems(List<PowerItem> powerDialogCustomItems) {
        int callingUid = enforceProKioskPermission();
        return setPowerDialogCustomItemsLocal(powerDialogCustomItems, callingUid);
    }

    @Override
    public int setProKioskPowerDialogCustomItemsState(boolean enable) {
        int callingUid = enforceProKioskPermission();
        return setPowerDialogCustomItemsStateLocal(enable, callingUid);
    }

    @Override
    public int setProKioskState(boolean state, String pkg)
    {
        ContentResolver contentResolver;
        Binder.getCallingUid();
        int callingUid;

        // SystemUI callers skip the ProKiosk permission check and act as uid 1000. They therefore
        // read and write the storage rows kept for uid 1000, not rows for their own uid.
        if (isSystemUiApp())
        {
            callingUid = 1000;
        }
        else
        {
            callingUid = enforceProKioskPermission();
        }

        if (isDeXMode())
        {
            Log.e("KnoxCustomManagerService", "Desktop mode is enabled.");
            return -1;
        }

        int ret = -1;
        // The kiosk mode query runs under the service's own identity. The caller's identity is
        // restored right after. An enabled eSDK kiosk mode blocks ProKiosk changes with -7.
        final long origId = Binder.clearCallingIdentity();
        boolean kioskModeEnabled = KioskMode.getInstance(this.mContext).isKioskModeEnabled();
        Binder.restoreCallingIdentity(origId);

        if (kioskModeEnabled)
        {
            Log.w("KnoxCustomManagerService", "setProKioskState() - eSDK kiosk mode already enabled");
            return -7;
        }
        try
        {
            // The sealed flag decides every branch below. Sealing twice returns -3 and keeps the
            // old passcode. Unsealing when not sealed returns -2. A missing setting is kept in
            // mPersistenceCause, and the call returns -1.
            boolean sealed = this.mEdmStorageProvider.getBoolean(callingUid, "KNOX_CUSTOM", "sealedState");
            if (state)
            {
                if (sealed)
                {
                    Log.w("KnoxCustomManagerService", "setProKioskState() - Already in ProKiosk mode - Passcode not changed");
                    return -3;
                }
                if ((pkg == null) || (pkg.length() == 0))
                {
                    Log.w("KnoxCustomManagerService", "setProKioskState() - Invalid passcode");
                    return -32;
                }
                // The sealed flag and passcode are persisted before startProKioskModeInternal()
                // runs. If the start throws, the stored state already says sealed, and the call
                // still returns -1.
                this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "sealedState", state);
                // Only the hash of the passcode is stored. Writing null to sealedPinCode next
                // means the plain passcode from an earlier seal no longer unlocks; only the new
                // passcode does.
                this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "prokioskPinCode", hash(pkg));
                this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "sealedPinCode", null);
                startProKioskModeInternal();
                ret = 0;

                closeSettingsApp();
                Uri uri = Uri.parse("content://com.sec.knox.provider2/KnoxCustomManagerService1");
                contentResolver = this.mContext.getContentResolver();
                ContentValues valuesSettings = new ContentValues();
                // Inserting empty ContentValues into the provider URI carries no data. It only
                // signals the provider that the ProKiosk state changed. The same insert follows a
                // successful unseal.
                contentResolver.insert(uri, valuesSettings);
            }
            else
            {
                if (sealed)
                {
                    // Accept either the hashed ProKiosk passcode or the plain sealed passcode
                    String pinCode = this.mEdmStorageProvider.getString(callingUid, "KNOX_CUSTOM", "prokioskPinCode");
                    boolean isPasscorrect = false;
                    // The passcode is checked against two stored forms in turn: first the hash in
                    // prokioskPinCode, then the plain value in sealedPinCode. Either match
                    // unseals. If both keys are null, unsealing returns -32.
                    if ((pinCode != null) && (pinCode.equals(hash(pkg))))
                    {
                        isPasscorrect = true;
                    }
                    if (!isPasscorrect)
                    {
                        pinCode = this.mEdmStorageProvider.getString(callingUid, "KNOX_CUSTOM", "sealedPinCode");
                        if ((pinCode != null) && (pinCode.equals(pkg)))
                        {
                            isPasscorrect = true;
                        }
                    }
                    if (isPasscorrect)
                    {
                        this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "sealedState", state);
                        stopProKioskModeInternal();
                        ret = 0;

                        Uri uri = Uri.parse("content://com.sec.knox.provider2/KnoxCustomManagerService1");
                        contentResolver = this.mContext.getContentResolver();
                        ContentValues valuesSettings = new ContentValues();
                        contentResolver.insert(uri, valuesSettings);
                    }
                    else
                    {
                        Log.w("KnoxCustomManagerService", "setProKioskState() - Invalid passcode");
                        ret = -32;
                    }
                }
                else
                {
                    Log.w("KnoxCustomManagerService", "setProKioskState() - Not in ProKiosk Mode");
                    ret = -2;
                }
            }
        } catch (SettingNotFoundException snfe) {
            this.mPersistenceCause = snfe;
            ret = -1;
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    public int setProKioskStatusBarClockState(boolean state) {
        int callingUid = enforceProKioskPermission();
        int val = state ? 2 : 4;
        // ret stays -6 when the status bar service is not available. The clock value is still
        // persisted in that case, so it can take effect later.
        int ret = -6;

        final long origId = Binder.clearCallingIdentity();
        try {
            // 2 is stored for a shown clock and 4 for a hidden one. getStatusBarClockState()
            // re-reads the stored value to choose the flag bit.
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "statusBarClockState", val);
            IStatusBarService statusBarService = IStatusBarService.Stub.asInterface(ServiceManager.checkService(Context.STATUS_BAR_SERVICE));

            if (statusBarService != null) {
                // mFlag holds the status bar disable flags last sent with mToken and mKey. Only
                // the clock bit is changed here, so other bits set earlier are sent again
                // unchanged.
                int flag = mFlag;

                // 0x800000 is the status bar flag that hides the clock
                if (getStatusBarClockState()) {
                    flag &= ~0x800000;
                } else {
                    flag |= 0x800000;
                }
                mFlag = flag;

                statusBarService.disable(flag, mToken, mKey);
                ret = 0;
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setStatusBarClockState() failed - persistence problem " + e);
            ret = -1;
        }
        Binder.restoreCallingIdentity(origId);

        return ret;
    }

    @Override
    public int setProKioskStatusBarIconsState(boolean isHide) {
        int callingUid = enforceProKioskPermission();
        // Hidden icons are stored as 2 and shown icons as 4. Every registered SystemUI callback
        // then gets the re-read state. If no callback map exists, the value stays persisted but
        // the call returns -1.
        int val = isHide ? 2 : 4;
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "statusBarIconsState", val);
            ret = 0;
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setProKioskStatusBarIconsState");
                ret = -1;
            } else {
                Iterator<Integer> it = this.mSystemUiCallbacks.keySet().iterator();
                while (it.hasNext()) {
                    IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(it.next());
                    if (cb != null) {
                        cb.setStatusBarIconsState(getStatusBarIconsState());
                    }
                }
            }
        } catch (Exception e) {
            Log.w("KnoxCustomManagerService", "setStatusBarIconsState() failed - persistence problem " + e);
            ret = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }

    @Override
    public int setProKioskStatusBarMode(int statusBarColor) {
        int callingUid = enforceProKioskPermission();
        // Status bar mode 3 is stored and applied as mode 4. All other values pass through
        // unchanged.
        if (statusBarColor == 3) {
            statusBarColor = 4;
        }
        return setStatusBarModeLocal(statusBarColor, callingUid);
    }

    @Override
    public int setProKioskString(int type, String val) {
        int callingUid = enforceProKioskPermission();
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        String tag = null;
        String typeName = null;
        // Only types 111, 112 and 113 map to storage keys. Any other type returns -41 and stores
        // nothing. A null val is stored as given.
        switch (type) {
            case 111:
                tag = "sealedModeStringOption";
                typeName = "PRO_KIOSK_OPTION_STRING";
                break;
            case 112:
                tag = "sealedModeStringOn";
                typeName = "PRO_KIOSK_ON_STRING";
                break;
            case 113:
                tag = "sealedModeStringOff";
                typeName = "PRO_KIOSK_OFF_STRING";
                break;
            default:
                Log.w("KnoxCustomManagerService", "setProKioskString() failed - unrecognized type");
                ret = -41;
                break;
        }
        if (tag != null) {
            try {
                this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", tag, val);
                ret = 0;
            } catch (Exception e) {
                Log.w("KnoxCustomManagerService", "setProKioskString() failed - persistence problem (" + typeName + ") " + e);
                ret = -1;
            }
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }

    @Override
    public int setProKioskUsbMassStorageState(boolean enable) {
        boolean check = true;
        try {
            int userId = UserHandle.getCallingUserId();
            int containerUid = new EdmStorageProvider(this.mContext).getMUMContainerOwnerUid(userId);
            ContextInfo ci = new ContextInfo(containerUid, userId);
            KnoxContainerManager kcm = EnterpriseKnoxManager.getInstance().getKnoxContainerManager(this.mContext, ci);
            if (kcm != null) {
                ContainerConfigurationPolicy ccp = kcm.getContainerConfigurationPolicy();
                if (ccp != null) {
                    // USB mass storage is refused with -7 only when the container policy disables
                    // USB access. Any exception while querying the container policy is logged, and
                    // the call goes on to set the state.
                    if (!ccp.isUsbAccessEnabled()) {
                        check = false;
                    }
                    if (!check) {
                        return -7;
                    }
                }
            }
        } catch (Exception e2) {
            Log.w("KnoxCustomManagerService", "setProKioskUsbMassStorageState() failed - eSDK policy failed " + e2);
        }
        return setUsbMassStorageStateLocal(enable, enforceProKioskPermission());
    }

    @Override
    public int setProKioskUsbNetAddresses(String ipAddress, String netmask) {
        int callingUid = enforceProKioskPermission();
        return setUsbNetAddressesLocal(ipAddress, netmask, callingUid);
    }

    @Override
    public int setProKioskUsbNetState(boolean enable) {
        int callingUid = enforceProKioskPermission();
        return setUsbNetStateLocal(enable, callingUid);
    }

    @Override
    public int setQuickPanelButtons(int buttons) {
        int ret = -1;
        int callingUid = enforceSystemPermission();
        // buttons is a 3-bit mask: 1 enables SFinder, 2 QuickConnect, 4 Brightness. Example: 5
        // turns on SFinder and Brightness and turns off QuickConnect. Values outside 0..7 return
        // -50.
        if (buttons < 0 || buttons > 7) {
            return -50;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "quickPanelQuickConnect", (buttons & 2) != 0);
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "quickPanelSFinder", (buttons & 1) != 0);
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "quickPanelBrightness", (buttons & 4) != 0);
            ret = 0;
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setQuickPanelButtons");
                ret = -1;
            } else {
                Iterator<Integer> it = this.mSystemUiCallbacks.keySet().iterator();
                while (it.hasNext()) {
                    IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(it.next());
                    if (cb != null) {
                        cb.setQuickPanelButtons(getQuickPanelButtons());
                    }
                }
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }

    @Override
    public int setQuickPanelEditMode(int state) {
        int ret = -1;
        int callingUid = enforceSystemPermission();
        // The edit mode must be exactly 0 or 1. Other values return -43.
        if (state != 1 && state != 0) {
            return -43;
        }
        long ident = Binder.clearCallingIdentity();
        try {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "quickPanelEditMode", state);
            ret = 0;
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setQuickPanelEditMode");
                ret = -1;
            } else {
                Iterator<Integer> it = this.mSystemUiCallbacks.keySet().iterator();

                while (it.hasNext()) {
                    IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(it.next());
                    if (cb != null) {
                        cb.setQuickPanelEditMode(state);
                    }
                }
            }
        } catch (Exception e) {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }

    @Override
    public int setQuickPanelItems(String enabledList) {
        int i;
        int callingUid = enforceSystemPermission();
        boolean[] items = new boolean[23];
        if (!(enabledList == null || enabledList.isEmpty())) {
            String[] enabledArray = enabledList.split(",");
            int length = enabledArray.length;

            for (int i2 = 0; i2 < length; i2++) {
                int index = Integer.parseInt(enabledArray[i2]);
                if (index != 0) {
                    if (index < 1 || index > 23) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("setQuickPanelItems return ERROR_INVALID_VALUE index ");
                        stringBuilder.append(index);
                        Log.e("KnoxCustomManagerService", stringBuilder.toString());
                        return -50;
                    }
                    // Each index is 1-based, so item n marks slot n-1. Index 0 entries are
                    // skipped. Duplicates are harmless. Any index outside 1..23 returns -50 before
                    // anything is stored. A non-numeric entry throws NumberFormatException out of
                    // this method.
                    items[Integer.parseInt(enabledArray[i2]) - 1] = true;
                }
            }
        }
        // The stored tile list holds the items that were not named in enabledList
        StringBuffer buffer = new StringBuffer();
        int i3 = 0;
        // i4 is the 1-based item number. Example: enabledList "1,3" stores the strings for items 2
        // and 4 through 23, each followed by a comma, so the list ends with a comma. A null or
        // empty list stores all 23 items.
        while (true) {
            i = i3;
            if (i < 23) {
                int i4 = i + 1;
                if (!items[i]) {
                    buffer.append(getQuickPanelItemString(i4));
                    buffer.append(",");
                }
                i3 = i4;
            } else {
                long ident = Binder.clearCallingIdentity();
                int ret = -1;
                try {
                    this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "quickPanelTileList", buffer.toString());
                    ret = 0;
                    if (this.mSystemUiCallbacks == null) {
                        Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setQuickPanelItems");
                        ret = -1;
                    } else {
                        Iterator<Integer> it = this.mSystemUiCallbacks.keySet().iterator();
                        while (it.hasNext()) {
                            IKnoxCustomManagerSystemUiCallback cb = this.mSystemUiCallbacks.get(it.next());
                            if (cb != null) {
                                cb.setQuickPanelItems(buffer.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("setQuickPanelItems() failed ");
                    stringBuilder2.append(e);
                    Log.d("KnoxCustomManagerService", stringBuilder2.toString());
                    ret = -1;
                }
                Binder.restoreCallingIdentity(ident);
                return ret;
            }
        }
    }

    @Override
    public int setRecentLongPressActivity(String pkg) {
        StringBuilder stringBuilder;
        int callingUid = enforceSystemPermission();
        if (pkg != null) {
            if (!checkPackageName(pkg)) {
                return -33;
            }
            // A valid name is stored normalized as "package/activity", built from the first two
            // components. A null pkg is stored as null. A name rejected by checkPackageName
            // returns -33.
            String[] components = getPackageComponents(pkg);
            stringBuilder = new StringBuilder();
            stringBuilder.append(components[0]);
            stringBuilder.append("/");
            stringBuilder.append(components[1]);
            pkg = stringBuilder.toString();
        }
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            this.mEdmStorageProvider.putString(callingUid, "KNOX_CUSTOM", "recentLongPressActivity", pkg);
            ret = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }

    @Override
    public int setRecentLongPressMode(int mode)
    {
        int callingUid = enforceSystemPermission();
        // Only modes 0, 1 and 2 are accepted. Anything else returns -43 before storage is touched.
        if ((mode < 0) || (mode > 2))
        {
            Log.w("KnoxCustomManagerService", "setRecentLongPressMode() failed - Invalid Mode " + mode);

            return -43;
        }
        long origId = Binder.clearCallingIdentity();
        int ret = -1;
        try
        {
            this.mEdmStorageProvider.putInt(callingUid, "KNOX_CUSTOM", "recentLongPressMode", mode);
            ret = 0;
        }
        catch (Exception e)
        {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(origId);
        return ret;
    }

    @Override
    public int setScreenOffOnHomeLongPressState(boolean isEnabled)
    {
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        // Refused with -7 while the Home key is disabled by the restriction policy. The caller
        // identity is restored before that early return.
        if (!getEDM().getRestrictionPolicy().isHomeKeyEnabled())
        {
            Log.w("KnoxCustomManagerService", "setScreenOffOnHomeLongPressState() - eSDK Home Key is disabled");
            Binder.restoreCallingIdentity(ident);
            return -7;
        }
        try
        {
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "screenOffOnHomeLongPressState", isEnabled);
            ret = 0;
        }
        catch (Exception e)
        {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }

    @Override
    public int setScreenOffOnStatusBarDoubleTapState(boolean isEnabled)
    {
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        // Refused with -7 while the eSDK kiosk mode hides the status bar. Otherwise the value is
        // persisted and then pushed to every SystemUI callback.
        if (KioskMode.getInstance(this.mContext).isStatusBarHidden())
        {
            Log.w("KnoxCustomManagerService", "setProKioskState() - eSDK Status bar is hidden");
            Binder.restoreCallingIdentity(ident);
            return -7;
        }
        try
        {
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "screenOffOnStatusBarDoubleTapState", isEnabled);
            ret = 0;
            if (this.mSystemUiCallbacks == null) {
                Log.e("KnoxCustomManagerService", "mSystemUiCallback is not available in setScreenOffOnStatusBarDoubleTapState");
                ret = -1;
            }
            else
            {
                Iterator<Integer> it = this.mSystemUiCallbacks.keySet().iterator();
                while (it.hasNext())
                {
                    IKnoxCustomManagerSystemUiCallback cb = (IKnoxCustomManagerSystemUiCallback)this.mSystemUiCallbacks.get(it.next());
                    if (cb != null) {
                        cb.setScreenOffOnStatusBarDoubleTapState(isEnabled);
                    }
                }
            }
        }
        catch (Exception e)
        {
            this.mPersistenceCause = e;
            ret = -1;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }

    @Override
    public int setScreenPowerSavingState(boolean enable) {
        // Always returns -1, performs no permission check, and stores nothing.
        return -1;
    }

    @Override
    public int setScreenTimeout(int timeout)
    {
        enforceSystemPermission();
        // The timeout is given in seconds and must lie in 5..2147482. The upper bound keeps
        // timeout * 1000 within int range, e.g. 2147482 s becomes 2147482000 ms. Values outside
        // the range return -45.
        if (timeout >= 2147483) {
            return -45;
        }
        if (timeout < 5) {
            return -45;
        }
        // A nonzero maximum time-to-lock from the EDM policy caps the timeout. A larger value
        // returns -7, and nothing is written.
        if ((getEDM().getMaximumTimeToLock() != 0L) && (timeout > getEDM().getMaximumTimeToLock())) {
            return -7;
        }
        long token = Binder.clearCallingIdentity();
        try
        {
            if (isDeXMode()) {
                setScreenTimeoutForDesktopMode(false, timeout * 1000);
            } else {
                Settings.System.putInt(this.mContext.getContentResolver(), "screen_off_timeout", timeout * 1000);
                Intent timeoutChangedIntent = new Intent("android.settings.SCREENTIMEOUT_CHANGED");
                // UserHandle(-2) sends the broadcast to the current foreground user.
                this.mContext.sendBroadcastAsUser(timeoutChangedIntent, new UserHandle(-2));
            }
            return 0;
        }
        catch (Exception e)
        {
            Log.w("KnoxCustomManagerService", "setScreenTimeout() failed" + e);
            return -1;
        }
        finally
        {
            Binder.restoreCallingIdentity(token);
        }
    }

    @Override
    public int setScreenWakeupOnPowerState(boolean enabled) {
        int callingUid = enforceSystemPermission();
        long ident = Binder.clearCallingIdentity();
        int ret = -1;
        try {
            // A storage failure is kept in mPersistenceCause, and the call returns -1.
            this.mEdmStorageProvider.putBoolean(callingUid, "KNOX_CUSTOM", "screenWakeupOnPowerState", enabled);
            ret = 0;
        } catch (Exception e) {
            this.mPersistenceCause = e;
        }
        Binder.restoreCallingIdentity(ident);
        return ret;
    }

}
