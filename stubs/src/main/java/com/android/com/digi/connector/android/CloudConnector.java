/*
 * Stand-in for the cloud connector library (com.android.com.digi.connector), which links a device
 * to a remote management server; the library is not served by any registry. This one keeps the
 * library's API and does its work over a plain line protocol on TCP, with the server that the
 * "url" parameter (host:port) names: the project's connector_config and the tests point it at this
 * machine. Binary fields are Base64. The device opens with "CONNECT <device id>" and the server
 * answers "OK" (else the reason). The device then sends "DATA <JSON array of points>", which the
 * server answers with "ACK" or "NAK <reason>". The server sends requests, each answered with
 * "REPLY <data>" or "FAIL <reason>":
 *   REQUEST|BINREQUEST <target> <data>       a device request (text or binary)
 *   RCI_DESCRIPTOR, RCI_GET <group> <index> <setting>, RCI_SET <group> <index> <setting> <value>
 *   FW_START <target> <size> <file name>, FW_DATA <chunk>, FW_END, FW_ABORT <reason>, FW_VERSION <target>
 *   FS_LS|FS_GET|FS_RM <path>, FS_PUT <path> <data>, REBOOT
 * Firmware target N takes file names matching the regex of the "firmware_target_N" parameter
 * ("regex;directory"); its directory lies under the root that program.root names (unset on a device).
 */
package com.android.com.digi.connector.android;

import com.android.com.digi.connector.IPlatformCustomization;
import com.android.com.digi.connector.android.firmware.IAndroidFirmwareImplementation;
import com.android.com.digi.connector.android.rci.IAndroidRCIExtension;
import com.android.com.digi.connector.core.BinaryDataPoint;
import com.android.com.digi.connector.core.DataPoint;
import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.events.DataPointEvent;
import com.android.com.digi.connector.core.events.EventsListener;
import com.android.com.digi.connector.core.facilities.firmware.FirmwareTarget;
import com.android.com.digi.connector.core.facilities.messaging.IDeviceRequestListener;
import com.android.com.digi.connector.core.preferences.IConnectorPreferences;
import com.android.com.digi.connector.facilities.messaging.FileSystemManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudConnector {
    private static final int CONNECT_TIMEOUT = 10000;

    private final IPlatformCustomization platform;
    private final IAndroidRCIExtension rci;
    private final IAndroidFirmwareImplementation firmware;
    private final FileSystemManager fileSystem;
    private final List<EventsListener> eventsListeners = new CopyOnWriteArrayList<>();
    private volatile IDeviceRequestListener requestListener;
    private volatile boolean starting;
    private Socket socket;
    private PrintWriter out;

    public CloudConnector(IPlatformCustomization platform, IAndroidRCIExtension rci,
            IAndroidFirmwareImplementation firmware, FileSystemManager fileSystem) {
        this.platform = platform;
        this.rci = rci;
        this.firmware = firmware;
        this.fileSystem = fileSystem;
    }

    public void registerEventsListener(EventsListener listener) {
        eventsListeners.add(listener);
    }

    public void registerDeviceRequestListener(IDeviceRequestListener listener) {
        requestListener = listener;
    }

    public synchronized boolean isConnected() {
        return socket != null;
    }

    public boolean isStarting() {
        return starting;
    }

    /** Connects to the server; the result comes as a connection event. */
    public void start() {
        starting = true;
        Socket s = new Socket();
        try {
            IConnectorPreferences preferences = platform.getConnectorPreferences();
            String url = preferences.readParameter("url");
            int colon = url == null ? -1 : url.lastIndexOf(':');
            if (colon < 0) {
                throw new IOException("No server address (host:port) in parameter 'url': " + url);
            }
            s.connect(new InetSocketAddress(url.substring(0, colon), Integer.parseInt(url.substring(colon + 1))),
                    CONNECT_TIMEOUT);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter writer = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
            writer.println("CONNECT " + preferences.getDeviceID());
            String answer = in.readLine();
            if (!"OK".equals(answer)) {
                throw new IOException("Server refused the connection: " + answer);
            }
            synchronized (this) {
                socket = s;
                out = writer;
            }
            starting = false;
            notifyConnection(new ConnectionEvent(ConnectionEvent.CONNECTED));
            Thread reader = new Thread(() -> read(s, in), "CloudConnector");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException | RuntimeException e) {
            starting = false;
            close(s);
            notifyConnection(new ConnectionEvent.ConnectionErrorEvent(String.valueOf(e.getMessage())));
        }
    }

    /** Closes the connection; a disconnection event follows. */
    public void stop() {
        Socket s;
        synchronized (this) {
            s = socket;
            socket = null;
            out = null;
        }
        if (s != null) {
            close(s);
            notifyConnection(new ConnectionEvent(ConnectionEvent.DISCONNECTED));
        }
    }

    public void sendDataPoint(List<DataPoint> dataPoints) {
        JSONArray points = new JSONArray();
        try {
            for (DataPoint point : dataPoints) {
                points.put(point.toJson());
            }
        } catch (JSONException e) {
            notifyDataPoint(new DataPointEvent(1, e.getMessage()));
            return;
        }
        if (!send("DATA " + points)) {
            notifyDataPoint(new DataPointEvent(1, "Not connected"));
        }
    }

    public void sendBinaryDataPoint(BinaryDataPoint dataPoint) {
        List<DataPoint> points = new ArrayList<>();
        points.add(dataPoint);
        sendDataPoint(points);
    }

    private synchronized boolean send(String line) {
        if (out == null) {
            return false;
        }
        out.println(line);
        return true;
    }

    private void read(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.equals("ACK")) {
                    notifyDataPoint(new DataPointEvent(0, "Data points uploaded"));
                } else if (line.startsWith("NAK")) {
                    notifyDataPoint(new DataPointEvent(1, line.substring(3).trim()));
                } else {
                    send(answer(line.split(" ", -1)));
                }
            }
        } catch (IOException e) {
            // The connection is gone; handled below.
        }
        boolean dropped;
        synchronized (this) {
            dropped = socket == s;
            if (dropped) {
                socket = null;
                out = null;
            }
        }
        if (dropped) {
            close(s);
            notifyConnection(new ConnectionEvent(ConnectionEvent.DISCONNECTED));
        }
    }

    private String answer(String[] request) {
        try {
            switch (request[0]) {
                case "REQUEST":
                    return reply(requestListener.handleDeviceRequest(request[1], text(request[2])));
                case "BINREQUEST":
                    return reply(requestListener.handleDeviceRequest(request[1], decode(request[2])));
                case "RCI_DESCRIPTOR":
                    InputStream descriptor = rci.getDescriptorStream();
                    return descriptor == null ? "FAIL No descriptor" : reply(readAll(descriptor));
                case "RCI_GET":
                    return reply(rci.getSettingValue(request[1], request[3], Integer.parseInt(request[2]), null));
                case "RCI_SET":
                    return reply(rci.setSettingValue(request[1], request[3], text(request[4]),
                            Integer.parseInt(request[2]), null));
                case "FW_START":
                    int target = Integer.parseInt(request[1]);
                    return reply(String.valueOf(firmware.firmwareUpdateStart(firmwareTarget(target),
                            Integer.parseInt(request[2]), request[3])));
                case "FW_DATA":
                    return reply(String.valueOf(firmware.dataChunkReceived(decode(request[1]))));
                case "FW_END":
                    return reply(String.valueOf(firmware.dataChunkDownloadComplete(new byte[0])));
                case "FW_ABORT":
                    firmware.firmwareDownloadAbort(Integer.parseInt(request[1]));
                    return reply("");
                case "FW_VERSION":
                    return reply(firmware.getTargetVersion(Integer.parseInt(request[1])));
                case "FS_LS":
                    String[] files = fileSystem.listFiles(text(request[1]));
                    return reply(files == null ? null : String.join("\n", files));
                case "FS_GET":
                    return "REPLY " + Base64.getEncoder().encodeToString(fileSystem.getByteArrayFromFile(text(request[1])));
                case "FS_PUT":
                    String path = text(request[1]);
                    if (!fileSystem.fileExists(path)) {
                        fileSystem.createFile(path);
                    }
                    fileSystem.addDataToFile(path, decode(request.length > 2 ? request[2] : ""), 0, true, true);
                    return reply("");
                case "FS_RM":
                    return reply(String.valueOf(fileSystem.removeFile(text(request[1]))));
                case "REBOOT":
                    if (!platform.canReboot()) {
                        return "FAIL Reboot not allowed";
                    }
                    new Thread(platform::reboot).start();
                    return reply("");
                default:
                    return "FAIL Unknown request " + request[0];
            }
        } catch (Exception e) {
            return "FAIL " + e;
        }
    }

    private FirmwareTarget firmwareTarget(int target) throws IOException {
        String config = platform.getConnectorPreferences().readParameter("firmware_target_" + target);
        if (config == null || config.indexOf(';') < 0) {
            throw new IOException("Unknown firmware target " + target);
        }
        String dir = config.substring(config.indexOf(';') + 1);
        File root = new File(System.getProperty("program.root", "") + dir);
        return new FirmwareTarget(target, config.substring(0, config.indexOf(';')), root.getPath() + File.separator,
                root.getFreeSpace());
    }

    private static String reply(String data) {
        return data == null ? "FAIL No answer" : "REPLY " + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] decode(String data) {
        return Base64.getDecoder().decode(data);
    }

    private static String text(String data) {
        return new String(decode(data), StandardCharsets.UTF_8);
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            stream.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // Nothing more to release.
        }
    }

    private void notifyConnection(ConnectionEvent event) {
        for (EventsListener listener : eventsListeners) {
            listener.notifyConnectionEvent(event);
        }
    }

    private void notifyDataPoint(DataPointEvent event) {
        for (EventsListener listener : eventsListeners) {
            listener.notifyDataPointEvent(event);
        }
    }
}
