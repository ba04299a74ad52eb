/*
 * Decides whether a remote Bluetooth device is a car kit and keeps its answers in two JSON-backed
 * lists. The constructor loads three things: a read-only set of names from a system config file,
 * the user's explicit choices, and a cache of earlier automatic verdicts. isCarkit checks the user
 * list first, then the cache. Only when neither has the address does it inspect the device's
 * Bluetooth class, address prefix and the name set, and it stores that verdict in the cache.
 * addCarkit and removeCarkit record user overrides and, like close, rewrite both data files
 * through flush. After construction the lists are touched only inside synchronized methods or from
 * flush, which those methods call.
 */
package com.ixlalor.android.server;

import static com.ixlalor.android.server.DevicePaths.onDevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.SystemProperties;
import android.util.Slog;

import com.ixlalor.android.server.context.IOneplusContextStub;
import com.ixlalor.android.server.context.OneplusContextStub;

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
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpBluetoothCarkitIdentification
    implements IOpBluetoothCarkitIdentification {


    private static final String TAG =
        OpBluetoothCarkitIdentification.class.getSimpleName();
    /**
     * Debug logging is switched on by the persist.debug.bluetooth.carkit.identification system
     * property. It is read once when the class loads, so changing it later has no effect until the
     * process restarts.
     */
    private static final boolean DBG =
        SystemProperties.getBoolean("persist.debug.bluetooth.carkit.identification", false);

    /**
     * Fetched in the constructor and fetched again by isCarkit while still null, since the default
     * adapter can be null on hardware without Bluetooth.
     */
    private BluetoothAdapter mAdapter = null;
    /**
     * Both lists hold JSONObject entries with name, addr and iscarkit keys. mUserList carries the
     * user's explicit choices, which win over everything. mCacheList carries verdicts isCarkit
     * reached by itself. Each list reaches disk only when flush runs.
     */
    List mUserList, mCacheList;
    /**
     * Device names from the system config file. A name here marks a device as a car kit only when
     * its class already points to a headset-like or uncategorized device.
     */
    private Set<String> china_names = new TreeSet<String>();
    private Set<String> cache_device = new TreeSet<String>();

    private String CHINA_CARKIT_CONFIG_PATH            = "/system/etc/bluetooth/china_carkit.json";
    private String USER_CARKIT_BACKUP_PATH             = "/data/misc/carkit_user.json";
    private String CACHE_CARKIT_PATH                   = "/data/misc/carkit_cache.json";
    /**
     * Keeps bits 2 to 12 of the class of device, so the result holds the major class as well as
     * the minor one. That is why it can be compared directly with constants such as
     * AUDIO_VIDEO_CAR_AUDIO, which also carry their major bits.
     */
    private int MINOR_DEVICE_CLASS_BITMASK             = 0x1FFC;

    public OpBluetoothCarkitIdentification() {
        Slog.i(TAG, "Constructer");
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mUserList = new ArrayList();
        mCacheList = new ArrayList();
        // Each read leaves its list or set empty when the file is missing or its root JSON cannot
        // be parsed, so a fresh install starts with no overrides and no cache.
        readLocalConfig();
        readUserConfig();
        readCacheConfig();
    }

    private void readLocalConfig() {
        if (DBG) Slog.d(TAG, "Read Local Config");
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            File file = new File(onDevice(CHINA_CARKIT_CONFIG_PATH));
            if (!file.exists()) {
                return;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file)));
            String data = null;
            // Lines are joined without separators, which is harmless for JSON since newlines only
            // act as whitespace there.
            while ((data = bufferedReader.readLine()) != null) {
                stringBuilder.append(data);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject mJsonRoot = null;
            JSONObject mJsonline = null;
            // An empty or malformed file throws JSONException here and leaves china_names empty.
            // An entry without a name stops the loop at that entry, keeping the names already
            // added.
            mJsonRoot = new JSONObject(stringBuilder.toString());
            JSONArray mJsonArray = mJsonRoot.getJSONArray("bluetooth_name");
            for (int i = 0; i < mJsonArray.length(); i++) {
                mJsonline = mJsonArray.getJSONObject(i);
                china_names.add(mJsonline.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DBG) Slog.d(TAG, "Read Local Config Succeed!");
    }
    private synchronized void readUserConfig() {
        if (DBG) Slog.d(TAG, "Read User Config");
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Appends to mUserList rather than replacing it, so it relies on being called once, on
            // the fresh list made by the constructor.
            File file = new File(onDevice(USER_CARKIT_BACKUP_PATH));
            if (!file.exists()) {
                return;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file)));
            String data = null;
            while ((data = bufferedReader.readLine()) != null) {
                stringBuilder.append(data);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject mJsonRoot = null;
            JSONArray mJsonUserArray;
            mJsonRoot = new JSONObject(stringBuilder.toString());
            // Each array element is stored as the parser produced it, normally a JSONObject; later
            // scans cast every element to JSONObject.
            mJsonUserArray = mJsonRoot.getJSONArray("op_carkit");
            System.out.println(mJsonRoot.toString());
            for (int i = 0; i < mJsonUserArray.length(); i++) {
                if(mJsonUserArray.get(i) != null) {
                    mUserList.add(mJsonUserArray.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DBG) Slog.d(TAG, "Read User Config Succeed!");
    }
    private synchronized void readCacheConfig() {
        if (DBG) Slog.d(TAG, "Read Cache Config");
        BufferedReader bufferedReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            File file = new File(onDevice(CACHE_CARKIT_PATH));
            if (!file.exists()) {
                return;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file)));
            String data = null;
            while ((data = bufferedReader.readLine()) != null) {
                stringBuilder.append(data);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject mJsonRoot = null;
            JSONArray mJsonArray;
            mJsonRoot = new JSONObject(stringBuilder.toString());
            mJsonArray = mJsonRoot.getJSONArray("op_carkit_cache");
            System.out.println(mJsonRoot.toString());
            // The cache list is replaced only after the root and array have parsed, so a bad file
            // keeps the empty list set by the constructor.
            mCacheList = new ArrayList();
            for (int i = 0; i < mJsonArray.length(); i++) {
                if(mJsonArray.get(i) != null) {
                    mCacheList.add(mJsonArray.get(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
        if (DBG) Slog.d(TAG, "Read Cache Config Succeed!");
    }
    /**
     * Keeps at most one cache entry per address: matching, null and addr-less entries are dropped
     * before the new verdict yon is appended. The change stays in memory until the next flush. A
     * verdict reached by isCarkit alone therefore survives a restart only if addCarkit,
     * removeCarkit or close runs afterwards.
     */
    private synchronized void updateCacheList(String name, String addr, boolean yon) {
        if (DBG) Slog.d(TAG, "Update cache list: name: " + name + ", addr: " + addr + ", yon: " + yon);
        if(addr == null || name == null) {
            Slog.w(TAG, "updateCacheList: address or name is null");
            return;
        }
        try {
            JSONObject mJsonLine;
            Iterator it = mCacheList.iterator();
            while(it.hasNext()) {
                mJsonLine = (JSONObject)it.next();
                if(mJsonLine != null) {
                    // isNull is true both for a missing key and for a JSON null, so such entries
                    // are purged in the same pass.
                    if(!mJsonLine.isNull("addr")) {
                        String mAddr = mJsonLine.getString("addr");
                        if(mAddr.equals(addr)) {
                            it.remove();
                        }
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }

            mJsonLine = new JSONObject();
            mJsonLine.put("name", name)
                .put("addr", addr)
                .put("iscarkit", yon);
            if (mJsonLine != null) {
                mCacheList.add(mJsonLine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return;
    }
    /**
     * Whether device is a car kit, as the registry's identification decides; this is what the
     * Bluetooth adapter's isCarkit(device) answers. False while none is registered.
     */
    public static boolean isCarkit(BluetoothDevice device) {
        OpBluetoothCarkitIdentification identification = (OpBluetoothCarkitIdentification)
                OneplusContextStub.queryInterface(IOneplusContextStub.EStubType.oneplus_carkit_identification);
        // The registered object is cast to this class, and the device's name and address supply
        // the two keys the instance method needs.
        return identification != null && identification.isCarkit(device.getName(), device.getAddress());
    }

    /**
     * Answers in three stages and returns at the first stage that knows the address: the user
     * list, then the cache list, then the device's class. Addresses are compared as exact strings,
     * so letter case must match what was stored. A null name or address gives false without
     * touching any list.
     */
    public synchronized boolean isCarkit(String name, String addr) {
        if (DBG) Slog.d(TAG, "isCarkit, name: " + name + ", address: " + addr);
        if(addr == null || name == null) {
            Slog.w(TAG, "isCarkit: Address or name is null");
            return false;
        }
        try {
            JSONObject mJsonLine;
            String mAddr;
            boolean result;
            // A user entry decides the answer outright, including a false written by removeCarkit.
            // If an entry lacks addr or iscarkit, getString or getBoolean throws JSONException.
            // That ends this scan and moves on to the cache.
            Iterator it = mUserList.iterator();
            while (it.hasNext()) {
                mJsonLine = (JSONObject)it.next();
                if(mJsonLine != null) {
                    mAddr = mJsonLine.getString("addr");
                    if(mAddr == null) {
                        it.remove();
                    } else if(mAddr.equals(addr)) {
                        result = mJsonLine.getBoolean("iscarkit");
                        if(result)  return true;
                        else        return false;
                    }
                } else {
                    it.remove();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            JSONObject mJsonLine;
            String mAddr;
            boolean result;
            // Same scan over the cache. A hit returns the verdict stored by an earlier class-based
            // decision without querying the adapter again.
            Iterator it = mCacheList.iterator();
            while (it.hasNext()) {
                mJsonLine = (JSONObject)it.next();
                if(mJsonLine != null) {
                    mAddr = mJsonLine.getString("addr");
                    if(mAddr == null) {
                        it.remove();
                    } else if(mAddr != null) {
                        if(mAddr.equals(addr)) {
                            result = mJsonLine.getBoolean("iscarkit");
                            if(result)  return true;
                            else        return false;
                        }
                    }
                } else {
                    it.remove();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Retried here because the adapter may have been unavailable when the constructor ran.
        if(mAdapter == null)
            mAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mAdapter == null) {
            Slog.e(TAG, "Cannot get bluetooth adapter");
            return false;
        }
        // getRemoteDevice rejects an address that is not in valid colon-separated form with
        // IllegalArgumentException, which this method does not catch.
        BluetoothDevice mDevice = mAdapter.getRemoteDevice(addr);
        if(mDevice == null) {
            Slog.e(TAG, "Cannot get bluetooth device");
            return false;
        }
        /* read bluetooth class from device*/
        BluetoothClass mBluetoothClass = mDevice.getBluetoothClass();
        if(mBluetoothClass == null) {
            Slog.w(TAG, "Cannot get bluetooth class");
            return false;
        }
        int deviceClass = mBluetoothClass.getDeviceClass();
        // Example: a class value of 0x240420 masks to 0x0420, which equals AUDIO_VIDEO_CAR_AUDIO.
        // The device then counts as a car kit at once and no cache entry is written.
        int minorDeviceClass = deviceClass & MINOR_DEVICE_CLASS_BITMASK;
        if(DBG) Slog.d(TAG, "iscarkit name: " + name + ", add: " + addr + ", class: " + deviceClass + ", minor class: " + minorDeviceClass);
        // Headphones, wearable headsets, hands-free units and devices with an uncategorized major
        // class go on to the vendor and name checks. Every other class returns false without
        // caching.
        if(minorDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO){
            return true;
        } else if(minorDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
            minorDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
            minorDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
            mBluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED) {
            // Builds the 24-bit vendor prefix from the first three address octets. For
            // 00:1A:2B:3C:4D:5E, substring gives 00:1A:2B, stripping colons gives 001A2B, and
            // Integer.decode of 0x001A2B yields 6699.
            String mOUIString = "0x" + addr.substring(0, 8).replaceAll(":", "");
            int mOUI = Integer.decode(mOUIString);
            // A vendor match or a name from the system set makes it a car kit. Either way the
            // verdict is cached, so the next call for this address stops at the cache stage.
            if(OpBluetoothCarkitVendor.isCarkitVendor(mOUI, name)) {
                updateCacheList(name, addr, true);
                return true;
            } else if(china_names.contains(name)) {
                updateCacheList(name, addr, true);
                return true;
            } else {
                updateCacheList(name, addr, false);
                return false;
            }
        }
         return false;
    }
    /**
     * Records the user's choice that addr is a car kit. Any earlier user entry for the address is
     * dropped, a new one with iscarkit true is appended, and both files are rewritten. A null
     * address returns before anything is changed or written.
     */
    public synchronized void addCarkit(String name, String addr) {
        if (DBG) Slog.d(TAG, "addcarkit name: " + name + " add: " + addr);
        if(addr == null) {
            Slog.w(TAG, "addCarkit: address is null");
            return;
        }
        try {
            JSONObject mJsonLine;
            Iterator it = mUserList.iterator();
            while(it.hasNext()) {
                mJsonLine = (JSONObject)it.next();
                if(mJsonLine != null) {
                    String mAddr = mJsonLine.getString("addr");
                    if(mAddr == null) {
                        it.remove();
                    } else if(mAddr.equals(addr)) {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }

            mJsonLine = new JSONObject();
            mJsonLine.put("name", name)
                .put("addr", addr)
                .put("iscarkit", true);
            if (mJsonLine != null) {
                mUserList.add(mJsonLine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        flush();
        return;
    }
    /**
     * Records that addr is not a car kit, which overrides any cache entry or class-based answer
     * because isCarkit checks the user list first. With a null name or address no override entry
     * is added. Entries matching a non-null address are still removed, and flush runs in every
     * case.
     */
    public synchronized void removeCarkit(String name, String addr) {
        if (DBG) Slog.d(TAG, "removecarkit name: " + name + " add: " + addr);
        try {
            JSONObject mJsonLine;
            Iterator it = mUserList.iterator();
            while(it.hasNext()) {
                mJsonLine = (JSONObject)it.next();
                if(mJsonLine != null) {
                    String mAddr = mJsonLine.getString("addr");
                    if(mAddr == null) {
                        it.remove();
                    } else if(mAddr.equals(addr)) {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }

            mJsonLine = new JSONObject();
            if(name != null && addr != null) {
                mJsonLine.put("name", name)
                    .put("addr", addr)
                    .put("iscarkit", false);
                mUserList.add(mJsonLine);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        flush();
        return;
    }

    /**
     * Serialises each list under its root key and overwrites its file, user list first, then
     * cache. The two writes are independent: a failure in the first is logged and the second still
     * runs. flush is not synchronized itself and is called only from synchronized methods, which
     * hold the lock while the lists are read.
     */
    private void flush() {
        if (DBG) Slog.d(TAG, "flush");
        BufferedWriter bufferedWriter = null;
        try {
            JSONObject mJsonRoot = null;
            // Wrapping the list puts every JSONObject entry into the array as is, so the file
            // round-trips through readUserConfig with the same name, addr and iscarkit keys.
            JSONArray mJsonArray    = new JSONArray(mUserList);
            mJsonRoot = new JSONObject();
            mJsonRoot.put("op_carkit", mJsonArray );
            File file = new File(onDevice(USER_CARKIT_BACKUP_PATH));
            if(file.exists()) {
                file.delete();
            }
            file.createNewFile();
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(file), "UTF-8"));
            bufferedWriter.write(mJsonRoot.toString());
            bufferedWriter.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        try {
            JSONObject mJsonRoot = null;
            JSONArray mJsonArray    = new JSONArray(mCacheList);
            mJsonRoot = new JSONObject();
            mJsonRoot.put("op_carkit_cache", mJsonArray );
            File file = new File(onDevice(CACHE_CARKIT_PATH));
            if(file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // bufferedWriter still refers to the first, already closed writer until it is
            // reassigned here. If this write fails before reassignment, the finally block closes
            // that writer again, which BufferedWriter treats as a no-op.
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(file), "UTF-8"));
            bufferedWriter.write(mJsonRoot.toString());
            bufferedWriter.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return;
    }

    /**
     * Persists both lists, so cache verdicts gathered by isCarkit reach disk through this call
     * even when the user changed nothing.
     */
    public synchronized void close() {
        Slog.i(TAG, "close");
        flush();
    }
}
