/*
 * Keeps a per-device cache of Bluetooth details in memory as a list of JSON objects, each tagged
 * with an upper-cased address under "addr", and saves it to a JSON file. The constructor loads the
 * file once. updateCacheList and getCacheValue edit and query the in-memory list, and flush
 * rewrites the whole file from it, so a change is kept across restarts only after a later flush.
 * dump walks the adapter's bonded devices and mixes live device state with cached values into a
 * text report. getProfileList turns a device's service UUIDs into profile names for that report.
 */
package com.ixlalor.android.server.bluetooth;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothUuid;
import android.os.ParcelUuid;
import android.util.Slog;

import com.android.internal.util.ArrayUtils;
import com.ixlalor.android.connectivity.OpConnectivityUtils;
import com.ixlalor.android.server.OpBluetoothCarkitIdentification;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpBluetoothDevice {

    final static String TAG = "OpBluetoothDevice";
    final static boolean DBG = true;
    final static boolean VDBG = false;

    /**
     * The path goes through onDevice before each use. The file holds one object whose
     * "op_bluetooth_device_cache" array is the saved form of mCacheDeviceList.
     */
    private static final String TRACE_FILENAME = "/data/misc/bluetooth_op_device_info.json";

    /**
     * Keys stored inside each cached entry; callers pass them as the key argument of
     * updateCacheList and getCacheValue.
     */
    public static final String KEY_NAME = "nanme";
    public static final String KEY_ADDRESS = "addr";
    public static final String KEY_OUI = "oui";
    public static final String KEY_CLASS = "class";
    public static final String KEY_TYPE = "type";
    public static final String KEY_UUID = "uuid";
    public static final String KEY_BATTERY = "bat";
    public static final String KEY_STATE = "connect";
    public static final String KEY_A2DP_ACTIVE = "a2dp_act";
    public static final String KEY_HFP_ACTIVE = "hfp_act";
    public static final String KEY_CODEC = "codec";
    public static final String KEY_REMOTE_CODEC = "remote codec";
    public static final String KEY_SAMPLE_RATE = "sample_rate";
    public static final String KEY_BITS_PER_SAMPLE = "bits_per_sample";
    public static final String KEY_CHANNEL_MODE = "channel_mode";
    public static final String KEY_HFP_CODEC = "hfp_codec";
    public static final String KEY_BOND_FAIL_CNT = "bond_fail_cnt";
    public static final String KEY_LMP_VER = "lmp_ver";
    public static final String KEY_LMP_SUBVER = "lmp_subver";
    public static final String KEY_MANU_ID = "manufacturer_id";
    public static final String KEY_MDM_PAIR_COMPLETED = "mdm_pair_completed";
    public static final String KEY_MDM_PAIR_FAILED = "mdm_pair_failed";

    private BluetoothAdapter mAdapter;
    /**
     * Raw list whose elements the cache methods cast to JSONObject. An address can appear in
     * several entries, each holding different keys. Entries that are null or have no address are
     * removed whenever updateCacheList or getCacheValue iterates.
     */
    List mCacheDeviceList = new ArrayList();

    /**
     * The adapter may be null, in which case dump returns an empty string; the cache is loaded
     * here, so it is ready before any other call.
     */
    OpBluetoothDevice() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        readCacheList();
    }

    /**
     * Appends the saved entries to mCacheDeviceList. A missing file returns early and leaves the
     * list empty. Read errors are swallowed, and the JSON parse of the empty or partial text that
     * follows then fails and is swallowed too, so a bad file gives an empty or partial cache
     * rather than an exception.
     */
    private synchronized void readCacheList() {
        Slog.d(TAG, "Read Cache List");

        File traceFile = null;
        BufferedReader reader = null;
        StringBuilder strBuilder = new StringBuilder();
        try {
            traceFile = new File(onDevice(TRACE_FILENAME));
            if (!traceFile.exists()) {
                return;
            }

            reader = new BufferedReader(new InputStreamReader(new FileInputStream(traceFile)));
            String line = null;
            // Lines are joined with no separator; flush writes the whole document as a single
            // line, so nothing is lost.
            while ((line = reader.readLine()) != null) {
                strBuilder.append(line);
            }
        } catch (FileNotFoundException ffex) {
        } catch (IOException ioex) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ioex) { }
        }

        try {
            // Empty text throws JSONException here, which is caught below and leaves the list
            // unchanged.
            JSONObject mJsonRoot = new JSONObject(strBuilder.toString());
            JSONArray mJsonArray = mJsonRoot.getJSONArray("op_bluetooth_device_cache");
            System.out.println(mJsonRoot.toString());
            for (int i = 0; i < mJsonArray.length(); i++) {
                if (mJsonArray.get(i) != null) {
                    mCacheDeviceList.add(mJsonArray.get(i));
                }
            }
        }
        catch (JSONException jsex) {
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Slog.d(TAG, "Read Cache List Succeed!");
    }

    /**
     * Sets key to value only in entries that match the address and already hold key; otherwise it
     * appends a new entry holding just the address and this key. Example: on an empty list,
     * ("aa:bb:cc:dd:ee:ff", "bat", "80") adds {addr:"AA:BB:CC:DD:EE:FF", bat:"80"}; a later call
     * with "codec" finds that entry without a codec key, so it adds a second entry {addr, codec}.
     * Null arguments are rejected with a warning.
     */
    public synchronized void updateCacheList(String address, String key, String value) {
        if (address == null || key == null || value == null) {
            Slog.w(TAG, "updateCacheList: parameter is null");
            return;
        }

        // getCacheValue upper-cases too, so callers may pass either case and still meet the same
        // entries.
        address = address.toUpperCase();
        boolean hit = false;
        try {
            if (mCacheDeviceList.size() > 0) {
                Iterator iterator = mCacheDeviceList.iterator();
                while(iterator.hasNext()) {
                    JSONObject mJsonObj = (JSONObject)iterator.next();
                    if (mJsonObj != null && !mJsonObj.isNull(KEY_ADDRESS)) {
                        String mJsonObject_Address = mJsonObj.getString(KEY_ADDRESS);
                        // Every matching entry that holds key is overwritten, not just the first
                        // one.
                        if (mJsonObject_Address.equals(address) && !mJsonObj.isNull(key)) {
                            mJsonObj.put(key, value);
                            hit = true;
                        }
                    } else {
                        // Removal goes through the iterator so the loop can keep going over the
                        // same list.
                        iterator.remove();
                    }
                }
            }

            // hit stays false on an empty list, so a new entry is appended whenever no existing
            // entry was updated.
            if (!hit || mCacheDeviceList.size() == 0) {
                JSONObject mJsonObj = new JSONObject();
                mJsonObj.put("addr", address).put(key, value);
                if (mJsonObj != null) {
                    mCacheDeviceList.add(mJsonObj);
                }
            }
        }
        catch (JSONException jsonex) {
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of key from the first entry, in list order, whose address matches and
     * which holds key. It returns null when nothing matches, on a JSON error, or when address is
     * null: toUpperCase then throws NullPointerException, which is caught and printed.
     */
    public synchronized String getCacheValue(String address, String key) {
        try {
            address = address.toUpperCase();

            if (mCacheDeviceList.size() > 0) {
                Iterator iterator = mCacheDeviceList.iterator();
                while(iterator.hasNext()) {
                    JSONObject mJsonObj = (JSONObject)iterator.next();
                    if (mJsonObj != null && !mJsonObj.isNull(KEY_ADDRESS)) {
                        String mJsonObject_Address = mJsonObj.getString(KEY_ADDRESS);
                        if (mJsonObject_Address.equals(address) && !mJsonObj.isNull(key)) {
                            String mValue = mJsonObj.getString(key);
                            return mValue;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }

            return null;
        }
        catch (JSONException jsonex) {
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes {"op_bluetooth_device_cache":[...entries]} to the file in UTF-8, replacing the old
     * file. An empty list returns before touching the file, so the previous contents stay. IO
     * errors are printed and JSON errors are swallowed, so callers never see a failure.
     */
    public synchronized void flush() {
        Slog.d(TAG, "flush");

        BufferedWriter bw = null;
        try {
            if (mCacheDeviceList.size() <= 0)
                return;

            // The array wraps the same entry objects that the list holds.
            JSONArray mJsonArray = new JSONArray(mCacheDeviceList);
            JSONObject mJsonRoot = new JSONObject();
            mJsonRoot.put("op_bluetooth_device_cache", mJsonArray);

            File traceFile = new File(onDevice(TRACE_FILENAME));
            // The old file is deleted and an empty one created before the new text is written.
            if (traceFile.exists()) traceFile.delete();
            traceFile.createNewFile();

            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(traceFile), "UTF-8"));
            bw.write(mJsonRoot.toString());
            bw.flush();
        }
        catch (FileNotFoundException ex) {ex.printStackTrace();}
        catch (IOException ex) {ex.printStackTrace();}
        catch (JSONException ex) {}
        finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return;
    }

    /**
     * Builds one numbered block per bonded device, counting from 0. Cached values fill in class,
     * battery, codec and link details that the live device object does not give here. The cached
     * getCacheValue reads are synchronized, but this method itself is not.
     */
    public String dump() {
        BluetoothDevice device;
        StringBuilder msb = new StringBuilder();

        if (mAdapter == null) return msb.toString();

        msb.append("Bonded Device Info\n");
        msb.append("-----------------------------------\n");

        int count = 0;
        /* Bonded Device */
        Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (Iterator<BluetoothDevice> iter = pairedDevices.iterator(); iter.hasNext();) {
                device = iter.next();
                String mOUI = "UNKNOW";
                String addr = device.getAddress();
                OpConnectivityUtils mOpConnectivityUtils = OpConnectivityUtils.getInstance();
                if (mOpConnectivityUtils != null) {
                    mOUI = mOpConnectivityUtils.ouiToString(addr);
                }
                msb.append("ID          : " + Integer.toString(count) + "\n");
                msb.append("Name        : " + device.getName() + "\n");
                // Shows only the first 8 characters of the address, the first three octets such as
                // "AA:BB:CC", followed by the encrypted full address on the next line.
                msb.append("Address     : " + addr.substring(0, 8) + ":xx:xx:xx" + "\n");
                msb.append("Encrypted   : " + OpBluetoothUtils.addrEncrypt(addr) + "\n");
                if (OpBluetoothCarkitIdentification.isCarkit(device)) {
                    msb.append("Model       : " + "CAR" + "\n");
                } else {
                    msb.append("Model       : " + "NONE" + "\n");
                }
                msb.append("OUI         : " + mOUI + "\n");
                String mClass = getCacheValue(addr, KEY_CLASS);
                // The live class is used while connected or when nothing is cached; otherwise the
                // cached class string is printed.
                if (device.isConnected() || mClass == null) {
                    msb.append("Class       : 0x" + (device.getBluetoothClass() != null ? device.getBluetoothClass().toString() : "0") + "\n");
                } else {
                    msb.append("Class       : 0x" + mClass + "\n");
                }
                msb.append("Type        : " + OpBluetoothUtils.nameforDeviceType(device.getType()) + "\n");
                String uuids = getProfileList(device);
                msb.append("UUIDs       : " + uuids + "\n");
                String mbat = getCacheValue(addr, KEY_BATTERY);
                // Prints -1 when the live level is -1 or nothing is cached; otherwise it prints
                // the cached value, not the live level.
                if (device.getBatteryLevel() == -1 || mbat == null) {
                    msb.append("Battery     : " + -1 + "\n");
                } else {
                    msb.append("Battery     : " + mbat + "\n");
                }

                if (device.isConnected()) {
                    msb.append("State       : " + "Connected" + "\n");
                } else {
                    msb.append("State       : " + "Disconnected" + "\n");
                }

                String a2dpActive = getCacheValue(addr, KEY_A2DP_ACTIVE);
                // Active-role lines appear only while connected, whereas the codec lines below
                // appear whenever values are cached.
                if (a2dpActive != null && device.isConnected()) {
                    msb.append("A2DP Active : " + a2dpActive + "\n");
                }
                String hfpActive = getCacheValue(addr, KEY_HFP_ACTIVE);
                if (hfpActive != null && device.isConnected()) {
                    msb.append("HFP Active  : " + hfpActive + "\n");
                }
                String remote_codec = getCacheValue(addr, KEY_REMOTE_CODEC);
                if (remote_codec != null) {
                    msb.append("Remote Codec: " + remote_codec + "\n");
                }
                String codec = getCacheValue(addr, KEY_CODEC);
                String samp_rate = getCacheValue(addr, KEY_SAMPLE_RATE);
                String channel_mode = getCacheValue(addr, KEY_CHANNEL_MODE);
                String bits_per_sample = getCacheValue(addr, KEY_BITS_PER_SAMPLE);
                // Printed only when all four parts are cached, in the order
                // codec/rate/bits/channel mode.
                if (codec != null && samp_rate != null && channel_mode != null && bits_per_sample != null) {
                    msb.append("Select Codec: " + codec + "/" + samp_rate + "/" + bits_per_sample + "/" + channel_mode + "\n");
                }
                String hfp_codec = getCacheValue(addr, KEY_HFP_CODEC);
                if (hfp_codec != null) {
                    msb.append("HFP Codec   : " + hfp_codec + "\n");
                }
                String lmp_ver = getCacheValue(addr, KEY_LMP_VER);
                String lmp_subver = getCacheValue(addr, KEY_LMP_SUBVER);
                String manu_id = getCacheValue(addr, KEY_MANU_ID);
                if (lmp_ver != null && lmp_subver != null && manu_id != null) {
                    // parseInt needs the cached lmp_ver to be a decimal integer; any other value
                    // throws NumberFormatException out of dump.
                    msb.append("LMP Ver     : " + OpBluetoothUtils.nameForLmpVersion(Integer.parseInt(lmp_ver)) + " (sub:" + lmp_subver + ")" + "\n");
                    msb.append("Manufacturer: " + manu_id + "\n");
                }
                msb.append("\n");
                count++;
            }
        }

        return msb.toString();
    }

    /**
     * Tests the device's UUIDs against a fixed list and appends a name plus a trailing space for
     * each match, in the order below. For example, a device with A2DP sink and HFP UUIDs gives
     * "AUDIO_SINK HFP ". It returns an empty string when nothing matches.
     */
    public String getProfileList(BluetoothDevice device) {
        String winner = "";
        ParcelUuid[] mUuids = device.getUuids();

        if (ArrayUtils.contains(mUuids, BluetoothUuid.A2DP_SINK)) {
            winner += "AUDIO_SINK ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.A2DP_SOURCE)) {
            winner += "AUDIO_SOURCE ";
        }


        if (ArrayUtils.contains(mUuids, BluetoothUuid.ADV_AUDIO_DIST)) {
            winner += "A2DP ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.HSP)) {
            winner += "HSP ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.HSP_AG)) {
            winner += "HSP_AG ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.HFP)) {
            winner += "HFP ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.HFP_AG)) {
            winner += "HFP_AG ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.AVRCP_CONTROLLER)) {
            winner += "AVRCP_CONTROLLER ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.AVRCP_TARGET)) {
            winner += "AVRCP_TARGET ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.OBEX_OBJECT_PUSH)) {
            winner += "OPP ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.HID)) {
            winner += "HID ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.HOGP)) {
            winner += "HOGP ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.PANU)) {
            winner += "PANU ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.NAP)) {
            winner += "NAP ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.BNEP)) {
            winner += "BNEP ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.PBAP_PCE)) {
            winner += "PBAP_PCE ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.PBAP_PSE)) {
            winner += "PBAP_PSE ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.MAP)) {
            winner += "MAP ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.MNS)) {
            winner += "MNS ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.MAS)) {
            winner += "MAS ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.SAP)) {
            winner += "SAP ";
        }

        if (ArrayUtils.contains(mUuids, BluetoothUuid.HEARING_AID)) {
            winner += "HEARING_AID ";
        }

        return winner;
    }

}
