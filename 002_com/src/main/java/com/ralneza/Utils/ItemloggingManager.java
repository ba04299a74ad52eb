package com.ralneza.Utils;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The logging items of LoggingControl.xml: one <item name="..." value="..."/> a row. A value is
 * "on" (state 1), "off" (state 0), a number (UploadTime 2350, Packfreq ...) or a string (the brand
 * item, named by ro.product.device, holds the brand thresholds "512,513,514,515,516" in that
 * order). A missing item reads as -1. Changes are written back to files/LoggingControl.xml.
 */
public final class ItemloggingManager {
    private static final String TAG = "ItemloggingManager";
    private static ItemloggingManager sInstance;

    HashMap<String, String> mLoggingList = new HashMap<>();

    private ItemloggingManager() {
    }

    public static synchronized ItemloggingManager getInstance() {
        if (sInstance == null) {
            sInstance = new ItemloggingManager();
        }
        return sInstance;
    }

    /** Loads the items of the file; false when it is missing, unreadable or holds none. */
    public synchronized boolean InitLoggingList(String path) {
        HashMap<String, String> list = GetLoggingList(path);
        if (list.isEmpty()) {
            Log.e(TAG, "no logging items in " + path);
            return false;
        }
        mLoggingList = list;
        return true;
    }

    /** The items of the file, name to value; empty when it can't be read. */
    public HashMap<String, String> GetLoggingList(String path) {
        HashMap<String, String> list = new HashMap<>();
        File file = new File(path);
        if (!file.exists()) {
            return list;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    if (name != null && value != null) {
                        list.put(name, value);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bad logging list " + path, e);
            list.clear();
        }
        return list;
    }

    public synchronized int GetLoggingItemSize() {
        return mLoggingList.size();
    }

    public synchronized void ClearLoggingList() {
        mLoggingList.clear();
    }

    /** 1 for "on", 0 for "off", the number of a numeric item, else -1. */
    public synchronized int GetLoggingItemState(String name) {
        String value = mLoggingList.get(name);
        if (value == null) {
            return -1;
        }
        if (value.equalsIgnoreCase("on")) {
            return 1;
        }
        if (value.equalsIgnoreCase("off")) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** State 1 is stored as "on", 0 as "off", others as the number. */
    public boolean SetLoggingItemState(String name, int state) {
        return SetStringLoggingItemState(name, state == 1 ? "on" : state == 0 ? "off" : String.valueOf(state));
    }

    public synchronized boolean SetStringLoggingItemState(String name, String value) {
        mLoggingList.put(name, value);
        return save();
    }

    /** Changes the state while charging only: kept in memory, the file keeps the saved one. */
    public synchronized void SetLoggingItemStateOnCharging(String name, int state) {
        mLoggingList.put(name, state == 1 ? "on" : state == 0 ? "off" : String.valueOf(state));
    }

    /** A brand threshold by its id (PwlConst.BRANDCONFIG); 0 when it is not set. */
    public int GetBrandLoggingItemInt(int id) {
        return (int) GetBrandLoggingItemDouble(id);
    }

    public synchronized double GetBrandLoggingItemDouble(int id) {
        String brand = mLoggingList.get(PwlConst.LOGGINGITEMS.BRAND);
        if (brand == null) {
            return 0;
        }
        String[] values = brand.split(",");
        int index = id - PwlConst.BRANDCONFIG_BASE;
        try {
            return index >= 0 && index < values.length ? Double.parseDouble(values[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The device's own CPU temperature file, or null for the platform's. */
    public synchronized String GetCPUVirtualFileItem() {
        return mLoggingList.get(PwlConst.LOGGINGITEMS.CPU_TEMP_VIRTUAL_FILE);
    }

    private boolean save() {
        File file = new File(PwlConst.PATHNAME.LOGGING_ITEM_PATH, "LoggingControl.xml");
        file.getParentFile().mkdirs();
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<LoggingControl>\n");
        for (Map.Entry<String, String> e : new TreeMap<>(mLoggingList).entrySet()) {
            sb.append("    <item name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue())
                    .append("\"/>\n");
        }
        sb.append("</LoggingControl>\n");
        try (FileWriter out = new FileWriter(file)) {
            out.write(sb.toString());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "can't save " + file, e);
            return false;
        }
    }
}
