/*
 * Reports Bluetooth pairing outcomes for remote devices to the device-manager data service: one
 * report when a bond succeeds and one when a bond the host started fails. Callers feed it
 * bond-state changes, the host create-bond and cancel-bond flags, and HCI error details.
 * reportPairSuccess and reportPairFailed only queue delayed messages on an internal Handler. When
 * a delay ends, the handler calls sendPairSuccess or sendPairFail, which recheck adapter and
 * device state, build a key/value record and pass it to preserveAppData. The HCI error info and
 * the two host flags are shared between these calls, and the success path marks each address in
 * the OpBluetoothDevice cache so it is reported only once.
 */
package com.ixlalor.android.server.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Slog;

import com.ixlalor.android.connectivity.OpConnectivityUtils;
import com.ixlalor.android.server.OpBluetoothCarkitIdentification;

import java.util.HashMap;

import net.oneplus.odm.OpDeviceManagerInjector;

class OpBluetoothMonitorDeviceState {
    static final String TAG = "OpBluetoothMonitorDeviceState";
    static final boolean DBG = true;
    static final boolean VDBG = false;

    private Context mContext = null;
    private OpDeviceManagerInjector mOpDeviceManagerInjector = null;
    /**
     * Per-address string cache. This class reads LMP and manufacturer fallbacks from it and writes
     * the "mdm_pair_completed" marker that stops repeat success reports.
     */
    private OpBluetoothDevice sDevice = null;

    // Service
    private static final String OP_BLUETOOTH_APPID = "YOUR_BLUETOOTH_APP_ID";
    private static final String OP_EVENT_NAME_PAIRED_SUCCESS = "bt_paired_success";
    private static final String OP_EVENT_NAME_PAIR_FAIL = "bt_pair_fail";

    private static final int MESSAGE_PAIRED_SUCCESS = 1;
    private static final int MESSAGE_PAIR_FAILED = 2;
    /**
     * Success reports wait one minute (60000 ms) before sending, and sendPairSuccess then rechecks
     * the bond, so a device unpaired within that minute is not reported.
     */
    private static final int DELAY_FOR_PAIRED_SUCCESS = 60*1000;
    /**
     * Failure reports wait 15 s (15000 ms); reportPairFailed drops any failure that arrives while
     * one is still pending.
     */
    private static final int DELAY_FOR_PAIR_FAILED = 15*1000;

    /**
     * Holds the last HCI bond-failure details for a single remote address. setHciErrInfo fills it
     * and sendPairFail reads it; the fields start as zero or empty.
     */
    class OpHciErrInfo {
        public String address = "";
        public int err = 0;
        public String name = "";
        public int lmp = 0;
        public int lmpsub = 0;
        public int manuid = 0;
        public int dev_class = 0;
    }
    private OpHciErrInfo mHciErr;
    /**
     * Set by the caller when the host itself starts bonding. It is cleared on BOND_BONDED and
     * after every reportPairFailed that gets past the pending check.
     */
    private boolean host_create_bond = false;
    /**
     * Set when the host cancels bonding, which suppresses the next failure report. It is cleared
     * when a bond goes from BOND_NONE to BOND_BONDING and after reportPairFailed.
     */
    private boolean host_cancel_bond = false;

    OpBluetoothMonitorDeviceState(Context context, OpBluetoothDevice device) {
        mContext = context;
        sDevice = device;

        // Init device info from hci log
        mHciErr = new OpHciErrInfo();
    }

    public void stop() {
    }

    /**
     * Bound to the Looper of the thread that constructs this object, so the delayed reports run on
     * that thread. MESSAGE_PAIRED_SUCCESS carries an address string; MESSAGE_PAIR_FAILED carries a
     * BluetoothDevice or null.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Slog.d(TAG, "handlMessage, msg.what: " + msg.what + ", msg.obj: " + msg.obj);
            switch (msg.what) {
                case MESSAGE_PAIRED_SUCCESS:{
                    // The message holds only the address, so sendPairSuccess looks the device up
                    // again through the adapter when the delay ends.
                    String addr = (String) msg.obj;
                    sendPairSuccess(addr);
                    break;
                }
                case MESSAGE_PAIR_FAILED: {
                    BluetoothDevice mDevice = (BluetoothDevice) msg.obj;
                    sendPairFail(mDevice);
                    break;
                }
                default:
                    Slog.w(TAG, "Unknow msg: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Queues a success report for one minute later. Null devices and addresses already marked as
     * reported are ignored.
     */
    public void reportPairSuccess(BluetoothDevice mDevice) {
        if (mDevice == null)
            return;

        // Not interested in this when it is already reported
        String result = sDevice.getCacheValue(mDevice.getAddress(), "mdm_pair_completed");
        // Only the exact value "1" counts as already reported; a missing or different value lets a
        // new report be queued.
        if (result != null && result.equals("1"))
            return;

        Message msg = mHandler.obtainMessage(MESSAGE_PAIRED_SUCCESS);
        // Save to cache object addr
        msg.obj = mDevice.getAddress();

        Slog.d(TAG, "Receive Bluetooth remote device bonded");
        mHandler.sendMessageDelayed(msg, DELAY_FOR_PAIRED_SUCCESS);
    }

    /**
     * Allows at most one pending failure report. If one is already queued, this returns without
     * touching the host flags. Otherwise the report is queued only for a host-started, uncancelled
     * bond, and both flags are reset either way.
     */
    public void reportPairFailed(BluetoothDevice mDevice) {
        if (mHandler.hasMessages(MESSAGE_PAIR_FAILED))
            return;

        Message msg = mHandler.obtainMessage(MESSAGE_PAIR_FAILED);
        // A null device leaves msg.obj null, and sendPairFail then drops the report because it
        // cannot match an address.
        if (mDevice != null)
            msg.obj = mDevice;
        Slog.d(TAG, "Receive Bluetooth remote device bond failed");
        // Only report when the host started the bond and did not cancel it
        if (host_create_bond && !host_cancel_bond)
            mHandler.sendMessageDelayed(msg, DELAY_FOR_PAIR_FAILED);

        // Both flags are reset whether or not a report was queued, so a later failure is reported
        // only after a new setHostCreateBondInfo(true).
        host_create_bond = false;
        host_cancel_bond = false;
    }

    /**
     * Runs on the handler after the one-minute delay. It returns without reporting when the
     * adapter is off or the address does not resolve to a device.
     */
    private void sendPairSuccess(String addr) {
        if (addr == null)
            return;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }

        BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(addr);
        if (mDevice == null) {
            return;
        }
        // A device that lost its bond during the delay is dropped here, and its address is left
        // unmarked.
        if (mDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
            return;
        }

        // The injector is fetched again for each send. If it is null or preserveAppData throws,
        // the address is still marked as reported below, so no retry happens.
        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
        if (mOpDeviceManagerInjector != null) {
            try {
                Slog.d(TAG, "Check remote device bonded success info");
                HashMap<String, String> data = getDeviceInfo(mDevice);
                HashMap<String, String> extraData = new HashMap<>();
                // Success and failure records share this app id; the event name tells them apart.
                extraData.put("appid", OP_BLUETOOTH_APPID);
                mOpDeviceManagerInjector.preserveAppData(mContext,
                                                         OP_EVENT_NAME_PAIRED_SUCCESS,
                                                         data, extraData);
            } catch (Exception e) {
                Slog.e(TAG, "Check remote device bonded success fail");
                Slog.e(TAG, String.valueOf(e));
            }
        }

        // Save to cache
        sDevice.updateCacheList(mDevice.getAddress(), "mdm_pair_completed", "1");

        sDevice.getCacheValue(mHciErr.address, "lmp_ver");

        return;
    }

    /**
     * Runs on the handler 15 s after reportPairFailed and returns when the adapter is off. Each
     * field prefers the HCI value, then falls back to the device or the per-address cache.
     */
    private void sendPairFail(BluetoothDevice mDevice) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }

        // Only report when the hci bond fail info belongs to this device
        if (mDevice == null || !mDevice.getAddress().toUpperCase().equals(mHciErr.address.toUpperCase())) {
            return;
        }

        mOpDeviceManagerInjector = OpDeviceManagerInjector.getInstance();
        if (mOpDeviceManagerInjector != null) {
            try {
                Slog.d(TAG, "Check remote device bond fail info");
                HashMap<String, String> data = new HashMap<>();

                // Add device Name, prefer the name from the HCI event when known
                if (mHciErr.name.equals("UNKNOW") || mHciErr.name.equals(""))
                    data.put("n", mDevice.getName());
                else
                    data.put("n", mHciErr.name);
                // Add device Class, if empty, will use old class from HCI event
                BluetoothClass mClass = mDevice.getBluetoothClass();
                if (mClass != null) {
                    String mClassStr = mClass.toString();
                    // BluetoothClass.toString gives the class as hex digits, so "" or "0" means no
                    // class is known. The HCI class is then formatted the same way, e.g. dev_class
                    // 0x1f00 gives "0x1f00". A null class adds no "c" key at all.
                    if (mClassStr.equals("") || mClassStr.equals("0"))
                        data.put("c", "0x" + Integer.toString(mHciErr.dev_class, 16));
                    else data.put("c", "0x" + mClassStr);
                }
                // Device manu company
                String oui = mDevice.getAddress().substring(0, 8).replace(":", "");
                // The OUI is the address's first 8 characters (three octets with colons) with the
                // colons removed, leaving six hex digits. The company stays "UNKNOW" when no
                // connectivity utils instance exists.
                String company = "UNKNOW";
                OpConnectivityUtils mOpConnectivityUtils = OpConnectivityUtils.getInstance();
                if (mOpConnectivityUtils != null)
                    company = mOpConnectivityUtils.ouiToString(oui);
                data.put("a", company);
                // Device type, CAR
                if (OpBluetoothCarkitIdentification.isCarkit(mDevice))
                    data.put("model", "CAR");
                else
                    data.put("model", "NONE");
                // Add HCI error value
                data.put("e", Integer.toString(mHciErr.err));
                // Add LMP value
                if (mHciErr.lmp != 0)
                    data.put("lv", Integer.toString(mHciErr.lmp));
                else {
                    // A zero LMP version falls back to the cache entry under the HCI address, then
                    // to "0". The sub-version and manufacturer id below follow the same order.
                    String slv = sDevice.getCacheValue(mHciErr.address, "lmp_ver");
                    if (slv != null)
                        data.put("lv", slv);
                    else data.put("lv", "0");
                }
                // Add LMP sub value
                if (mHciErr.lmpsub != 0)
                    data.put("lsv", Integer.toString(mHciErr.lmpsub));
                else {
                    String slsv = sDevice.getCacheValue(mHciErr.address, "lmp_subver");
                    if (slsv != null)
                        data.put("lsv", slsv);
                    else data.put("lsv", "0");
                }
                // Add FW manu version
                if (mHciErr.manuid != 0)
                    data.put("m", Integer.toString(mHciErr.manuid));
                else {
                    String mfct = sDevice.getCacheValue(mHciErr.address, "manufacturer_id");
                    if (mfct != null)
                        data.put("m", mfct);
                    else data.put("m", "0");
                }

                // Device MAC address which sending the packet.
                String enc = OpBluetoothUtils.addrEncrypt(mHciErr.address);
                data.put("s", enc);

                HashMap<String, String> extraData = new HashMap<>();
                extraData.put("appid", OP_BLUETOOTH_APPID);

                mOpDeviceManagerInjector.preserveAppData(mContext,
                                                         OP_EVENT_NAME_PAIR_FAIL,
                                                         data, extraData);
            } catch (Exception e) {
                Slog.e(TAG, "Check remote device bonded fail fail");
                Slog.e(TAG, String.valueOf(e));
            }
        }
    }

    /**
     * Collects the name, class, type, manufacturer, car-kit flag, encoded address and a UUID
     * summary of a bonded device. It returns null when the device is null or has no UUIDs.
     */
    private HashMap<String, String> getDeviceInfo(BluetoothDevice device) {
        HashMap<String, String> data = new HashMap<>();
        ParcelUuid[] uuids = null;
        String oui = null;
        String company = null;

        if (device == null)
            return null;
        uuids = device.getUuids();
        oui = device.getAddress().substring(0, 8).replace(":", "");
        OpConnectivityUtils mOpConnectivityUtils = OpConnectivityUtils.getInstance();
        if (mOpConnectivityUtils != null) company = mOpConnectivityUtils.ouiToString(device.getAddress());

        // Device name
        data.put("n", device.getName());
        // Device class
        if (device.getBluetoothClass() != null)
            data.put("c", "0x" + device.getBluetoothClass().toString());
        // Device type, 0: unknown, 1: classic, 2: le, 3: dual
        data.put("t", Integer.toString(device.getType()));
        // Device manu
        data.put("a", company);

        // Device type, CAR
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (OpBluetoothCarkitIdentification.isCarkit(device))
            data.put("model", "CAR");
        else
            data.put("model", "NONE");

        // Device MAC address which sending the packet.
        String enc = OpBluetoothUtils.addrEncrypt(device.getAddress());
        data.put("s", enc);

        // Device uuids
        int count = 1;
        String uuidTmp = "";
        // Each UUID contributes its first 8 characters, joined by "-", and UUIDs whose first 8
        // characters are "00000000" are skipped. For example, UUIDs starting 0000110b and 0000111e
        // give "0000110b-0000111e"; a device with only skipped UUIDs gets an empty "u".
        if (uuids != null) {
            for (ParcelUuid uuid : uuids) {
                if (!uuid.toString().substring(0, 8).equals("00000000")) {
                    if (uuidTmp.equals(""))
                        uuidTmp += uuid.toString().substring(0, 8);
                    else
                        uuidTmp += "-" + uuid.toString().substring(0, 8);
                }
            }
            data.put("u", uuidTmp);
        } else return null;

        return data;
    }

    /**
     * Keeps the first error reported for an address: a call for the stored address with a
     * different err is ignored. Example: with address A and err 5 stored, a call for A with err 8
     * is dropped, a call for A with err 5 overwrites the other fields, and a call for another
     * address, or with a null address, replaces everything.
     */
    public void setHciErrInfo(String addr,
                              String name,
                              int err,
                              int lmpver,
                              int lmpsubver,
                              int mid,
                              int dev_class) {
        if (addr != null && addr.equals(mHciErr.address) && mHciErr.err != err)
            return;

        mHciErr.address = addr;
        mHciErr.err = err;
        mHciErr.name = name;
        mHciErr.lmp = lmpver;
        mHciErr.lmpsub = lmpsubver;
        mHciErr.manuid = mid;
        mHciErr.dev_class = dev_class;
    }

    /**
     * Called on each bond transition. Entering BOND_BONDING replaces the HCI info with reset
     * values before the new attempt's errors arrive. Reaching BOND_BONDED clears the create flag,
     * so a later failure without a new host request is not reported.
     */
    public void bondStateChanged(BluetoothDevice device, int curr, int prev) {
        // Clear hci log first for next receive hci log
        if (curr == BluetoothDevice.BOND_BONDING)
            setHciErrInfo("00:00:00:00:00:00", "", -1, -1, -1, -1, -1);

        // Bond success
        if (curr == BluetoothDevice.BOND_BONDED)
            host_create_bond = false;

        // A new bond started, reset the cancel flag
        if (curr == BluetoothDevice.BOND_BONDING && prev == BluetoothDevice.BOND_NONE)
            host_cancel_bond = false;
    }

    /**
     * host_create_bond is read only by reportPairFailed.
     */
    public void setHostCreateBondInfo(boolean val) {
        host_create_bond = val;
    }

    /**
     * A cancel set here stays in force until a new bond goes from BOND_NONE to BOND_BONDING or
     * until reportPairFailed runs.
     */
    public void setHostCancelBondInfo(boolean val) {
        host_cancel_bond = val;
    }
}
