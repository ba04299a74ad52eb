package com.android.server.enterprise.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.sec.enterprise.proxy.IProxyCredentialsCallback;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The local enterprise proxy forwards requests to the enterprise proxy (the device's global proxy,
 * here a server on loopback), asks the user for credentials once and answers the proxy's Basic or
 * NTLM challenge.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseProxyServerTest {
    private static final byte[] CHALLENGE = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef};
    /** NTLM v1 responses to CHALLENGE for the password "Password" (the NTLM protocol specification's example). */
    private static final String NT_RESPONSE = "67c43011f30298a2ad35ece64f16331c44bdbed927841f94";
    private static final String LM_RESPONSE = "98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13";

    private Application mContext;
    private ServerSocket mUpstream;
    private EnterpriseProxyServer mServer;
    private final BlockingQueue<byte[]> mType3 = new LinkedBlockingQueue<>();

    /** The enterprise proxy: Basic wants "u:p"; NTLM runs the three legs on one connection, its challenge with a body. */
    private void serveUpstream(boolean ntlm) {
        new Thread(() -> {
            while (!mUpstream.isClosed()) {
                try {
                    Socket accepted = mUpstream.accept();
                    new Thread(() -> answer(accepted, ntlm)).start();
                } catch (Exception closed) {
                    // the test is over
                }
            }
        }).start();
    }

    private void answer(Socket accepted, boolean ntlm) {
                try (Socket s = accepted) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    OutputStream out = s.getOutputStream();
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        String auth = null;
                        for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                            if (h.startsWith("Proxy-Authorization: ")) {
                                auth = h.substring(21);
                            }
                        }
                        String answer;
                        if (!ntlm && "Basic dTpw".equals(auth) || ntlm && auth != null && type(auth) == 3) {
                            if (ntlm) {
                                mType3.add(Base64.decode(auth.substring(5), Base64.DEFAULT));
                            }
                            answer = "HTTP/1.1 200 OK\r\nContent-Length: 7\r\n\r\nhello\r\n";
                        } else if (ntlm && auth != null && type(auth) == 1) {
                            answer = "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: NTLM " + type2() + "\r\nContent-Length: 6\r\n\r\ndenied";
                        } else {
                            answer = "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: "
                                    + (ntlm ? "NTLM" : "Basic realm=\"corp\"") + "\r\nContent-Length: 0\r\n\r\n";
                        }
                        out.write(answer.getBytes(StandardCharsets.ISO_8859_1));
                        out.flush();
                    }
                } catch (Exception closed) {
                    // the connection is over
                }
    }

    private static int type(String ntlmHeader) {
        return Base64.decode(ntlmHeader.substring(5), Base64.DEFAULT)[8];
    }

    private static String type2() {
        byte[] m = new byte[32];
        System.arraycopy("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII), 0, m, 0, 8);
        m[8] = 2;
        m[20] = 0x01;
        m[22] = 0x08;
        System.arraycopy(CHALLENGE, 0, m, 24, 8);
        m[16] = 32;
        return Base64.encodeToString(m, Base64.NO_WRAP);
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        shadowOf(mContext.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        mUpstream = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Settings.Global.putString(mContext.getContentResolver(), Settings.Global.GLOBAL_HTTP_PROXY_HOST, "127.0.0.1");
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.GLOBAL_HTTP_PROXY_PORT, mUpstream.getLocalPort());
        mServer = EnterpriseProxyServer.getInstance(mContext);
        mServer.clearCaches();
        mServer.startServer();
        for (int i = 0; i < 500 && mServer.getPort() <= 0; i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() throws Exception {
        mServer.stopServer();
        mUpstream.close();
    }

    /** Sends a request through the local proxy; when it waits for the user, answers the credentials dialog with "user:password". */
    private String request(String credentials) throws Exception {
        String proxy = "127.0.0.1:" + mUpstream.getLocalPort();
        try (Socket client = new Socket(InetAddress.getLoopbackAddress(), mServer.getPort())) {
            client.setSoTimeout(10000);
            client.getOutputStream().write("GET http://intranet.corp/ HTTP/1.1\r\nHost: intranet.corp\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Intent dialog = null;
            for (int i = 0; i < 500 && dialog == null; i++) {
                Thread.sleep(20);
                dialog = shadowOf(mContext).getNextStartedActivity();
            }
            assertEquals("com.samsung.android.mdm.EnterpriseProxyAuthDialog", dialog.getComponent().getClassName());
            assertEquals(proxy, dialog.getStringExtra("proxy"));
            BlockingQueue<Integer> verdict = new LinkedBlockingQueue<>();
            Bundle answer = new Bundle();
            answer.putInt("result", 0);
            answer.putString("proxy", proxy);
            answer.putString("credentials", credentials);
            mServer.onCredentialsReceived(answer, new IProxyCredentialsCallback.Stub() {
                @Override
                public void onAuthenticationResult(int result) {
                    verdict.add(result);
                }
            });
            assertEquals(Integer.valueOf(0), verdict.poll(10, TimeUnit.SECONDS));
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            StringBuilder reply = new StringBuilder();
            for (String line = in.readLine(); line != null && !line.equals("hello"); line = in.readLine()) {
                reply.append(line).append('\n');
            }
            return reply.toString();
        }
    }

    @Test
    public void basicProxyGetsTheUsersCredentials() throws Exception {
        serveUpstream(false);
        assertTrue(request("u:p").startsWith("HTTP/1.1 200 OK"));
    }

    @Test
    public void ntlmChallengeIsAnsweredWithTheUsersResponses() throws Exception {
        serveUpstream(true);
        assertTrue(request("User:Password").startsWith("HTTP/1.1 200 OK"));
        byte[] type3 = mType3.poll(5, TimeUnit.SECONDS);
        assertArrayEquals(hex(LM_RESPONSE), field(type3, 12));
        assertArrayEquals(hex(NT_RESPONSE), field(type3, 20));
        assertEquals("User", new String(field(type3, 36), StandardCharsets.UTF_16LE));
    }

    private static byte[] field(byte[] message, int offset) {
        int length = (message[offset] & 0xff) | (message[offset + 1] & 0xff) << 8;
        int start = (message[offset + 4] & 0xff) | (message[offset + 5] & 0xff) << 8;
        return Arrays.copyOfRange(message, start, start + length);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
