/*
 * Serves EM server answers from a local HTTP server and checks how getServerTime caches the date
 * it fetches. The server records each request and replies with whatever mAnswer holds. The first
 * call after boot and token install makes a POST and returns local midnight of the answered date.
 * Later calls reuse that date without a request until the EM_SYNC_SERVER_DATE broadcast drops it.
 * An answer that is not a date gives -1000.
 */
package com.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.ServiceManager;
import android.os.SystemProperties;

import com.samsung.android.service.EngineeringMode.IEngineeringModeService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import start.Part001Core;
import start.Start;

/** Job 24: the EM server's date, asked once a day (the setting security.em.server points it at a local server). */
@RunWith(RobolectricTestRunner.class)
public class EmServerTimeTest {
    /**
     * Each entry is the request method followed by the body, so the list size counts round trips
     * to the server.
     */
    private final List<String> mRequests = new ArrayList<>();
    /**
     * The answer is volatile because the server's handler thread reads it while the test thread
     * sets it.
     */
    private volatile String mAnswer;

    /**
     * Expected results are epoch milliseconds at the start of the day in the system default zone,
     * so the answer "20261216" must equal midnight(2026, 12, 16).
     */
    private static long midnight(int y, int m, int d) {
        return LocalDate.of(y, m, d).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void serverDateIsKeptUntilTheDailySync() throws Exception {
        // the EM server: takes the multipart time request, answers its date
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/requestEmrToken.kwb", exchange -> {
            // The body is decoded as ISO-8859-1, which maps each byte to one char, so the contains
            // checks work on a multipart body whatever bytes it holds.
            mRequests.add(exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] body = mAnswer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The server was bound to port 0, so the real port is read only after binding. The
            // property is set before boot.
            SystemProperties.set("security.em.server",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/requestEmrToken.kwb");
            Context context = RuntimeEnvironment.getApplication();
            Start.boot(context, new Part001Core());
            // Runs the work and broadcasts the boot posted to the main looper before the service
            // is used.
            shadowOf(Looper.getMainLooper()).idle();
            IEngineeringModeService em = IEngineeringModeService.Stub.asInterface(ServiceManager.getService("EngineeringModeService"));
            ShadowBinder.setCallingPid(Process.myPid());
            ShadowBinder.setCallingUid(1000);
            String id = new String(em.getID());
            // The token is made for this device's own ID, so installing it returns 0.
            assertEquals(0, em.installToken(("EMTOKEN;id=" + id + ";modes=1_2;expiry=20991231").getBytes()));

            mAnswer = "20261216";
            assertEquals(midnight(2026, 12, 16), em.getServerTime());
            assertEquals(1, mRequests.size());
            String request = mRequests.get(0);
            // The request must be a multipart POST with a "tokenreq" part holding EMTIME and this
            // device's id.
            assertTrue(request, request.startsWith("POST ") && request.contains("name=\"tokenreq\"")
                    && request.contains("EMTIME;id=" + id));

            // the date is kept until the daily alarm drops it
            mAnswer = "20261217";
            // The new answer is not fetched yet: the cached date is returned and the request count
            // stays 1.
            assertEquals(midnight(2026, 12, 16), em.getServerTime());
            assertEquals(1, mRequests.size());
            context.sendBroadcast(new Intent("com.android.server.em.EM_SYNC_SERVER_DATE"));
            shadowOf(Looper.getMainLooper()).idle();
            // After the sync broadcast the next call fetches again and gets the new date, making a
            // second request.
            assertEquals(midnight(2026, 12, 17), em.getServerTime());
            assertEquals(2, mRequests.size());

            // an answer without a date is refused
            context.sendBroadcast(new Intent("com.android.server.em.EM_SYNC_SERVER_DATE"));
            // The cache is dropped before the answer changes. The fetch happens inside
            // getServerTime, so setting "busy" after the idle still takes effect.
            shadowOf(Looper.getMainLooper()).idle();
            mAnswer = "busy";
            assertEquals(-1000, em.getServerTime());
            // The refused answer still counts as a request.
            assertEquals(3, mRequests.size());
        } finally {
            // Stopping the server in finally with no delay frees the port even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
