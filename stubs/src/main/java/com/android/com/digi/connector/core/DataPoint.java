/*
 * Stand-in for the cloud connector library (com.android.com.digi.connector), see CloudConnector: a
 * value of a data stream with its type, timestamp, description, quality and location. With
 * useSystemTime on, a point without a timestamp takes the device's time when it is made.
 */
package com.android.com.digi.connector.core;

import com.android.com.digi.connector.core.system.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DataPoint {
    private static volatile boolean systemTime;

    private final String type;
    private final String value;
    private final DataStream stream;
    private final String timestamp;
    private final String description;
    private final Integer quality;
    private final Location location;

    public static void useSystemTime(boolean use) {
        systemTime = use;
    }

    public DataPoint(int data, DataStream stream) {
        this(data, stream, null, null, null, null);
    }

    public DataPoint(long data, DataStream stream) {
        this(data, stream, null, null, null, null);
    }

    public DataPoint(float data, DataStream stream) {
        this(data, stream, null, null, null, null);
    }

    public DataPoint(int data, DataStream stream, String timestamp, String description, Integer quality, Location location) {
        this("INTEGER", String.valueOf(data), stream, timestamp, description, quality, location);
    }

    public DataPoint(long data, DataStream stream, String timestamp, String description, Integer quality, Location location) {
        this("LONG", String.valueOf(data), stream, timestamp, description, quality, location);
    }

    public DataPoint(float data, DataStream stream, String timestamp, String description, Integer quality, Location location) {
        this("FLOAT", String.valueOf(data), stream, timestamp, description, quality, location);
    }

    public DataPoint(double data, DataStream stream, String timestamp, String description, Integer quality, Location location) {
        this("DOUBLE", String.valueOf(data), stream, timestamp, description, quality, location);
    }

    public DataPoint(String data, DataStream stream, String timestamp, String description, Integer quality, Location location) {
        this("STRING", data, stream, timestamp, description, quality, location);
    }

    public DataPoint(byte[] data, DataStream stream, String timestamp, String description, Integer quality, Location location) {
        this("BINARY", Base64.getEncoder().encodeToString(data), stream, timestamp, description, quality, location);
    }

    DataPoint(String type, String value, DataStream stream, String timestamp, String description, Integer quality,
            Location location) {
        this.type = type;
        this.value = value;
        this.stream = stream;
        this.timestamp = (timestamp == null || timestamp.isEmpty()) && systemTime ? now() : timestamp;
        this.description = description;
        this.quality = quality;
        this.location = location;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The point as the connector sends it. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject()
                .put("stream", stream.getId())
                .put("units", stream.getUnits())
                .put("bind_to", new JSONArray(stream.getBindTo()))
                .put("type", type)
                .put("value", value);
        if (timestamp != null && !timestamp.isEmpty()) {
            json.put("timestamp", timestamp);
        }
        if (description != null && !description.isEmpty()) {
            json.put("description", description);
        }
        if (quality != null) {
            json.put("quality", quality);
        }
        if (location != null) {
            json.put("location", location.toString());
        }
        return json;
    }
}
