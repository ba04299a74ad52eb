/*
 * Runs SOAgentService.sendAccessoryInfo against a local HTTP server to check what it uploads and
 * how it reacts to status codes. The server's handler records every request body and answers with
 * a status held in a shared counter. The client is pointed at the server through a system property
 * that must be set before the first call. The first call meets a 500 and must still succeed
 * through a retry. A later 403 must make it return false.
 */
package com.samsung.android.lib.dexcontrol.utils.soagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SOAgentServiceTest {
    /** The accessory is uploaded as JSON; a server error is retried once; a refusal gives false. */
    @Test
    public void uploadRetriesOnceAndReportsRefusal() throws Exception {
        List<String> bodies = new ArrayList<>();
        // Starts at 500. The handler answers with the current value and then stores 200, so only
        // the first request fails and the retry that follows gets 200.
        AtomicInteger status = new AtomicInteger(500);
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/accessory", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int code = status.get();
            status.set(200);
            // A response length of -1 sends the status line with no body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        try {
            SystemProperties.set(AccessoryClient.PROP_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/accessory");
            assertTrue(new SOAgentService().sendAccessoryInfo("EE-MG950", "R58M", "450", "05"));
            assertEquals(2, bodies.size());
            // The second body is the retried request, so it must carry the same JSON fields as the
            // first.
            assertTrue(bodies.get(1).contains("\"type\":\"SAMSUNG DEX\""));
            assertTrue(bodies.get(1).contains("\"serialNumber\":\"R58M\""));
            status.set(403);
            assertFalse(new SOAgentService().sendAccessoryInfo("EE-MG950", "R58M", "450", "05"));
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop(0);
        }
    }
}
