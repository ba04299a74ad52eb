/*
 * Exposes a binder service through which a device owner admin turns a Bluetooth secure mode on or
 * off, pushes per-profile switches and keeps a device whitelist of name, class-of-device and UUID
 * entries. Each admin's on/off flag is kept per UID in a storage table. The live settings sit in
 * the secure manager, so enabling and disabling first check the stored flags, then write the flag
 * and push settings, and restore the flag if the manager fails. Mutating calls check the caller's
 * permissions and run manager work with the caller's binder identity cleared. Most mutating paths
 * end by turning the default Bluetooth adapter off.
 */
package com.android.server.enterprise.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSecureManager;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Slog;

import com.android.server.enterprise.EnterpriseDeviceManagerService;
import com.android.server.enterprise.EnterpriseServiceCallback;
import com.android.server.enterprise.log.Log;
import com.android.server.enterprise.storage.EdmStorageProvider;
import com.android.server.enterprise.utils.EnterpriseDumpHelper;
import com.samsung.android.knox.ContextInfo;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.bluetooth.BluetoothSecureModeConfig;
import com.samsung.android.knox.bluetooth.BluetoothSecureModeWhitelistConfig;
import com.samsung.android.knox.bluetooth.IBluetoothSecureModePolicy;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Also registered as an enterprise service callback, so admin lifecycle events reach it; only
 * pre-removal of an admin has any effect.
 */
public class BluetoothSecureModePolicy extends IBluetoothSecureModePolicy.Stub implements EnterpriseServiceCallback {
    private static final String TAG = "BTSecureModePolicyService";
    private Context mContext;
    private EnterpriseDeviceManager mEDM;
    private EdmStorageProvider mEdmStorageProvider;
    private EnterpriseDumpHelper mEnterpriseDumpHelper;
    /**
     * Taken from the secure manager's static accessor at construction; it may be null then, so
     * callers reach it through getInstance(), which tries again.
     */
    private BluetoothSecureManager mSecureManager;

    /**
     * Only builds helpers; the enterprise manager is fetched later on first use by getEDM().
     */
    public BluetoothSecureModePolicy(Context context) {
        this.mContext = context;
        this.mEdmStorageProvider = new EdmStorageProvider(this.mContext);
        this.mSecureManager = BluetoothSecureManager.getInstant();
        this.mEnterpriseDumpHelper = new EnterpriseDumpHelper(this.mContext);
    }

    /**
     * Asks the enterprise manager to confirm the caller is the owner and an active admin holding
     * either of the two listed permissions, and returns the resolved caller info whose UID is used
     * as the storage key. A failed check is left to that call to signal, so code after it in each
     * public method only runs for allowed callers.
     */
    private ContextInfo enforceOwnerOnlyBluetoothSecureModePermission(ContextInfo contextInfo) {
        return getEDM().enforceOwnerOnlyAndActiveAdminPermission(contextInfo,
                new ArrayList(Arrays.asList(new String[]{"android.permission.sec.MDM_BLUETOOTH_SECUREMODE", "com.samsung.android.knox.permission.KNOX_BLUETOOTH_SECUREMODE"})));
    }

    /**
     * Lazily fetched on first use, so the system service need not exist when this object is built.
     */
    private EnterpriseDeviceManager getEDM() {
        if (this.mEDM == null) {
            this.mEDM = (EnterpriseDeviceManager) this.mContext.getSystemService("enterprise_policy_new");
        }
        return this.mEDM;
    }

    /**
     * Retries the static accessor whenever the cached manager is null, so a manager that comes up
     * after construction is still picked up.
     */
    private BluetoothSecureManager getInstance() {
        if (this.mSecureManager == null) {
            this.mSecureManager = BluetoothSecureManager.getInstant();
        }
        return this.mSecureManager;
    }

    /**
     * True only when the caller's UID is itself one of the admin UIDs and that admin's stored flag
     * is true. Example: admins 1000 (flag true) and 2000 (flag false); caller 2000 gives false,
     * caller 1000 gives true, so one admin cannot turn off secure mode another admin turned on.
     */
    private boolean shouldAllowDisableSecureMode(int uid) {
        for (Long adminId : this.mEdmStorageProvider.getAdminLUidList()) {
            int adminUid = adminId.intValue();
            try {
                // An admin whose flag cannot be read is caught and skipped, which counts the same
                // as a false flag.
                if (this.mEdmStorageProvider.getBoolean(adminUid, "BluetoothSecureModeTable", "BluetoothSecureModeEnabled") && uid == adminUid) {
                    return true;
                }
            } catch (Exception e) {
                // Skip admins whose state can't be read
            }
        }
        return false;
    }

    /**
     * Allows enabling only when no admin has the flag stored as true. With admins 1000 (false) and
     * 2000 (true), any caller gets false; with both false, or with no admins at all, the result is
     * true.
     */
    private boolean shouldAllowEnableSecureMode() {
        for (Long adminId : this.mEdmStorageProvider.getAdminLUidList()) {
            int adminUid = adminId.intValue();
            try {
                // A read failure is swallowed and treated like false, so it never blocks enabling.
                if (this.mEdmStorageProvider.getBoolean(adminUid, "BluetoothSecureModeTable", "BluetoothSecureModeEnabled")) {
                    return false;
                }
            } catch (Exception e) {
                // Skip admins whose state can't be read
            }
        }
        return true;
    }

    /**
     * Accepts a list only if it is non-empty and every entry passes; the first bad entry makes the
     * whole list fail and nothing is sent to the manager.
     */
    private boolean validateBluetoothWhiteListConfig(List<BluetoothSecureModeWhitelistConfig> list) {
        if (list == null || list.isEmpty()) {
            Log.e(TAG, "Bluetooth securemode whitelist is null or empty");
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            BluetoothSecureModeWhitelistConfig bluetoothSecureModeWhitelistConfig = list.get(i);
            // An entry needs a non-null name, a class-of-device value of zero or more, and at
            // least one UUID; an empty UUID array fails just like a null one.
            if (bluetoothSecureModeWhitelistConfig.name == null || bluetoothSecureModeWhitelistConfig.cod < 0 || bluetoothSecureModeWhitelistConfig.uuids == null || bluetoothSecureModeWhitelistConfig.uuids.length <= 0) {
                Log.e(TAG, "Bluetooth securemode whitelist values are invalid");
                return false;
            }
        }
        return true;
    }

    /**
     * Adds each entry to the manager's whitelist in list order. On the first entry the manager
     * refuses, it logs and stops, so entries added before that one stay in the whitelist while the
     * rest are not tried.
     */
    @Override
    public boolean addBluetoothDevicesToWhiteList(ContextInfo contextInfo, List<BluetoothSecureModeWhitelistConfig> list) {
        // A list that fails validation returns false before identity is cleared and before the
        // adapter is turned off.
        enforceOwnerOnlyBluetoothSecureModePermission(contextInfo);
        if (!validateBluetoothWhiteListConfig(list)) {
            return false;
        }
        boolean result = true;
        // From here until the restore, calls run under this service's identity instead of the
        // binder caller's; every exit below restores it.
        long clearCallingIdentity = Binder.clearCallingIdentity();
        if (getInstance() != null) {
            if (list != null) {
                try {
                    for (int i = 0; i < list.size(); i++) {
                        BluetoothSecureModeWhitelistConfig bluetoothSecureModeWhitelistConfig = list.get(i);
                        String name = bluetoothSecureModeWhitelistConfig.name;
                        int cod = bluetoothSecureModeWhitelistConfig.cod;
                        String[] uuids = bluetoothSecureModeWhitelistConfig.uuids;
                        // Each call's result overwrites the running result, so after a full pass
                        // the value reflects the last add.
                        result = this.mSecureManager.addWhiteList(name, cod, uuids);
                        if (!result) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("addBluetoothDevicesToWhiteList failed: name:");
                            sb.append(name);
                            sb.append("cod: ");
                            sb.append(cod);
                            Log.e(TAG, sb.toString());
                            break;
                        }
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "Failed talking to BT Secure Manager ", e);
                    result = false;
                } catch (Throwable th) {
                    // There is no finally block, so any other throwable restores the caller
                    // identity here before being rethrown.
                    Binder.restoreCallingIdentity(clearCallingIdentity);
                    throw th;
                }
            }
        } else {
            result = false;
        }
        Binder.restoreCallingIdentity(clearCallingIdentity);
        // Runs on success and on failure alike once validation has passed, so a caller of this
        // method finds the adapter turned off afterwards.
        BluetoothAdapter.getDefaultAdapter().disable();
        return result;
    }

    /**
     * Turns secure mode off for the calling admin, but only if that same admin is the one whose
     * stored flag is true. The flag is cleared before the manager work and set back to true if the
     * manager reports failure or a remote call fails, keeping the stored flag matched to the
     * manager's state.
     */
    @Override
    public boolean disableSecureMode(ContextInfo contextInfo) {
        ContextInfo callerInfo = enforceOwnerOnlyBluetoothSecureModePermission(contextInfo);
        int callerUid = callerInfo.mCallerUid;
        long clearCallingIdentity = Binder.clearCallingIdentity();
        EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerInfo);
        // Checked while identity is cleared, since the storage reads in the check run under this
        // service's identity.
        boolean shouldAllowDisableSecureMode = shouldAllowDisableSecureMode(callerUid);
        boolean result = false;
        if (getInstance() == null || !shouldAllowDisableSecureMode) {
            result = false;
            Binder.restoreCallingIdentity(clearCallingIdentity);
        } else {
            try {
                // Cleared first so that the stored state already reads as off while the settings
                // below are reset.
                this.mEdmStorageProvider.putBoolean(callerUid, "BluetoothSecureModeTable", "BluetoothSecureModeEnabled", false);
                // Every profile and mode switch is written as 0, the same value enableSecureMode
                // writes for a false config field.
                this.mSecureManager.setSecureModeSetting("scan_mode", 0);
                this.mSecureManager.setSecureModeSetting("pairing_mode", 0);
                this.mSecureManager.setSecureModeSetting("hfp_enable", 0);
                this.mSecureManager.setSecureModeSetting("a2dp_enable", 0);
                this.mSecureManager.setSecureModeSetting("hid_enable", 0);
                this.mSecureManager.setSecureModeSetting("hdp_enable", 0);
                this.mSecureManager.setSecureModeSetting("pan_enable", 0);
                this.mSecureManager.setSecureModeSetting("opp_enable", 0);
                this.mSecureManager.setSecureModeSetting("pbap_enable", 0);
                this.mSecureManager.setSecureModeSetting("gatt_enable", 0);
                this.mSecureManager.setSecureModeSetting("map_enable", 0);
                this.mSecureManager.setSecureModeSetting("ftp_enable", 0);
                this.mSecureManager.setSecureModeSetting("sap_enable", 0);
                this.mSecureManager.enableWhiteList(false);
                this.mSecureManager.enableWhiteList(false);
                ArrayList arrayList = new ArrayList();
                // Removes the entries currently held by the manager by going through the public
                // remove method with the same caller info, which itself validates the list and
                // turns the adapter off.
                List<BluetoothSecureModeWhitelistConfig> bluetoothDevicesFromWhiteList = getBluetoothDevicesFromWhiteList(callerInfo);
                if (bluetoothDevicesFromWhiteList != null && bluetoothDevicesFromWhiteList.size() > 0) {
                    removeBluetoothDevicesFromWhiteList(callerInfo, bluetoothDevicesFromWhiteList);
                }
                // The manager's answer becomes the result; a false answer puts the stored flag
                // back to true.
                result = this.mSecureManager.enableSecureMode(false);
                if (!result) {
                    this.mEdmStorageProvider.putBoolean(callerUid, "BluetoothSecureModeTable", "BluetoothSecureModeEnabled", true);
                }
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking to BT Secure Manager ", e);
                try {
                    // A storage failure while restoring the flag is only logged, so the method
                    // still returns false rather than throwing.
                    this.mEdmStorageProvider.putBoolean(callerUid, "BluetoothSecureModeTable", "BluetoothSecureModeEnabled", true);
                } catch (Exception e2) {
                    Log.w(TAG, e2.toString());
                }
                result = false;
            } catch (Throwable th) {
                Binder.restoreCallingIdentity(clearCallingIdentity);
                throw th;
            }
            Binder.restoreCallingIdentity(clearCallingIdentity);
        }
        Slog.w(TAG, "disableSecureMode BT shutdown");
        // Reached on every path that does not throw, including when the caller was not allowed to
        // disable, so a refused call still turns the adapter off.
        BluetoothAdapter.getDefaultAdapter().disable();
        return result;
    }

    /**
     * Prints the stored per-admin enabled flag from the storage table.
     */
    protected void dump(FileDescriptor fileDescriptor, PrintWriter printWriter, String[] args) {
        // The value 0 is the platform's permission-granted code; any other result denies the dump
        // and prints only the denial line.
        if (this.mContext.checkCallingOrSelfPermission("android.permission.DUMP") != 0) {
            printWriter.println("Permission Denial: can't dump SecurityPolicy");
        } else {
            this.mEnterpriseDumpHelper.dumpTable(printWriter, "BluetoothSecureModeTable", new String[]{"BluetoothSecureModeEnabled"});
        }
    }

    /**
     * Passes the requested whitelist switch straight to the manager; when the manager is missing
     * or the remote call fails the result stays false.
     */
    @Override
    public boolean enableDeviceWhiteList(ContextInfo contextInfo, boolean enable) {
        enforceOwnerOnlyBluetoothSecureModePermission(contextInfo);
        long clearCallingIdentity = Binder.clearCallingIdentity();
        boolean result = false;
        try {
            if (getInstance() != null) {
                result = this.mSecureManager.enableWhiteList(enable);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking to BT Secure Manager ", e);
        } catch (Throwable th) {
            Binder.restoreCallingIdentity(clearCallingIdentity);
            throw th;
        }
        Binder.restoreCallingIdentity(clearCallingIdentity);
        // Also runs when the manager is missing or the call failed, so the adapter is turned off
        // whatever the outcome, unless a throwable escapes.
        BluetoothAdapter.getDefaultAdapter().disable();
        return result;
    }

    /**
     * Turns secure mode on only when no admin already has it on. Optional whitelist entries are
     * added first, then, if a config is given, the whitelist switch, the caller's stored flag and
     * every profile switch are written before the manager is asked to enable secure mode; its
     * answer is the result.
     */
    @Override
    public boolean enableSecureMode(ContextInfo contextInfo, BluetoothSecureModeConfig bluetoothSecureModeConfig, List<BluetoothSecureModeWhitelistConfig> list) {
        ContextInfo callerInfo = enforceOwnerOnlyBluetoothSecureModePermission(contextInfo);
        int callerUid = callerInfo.mCallerUid;
        long clearCallingIdentity = Binder.clearCallingIdentity();
        EnterpriseDeviceManagerService.getCallingOrCurrentUserId(callerInfo);
        // Evaluated for all admins, not just the caller, so an admin that already enabled secure
        // mode is refused a second enable too.
        boolean shouldAllowEnableSecureMode = shouldAllowEnableSecureMode();
        boolean result = false;
        Slog.w(TAG, "enableSecureMode");
        if (getInstance() != null && shouldAllowEnableSecureMode) {
            try {
                // A null or empty list is allowed here and skips the whitelist step; a non-empty
                // list that fails validation returns false at once, without turning the adapter
                // off.
                if (list != null && !list.isEmpty()) {
                    if (!validateBluetoothWhiteListConfig(list)) {
                        Binder.restoreCallingIdentity(clearCallingIdentity);
                        return false;
                    }
                    // Entries are added without checking each add's result, and unlike
                    // addBluetoothDevicesToWhiteList, a refused entry does not stop the loop.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null) {
                            String name = list.get(i).name;
                            int cod = list.get(i).cod;
                            String[] uuids = list.get(i).uuids;
                            this.mSecureManager.addWhiteList(name, cod, uuids);
                        }
                    }
                }
                // With a null config nothing is stored and no setting is pushed, so the result
                // stays false even though whitelist entries may already have been added.
                if (bluetoothSecureModeConfig != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("configObj.whitelistEnable = ");
                    sb.append(bluetoothSecureModeConfig.whitelistEnable);
                    Slog.w(TAG, sb.toString());
                    // Only a true value turns the whitelist on; a false value leaves the manager's
                    // current whitelist switch unchanged.
                    if (bluetoothSecureModeConfig.whitelistEnable) {
                        this.mSecureManager.enableWhiteList(true);
                    }
                    // Stored before the settings are pushed, and cleared again in the catch below
                    // if a remote call fails.
                    this.mEdmStorageProvider.putBoolean(callerUid, "BluetoothSecureModeTable", "BluetoothSecureModeEnabled", true);
                    // Each boolean becomes 1 for true and 0 for false; getSecureModeConfiguration
                    // reads a field back as true only when the stored value is exactly 1.
                    this.mSecureManager.setSecureModeSetting("scan_mode", bluetoothSecureModeConfig.scanMode ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("pairing_mode", bluetoothSecureModeConfig.pairingMode ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("hfp_enable", bluetoothSecureModeConfig.hfpEnable ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("a2dp_enable", bluetoothSecureModeConfig.a2dpEnable ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("hid_enable", bluetoothSecureModeConfig.hidEnable ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("hdp_enable", bluetoothSecureModeConfig.hdpEnable ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("pan_enable", bluetoothSecureModeConfig.panEnable ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("opp_enable", bluetoothSecureModeConfig.oppEnable ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("pbap_enable", bluetoothSecureModeConfig.pbapEnable ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("gatt_enable", bluetoothSecureModeConfig.gattEnable ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("map_enable", bluetoothSecureModeConfig.mapEnable ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("ftp_enable", bluetoothSecureModeConfig.ftpEnable ? 1 : 0);
                    this.mSecureManager.setSecureModeSetting("sap_enable", bluetoothSecureModeConfig.sapEnable ? 1 : 0);
                    result = this.mSecureManager.enableSecureMode(true);
                }
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking to BT Secure Manager ", e);
                try {
                    // Resets the stored flag so a failed enable does not keep other admins from
                    // enabling later.
                    this.mEdmStorageProvider.putBoolean(callerUid, "BluetoothSecureModeTable", "BluetoothSecureModeEnabled", false);
                } catch (Exception e2) {
                    Log.w(TAG, e2.toString());
                }
                result = false;
            } catch (Throwable th) {
                Binder.restoreCallingIdentity(clearCallingIdentity);
                throw th;
            }
            Binder.restoreCallingIdentity(clearCallingIdentity);
            // Both the allowed path here and the refused path below turn the adapter off before
            // returning.
            BluetoothAdapter.getDefaultAdapter().disable();
            return result;
        }
        Binder.restoreCallingIdentity(clearCallingIdentity);
        BluetoothAdapter.getDefaultAdapter().disable();
        return result;
    }

    /**
     * Reads the whitelist by walking the manager's linked indices: it starts at the first index
     * and follows next-index until a negative index comes back. Example: first index 0, next 3,
     * then -1 gives two entries, read from 0 and 3. It returns an empty list when the first index
     * is already negative, and null when the manager is missing or a remote call fails.
     */
    @Override
    public List<BluetoothSecureModeWhitelistConfig> getBluetoothDevicesFromWhiteList(ContextInfo contextInfo) {
        if (getInstance() == null) {
            return null;
        }
        try {
            List<BluetoothSecureModeWhitelistConfig> whiteList = new ArrayList<>();
            int whiteListFirstIndex = this.mSecureManager.getWhiteListFirstIndex();
            int i = 0;
            // A negative index ends the walk.
            while (whiteListFirstIndex >= 0) {
                String whiteListName = this.mSecureManager.getWhiteListName(whiteListFirstIndex);
                int whiteListCod = this.mSecureManager.getWhiteListCod(whiteListFirstIndex);
                String[] whiteListUuids = this.mSecureManager.getWhiteListUuids(whiteListFirstIndex);
                whiteList.add(new BluetoothSecureModeWhitelistConfig(whiteListName, whiteListCod, whiteListUuids));
                i++;
                // The next index is asked for using the current one, so each loop step costs four
                // remote calls.
                whiteListFirstIndex = this.mSecureManager.getWhiteListNextIndex(whiteListFirstIndex);
            }
            return whiteList;
        } catch (RemoteException e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }

    /**
     * Builds a config from the manager's current values; a value counts as enabled only when it
     * equals 1, so 0 or any other number gives false. Returns null, not a default config, when the
     * manager is missing or any remote call fails.
     */
    @Override
    public BluetoothSecureModeConfig getSecureModeConfiguration(ContextInfo contextInfo) {
        BluetoothSecureModeConfig bluetoothSecureModeConfig = new BluetoothSecureModeConfig();
        if (getInstance() != null) {
            try {
                bluetoothSecureModeConfig.scanMode = this.mSecureManager.getSecureModeSetting("scan_mode") == 1;
                bluetoothSecureModeConfig.pairingMode = this.mSecureManager.getSecureModeSetting("pairing_mode") == 1;
                bluetoothSecureModeConfig.hfpEnable = this.mSecureManager.getSecureModeSetting("hfp_enable") == 1;
                bluetoothSecureModeConfig.a2dpEnable = this.mSecureManager.getSecureModeSetting("a2dp_enable") == 1;
                bluetoothSecureModeConfig.hidEnable = this.mSecureManager.getSecureModeSetting("hid_enable") == 1;
                bluetoothSecureModeConfig.hdpEnable = this.mSecureManager.getSecureModeSetting("hdp_enable") == 1;
                bluetoothSecureModeConfig.panEnable = this.mSecureManager.getSecureModeSetting("pan_enable") == 1;
                bluetoothSecureModeConfig.oppEnable = this.mSecureManager.getSecureModeSetting("opp_enable") == 1;
                bluetoothSecureModeConfig.pbapEnable = this.mSecureManager.getSecureModeSetting("pbap_enable") == 1;
                bluetoothSecureModeConfig.gattEnable = this.mSecureManager.getSecureModeSetting("gatt_enable") == 1;
                bluetoothSecureModeConfig.mapEnable = this.mSecureManager.getSecureModeSetting("map_enable") == 1;
                bluetoothSecureModeConfig.ftpEnable = this.mSecureManager.getSecureModeSetting("ftp_enable") == 1;
                bluetoothSecureModeConfig.sapEnable = this.mSecureManager.getSecureModeSetting("sap_enable") == 1;
                // The whitelist field comes from the manager's own switch, not from whether any
                // entries exist.
                bluetoothSecureModeConfig.whitelistEnable = this.mSecureManager.isWhiteListEnabled();
                return bluetoothSecureModeConfig;
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking to BT Secure Manager ", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Reads the live switch from the manager, not the stored per-admin flag; a missing manager or
     * a remote failure both give false.
     */
    @Override
    public boolean isDeviceWhiteListEnabled(ContextInfo contextInfo) {
        if (getInstance() == null) {
            return false;
        }
        try {
            return this.mSecureManager.isWhiteListEnabled();
        } catch (RemoteException e) {
            Log.w(TAG, "Failed talking to BT Secure Manager ", e);
            return false;
        }
    }

    /**
     * Reports the manager's live state, not the stored flags, so it can differ from them if the
     * two fall out of step.
     */
    @Override
    public boolean isSecureModeEnabled(ContextInfo contextInfo) {
        if (getInstance() != null) {
            try {
                return this.mSecureManager.isSecureModeEnabled();
            } catch (RemoteException e) {
                Log.w(TAG, "Failed talking to BT Secure Manager ", e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Callbacks for service registration and for admins being added or removed are left empty;
     * only pre-removal of an admin acts.
     */
    @Override
    public void notifyToAddSystemService(String name, IBinder binder) {
    }

    @Override
    public void onAdminAdded(int uid) {
    }

    @Override
    public void onAdminRemoved(int uid) {
    }

    /**
     * Before an admin is removed, turns secure mode off on its behalf if the manager says it is
     * on, so the mode does not outlive the admin that set it.
     */
    @Override
    public void onPreAdminRemoval(int uid) {
        // Checks the cached field directly rather than through getInstance(), so if the manager
        // was never obtained this does nothing.
        if (this.mSecureManager != null) {
            ContextInfo contextInfo = new ContextInfo(uid);
            if (isSecureModeEnabled(contextInfo)) {
                // Runs through the public disable path, which first enforces the permission check
                // and then succeeds only when this UID's stored flag is true; either way that path
                // turns the adapter off.
                disableSecureMode(contextInfo);
            }
        }
    }

    /**
     * Removes entries by name and class-of-device; the UUIDs are only checked by validation and
     * not passed to the manager. It stops at the first entry the manager fails to remove, leaving
     * entries already removed gone and the rest untouched.
     */
    @Override
    public boolean removeBluetoothDevicesFromWhiteList(ContextInfo contextInfo, List<BluetoothSecureModeWhitelistConfig> list) {
        enforceOwnerOnlyBluetoothSecureModePermission(contextInfo);
        if (!validateBluetoothWhiteListConfig(list)) {
            return false;
        }
        boolean result = true;
        long clearCallingIdentity = Binder.clearCallingIdentity();
        if (getInstance() != null) {
            if (list != null) {
                try {
                    for (int i = 0; i < list.size(); i++) {
                        BluetoothSecureModeWhitelistConfig bluetoothSecureModeWhitelistConfig = list.get(i);
                        String name = bluetoothSecureModeWhitelistConfig.name;
                        int cod = bluetoothSecureModeWhitelistConfig.cod;
                        // Unlike add, a refused removal sets the result to false explicitly before
                        // breaking out.
                        if (!this.mSecureManager.removeWhiteList(name, cod)) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("removeWhiteList failed: name:");
                            sb.append(name);
                            sb.append("cod: ");
                            sb.append(cod);
                            Log.e(TAG, sb.toString());
                            result = false;
                            break;
                        }
                    }
                } catch (RemoteException e) {
                    Log.w(TAG, "Failed talking to BT Secure Manager", e);
                    result = false;
                } catch (Throwable th) {
                    Binder.restoreCallingIdentity(clearCallingIdentity);
                    throw th;
                }
            }
        } else {
            result = false;
        }
        Binder.restoreCallingIdentity(clearCallingIdentity);
        // Runs after any outcome past validation, including a missing manager, so the adapter is
        // turned off in each of those cases.
        BluetoothAdapter.getDefaultAdapter().disable();
        return result;
    }

    /**
     * No setup is done at system ready; all state is fetched lazily when first used.
     */
    @Override
    public void systemReady() {
    }
}
