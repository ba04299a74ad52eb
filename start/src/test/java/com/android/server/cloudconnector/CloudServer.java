package com.android.server.cloudconnector;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The server side of the cloud connector's line protocol (see the library stand-in CloudConnector)
 * on this machine, as the tests play it.
 */
public final class CloudServer implements AutoCloseable {
    private final ServerSocket server;
    private Socket socket;
    private BufferedReader in;
    private PrintWriter out;

    public CloudServer() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(5000);
    }

    /** The "url" setting that points the connector here. */
    public String url() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    /** Takes the device's connection and answers its CONNECT line; returns that line. */
    public String accept(String answer) throws IOException {
        socket = server.accept();
        socket.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        String hello = in.readLine();
        out.println(answer);
        return hello;
    }

    /** The next line the device sends. */
    public String line() throws IOException {
        return in.readLine();
    }

    public void send(String line) {
        out.println(line);
    }

    /** Sends a request and returns the answer: the decoded data of a REPLY, else the line. */
    public String request(String request) throws IOException {
        send(request);
        String reply = line();
        return reply.startsWith("REPLY ") ? text(reply.substring(6)) : reply;
    }

    public static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String text(String b64) {
        return new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8);
    }

    /** Points the service at this server and has it connect. */
    public void connect(ICloudConnectorService service) throws Exception {
        service.writePreference("url", url());
        service.connect();
        assertEquals("CONNECT " + service.getDeviceID(), accept("OK"));
        for (int i = 0; i < 100 && !service.isConnected(); i++) {
            Thread.sleep(100);
        }
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
